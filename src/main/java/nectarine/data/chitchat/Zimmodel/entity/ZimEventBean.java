/*
 * A mutable holder for one event. Every field is a String with a plain getter and setter, and each
 * starts as null. No field is checked or derived, so a receiver reads exactly what the sender set.
 * The meaning of the type and content values is fixed by the code that posts and handles the
 * event, not by this class.
 */
package nectarine.data.chitchat.Zimmodel.entity;

/**
 * A call or chat event between this user and a friend, posted on EventBus.
 */
public class ZimEventBean {
    private String senderid;
    private String senderName;
    private String senderPhoto;
    private String type;
    private String content;
    private String friendid;

    public String getSenderid() { return senderid; }
    public void setSenderid(String senderid) { this.senderid = senderid; }
    public String getSenderName() { return senderName; }
    public void setSenderName(String senderName) { this.senderName = senderName; }
    public String getSenderPhoto() { return senderPhoto; }
    public void setSenderPhoto(String senderPhoto) { this.senderPhoto = senderPhoto; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public String getContent() { return content; }
    public void setContent(String content) { this.content = content; }
    public String getFriendid() { return friendid; }
    public void setFriendid(String friendid) { this.friendid = friendid; }
}
