/*
 * Keeps string values in one private preferences file, which init opens once and stores in a
 * static field that readPath and writePath share. init must run before either of them, because
 * both use that field without a null check.
 */
package com.talvatro.bluetoothmicspeaker.mic.speaker.Classe;

import android.content.Context;
import android.content.SharedPreferences;

public class audioPathprefs {
    public static final String AUDIO_PATH = "audioPath";
    private static SharedPreferences audioPathprefs;

    public static void init(Context context) {
        // Later calls keep the first instance, so the context passed to them is not used.
        if (audioPathprefs == null) {
            audioPathprefs = context.getSharedPreferences(AUDIO_PATH, Context.MODE_PRIVATE);
        }
    }

    public static String readPath(String key, String defaultValue) {
        return audioPathprefs.getString(key, defaultValue);
    }

    public static void writePath(String key, String value) {
        SharedPreferences.Editor editor = audioPathprefs.edit();
        editor.putString(key, value);
        editor.commit();
    }
}
