package app.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.cyvara.japan.MyApplication;

/**
 * Ad network keys from the config, kept in their own preferences file.
 */
public class AdConfig {

    public static SharedPreferences prefs = MyApplication.appContext.getSharedPreferences("ad_config", Context.MODE_PRIVATE);

    public static String getIronSourceAppKey() {
        return prefs.getString("isAppKey", "");
    }
}
