/*
 * A LinearLayoutManager subclass that adds nothing: the one-argument constructor gives a vertical,
 * non-reversed layout for the given context.
 */
package nectarine.data.chitchat.Zimconfig;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

public class ZimRecyclerViewBugLayoutManager extends LinearLayoutManager {

    public ZimRecyclerViewBugLayoutManager(Context context) {
        super(context);
    }
}
