package app.ads;

/**
 * The ad types the config's adType may select, by index.
 */
public class AdTypeConfig {

    public static final int IRONSOURCE = 0;
    public static final int FACEBOOK = 1;
    public static final int NONE = 2;

    public static int[] adTypes() {
        return new int[]{IRONSOURCE, FACEBOOK, NONE};
    }
}
