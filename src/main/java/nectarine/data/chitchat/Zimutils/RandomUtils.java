package nectarine.data.chitchat.Zimutils;

import java.util.Random;

public class RandomUtils {
    private static Random random = new Random();

    /**
     * A number from min (included) to max (excluded).
     */
    public static int randomInt(int min, int max) {
        return min + random.nextInt(max - min);
    }
}
