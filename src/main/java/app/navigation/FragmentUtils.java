package app.navigation;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.cyvara.japan.R;

public class FragmentUtils {

    /**
     * Shows the fragment in MainActivity's main frame in place of what it shows now, under the tag,
     * and on the back stack when asked, so back returns to the previous screen.
     */
    public static void replaceFragment(FragmentActivity activity, Fragment fragment, String tag, boolean addToBackStack) {
        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.main_frame, fragment, tag);
        if (addToBackStack) {
            transaction.addToBackStack(tag);
        }
        transaction.commit();
    }
}
