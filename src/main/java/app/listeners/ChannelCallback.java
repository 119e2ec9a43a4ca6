/*
 * A load reports either its channel list or an error message through it.
 */
package app.listeners;

import java.util.ArrayList;

import app.model.Station;

/**
 * Result of ChannelRepository.loadChannels.
 */
public interface ChannelCallback {
    void onSuccess(ArrayList<Station> channels);

    void onError(String error);
}
