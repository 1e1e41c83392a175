package org.x.chat;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class MessageDurationFormatTest {
    @Test
    public void showsMinutesAndSecondsAndHoursOnlyWhenThereAreAny() {
        assertEquals("00:00", MessageDurationFormat.getDurationString(0));
        assertEquals("01:05", MessageDurationFormat.getDurationString(65));
        assertEquals("59:59", MessageDurationFormat.getDurationString(3599));
        assertEquals("1:02:05", MessageDurationFormat.getDurationString(3725));
    }
}
