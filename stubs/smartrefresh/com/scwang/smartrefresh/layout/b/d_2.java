// Stand-in for the SmartRefreshLayout library (not served): only the members this app calls.
package com.scwang.smartrefresh.layout.b;

import com.scwang.smartrefresh.layout.a.j;

/** Load-more listener. */
public interface d_2 {

    /** Called when the list is scrolled to its end and more items should be loaded. */
    void b(j refreshLayout);
}
