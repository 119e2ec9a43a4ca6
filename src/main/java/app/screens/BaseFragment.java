/*
 * Base for the app's fragments that caches the host context and activity while attached and clears
 * both on detach. getHostActivity falls back to getActivity(), which can be null after detach.
 * getSafeContext falls back to the application-wide context, so it still returns a usable context
 * after detach.
 */
package app.screens;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.cyvara.japan.MyApplication;

public abstract class BaseFragment extends Fragment {
  public FragmentActivity hostActivity;
  public Context hostContext;

  /**
   * This overload takes a Context, and the Activity overload below covers the older callback path.
   * Both fill the same two fields.
   */
  @Override
  @TargetApi(23)
  public void onAttach(Context context) {
    super.onAttach(context);
    this.hostContext = context;
    if (context instanceof FragmentActivity) {
      this.hostActivity = (FragmentActivity)context;
    }

  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    Log.i("dds","dsd");
    this.hostContext = activity;
    if (activity instanceof FragmentActivity) {
      this.hostActivity = (FragmentActivity)activity;
    }

  }

  @Override
  public void onDetach() {
    super.onDetach();
    this.hostActivity = null;
    this.hostContext = null;
  }

  public final FragmentActivity getHostActivity() {
    FragmentActivity activity = this.hostActivity;
    return activity != null ? activity : getActivity();
  }

  public final Context getSafeContext() {
    Context context = this.hostContext;
    return context != null ? context : MyApplication.appContext;
  }
}
