/*
 * Reads topView when constructed; the fade-out's end makes it INVISIBLE, keeping its space.
 */
package controls;

import android.view.View;

import com.cyvara.japan.NewPlayerActivity;

public class TopFadeOutListener extends FadeEndListener {

    public TopFadeOutListener(NewPlayerActivity activity) {
        super(activity.topView, View.INVISIBLE);
    }
}
