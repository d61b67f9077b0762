/*
 * Shows each anchor in the given list as a photo and a name in item_home_top rows, and handles no
 * taps. It keeps the caller's list and does no filtering, so whoever builds the list decides which
 * anchors appear. Changes to that list must be announced to the adapter with notify calls.
 */
package nectarine.data.chitchat.Zimui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.List;

import nectarine.data.chitchat.R;
import nectarine.data.chitchat.Zimui.entity.ZimGirlBean;

/**
 * The home screen's top row: photo and name of each anchor not yet greeted.
 */
public class ZimHomeTopAdapter extends RecyclerView.Adapter<ZimHomeTopAdapter.Holder> {
    private final List<ZimGirlBean> girls;
    /**
     * Glide's lifecycle owner for every photo load, so loads follow this context rather than each
     * row's view.
     */
    private final Context context;

    public ZimHomeTopAdapter(List<ZimGirlBean> girls, Context context) {
        this.girls = girls;
        this.context = context;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_home_top, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        ZimGirlBean girl = girls.get(position);
        // The placeholder shows while the photo loads and at once replaces the picture a recycled
        // row was showing.
        Glide.with(context).load(girl.getPhotoUrl()).placeholder(R.drawable.img_060).into(holder.photo);
        holder.name.setText(girl.getName());
    }

    @Override
    public int getItemCount() {
        return girls.size();
    }

    /**
     * Finds the two child views once per holder, so binding only sets their contents.
     */
    static class Holder extends RecyclerView.ViewHolder {
        final ImageView photo;
        final TextView name;

        Holder(View itemView) {
            super(itemView);
            photo = itemView.findViewById(R.id.ivPhoto);
            name = itemView.findViewById(R.id.tvName);
        }
    }
}
