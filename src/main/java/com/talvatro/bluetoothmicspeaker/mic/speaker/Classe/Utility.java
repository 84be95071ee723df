package com.talvatro.bluetoothmicspeaker.mic.speaker.Classe;

/**
 * Formatting shared by the player screens.
 */
public class Utility {

    /**
     * A time in seconds, the unit OpusPlayer reports, as "mm:ss", or "hh:mm:ss" when it has hours.
     */
    public static String geTimeDisplay(long seconds) {
        long hours = seconds / 3600;
        if (hours > 0) {
            return String.format("%02d:%02d:%02d", hours, seconds / 60 % 60, seconds % 60);
        }
        return String.format("%02d:%02d", seconds / 60, seconds % 60);
    }
}
