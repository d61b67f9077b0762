// Stand-in for the SmartRefreshLayout library (not served): only the members this app calls.
package com.scwang.smartrefresh.layout.a;

/** The refresh layout as seen by listeners. */
public interface j {

    /** Ends a load-more. */
    void a();

    /** Ends a refresh. */
    void b();
}
