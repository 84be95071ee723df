/*
 * Robolectric tests of Show_All_Music_Activity, which scans external storage for audio files and
 * lists them under tabs for mp3, opus and the app's recordings. Row actions play a file in a
 * dialog, delete, rename and share it. Test files are made to a given size under the shadow
 * external storage. Rows are read by laying out the RecyclerView and keying each bound child by
 * its title. Every open or tab change is followed by idling the main looper before rows are read.
 */
package com.talvatro.bluetoothmicspeaker.mic.speaker.UI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.OpenableColumns;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieTask;
import com.talvatro.bluetoothmicspeaker.mic.speaker.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.time.Duration;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

@RunWith(RobolectricTestRunner.class)
public class Show_All_Music_ActivityTest {

    @Before
    public void setUp() {
        // Lottie tasks run inline so animations on the screen load within setup.
        LottieTask.EXECUTOR = Runnable::run;
        // The scan runs at once; its result still reaches the screen through the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /**
     * setLength gives the file exactly that many bytes without writing content; parent folders are
     * made first so nested paths work.
     */
    private static File file(String path, long bytes) throws IOException {
        File file = new File(Environment.getExternalStorageDirectory(), path);
        file.getParentFile().mkdirs();
        try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            out.setLength(bytes);
        }
        return file;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Show_All_Music_Activity open() {
        Show_All_Music_Activity list = Robolectric.buildActivity(Show_All_Music_Activity.class).setup().get();
        idle();
        return list;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The rows on screen by title. */
    private static Map<String, View> rows(Show_All_Music_Activity list) {
        RecyclerView recycler = list.findViewById(R.id.recyclerView);
        // Measuring and laying out at 720x1280 by hand makes the RecyclerView bind its rows now;
        // only bound children are read, so rows beyond this height would be missed.
        recycler.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        recycler.layout(0, 0, 720, 1280);
        // Keyed by title in a TreeMap, so a repeated title keeps only the last row.
        Map<String, View> rows = new TreeMap<>();
        for (int i = 0; i < recycler.getChildCount(); i++) {
            rows.put(text(recycler.getChildAt(i), R.id.title), recycler.getChildAt(i));
        }
        return rows;
    }

    private static void rowMenu(View row, int item) {
        row.findViewById(R.id.menu_btn).performClick();
        // The row's menu button opens a PopupMenu, and the item is fired on the latest one.
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(item, 0);
    }

    private static void confirm(String toast) {
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the screen's rescan and toast run before the toast text is checked.
        idle();
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tabsListMp3OpusAndRecordingsWithExtensionDateAndSize() throws IOException {
        // Noon UTC on 5 March 2024 is that day in every time zone.
        file("song.mp3", 1536).setLastModified(1709640000000L);
        // Placed in a subfolder to show that the scan goes down into folders.
        file("Music/voice.opus", 2048);
        file("notes.txt", 10);
        // The recording is listed on the MP3 tab as well, because it ends in mp3.
        file("Bluetooth Mic Speaker/recording1.mp3", 4096);
        Show_All_Music_Activity list = open();
        // The .txt file matches no tab and is left out.
        assertEquals(Set.of("recording1.mp3", "song.mp3"), rows(list).keySet());
        View song = rows(list).get("song.mp3");
        assertEquals("MP3", text(song, R.id.ext));
        assertEquals("05-Mar-2024", text(song, R.id.date));
        // 1536 bytes shows as "1 KB": 1536 / 1024 = 1.5, cut to the whole number 1.
        assertEquals("1 KB", text(song, R.id.size));

        list.findViewById(R.id.btn_opus).performClick();
        idle();
        assertEquals(Set.of("voice.opus"), rows(list).keySet());
        assertEquals("OPUS", text(rows(list).get("voice.opus"), R.id.ext));

        list.findViewById(R.id.btn_recoded).performClick();
        idle();
        assertEquals(Set.of("recording1.mp3"), rows(list).keySet());
    }

    @Test
    @Config(shadows = AdFailsToShow.class)
    public void tabsSwitchWhenALoadedAdFailsToShow() throws IOException {
        file("song.mp3", 10);
        file("voice.opus", 10);
        Show_All_Music_Activity list = open();
        list.findViewById(R.id.btn_opus).performClick();
        idle();
        // The idle delivers the ad's show failure, after which the tab must have switched.
        assertEquals(Set.of("voice.opus"), rows(list).keySet());
        list.findViewById(R.id.btn_mp3).performClick();
        idle();
        assertEquals(Set.of("song.mp3"), rows(list).keySet());
    }

    @Test
    public void rowsLeftOnScreenByAnEmptyRescanStillPlay() throws IOException {
        file("song.mp3", 10);
        Show_All_Music_Activity list = open();
        // The row view is kept from before the tab switch. With no opus file the rescan is empty
        // and the mp3 row stays on screen, and tapping it must still open the player dialog for
        // its file.
        View song = rows(list).get("song.mp3");
        list.findViewById(R.id.btn_opus).performClick();
        idle();
        song.performClick();
        assertEquals("song.mp3", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.titleName));
    }

    @Test
    public void scanMatchesTheNameSuffixCaseSensitively() throws IOException {
        // "amp3" is listed because the match is the bare suffix "mp3" with no dot; "LOUD.MP3" is
        // not, because case counts; the nested file is found.
        file("amp3", 1);
        file("LOUD.MP3", 1);
        file("deep/down/tune.mp3", 1);
        assertEquals(Set.of("amp3", "tune.mp3"), rows(open()).keySet());
    }

    @Test
    public void sizeIsInWholeKilobytesUpTo1024AndInMegabytesAbove() throws IOException {
        // 1023 bytes cuts to 0 KB; 1048576 bytes is 1024 KB and still shown in KB; 1572864 bytes
        // is 1536 KB, above 1024, so it shows as 1536 / 1024 = 1.5 MB.
        file("a.mp3", 1023);
        file("b.mp3", 1024 * 1024);
        file("c.mp3", 1536 * 1024);
        Map<String, View> rows = rows(open());
        assertEquals("0 KB", text(rows.get("a.mp3"), R.id.size));
        assertEquals("1024 KB", text(rows.get("b.mp3"), R.id.size));
        assertEquals("1.5 MB", text(rows.get("c.mp3"), R.id.size));
    }

    @Test
    public void emptyScanSaysFileNotFoundAndRetryScansAgain() throws IOException {
        Show_All_Music_Activity list = open();
        // An empty scan shows a platform AlertDialog whose positive button scans again; the file
        // is created after the first scan, so only the retry can find it.
        AlertDialog notFound = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("File not found", shadowOf(notFound).getMessage().toString());

        file("late.mp3", 1);
        notFound.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Set.of("late.mp3"), rows(list).keySet());
    }

    @Test
    public void tappingARowPlaysItInThePlayerDialog() throws IOException {
        File song = file("song.mp3", 10);
        rows(open()).get("song.mp3").performClick();
        androidx.appcompat.app.AlertDialog player = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(player.isShowing());
        assertEquals("song.mp3", text(player.getWindow().getDecorView(), R.id.titleName));
        VideoView video = player.findViewById(R.id.videoView);
        ShadowVideoView shadowVideo = shadowOf(video);
        assertEquals(song.getPath(), shadowVideo.getVideoURIString());

        // 3725000 ms is 3725 s, shown as "01:02:05". Calling onPrepared directly runs the dialog's
        // prepared handler, which starts the video and fills in the total time.
        shadowVideo.setDuration(3725000);
        shadowVideo.getOnPreparedListener().onPrepared(new android.media.MediaPlayer());
        assertEquals(ShadowVideoView.START, shadowVideo.getCurrentVideoState());
        assertEquals("01:02:05", text(player.getWindow().getDecorView(), R.id.total));
        assertEquals("00:00", text(player.getWindow().getDecorView(), R.id.current));

        View playPause = player.findViewById(R.id.play_pauseButton);
        playPause.performClick();
        assertEquals(ShadowVideoView.PAUSE, shadowVideo.getCurrentVideoState());
        playPause.performClick();
        assertEquals(ShadowVideoView.START, shadowVideo.getCurrentVideoState());

        player.findViewById(R.id.btnClose).performClick();
        assertFalse(player.isShowing());
        // Closed, the dialog's time no longer follows the player.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // A 30000 ms seek would show as "00:30" if the dialog still updated its time; it must stay
        // "00:00".
        video.seekTo(30000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("00:00", text(player.getWindow().getDecorView(), R.id.current));
    }

    @Test
    public void rowMenuDeletesAfterConfirming() throws IOException {
        File song = file("song.mp3", 10);
        file("other.mp3", 10);
        Show_All_Music_Activity list = open();
        rowMenu(rows(list).get("song.mp3"), R.id.delete);
        confirm("File deleted");
        assertFalse(song.exists());
        // Confirming deletes the file and lists again, so only the other row remains.
        assertEquals(Set.of("other.mp3"), rows(list).keySet());
    }

    @Test
    public void rowMenuRenamesKeepingTheExtension() throws IOException {
        File song = file("song.mp3", 10);
        Show_All_Music_Activity list = open();
        rowMenu(rows(list).get("song.mp3"), R.id.rename);
        // The rename field is the first child of AppCompat's custom frame and is filled with the
        // name minus its extension.
        FrameLayout custom = ShadowDialog.getLatestDialog().findViewById(androidx.appcompat.R.id.custom);
        EditText title = (EditText) custom.getChildAt(0);
        assertEquals("song", title.getText().toString());
        // The surrounding spaces are trimmed and ".mp3" is put back, so " tune " becomes tune.mp3
        // in the same folder.
        title.setText(" tune ");
        confirm("Name updated");
        assertFalse(song.exists());
        assertTrue(new File(song.getParent(), "tune.mp3").exists());
        assertEquals(Set.of("tune.mp3"), rows(list).keySet());
    }

    @Test
    public void rowMenuSharesTheFile() throws IOException {
        File song = file("song.mp3", 10);
        Show_All_Music_Activity list = open();
        rowMenu(rows(list).get("song.mp3"), R.id.share);
        Intent chooser = shadowOf(list).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("audio/*", send.getType());
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // The file is shared as a content Uri with read permission granted; querying it through
        // the content resolver returns its display name and its size of 10 bytes.
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        try (Cursor shared = list.getContentResolver().query(stream, null, null, null, null)) {
            assertTrue(shared.moveToFirst());
            assertEquals("song.mp3", shared.getString(shared.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            assertEquals(10, shared.getLong(shared.getColumnIndex(OpenableColumns.SIZE)));
        }
    }
}
