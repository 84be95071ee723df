/*
 * Lists audio files found on external storage in a RecyclerView through Adapter_Show_Audio_File.
 * Three tabs choose the scan: mp3 files anywhere under the storage root, opus files anywhere under
 * the root, or mp3 files under the "Bluetooth Mic Speaker" folder. scanRoot and Ext are shared
 * state that each tab sets and that showList's background task reads. When an interstitial is
 * loaded, a tab tap only shows the ad and records the tab in adsValue, and the ad's dismissal
 * callback applies that tab afterwards; when no ad is ready, the tab applies at once and a new ad
 * load begins. The scan runs in an AsyncTask behind a progress dialog, and an empty result opens a
 * retry dialog.
 */
package com.talvatro.bluetoothmicspeaker.mic.speaker.UI;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.talvatro.bluetoothmicspeaker.mic.speaker.Adapter.Adapter_Show_Audio_File;
import com.talvatro.bluetoothmicspeaker.mic.speaker.R;

import java.io.File;
import java.util.ArrayList;

public class Show_All_Music_Activity extends AppCompatActivity {

    private RecyclerView mrecyclerView;
    File scanFolder;
    private Adapter_Show_Audio_File adapter;
    /**
     * Filled by get_Files on the background thread and read in onPostExecute on the main thread;
     * showList clears it at the start of each scan.
     */
    ArrayList<String> arrayList = new ArrayList<>();
    private ProgressDialog progressDialog;
    /**
     * Matched as a bare suffix with no dot, so "mp3" matches any file name that ends in those
     * three letters.
     */
    private String Ext = "mp3";
    private InterstitialAd interstitialAd;
    /**
     * 1 scans the whole external storage root, 2 scans only the "Bluetooth Mic Speaker" folder
     * under it.
     */
    private int scanRoot = 1;
    RelativeLayout button_mp3, button_opus, button_recoded;
    private AdView mAdView;
    /**
     * Records which tab was tapped while an ad was showing: 1 for mp3, 2 for opus, 3 for recorded.
     * It stays 0 until such a tap happens.
     */
    private int adsValue = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.show_all_music_activity);
        // Fullscreen is set right after setContentView and before any view lookups.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        mAdView = findViewById(R.id.adview);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        // The interstitial is preloaded so that the first tab tap can already show it.
        loadAdmob_Interstital();
        mrecyclerView = findViewById(R.id.recyclerView);
        button_mp3 = findViewById(R.id.btn_mp3);
        button_opus = findViewById(R.id.btn_opus);
        button_recoded = findViewById(R.id.btn_recoded);

        // The mp3 tab starts highlighted to match the default state, Ext "mp3" and scanRoot 1,
        // which the showList call at the end of onCreate scans.
        button_mp3.setBackground(getResources().getDrawable(R.drawable.btn_dark));
        button_mp3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // With an ad ready, the tap only shows it; setting adsValue after show() still
                // takes effect, because the dismissal callback runs later on this same main
                // thread.
                if (interstitialAd != null) {
                    interstitialAd.show(Show_All_Music_Activity.this);
                    adsValue = 1;
                } else {
                    scanRoot = 1;
                    // No ad was ready, so the tab is applied now and a new load is started for the
                    // next tap.
                    loadAdmob_Interstital();
                    Ext = "mp3";
                    showList();
                    button_mp3.setBackground(getResources().getDrawable(R.drawable.btn_dark));
                    button_opus.setBackground(getResources().getDrawable(R.drawable.btn_background));
                    button_recoded.setBackground(getResources().getDrawable(R.drawable.btn_background));
                }

            }
        });
        button_opus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (interstitialAd != null) {
                    interstitialAd.show(Show_All_Music_Activity.this);
                    adsValue = 2;
                } else {
                    scanRoot = 1;
                    loadAdmob_Interstital();
                    Ext = "opus";
                    showList();
                    button_mp3.setBackground(getResources().getDrawable(R.drawable.btn_background));
                    button_opus.setBackground(getResources().getDrawable(R.drawable.btn_dark));
                    button_recoded.setBackground(getResources().getDrawable(R.drawable.btn_background));

                }
            }
        });
        button_recoded.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (interstitialAd != null) {
                    interstitialAd.show(Show_All_Music_Activity.this);
                    adsValue = 3;
                } else {
                    loadAdmob_Interstital();
                    // The recorded tab is the only one that narrows the scan to the app folder; it
                    // keeps the mp3 extension.
                    scanRoot = 2;
                    Ext = "mp3";
                    showList();
                    button_recoded.setBackground(getResources().getDrawable(R.drawable.btn_dark));
                    button_mp3.setBackground(getResources().getDrawable(R.drawable.btn_background));
                    button_opus.setBackground(getResources().getDrawable(R.drawable.btn_background));
                }
            }
        });
        showList();

    }

    private void loadAdmob_Interstital() {
        AdRequest adRequest = new AdRequest.Builder().build();
        // Each call starts an independent load; a successful one overwrites interstitialAd, and
        // its callback is attached before the ad can be shown.
        InterstitialAd.load(Show_All_Music_Activity.this, getString(R.string.interstital_id), adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd loadedAd) {
                        interstitialAd = loadedAd;
                        interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                // Each adsValue branch repeats the direct-tap path of its tab: set
                                // scanRoot and Ext, rescan, then highlight the tapped tab.
                                if (adsValue == 1) {
                                    scanRoot = 1;
                                    loadAdmob_Interstital();
                                    Ext = "mp3";
                                    showList();
                                    button_mp3.setBackground(getResources().getDrawable(R.drawable.btn_dark));
                                    button_opus.setBackground(getResources().getDrawable(R.drawable.btn_background));
                                    button_recoded.setBackground(getResources().getDrawable(R.drawable.btn_background));

                                }
                                if (adsValue == 2) {
                                    scanRoot = 1;
                                    Ext = "opus";
                                    showList();
                                    button_mp3.setBackground(getResources().getDrawable(R.drawable.btn_background));
                                    button_opus.setBackground(getResources().getDrawable(R.drawable.btn_dark));
                                    button_recoded.setBackground(getResources().getDrawable(R.drawable.btn_background));

                                }
                                if (adsValue == 3) {
                                    scanRoot = 2;
                                    Ext = "mp3";
                                    showList();
                                    button_recoded.setBackground(getResources().getDrawable(R.drawable.btn_dark));
                                    button_mp3.setBackground(getResources().getDrawable(R.drawable.btn_background));
                                    button_opus.setBackground(getResources().getDrawable(R.drawable.btn_background));
                                }

                                // A new ad is requested after each dismissal so that the next tap
                                // can show one.
                                loadAdmob_Interstital();
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                // The field is cleared as soon as the ad appears, so the same ad
                                // is never shown twice and taps apply directly until a new load
                                // succeeds.
                                interstitialAd = null;
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                                // The ad cannot be shown again: drop it and apply the tapped tab
                                // as a dismissal would.
                                interstitialAd = null;
                                onAdDismissedFullScreenContent();
                            }
                        });

                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError adError) {
                        // After a failed load the field stays null, so every tap applies its tab
                        // directly and starts another load attempt.
                        interstitialAd = null;
                    }
                });

    }


    private void showList() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                // The list is rebuilt from scratch on each scan, using the current scanRoot and Ext.
                arrayList.clear();
                if (scanRoot == 1) {
                    scanFolder = new File(Environment.getExternalStorageDirectory() + "/");
                }
                // For any scanRoot other than 1 or 2, scanFolder keeps the root from the previous
                // scan.
                if (scanRoot == 2) {
                    scanFolder = new File(Environment.getExternalStorageDirectory() + "/Bluetooth Mic Speaker");
                }

                // Runs on the background thread, so a deep scan does not block the UI while the
                // progress dialog is showing.
                get_Files(scanFolder);
                return null;
            }

            @Override
            protected void onPreExecute() {
                // The dialog is created before the background work starts; setCancelable(false)
                // means only the Cancel button closes it.
                progressDialog = new ProgressDialog(Show_All_Music_Activity.this);
                progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel only hides the dialog; the scan keeps running, and onPostExecute
                        // still fills the list or opens the not-found dialog.
                        progressDialog.dismiss();
                    }
                });
                progressDialog.setCancelable(false);
                progressDialog.setTitle("Processing");
                progressDialog.setMessage("Please Wait...");
                progressDialog.show();

                super.onPreExecute();
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                progressDialog.dismiss();
                // An empty result shows the not-found dialog instead of binding a new adapter, so
                // any earlier adapter stays in place. The adapter gets its own copy, which the
                // next scan does not clear under it.
                if (arrayList.size() != 0) {
                    // The layout manager and a fresh adapter are set on every non-empty result,
                    // replacing whatever list was shown before.
                    mrecyclerView.setHasFixedSize(true);
                    mrecyclerView.setLayoutManager(new LinearLayoutManager(Show_All_Music_Activity.this));
                    adapter = new Adapter_Show_Audio_File(new ArrayList<>(arrayList), Show_All_Music_Activity.this);
                    mrecyclerView.setAdapter(adapter);
                } else {
                    show_Dialog();
                }
            }
        }.execute();
    }

    public void get_Files(File folder) {
        // Recursively collects paths of files ending with Ext
        File[] all_files = folder.listFiles();
        if (all_files != null) {
            for (int i = 0; i < all_files.length; i++) {
                // The walk is depth first and follows the order listFiles returns. The suffix test
                // is case-sensitive, so with Ext "mp3" a file named "song.MP3" is left out.
                if (all_files[i].isDirectory()) {
                    get_Files(all_files[i]);
                } else if (all_files[i].getName().endsWith(Ext)) {
                    arrayList.add(all_files[i].getPath());
                }
            }
        }
    }

    private void show_Dialog() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(Show_All_Music_Activity.this);
        alertDialog.setTitle("Error!");
        alertDialog.setMessage("File not found");
        alertDialog.setCancelable(true);
        alertDialog.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Retry reruns the scan with the current scanRoot and Ext, so it repeats the same
                // search that came back empty.
                showList();
            }
        });
        alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();

            }
        });
        AlertDialog alert = alertDialog.create();
        alert.show();
        // The background is set on the dialog's window after show(); it turns the dialog
        // background white.
        alert.getWindow().setBackgroundDrawableResource(android.R.color.white);
    }

    /**
     * Public entry point that rescans with whatever scanRoot and Ext are currently set.
     */
    public void Refresh() {
        showList();
    }
}
