/*
 * A serializable, mutable record of one appointment. It is passed between screens as an intent
 * extra and bound into list rows. Identity rests on userid and createTime only, so two entries
 * that differ in any other field, such as btnClick or index, are equal and hash alike. Collections
 * can therefore find an entry again after its display fields change, but not after its userid or
 * createTime changes.
 */
package nectarine.data.chitchat.Zimui.entity;

import java.io.Serializable;
import java.util.Objects;

/**
 * One appointment. Entries are the same when their userid and create time are.
 */
public class ZimChatPeopleEntity implements Serializable {
    /**
     * Primitive, so an unset id reads as 0 rather than null.
     */
    private long userid;
    private String photo;
    private String name;
    private String label;
    private int age;
    private int maxTax;
    private int maxComment;
    private int maxLooked;
    private int comment;
    private int looked;
    private int tax;
    private String content;
    private String address;
    private String time;
    private int type;
    /**
     * Part of the identity together with userid. It is compared as a string, so two texts for the
     * same moment in different formats count as different entries.
     */
    private String createTime;
    private String forMoney;
    /**
     * Serialized with the entry. The list adapter also treats a stored preference as answered, so
     * this flag alone is not the full answered state.
     */
    private boolean btnClick;
    private String location;
    private boolean show;
    private int index;

    public long getUserid() { return userid; }
    public void setUserid(long userid) { this.userid = userid; }
    public String getPhoto() { return photo; }
    public void setPhoto(String photo) { this.photo = photo; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getLabel() { return label; }
    public void setLabel(String label) { this.label = label; }
    public int getAge() { return age; }
    public void setAge(int age) { this.age = age; }
    public int getMaxTax() { return maxTax; }
    public void setMaxTax(int maxTax) { this.maxTax = maxTax; }
    public int getMaxComment() { return maxComment; }
    public void setMaxComment(int maxComment) { this.maxComment = maxComment; }
    public int getMaxLooked() { return maxLooked; }
    public void setMaxLooked(int maxLooked) { this.maxLooked = maxLooked; }
    public int getComment() { return comment; }
    public void setComment(int comment) { this.comment = comment; }
    public int getLooked() { return looked; }
    public void setLooked(int looked) { this.looked = looked; }
    public int getTax() { return tax; }
    public void setTax(int tax) { this.tax = tax; }
    public String getContent() { return content; }
    public void setContent(String content) { this.content = content; }
    public String getAddress() { return address; }
    public void setAddress(String address) { this.address = address; }
    public String getTime() { return time; }
    public void setTime(String time) { this.time = time; }
    public int getType() { return type; }
    public void setType(int type) { this.type = type; }
    public String getCreateTime() { return createTime; }
    public void setCreateTime(String createTime) { this.createTime = createTime; }
    public String getForMoney() { return forMoney; }
    public void setForMoney(String forMoney) { this.forMoney = forMoney; }
    public boolean isBtnClick() { return btnClick; }
    public void setBtnClick(boolean btnClick) { this.btnClick = btnClick; }
    public String getLocation() { return location; }
    public void setLocation(String location) { this.location = location; }
    public boolean isShow() { return show; }
    public void setShow(boolean show) { this.show = show; }
    public int getIndex() { return index; }
    public void setIndex(int index) { this.index = index; }

    /**
     * Uses instanceof, so a subclass instance can equal a base instance that has the same keys.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ZimChatPeopleEntity)) return false;
        ZimChatPeopleEntity other = (ZimChatPeopleEntity) o;
        // Objects.equals treats two null create times as equal, so entries with the same userid
        // and no create time match.
        return userid == other.userid && Objects.equals(createTime, other.createTime);
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields as equals, so equal entries always share a hash. Objects.hash
        // boxes userid and accepts a null createTime.
        return Objects.hash(userid, createTime);
    }
}
