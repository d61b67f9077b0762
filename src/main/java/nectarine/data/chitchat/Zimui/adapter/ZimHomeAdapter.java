/*
 * Binds a list of ZimGirlBean to item_home_girl rows and sends taps back to the owner through two
 * listener interfaces. A row tap goes through OnItemClickListener; greet and call taps go through
 * OnItemActionListener. The adapter keeps the caller's list itself, not a copy, so the caller must
 * notify the adapter after changing it. Greet state is not held on the bean: it is read on every
 * bind from a preference keyed by user id.
 */
package nectarine.data.chitchat.Zimui.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.List;

import nectarine.data.chitchat.R;
import nectarine.data.chitchat.Zimui.app.ZimChatApplication;
import nectarine.data.chitchat.Zimui.entity.ZimGirlBean;
import nectarine.data.chitchat.Zimutils.PrefUtils;

/**
 * The home list: one item per anchor with its photo, name and online state, a greet button and a
 * call button.
 */
public class ZimHomeAdapter extends RecyclerView.Adapter<ZimHomeAdapter.Holder> {

    /**
     * Receives the adapter position of the row that was tapped.
     */
    public interface OnItemClickListener {
        void openMessage(int position);
    }

    /**
     * The adapter rebinds the row right after greetUser returns, so the button label follows
     * whatever that method stored.
     */
    public interface OnItemActionListener {
        void greetUser(int position);

        void startAnchorChat(int position);
    }

    private final List<ZimGirlBean> girls;
    /**
     * Used as Glide's lifecycle owner for every photo load.
     */
    private final Activity activity;
    /**
     * Both listeners may stay null; every click handler checks them first, so taps do nothing
     * until a listener is set.
     */
    private OnItemClickListener itemClickListener;
    private OnItemActionListener itemActionListener;

    /** The fragment, vip and flag arguments mark nothing on these items. */
    public ZimHomeAdapter(Fragment fragment, boolean isVip, List<ZimGirlBean> girls, boolean flag, Activity activity) {
        this.girls = girls;
        this.activity = activity;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    public void setOnItemActionListener(OnItemActionListener listener) {
        itemActionListener = listener;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_home_girl, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final Holder holder, int position) {
        // position is valid only during this bind. The click handlers read
        // holder.getAdapterPosition() at tap time instead, so they follow the row after inserts,
        // removals or moves.
        ZimGirlBean girl = girls.get(position);
        Glide.with(activity).load(girl.getPhotoUrl()).placeholder(R.drawable.img_060).into(holder.photo);
        holder.name.setText(girl.getName());
        holder.state.setText(girl.getOnlineState());
        // The key is "hi_" followed by the id, so id 42 gives "hi_42". An unset key means not
        // greeted.
        boolean greeted = PrefUtils.getBoolean(ZimChatApplication.getInstance(), "hi_" + girl.getUserid(), false);
        holder.greet.setText(greeted ? "已打招呼" : "打招呼");
        // Listeners are set again on every bind, replacing those from the holder's previous item,
        // so a recycled holder reports its current row.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.openMessage(holder.getAdapterPosition());
                }
            }
        });
        holder.greet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemActionListener != null) {
                    itemActionListener.greetUser(holder.getAdapterPosition());
                    // Rebinding re-reads the preference, so the label changes only if greetUser
                    // has already stored the flag when it returns.
                    notifyItemChanged(holder.getAdapterPosition());
                }
            }
        });
        holder.call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemActionListener != null) {
                    itemActionListener.startAnchorChat(holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // Reads the list's current size each time, so changes made by the caller appear once the
        // adapter is notified.
        return girls.size();
    }

    /**
     * Looks up the row's child views once, when the holder is created, so binding only sets their
     * contents.
     */
    static class Holder extends RecyclerView.ViewHolder {
        final ImageView photo;
        final TextView name;
        final TextView state;
        final TextView greet;
        final TextView call;

        Holder(View itemView) {
            super(itemView);
            photo = itemView.findViewById(R.id.ivPhoto);
            name = itemView.findViewById(R.id.tvName);
            state = itemView.findViewById(R.id.tvState);
            greet = itemView.findViewById(R.id.btnHi);
            call = itemView.findViewById(R.id.btnCall);
        }
    }
}
