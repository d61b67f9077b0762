// Stand-in for the SmartRefreshLayout library (not served): only the members this app calls; hands on to androidx SwipeRefreshLayout.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.scwang.smartrefresh.layout.a.j;
import com.scwang.smartrefresh.layout.b.d_2;
import com.scwang.smartrefresh.layout.b.e_2;

/**
 * Pull-down refresh from SwipeRefreshLayout; load-more when the wrapped
 * RecyclerView is scrolled down to its end.
 */
public class SmartRefreshLayout extends SwipeRefreshLayout implements j {

    private e_2 refreshListener;
    private d_2 loadMoreListener;
    private boolean loading;
    private boolean option;
    private RecyclerView watched;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                notifyRefresh();
            }
        });
    }

    /** Sets the refresh listener, which is also the load-more listener. */
    public void a(e_2 listener) {
        refreshListener = listener;
        loadMoreListener = listener;
    }

    /** Sets the load-more listener. */
    public void a(d_2 listener) {
        loadMoreListener = listener;
    }

    /** Starts a refresh. */
    public void c() {
        setRefreshing(true);
        notifyRefresh();
    }

    /** Keeps the option; nothing else depends on it here. */
    public void d(boolean enable) {
        option = enable;
    }

    /** Ends a load-more. */
    @Override
    public void a() {
        loading = false;
    }

    /** Ends a refresh. */
    @Override
    public void b() {
        setRefreshing(false);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof RecyclerView) {
                watch((RecyclerView) getChildAt(i));
                return;
            }
        }
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        if (child instanceof RecyclerView) {
            watch((RecyclerView) child);
        }
    }

    private void notifyRefresh() {
        if (refreshListener != null) {
            refreshListener.a(this);
        }
    }

    private void watch(RecyclerView recyclerView) {
        if (watched != null) {
            return;
        }
        watched = recyclerView;
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView rv, int dx, int dy) {
                // Load-more starts only when a downward scroll reaches the list's end;
                // SmartRefreshLayout also lets the user pull up past the end and shows a footer,
                // which this stub has no view for.
                if (dy > 0 && !rv.canScrollVertically(1) && !loading && loadMoreListener != null) {
                    loading = true;
                    loadMoreListener.b(SmartRefreshLayout.this);
                }
            }
        });
    }
}
