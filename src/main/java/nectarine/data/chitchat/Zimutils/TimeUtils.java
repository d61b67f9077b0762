package nectarine.data.chitchat.Zimutils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class TimeUtils {

    /**
     * The date that many days from today, as an entry shows it.
     */
    public static String getDateText(int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_YEAR, days);
        return new SimpleDateFormat("MM月dd日", Locale.CHINA).format(calendar.getTime());
    }
}
