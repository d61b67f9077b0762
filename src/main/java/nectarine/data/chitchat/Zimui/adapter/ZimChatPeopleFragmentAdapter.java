/*
 * Binds each appointment to one item_chat_people row through BaseQuickAdapter, which inflates the
 * layout and calls convert for every item. The row, the photo and the answer button are registered
 * as child clicks, so their taps go to the adapter's item-child click listener instead of being
 * handled here. The answered label combines an in-memory flag with a stored preference.
 */
package nectarine.data.chitchat.Zimui.adapter;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

import nectarine.data.chitchat.R;
import nectarine.data.chitchat.Zimui.app.ZimChatApplication;
import nectarine.data.chitchat.Zimui.entity.ZimChatPeopleEntity;
import nectarine.data.chitchat.Zimutils.PrefUtils;

/**
 * The appointments: name, age, content, place, day and who pays, with a photo and an answer button.
 */
public class ZimChatPeopleFragmentAdapter extends BaseQuickAdapter<ZimChatPeopleEntity, BaseViewHolder> {

    public ZimChatPeopleFragmentAdapter(List<ZimChatPeopleEntity> data) {
        super(R.layout.item_chat_people, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, ZimChatPeopleEntity item) {
        // An item counts as answered if its in-memory flag is set or a stored preference is true.
        // The preference key joins userid and create time with no separator: userid 12 and create
        // time "345" give "answer_12345".
        boolean answered = item.isBtnClick() || PrefUtils.get(ZimChatApplication.getContext(),
                "answer_" + item.getUserid() + item.getCreateTime(), false);
        // The int age is shown with a fixed suffix appended to it.
        helper.setText(R.id.tvName, item.getName())
                .setText(R.id.tvAge, item.getAge() + "岁")
                .setText(R.id.tvContent, item.getContent())
                .setText(R.id.tvAddress, item.getAddress())
                .setText(R.id.tvTime, item.getTime())
                .setText(R.id.tvForMoney, item.getForMoney())
                .setText(R.id.btnMyCommissioned, answered ? "已应约" : "应约")
                .addOnClickListener(R.id.llayout)
                .addOnClickListener(R.id.ivHeadPhoto)
                .addOnClickListener(R.id.btnMyCommissioned);
        ImageView photo = helper.getView(R.id.ivHeadPhoto);
        // Loading with the view's context ties the request to the lifecycle that owns the view.
        // The placeholder shows at once, so a recycled row never keeps the previous item's photo.
        Glide.with(photo.getContext()).load(item.getPhoto()).placeholder(R.drawable.img_060).into(photo);
    }
}
