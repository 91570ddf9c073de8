/*
 * Robolectric tests that send the report end to end. Before each test a GreenMail server is
 * started with GmailServer.start(), and it is stopped after. Each test opens the form with
 * AppStart.openForm, fills it with fill, presses Next and waits in idleUntil for a
 * SweetAlertDialog of the expected type. Received mail is re-parsed with javax.mail by read, and
 * the attached workbook is opened with Apache POI to check single cells. The static helpers type,
 * text and fill are shared with FormTest.
 */
package com.seltenia.javamailapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.icegreen.greenmail.util.GreenMail;

import com.icegreen.greenmail.util.GreenMailUtil;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;
import java.util.Properties;
import java.util.function.BooleanSupplier;

import javax.mail.Address;
import javax.mail.Session;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.pedant.SweetAlert.SweetAlertDialog;
import standin.GmailServer;

@RunWith(RobolectricTestRunner.class)
public class SendReportTest {
    /**
     * A new server per test, so getReceivedMessages counts only the mails of the running test.
     */
    private GreenMail server;

    @Before
    public void startServer() {
        server = GmailServer.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Alternates 50 ms of main-looper time with 10 ms of real sleep, so both posted UI work and
     * work on other threads advance. It stops as soon as done holds and fails with "timed out" if
     * done is still false after maxMillis of wall-clock time.
     */
    static void idleUntil(BooleanSupplier done, long maxMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + maxMillis;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /**
     * setText fires the field's TextWatchers, so totals and checks update just as they would when
     * typing.
     */
    static void type(MainActivity form, int id, String text) {
        ((EditText) form.findViewById(id)).setText(text);
    }

    /** Fills every required field as an engineer would, ticks edit body and verify. */
    static void fill(MainActivity form) {
        // The loads sum to 120 + 130 + 0 + 95 = 345, which the sheet shows beside the typed total
        // of 1500.
        int[] units = {R.id.editText_Unit1, R.id.editText_Unit2, R.id.editText_Unit3, R.id.editText_Unit4};
        String[] loads = {"120", "130", "0", "95"};
        for (int i = 0; i < 4; i++) {
            type(form, units[i], loads[i]);
        }
        type(form, R.id.editText_TotalProduct, "1500");
        int[] levels = {R.id.editText_MainstreamLakeLevel, R.id.editText_MianstreamLevelBehindDam, R.id.editText_Driange,
                R.id.editText_AvargeSupplyEWater, R.id.editText_WaterDroplet, R.id.editText_GateNo1,
                R.id.editText_TanzimiLevelBeforeDam, R.id.editText_TanzimiLevelAfterDam, R.id.editText_TanzimiAvargeDrainge};
        for (int id : levels) {
            type(form, id, "330.5");
        }
        // "-" is accepted in GateNo2, and the sheet later shows that value as an empty cell.
        type(form, R.id.editText_GateNo2, "-");
        type(form, R.id.editText_noteUnit1, "checked at 8");
        type(form, R.id.editText_CuraveUnit1, "40");
        type(form, R.id.editText_CuraveUnit2, "35");
        type(form, R.id.editText_CuraveTotalProduct, "600");
        type(form, R.id.editText_CuraveLakeReport, "-");
        int[] tanzimi = {R.id.editText_TanzimiUnit1, R.id.editText_TanzimiUnit2, R.id.editText_TanzimiUnit3, R.id.editText_TanzimiUnit4};
        for (int id : tanzimi) {
            type(form, id, "20");
        }
        type(form, R.id.editText_TanzimiTotalProduct, "300");
        type(form, R.id.editText_Engineername, "Ali Hassan");
        // The account and password come from GmailServer so that the app's SMTP login succeeds
        // against the started server; other tests break the password on purpose.
        type(form, R.id.editText_From, GmailServer.ACCOUNT);
        type(form, R.id.editText_Password, GmailServer.PASSWORD);
        type(form, R.id.editText_Subject, "Daily report");
        type(form, R.id.editText_TO, "chief@example.com");
        type(form, R.id.editText_Bcc, "office@example.com");
        type(form, R.id.editText_Cc, "archive@example.org");
        ((Spinner) form.findViewById(R.id.spinner_Unit2)).setSelection(4);
        // Ticking edit-body puts the default text in the body, which the sent HTML must contain.
        // Ticking verify last enables Next.
        form.findViewById(R.id.checkboxEditBodayText).performClick();
        form.findViewById(R.id.checkboxVerifyingUserData).performClick();
    }

    static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    /**
     * True only when the latest dialog is a showing SweetAlertDialog of this type; an older dialog
     * of the right type stops counting once a newer one is created.
     */
    static boolean showing(int alertType) {
        Dialog d = latestDialog();
        return d instanceof SweetAlertDialog && d.isShowing() && ((SweetAlertDialog) d).getAlertType() == alertType;
    }

    /** Presses Next and idles until a dialog of the given type shows. */
    static void next(MainActivity form, int dialogType) throws InterruptedException {
        form.findViewById(R.id.btn_ProcessNext).performClick();
        idleUntil(() -> showing(dialogType), 30000);
    }

    static void confirm() {
        latestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
    }

    /** Reads a received mail with the app's own javax.mail, whose handlers the class path names. */
    static MimeMessage read(jakarta.mail.internet.MimeMessage received) throws Exception {
        // GreenMail hands back jakarta.mail messages. Turning one into its full raw text and
        // parsing those UTF-8 bytes again gives a javax.mail copy whose getContent yields
        // MimeMultipart and String parts.
        return new MimeMessage(Session.getInstance(new Properties()),
                new ByteArrayInputStream(GreenMailUtil.getWholeMessage(received).getBytes(StandardCharsets.UTF_8)));
    }

    /**
     * Ticking Sendmebackup adds the sender's own address as a fourth recipient. The subject is the
     * typed subject, a dash and the report date. The attachment name is the same date with every
     * "/" turned into "_".
     */
    @Test
    public void nextSendsTheFilledReport() throws Exception {
        MainActivity form = AppStart.openForm();
        fill(form);
        form.findViewById(R.id.checkboxSendmebackup).performClick();
        next(form, SweetAlertDialog.SUCCESS_TYPE);

        jakarta.mail.internet.MimeMessage[] received = server.getReceivedMessages();
        MimeMessage mail = read(received[0]);
        String date = ExcelWriterXLS.DateReportsubmited;
        assertEquals("Daily report-" + date, mail.getSubject());
        assertEquals("[chief@example.com, office@example.com, archive@example.org, " + GmailServer.ADDRESS + "]",
                Arrays.toString(Arrays.stream(mail.getAllRecipients()).map(Address::toString).toArray()));
        assertEquals(4, received.length); // one copy a recipient's mailbox
        MimeMultipart parts = (MimeMultipart) mail.getContent();
        String html = (String) parts.getBodyPart(0).getContent();
        assertTrue(html.contains(form.getString(R.string.DefaultTxtSendString)));
        assertTrue(html.contains("Ali Hassan"));
        // The HTML must contain no token of the form &WORD& made of capital letters or digits.
        assertFalse(html.matches("(?s).*&[A-Z0-9]+&.*"));
        assertEquals("Report_" + date.replace("/", "_") + ".xlsx", parts.getBodyPart(1).getFileName());
        try (XSSFWorkbook book = new XSSFWorkbook(parts.getBodyPart(1).getInputStream())) {
            XSSFSheet sheet = book.getSheetAt(0);
            assertEquals("120", sheet.getRow(3).getCell(2).getStringCellValue());
            assertEquals("checked at 8", sheet.getRow(3).getCell(3).getStringCellValue());
            assertEquals("Maintenance", sheet.getRow(4).getCell(1).getStringCellValue());
            // 120 + 130 + 0 + 95 = 345; the next cell combines 1500 and 345 through the
            // TotalProductValues string.
            assertEquals("345", sheet.getRow(7).getCell(2).getStringCellValue());
            assertEquals(form.getString(R.string.TotalProductValues, "1500", "345"), sheet.getRow(7).getCell(3).getStringCellValue());
            assertEquals("Engineer: Ali Hassan", sheet.getRow(49).getCell(1).getStringCellValue());
            assertEquals(date, sheet.getRow(51).getCell(1).getStringCellValue());
            // The cell must equal the MD5 that fileToMD5Resource computes from the app's
            // resources.
            assertEquals(ExcelWriterXLS.fileToMD5Resource(form.getResources()), sheet.getRow(55).getCell(8).getStringCellValue());
        }

        confirm();
        assertTrue(form.isFinishing());
    }

    /**
     * A wrong password brings the error dialog and no mail. Its confirm button sends again with
     * the fields as they are then, so the corrected password and the edited body both take effect.
     * Three mails arrive because backup is not ticked here.
     */
    @Test
    public void wrongPasswordShowsTheErrorAndTryAgainSendsAgain() throws Exception {
        MainActivity form = AppStart.openForm();
        fill(form);
        type(form, R.id.editText_Password, "wrong");
        next(form, SweetAlertDialog.ERROR_TYPE);
        assertEquals(0, server.getReceivedMessages().length);

        type(form, R.id.editText_Password, GmailServer.PASSWORD);
        type(form, R.id.editText_BodyText, "Corrected: the report of the day is attached below.");
        confirm();
        idleUntil(() -> showing(SweetAlertDialog.SUCCESS_TYPE), 30000);
        assertEquals(3, server.getReceivedMessages().length);
        MimeMultipart parts = (MimeMultipart) read(server.getReceivedMessages()[0]).getContent();
        assertTrue(((String) parts.getBodyPart(0).getContent()).contains("Corrected: the report"));
    }

    @Test
    public void aMissingSubmitTimeIsToldNotACrash() throws Exception {
        MainActivity form = AppStart.openForm();
        fill(form);
        // Clearing this static field before Next makes the workbook step fail. The test waits for
        // the toast that starts with "Error in excel file" instead of a dialog.
        ExcelWriterXLS.DateFullTimeSubmited = null;
        form.findViewById(R.id.btn_ProcessNext).performClick();
        idleUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Error in excel file"), 30000);
        assertEquals(3, ShadowToast.shownToastCount()); // the lists' sizes, the footer's error, the body's
        assertEquals(0, server.getReceivedMessages().length);
    }

    @Test
    public void withoutNetworkNextSendsNothing() throws Exception {
        MainActivity form = AppStart.openForm();
        fill(form);
        // With no active network, Next shows InfoNoIntenet at once. Even after two more seconds of
        // looper time no mail is sent and no SweetAlertDialog is created.
        shadowOf(form.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        form.findViewById(R.id.btn_ProcessNext).performClick();
        assertEquals(form.getString(R.string.InfoNoIntenet), ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(0, server.getReceivedMessages().length);
        assertFalse(latestDialog() instanceof SweetAlertDialog);
    }

    @Test
    public void aNewLaunchAfterASendShowsTheSavedAccountAndValues() throws Exception {
        MainActivity form = AppStart.openForm();
        fill(form);
        next(form, SweetAlertDialog.SUCCESS_TYPE);
        confirm();
        String date = ExcelWriterXLS.DateReportsubmited;

        // A second form opened after a send shows the saved sender, disabled, with "Edit." beside
        // it and a last-submitted line made from the date plus "-" and the engineer's name. It
        // also brings back the unit values and spinner positions.
        MainActivity again = AppStart.openForm();
        assertEquals(GmailServer.ACCOUNT, text(again, R.id.editText_From));
        assertEquals("chief@example.com", text(again, R.id.editText_TO));
        assertEquals("Edit.", text(again, R.id.textViewEdit1));
        assertFalse(again.findViewById(R.id.editText_From).isEnabled());
        assertEquals(again.getString(R.string.LastUserSubmitedInfo, date + "-", "Ali Hassan"), text(again, R.id.textViewSubmitInfo));
        assertEquals("130", text(again, R.id.editText_Unit2));
        assertEquals(4, ((Spinner) again.findViewById(R.id.spinner_Unit2)).getSelectedItemPosition());
    }

    @Test
    public void theSheetLeavesOutSkippedValuesAndCombinesValueWithTotal() throws Exception {
        MainActivity form = AppStart.openForm();
        fill(form);
        type(form, R.id.editText_noteGateNo2, "-");
        next(form, SweetAlertDialog.SUCCESS_TYPE);
        // The workbook is read from the file path the app wrote rather than from the mail. A "-"
        // in a value cell becomes an empty cell, while a note keeps its "-". The curved total cell
        // combines 600 with 40 + 35 = 75.
        try (XSSFWorkbook book = new XSSFWorkbook(new FileInputStream(ExcelWriterXLS.GetFullPathfile()))) {
            XSSFSheet sheet = book.getSheetAt(0);
            assertEquals("", sheet.getRow(17).getCell(1).getStringCellValue()); // Gate no. 2, "-"
            assertEquals("", sheet.getRow(23).getCell(3).getStringCellValue()); // curved lake report, "-"
            assertEquals("-", sheet.getRow(17).getCell(3).getStringCellValue()); // a note keeps its "-"
            assertEquals(form.getString(R.string.TotalProductValues, "600", "75"), sheet.getRow(22).getCell(3).getStringCellValue());
        }
    }

    /**
     * Reads any TextView, EditText included, as a plain String so it can be compared with
     * assertEquals.
     */
    static String text(MainActivity form, int id) {
        return ((TextView) form.findViewById(id)).getText().toString();
    }
}
