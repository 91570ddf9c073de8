/*
 * Robolectric tests of MainActivity's form, each opening a fresh form through AppStart.openForm
 * and driving its views directly. The helpers type, text and fill come from SendReportTest; idle()
 * drains the main looper so work posted by spinner listeners and dialogs has run before the
 * asserts. The tests check running totals, status spinners and their colours, the add-status
 * dialog, the checkboxes, required-field checks on Next and on focus, back-press handling and
 * CountAdapter.
 */
package com.seltenia.javamailapi;

import static com.seltenia.javamailapi.SendReportTest.fill;
import static com.seltenia.javamailapi.SendReportTest.text;
import static com.seltenia.javamailapi.SendReportTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import cn.pedant.SweetAlert.SweetAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class FormTest {

    /**
     * Runs every task already queued on the main looper. Without this, work posted by a selection
     * listener or dialog action would not yet show in the views that the next assert reads.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Converts the field's error to a String, or gives null when no error is set, so assertNull
     * can show that a field was left unmarked.
     */
    private static String error(MainActivity form, int id) {
        CharSequence error = ((EditText) form.findViewById(id)).getError();
        return error == null ? null : error.toString();
    }

    /**
     * Gives the drawable resource id the check mark was created from, so a test can tell which
     * icon is showing by comparing it with R.drawable ids.
     */
    private static int checkMark(MainActivity form, int id) {
        return shadowOf(((CheckedTextView) form.findViewById(id)).getCheckMarkDrawable()).getCreatedFromResId();
    }

    /**
     * Trace of the first group: 100 plus 0 for "abc" plus 0 for "-5" plus 0 for Unit4, whose 25 is
     * cleared again, gives 100. Because the 25 is cleared, the test only passes if the total is
     * recomputed on every edit. The total is matched with a space on each side, so it must stand
     * as a separate word in the label. The curved group is 40 + 35 = 75, and in the third group
     * untouched units 2 and 3 add nothing to 7 + 8 = 15.
     */
    @Test
    public void totalsSumEachGroupCountingBadEntriesAsZero() throws Exception {
        MainActivity form = AppStart.openForm();
        type(form, R.id.editText_Unit1, "100");
        type(form, R.id.editText_Unit2, "abc");
        type(form, R.id.editText_Unit3, "-5");
        type(form, R.id.editText_Unit4, "25");
        type(form, R.id.editText_Unit4, "");
        assertTrue(text(form, R.id.textView_UnitsTotal).contains(" 100 "));
        type(form, R.id.editText_CuraveUnit1, "40");
        type(form, R.id.editText_CuraveUnit2, "35");
        assertTrue(text(form, R.id.textView_CuraveUnitsTotal).contains(" 75 "));
        type(form, R.id.editText_TanzimiUnit1, "7");
        type(form, R.id.editText_TanzimiUnit4, "8");
        assertTrue(text(form, R.id.textView_TanzimiUnitsTotal).contains(" 15 "));
    }

    /**
     * Row 0 of a unit spinner is the ChooseStatus prompt. It has its own dark red background,
     * while row 4 has the usual spinner background and the maintenance text colour.
     */
    @Test
    public void unitStatusRowsAreColouredAndChooseStatusMovesToRowOne() throws Exception {
        MainActivity form = AppStart.openForm();
        Spinner spinner = form.findViewById(R.id.spinner_Unit1);
        ViewGroup parent = new FrameLayout(form);
        TextView first = (TextView) spinner.getAdapter().getView(0, null, parent);
        assertEquals(form.getString(R.string.ChooseStatus), first.getText().toString());
        assertEquals(form.getColor(R.color.darkred), ((ColorDrawable) first.getBackground()).getColor());
        assertEquals(form.getColor(R.color.status_adiing), first.getCurrentTextColor());
        TextView maintenance = (TextView) spinner.getAdapter().getView(4, null, parent);
        assertEquals(form.getColor(R.color.Unit_Maintenance), maintenance.getCurrentTextColor());
        assertEquals(form.getColor(R.color.Spinerbackground), ((ColorDrawable) maintenance.getBackground()).getColor());

        // Position 3 writes 0 into the unit's load field, and on the Tanzimi spinner position 5
        // writes -2 into its field. A status can therefore change the typed values as well as the
        // colours.
        spinner.setSelection(3);
        idle();
        assertEquals("0", text(form, R.id.editText_Unit1)); // a unit that is not ready has no load
        Spinner condenser = form.findViewById(R.id.spinner_TanzimiUnit2);
        condenser.setSelection(5);
        idle();
        assertEquals("-2", text(form, R.id.editText_TanzimiUnit2));
        // Choosing the prompt row is not kept: after idling, the spinner sits at row 1.
        spinner.setSelection(0);
        idle();
        assertEquals(1, spinner.getSelectedItemPosition());
    }

    /**
     * Searches only the direct children of the dialog's R.id.loading layout and returns the first
     * EditText found. If there is none, the AssertionError fails the test rather than leaving a
     * null for later asserts.
     */
    private static EditText dialogField(SweetAlertDialog dialog) {
        ViewGroup layout = dialog.findViewById(R.id.loading);
        for (int i = 0; i < layout.getChildCount(); i++) {
            if (layout.getChildAt(i) instanceof EditText) {
                return (EditText) layout.getChildAt(i);
            }
        }
        throw new AssertionError("no field in the dialog");
    }

    /**
     * Position 6 on this spinner opens the add-status dialog. Each confirm click validates the
     * name at once, before any idle: an empty name gets ErrorMissingRequired and a name already in
     * the list gets WarringItemIsFound. A new name is appended as row 8, making the count 9, and
     * selected, with the status_custom text colour.
     */
    @Test
    public void addingAPowerLineStatusChecksTheNameThenAddsAndChoosesIt() throws Exception {
        MainActivity form = AppStart.openForm();
        Spinner spinner = form.findViewById(R.id.spinner_1Mosul400KV);
        spinner.setSelection(6);
        idle();
        SweetAlertDialog dialog = (SweetAlertDialog) ShadowDialog.getLatestDialog();
        View ok = dialog.findViewById(cn.pedant.SweetAlert.R.id.confirm_button);
        EditText name = dialogField(dialog);
        ok.performClick();
        assertEquals(form.getString(R.string.ErrorMissingRequired), name.getError().toString());
        name.setText("Ready");
        ok.performClick();
        assertEquals(form.getString(R.string.WarringItemIsFound), name.getError().toString());
        name.setText("Tripped");
        ok.performClick();
        idle();
        assertEquals(9, spinner.getAdapter().getCount());
        assertEquals("Tripped", spinner.getSelectedItem());
        TextView added = (TextView) spinner.getAdapter().getView(8, null, new FrameLayout(form));
        assertEquals(form.getColor(R.color.status_custom), added.getCurrentTextColor());

        // On this spinner position 7 opens the same dialog. Cancelling it returns the selection to
        // row 0 rather than leaving it on the add row.
        Spinner other = form.findViewById(R.id.spinner_2Kasic132KV);
        other.setSelection(7);
        idle();
        ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.cancel_button).performClick();
        idle();
        assertEquals(0, other.getSelectedItemPosition());
    }

    /**
     * Verify alone switches Next on and off and swaps ic_checked and ic_uncheck; Sendmebackup
     * flips the public bSendmebackup flag. Ticking edit-body fills the body with
     * DefaultTxtSendString, enables it and updates the length label to that text's length.
     */
    @Test
    public void checkBoxesToggleTheirMarksAndWhatTheyGovern() throws Exception {
        MainActivity form = AppStart.openForm();
        View next = form.findViewById(R.id.btn_ProcessNext);
        assertFalse(next.isEnabled());
        form.findViewById(R.id.checkboxVerifyingUserData).performClick();
        assertTrue(next.isEnabled());
        assertEquals(R.drawable.ic_checked, checkMark(form, R.id.checkboxVerifyingUserData));
        form.findViewById(R.id.checkboxVerifyingUserData).performClick();
        assertFalse(next.isEnabled());
        assertEquals(R.drawable.ic_uncheck, checkMark(form, R.id.checkboxVerifyingUserData));

        form.findViewById(R.id.checkboxSendmebackup).performClick();
        assertTrue(form.bSendmebackup);
        assertEquals(R.drawable.ic_checked, checkMark(form, R.id.checkboxSendmebackup));
        form.findViewById(R.id.checkboxSendmebackup).performClick();
        assertFalse(form.bSendmebackup);

        EditText body = form.findViewById(R.id.editText_BodyText);
        assertFalse(body.isEnabled());
        form.findViewById(R.id.checkboxEditBodayText).performClick();
        String text = form.getString(R.string.DefaultTxtSendString);
        assertEquals(text, body.getText().toString());
        assertTrue(body.isEnabled());
        assertEquals(R.drawable.ic_editbody_checked, checkMark(form, R.id.checkboxEditBodayText));
        assertEquals(form.getString(R.string.BodayTextChar, text.length()), text(form, R.id.textview_bodayLenght));

        int[] curve = {R.id.editText_CuraveUnit1, R.id.editText_CuraveUnit2, R.id.editText_CuraveLakeReport, R.id.editText_CuraveTotalProduct};
        // Ticking the curve checkbox clears the two curve fields that have no unit status.
        // Unticking puts back "-" for the lake report and "0" for the total product.
        form.findViewById(R.id.checkboxEditCarveValues).performClick();
        String[] cleared = {"0", "0", "", ""}; // the units' "Not ready" status fills in their 0
        for (int i = 0; i < curve.length; i++) {
            assertEquals(cleared[i], text(form, curve[i]));
        }
        form.findViewById(R.id.checkboxEditCarveValues).performClick();
        assertEquals(R.drawable.ic_editbody_uncheckedwhite, checkMark(form, R.id.checkboxEditCarveValues));
        String[] defaults = {"0", "0", "-", "0"};
        for (int i = 0; i < curve.length; i++) {
            assertEquals(defaults[i], text(form, curve[i]));
        }
    }

    /**
     * Only the first missing field gets an error and focus: Unit1 is marked while the equally
     * empty Unit2 is not. Once the four units and the total hold "1", the next gap is the main
     * lake level, which gets the other message, EroorMissingRequiredOrIngored. Note fields are
     * never marked.
     */
    @Test
    public void nextMarksTheFirstMissingValueInFormOrder() throws Exception {
        MainActivity form = AppStart.openForm();
        View next = form.findViewById(R.id.btn_ProcessNext);
        form.findViewById(R.id.checkboxVerifyingUserData).performClick();
        next.performClick();
        assertEquals(form.getString(R.string.ErrorMissingRequired), error(form, R.id.editText_Unit1));
        assertTrue(form.findViewById(R.id.editText_Unit1).hasFocus());
        assertNull(error(form, R.id.editText_Unit2));

        int[] units = {R.id.editText_Unit1, R.id.editText_Unit2, R.id.editText_Unit3, R.id.editText_Unit4, R.id.editText_TotalProduct};
        for (int id : units) {
            type(form, id, "1");
        }
        next.performClick();
        assertEquals(form.getString(R.string.EroorMissingRequiredOrIngored), error(form, R.id.editText_MainstreamLakeLevel));
        assertTrue(form.findViewById(R.id.editText_MainstreamLakeLevel).hasFocus());
        assertNull(error(form, R.id.editText_noteUnit1));
    }

    @Test
    public void nextChecksNameAddressesAndBodyButNotNotes() throws Exception {
        MainActivity form = AppStart.openForm();
        fill(form);
        type(form, R.id.editText_noteUnit1, "");
        View next = form.findViewById(R.id.btn_ProcessNext);
        // Each row holds a field id name, a value that must be rejected and the name of the error
        // string expected. Both names are looked up through getIdentifier, and the field's good
        // value is restored after each case so only one field is wrong per click. The cases: a
        // one-word engineer name, even padded with spaces; addresses lacking an @, a dot in the
        // domain, a local part, or a letters-only top-level domain, or holding two @; a
        // 31-character body; an empty subject.
        String[][] cases = {
                {"editText_Engineername", "Ali", "EngineernameInVlad"},
                {"editText_Engineername", " Ali ", "EngineernameInVlad"},
                {"editText_From", "daily report", "ErrorInvalidTextRequired"},
                {"editText_TO", "chief@example", "ErrorInvalidTextRequired"},
                {"editText_Bcc", "office.example.com", "ErrorInvalidTextRequired"},
                {"editText_1Bcc", "a@b@example.com", "ErrorInvalidTextRequired"},
                {"editText_2Bcc", "x@example.c0m", "ErrorInvalidTextRequired"},
                {"editText_Cc", "@example.org", "ErrorInvalidTextRequired"},
                {"editText_BodyText", "Report attached, see the sheet.", "ErrorNotEnoughEmailBoday"},
                {"editText_Subject", "", "ErrorMissingRequired"},
        };
        for (String[] c : cases) {
            int id = form.getResources().getIdentifier(c[0], "id", form.getPackageName());
            String good = text(form, id);
            type(form, id, c[1]);
            next.performClick();
            String expected = form.getString(form.getResources().getIdentifier(c[2], "string", form.getPackageName()));
            assertEquals(c[0] + " = '" + c[1] + "'", expected, error(form, id));
            type(form, id, good);
        }
        // A three-word name with a double space and an address with a dotted local part and
        // subdomain pass, and the note blanked above adds no error: CheckUserErrors returns false.
        // Emptying the curved lake report makes it return true and marks that field.
        type(form, R.id.editText_Engineername, "Ali  Hassan Omar");
        type(form, R.id.editText_1Bcc, "first.last@mail.example.com");
        assertFalse(invokeCheck(form));
        type(form, R.id.editText_CuraveLakeReport, "");
        assertTrue(invokeCheck(form));
        assertEquals(form.getString(R.string.EroorMissingRequiredOrIngored), error(form, R.id.editText_CuraveLakeReport));
    }

    /**
     * Calls the private CheckUserErrors by reflection, so a fully valid form can be checked
     * without pressing Next. The boolean is true when an error was found.
     */
    private static boolean invokeCheck(MainActivity form) throws Exception {
        java.lang.reflect.Method check = MainActivity.class.getDeclaredMethod("CheckUserErrors");
        check.setAccessible(true);
        return (boolean) check.invoke(form);
    }

    /**
     * Focusing a lower field marks the empty required fields before it. Unit1 gets
     * ErrorMissingRequired and the main lake level gets EroorMissingRequiredOrIngored. Unit2,
     * which has a value, stays unmarked, and so do the unit note and WaterDroplet, which comes
     * after Driange in the order fill uses.
     */
    @Test
    public void movingIntoAFieldMarksTheEmptyRequiredFieldsAboveIt() throws Exception {
        MainActivity form = AppStart.openForm();
        type(form, R.id.editText_Unit2, "5");
        form.findViewById(R.id.editText_Driange).requestFocus();
        assertEquals(form.getString(R.string.ErrorMissingRequired), error(form, R.id.editText_Unit1));
        assertNull(error(form, R.id.editText_Unit2));
        assertEquals(form.getString(R.string.EroorMissingRequiredOrIngored), error(form, R.id.editText_MainstreamLakeLevel));
        assertNull(error(form, R.id.editText_noteUnit1));
        assertNull(error(form, R.id.editText_WaterDroplet));
    }

    /**
     * With nothing typed, the dialog's content text is empty and confirm leaves the form open.
     * After a value is typed, the content is TextWarring, and here the cancel button is the one
     * that finishes the activity.
     */
    @Test
    public void backPressWarnsOfTypedValuesAndOkClosesTheForm() throws Exception {
        MainActivity form = AppStart.openForm();
        form.onBackPressed();
        SweetAlertDialog dialog = (SweetAlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("", dialog.getContentText());
        dialog.findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        assertFalse(form.isFinishing());

        type(form, R.id.editText_Unit1, "5");
        form.onBackPressed();
        dialog = (SweetAlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(form.getString(R.string.TextWarring), dialog.getContentText());
        dialog.findViewById(cn.pedant.SweetAlert.R.id.cancel_button).performClick();
        assertTrue(form.isFinishing());
    }

    /**
     * CountAdapter(context, n) lists 0 to n - 1, so n = 3 gives three rows with "2" last, drawn
     * bold. Zero or a negative n gives an empty list.
     */
    @Test
    public void countAdapterListsZeroToUptoLessOneInBold() {
        CountAdapter adapter = new CountAdapter(RuntimeEnvironment.getApplication(), 3);
        assertEquals(3, adapter.getCount());
        TextView last = (TextView) adapter.getView(2, null, new FrameLayout(RuntimeEnvironment.getApplication()));
        assertEquals("2", last.getText().toString());
        assertTrue((last.getTypeface().getStyle() & Typeface.BOLD) != 0);
        assertEquals(0, new CountAdapter(RuntimeEnvironment.getApplication(), 0).getCount());
        assertEquals(0, new CountAdapter(RuntimeEnvironment.getApplication(), -2).getCount());
    }
}
