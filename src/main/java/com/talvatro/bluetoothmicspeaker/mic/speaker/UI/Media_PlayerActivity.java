/*
 * Plays one audio file whose path arrives as the intent extra "path", using one of two separate
 * players. Paths ending in "opus" use the OpusPlayer singleton with this screen's own seekbar,
 * time labels and play/pause button, which updatePlayer refreshes by polling once per second. Any
 * other path uses an android MediaPlayer that is prepared synchronously and driven by a
 * MediaController; the activity acts as that controller's MediaPlayerControl by forwarding each
 * call to mmedia_player. A Lottie speaker animation loops while audio plays and stops looping on
 * pause, completion or stop, and the lifecycle and back-press methods pause, stop or release
 * whichever player was created.
 */
package com.talvatro.bluetoothmicspeaker.mic.speaker.UI;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.airbnb.lottie.LottieAnimationView;
import com.talvatro.bluetoothmicspeaker.mic.speaker.Classe.Utility;
import com.talvatro.bluetoothmicspeaker.mic.speaker.R;

import java.io.IOException;

import top.oply.opuslib.OpusPlayer;

public class Media_PlayerActivity extends AppCompatActivity implements MediaPlayer.OnPreparedListener, MediaController.MediaPlayerControl {
    private static final String TAG = "";
    /**
     * Stays null in opus mode; the MediaPlayerControl methods below dereference it without a
     * check, and they are called by controler, which is also created only in non-opus mode.
     */
    private MediaPlayer mmedia_player;
    private MediaController controler;
    private Handler mhandler = new Handler();
    private String filePath;
    private OpusPlayer opusplayer = null;
    private SeekBar seekbarOpus;
    private TextView total_duration_text;
    private TextView mtextduration;
    private LinearLayout layForOpusPlayer;
    private ImageView playOpus;
    private int int_play = 0;
    LottieAnimationView lotti_speaker;
    /**
     * Gates the seekbar refresh at the top of updatePlayer; startOpusPlayer sets it and the
     * polling tick clears it once the player stops working.
     */
    boolean opusPlaying = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.media_player_activity);
        lotti_speaker=findViewById(R.id.lotti_speaker);
        mtextduration = findViewById(R.id.textduration);
        total_duration_text = findViewById(R.id.txt_total_duration);
        seekbarOpus = findViewById(R.id.seekbar_opus);
        layForOpusPlayer = findViewById(R.id.lay_for_opus_player);
        playOpus = findViewById(R.id.play_opus);

        // The extra must be present, because endsWith is called on the result directly.
        filePath = getIntent().getStringExtra("path");
        // The match is a plain suffix test with no dot, so it is case-sensitive and "track.OPUS"
        // falls to the MediaPlayer branch.
        if (filePath.endsWith("opus")) {
            layForOpusPlayer.setVisibility(View.VISIBLE);
            startOpusPlayer();
            opusplayer.play(filePath);
            updatePlayer();
        } else {
            mmedia_player = new MediaPlayer();
            // The listener is registered before prepare() so it is already attached when
            // preparation completes.
            mmedia_player.setOnPreparedListener(this);
            controler = new MediaController(this);
            try {
                mmedia_player.setDataSource(filePath);
                // prepare() blocks the main thread until the file is ready, so start() on the next
                // line can run straight away.
                mmedia_player.prepare();
                mmedia_player.start();
                lotti_speaker.loop(true);
            } catch (IOException e) {
                Log.e(TAG, "Could not open file " + filePath + " for playback.", e);
            }
            mmedia_player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    lotti_speaker.loop(false);
                }
            });
        }

        playOpus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // int_play 0 means playing, with the pause icon shown, and a tap pauses. 1 means
                // paused, and a tap goes back through startOpusPlayer() and play with the same
                // path.
                if (int_play == 0) {
                    playOpus.setImageDrawable(getResources().getDrawable(R.drawable.play));
                    opusplayer.pause();
                    lotti_speaker.loop(false);
                    int_play = 1;
                } else {
                    playOpus.setImageDrawable(getResources().getDrawable(R.drawable.pause));
                    startOpusPlayer();
                    opusplayer.play(filePath);
                    updatePlayer();
                    lotti_speaker.playAnimation();
                    lotti_speaker.loop(true);
                    int_play = 0;
                }
            }
        });
    }

    /**
     * Polls once per second while opusplayer.isWorking(), and each tick schedules the next. When
     * work stops, the bar is pinned to its max and opusPlaying is cleared, so the view reads as
     * finished.
     */
    public void updatePlayer() {
        if (opusPlaying) {
            // getDuration returns a long and is narrowed to int because SeekBar takes int; the
            // value is passed as is to Utility.geTimeDisplay.
            int duration = (int) opusplayer.getDuration();
            seekbarOpus.setMax(duration);
            int position = (int) opusplayer.getPosition();
            mtextduration.setText(Utility.geTimeDisplay(position));
            seekbarOpus.setProgress(position);

        }
        // The Handler binds to the calling thread's looper, which is the main thread for onCreate,
        // the button click and each later tick, so the views can be updated from run().
        new Handler().postDelayed(new Runnable() {
            public void run() {
                if (opusplayer.isWorking()) {
                    updatePlayer();
                } else {

                    int duration = (int) opusplayer.getDuration();
                    seekbarOpus.setMax(duration);
                    opusPlaying = false;
                    // Progress is set to the max rather than the last read position, so the view
                    // ends full; for example, a duration of 5000 puts both the bar and the label
                    // at 5000.
                    int position = seekbarOpus.getMax();
                    mtextduration.setText(Utility.geTimeDisplay(position));
                    seekbarOpus.setProgress(position);
                }
            }
        }, 1000);
    }

    /**
     * Reuses the library singleton and sets opusPlaying so the first updatePlayer tick fills the
     * seekbar. The total-duration label is read right after play starts.
     */
    private void startOpusPlayer() {
        // The singleton is fetched once and kept in the field, so a later resume through the play
        // button reuses the same instance.
        if (opusplayer == null) {
            opusplayer = OpusPlayer.getInstance();
        }

        opusplayer.play(filePath);
        opusPlaying = true;
        long duration = opusplayer.getDuration();
        total_duration_text.setText(Utility.geTimeDisplay(duration));
    }

    @Override
    protected void onStop() {
        super.onStop();
        // mmedia_player exists only for non-opus files, so opus playback skips this block. It is
        // only paused here, so the controller can play it again when the screen returns.
        if (mmedia_player != null && mmedia_player.isPlaying()) {
            mmedia_player.pause();
        }
        // playAnimation followed by loop(false) lets the current run play to its end once and then
        // stop, instead of repeating.
        lotti_speaker.playAnimation();
        lotti_speaker.loop(false);
        if (controler != null)
            controler.hide();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only the non-opus player is stopped and released here; stop comes before release, and
        // the opus singleton is not touched in this method.
        if (mmedia_player != null) {
            mmedia_player.stop();
            mmedia_player.release();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // In non-opus mode any touch brings the controller bar back. Returning false leaves the
        // event unconsumed.
        if (controler != null)
            controler.show();
        return false;
    }

    @Override
    public void start() {
        // Called from the controller's play button; the animation is restarted and set looping
        // again to match playback.
        mmedia_player.start();
        lotti_speaker.playAnimation();
        lotti_speaker.loop(true);
    }

    @Override
    public void pause() {
        lotti_speaker.loop(false);
        mmedia_player.pause();
    }

    @Override
    public int getDuration() {
        return mmedia_player.getDuration();
    }

    @Override
    public int getCurrentPosition() {
        return mmedia_player.getCurrentPosition();
    }

    @Override
    public void seekTo(int pos) {
        mmedia_player.seekTo(pos);
    }

    @Override
    public boolean isPlaying() {
        return mmedia_player.isPlaying();
    }

    @Override
    public int getBufferPercentage() {
        // Always reports 0, since the player reads a local file path and not a stream.
        return 0;
    }

    @Override
    public boolean canPause() {
        return true;
    }

    @Override
    public boolean canSeekBackward() {
        return true;
    }

    @Override
    public boolean canSeekForward() {
        return true;
    }

    @Override
    public int getAudioSessionId() {
        return 0;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // super.onBackPressed() finishes the activity by default; this block then stops whichever
        // player was created, so audio does not keep playing after the screen closes.
        if (opusplayer != null) {
            opusplayer.stop();
            finish();
        }
        if (mmedia_player != null) {
            mmedia_player.stop();
            finish();
        }
    }

    @Override
    public void onPrepared(MediaPlayer mmedia_player) {
        Log.d(TAG, "onPrepared");
        controler.setMediaPlayer(this);
        controler.setAnchorView(findViewById(R.id.main_audio_view));
        // show() is posted to mhandler, so it runs after the current main-thread work finishes
        // rather than inside the prepare callback.
        mhandler.post(new Runnable() {
            public void run() {
                controler.setEnabled(true);
                controler.show();
            }
        });
    }
}
