package controls;

import android.animation.Animator;
import android.view.View;

import com.cyvara.japan.NewPlayerActivity;

/**
 * The play/pause button ends shown, unless the stream is buffering: then it stays hidden until
 * the player is ready.
 */
public class ButtonFadeInListener extends FadeEndListener {

    public final NewPlayerActivity activity;

    public ButtonFadeInListener(NewPlayerActivity activity) {
        super(activity.pausePlayButton, View.VISIBLE);
        this.activity = activity;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        view.setVisibility(activity.isBuffering ? View.INVISIBLE : View.VISIBLE);
    }
}
