package app.listeners;

/**
 * Marks what InterstitialHelper reports to when an interstitial closes or is skipped.
 */
public interface AdCloseListener {
}
