package tb.traditional.couple.photo.suit.couplephotosuit.splashexit.adClass;

import android.app.Activity;
import android.app.Application;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import crash.report.CrashReporter;
import tb.traditional.couple.photo.suit.couplephotosuit.R;

public class MyApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        CrashReporter.install(this);
    }

    /**
     * Puts a banner ad into the frame.
     */
    public static void loadBannerAd(Activity activity, FrameLayout frame) {
        AdView adView = new AdView(activity);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(activity.getString(R.string.admob_banner));
        frame.addView(adView);
        adView.loadAd(new AdRequest.Builder().build());
    }
}
