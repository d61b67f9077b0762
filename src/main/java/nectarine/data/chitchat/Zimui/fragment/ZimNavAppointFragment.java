package nectarine.data.chitchat.Zimui.fragment;

/**
 * Holds the callback through which an appointment list reports the entry chosen.
 */
public final class ZimNavAppointFragment {

    public interface AppointCallback {
        void onAppointSelected(int position);
    }
}
