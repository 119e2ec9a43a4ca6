package app.listeners;

/**
 * Told by the geo listeners when the geo lookup fails.
 */
public interface SplashCallback {
    void onError(String message);
}
