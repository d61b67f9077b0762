/*
 * EventBus event whose flag, when true, makes ZimMyGirlPagerService fetch its list again.
 */
package nectarine.data.chitchat.Zimui.entity;

public class ZimGirlPagerRefreshEntity {
    private boolean refresh;

    public ZimGirlPagerRefreshEntity(boolean refresh) {
        this.refresh = refresh;
    }

    public boolean isRefresh() { return refresh; }
}
