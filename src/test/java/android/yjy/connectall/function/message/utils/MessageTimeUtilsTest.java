/*
 * Checks when MessageTimeUtils.getMessageTime labels a message against another time: three minutes
 * apart gives an empty label, five minutes later or an hour earlier gives the message's own HH:mm,
 * and a full day later gives an empty label again.
 */
package android.yjy.connectall.function.message.utils;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Date;

import static org.junit.Assert.assertEquals;

public class MessageTimeUtilsTest {

    /**
     * Parses in the default time zone; every date in the test goes through here, so the zone
     * cancels out of the differences.
     */
    private static Date at(String time) throws Exception {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(time);
    }

    @Test
    public void timeLabelOnlyBetweenFiveMinutesAndOneDayApart() throws Exception {
        assertEquals("", MessageTimeUtils.getMessageTime(at("2016-05-01 10:03"), at("2016-05-01 10:00")));
        assertEquals("10:05", MessageTimeUtils.getMessageTime(at("2016-05-01 10:05"), at("2016-05-01 10:00")));
        // The message is an hour before the other time and still gets a label.
        assertEquals("09:00", MessageTimeUtils.getMessageTime(at("2016-05-01 09:00"), at("2016-05-01 10:00")));
        assertEquals("", MessageTimeUtils.getMessageTime(at("2016-05-02 10:00"), at("2016-05-01 10:00")));
    }
}
