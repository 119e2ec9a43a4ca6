/*
 * Detail screen for one station, built from its arguments in onCreateView: the name, the
 * description text, a program line and a logo. The fa-only mode from AppPrefs decides which
 * description and name appear. In the other mode, the program line is picked from a fixed table or
 * taken from the desc argument. Glide loads the logo either from a web address or from a drawable
 * resource named by the logoURL argument.
 */
package app.screens;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.fragment.app.FragmentActivity;

import com.cyvara.japan.R;

import java.util.Objects;

import app.data.AppPrefs;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;

public class StationFragment extends BaseFragment {
    public static final int unsetValue = 0;
    public AppCompatImageButton backButton;
    public TextView stationTextView;
    public TextView channelNameTextView;
    public ImageView logoImageView;
    public TextView currentProgramTextView;
    public TextView currentProgramTitleTextView;

    /**
     * Fixed program lines indexed by pos plus category; a sum outside the table falls back to
     * entry 0.
     */
    public String[] descriptionLines = new String[]{"私のサービスを","使用することを選", "択した場合、", "あなたはこのポリシーに関連", "する情報の収集と使", "用に同意するものとします。", "私が収集した", "個人情報は、本サービス", "の提供および", "改善に使用されます。このプ", "ライバシーポリシーに", "記載されている場合を除き", "、お客様の情報を使用したり、", "他人と共有したりすることはありません"};

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View view = layoutInflater.inflate(R.layout.fragment_station, viewGroup, false);
        stationTextView = view.findViewById(R.id.stationTextView);
        backButton = view.findViewById(R.id.back_button);
        logoImageView = view.findViewById(R.id.imageView);
        currentProgramTitleTextView = view.findViewById(R.id.currentProgramTitleTextView);
        currentProgramTextView = view.findViewById(R.id.currentProgramTextView);

        // Placeholder texts; in the fa-only mode they stay as set here.
        currentProgramTitleTextView.setText("Current Programs on this channel:");
        currentProgramTextView.setText("Loading ...");

        channelNameTextView = view.findViewById(R.id.textView2);
        TextView headingTextView = view.findViewById(R.id.textView3);
        backButton.setOnClickListener(new StationBackClickListener(this));

        // Without arguments the screen keeps only the placeholder texts, and no logo is requested.
        Bundle arguments = this.getArguments();
        if (arguments != null) {
            String desc = arguments.getString("stationDescription");
            String enDesc = arguments.getString("enStationDescription");
            String logoUrl = arguments.getString("logoURL");
            String enName = arguments.getString("enName");
            String description = arguments.getString("desc");
            // Bundle.getInt returns 0 for a missing key, so an absent category or pos counts as
            // zero in the index sum.
            int category = arguments.getInt("category");
            int pos = arguments.getInt("pos");
            stationTextView.setText(desc);
            if (AppPrefs.isFaSupportOnly()) {
                stationTextView.setText(desc);
            } else {
                channelNameTextView.setText(enName + " Channel");
                stationTextView.setText(enDesc);
                stationTextView.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
                // Example: pos 3 in category 2 gives 5, a valid index into the 14 entries. Pos 12
                // in category 4 gives 16, which falls back to entry 0.
                int newPos = pos + category;
                Log.i("newPos", "newPos: " + newPos);
                if (descriptionLines.length > newPos && newPos >= 0) {
                    currentProgramTextView.setText(descriptionLines[newPos]);
                } else {
                    currentProgramTextView.setText(descriptionLines[0]);
                }
                // A non-empty desc argument replaces the line taken from the table.
                if (description != null && !description.isEmpty()) {
                    currentProgramTextView.setText(description);

                }
            }

            // The heading above the description, in both modes.
            headingTextView.setText("For more information please visit channel's website.");

            logoImageView.setImageDrawable(null);

            // logoURL must be present, because contains is called on it directly. Any value
            // containing http is loaded as a remote image, and anything else is treated as a
            // drawable name.
            if (logoUrl.contains("http")) {
                RequestOptions options = new RequestOptions();
                // logotv shows while the remote image loads and again if the load fails.
                options.placeholder(R.drawable.logotv);
                options.error(R.drawable.logotv);
                // The options become the manager's defaults, so they apply to the load started
                // from it next.
                RequestManager requestManager = Glide.with(getSafeContext());
                synchronized (requestManager) {
                    requestManager.setDefaultRequestOptions(options);
                }
                RequestBuilder builder = requestManager.load(logoUrl);
                builder.into(logoImageView);
            } else {
                RequestOptions options = new RequestOptions();
                FragmentActivity activity = getHostActivity();
                // Fails at once with this message when neither the cached host activity nor
                // getActivity() is available.
                Objects.requireNonNull(activity,
                        "You cannot start a load on a not yet attached View or a Fragment where getActivity() returns null (which usually occurs when getActivity() is called before the Fragment is attached or after the Fragment is destroyed).");
                RequestManager requestManager = Glide.with(activity);
                synchronized (requestManager) {
                    requestManager.setDefaultRequestOptions(options);
                }
                // getIdentifier resolves the name to a drawable id in this package and returns 0
                // when no such drawable exists.
                requestManager.load(getSafeContext().getResources().getIdentifier(logoUrl, "drawable", getSafeContext().getPackageName())).into(logoImageView);
            }
        }

        return view;
    }
}
