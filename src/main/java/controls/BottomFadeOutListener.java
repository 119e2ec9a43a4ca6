/*
 * Reads bottomView when constructed; the fade-out's end makes it INVISIBLE, keeping its space.
 */
package controls;

import android.view.View;

import com.cyvara.japan.NewPlayerActivity;

public class BottomFadeOutListener extends FadeEndListener {

    public BottomFadeOutListener(NewPlayerActivity activity) {
        super(activity.bottomView, View.INVISIBLE);
    }
}
