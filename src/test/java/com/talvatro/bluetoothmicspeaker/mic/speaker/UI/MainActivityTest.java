/*
 * Robolectric tests of MainActivity, the mic screen: the mic tap that relays the microphone to an
 * AudioTrack, the switch that records to an mp3 file, the volume bar, the Bluetooth status row and
 * the drawer. Opening the screen starts a thread running recordAndPlay, which the tests find
 * through the stacks of all threads. Every test must call open, because tearDown reads controller
 * and destroys any screen still alive so its thread ends.
 */
package com.talvatro.bluetoothmicspeaker.mic.speaker.UI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.airbnb.lottie.LottieTask;
import com.talvatro.bluetoothmicspeaker.mic.speaker.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private ActivityController<MainActivity> controller;

    @Before
    public void setUp() {
        // Lottie tasks run inline, so the mic animation finishes loading within setup rather than
        // on another thread while the test asserts.
        LottieTask.EXECUTOR = Runnable::run;
    }

    @After
    public void tearDown() {
        // Destroyed, the screen ends its relay thread, which would spin on through later tests.
        if (!controller.get().isDestroyed()) {
            controller.pause().stop().destroy();
        }
    }

    private MainActivity open() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        return controller.get();
    }

    /**
     * Collects every live thread that has a recordAndPlay frame anywhere on its stack; taking the
     * difference before and after open isolates the thread one screen started from those left by
     * other screens.
     */
    private static Set<Thread> relayThreads() {
        Set<Thread> relays = new HashSet<>();
        Thread.getAllStackTraces().forEach((thread, frames) -> {
            for (StackTraceElement frame : frames) {
                // Only the method name is matched, whatever class the frame belongs to.
                if (frame.getMethodName().equals("recordAndPlay")) {
                    relays.add(thread);
                }
            }
        });
        return relays;
    }

    /** A recorder whose output folder cannot be written. */
    @Implements(MediaRecorder.class)
    public static class UnwritableRecorder {
        @Implementation
        protected void prepare() throws IOException {
            throw new IOException("Read-only folder");
        }
    }

    @Test
    public void micTapRelaysTheMicToTheSpeakerAndASecondTapStopsIt() throws Exception {
        AtomicInteger micReads = new AtomicInteger();
        // The fake microphone writes no samples but reports a full buffer on every read, and
        // counts the reads so the test can tell that the relay loop really reads the mic.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] audioData, int offsetInShorts, int sizeInShorts, boolean isBlocking) {
                micReads.incrementAndGet();
                return sizeInShorts;
            }
        });
        MainActivity main = open();
        View mic = main.findViewById(R.id.lottieAnimationView);
        TextView time = main.findViewById(R.id.timeCountTV);
        // As for a user, the relay thread has been looping a while before the first tap.
        Thread.sleep(500);

        mic.performClick();
        assertEquals(AudioRecord.RECORDSTATE_RECORDING, main.record.getRecordingState());
        assertEquals(AudioTrack.PLAYSTATE_PLAYING, main.track.getPlayState());
        // After 1.5 s of real time the label should read one second; idling runs what the screen
        // posted to the main looper meanwhile, so the text is current when read.
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idle();
        // While running, the label has the form "00:00 : 01", with spaces around the last colon;
        // after the second tap it is reset to "00:00:00".
        assertEquals("00:00 : 01", time.getText().toString());
        assertTrue(micReads.get() > 0);

        mic.performClick();
        assertEquals(AudioRecord.RECORDSTATE_STOPPED, main.record.getRecordingState());
        assertEquals(AudioTrack.PLAYSTATE_PAUSED, main.track.getPlayState());
        assertEquals("00:00:00", time.getText().toString());
    }

    @Test
    public void recordSwitchRecordsToAFileAndOffSavesIt() {
        MainActivity main = open();
        Switch record = main.findViewById(R.id.switch_audio_record);
        // The folder exists once setup ends; recordings go into it named recording followed by
        // digits and ".mp3".
        String folder = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Bluetooth Mic Speaker";
        assertTrue(new File(folder).isDirectory());

        record.performClick();
        ShadowMediaRecorder recorder = shadowOf(main.media_recorder);
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder.getState());
        assertEquals(MediaRecorder.AudioSource.MIC, recorder.getAudioSource());
        // Pattern.quote makes the folder path, including its space, match literally.
        assertTrue(recorder.getOutputPath(), recorder.getOutputPath().matches(Pattern.quote(folder) + "/recording\\d+\\.mp3"));

        // Turning the switch off releases the recorder, shows the saved toast, and restarts the
        // screen by starting MainActivity and finishing itself.
        record.performClick();
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, recorder.getState());
        assertEquals("Audio saved successfully", ShadowToast.getTextOfLatestToast());
        assertEquals(MainActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    @Test
    @Config(shadows = UnwritableRecorder.class)
    public void recordSwitchSaysWhenRecordingCannotStart() {
        MainActivity main = open();
        ((Switch) main.findViewById(R.id.switch_audio_record)).performClick();
        // prepare throws from the shadow, and the screen must catch it and show this toast instead
        // of failing the click.
        assertEquals("Recording could not start", ShadowToast.getTextOfLatestToast());
    }

    @Test
    @Config(shadows = AdFailsToShow.class)
    public void micTapStartsTheRelayWhenALoadedAdFailsToShow() {
        MainActivity main = open();
        main.findViewById(R.id.lottieAnimationView).performClick();
        // With AdFailsToShow, the relay starts only after the idle delivers the ad's show failure.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(AudioRecord.RECORDSTATE_RECORDING, main.record.getRecordingState());
    }

    @Test
    public void leavingTheScreenReleasesTheRelayAndEndsItsThread() throws Exception {
        Set<Thread> before = relayThreads();
        MainActivity main = open();
        // 200 ms gives the new thread time to enter recordAndPlay, so that its stack shows the
        // frame.
        Thread.sleep(200);
        Set<Thread> relay = relayThreads();
        relay.removeAll(before);
        // Exactly one new thread per open.
        assertEquals(1, relay.size());

        controller.pause().stop().destroy();
        // After destroy, both the recorder and the track report STATE_UNINITIALIZED, the state of
        // a released object.
        assertEquals(AudioRecord.STATE_UNINITIALIZED, main.record.getState());
        assertEquals(AudioTrack.STATE_UNINITIALIZED, main.track.getState());
        Thread thread = relay.iterator().next();
        // join waits at most 2 s for the relay loop to notice and return.
        thread.join(2000);
        assertFalse(thread.isAlive());
    }

    @Test
    public void volumeBarSetsTheMusicVolume() {
        MainActivity main = open();
        ((SeekBar) main.findViewById(R.id.seekbar_volume)).setProgress(9);
        AudioManager audio = (AudioManager) main.getSystemService(Context.AUDIO_SERVICE);
        // The bar's progress is used as the music stream's volume index one to one, so 9 gives 9.
        assertEquals(9, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void bluetoothStatusOpensSettingsWhenOffAndTurnsItOffWhenOn() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        MainActivity main = open();
        TextView status = main.findViewById(R.id.txt_bluetooth_status);
        View statusLayout = main.findViewById(R.id.bluetoothStatusLayout);
        // The adapter starts disabled here, so the row first reads "Open Bluetooth", and a tap
        // opens the system Bluetooth settings.
        assertEquals("Open Bluetooth", status.getText().toString());

        statusLayout.performClick();
        assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());

        shadowOf(adapter).setEnabled(true);
        // The status text is read again on resume, so pausing and resuming after enabling the
        // adapter makes it show "Bluetooth is ON".
        controller.pause().resume();
        assertEquals("Bluetooth is ON", status.getText().toString());
        statusLayout.performClick();
        // When Bluetooth is on, a tap asks for confirmation; the positive button disables the
        // adapter and the text then reads "Bluetooth is OFF".
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(adapter.isEnabled());
        assertEquals("Bluetooth is OFF", status.getText().toString());
    }

    @Test
    public void withoutBluetoothTheScreenResumesAndItsStatusDoesNothing() {
        // With Bluetooth unsupported, getDefaultAdapter returns null; the screen must still
        // resume, start nothing on a tap and leave the status text empty.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        MainActivity main = open();
        controller.pause().resume();
        main.findViewById(R.id.bluetoothStatusLayout).performClick();
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals("", ((TextView) main.findViewById(R.id.txt_bluetooth_status)).getText().toString());
    }

    @Test
    public void drawerItemsRestartRateShareListAppsAndOpenPrivacy() {
        DrawerMenu.assertItemsWork(open());
    }
}
