/*
 * The fade-out's end hides pausePlayButton whatever the buffering; only the fade-in consults
 * isBuffering.
 */
package controls;

import android.view.View;

import com.cyvara.japan.NewPlayerActivity;

public class ButtonFadeOutListener extends FadeEndListener {

    public ButtonFadeOutListener(NewPlayerActivity activity) {
        super(activity.pausePlayButton, View.INVISIBLE);
    }
}
