// Stand-in for the SmartRefreshLayout library (not served): only the members this app calls.
package com.scwang.smartrefresh.layout.b;

import com.scwang.smartrefresh.layout.a.j;

/** Refresh and load-more listener. */
public interface e_2 extends d_2 {

    /** Called when a refresh starts. */
    void a(j refreshLayout);
}
