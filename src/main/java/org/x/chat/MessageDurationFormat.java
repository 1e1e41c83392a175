/*
 * Turns a second count into a clock string: 125 gives "02:05", and 3725 is 1 hour, 2 minutes and 5
 * seconds, so it gives "1:02:05".
 */
package org.x.chat;

/**
 * 语音时长: 秒 → "mm:ss"，超过一小时 "h:mm:ss"
 */
public class MessageDurationFormat {

    public static String getDurationString(int seconds) {
        int hours = seconds / 3600;
        int minutes = seconds % 3600 / 60;
        int secs = seconds % 60;
        return hours > 0 ? String.format("%d:%02d:%02d", hours, minutes, secs) : String.format("%02d:%02d", minutes, secs);
    }
}
