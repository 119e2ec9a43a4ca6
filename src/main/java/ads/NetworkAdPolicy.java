package ads;

import app.ads.AdTypeConfig;

/**
 * Maps an ad type to the network that serves interstitials: 1 IronSource, 2 Audience Network,
 * 0 none.
 */
public class NetworkAdPolicy {

    public static int getAdPolicy(int adType) {
        switch (adType) {
            case AdTypeConfig.IRONSOURCE:
                return 1;
            case AdTypeConfig.FACEBOOK:
                return 2;
        }
        return 0;
    }
}
