package app.data;

/**
 * Build-wide settings read next to the stored preferences.
 */
public class AppConfig {
    public static int debugLevel = 0;
    public static int mode = 0;
}
