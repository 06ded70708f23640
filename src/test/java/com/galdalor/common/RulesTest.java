/*
 * Pins down how DateTimeUtil words a past time by its age, which strings PhoneUtils masks, and
 * that OnThrottledClickListener drops a click that comes too soon after the last one.
 */
package com.galdalor.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.drarovia.phone.tuicore.util.DateTimeUtil;
import com.drarovia.xinxue.AppTest;
import com.galdalor.common.utils.OnThrottledClickListener;
import com.galdalor.common.utils.PhoneUtils;

import java.time.Duration;
import java.util.Calendar;

import org.junit.Test;

/** The rules the rows and buttons rest on. */
public class RulesTest extends AppTest {

    @Test
    public void timeTextByAge() {
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_YEAR, -1);
        yesterday.set(Calendar.HOUR_OF_DAY, 8);
        yesterday.set(Calendar.MINUTE, 5);
        // A time on the previous calendar day reads as 昨天 followed by the 24-hour clock.
        assertEquals("昨天 08:05", DateTimeUtil.getTimeFormatText(yesterday.getTime()));
        Calendar earlier = Calendar.getInstance();
        earlier.add(Calendar.DAY_OF_YEAR, -2);
        earlier.set(Calendar.HOUR_OF_DAY, 21);
        earlier.set(Calendar.MINUTE, 40);
        String date = String.format("%02d/%02d", earlier.get(Calendar.MONTH) + 1, earlier.get(Calendar.DAY_OF_MONTH));
        // Two days back reads month/day and time within the current year, but year/month/day
        // without a time once it lands in the previous year, as it does for a run on the first two
        // days of January.
        boolean thisYear = earlier.get(Calendar.YEAR) == Calendar.getInstance().get(Calendar.YEAR);
        assertEquals(thisYear ? date + " 21:40" : earlier.get(Calendar.YEAR) + "/" + date, DateTimeUtil.getTimeFormatText(earlier.getTime()));
    }

    @Test
    public void onlyMobileNumbersAreMasked() {
        // Only an 11-digit number starting with 1 gets its middle four digits starred; other text
        // comes back unchanged, and null stays null.
        assertEquals("138****5678", PhoneUtils.maskPhone("13812345678"));
        assertEquals("138123456789", PhoneUtils.maskPhone("138123456789"));
        assertEquals("23812345678", PhoneUtils.maskPhone("23812345678"));
        assertEquals("李老师", PhoneUtils.maskPhone("李老师"));
        assertNull(PhoneUtils.maskPhone(null));
    }

    @Test
    public void quickSecondClickIsDropped() {
        int[] clicks = {0};
        OnThrottledClickListener listener = new OnThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                clicks[0]++;
            }
        };
        listener.onClick(null);
        listener.onClick(null);
        assertEquals(1, clicks[0]);
        // Moving the main looper's clock 500 ms forward must be enough for the next click to
        // count.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        listener.onClick(null);
        assertEquals(2, clicks[0]);
    }
}
