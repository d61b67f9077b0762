package nectarine.data.chitchat.Zimui.activity;

/**
 * A real anchor's profile with the appointment's day and place: shown as any anchor's profile.
 */
public class ZimRealAnchorDetailActivity extends ZimAnchorDetailActivity {
}
