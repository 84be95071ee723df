/*
 * Holds two public string constants for other classes to share.
 */
package com.talvatro.bluetoothmicspeaker.mic.speaker.Constants;

public class Constants {
    public static final String PATH_OF_AUDIO = "pathAudio";
    public static final String SHARED_PREFS = "sharedPrefs";
}
