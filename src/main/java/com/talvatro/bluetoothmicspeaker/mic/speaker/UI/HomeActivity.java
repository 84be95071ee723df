/*
 * Home screen with a banner ad, a navigation drawer and two tiles that each open another screen,
 * showing an interstitial ad first when one is loaded. One interstitial is kept in a field:
 * loadAdmob_Interstital fills it asynchronously, a tile tap records its target in adsValue and
 * shows the ad, and the full-screen callback clears the field on show, then opens the recorded
 * screen on dismissal and loads the next ad. When no ad is ready, a tap requests one and opens its
 * screen at once. Drawer items restart this screen, open store or web pages, or share a store
 * link.
 */
package com.talvatro.bluetoothmicspeaker.mic.speaker.UI;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.material.navigation.NavigationView;
import com.talvatro.bluetoothmicspeaker.mic.speaker.R;

public class HomeActivity extends AppCompatActivity {
    // Screen to open once the interstitial is dismissed: 1 = MainActivity, 2 = Show_All_Music_Activity
    private int adsValue = 0;
    private DrawerLayout drawer_layout;
    private InterstitialAd interstitialAd;
    private AdView mAdView;
    private NavigationView nav_view;
    RelativeLayout relatavie_lay_one;
    RelativeLayout relative_lay_two;
    private ActionBarDrawerToggle toggle;
    private Toolbar toolbarone;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_home);
        this.mAdView = findViewById(R.id.adview);
        this.mAdView.loadAd(new AdRequest.Builder().build());
        // Starts the first interstitial load early so an ad may be ready by the first tap; until
        // the callback fires, the field stays null.
        loadAdmob_Interstital();
        this.relatavie_lay_one = findViewById(R.id.hold1);
        this.relative_lay_two = findViewById(R.id.hold2);
        this.toolbarone = findViewById(R.id.toolbar1);
        this.drawer_layout = findViewById(R.id.drawer1);
        this.toolbarone.setTitle("");
        setSupportActionBar(this.toolbarone);
        this.nav_view = findViewById(R.id.navigation_view);
        this.toolbarone.setTitleTextColor(getResources().getColor(R.color.black));
        // The toggle ties the drawer to the action bar's home button, syncState sets the icon to
        // match the drawer's current state, and onOptionsItemSelected forwards taps on the button
        // to it.
        this.toggle = new ActionBarDrawerToggle(this, this.drawer_layout, R.string.drawer_open, R.string.drawer_close);
        this.toggle.getDrawerArrowDrawable().setColor(getResources().getColor(R.color.black));
        this.drawer_layout.addDrawerListener(this.toggle);
        this.toggle.syncState();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.nav_view.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem menuItem) {
                HomeActivity.this.user_menu_selector(menuItem);
                // Returning false leaves the tapped item unhighlighted in the drawer.
                return false;
            }
        });
        this.relatavie_lay_one.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With an ad ready, only the target is recorded and the ad shown; the screen opens
                // from onAdDismissedFullScreenContent, so the early return keeps it from opening
                // twice.
                if (HomeActivity.this.interstitialAd != null) {
                    HomeActivity.this.adsValue = 1;
                    HomeActivity.this.interstitialAd.show(HomeActivity.this);
                    return;
                }
                // With no ad ready, another is requested for the next tap and the screen opens
                // without waiting.
                HomeActivity.this.loadAdmob_Interstital();
                HomeActivity.this.startActivity(new Intent(HomeActivity.this, MainActivity.class));
            }
        });
        this.relative_lay_two.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same flow as the first tile, with 2 marking the music list as the target.
                if (HomeActivity.this.interstitialAd != null) {
                    HomeActivity.this.adsValue = 2;
                    HomeActivity.this.interstitialAd.show(HomeActivity.this);
                    return;
                }
                HomeActivity.this.loadAdmob_Interstital();
                HomeActivity.this.startActivity(new Intent(HomeActivity.this, Show_All_Music_Activity.class));
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // The toggle consumes home-button taps to open or close the drawer; any other item goes to
        // the default handling.
        if (this.toggle.onOptionsItemSelected(menuItem)) {
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    private void user_menu_selector(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.home:
                // Finishing and relaunching with the same intent rebuilds the home screen from
                // scratch, which also starts a fresh ad load in onCreate.
                finish();
                startActivity(getIntent());
                return;
            case R.id.other_app:
                moreApps();
                return;
            case R.id.privacy:
                goto_privacy();
                return;
            case R.id.rate:
                Rate_Us();
                return;
            case R.id.share:
                Share_App();
                return;
            default:
                return;
        }
    }

    private void goto_privacy() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("https://apps-publisher.example/p/mic-live-mic-to-speaker.html"));
        startActivity(intent);
    }

    private void Rate_Us() {
        try {
            // Tries the store app's URI first; if no activity can handle it, the same listing
            // opens as a web page.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.talvatro.bluetoothmicspeaker.mic.speaker")));
        } catch (ActivityNotFoundException unused) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.talvatro.bluetoothmicspeaker.mic.speaker")));
        }
    }

    private void Share_App() {
        // Sends a plain-text store link through the system chooser, so the user picks the
        // receiving app.
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, "Share Java to PDF App");
        intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.talvatro.bluetoothmicspeaker.mic.speaker");
        startActivity(Intent.createChooser(intent, "Share via"));
    }

    private void moreApps() {
        Uri uri = Uri.parse("market://search?q=pub:Example Studio");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // Same fallback as Rate_Us: a search in the store app first, then a web search if no app
        // handles the first intent.
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException unused) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/search?q=pub:Example Studio")));
        }
    }

    /**
     * Each call issues a new load; success replaces the field, and failure clears it, so taps take
     * the direct path.
     */
    private void loadAdmob_Interstital() {
        InterstitialAd.load(this, getString(R.string.interstital_id), new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd interstitialAd) {
                HomeActivity.this.interstitialAd = interstitialAd;
                // The callback is attached before the ad can be shown, so every show ends in
                // either the dismissal or the failure handling.
                HomeActivity.this.interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        // The ad cannot be shown again: drop it, then open the tapped screen as
                        // a dismissal would.
                        HomeActivity.this.interstitialAd = null;
                        onAdDismissedFullScreenContent();
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        // An interstitial can be shown only once, so the field is cleared as soon
                        // as it appears; taps made before the next load finishes take the direct
                        // path.
                        HomeActivity.this.interstitialAd = null;
                    }

                    @Override
                    public void onAdDismissedFullScreenContent() {
                        // adsValue keeps the last tapped tile's target; if it is still 0, nothing
                        // opens.
                        if (HomeActivity.this.adsValue == 1) {
                            HomeActivity.this.startActivity(new Intent(HomeActivity.this, MainActivity.class));
                        }
                        if (HomeActivity.this.adsValue == 2) {
                            HomeActivity.this.startActivity(new Intent(HomeActivity.this, Show_All_Music_Activity.class));
                        }
                        // Queues the next interstitial for the following tap.
                        HomeActivity.this.loadAdmob_Interstital();
                    }
                });
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                // A failed load leaves the field null, so each tile tap opens its screen directly
                // and requests a fresh ad.
                HomeActivity.this.interstitialAd = null;
            }
        });
    }
}
