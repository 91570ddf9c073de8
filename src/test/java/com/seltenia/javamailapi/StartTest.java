/*
 * Checks that the splash opens the form showing today's date as yyyy/MM/dd, formatted in the JVM's
 * default time zone and an English locale, with no network set up by the test.
 */
package com.seltenia.javamailapi;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void splashOpensTheFormWithTodaysDate() throws Exception {
        MainActivity form = AppStart.openForm();
        String today = new SimpleDateFormat("yyyy/MM/dd", Locale.ENGLISH).format(new Date());
        assertEquals(today, ((TextView) form.findViewById(R.id.textViewDate)).getText().toString());
    }
}
