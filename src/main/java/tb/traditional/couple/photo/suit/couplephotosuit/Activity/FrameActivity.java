/*
 * Shows a grid of frame pictures and, on a tap, stores the chosen frame's drawable id in the
 * static selectedFrame and opens the preview screen. It also places a banner ad and keeps one
 * interstitial ad, created in setupAds, requested in onCreate and again after each close, and
 * shown after a frame tap only once it has loaded.
 */
package tb.traditional.couple.photo.suit.couplephotosuit.Activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;

import tb.traditional.couple.photo.suit.couplephotosuit.R;
import tb.traditional.couple.photo.suit.couplephotosuit.splashexit.LauncherActivity;
import tb.traditional.couple.photo.suit.couplephotosuit.splashexit.adClass.MyApplication;

import adapter.FrameAdapter;
import model.FrameItem;

public class FrameActivity extends AppCompatActivity {

    GridView framesGrid;
    Button backButton;
    ArrayList<FrameItem> frames;
    private FrameAdapter frameAdapter;

    /**
     * Static, so the value outlives this activity and is shared by every instance.
     */
    static int selectedFrame;
    private InterstitialAd interstitialAd;
    private void loadAd() {
        // Skips the request while an ad is already loaded, so a loaded ad is not replaced.
        if (interstitialAd != null && !interstitialAd.isLoaded())
        {
            interstitialAd.loadAd(new AdRequest.Builder().build());
        }
    }

    private void showAd() {
        // If no ad has loaded yet, the tap goes on without one.
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_frame);
        MyApplication.loadBannerAd(FrameActivity.this, findViewById(R.id.adMobView));
        // setupAds must run before loadAd, since loadAd does nothing while the ad object is null.
        setupAds(this);
        loadAd();

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        framesGrid = findViewById(R.id.frames);
        backButton = findViewById(R.id.imgback);

        frames = new ArrayList<>();

        // Each entry passes the same drawable for both arguments; the click handler reads
        // getImage.
        frames.add(new FrameItem(R.drawable.f1, R.drawable.f1));
        frames.add(new FrameItem(R.drawable.f2, R.drawable.f2));
        frames.add(new FrameItem(R.drawable.f3, R.drawable.f3));
        frames.add(new FrameItem(R.drawable.f4, R.drawable.f4));
        frames.add(new FrameItem(R.drawable.f6, R.drawable.f6));
        frames.add(new FrameItem(R.drawable.f7, R.drawable.f7));
        frames.add(new FrameItem(R.drawable.f8, R.drawable.f8));
        frames.add(new FrameItem(R.drawable.f9, R.drawable.f9));
        frames.add(new FrameItem(R.drawable.f10, R.drawable.f10));
        frames.add(new FrameItem(R.drawable.f11, R.drawable.f11));
        frames.add(new FrameItem(R.drawable.f12, R.drawable.f12));
        frames.add(new FrameItem(R.drawable.f13, R.drawable.f13));
        frames.add(new FrameItem(R.drawable.f14, R.drawable.f14));
        frames.add(new FrameItem(R.drawable.f15, R.drawable.f15));
        frames.add(new FrameItem(R.drawable.f17, R.drawable.f17));
        frames.add(new FrameItem(R.drawable.f18, R.drawable.f18));
        frames.add(new FrameItem(R.drawable.f20, R.drawable.f20));


        frameAdapter = new FrameAdapter(this, frames);
        framesGrid.setAdapter(frameAdapter);

        framesGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions match this list because the adapter is built over the same list.
                selectedFrame = frames.get(position).getImage();
                Intent intent = new Intent(FrameActivity.this, pictureprivew.class);
                startActivity(intent);
                showAd();
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    private void setupAds(final Context context)
    {
        this.interstitialAd = new InterstitialAd(context);
        this.interstitialAd.setAdUnitId(LauncherActivity.adData.getAdMobInter());
        this.interstitialAd.setAdListener(new AdListener()
        {
            public final void onAdClosed()
            {
                // Requests the next ad once one closes, so a later tap can show another.
                FrameActivity.this.loadAd();
            }

            public final void onAdFailedToLoad(int errorCode)
            {
                super.onAdFailedToLoad(errorCode);
            }

            public void onAdLoaded(){}

            public void onAdClicked(){}
        });
    }
}
