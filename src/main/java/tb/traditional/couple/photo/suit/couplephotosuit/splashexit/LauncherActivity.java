package tb.traditional.couple.photo.suit.couplephotosuit.splashexit;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import tb.traditional.couple.photo.suit.couplephotosuit.Activity.FrameActivity;
import tb.traditional.couple.photo.suit.couplephotosuit.R;

/**
 * The launcher: sets up the ad settings that the editor screens read, then opens the frame grid.
 */
public class LauncherActivity extends AppCompatActivity {
    public static AdData adData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adData = new AdData(getString(R.string.admob_inter));
        startActivity(new Intent(this, FrameActivity.class));
        finish();
    }

    public static class AdData {
        private final String adMobInter;

        public AdData(String adMobInter) {
            this.adMobInter = adMobInter;
        }

        /**
         * The interstitial ad unit id.
         */
        public String getAdMobInter() {
            return adMobInter;
        }
    }
}
