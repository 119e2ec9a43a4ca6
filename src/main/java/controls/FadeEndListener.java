package controls;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

/**
 * Gives a view of the player's overlay its visibility once its fade ends.
 */
public class FadeEndListener extends AnimatorListenerAdapter {

    public final View view;
    public final int visibility;

    public FadeEndListener(View view, int visibility) {
        this.view = view;
        this.visibility = visibility;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        view.setVisibility(visibility);
    }
}
