/*
 * Reads bottomView when constructed; the fade-in's end makes it VISIBLE.
 */
package controls;

import android.view.View;

import com.cyvara.japan.NewPlayerActivity;

public class BottomFadeInListener extends FadeEndListener {

    public BottomFadeInListener(NewPlayerActivity activity) {
        super(activity.bottomView, View.VISIBLE);
    }
}
