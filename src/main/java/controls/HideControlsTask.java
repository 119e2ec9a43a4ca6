package controls;

import com.cyvara.japan.NewPlayerActivity;

/**
 * Posted 8 s after the last tap on the player: hides the overlay if it still shows.
 */
public class HideControlsTask implements Runnable {

    public final NewPlayerActivity activity;

    public HideControlsTask(NewPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity.controlsVisible) {
            NewPlayerActivity.hideControls(activity);
        }
    }
}
