/*
 * Reads topView when constructed; the fade-in's end makes it VISIBLE.
 */
package controls;

import android.view.View;

import com.cyvara.japan.NewPlayerActivity;

public class TopFadeInListener extends FadeEndListener {

    public TopFadeInListener(NewPlayerActivity activity) {
        super(activity.topView, View.VISIBLE);
    }
}
