/*
 * About screen with four controls: back pops the back stack, email opens a send chooser, rate-us
 * opens the app's store listing, and privacy policy swaps in PrivacyFragment. The alignment of the
 * info text follows the language mode read from AppPrefs. Views are looked up in onViewCreated, so
 * each listener is attached only after the layout exists.
 */
package app.screens;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvara.japan.R;

import app.data.AppPrefs;
import app.navigation.FragmentUtils;

public class AboutFragment extends BaseFragment {
    public static final int unsetValue = 0;
    public Button emailButton;
    public ImageView backButton;
    public Button rateUsButton;
    public Button privacyPolicyButton;
    public TextView infoTextView;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Declares that this fragment takes part in the options menu.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        return layoutInflater.inflate(R.layout.fragment_about, viewGroup, false);
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        emailButton = view.findViewById(R.id.email_button);
        infoTextView = view.findViewById(R.id.infoTextView);
        rateUsButton = view.findViewById(R.id.rateUsButton);
        backButton = view.findViewById(R.id.back_button);
        privacyPolicyButton = view.findViewById(R.id.privacyPolicyButton);
        backButton.setOnClickListener(new AboutBackClickListener(this));

        emailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ACTION_SEND with type text/html lets any app that accepts shared text offer
                // itself, and createChooser always shows the picker, titled with the rate_us
                // string.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@mail.example"});
                intent.putExtra(Intent.EXTRA_SUBJECT, "Review from Persian TV Android");
                intent.setType("text/html");
                AboutFragment fragment = AboutFragment.this;
                fragment.startActivity(Intent.createChooser(intent, fragment.getString(R.string.rate_us)));
            }
        });
        rateUsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The market scheme targets an installed store app. The package name comes from
                // getSafeContext, so it still resolves through the application context if the
                // fragment has been detached.
                Uri uri = Uri.parse("market://details?id=" + AboutFragment.this.getSafeContext().getPackageName());
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                // NO_HISTORY keeps the store screen out of the activity history, and NEW_DOCUMENT
                // with MULTIPLE_TASK opens it as a separate task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                try {
                    AboutFragment.this.startActivity(intent);
                } catch (ActivityNotFoundException unused) {
                    // When no app handles the market scheme, the same listing opens as a web page,
                    // which a browser can handle.
                    AboutFragment.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + AboutFragment.this.getHostActivity().getPackageName())));
                }
            }
        });

        // In the fa-only mode the text aligns to the view's end edge, otherwise to its start edge;
        // the layout direction decides which physical side each of these is.
        if (AppPrefs.isFaSupportOnly()) {
            infoTextView.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_END);
        } else {
            infoTextView.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
        }
        privacyPolicyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PrivacyFragment privacyFragment = new PrivacyFragment();
                FragmentUtils.replaceFragment(AboutFragment.this.getHostActivity(), privacyFragment, "PrivacyFragment", true);
            }
        });
    }

}
