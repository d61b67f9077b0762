package nectarine.data.chitchat.Zimconfig;

public class AppConfig {
    /** The home list reloads on resume while this is 3. */
    public static int state;
    /** True while a video call screen is open. */
    public static boolean isVideoCalling;
    /** Kept under the "SimulationWeight" preference; read back by AppInitializer.init. */
    public static int simulationWeight;
}
