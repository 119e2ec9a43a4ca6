/*
 * Privacy screen that loads a policy page in a WebView from the URL stored in AppPrefs under
 * KEY_PRIVACY_URL. When that value is not a valid URL, it shows the text view instead. Exactly one
 * of the two views is visible after onViewCreated.
 */
package app.screens;

import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageButton;

import com.cyvara.japan.R;

import java.net.MalformedURLException;
import java.net.URL;

import app.data.AppPrefs;

public class PrivacyFragment extends BaseFragment {
  public static final int unsetValue = 0;
  public AppCompatImageButton backButton;
  public WebView webView;

  @Override
  public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
      return layoutInflater.inflate(R.layout.fragment_privacy, viewGroup, false);
  }

  @Override
  public void onViewCreated(View view, Bundle bundle) {
      backButton = view.findViewById(R.id.back_button);
      webView = view.findViewById(R.id.webView);
      backButton.setOnClickListener(new PrivacyBackClickListener(this));
      TextView textView = view.findViewById(R.id.privacyTextView);
      // Lets the fallback text scroll inside its own bounds.
      textView.setMovementMethod(new ScrollingMovementMethod());
      String url = AppPrefs.prefs.getString("KEY_PRIVACY_URL", "");
      try {
          // The URL object is built only as a check; a MalformedURLException sends control to the
          // text-view branch.
          new URL(url);
          webView.setVisibility(View.VISIBLE);
          textView.setVisibility(View.GONE);
          // A plain WebViewClient keeps link navigation inside this WebView instead of handing it
          // to another app.
          webView.setWebViewClient(new WebViewClient());
          webView.loadUrl(url);
      } catch (MalformedURLException unused) {
          webView.setVisibility(View.GONE);
          textView.setVisibility(View.VISIBLE);
      }
  }
}
