/*
 * Turns the phone into a live microphone: while broadcasting is on, a background thread copies 8
 * kHz mono PCM from the mic to an AudioTrack on the music stream, whose volume the seek bar sets.
 * A switch separately records the mic to a timestamped file under external storage with
 * MediaRecorder, and a shared once-per-second timer shows elapsed time for whichever is running.
 * The animation button toggles these states, but when an interstitial ad is loaded it shows the ad
 * first and runs the toggle on dismissal. The activity also reports and toggles Bluetooth and
 * hosts a drawer menu of store, share and policy links. initRecordAndTrack must run before a
 * broadcast starts, since the relay thread uses the record and track it creates.
 */
package com.talvatro.bluetoothmicspeaker.mic.speaker.UI;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.media.audiofx.AcousticEchoCanceler;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.material.navigation.NavigationView;
import com.talvatro.bluetoothmicspeaker.mic.speaker.R;

import java.io.File;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends AppCompatActivity {

    /**
     * 1 while the mic-to-speaker relay is running, 0 otherwise; the button checks it to choose
     * between starting and stopping.
     */
    int broadcasting = 0;
    Timer timer;

    /**
     * Elapsed-time counters, advanced by the timer on the main thread and zeroed when a broadcast
     * stops.
     */
    int seconds, minute, hour;
    /**
     * 1 while the switch has the MediaRecorder recording; a button press then stops the recording
     * instead of toggling the broadcast.
     */
    int rec = 0;

    /**
     * path is the app folder in external storage; output_file is one file in it named with the
     * current time in milliseconds, fixed for each activity instance.
     */
    String output_file, path;
    TextView Tv_count_time, bluetooth_status_text;

    LinearLayout linear_layout_bluetooth;
    private Toolbar toolbarone;
    private NavigationView nav_view;
    private ActionBarDrawerToggle toggle;
    private DrawerLayout drawer_layout;
    View navigation_view;

    Switch audio_record_switch;
    BluetoothAdapter bluetooth_adapter;
    SeekBar Volume_seek;
    AudioManager audioManager;


    MediaRecorder media_recorder;

    LottieAnimationView lottie_music, lottie_speek;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Hides the status bar so the layout fills the screen.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        Initial();
        mAdView = findViewById(R.id.adview);
        AdRequest ad_request = new AdRequest.Builder().build();
        mAdView.loadAd(ad_request);

        loadAdmob_Interstital();

        // mkdirs creates the folder and any missing parents, and only runs when the folder does
        // not exist yet.
        path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Bluetooth Mic Speaker";
        File file = new File(path);
        if (!file.exists()) {
            file.mkdirs();
        }
        // One recorder per activity instance; stopAudioRecording releases it and relaunches the
        // activity to get a fresh one.
        media_recorder = new MediaRecorder();
        toolbarone.setTitle("");
        setSupportActionBar(toolbarone);
        navigation_view = nav_view.inflateHeaderView(R.layout.nav_header);

        toolbarone.setTitleTextColor(getResources().getColor(R.color.black));
        // The toggle links the toolbar's home icon with the drawer; syncState draws the icon for
        // the drawer's current open or closed state.
        toggle = new ActionBarDrawerToggle(MainActivity.this, drawer_layout, R.string.drawer_open, R.string.drawer_close);
        toggle.getDrawerArrowDrawable().setColor(getResources().getColor(R.color.black));
        drawer_layout.addDrawerListener(toggle);
        toggle.syncState();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        nav_view.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {


            @Override
            public boolean onNavigationItemSelected(MenuItem menuItem) {

                user_menu_selector(menuItem);
                // Returning false leaves the tapped item unhighlighted in the drawer.
                return false;
            }
        });
        output_file = path + "/recording" + System.currentTimeMillis() + ".mp3";


        lottie_speek = findViewById(R.id.lotti_speaker);

        lottie_music = findViewById(R.id.lottieAnimationView);
        lottie_music.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // With an ad loaded, adsValue marks that the toggle must run from the dismissal
                // callback instead; the show callback then clears interstitialAd, so a later press
                // takes this branch only after a new ad has loaded.
                if (interstitialAd != null) {
                    adsValue = 1;
                    interstitialAd.show(MainActivity.this);


                } else {

                    // No ad ready: request one for a later press and act at once.
                    loadAdmob_Interstital();

                    // An active recording takes priority: the press stops it, which relaunches the
                    // activity, before any broadcast toggle.
                    if (rec == 1) {
                        stopAudioRecording();
                        lottie_music.loop(false);
                        lottie_speek.loop(false);
                        lottie_music.setEnabled(true);
                        lottie_music.setClickable(true);
                        lottie_music.loop(false);
                        rec = 0;

                    } else {
                        if (broadcasting == 0) {
                            startAudioBroadCast();
                            timerValueMethod();
                            broadcasting = 1;
                        } else {
                            lottie_music.loop(false);
                            stopAudioBroadCast();
                            // broadcasting is 1 only after the start branch called
                            // timerValueMethod, so timer is set here.
                            timer.cancel();
                            seconds = 0;
                            minute = 0;
                            hour = 0;
                            Tv_count_time.setText("00:00:00");
                            lottie_speek.loop(false);
                            audio_record_switch.setEnabled(true);
                            broadcasting = 0;
                        }
                    }

                }
            }
        });
        // Routes the relayed audio to the loudspeaker rather than the earpiece.
        audioManager.setSpeakerphoneOn(true);
        // The relay thread starts before initRecordAndTrack, but it touches record and track only
        // once isRecording turns true in startAudioBroadCast.
        new Thread() {
            public void run() {
                recordAndPlay();
            }
        }.start();
        initRecordAndTrack();
        checkBluetooth();

        audio_record_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checked starts the file recording and loops the stop and recording animations at
                // double speed; unchecked stops it, which saves the file and restarts the
                // activity.
                if (isChecked) {
                    startAudioRecording();
                    lottie_music.setEnabled(false);
                    lottie_music.setEnabled(true);
                    lottie_music.setAnimation(R.raw.stopanimtwo);
                    lottie_music.loop(true);
                    lottie_music.playAnimation();
                    lottie_music.setSpeed(2);

                    lottie_speek.setAnimation(R.raw.recodingtwo);
                    lottie_speek.playAnimation();
                    lottie_speek.loop(true);
                    lottie_speek.setSpeed(2);
                    rec = 1;

                } else {
                    stopAudioRecording();
                    lottie_music.setEnabled(true);
                    lottie_music.setClickable(true);
                    lottie_music.setAnimation(R.raw.mic);
                    lottie_music.loop(false);
                    lottie_speek.loop(false);
                    rec = 0;
                }
            }
        });


        Volume_seek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seek_bar, int progress, boolean b) {
                // The bar's progress is used directly as the music stream volume index, and flag 0
                // changes it without showing the system volume panel. The relay track plays on
                // this stream, so the bar sets broadcast loudness.
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seek_bar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seek_bar) {

            }
        });

        linear_layout_bluetooth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Off: open the Bluetooth settings. On: ask whether to turn it off. startActivity
                // returns at once, so the second check normally still sees the old state. Without
                // an adapter nothing happens.
                if (bluetooth_adapter != null && !bluetooth_adapter.isEnabled()) {
                    startActivity(new Intent(Settings.ACTION_BLUETOOTH_SETTINGS));
                }

                if (bluetooth_adapter != null && bluetooth_adapter.isEnabled()) {
                    show_Dialog();
                }

            }
        });

    }

    /**
     * Set to 1 when a press shows the interstitial; the dismissal callback runs the pending toggle
     * only when it is 1.
     */
    private int adsValue = 0;
    /**
     * Holds a loaded interstitial that has not been shown yet, null otherwise.
     */
    private InterstitialAd interstitialAd;
    private AdView mAdView;

    /**
     * Requests an interstitial asynchronously; the callbacks store it on success and clear it on
     * failure, and each dismissal requests the next one.
     */
    private void loadAdmob_Interstital() {
        AdRequest adRequest = new AdRequest.Builder().build();

        InterstitialAd.load(MainActivity.this, getString(R.string.interstital_id), adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd loadedAd) {
                        interstitialAd = loadedAd;

                        interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                // The same toggle as the button's direct path, run only after the
                                // ad closes.
                                if (adsValue == 1) {
                                    if (rec == 1) {
                                        stopAudioRecording();
                                        lottie_music.loop(false);
                                        lottie_speek.loop(false);
                                        lottie_music.setEnabled(true);
                                        lottie_music.setClickable(true);
                                        lottie_music.loop(false);
                                        rec = 0;

                                    } else {
                                        if (broadcasting == 0) {
                                            startAudioBroadCast();
                                            timerValueMethod();
                                            broadcasting = 1;
                                        } else {
                                            lottie_music.loop(false);
                                            stopAudioBroadCast();
                                            timer.cancel();
                                            seconds = 0;
                                            minute = 0;
                                            hour = 0;
                                            Tv_count_time.setText("00:00:00");
                                            lottie_speek.loop(false);
                                            audio_record_switch.setEnabled(true);
                                            broadcasting = 0;
                                        }
                                    }
                                }

                                // Queues the next ad so a later press can show one again.
                                loadAdmob_Interstital();
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                // The ad cannot be shown again: drop it and run the pending
                                // action as a dismissal would.
                                interstitialAd = null;
                                onAdDismissedFullScreenContent();
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                // Cleared as soon as the ad is on screen, so the same ad is not
                                // shown a second time.
                                interstitialAd = null;
                            }
                        });

                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        interstitialAd = null;
                    }

                });

    }


    @Override
    protected void onResume() {
        super.onResume();

        // Only the ON text is refreshed here, so returning from the settings after enabling
        // Bluetooth updates the label.
        if (bluetooth_adapter != null && bluetooth_adapter.isEnabled()) {
            bluetooth_status_text.setText("Bluetooth is ON");
        }
    }

    private void stopAudioRecording() {

        // The recorder is released and nulled after a stop, so a second stop does nothing.
        // MediaRecorder.stop throws RuntimeException when no valid audio was captured, and that is
        // caught below, where a reset readies the recorder for the next start.
        if (media_recorder != null) {
            try {
                media_recorder.stop();
                media_recorder.release();
                media_recorder = null;
                timer.cancel();
                Tv_count_time.setText("00:00:00");
                Toast.makeText(getApplicationContext(), "Audio saved successfully", Toast.LENGTH_LONG).show();
                // Relaunching the activity builds a new MediaRecorder and output name, since the
                // one here was released and nulled. This instance finishes, so back cannot return
                // to it.
                finish();
                startActivity(getIntent());
            } catch (RuntimeException stopException) {
                media_recorder.reset();
            }
        }
    }

    private void startAudioRecording() {
        // MediaRecorder requires these setters in this order, source, format, encoder, file,
        // before prepare, or it throws IllegalStateException. The output is an MPEG-4 container
        // holding AAC audio from the microphone.
        media_recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        media_recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        media_recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        media_recorder.setOutputFile(output_file);

        try {
            media_recorder.prepare();
            media_recorder.start();
            // The elapsed timer and the started toast follow only a successful prepare and start.
            timerValueMethod();
            Toast.makeText(getApplicationContext(), "Recording started...", Toast.LENGTH_SHORT).show();

        } catch (IllegalStateException | IOException e) {
            Toast.makeText(getApplicationContext(), "Recording could not start", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shows the adapter state; on a device without Bluetooth the adapter is null and the label
     * stays as laid out.
     */
    private void checkBluetooth() {
        if (bluetooth_adapter != null) {
            if (bluetooth_adapter.isEnabled()) {
                bluetooth_status_text.setText("Bluetooth is ON");
            }
            if (!bluetooth_adapter.isEnabled()) {
                bluetooth_status_text.setText("Open Bluetooth");
            }
        }
    }

    /**
     * Created by initRecordAndTrack, shared with the relay thread and released in onDestroy.
     */
    AudioRecord record = null;
    AudioTrack track = null;

    // Copies microphone input straight to the output track while broadcasting is on.
    private void recordAndPlay() {
        // 1024 16-bit samples per pass; at 8000 Hz that is 128 ms of audio.
        short[] lin = new short[1024];
        int num = 0;
        // Puts the audio system into communication mode, matching the VOICE_COMMUNICATION source
        // the record uses.
        audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        // This loop exits once the activity is destroyed. It reads from the mic only while
        // isRecording is true. num is the count read returns, so write sends only the samples
        // actually read.
        while (!isDestroyed()) {
            if (isRecording) {
                num = record.read(lin, 0, 1024);
                track.write(lin, 0, num);
            }
        }

    }

    /**
     * volatile so the relay thread sees changes made on the main thread without other
     * synchronisation.
     */
    volatile boolean isRecording = false;

    /**
     * Both must be running before isRecording turns true, since the relay thread then reads and
     * writes at once.
     */
    private void startAudioBroadCast() {
        record.startRecording();
        track.play();
        isRecording = true;
    }

    private void stopAudioBroadCast() {
        record.stop();
        // The track is paused rather than stopped, so play resumes it on the next broadcast.
        track.pause();
        isRecording = false;
    }

    private void initRecordAndTrack() {
        // Both sides use 8000 Hz mono 16-bit PCM, so samples read can be written without
        // conversion; each buffer is the platform minimum for that format.
        int bufferSize = AudioRecord.getMinBufferSize(8000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        record = new AudioRecord(MediaRecorder.AudioSource.VOICE_COMMUNICATION, 8000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);

        AcousticEchoCanceler.isAvailable();
        bufferSize = AudioTrack.getMinBufferSize(8000, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
        // Streaming mode lets the relay loop feed write continuously; the music stream ties
        // playback to the volume seek bar.
        track = new AudioTrack(AudioManager.STREAM_MUSIC, 8000, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize, AudioTrack.MODE_STREAM);
        checkBluetooth();
    }


    private void Initial() {
        toolbarone = findViewById(R.id.toolbar);
        nav_view = findViewById(R.id.navigation_view);
        drawer_layout = findViewById(R.id.drawer);
        bluetooth_status_text = findViewById(R.id.txt_bluetooth_status);
        audio_record_switch = findViewById(R.id.switch_audio_record);
        Tv_count_time = findViewById(R.id.timeCountTV);
        Volume_seek = findViewById(R.id.seekbar_volume);
        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        linear_layout_bluetooth = findViewById(R.id.bluetoothStatusLayout);
        // null on hardware without Bluetooth; callers check for null before using it.
        bluetooth_adapter = BluetoothAdapter.getDefaultAdapter();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle consumes taps on the home icon to open or close the drawer; other items fall
        // through to the default handling.
        if (toggle.onOptionsItemSelected(item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);

    }

    private void user_menu_selector(MenuItem item) {


        switch (item.getItemId()) {

            // Home relaunches the activity, which resets all of its state.
            case R.id.home:
                finish();
                startActivity(getIntent());
                break;

            case R.id.rate:
                Rate_Us();
                break;
            case R.id.share:

                Share_App();
                break;
            case R.id.other_app:

                moreApps();
                break;
            case R.id.privacy:

                goto_privacy();
                break;
        }

    }

    private void goto_privacy() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("https://apps-publisher.example/p/mic-live-mic-to-speaker.html"));
        startActivity(intent);
    }

    private void Rate_Us() {

        try {
            // The market scheme opens the store app; without one, ActivityNotFoundException falls
            // back to the web page for the same package.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + "com.talvatro.bluetoothmicspeaker.mic.speaker")));
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + "com.talvatro.bluetoothmicspeaker.mic.speaker")));
        }

    }


    private void Share_App() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, "Share Java to PDF App");
        intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + "com.talvatro.bluetoothmicspeaker.mic.speaker");
        // The chooser lets the user pick which app receives the plain-text store link.
        startActivity(Intent.createChooser(intent, "Share via"));
    }

    private void moreApps() {

        // Searches the store for the publisher's apps, with the same web fallback as Rate_Us.
        Uri uri = Uri.parse("market://search?q=pub:" + "Example Studio");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/search?q=pub:" + "Example Studio")));
        }

    }

    private void show_Dialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        alertDialogBuilder.setTitle("Alert!");

        alertDialogBuilder
                .setMessage("Are sure you want to off the bluetooth ?")
                .setCancelable(true)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {


                        // The label changes right away, while disable itself completes
                        // asynchronously.
                        bluetooth_adapter.disable();
                        bluetooth_status_text.setText("Bluetooth is OFF");
                    }
                })


                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();

                    }
                });

        AlertDialog alertDialog = alertDialogBuilder.create();

        alertDialog.show();
        // Applied after show, to the window of the dialog now on screen.
        alertDialog.getWindow().setBackgroundDrawableResource(android.R.color.black);

    }


    private void timerValueMethod() {
        // A daemon timer does not keep the process alive. The first tick comes after 1 s, then one
        // every 1 s. A timer already running is cancelled, so the count never runs twice.
        if (timer != null) timer.cancel();
        timer = new Timer("hello", true);
        timer.schedule(new TimerTask() { //1 second
            @Override
            public void run() {
                Tv_count_time.post(new Runnable() {
                    @Override
                    public void run() {
                        // The increments run on the main thread through post, so the counters and
                        // the label are only touched there. Example: after 75 ticks, seconds
                        // wrapped to 0 at tick 60 and minute became 1, so the label reads 00:01 :
                        // 15.
                        seconds++;
                        if (seconds == 60) {
                            seconds = 0;
                            minute++;
                        }
                        if (minute == 60) {
                            minute = 0;
                            hour++;
                        }
                        Tv_count_time.setText("" + (hour > 9 ? hour : "0" + hour) + ":" + (minute > 9 ? minute : "0" + minute) + " : " + (seconds > 9 ? seconds : "0" + seconds));

                    }
                });
            }
        }, 1000, 1000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The relay's record and track are stopped and released here, the relay thread ends its
        // loop and a running timer stops.
        stopAudioBroadCast();
        record.release();
        track.release();
        if (timer != null) timer.cancel();

    }


}
