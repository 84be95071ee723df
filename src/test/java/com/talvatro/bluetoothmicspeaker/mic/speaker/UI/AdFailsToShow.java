/*
 * Stands in for InterstitialAd.load as a Robolectric shadow: the load callback at once receives an
 * ad object whose show reports a full-screen failure instead of displaying anything. Tests use it
 * to check that a screen still goes on after the failure.
 */
package com.talvatro.bluetoothmicspeaker.mic.speaker.UI;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Every interstitial loads, and then fails to show when a screen shows it. */
@Implements(InterstitialAd.class)
public class AdFailsToShow {

    @Implementation
    protected static void load(Context context, String adUnitId, AdRequest adRequest, InterstitialAdLoadCallback callback) {
        callback.onAdLoaded(new InterstitialAd() {
            private FullScreenContentCallback contentCallback;

            @Override
            public void show(Activity activity) {
                // The failure is posted rather than called inline, so it arrives only when a test
                // idles the main looper, after show has returned. The screen must call
                // setFullScreenContentCallback before show, or contentCallback is still null when
                // the post runs.
                new Handler(Looper.getMainLooper()).post(() -> contentCallback.onAdFailedToShowFullScreenContent(new AdError()));
            }

            @Override
            public void setFullScreenContentCallback(FullScreenContentCallback callback) {
                contentCallback = callback;
            }
        });
    }
}
