/*
 * Event with one flag; the start-screen tests post it with true to make login run again.
 */
package nectarine.data.chitchat.Zimui.entity;

public class ZimJumpEntity {
    private boolean jump;

    public ZimJumpEntity(boolean jump) {
        this.jump = jump;
    }

    public boolean isJump() { return jump; }
}
