/*
 * Ad-close listener that only carries a reference to the stations adapter that created it.
 */
package app.stations;

import app.listeners.AdCloseListener;

public class InterstitialCallback implements AdCloseListener {
    public final StationsAdapter adapter;

    public InterstitialCallback(final StationsAdapter adapter) {

        this.adapter = adapter;

    }
}
