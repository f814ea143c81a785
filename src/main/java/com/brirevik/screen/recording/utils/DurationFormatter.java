/*
 * Formats milliseconds as minutes:seconds, dropping the part below one second; minutes don't roll
 * into hours, so 3725400 ms gives "62:05".
 */
package com.brirevik.screen.recording.utils;

import java.util.Locale;

public class DurationFormatter {

    /**
     * Milliseconds as "mm:ss".
     */
    public static String format(long ms) {
        long s = ms / 1000;
        return String.format(Locale.US, "%02d:%02d", s / 60, s % 60);
    }
}
