/*
 * Robolectric tests for the splash screen that opens the form, covering network-time lookup,
 * halting when the time server is silent, first-launch saving of resources, and the back-press
 * Wait/End dialog. A fake Wi-Fi-only connection makes the splash query an NTP server started by
 * TimeServer. The shared timeServer field is set only by the tests that start that server, and the
 * @After method stops it. AppStart and SendReportTest.idleUntil drive the splash until it opens
 * the form, halts, or a wait runs out.
 */
package com.seltenia.javamailapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.commons.net.examples.ntp.SimpleNTPServer;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkInfo;

import cn.pedant.SweetAlert.SweetAlertDialog;
import standin.TimeServer;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {
    /**
     * Stays null in tests that start no server, which is how
     * withoutTheTimeServerTheSplashHaltsAndCloses gets no answer to its time request.
     */
    private SimpleNTPServer timeServer;

    @After
    public void stopTimeServer() {
        // Stopping the server after each test frees port 123 for the next TimeServer.start().
        if (timeServer != null) {
            timeServer.stop();
        }
    }

    /** Wi-Fi connected, mobile data not: the state in which the splash asks the time server. */
    private static void onWifiOnly() {
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        // Clearing the shadow's default networks first leaves Wi-Fi as the only network it
        // reports.
        shadowOf(cm).clearAllNetworks();
        shadowOf(cm).addNetwork(ShadowNetwork.newInstance(1), wifi);
        shadowOf(cm).setActiveNetworkInfo(wifi);
    }

    @Test
    public void onWifiTheDateComesFromTheTimeServerInThePhonesZone() throws Exception {
        // Kiritimati is UTC+14, so for much of each day its date differs from the UTC date, and a
        // form that ignored the phone's zone would show the wrong day.
        TimeZone.setDefault(TimeZone.getTimeZone("Pacific/Kiritimati"));
        timeServer = TimeServer.start();
        onWifiOnly();
        MainActivity form = AppStart.openForm();
        SimpleDateFormat day = new SimpleDateFormat("yyyy/MM/dd", Locale.ENGLISH);
        // The expected day is formatted in the same zone, and with an English locale so the digits
        // are ASCII like the form's.
        day.setTimeZone(TimeZone.getTimeZone("Pacific/Kiritimati"));
        assertEquals(day.format(new Date()), ((TextView) form.findViewById(R.id.textViewDate)).getText().toString());
    }

    @Test
    public void onWifiTheFullTimeIsOnTheTwentyFourHourClock() throws Exception {
        // a zone where it is now six in the evening, which a 12-hour clock reads as 06
        int shift = Math.floorMod(18 - java.time.ZonedDateTime.now(java.time.ZoneOffset.UTC).getHour() + 12, 24) - 12;
        // Worked example: at 03 UTC, floorMod(18 - 3 + 12, 24) - 12 gives 3 - 12 = -9, and UTC-9
        // is at 18:00. The result always lies from -12 to 11, within the offsets
        // ZoneOffset.ofHours accepts.
        TimeZone.setDefault(TimeZone.getTimeZone(java.time.ZoneOffset.ofHours(shift)));
        timeServer = TimeServer.start();
        onWifiOnly();
        MainActivity form = AppStart.openForm();
        // Both 18 and 19 are accepted in case the hour turns during the test; a 12-hour clock
        // would give 06 or 07 and fail the pattern.
        assertTrue(form.getIntent().getStringExtra("RawTimeDate").matches("1[89]:\\d\\d:\\d\\d .*"));
    }

    private static String shown(ActivityController<? extends Activity> splash) {
        return ((TextView) splash.get().findViewById(R.id.textview)).getText().toString();
    }

    @Test
    public void withoutTheTimeServerTheSplashHaltsAndCloses() throws Exception {
        // No time server is started here, so the splash's request on Wi-Fi goes unanswered.
        onWifiOnly();
        ActivityController<? extends Activity> splash = AppStart.launch();
        // the time-out reaches the splash as its error
        SendReportTest.idleUntil(() -> "Receive timed out".equals(shown(splash)), 20000);
        // The test expects a null result from runSplash here, meaning no form intent, with the
        // splash finishing and showing the end warning.
        assertNull(AppStart.runSplash(splash, 60000));
        assertTrue(splash.get().isFinishing());
        assertEquals(splash.get().getString(R.string.EndProgWarringRes), shown(splash));
    }

    @Test
    public void theFirstLaunchSavesTheResourcesAndALaterOneStartsFromThem() throws Exception {
        // This test starts from unset preferences, so this is the first-launch path, which passes
        // the raw emdata resource as EmailData.
        Intent first = AppStart.runSplash(AppStart.launch(), 60000);
        String html = SplashActivity.getStringFromInputStream(
                RuntimeEnvironment.getApplication().getResources().openRawResource(R.raw.emdata));
        assertEquals(html, first.getStringExtra("EmailData"));
        // Activity.getPreferences names its file after the activity's local class name, so this is
        // the file the splash writes and backPressEndHaltsAndCloses polls.
        android.content.SharedPreferences saved = RuntimeEnvironment.getApplication()
                .getSharedPreferences("SplashActivity", Context.MODE_PRIVATE);
        assertFalse(saved.getBoolean("FIRSTTIMEUSE", true));
        assertTrue(saved.getBoolean("EXCEL_OK", false));

        // commit writes at once, so the next launch reads this value; its text differs from
        // emdata, which shows the later launch took the saved HTML.
        saved.edit().putString("HTMLDATA", "<p>saved &BODY&</p>").commit();
        Intent later = AppStart.runSplash(AppStart.launch(), 60000);
        assertEquals("<p>saved &BODY&</p>", later.getStringExtra("EmailData"));
    }

    private static SweetAlertDialog pressBack(ActivityController<? extends Activity> splash) {
        splash.get().onBackPressed();
        // The back press is expected to show a SweetAlertDialog, fetched as the latest dialog
        // Robolectric recorded.
        return (SweetAlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void backPressWaitGoesOnToTheForm() throws Exception {
        ActivityController<? extends Activity> splash = AppStart.launch();
        // The confirm button is the Wait choice; the splash must still go on to the form.
        pressBack(splash).findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        assertNotNull(AppStart.runSplash(splash, 60000));
    }

    @Test
    public void backPressEndHaltsAndCloses() throws Exception {
        ActivityController<? extends Activity> splash = AppStart.launch();
        // End pressed once both checks have passed, before the cycle's end would open the form
        SendReportTest.idleUntil(() -> !splash.get().getPreferences(Context.MODE_PRIVATE).getBoolean("FIRSTTIMEUSE", true), 20000);
        pressBack(splash).findViewById(cn.pedant.SweetAlert.R.id.cancel_button).performClick();
        assertNull(AppStart.runSplash(splash, 60000));
        assertTrue(splash.get().isFinishing());
    }

    @Test
    public void backPressEndOnceHaltingCloses() throws Exception {
        onWifiOnly();
        ActivityController<? extends Activity> splash = AppStart.launch();
        // End is pressed only once the halting warning is shown, so the dialog acts on a splash
        // that has already stopped.
        SendReportTest.idleUntil(() -> splash.get().getString(R.string.EndProgWarringRes).equals(shown(splash)), 30000);
        pressBack(splash).findViewById(cn.pedant.SweetAlert.R.id.cancel_button).performClick();
        assertNull(AppStart.runSplash(splash, 30000));
        assertTrue(splash.get().isFinishing());
    }
}
