/*
 * Checks two helpers with Robolectric: audioPathprefs must store a path in the app's private
 * "audioPath" preferences and give back the default for an absent key, and Utility.geTimeDisplay
 * must format seconds as the player shows them.
 */
package com.talvatro.bluetoothmicspeaker.mic.speaker.Classe;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.talvatro.bluetoothmicspeaker.mic.speaker.Constants.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class ClasseTest {

    @Test
    public void pathIsKeptInThePrivateAudioPathPreferences() throws Exception {
        // Each test is a fresh start of the app: forget a file opened for an earlier test's context.
        Field opened = audioPathprefs.class.getDeclaredField("audioPathprefs");
        opened.setAccessible(true);
        opened.set(null, null);
        Context app = RuntimeEnvironment.getApplication();

        audioPathprefs.init(app);
        audioPathprefs.writePath(Constants.PATH_OF_AUDIO, "/music/a.mp3");
        assertEquals("/music/a.mp3", audioPathprefs.readPath(Constants.PATH_OF_AUDIO, ""));
        // Reading the key straight from the platform's SharedPreferences shows that writePath
        // stored it in the file named "audioPath" in private mode.
        assertEquals("/music/a.mp3", app.getSharedPreferences("audioPath", Context.MODE_PRIVATE).getString(Constants.PATH_OF_AUDIO, null));
        assertEquals("none", audioPathprefs.readPath("missing", "none"));
    }

    @Test
    public void playerTimeIsMinutesAndSecondsWithHoursInFrontWhenAny() {
        assertEquals("00:00", Utility.geTimeDisplay(0));
        assertEquals("01:05", Utility.geTimeDisplay(65));
        assertEquals("59:59", Utility.geTimeDisplay(3599));
        // 3725 seconds is 1 hour, 62 % 60 = 2 minutes and 5 seconds, so the hours branch adds a
        // third field; 3599 stays in two fields because 3599 / 3600 is 0.
        assertEquals("01:02:05", Utility.geTimeDisplay(3725));
    }
}
