/*
 * Plain data holder for one listed person: numeric user id, name, photo URL and an online state
 * kept as text, with a getter and setter for each field.
 */
package nectarine.data.chitchat.Zimui.entity;

public class ZimGirlBean {
    private long userid;
    private String name;
    private String photoUrl;
    private String onlineState;

    public long getUserid() { return userid; }
    public void setUserid(long userid) { this.userid = userid; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getPhotoUrl() { return photoUrl; }
    public void setPhotoUrl(String photoUrl) { this.photoUrl = photoUrl; }
    public String getOnlineState() { return onlineState; }
    public void setOnlineState(String onlineState) { this.onlineState = onlineState; }
}
