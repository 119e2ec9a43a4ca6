package com.cyvara.japan;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.data.AdConfig;
import app.data.AppPrefs;
import app.data.ChannelRepository;
import app.data.InterstitialHelper;

import com.bumptech.glide.Glide;

import com.cyvara.japan.stub.Loopers;
import com.cyvara.japan.stub.StubServer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Drives the app the way a user starts it: the launcher activity against the stub servers. */
public final class Screens {
    /** The stub server's root as the build set it; a test may point stub.root elsewhere for one case. */
    public static final String STUB_ROOT = System.getProperty("stub.root");

    /**
     * The app keeps its state in statics, which outlive a test in Robolectric's sandbox as they
     * outlive an activity on a device: each test starts from a new install.
     */
    public static void reset() {
        System.setProperty("stub.root", STUB_ROOT);
        System.clearProperty("stub.stall");
        Context context = RuntimeEnvironment.getApplication();
        AppPrefs.prefs = PreferenceManager.getDefaultSharedPreferences(context);
        AdConfig.prefs = context.getSharedPreferences("ad_config", Context.MODE_PRIVATE);
        ChannelRepository repository = ChannelRepository.instance;
        for (List<?> list : List.of(repository.allChannels, repository.primaryChannels, repository.secondaryChannels,
                repository.favoriteChannels, repository.customChannels)) list.clear();
        InterstitialHelper.instance = new InterstitialHelper();
        MainActivity.stations.clear();
        Glide.tearDown(); // a new install has no image caches
    }

    /** Copies the stub data into dir and points the stub server there for this test (reset() points it back). */
    public static File stubCopy(File dir) throws Exception {
        File root = new File(dir, "www");
        if (new ProcessBuilder("cp", "-r", STUB_ROOT, root.getPath()).start().waitFor() != 0) throw new AssertionError("cp failed");
        System.setProperty("stub.root", root.getPath());
        return root;
    }

    /** Starts SplashActivity and pumps until it asks for the next screen or shows its retry card. */
    public static SplashActivity startSplash() throws Exception {
        StubServer.ensureStarted();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        pumpUntil(() -> shadowOf(splash).peekNextStartedActivity() != null
                || splash.tryAgainCard.getVisibility() == View.VISIBLE);
        return splash;
    }

    /** Starts the activity the given one asked for, through its intent, and returns its controller. */
    public static <T extends Activity> ActivityController<T> follow(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null || !type.getName().equals(next.getComponent().getClassName()))
            throw new AssertionError("expected a start of " + type.getSimpleName() + ", got " + next);
        return Robolectric.buildActivity(type, next).setup();
    }

    /** From the launcher to home, pumped until the first tab's list shows its stations. */
    public static MainActivity startToHome() throws Exception {
        SplashActivity splash = startSplash();
        MainActivity main = follow(splash, MainActivity.class).get();
        pumpUntil(() -> firstList(main) != null && firstList(main).getChildCount() > 0);
        return main;
    }

    public static RecyclerView firstList(Activity activity) {
        List<RecyclerView> lists = find(activity.getWindow().getDecorView(), RecyclerView.class);
        for (RecyclerView list : lists) if (list.isShown()) return list;
        return null;
    }

    public static <V extends View> List<V> find(View root, Class<V> type) {
        List<V> out = new ArrayList<>();
        if (type.isInstance(root)) out.add(type.cast(root));
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) out.addAll(find(((ViewGroup) root).getChildAt(i), type));
        return out;
    }

    /** The texts a user sees on the screen, in layout order. */
    public static List<String> shownTexts(View root) {
        List<String> texts = new ArrayList<>();
        for (TextView view : find(root, TextView.class))
            if (view.isShown() && view.getText().length() > 0) texts.add(view.getText().toString());
        return texts;
    }

    public static void pumpUntil(BooleanSupplier done) throws InterruptedException {
        Loopers.pumpUntil(done, 10, 20_000);
    }

    public static void pumpFor(long millis) throws InterruptedException {
        long end = android.os.SystemClock.uptimeMillis() + millis;
        Loopers.pumpUntil(() -> android.os.SystemClock.uptimeMillis() >= end, 10, 20_000);
    }
}
