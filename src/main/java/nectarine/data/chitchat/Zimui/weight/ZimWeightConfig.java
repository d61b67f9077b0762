package nectarine.data.chitchat.Zimui.weight;

public class ZimWeightConfig {
    /** The label shown for places near the user. */
    public static String locationLabel;
}
