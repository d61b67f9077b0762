/*
 * Immutable pair of message content and its type, both strings, set once in the constructor.
 */
package nectarine.data.chitchat.Zimui.entity.message;

public class ZimMsgRuleRecord {
    private String content;
    private String type;

    public ZimMsgRuleRecord(String content, String type) {
        this.content = content;
        this.type = type;
    }

    public String getContent() { return content; }
    public String getType() { return type; }
}
