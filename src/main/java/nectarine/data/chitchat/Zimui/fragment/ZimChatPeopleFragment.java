/*
 * Shows a single-column list of appointment entries loaded page by page over HTTP. Each entry seen
 * for the first time gets a random type, content, address, day and payment text, saved in
 * preferences so later loads show the same values. The static chatList backs the adapter. The HTTP
 * callback and MyReceiver change it on the UI thread, while each location fix starts a worker pass
 * that rewrites entry locations and addresses from a point-of-interest search near the device.
 * onCreateView binds views, builds the adapter, loads page 1 and requests a fix, and the callbacks
 * a and b repeat the load and the fix. Item clicks either record a one-time answer and send a
 * message, or open a detail screen, and onResume removes blocked users.
 */
package nectarine.data.chitchat.Zimui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSON;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

import nectarine.data.chitchat.R;
import nectarine.data.chitchat.Zimconfig.AppConfig;
import nectarine.data.chitchat.Zimconfig.UserConfig;
import nectarine.data.chitchat.Zimui.activity.ZimAnchorDetailActivity;
import nectarine.data.chitchat.Zimui.activity.ZimChatPeopleDetailActivity;
import nectarine.data.chitchat.Zimui.activity.ZimRealAnchorDetailActivity;
import nectarine.data.chitchat.Zimui.adapter.ZimChatPeopleFragmentAdapter;
import nectarine.data.chitchat.Zimui.app.ZimChatApplication;
import nectarine.data.chitchat.Zimui.entity.ZimChatPeopleEntity;
import nectarine.data.chitchat.Zimutils.AppInitializer;
import nectarine.data.chitchat.Zimutils.JsonUtils;
import nectarine.data.chitchat.Zimutils.PrefUtils;
import nectarine.data.chitchat.Zimutils.TimeUtils;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class ZimChatPeopleFragment extends Fragment implements ZimNavAppointFragment.AppointCallback,
        com.scwang.smartrefresh.layout.b.e_2 {

    /**
     * Filled by ButterKnife.bind in onCreateView and null before it, so initRecycler must run
     * after binding.
     */
    @BindView(R.id.appointRecycler)
    RecyclerView appointRecycler;
    /**
     * True while processLocations walks chatList. MyReceiver and a page load then append instead
     * of clearing.
     */
    public static boolean isSyncing;
    private View rootView;
    private PoiSearch poiSearch;
    private PoiSearch.Query searchQuery;
    /**
     * Static and replaced each time initRecycler runs. MyReceiver checks it for null because a
     * broadcast can arrive before any view exists.
     */
    public static ZimChatPeopleFragmentAdapter adapter;
    private boolean endReached;
    /**
     * Current page. a resets it to 1 and b increments it before loading, so a load that fails
     * still advances it.
     */
    private int page = 1;
    /**
     * Collects every entity built by loadAppointments. It is cleared only on a refresh load and is
     * otherwise appended per page.
     */
    private List<ZimChatPeopleEntity> entityList = new ArrayList<>();
    /**
     * Static and shared by the adapter, MyReceiver, the location worker and the page load;
     * MyReceiver and the page load change it on the UI thread. It must be changed in place,
     * because initRecycler hands this same instance to the adapter.
     */
    public static List<ZimChatPeopleEntity> chatList = new ArrayList<>();
    /**
     * Twenty fallback place phrases. startLocation copies all of them into addresses on every
     * call.
     */
    private String[] defaultContents = {
            "随意", "我不挑", " 地点不限", "任意地点都可以", "求推荐", "看双方方便", "哪里都可以", "都可以", "你说了算", "走走看",
            " 地点你来定", "随便", "到时候再定呗", "我不挑看你啦", " 方便点的地方", "你决定",
            "哪里都想去", "可以商量一下", "见面商量", "线上聊聊看再定"
    };
    /**
     * Pool of random fallback addresses. It must be non-empty before anything draws from it,
     * because randomIndex(0) throws. onCreateView calls startLocation, which fills it, in the same
     * call that queues the first load.
     */
    private List<String> addresses = new ArrayList<>();

    /**
     * Attaches an empty argument Bundle. Nothing in this class reads it back.
     */
    public static ZimChatPeopleFragment newInstance() {
        ZimChatPeopleFragment fragment = new ZimChatPeopleFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Keeps the first occurrence of each equal entity and keeps their order, so [A, B, A] becomes
     * [A, B]. Equality is ZimChatPeopleEntity's own equals and hashCode. The list is emptied and
     * refilled in place and the same instance is returned, so the adapter that holds it sees the
     * result.
     */
    public static List<ZimChatPeopleEntity> removeDuplicates(List<ZimChatPeopleEntity> list) {
        Set<ZimChatPeopleEntity> set = new LinkedHashSet<>();
        set.addAll(list);
        list.clear();
        list.addAll(set);
        return list;
    }

    /**
     * Replaced by a new client on every startLocation call.
     */
    public AMapLocationClient locationClient = null;
    /**
     * Only a fix with error code 0 reaches processLocations. An error is logged and a null
     * location is ignored, so neither changes chatList.
     */
    public AMapLocationListener locationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation amapLocation) {
            if (amapLocation != null) {
                if (amapLocation.getErrorCode() == 0) {
                    //解析定位结果
                    processLocations(amapLocation.getLatitude(), amapLocation.getLongitude());
                } else {
                    Log.e("AmapError", "location Error, ErrCode:"
                            + amapLocation.getErrorCode() + ", errInfo:"
                            + amapLocation.getErrorInfo());
                }
            }
        }
    };
    public AMapLocationClientOption locationOption = null;

    /**
     * Drops the last character, which callers expect to be the marker, so "火锅^" becomes "火锅".
     * Callers check contains first, so the content has at least one character. The trimmed text is
     * stored under the "content_" key that loadAppointments reads.
     */
    private void trimContent(int i, String createTime) {
        String content = chatList.get(i).getContent();
        content = content.substring(0, content.length() - 1);
        chatList.get(i).setContent(content);
        PrefUtils.put(ZimChatApplication.getContext(), "content_" + chatList.get(i).getName() + "_" + createTime, chatList.get(i).getContent());
    }

    /**
     * Each call starts a new worker thread that walks chatList once. An entry is handled only the
     * first time its "local_" flag for userid plus createTime is seen. Depending on its type, it
     * is skipped, has its marker character trimmed, or gets a keyword location and a searched
     * address through resolveAddress. Because the flag is written before any work, an entry whose
     * search fails or is skipped is not retried on a later fix.
     */
    public void processLocations(final double latitude, final double longitude) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    isSyncing = true;
                    String address = "";

                    for (int i = 0; i < chatList.size(); i++) {
                        // Pauses 80 ms before each entry, so a 30-entry list takes at least 2.4 s
                        // before the final notify.
                        Thread.sleep(80);

                        if (!PrefUtils.get(ZimChatApplication.getContext(), "local_" + chatList.get(i).getUserid() + "_" + chatList.get(i).getCreateTime(), false)) {
                            PrefUtils.put(ZimChatApplication.getContext(), "local_" + chatList.get(i).getUserid() + "_" + chatList.get(i).getCreateTime(), true);
                            // Types 2, 3, 5 and 7 keep whatever content and address they already
                            // have. The stored type is the contentsByType index drawn in
                            // loadAppointments. A type not named in any branch gets only its
                            // "local_" flag set.
                            if (chatList.get(i).getType() == 2 || chatList.get(i).getType() == 3 || chatList.get(i).getType() == 5 || chatList.get(i).getType() == 7) {
                                continue;
                            } else if (chatList.get(i).getType() == 0 || chatList.get(i).getType() == 4 || chatList.get(i).getType() == 6 || chatList.get(i).getType() == 8 || chatList.get(i).getType() == 9) {
                                // For types 6 and 9, a "^" anywhere in the content only trims the
                                // last character, with no search. Other entries of types 0, 4, 6,
                                // 8 and 9 are searched with the keyword AppInitializer gives for
                                // their type.
                                if (chatList.get(i).getType() == 6 && chatList.get(i).getContent().contains("^")) {
                                    trimContent(i, chatList.get(i).getCreateTime());//去掉最后的^
                                } else if (chatList.get(i).getType() == 9 && chatList.get(i).getContent().contains("^")) {
                                    trimContent(i, chatList.get(i).getCreateTime());//去掉最后的^
                                } else {

                                    address = AppInitializer.getSearchKeyword(chatList.get(i).getType());
                                    resolveAddress(address, i, latitude, longitude);
                                    if (i == chatList.size()) {
                                        endReached = true;
                                    }
                                }
                            } else if (chatList.get(i).getType() == 1) {

                                // For type 1 the marker picks the keyword: "^" searches 火锅, "&"
                                // searches 烧烤, "(" is only trimmed, and content with none of them
                                // uses the default keyword for type 1. The test looks anywhere in
                                // the text, but trimContent removes only the last character, so
                                // "烧烤&" becomes "烧烤".
                                if (chatList.get(i).getContent().contains("^")) {//   火锅
                                    trimContent(i, chatList.get(i).getCreateTime());//去掉最后的^
                                    address = "火锅";
                                    resolveAddress(address, i, latitude, longitude);

                                } else if (chatList.get(i).getContent().contains("&")) {//  烧烤
                                    trimContent(i, chatList.get(i).getCreateTime());
                                    address = "烧烤";
                                    resolveAddress(address, i, latitude, longitude);

                                } else if (chatList.get(i).getContent().contains("(")) {
                                    trimContent(i, chatList.get(i).getCreateTime());
                                    continue;
                                } else {
                                    address = AppInitializer.getDefaultKeyword(1);
                                    resolveAddress(address, i, latitude, longitude);
                                }
                                if (i == chatList.size()) {
                                    endReached = true;
                                }
                            }

                        }
                    }

                    // isSyncing is reset inside this UI-thread block, or at once when the
                    // fragment is detached or an AMapException ends the pass.
                    if (isAdded() && getActivity() != null) {
                        // isSyncing is cleared in the same UI-thread task as the notify. Because
                        // of that, loads and broadcasts keep appending until the adapter shows the
                        // finished pass.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                isSyncing = false;
                                adapter.notifyDataSetChanged();
                            }
                        });
                    } else {
                        isSyncing = false;
                    }
                } catch (AMapException e) {
                    isSyncing = false;
                    e.printStackTrace();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Sets the entry's location to the search keyword, marks it shown and records its list index.
     * It then takes the title of a random result from a search around the fix. searchPOI blocks
     * until it returns, which is why this runs only on processLocations' worker thread. When the
     * fragment is detached or the search finds nothing, a random phrase from addresses is used
     * instead.
     */
    private void resolveAddress(String address, int i, double latitude, double longitude) throws AMapException {
        chatList.get(i).setLocation(address);
        chatList.get(i).setShow(true);
        chatList.get(i).setIndex(i);
        // searchQuery and poiSearch are fields, but each call overwrites them, so nothing carries
        // over between entries.
        searchQuery = new PoiSearch.Query(address, "", "");
        searchQuery.setPageSize(20);
        searchQuery.setPageNum(0);
        PoiResult poiResult = null;
        if (isAdded()) {
            poiSearch = new PoiSearch(getActivity(), searchQuery);
            // Limits results to a 200000 m radius around the device fix.
            poiSearch.setBound(new PoiSearch.SearchBound(new LatLonPoint(latitude, longitude), 200000));
            poiResult = poiSearch.searchPOI();
        }

        if (poiResult != null && poiResult.getPois() != null && poiResult.getPois().size() != 0) {
            chatList.get(i).setAddress(poiResult.getPois().get(randomIndex(poiResult.getPois().size())).getTitle());


        } else {
            chatList.get(i).setAddress(addresses.get(randomIndex(addresses.size())));
        }

        // The first resolved address for a name plus createTime is stored and never overwritten.
        // loadAppointments reads this "location_" key ahead of the address drawn at first sight.
        if (PrefUtils.get(ZimChatApplication.getContext(), "location_" + chatList.get(i).getName() + "_" + chatList.get(i).getCreateTime(), "").equals("")) {
            PrefUtils.put(ZimChatApplication.getContext(), "location_" + chatList.get(i).getName() + "_" + chatList.get(i).getCreateTime(), chatList.get(i).getAddress());
        }
    }

    /**
     * Posts the page with pageSize 30. The response is handled on an OkHttp thread, and the change
     * to chatList and the adapter notify go to the UI thread. A row seen for the first time gets a random type,
     * content, address and day, and these are stored under keys of name plus create time. Later
     * loads read them back, so an entry looks the same across loads.
     */
    public void loadAppointments(int page, boolean isRefresh) {
        // A new OkHttpClient is built for every load. enqueue makes both callbacks run on an
        // OkHttp thread, not the UI thread.
        OkHttpClient client = new OkHttpClient();
        FormBody.Builder fb = new FormBody.Builder();
        fb.add("page", page + "");
        fb.add("pageSize", "30");
        FormBody formBody = fb.build();

        Request request = new Request.Builder()
                .url("http://appointments.example/chatserver//api/appointment/list")
                .post(formBody)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A failed request only shows a toast. chatList, entityList and page stay as they
                // are.
                AppInitializer.showToast(ZimChatApplication.getContext(), "获取约会列表失败");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body can be read only once, so the whole response is taken as a string here.
                // Non-JSON text, or JSON without "data", ends the callback without any change.
                String json = response.body().string();
                if (json != null && json.length() > 0) {
                    boolean isJson = JsonUtils.isJson(json);
                    String data = "";
                    if (isJson) {
                        // The outer object is parsed with fastjson and the "data" array with Gson
                        // into ZimChatPeopleEntity.
                        data = JSON.parseObject(json).getString("data");
                        if (data != null) {
                            Gson gson = new Gson();
                            List<ZimChatPeopleEntity> list = gson.fromJson(data, new TypeToken<List<ZimChatPeopleEntity>>() {
                            }.getType());
                            // Both lists are cleared only when isRefresh is true. Otherwise the
                            // page is appended. chatList changes on the UI thread, below.
                            List<ZimChatPeopleEntity> pageList = new ArrayList<>();
                            if (isRefresh) {
                                entityList.clear();
                            }
                            if (list.size() > 0) {
                                for (int i = 0; i < list.size(); i++) {
                                    // A fresh entity takes only the profile and counter fields
                                    // from the parsed row. Content, type, address, time and
                                    // payment text come from preferences or random choice below.
                                    ZimChatPeopleEntity chatPeopleEntity = new ZimChatPeopleEntity();
                                    chatPeopleEntity.setUserid(list.get(i).getUserid());
                                    chatPeopleEntity.setPhoto(list.get(i).getPhoto());
                                    chatPeopleEntity.setName(list.get(i).getName());
                                    chatPeopleEntity.setLabel(list.get(i).getLabel());
                                    chatPeopleEntity.setAge(list.get(i).getAge());
                                    chatPeopleEntity.setMaxTax(list.get(i).getMaxTax());
                                    chatPeopleEntity.setMaxComment(list.get(i).getMaxComment());
                                    chatPeopleEntity.setMaxLooked(list.get(i).getMaxLooked());
                                    chatPeopleEntity.setComment(list.get(i).getComment());
                                    chatPeopleEntity.setLooked(list.get(i).getLooked());
                                    chatPeopleEntity.setTax(list.get(i).getTax());

                                    // The type index is drawn from [0, contentsByType.size()) and
                                    // looked up as a string. The map's keys must therefore be "0"
                                    // to "n-1", or contents is null.
                                    int index = randomIndex(AppConfig.contentsByType.size());
                                    // An empty stored content marks the row as new, and this is
                                    // the test that decides which branch below runs.
                                    String content = PrefUtils.get(ZimChatApplication.getContext(), "content_" + list.get(i).getName() + "_" + list.get(i).getCreateTime(), "");
                                    List<String> contents = AppConfig.contentsByType.get(index + "");
                                    // These random draws are made for every row, but only the
                                    // first-time branch uses them. The else branch uses forMoney
                                    // only as a default.
                                    int contentIndex = randomIndex(contents.size());
                                    String forMoney = AppInitializer.getForMoney();

                                    if (TextUtils.isEmpty(content)) {
                                        int addressIndex = randomIndex(addresses.size());//地址index
                                        String address = addresses.get(addressIndex);//地址
                                        content = contents.get(contentIndex);//内容
                                        // Draws a day offset from 1 to 7. For example, randomIndex
                                        // returning 0 gives TimeUtils.getDateText(1).
                                        String time = TimeUtils.getDateText(randomIndex(7) + 1);
                                        PrefUtils.put(ZimChatApplication.getContext(), "content_" + list.get(i).getName() + "_" + list.get(i).getCreateTime(), content);
                                        // The drawn index is stored as the type. It is later read
                                        // back as the entry type that processLocations branches
                                        // on.
                                        PrefUtils.put(ZimChatApplication.getContext(), "type_" + list.get(i).getName() + "_" + list.get(i).getCreateTime(), index);
                                        PrefUtils.put(ZimChatApplication.getContext(), "AA_list" + list.get(i).getName() + "_" + list.get(i).getCreateTime(), forMoney);
                                        PrefUtils.put(ZimChatApplication.getContext(), "address" + list.get(i).getName() + "_" + list.get(i).getCreateTime(), address);
                                        PrefUtils.put(ZimChatApplication.getContext(), "time" + list.get(i).getName() + "_" + list.get(i).getCreateTime(), time);
                                        PrefUtils.put(ZimChatApplication.getContext(), "create_time_" + list.get(i).getName() + "_" + list.get(i).getCreateTime(), list.get(i).getCreateTime());
                                        // The age key holds only the name and no createTime, so
                                        // every entry with the same name shares one stored age.
                                        PrefUtils.put(ZimChatApplication.getContext(), "age" + list.get(i).getName() + "_", list.get(i).getAge());

                                        chatPeopleEntity.setContent(content);
                                        chatPeopleEntity.setAddress(address);
                                        chatPeopleEntity.setTime(time);
                                        chatPeopleEntity.setType(index);
                                        chatPeopleEntity.setCreateTime(list.get(i).getCreateTime());
                                        chatPeopleEntity.setAge(list.get(i).getAge());
                                        chatPeopleEntity.setForMoney(forMoney);
                                    } else {
                                        chatPeopleEntity.setCreateTime(PrefUtils.get(ZimChatApplication.getContext(), "create_time_" + list.get(i).getName() + "_" + list.get(i).getCreateTime(), list.get(i).getCreateTime()));
                                        chatPeopleEntity.setTime(PrefUtils.get(ZimChatApplication.getContext(), "time" + list.get(i).getName() + "_" + list.get(i).getCreateTime(), TimeUtils.getDateText(randomIndex(7) + 1)));
                                        // The address from resolveAddress under "location_" wins.
                                        // Without it, the address drawn on first sight under
                                        // "address" is used.
                                        chatPeopleEntity.setAddress(PrefUtils.get(ZimChatApplication.getContext(), "location_" + list.get(i).getName() + "_" + list.get(i).getCreateTime(), PrefUtils.get(getActivity(), "address" + list.get(i).getName() + "_" + list.get(i).getCreateTime(), "")));//优先将人为设置的地点显示
                                        chatPeopleEntity.setContent(PrefUtils.get(ZimChatApplication.getContext(), "content_" + list.get(i).getName() + "_" + list.get(i).getCreateTime(), ""));
                                        chatPeopleEntity.setType(PrefUtils.get(ZimChatApplication.getContext(), "type_" + list.get(i).getName() + "_" + list.get(i).getCreateTime(), 0));
                                        chatPeopleEntity.setCreateTime(PrefUtils.get(ZimChatApplication.getContext(), "create_time_" + list.get(i).getName() + "_" + list.get(i).getCreateTime(), list.get(i).getCreateTime()));
                                        chatPeopleEntity.setAge(PrefUtils.get(ZimChatApplication.getContext(), "age" + list.get(i).getName() + "_", list.get(i).getAge()));
                                        chatPeopleEntity.setForMoney(PrefUtils.get(ZimChatApplication.getContext(), "AA_list" + list.get(i).getName() + "_" + list.get(i).getCreateTime(), forMoney));
                                    }
                                    // Always false on load. Whether an entry was answered lives in
                                    // the "answer_" preference that the click handler checks.
                                    chatPeopleEntity.setBtnClick(false);

                                    entityList.add(chatPeopleEntity);
                                    pageList.add(chatPeopleEntity);
                                }

                            }

                            // When the fragment is detached, the page's preferences are still
                            // written, but nothing reaches chatList or the adapter.
                            if (getActivity() != null && isAdded()) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // As in MyReceiver: while processLocations walks
                                        // chatList, it is appended to instead of cleared.
                                        if (isRefresh && isSyncing == false) {
                                            chatList.clear();
                                        }
                                        // The page is appended and equal entities are then
                                        // dropped. For example, a refresh during a location pass
                                        // keeps the old entries, adds the new page and removes any
                                        // entity equal to one already there.
                                        chatList.addAll(pageList);
                                        removeDuplicates(chatList);
                                        adapter.notifyDataSetChanged();
                                    }
                                });
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Builds a new Random on each call and returns a value from 0 to size - 1. Random.nextInt
     * throws IllegalArgumentException when size is zero or negative.
     */
    public int randomIndex(int size) {
        return new Random().nextInt(size);
    }

    /**
     * Required by AppointCallback. It does nothing.
     */
    @Override
    public void onAppointSelected(int position) {
    }

    @BindView(R.id.swipeRefreshLayout)
    SmartRefreshLayout swipeRefreshLayout;

    /**
     * Restarts from page 1 with isRefresh true, so the lists are replaced. It also requests a new
     * location fix.
     */
    @Override
    public void a(com.scwang.smartrefresh.layout.a.j refreshLayout) {
        // Resets page before loading so that page 1 replaces both lists.
        page = 1;
        loadAppointments(page, true);
        startLocation();
        swipeRefreshLayout.b();
    }

    /**
     * Moves to the next page and appends it. The new fix reruns processLocations over all of
     * chatList, but entries flagged "local_" are skipped, so in effect only the new page is
     * searched.
     */
    @Override
    public void b(com.scwang.smartrefresh.layout.a.j refreshLayout) {
        page++;
        loadAppointments(page, false);
        startLocation();
        swipeRefreshLayout.a();
    }

    /**
     * Reads the JSON array stored under "ChatListData", appends the entry and writes the whole
     * array back. There is no duplicate check here; the caller's "answer_" flag stops the same
     * entry from being saved twice.
     */
    public void saveToChatList(ZimChatPeopleEntity data) {
        String json = PrefUtils.get(ZimChatApplication.getContext(), "ChatListData", "");
        List<ZimChatPeopleEntity> list;
        if (!TextUtils.isEmpty(json)) {
            list = JSON.parseArray(json, ZimChatPeopleEntity.class);
        } else {
            list = new ArrayList<>();
        }
        list.add(data);
        PrefUtils.put(ZimChatApplication.getContext(), "ChatListData", JSON.toJSONString(list));
    }

    @BindView(R.id.ll_app)
    FrameLayout llApp;
    @BindView(R.id.tvTip)
    TextView tvTip;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_chat_people, container, false);

        ButterKnife.bind(this, rootView);
        // Without the "isvipsuccess" flag, "isvipafer" is set and llApp is hidden.
        if (PrefUtils.get(ZimChatApplication.getContext(), "isvipsuccess", false) == false) {
            PrefUtils.put(ZimChatApplication.getContext(), "isvipafer", true);
            llApp.setVisibility(View.GONE);
        } else {
            if (PrefUtils.put(ZimChatApplication.getContext(), "isvipafer", false) == true && PrefUtils.get(ZimChatApplication.getContext(), "isvipsuccess", false) == false) {
                llApp.setVisibility(View.GONE);
            }

        }

        // Must follow ButterKnife.bind, because initRecycler uses appointRecycler and
        // swipeRefreshLayout.
        initRecycler();

        // The first load always asks for page 1 with isRefresh true and leaves the page field at
        // 1.
        loadAppointments(1, true);
        startLocation();
        return rootView;
    }

    /**
     * Each call destroys the previous client and builds a new one for one fresh, high-accuracy fix
     * without cache and with a 20 s timeout. The result goes through locationListener to
     * processLocations.
     */
    public void startLocation() {
        // Appends all twenty phrases on every call. Repeated refreshes therefore grow addresses
        // with repeats, while each phrase keeps the same share.
        addresses.addAll(Arrays.asList(defaultContents));
        if (locationClient != null) {
            // Destroys the previous client so that only one client and listener remain active.
            locationClient.onDestroy();
        }
        locationClient = new AMapLocationClient(ZimChatApplication.getContext());
        locationClient.setLocationListener(locationListener);
        locationOption = new AMapLocationClientOption();
        locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        locationOption.setOnceLocation(true);
        locationOption.setOnceLocationLatest(true);
        locationOption.setHttpTimeOut(20000);// 设置定位请求超时时间
        locationOption.setLocationCacheEnable(false);
        locationClient.setLocationOption(locationOption);
        locationClient.startLocation();
    }

    /**
     * A static nested receiver has no fragment instance, so it works only on the static chatList,
     * adapter and isSyncing. The "data" extra is read as a JSON array of entities.
     */
    public static class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String data = intent.getStringExtra("data");
            Gson gson = new Gson();
            List<ZimChatPeopleEntity> list = gson.fromJson(data, new TypeToken<List<ZimChatPeopleEntity>>() {
            }.getType());
            // As in the load callback, the list is replaced only while no location pass is
            // running. Otherwise the broadcast entries are appended.
            if (isSyncing == false) {
                chatList.clear();
            }
            chatList.addAll(list);
            // removeDuplicates returns the same instance, so this assignment leaves the adapter
            // still bound to chatList.
            chatList = removeDuplicates(chatList);
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }

        }
    }

    public void initRecycler() {
        // A grid with one column in vertical orientation gives a plain vertical list.
        GridLayoutManager manager = new GridLayoutManager(ZimChatApplication.getContext(), 1);
        manager.setOrientation(GridLayoutManager.VERTICAL);
        appointRecycler.setLayoutManager(manager);
        // The adapter gets the chatList instance itself, not a copy, so every in-place change to
        // chatList is what the adapter shows.
        adapter = new ZimChatPeopleFragmentAdapter(chatList);
        appointRecycler.setAdapter(adapter);
        // Registers this fragment as the listener whose a and b methods reload the list.
        swipeRefreshLayout.a(this);
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // The answer key joins userid and createTime without a separator. The first click
                // sets btnClick, sends the message to the entry's userid from the current user and
                // saves the entry to "ChatListData". Later clicks only show a toast.
                if (view.getId() == R.id.btnMyCommissioned) {
                    boolean isAnswer = PrefUtils.get(ZimChatApplication.getContext(), "answer_" + chatList.get(position).getUserid() + chatList.get(position).getCreateTime(), false);
                    if (isAnswer == false) {
                        chatList.get(position).setBtnClick(true);
                        AppInitializer.showToast(ZimChatApplication.getContext(), "应约成功, 请耐心等待回复!");
                        PrefUtils.put(ZimChatApplication.getContext(), "answer_" + chatList.get(position).getUserid() + chatList.get(position).getCreateTime(), true);
                        AppInitializer.sendMessage(ZimChatApplication.getContext(), AppInitializer.getMessageText(ZimChatApplication.getContext()), chatList.get(position).getUserid() + "", UserConfig.getUserId(), true);
                        saveToChatList(chatList.get(position));
                        adapter.notifyDataSetChanged();

                    } else {
                        AppInitializer.showToast(ZimChatApplication.getContext(), " 您已应约过此次约会,不能再次应约");

                    }
                } else if (view.getId() == R.id.llayout) {
                    if (isAdded() == false) return;
                    Intent intent = new Intent(getActivity(), ZimChatPeopleDetailActivity.class);
                    // Passes the whole entity as an extra, which requires ZimChatPeopleEntity to
                    // be Serializable or Parcelable.
                    intent.putExtra("detailList", chatList.get(position));
                    startActivity(intent);


                } else if (view.getId() == R.id.ivHeadPhoto) {//头像

                    Intent intent = null;
                    // A userid above 1000000 opens ZimRealAnchorDetailActivity and also passes
                    // photoUrl. Other ids open ZimAnchorDetailActivity with the same extras but no
                    // photo. Both branches check isAdded before using getActivity.
                    if (chatList.get(position).getUserid() > 1000000L) {
                        if (isAdded() == false) return;
                        intent = new Intent(getActivity(), ZimRealAnchorDetailActivity.class);
                        intent.putExtra("userid", chatList.get(position).getUserid() + "");
                        intent.putExtra("name", chatList.get(position).getName());
                        intent.putExtra("chatDataDetail", chatList.get(position).getTime());
                        intent.putExtra("chatDataAddress", chatList.get(position).getAddress());
                        intent.putExtra("anchorType", "voice");
                        intent.putExtra("chatData", chatList.get(position));
                        intent.putExtra("photoUrl", chatList.get(position).getPhoto());
                    } else {
                        if (isAdded() == false) return;
                        intent = new Intent(getActivity(), ZimAnchorDetailActivity.class);
                        intent.putExtra("userid", chatList.get(position).getUserid() + "");
                        intent.putExtra("name", chatList.get(position).getName());
                        intent.putExtra("chatDataDetail", chatList.get(position).getTime());
                        intent.putExtra("chatDataAddress", chatList.get(position).getAddress());
                        intent.putExtra("anchorType", "voice");
                        intent.putExtra("chatData", chatList.get(position));
                    }
                    startActivity(intent);
                }
            }
        });


    }

    @Override
    public void onResume() {
        super.onResume();
        // Removes every entry whose "block_" flag is set for its userid. The indices come from
        // chatList but the removal goes through adapter.getData(), so the two must be the same
        // list, as initRecycler sets up.
        if (chatList.size() > 0 && adapter != null) {
            // Walk backwards so removals do not skip the following entry
            for (int i = chatList.size() - 1; i >= 0; i--) {
                boolean isBlock = PrefUtils.get(ZimChatApplication.getContext(), "block_" + chatList.get(i).getUserid(), false);
                if (isBlock == true) {
                    adapter.getData().remove(i);//拉黑后移除该条视频
                }
            }
            adapter.notifyDataSetChanged();
        }

    }

}
