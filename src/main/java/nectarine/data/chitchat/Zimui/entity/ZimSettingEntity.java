package nectarine.data.chitchat.Zimui.entity;

public class ZimSettingEntity {

    /** One server setting, stored in preferences under its key. */
    public static class DataBean {
        private String keys;
        private String values;

        public String getKeys() { return keys; }
        public void setKeys(String keys) { this.keys = keys; }
        public String getValues() { return values; }
        public void setValues(String values) { this.values = values; }
    }
}
