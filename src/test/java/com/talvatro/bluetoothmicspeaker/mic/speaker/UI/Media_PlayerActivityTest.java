/*
 * Robolectric tests of Media_PlayerActivity, which is opened with a file path in the "path" extra.
 * Opus files play in the screen's own layout, with a seek bar counted in seconds and a play/pause
 * icon. Other files go through a MediaPlayer that the test drives through the activity's own
 * start, pause, isPlaying and getDuration. For those, song registers the length with
 * ShadowMediaPlayer, because Robolectric decodes no real media.
 */
package com.talvatro.bluetoothmicspeaker.mic.speaker.UI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.airbnb.lottie.LottieTask;
import com.talvatro.bluetoothmicspeaker.mic.speaker.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class Media_PlayerActivityTest {

    @Before
    public void setUp() {
        LottieTask.EXECUTOR = Runnable::run;
    }

    private static ActivityController<Media_PlayerActivity> open(String path) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Media_PlayerActivity.class).putExtra("path", path);
        return Robolectric.buildActivity(Media_PlayerActivity.class, intent).setup();
    }

    private static Media_PlayerActivity play(String path) {
        return open(path).get();
    }

    /**
     * Only the path is used, as the key of the registered MediaInfo, and no file is written there;
     * MediaInfo takes the duration in ms and a preparation delay, here 0.
     */
    private static String song(int millis) {
        String song = new File(Environment.getExternalStorageDirectory(), "song.mp3").getPath();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song), new ShadowMediaPlayer.MediaInfo(millis, 0));
        return song;
    }

    private static int icon(ImageView view) {
        // Compares icons by the drawable resource they were created from.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void opusFilePlaysToItsEndWithSeekBarTimesAndPlayPause() throws Exception {
        // A 3 second Ogg Opus tone.
        File tone = new File(Environment.getExternalStorageDirectory(), "tone.opus");
        // tone.opus must be on the test classpath; getResourceAsStream returns null otherwise, and
        // the copy fails.
        try (InputStream in = getClass().getResourceAsStream("/tone.opus")) {
            Files.copy(in, tone.toPath());
        }
        Media_PlayerActivity player = play(tone.getPath());
        assertEquals(View.VISIBLE, player.findViewById(R.id.lay_for_opus_player).getVisibility());
        TextView position = player.findViewById(R.id.textduration);
        SeekBar bar = player.findViewById(R.id.seekbar_opus);
        // A 3 s length shows as "00:03" in Utility's mm:ss form, and the bar's max is that length
        // in whole seconds.
        assertEquals("00:03", ((TextView) player.findViewById(R.id.txt_total_duration)).getText().toString());
        assertEquals(3, bar.getMax());

        ImageView playPause = player.findViewById(R.id.play_opus);
        // Playback has already started on open, so the first tap pauses it and shows the play
        // icon, and the second resumes it and shows pause.
        playPause.performClick();
        assertEquals(R.drawable.play, icon(playPause));
        playPause.performClick();
        assertEquals(R.drawable.pause, icon(playPause));

        // Each pass gives the decoding thread 100 ms of real time and moves the looper one second
        // on; at most 60 passes bound the wait.
        for (int second = 0; second < 60 && bar.getProgress() < 3; second++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        assertEquals(3, bar.getProgress());
        assertEquals("00:03", position.getText().toString());
    }

    @Test
    public void otherFilesPlayThroughMediaPlayerAndItsController() {
        Media_PlayerActivity player = play(song(5000));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, player.findViewById(R.id.lay_for_opus_player).getVisibility());
        assertTrue(player.isPlaying());
        assertEquals(5000, player.getDuration());

        player.pause();
        assertFalse(player.isPlaying());
        player.start();
        assertTrue(player.isPlaying());
    }

    @Test
    public void playerLeftWithHomePlaysAgainFromItsControllerOnReturn() {
        // As on a device, a player used in a state that forbids the call throws.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE));
        // Stopping and then restarting the screen is what leaving with Home and coming back does.
        // Under EMULATE, start throws if the screen left its player in a state that forbids it, so
        // the test passes only if the player can play again.
        ActivityController<Media_PlayerActivity> screen = open(song(5000));
        screen.pause().stop();
        screen.restart().start().resume();
        Media_PlayerActivity player = screen.get();
        player.start();
        assertTrue(player.isPlaying());
    }
}
