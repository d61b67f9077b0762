package nectarine.data.chitchat.Zimui.entity;

public class ZimRealAnchorIdEntity {

    /** The real anchor that stands behind a listed one. */
    public static class DataBean {
        private long anchorid;

        public long getAnchorid() { return anchorid; }
        public void setAnchorid(long anchorid) { this.anchorid = anchorid; }
    }
}
