/*
 * Collects readings in four groups of views, keeps live totals for three of them, validates the
 * form, and hands the groups to ExcelWriterXLS and the resulting file to SendMailTask. onCreate
 * registers each group's views in exCtrlA, exCtrlB, exCtrlC and exCtrlP, three of them with a
 * total string at a fixed slot, and the watcher, validation, persistence and export all address
 * entries by position. Next runs CheckUserErrors, checks connectivity and starts the export.
 * OnFileExcelCreatedStatus takes the result, builds recipients and the HTML body, and starts the
 * mail task. onEmailSent stores sender settings and field values in the activity's preferences,
 * which start-up reads back.
 */
package com.seltenia.javamailapi;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import cn.pedant.SweetAlert.SweetAlertDialog;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Views are looked up by id on demand through GetControlAny, GetCtrlTxT and GetStringFromCtrl. The
 * four checkbox views, the Next button and the body length label are the only views kept in
 * fields.
 */
public class MainActivity extends AppCompatActivity {
    public MainActivity mainActivity;
  private Button buttonNext;
  private EditText rLastSvaveEdit;
  static String TAG = MainActivity.class.getSimpleName();
  private CheckedTextView checkBoxTextView;
  private CheckedTextView checkedTextViews_sndbackup;
  private CheckedTextView checkboxEditBodayText;
  private CheckedTextView checkboxEditCarvevalues;
  /**
   * Holds the last parsed value of each of the four unit edits at exCtrlA positions 0 to 3.
   * GenralTextWachter updates one slot per change and re-sums all four, so a slot keeps its value
   * until its own field changes.
   */
  private int[] _ntotalMainLoad = new int[]{0,0,0,0};
  /**
   * Same scheme for the two unit edits at exCtrlB positions 0 and 1.
   */
  private int[] _ntotalCurveLoad = new int[]{0,0};
  /**
   * Same scheme for the four unit edits at exCtrlC positions 0 to 3.
   */
  private int[] _ntotalTanzimiLoad = new int[]{0,0,0,0};
  /**
   * Written only by SetTextToalInfo. The Next handler copies them into the lists as strings right
   * before export.
   */
  private int nToatlA=0;
  private int nToatlB=0;
  private int nToatlC=0;
  public String strFrom = null;
  public String strSubject = null;
  public String strPassword = null;
  public List<String> strEmailsTo;
  public String strBodayHtml = null;
  public String strFilename=null;
  private String strDate = null;
  private TextView textview_bodayLenght;
  public String strBodyText =null;
  /**
   * Set to true only by LoadPreferences(true). While it is false, SetEditTextUserInfo leaves an
   * empty sender or recipient field open for typing instead of giving it an Edit link.
   */
  boolean bSavedData = false;
  /**
   * Mirrors the backup checkbox. When it is true, OnFileExcelCreatedStatus appends the sender
   * address to the recipient list.
   */
  boolean bSendmebackup = false;
  /**
   * Positions in these lists are fixed by the order of the add calls in onCreate, and they are
   * hard-coded in CheckUserErrors, SetItemTextById, GenralTextWachter and the Next handler, so
   * inserting an entry shifts every later index. A holds 28 entries: value edits 0-3, total string
   * 4, value edits 5-12, note edits 13-23 and spinners 24-27.
   */
  ArrayList<Object> exCtrlA = new ArrayList<>();
  /**
   * B holds 9 entries: unit edits 0-1, total string 2, value edits 3-4, note edits 5-6 and
   * spinners 7-8.
   */
  ArrayList<Object> exCtrlB = new ArrayList<>();
  /**
   * C holds 20 entries: unit edits 0-3, total string 4, value edits 5-8, note edits 9-15 and
   * spinners 16-19.
   */
  ArrayList<Object> exCtrlC = new ArrayList<>();
  /**
   * P holds 20 entries: ten note edits at 0-9, then ten spinners at 10-19. It has no total string
   * and no watched fields.
   */
  ArrayList<Object> exCtrlP = new ArrayList<>();

  /**
   * Selects which list, A, B or C, and which total label a helper works on.
   */
  public enum TYPEMODE{ MAINS,CURVE,TANZIMI,POWERLINES}
  /**
   * Shared by all ten line spinners, so an item appended through showCustomAddNewValueDialog
   * appears in every one of them.
   */
  SpinnerAdapter adapterPowerlines = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layoutar);
        mainActivity = this;

        Spinner spinnerUnit1 = findViewById(R.id.spinner_Unit1);
        Spinner spinnerUnit2 = findViewById(R.id.spinner_Unit2);
        Spinner spinnerUnit3 = findViewById(R.id.spinner_Unit3);
        Spinner spinnerUnit4 = findViewById(R.id.spinner_Unit4);

        Spinner spinnerCuraveUnit1 = findViewById(R.id.spinner_CuraveUnit1);
        Spinner spinnerCuraveUnit2 = findViewById(R.id.spinner_CuraveUnit2);

        Spinner spinnerTanzimiUnit1 = findViewById(R.id.spinner_TanzimiUnit1);
        Spinner spinnerTanzimiUnit2 = findViewById(R.id.spinner_TanzimiUnit2);
        Spinner spinnerTanzimiUnit3 = findViewById(R.id.spinner_TanzimiUnit3);
        Spinner spinnerTanzimiUnit4 = findViewById(R.id.spinner_TanzimiUnit4);

        Spinner spinner1Mosul400KV = findViewById(R.id.spinner_1Mosul400KV);
        Spinner spinner2Mosul400KV = findViewById(R.id.spinner_2Mosul400KV);
        Spinner spinner1Mosul132KV = findViewById(R.id.spinner_1Mosul132KV);
        Spinner spinner2Mosul132KV = findViewById(R.id.spinner_2Mosul132KV);
        Spinner spinner1Tanzimi132KV = findViewById(R.id.spinner_1Tanzimi132KV);
        Spinner spinner2Tanzimi132KV = findViewById(R.id.spinner_2Tanzimi132KV);
        Spinner spinner1Domze132KV = findViewById(R.id.spinner_1Domze132KV);
        Spinner spinner2Domze132KV = findViewById(R.id.spinner_2Domze132KV);
        Spinner spinner1Kasic132KV = findViewById(R.id.spinner_1Kasic132KV);
        Spinner spinner2Kasic132KV = findViewById(R.id.spinner_2Kasic132KV);

        // One adapter instance backs all ten unit spinners. The boolean passed to SpinnerAdapter
        // is what distinguishes it from adapterPowerlines.
        SpinnerAdapter adapter = new SpinnerAdapter(this,false);
        spinnerUnit1.setAdapter(adapter);
        spinnerUnit2.setAdapter(adapter);
        spinnerUnit3.setAdapter(adapter);
        spinnerUnit4.setAdapter(adapter);

        spinnerCuraveUnit1.setAdapter(adapter);
        spinnerCuraveUnit2.setAdapter(adapter);

        spinnerTanzimiUnit1.setAdapter(adapter);
        spinnerTanzimiUnit2.setAdapter(adapter);
        spinnerTanzimiUnit3.setAdapter(adapter);
        spinnerTanzimiUnit4.setAdapter(adapter);

         adapterPowerlines = new SpinnerAdapter(this,true);

        spinner1Mosul400KV.setAdapter(adapterPowerlines);
        spinner2Mosul400KV.setAdapter(adapterPowerlines);
        spinner1Mosul132KV.setAdapter(adapterPowerlines);
        spinner2Mosul132KV.setAdapter(adapterPowerlines);
        spinner1Tanzimi132KV.setAdapter(adapterPowerlines);
        spinner2Tanzimi132KV.setAdapter(adapterPowerlines);
        spinner1Domze132KV.setAdapter(adapterPowerlines);
        spinner2Domze132KV.setAdapter(adapterPowerlines);
        spinner1Kasic132KV.setAdapter(adapterPowerlines);
        spinner2Kasic132KV.setAdapter(adapterPowerlines);

      // A single listener serves all twenty spinners and dispatches on the spinner's id.
      spinnerUnit1.setOnItemSelectedListener(onItemSelectedListener);
      spinnerUnit2.setOnItemSelectedListener(onItemSelectedListener);
      spinnerUnit3.setOnItemSelectedListener(onItemSelectedListener);
      spinnerUnit4.setOnItemSelectedListener(onItemSelectedListener);
      spinnerCuraveUnit1.setOnItemSelectedListener(onItemSelectedListener);
      spinnerCuraveUnit2.setOnItemSelectedListener(onItemSelectedListener);
      spinnerTanzimiUnit1.setOnItemSelectedListener(onItemSelectedListener);
      spinnerTanzimiUnit2.setOnItemSelectedListener(onItemSelectedListener);
      spinnerTanzimiUnit3.setOnItemSelectedListener(onItemSelectedListener);
      spinnerTanzimiUnit4.setOnItemSelectedListener(onItemSelectedListener);
      spinner1Mosul400KV.setOnItemSelectedListener(onItemSelectedListener);
      spinner2Mosul400KV.setOnItemSelectedListener(onItemSelectedListener);
      spinner1Mosul132KV.setOnItemSelectedListener(onItemSelectedListener);
      spinner2Mosul132KV.setOnItemSelectedListener(onItemSelectedListener);
      spinner1Tanzimi132KV.setOnItemSelectedListener(onItemSelectedListener);
      spinner2Tanzimi132KV.setOnItemSelectedListener(onItemSelectedListener);
      spinner1Domze132KV.setOnItemSelectedListener(onItemSelectedListener);
      spinner2Domze132KV.setOnItemSelectedListener(onItemSelectedListener);
      spinner1Kasic132KV.setOnItemSelectedListener(onItemSelectedListener);
      spinner2Kasic132KV.setOnItemSelectedListener(onItemSelectedListener);

      // Passing true attaches GenralTextWachter and the focus listener, so only these value edits
      // drive the totals and the live error marks. The note edits below are registered with false
      // and get neither.
      exCtrlA.add(GetControlAny(R.id.editText_Unit1 , true));
      exCtrlA.add(GetControlAny(R.id.editText_Unit2 , true));
      exCtrlA.add(GetControlAny(R.id.editText_Unit3 , true));
      exCtrlA.add(GetControlAny(R.id.editText_Unit4 , true));
      exCtrlA.add(ConvertIntToString(nToatlA)); // total, refreshed before export
      exCtrlA.add(GetControlAny(R.id.editText_TotalProduct , true));
      exCtrlA.add( GetControlAny(R.id.editText_MainstreamLakeLevel , true));
      exCtrlA.add( GetControlAny(R.id.editText_MianstreamLevelBehindDam , true));
      exCtrlA.add( GetControlAny(R.id.editText_Driange , true));
      exCtrlA.add( GetControlAny(R.id.editText_AvargeSupplyEWater , true));
      exCtrlA.add( GetControlAny(R.id.editText_WaterDroplet , true));
      exCtrlA.add( GetControlAny(R.id.editText_GateNo1 , true));
      exCtrlA.add( GetControlAny(R.id.editText_GateNo2 , true));

        exCtrlA.add( GetControlAny(R.id.editText_noteUnit1 , false));
        exCtrlA.add( GetControlAny(R.id.editText_noteUnit2 , false));
        exCtrlA.add( GetControlAny(R.id.editText_noteUnit3 , false));
        exCtrlA.add(  GetControlAny(R.id.editText_noteUnit4 , false));
        exCtrlA.add( GetControlAny(R.id.editText_noteMainstreamLakeLevel , false));
        exCtrlA.add( GetControlAny(R.id.editText_noteMianstreamLevelBehindDam , false));
        exCtrlA.add( GetControlAny(R.id.editText_noteDriange , false));
        exCtrlA.add( GetControlAny(R.id.editText_noteAvargeSupplyEWater , false));
        exCtrlA.add( GetControlAny(R.id.editText_noteWaterDroplet , false));
        exCtrlA.add( GetControlAny(R.id.editText_noteGateNo1 , false));
        exCtrlA.add(  GetControlAny(R.id.editText_noteGateNo2 , false));
        // Spinners come after the edits, so LoadUserData and SaveUserLastData can handle them by
        // type, storing the selected position instead of text.
        exCtrlA.add( spinnerUnit1);
        exCtrlA.add( spinnerUnit2);
        exCtrlA.add( spinnerUnit3);
        exCtrlA.add( spinnerUnit4);
        //exCtrlB
        exCtrlB.add( GetControlAny(R.id.editText_CuraveUnit1 , true));
        exCtrlB.add( GetControlAny(R.id.editText_CuraveUnit2 , true));
        exCtrlB.add(ConvertIntToString(nToatlB));
        exCtrlB.add(GetControlAny(R.id.editText_CuraveTotalProduct , true));
        exCtrlB.add(GetControlAny(R.id.editText_CuraveLakeReport , true));

        exCtrlB.add(GetControlAny(R.id.editText_noteCuraveUnit1 , false));
        exCtrlB.add(GetControlAny(R.id.editText_noteCuraveUnit2 , false));
        exCtrlB.add(spinnerCuraveUnit1);
        exCtrlB.add(spinnerCuraveUnit2);
        //exCtrlC
        exCtrlC.add(GetControlAny(R.id.editText_TanzimiUnit1 , true));
        exCtrlC.add(GetControlAny(R.id.editText_TanzimiUnit2 , true));
        exCtrlC.add(GetControlAny(R.id.editText_TanzimiUnit3 , true));
        exCtrlC.add(GetControlAny(R.id.editText_TanzimiUnit4 , true));
        exCtrlC.add(ConvertIntToString(nToatlC));
        exCtrlC.add(GetControlAny(R.id.editText_TanzimiTotalProduct , true));
        exCtrlC.add( GetControlAny(R.id.editText_TanzimiLevelBeforeDam , true));
        exCtrlC.add( GetControlAny(R.id.editText_TanzimiLevelAfterDam , true));
        exCtrlC.add( GetControlAny(R.id.editText_TanzimiAvargeDrainge , true));

        exCtrlC.add( GetControlAny(R.id.editText_noteTanzimiUnit1 , false));
        exCtrlC.add( GetControlAny(R.id.editText_noteTanzimiUnit2 , false));
        exCtrlC.add( GetControlAny(R.id.editText_noteTanzimiUnit3 , false));
        exCtrlC.add(  GetControlAny(R.id.editText_noteTanzimiUnit4 , false));
        exCtrlC.add( GetControlAny(R.id.editText_noteTanzimiLevelBeforeDam , false));
        exCtrlC.add( GetControlAny(R.id.editText_noteTanzimiLevelAfterDam , false));
        exCtrlC.add( GetControlAny(R.id.editText_noteTanzimiAvargeDrainge , false));

        exCtrlC.add(spinnerTanzimiUnit1);
        exCtrlC.add(spinnerTanzimiUnit2);
        exCtrlC.add(spinnerTanzimiUnit3);
        exCtrlC.add(spinnerTanzimiUnit4);
        //exCtrlP
        exCtrlP.add( GetControlAny(R.id.editText_noteMosul1400KV , false));
        exCtrlP.add( GetControlAny(R.id.editText_note2Mosul400KVV , false));
        exCtrlP.add(  GetControlAny(R.id.editText_note1Mosul132KV , false));
        exCtrlP.add( GetControlAny(R.id.editText_note2Mosul132KV , false));
        exCtrlP.add( GetControlAny(R.id.editText_note1Tanzimi132K , false));
        exCtrlP.add( GetControlAny(R.id.editText_note2Tanzimi132K , false));
        exCtrlP.add( GetControlAny(R.id.editText_note1Domze132KV , false));
        exCtrlP.add( GetControlAny(R.id.editText_note2Domze132KV , false));
        exCtrlP.add(  GetControlAny(R.id.editText_note1Kasic132KV , false));
        exCtrlP.add( GetControlAny(R.id.editText_note2Kasic132KV , false));

        exCtrlP.add(spinner1Mosul400KV);
        exCtrlP.add(spinner2Mosul400KV);
        exCtrlP.add(spinner1Mosul132KV);
        exCtrlP.add(spinner2Mosul132KV);
        exCtrlP.add(spinner1Tanzimi132KV);
        exCtrlP.add(spinner2Tanzimi132KV);
        exCtrlP.add(spinner1Domze132KV);
        exCtrlP.add(spinner2Domze132KV);
        exCtrlP.add(spinner1Kasic132KV);
        exCtrlP.add(spinner2Kasic132KV);

       // These checkboxes are CheckedTextViews whose check mark drawable is swapped by hand on
       // every toggle.
       checkBoxTextView = findViewById(R.id.checkboxVerifyingUserData);
       checkedTextViews_sndbackup = findViewById(R.id.checkboxSendmebackup);
       checkboxEditBodayText = findViewById(R.id.checkboxEditBodayText);
       checkboxEditCarvevalues = findViewById(R.id.checkboxEditCarveValues);
       buttonNext = findViewById(R.id.btn_ProcessNext);
       // Next stays disabled until OnUserVerifyClicked checks the verification box.
       buttonNext.setEnabled(false);//default

        checkBoxTextView.setCheckMarkDrawable(R.drawable.ic_uncheck);
        checkedTextViews_sndbackup.setCheckMarkDrawable(R.drawable.ic_uncheck);
        checkboxEditBodayText.setCheckMarkDrawable(R.drawable.ic_editbody_unchecked);
        checkboxEditCarvevalues.setCheckMarkDrawable(R.drawable.ic_editbody_uncheckedwhite);

        // Init must run before IniUserInfo. Init loads the stored sender settings into the fields,
        // and IniUserInfo decides for each field, from whether it is still empty, whether to
        // attach an Edit link.
        Init();
        IniUserInfo();
       // The body edit starts disabled; only OnUserVerifyEditBodayClicked enables it.
       EditText edit = findViewById(R.id.editText_BodyText) ;
       textview_bodayLenght = findViewById(R.id.textview_bodayLenght);
       edit.addTextChangedListener(BodayTextWachter);
       textview_bodayLenght.setText(getString(R.string.BodayTextChar,0));
       edit.setEnabled(false);
       ((EditText)GetControlAny(R.id.editText_CuraveUnit1)).setText("0");
       ((EditText)GetControlAny(R.id.editText_CuraveUnit2)).setText("0");
       ((EditText)GetControlAny(R.id.editText_CuraveLakeReport)).setText("-");
       ((EditText)GetControlAny(R.id.editText_CuraveTotalProduct)).setText("0");
        // Default
       ((Spinner)GetControlAny(R.id.spinner_CuraveUnit1)).setSelection(3);
       ((Spinner)GetControlAny(R.id.spinner_CuraveUnit2)).setSelection(3);

        Toasty.Config.getInstance();

        // Runs after every list is filled, so each restored text fires GenralTextWachter and the
        // totals are rebuilt from the stored values. It also writes its stored value, or an empty
        // string when none is stored, over the curve defaults set above.
        LoadUserData();

        buttonNext.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View view) {

           // CheckUserErrors returns true when it finds a problem, and by then it has already
           // marked and focused the offending field.
           if(!CheckUserErrors()){
               if(!isOnline())
               {
                   Toasty.error(mainActivity,getString(R.string.InfoNoIntenet),Toast.LENGTH_SHORT,true).show();
                   return;
               }
                 // Static fields on ExcelWriterXLS carry the engineer name and report date to the
                 // export, and later to the mail body and subject.
                 ExcelWriterXLS.Engeername = GetStringFromCtrl(R.id.editText_Engineername,0);
                 ExcelWriterXLS.DateReportsubmited = GetStringFromCtrl(R.id.textViewDate,1);
             if(exCtrlA.size() > 0 && exCtrlB.size() > 0 && exCtrlC.size() > 0 && exCtrlP.size() > 0)
                {
                  // With the lists built in onCreate, this shows A:28 B9 C20 P20.
                  String nResult = String.format(Locale.getDefault(),"A:%d B%d C%d P%d ",exCtrlA.size(),exCtrlB.size(),exCtrlC.size(),exCtrlP.size());
                 Showinfo(nResult);

                 // Positions 4 of A, 2 of B and 4 of C still hold the strings created in onCreate.
                 // They are replaced with the current totals so the export sees the live sums.
                 exCtrlA.set(4,ConvertIntToString(nToatlA));
                 exCtrlB.set(2,ConvertIntToString(nToatlB));
                 exCtrlC.set(4,ConvertIntToString(nToatlC));
                  // All four lists go to the task in this fixed order.
                  new ExcelWriterXLS(mainActivity).execute(exCtrlA, exCtrlB, exCtrlC, exCtrlP);
               }
            }
          }
       });
    }

    /**
     * Receives the outcome of the spreadsheet export. On false it clicks Next again, which repeats
     * validation, the connectivity check and the export. On true it reads the file path and every
     * mail field, merges the address fields into one recipient list, fills the HTML template and
     * starts SendMailTask.
     */
    public void OnFileExcelCreatedStatus(boolean bStatus)
    {
        if (!bStatus) {
            buttonNext.callOnClick();
            return;
        }
        try {

            String mFilePath = ExcelWriterXLS.GetFullPathfile();
            // The attachment name comes from a string resource formatted with the report date, in
            // which slashes become underscores.
            strFilename = getString(R.string.ExcelFilToSendename,GetStringValidDate(ExcelWriterXLS.DateReportsubmited));
            // The sender field holds only the part before the GmailMark suffix. The suffix is
            // appended here, just as CheckUserErrors appends it before validating.
            strFrom = GetStringFromCtrl(R.id.editText_From,0) + getString(R.string.GmailMark);
            strPassword = GetStringFromCtrl(R.id.editText_Password,0);
            strSubject = GetStringFromCtrl(R.id.editText_Subject,0);
            strBodyText = GetStringFromCtrl(R.id.editText_BodyText,0);

            String strTo = GetStringFromCtrl(R.id.editText_TO,0);
            String strBcc = GetStringFromCtrl(R.id.editText_Bcc,0);
            String str1Bcc = GetStringFromCtrl(R.id.editText_1Bcc,0);
            String str2Bcc = GetStringFromCtrl(R.id.editText_2Bcc,0);
            String strCc = GetStringFromCtrl(R.id.editText_Cc,0);
            // To, the three Bcc fields and Cc are merged into one list in that order, so
            // SendMailTask gets no separate Cc or Bcc list. Empty fields are skipped; with To plus
            // one Cc filled, the list has two entries.
            List<String> emailsTo = new ArrayList<>();

            if (!strTo.isEmpty())
                emailsTo.add(strTo);
            if (!strBcc.isEmpty())
                emailsTo.add(strBcc);
            if (!str1Bcc.isEmpty())
                emailsTo.add(str1Bcc);
            if (!str2Bcc.isEmpty())
                emailsTo.add(str2Bcc);
            if (!strCc.isEmpty())
                emailsTo.add(strCc);

            // With the backup box checked, the sender's full address is appended last.
            if(bSendmebackup)
                emailsTo.add(strFrom);

            // The template keeps its placeholders, so a retry fills them anew.
            String strHtmlToSend = strBodayHtml;
            // Each placeholder is replaced everywhere it appears. &BODY& goes first, so any
            // placeholder text typed into the body is itself replaced by the later steps.
            if (strHtmlToSend.contains("&BODY&"))
                strHtmlToSend = strHtmlToSend.replace("&BODY&", strBodyText);
            if (strHtmlToSend.contains("&DATETIME&"))
                strHtmlToSend = strHtmlToSend.replace("&DATETIME&", ExcelWriterXLS.DateFullTimeSubmited);
            if (strHtmlToSend.contains("&ENGNAME&"))
                strHtmlToSend = strHtmlToSend.replace("&ENGNAME&", ExcelWriterXLS.Engeername);
            if (strHtmlToSend.contains("&FILEATTACH&"))
                strHtmlToSend = strHtmlToSend.replace("&FILEATTACH&", strFilename);
            if (strHtmlToSend.contains("&FILEMD5&"))
                strHtmlToSend = strHtmlToSend.replace("&FILEMD5&",ExcelWriterXLS.strModifiedMd5);

            // strSubject is reread from the subject field above on every call, so the date suffix
            // is added once per send instead of accumulating.
            strSubject += "-" +ExcelWriterXLS.DateReportsubmited;
          // Arguments are passed by position in this order: sender, password, recipient list,
          // subject, HTML body, attachment name and file path.
          new SendMailTask(this).execute(strFrom, strPassword, emailsTo, strSubject, strHtmlToSend,strFilename,mFilePath);
        } catch (Exception e) {
            // Any exception while assembling the mail is reported in a long toast, and no mail
            // task starts.
            Toast.makeText(this, "Error in excel file: " + e.getMessage() , Toast.LENGTH_LONG).show();
        }

    }
    /**
     * Turns the report date into a file-name fragment by replacing every slash with an underscore,
     * so a/b/c becomes a_b_c. An empty date yields null.
     */
    public String GetStringValidDate(String strDate)
    {
        String stringMinus = null;
        if(!strDate.isEmpty())
        {
            stringMinus = strDate.replace("/","_");
        }
        return stringMinus;
    }
    /**
     * Pairs each of the eight sender and recipient edits with the text view that carries its
     * Edit/Cancel link.
     */
    private void IniUserInfo()
    {
      SetEditTextUserInfo((EditText)GetControlAny(R.id.editText_From),(TextView)GetControlAny(R.id.textViewEdit1));
      SetEditTextUserInfo((EditText)GetControlAny(R.id.editText_Password),(TextView)GetControlAny(R.id.textViewEdit2));
      SetEditTextUserInfo((EditText)GetControlAny(R.id.editText_Subject),(TextView)GetControlAny(R.id.textViewEdit3));
      SetEditTextUserInfo((EditText)GetControlAny(R.id.editText_TO),(TextView)GetControlAny(R.id.textViewEdit4));
      SetEditTextUserInfo((EditText)GetControlAny(R.id.editText_Bcc),(TextView)GetControlAny(R.id.textViewEdit5));
      SetEditTextUserInfo((EditText)GetControlAny(R.id.editText_1Bcc),(TextView)GetControlAny(R.id.textViewEdit6));
      SetEditTextUserInfo((EditText)GetControlAny(R.id.editText_2Bcc),(TextView)GetControlAny(R.id.textViewEdit7));
      SetEditTextUserInfo((EditText)GetControlAny(R.id.editText_Cc),(TextView)GetControlAny(R.id.textViewEdit8));

    }
    /**
     * While bSavedData is false, an empty field is left open: the link view is hidden, the edit is
     * enabled and, for the password, the text is shown in the clear. Any other field gets a
     * clickable Edit. link that toggles to Cancel. and back.
     */
    private void SetEditTextUserInfo(final EditText sEdit, TextView textDisplayInfoAction) {
        if (!bSavedData) {
            if (sEdit.getText().toString().isEmpty()) {
                textDisplayInfoAction.setVisibility(View.GONE);
                sEdit.setEnabled(true);
                if (sEdit.getId() == R.id.editText_Password)
                    sEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                return;
            }
        }
        // These layout changes act on the shared From and domain row, not on sEdit, so they run
        // again for every field that reaches this point; repeating them gives the same result.
        TextView textViewDomain = findViewById(R.id.textViewDomain);
        EditText editText_From = findViewById(R.id.editText_From);
        TextView textInfomarked = findViewById(R.id.textInfomarked);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) textViewDomain.getLayoutParams();
        params.removeRule(RelativeLayout.ALIGN_PARENT_END);
        params.removeRule(RelativeLayout.CENTER_VERTICAL);
        editText_From.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_END);
        textViewDomain.setLayoutParams(params);
        textInfomarked.setText(getString(R.string.TextInfoNoteasuseal));

        final SpannableString ssEdit = new SpannableString("Edit.");
        final SpannableString ssCancel = new SpannableString("Cancel.");
        // One span object is attached to both strings. On a click it tells the two states apart by
        // comparing the view's current text with the plain strings.
        ClickableSpan span = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                if (textDisplayInfoAction.getText().toString().equals(ssEdit.toString())) {
                    textDisplayInfoAction.setText(ssCancel);
                    sEdit.setEnabled(true);
                    // Selecting all the text lets typing replace the stored value.
                    sEdit.setSelection(0, sEdit.getText().length());
                    sEdit.requestFocus();
                    // The stored password is cleared and shown in the clear while editing, so it
                    // must be typed again in full.
                    if (sEdit.getId() == R.id.editText_Password) {
                        sEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                        sEdit.setText("");
                    }

                } else if (textDisplayInfoAction.getText().toString().equals(ssCancel.toString())) {
                    // Cancel disables the field and restores its stored value.
                    // LoadPreferences(false) skips fields whose link reads Cancel., and this
                    // field's link has just been set back to Edit., so this field is reloaded
                    // along with every field not in edit mode.
                    textDisplayInfoAction.setText(ssEdit);
                    sEdit.setEnabled(false);
                    if (sEdit.getId() == R.id.editText_Password)
                        sEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    LoadPreferences(false);
                }
            }
        };
        // The span covers only the word, characters 0-4 of Edit. and 0-6 of Cancel., so the period
        // is not clickable.
        ssEdit.setSpan(span, 0, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssCancel.setSpan(span, 0, 6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textDisplayInfoAction.setText(ssEdit);
        // LinkMovementMethod is what makes the ClickableSpan respond to taps.
        textDisplayInfoAction.setMovementMethod(LinkMovementMethod.getInstance());
        textDisplayInfoAction.bringToFront();
    }
    /**
     * Reads the report date, the full submit time and the HTML template from the launching intent,
     * sets the three totals to zero, then loads the stored sender settings.
     */
    private void Init() {
        Intent myIntent = getIntent(); // gets the previously created intent

        if (myIntent != null) {

            String _strDate = myIntent.getStringExtra("RawDate");
            ((TextView) GetControlAny(R.id.textViewDate)).setText(_strDate);
        }
        // DateFullTimeSubmited later fills &DATETIME&. EmailData becomes strBodayHtml, the
        // template whose placeholders OnFileExcelCreatedStatus replaces.
        ExcelWriterXLS.DateFullTimeSubmited = myIntent.getStringExtra("RawTimeDate");

        strBodayHtml = myIntent.getStringExtra("EmailData");


        // Puts the three total labels in their zero state before any field is restored.
        SetTextToalInfo(0,TYPEMODE.MAINS);
        SetTextToalInfo(0,TYPEMODE.CURVE);
        SetTextToalInfo(0,TYPEMODE.TANZIMI);

        LoadPreferences(false);
    }

    /**
     * Restores every view in the four lists from the activity's preferences, keyed by the view id
     * as a decimal string: text for text views and edits, selected position for spinners. Entries
     * that are not views, such as the total strings, match no branch and are skipped. Missing keys
     * give empty text and position 0.
     */
    private void LoadUserData()
    {
        SharedPreferences preferencesa = getPreferences(MODE_PRIVATE);
        int UntisID= 0;
        for (Object obj : exCtrlA) {
            if (obj instanceof TextView) {
                TextView v = (TextView) obj;
                String rSt = preferencesa.getString(String.valueOf(v.getId()), "");
                v.setText(rSt);
            }
            if (obj instanceof EditText) {
                EditText v = (EditText) obj;
                String rSt = preferencesa.getString(String.valueOf(v.getId()), "");
                v.setText(rSt);
            }
            if (obj instanceof Spinner) {
                Spinner v = (Spinner) obj;
                 // Spinners come after their edits in each list, so the paired edits already hold
                 // their restored text by the time the selection listener runs. SetItemTextById
                 // then fills an edit only if it is still empty.
                 UntisID = preferencesa.getInt(String.valueOf(v.getId()), 0);
                 v.setSelection(UntisID);
            }
        }

        for (Object obj : exCtrlB) {
            if (obj instanceof TextView) {
                TextView v = (TextView) obj;
                String rSt = preferencesa.getString(String.valueOf(v.getId()), "");
                v.setText(rSt);
            }
            if (obj instanceof EditText) {
                EditText v = (EditText) obj;
                String rSt = preferencesa.getString(String.valueOf(v.getId()), "");
                v.setText(rSt);
            }
            if (obj instanceof Spinner) {
                Spinner v = (Spinner) obj;
                UntisID = preferencesa.getInt(String.valueOf(v.getId()), 0);
                v.setSelection(UntisID);
            }
        }

        for (Object obj : exCtrlC) {
            if (obj instanceof TextView) {
                TextView v = (TextView) obj;
                String rSt = preferencesa.getString(String.valueOf(v.getId()), "");
                v.setText(rSt);
            }
            if (obj instanceof EditText) {
                EditText v = (EditText) obj;
                String rSt = preferencesa.getString(String.valueOf(v.getId()), "");
                v.setText(rSt);
            }
            if (obj instanceof Spinner) {
                Spinner v = (Spinner) obj;
                UntisID = preferencesa.getInt(String.valueOf(v.getId()), 0);
                v.setSelection(UntisID);
            }
        }

        for (Object obj : exCtrlP) {
            if (obj instanceof TextView) {
                TextView v = (TextView) obj;
                String rSt = preferencesa.getString(String.valueOf(v.getId()), "");
                v.setText(rSt);
            }
            if (obj instanceof EditText) {
                EditText v = (EditText) obj;
                String rSt = preferencesa.getString(String.valueOf(v.getId()), "");
                v.setText(rSt);
            }
            if (obj instanceof Spinner) {
                Spinner v = (Spinner) obj;
                UntisID = preferencesa.getInt(String.valueOf(v.getId()), 0);
                if(UntisID < 6) // 6 and 7 open the add-status dialog
                  v.setSelection(UntisID);
            }
        }
    }
    /**
     * Mirrors LoadUserData: it stores the current text of every text view and edit, and the
     * position of every spinner in the four lists, under the view id.
     */
    private void SaveUserLastData()
    {
        SharedPreferences preferencesa = getPreferences(MODE_PRIVATE);
        SharedPreferences.Editor editora = preferencesa.edit();

      for (Object obj : exCtrlA) {
        if (obj instanceof TextView) {
            TextView v = (TextView) obj;
            String ct = v.getText().toString();
            editora.putString(String.valueOf(v.getId()), ct);
        }
        if (obj instanceof EditText) {
            EditText v = (EditText) obj;
            String ct = v.getText().toString();
            editora.putString(String.valueOf(v.getId()), ct);
        }
          if (obj instanceof Spinner) {
              Spinner v = (Spinner) obj;
              int UntisID = v.getSelectedItemPosition();
              editora.putInt(String.valueOf(v.getId()), UntisID);

          }
      }
        for (Object obj : exCtrlB) {
            if (obj instanceof TextView) {
                TextView v = (TextView) obj;
                String ct = v.getText().toString();
                editora.putString(String.valueOf(v.getId()), ct);
            }
            if (obj instanceof EditText) {
                EditText v = (EditText) obj;
                String ct = v.getText().toString();
                editora.putString(String.valueOf(v.getId()), ct);
            }
            if (obj instanceof Spinner) {
                Spinner v = (Spinner) obj;
                int UntisID = v.getSelectedItemPosition();
                editora.putInt(String.valueOf(v.getId()), UntisID);

            }
        }

        for (Object obj : exCtrlC) {
            if (obj instanceof TextView) {
                TextView v = (TextView) obj;
                String ct = v.getText().toString();
                editora.putString(String.valueOf(v.getId()), ct);
            }
            if (obj instanceof EditText) {
                EditText v = (EditText) obj;
                String ct = v.getText().toString();
                editora.putString(String.valueOf(v.getId()), ct);
            }
            if (obj instanceof Spinner) {
                Spinner v = (Spinner) obj;
                int UntisID = v.getSelectedItemPosition();
                editora.putInt(String.valueOf(v.getId()), UntisID);

            }
        }

        for (Object obj : exCtrlP) {
            if (obj instanceof TextView) {
                TextView v = (TextView) obj;
                String ct = v.getText().toString();
                editora.putString(String.valueOf(v.getId()), ct);
            }
            if (obj instanceof EditText) {
                EditText v = (EditText) obj;
                String ct = v.getText().toString();
                editora.putString(String.valueOf(v.getId()), ct);
            }
            if (obj instanceof Spinner) {
                Spinner v = (Spinner) obj;
                int UntisID = v.getSelectedItemPosition();
                // Line spinner positions above 7 are not written, so any earlier stored value for
                // that key stays in place.
                if(UntisID <= 7) {
                    editora.putInt(String.valueOf(v.getId()), UntisID);
                }
            }
        }
          // apply() updates the in-memory preferences at once and writes them to disk in the
          // background.
          editora.apply();
    }
    /**
     * Every toggle also enables or disables Next, so Next can be used only while the box is
     * checked.
     */
    public void OnUserVerifyClicked(View view) {
        checkBoxTextView.toggle();
        buttonNext.setEnabled(checkBoxTextView.isChecked() ? true : false);
        checkBoxTextView.setCheckMarkDrawable(checkBoxTextView.isChecked() ? R.drawable.ic_checked : R.drawable.ic_uncheck);
    }
   /**
    * Every toggle, on or off, resets the body to the default text, and the edit is enabled only
    * while the box is checked. CheckUserErrors needs at least 39 characters in the body.
    */
   public void OnUserVerifyEditBodayClicked(View view) {
       checkboxEditBodayText.toggle();
       checkboxEditBodayText.setCheckMarkDrawable(checkboxEditBodayText.isChecked() ? R.drawable.ic_editbody_checked : R.drawable.ic_editbody_unchecked);
       EditText edit = findViewById(R.id.editText_BodyText) ;
       edit.setText(getString(R.string.DefaultTxtSendString));
       edit.setEnabled(checkboxEditBodayText.isChecked() ?  true : false);
    }
    /**
     * Keeps bSendmebackup in step with the backup box.
     */
    public void OnUserSendmeBackup(View view) {
        checkedTextViews_sndbackup.toggle();
        checkedTextViews_sndbackup.setCheckMarkDrawable(checkedTextViews_sndbackup.isChecked() ? R.drawable.ic_checked : R.drawable.ic_uncheck);
        bSendmebackup = checkedTextViews_sndbackup.isChecked() ? true : false;
    }
    /**
     * Unchecked, the curve fields get the fixed values 0, 0, - and 0. Checked, they are cleared
     * for entry and both curve spinners are set to position 3, whose listener may refill an empty
     * edit.
     */
    public void OnUserVerifyCarveEditValues(View view){
        checkboxEditCarvevalues.toggle();
        checkboxEditCarvevalues.setCheckMarkDrawable(checkboxEditCarvevalues.isChecked() ? R.drawable.ic_editbody_checked : R.drawable.ic_editbody_uncheckedwhite);

        if(!checkboxEditCarvevalues.isChecked()) {
            ((EditText) GetControlAny(R.id.editText_CuraveUnit1)).setText("0");
            ((EditText) GetControlAny(R.id.editText_CuraveUnit2)).setText("0");
            ((EditText) GetControlAny(R.id.editText_CuraveLakeReport)).setText("-");
            ((EditText) GetControlAny(R.id.editText_CuraveTotalProduct)).setText("0");
        }
        else
        {
            ((EditText) GetControlAny(R.id.editText_CuraveUnit1)).setText("");
            ((EditText) GetControlAny(R.id.editText_CuraveUnit2)).setText("");
            ((EditText) GetControlAny(R.id.editText_CuraveLakeReport)).setText("");
            ((EditText) GetControlAny(R.id.editText_CuraveTotalProduct)).setText("");
            ((Spinner)GetControlAny(R.id.spinner_CuraveUnit1)).setSelection(3);
            ((Spinner)GetControlAny(R.id.spinner_CuraveUnit2)).setSelection(3);

        }
    }

    /**
     * After a successful send it stores the sender settings and then the field values.
     * LoadPreferences(true) calls finish(), but that only schedules the close, so SaveUserLastData
     * still runs. A failed send changes nothing.
     */
    public void onEmailSent( boolean bstatus) {
        if(bstatus) {
            LoadPreferences(true);
            SaveUserLastData();
        }
    }
    /**
     * Returns true unless some EditText in the list has text. Other entries are ignored, and an
     * empty list yields true.
     */
    private boolean IsUserDataEmpty( List<Object>  Ctrl )
    {
        boolean bfound = true;

        for (int i = 0;i < Ctrl.size();i++)
        {
            if (Ctrl.get(i) instanceof EditText) {
                if(!((EditText)Ctrl.get(i)).getText().toString().isEmpty())
                {
                    bfound = false;
                    break;
                }
            }
        }
        return bfound;
    }
    /**
     * True only when no edit in any of the four lists has text. It stops at the first list that
     * has some.
     */
    private boolean IsUserSafeToExit()
    {
        boolean bfound = false;
        bfound = IsUserDataEmpty(exCtrlA);
        if(bfound)
            bfound =IsUserDataEmpty(exCtrlB);
        if(bfound)
            bfound =IsUserDataEmpty(exCtrlC);
        if(bfound)
            bfound =IsUserDataEmpty(exCtrlP);

        return bfound;
    }
    /**
     * The superclass method is not called, so Back never closes the activity directly. The dialog
     * always appears, and only its cancel button, labelled with the OKText string, finishes the
     * activity. The warning text is filled in only when some field holds data.
     */
    @Override
    public void onBackPressed() {
        boolean bSafeToExit = IsUserSafeToExit();
                new SweetAlertDialog(mainActivity, SweetAlertDialog.WARNING_TYPE)
                        .setTitleText(getString(R.string.Warring))
                        .setContentText(bSafeToExit ? "" : getString(R.string.TextWarring))
                        .setConfirmText(getString(R.string.No))
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog swAdialog) {
                                swAdialog.dismissWithAnimation();
                            }
                        })
                        .setCancelButton(getString(R.string.OKText), new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog swAdialog) {
                                swAdialog.dismissWithAnimation();
                                mainActivity.finish();
                            }
                        })
                        .show();


    }
    /**
     * True when the input type has both the signed and the decimal number flags:
     * number|signed|decimal gives true, number|decimal gives false. Such fields, like the curve
     * lake report, get the missing-or-ignored error text instead of the plain missing one.
     */
    private boolean IsEditPossibleToIgnoredData(EditText e1)
    {
        return ((e1.getInputType() & InputType.TYPE_NUMBER_FLAG_SIGNED) == InputType.TYPE_NUMBER_FLAG_SIGNED) && ((e1.getInputType() & InputType.TYPE_NUMBER_FLAG_DECIMAL) == InputType.TYPE_NUMBER_FLAG_DECIMAL);
    }
    /**
     * Marks the edit at the given position of list A, B or C when it is empty, focuses it and
     * returns true; a filled edit has any error cleared. A failed cast, such as on a total string
     * or a spinner, is caught and shown as a toast, and the method returns false.
     */
    private  boolean SetErrorRequest(int indexElemnst, TYPEMODE e)
    {
        boolean bfoundError = false;
        try {

            EditText obj = null;

            if(e == TYPEMODE.MAINS)
                obj = (EditText) exCtrlA.get(indexElemnst);
            if(e == TYPEMODE.CURVE)
                obj = (EditText) exCtrlB.get(indexElemnst);
            if(e == TYPEMODE.TANZIMI)
                obj = (EditText) exCtrlC.get(indexElemnst);

            if (obj instanceof EditText) {
                if (obj.getText().toString().isEmpty() && obj.getHint() != getString(R.string.notes)) {
                    if (IsEditPossibleToIgnoredData(obj) || obj.getId() == R.id.editText_CuraveLakeReport)
                        obj.setError(getString(R.string.EroorMissingRequiredOrIngored));
                    else
                        obj.setError(getString(R.string.ErrorMissingRequired));
                    obj.requestFocus();
                    bfoundError = true;
                }
                else {
                    if (obj.getError() != null) {
                        obj.setError(null);
                        obj.clearFocus();
                    }
                }
            }
        }
        catch (Exception e1)
        {

            Showinfo(e1.getMessage());
        }

        return bfoundError;
    }
    /**
     * Empty text passes, which keeps the optional Bcc and Cc fields valid when blank. Otherwise
     * the whole string must match: dot-separated parts of letters, digits, underscore and hyphen,
     * then an at sign, then dot-separated alphanumeric labels, then a final dot and at least two
     * letters.
     */
    public boolean emailValidator(final String email){

        Pattern pattern;
        Matcher matcher;

        final String EMAIL_PATTERN = "^[_A-Za-z0-9-]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
        if(!email.isEmpty())
        {
            pattern = Pattern.compile(EMAIL_PATTERN,Pattern.CASE_INSENSITIVE);
            matcher = pattern.matcher(email);
            return matcher.matches();
        }
       return true;
    }
    /**
     * Runs the checks group by group and returns true at the first group with a problem. The order
     * is: value fields of A, B and C; engineer name; sender, password, subject and To; then the
     * optional addresses and the body. Each failing field gets an error mark and focus; false
     * means everything passed.
     */
    private boolean CheckUserErrors()
    {
        // With the lists built in onCreate, the loops visit positions 0-13 of A (28/2), 0-4 of B
        // ((9+1)/2) and 0-9 of C (20/2), each skipping its total string.
        boolean bfound = false;
        // check the first half of each list, rounded up, for missing values
        for (int i=0;i < exCtrlA.size()/2;i++)
        {
            if (i != 4) { // skip the total entry
                bfound = SetErrorRequest(i, TYPEMODE.MAINS);
            }
            if(bfound)
                break;
        }
        if(!bfound)
        {
            for (int i=0;i < (exCtrlB.size()+1)/2;i++)
            {
                if (i != 2) { // skip the total entry
                    bfound = SetErrorRequest(i, TYPEMODE.CURVE);
                }
                if(bfound)
                    break;
            }
        }
        if(!bfound)
        {
            for (int i = 0; i < exCtrlC.size() / 2; i++)
            {
                if (i != 4) { // skip the total entry
                    bfound = SetErrorRequest(i, TYPEMODE.TANZIMI);
                }
                if(bfound)
                    break;
            }
        }
        // Check Engineername
        if(!bfound)
        {
            EditText v = (EditText)GetControlAny(R.id.editText_Engineername,false);
            if (v.getText().toString().isEmpty())
            {
                v.setError(getString(R.string.ErrorMissingRequired));
                v.requestFocus();
                bfound = true;
            }
            else
            {
                // The name passes once a non-space character appears after a space that itself
                // follows a non-space character. For ab cd, the space is counted after two letters
                // and c sets bhasOkay. Both abcd with a trailing space and abcd with a leading
                // space fail.
                char[] sB= v.getText().toString().toCharArray();
                // a valid name needs a word, a space, then another word
                int nSpaceCount = 0;
                int ncharsCount = 0;
                boolean bhasOkay = false;
                for (int  j=0;j<sB.length;j++)
                {

                    if(sB[j] != ' ')
                        ncharsCount++;
                    if(ncharsCount > 0 && sB[j] == ' ')
                        nSpaceCount++;
                    if(nSpaceCount > 0 && ncharsCount > 0) {
                        if (sB[j] == ' ')
                            continue;
                        if (sB[j] != ' ')
                            bhasOkay = true;
                    }
                }
                if(bhasOkay)
                    v.setError(null);
                else {
                    v.setError(getString(R.string.EngineernameInVlad));
                    v.requestFocus();
                    bfound = true;
                }

                }
        }
        if(!bfound)
        {

            // From, password, subject and To are all checked even after one of them fails, so each
            // gets its own mark and focus ends on the last failing field.
            EditText v = (EditText) GetControlAny(R.id.editText_From,false);
            if (v.getText().toString().isEmpty()) {
                v.setError(getString(R.string.ErrorMissingRequired));
                v.requestFocus();
                bfound = true;
            }
            else if(!emailValidator( v.getText().toString()  + getString(R.string.GmailMark))) {
                // The From value is validated with the GmailMark suffix appended, the same full
                // address later used as the sender.
                v.setError(getString(R.string.ErrorInvalidTextRequired));
                v.requestFocus();
                bfound = true;
            }
            else
                v.setError(null);
            v = (EditText) GetControlAny(R.id.editText_Password,false);

            if (v.getText().toString().isEmpty()) {
                v.setError(getString(R.string.ErrorMissingRequired));
                v.requestFocus();
                bfound = true;
            }
            else
                v.setError(null);
            v =(EditText) GetControlAny(R.id.editText_Subject,false);
            if (v.getText().toString().isEmpty()) {
                v.setError(getString(R.string.ErrorMissingRequired));
                v.requestFocus();
                bfound = true;
            }
            else
                v.setError(null);
            v = (EditText) GetControlAny(R.id.editText_TO,false);
            if (v.getText().toString().isEmpty()) {
                v.setError(getString(R.string.ErrorMissingRequired));
                v.requestFocus();
                bfound = true;
            }
            else  if(!emailValidator( v.getText().toString())) {
                v.setError(getString(R.string.ErrorInvalidTextRequired));
                v.requestFocus();
                bfound = true;
            }
            else {
                v.setError(null);

            }
        }
        //Anyway check valid email address
        if(!bfound)
        {
            // The optional addresses are checked one at a time, stopping at the first invalid one.
            // Blank fields pass, because emailValidator accepts empty text.
            EditText v = (EditText)GetControlAny(R.id.editText_Bcc,false);
            if(!emailValidator( v.getText().toString())) {
                v.setError(getString(R.string.ErrorInvalidTextRequired));
                v.requestFocus();
                bfound = true;
            }
            else
                v.setError(null);

            if(!bfound) {
                v = (EditText) GetControlAny(R.id.editText_1Bcc,false);
                if (!emailValidator(v.getText().toString())) {
                    v.setError(getString(R.string.ErrorInvalidTextRequired));
                    v.requestFocus();
                    bfound = true;
                } else
                    v.setError(null);
            }
            if(!bfound) {
                v = (EditText) GetControlAny(R.id.editText_2Bcc,false);
                if (!emailValidator(v.getText().toString())) {
                    v.setError(getString(R.string.ErrorInvalidTextRequired));
                    v.requestFocus();
                    bfound = true;
                } else
                    v.setError(null);
            }
            if(!bfound) {
                v = (EditText) GetControlAny(R.id.editText_Cc,false);
                if (!emailValidator(v.getText().toString())) {
                    v.setError(getString(R.string.ErrorInvalidTextRequired));
                    v.requestFocus();
                    bfound = true;
                } else
                    v.setError(null);
            }
            if(!bfound) {
                v = (EditText) GetControlAny(R.id.editText_BodyText,false);
                if (v.getText().toString().isEmpty()) {
                    v.setError(getString(R.string.ErrorMissingRequired));
                    v.requestFocus();
                    bfound = true;
                }
               else if (v.getText().toString().length() < 39) {
                    // A body shorter than 39 characters is refused; exactly 39 passes.
                    v.setError(getString(R.string.ErrorNotEnoughEmailBoday));
                    v.requestFocus();
                    bfound = true;
                }
                else
                    v.setError(null);
            }
        }
        return bfound;// false = no errors
    }


    /**
     * Pre-fills the value edit paired with a unit spinner, taken from list A, B or C at the given
     * position, but only when that edit is empty. Status entries 2, 3 and 4 of Units_Statuts give
     * 0, entry 5 gives -2, and any other entry leaves the edit empty. For entries 2 to 5 the error
     * mark is also cleared.
     */
    private void SetItemTextById(int indexElemnst, AdapterView<?> parent, int pos,TYPEMODE e)
    {
        EditText obj = null;

        if(e == TYPEMODE.MAINS)
            obj = (EditText) exCtrlA.get(indexElemnst);
        if(e == TYPEMODE.CURVE)
            obj = (EditText) exCtrlB.get(indexElemnst);
        if(e == TYPEMODE.TANZIMI)
            obj = (EditText) exCtrlC.get(indexElemnst);


        String strSelect = parent.getItemAtPosition(pos).toString();
        String[] Status = getResources().getStringArray(R.array.Units_Statuts);
        // The comparison is by text, so it relies on the selected item's toString matching the
        // resource array entry exactly.
        if(  strSelect.equals(Status[2]) || strSelect.equals(Status[3]) || strSelect.equals(Status[4])) {
            if( obj.getText().length() == 0)
                obj.setText("0");
            obj.setError(null);
        }
        else if(  strSelect.equals(Status[5]) ){
            if( obj.getText().length() == 0)
                obj.setText("-2");
            obj.setError(null);
        }
        else {
            // setText on an empty edit still fires GenralTextWachter, which recomputes the totals.
            if( obj.getText().length() == 0)
                obj.setText("");
       }

        // Picking the ChooseStatus entry jumps to position 1, which fires the listener again for
        // that position.
        if(strSelect.equals(this.getString(R.string.ChooseStatus))) {
            parent.setSelection(1);
        }
    }
    /**
     * For a line spinner, entries 6 and 7 of Powerlines_Statuts open the dialog that appends a new
     * entry. The spinner is looked up again by the id passed in as ispinner.
     */
    private void SetItemTextById(  AdapterView<?> parent, int pos,int ispinner)
    {

        String strSelect = parent.getItemAtPosition(pos).toString();
        String[] Status = getResources().getStringArray(R.array.Powerlines_Statuts);
        if(  strSelect.equals(Status[7]) || strSelect.equals(Status[6])  ) {
            try {
                Spinner spinnerUnitChanged = (Spinner)GetControlAny(ispinner);
                showCustomAddNewValueDialog(spinnerUnitChanged);
            }catch (Exception e)
            {
                Showinfo(e.getMessage());
            }
        }

    }
    /**
     * Maps each unit spinner id to its list and to the position of its paired edit: 0-3 in A and
     * C, 0-1 in B. The ten line spinners fall through to the default branch. The listener also
     * runs for selections made in code, such as those in onCreate, LoadUserData and
     * SetItemTextById.
     */
    AdapterView.OnItemSelectedListener onItemSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
          switch (parent.getId())
          {
              case R.id.spinner_Unit1:
                  SetItemTextById(0,parent,pos,TYPEMODE.MAINS);
                   break;
              case R.id.spinner_Unit2:
                  SetItemTextById(1,parent,pos,TYPEMODE.MAINS);
                  break;
              case R.id.spinner_Unit3:
                  SetItemTextById(2,parent,pos,TYPEMODE.MAINS);
                  break;
              case R.id.spinner_Unit4:
                  SetItemTextById(3,parent,pos,TYPEMODE.MAINS);
                  break;
              case R.id.spinner_CuraveUnit1:
                  SetItemTextById(0,parent,pos,TYPEMODE.CURVE);
                  break;
              case R.id.spinner_CuraveUnit2:
                  SetItemTextById(1,parent,pos,TYPEMODE.CURVE);
                  break;
              case R.id.spinner_TanzimiUnit1:
                  SetItemTextById(0,parent,pos,TYPEMODE.TANZIMI);
                  break;
              case R.id.spinner_TanzimiUnit2:
                  SetItemTextById(1,parent,pos,TYPEMODE.TANZIMI);
                  break;
              case R.id.spinner_TanzimiUnit3:
                  SetItemTextById(2,parent,pos,TYPEMODE.TANZIMI);
                  break;
              case R.id.spinner_TanzimiUnit4:
                  SetItemTextById(3,parent,pos,TYPEMODE.TANZIMI);
                  break;

              default:
                  SetItemTextById(parent,pos,parent.getId());
                  break;
          }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };
    /**
     * Attached only to edits registered with true. When one gains focus, SetOnFocus marks the
     * empty required edits listed before it.
     */
    private final View.OnFocusChangeListener GenralChangeFous = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if(hasFocus)
            SetOnFocus(v);
        }
    };
   /**
    * Plain id lookup; returns null when the id is not in the current layout.
    */
   private Object GetControlAny(int anyId)
   {
      return findViewById(anyId);
   }
    /**
     * Lookup that can also attach the shared watcher and focus listener. Anything that is not an
     * EditText is returned untouched.
     */
    private  Object GetControlAny(int anyId,boolean TextWachter)
    {
        Object obj = findViewById(anyId);
        if(TextWachter && obj instanceof EditText)
        {
            EditText v = (EditText)obj;
            v.addTextChangedListener(GenralTextWachter);
            v.setOnFocusChangeListener(GenralChangeFous);
        }
        return obj;
    }
    public TextView GetCtrlTxT(int id) {
        return findViewById(id);
    }
    /**
     * Produces the total strings kept at position 4 of A and C and position 2 of B.
     */
    public String ConvertIntToString( int nval)
    {
        return String.format("%d",nval);
    }
/**
 * Shows the total in that group's label and stores it in nToatlA, nToatlB or nToatlC, where the
 * Next handler picks it up. Any other mode changes nothing.
 */
public      void SetTextToalInfo(int nTotal, TYPEMODE e)
{
    if(e == TYPEMODE.MAINS) {
        GetCtrlTxT(R.id.textView_UnitsTotal).setText(String.format("المجموع : %d  ميكا واط ", nTotal));
        this.nToatlA = nTotal;
    }
    if(e == TYPEMODE.CURVE) {
        GetCtrlTxT(R.id.textView_CuraveUnitsTotal).setText(String.format("المجموع : %d  ميكا واط ", nTotal));
        this.nToatlB = nTotal;
    }
    if(e == TYPEMODE.TANZIMI) {
        GetCtrlTxT(R.id.textView_TanzimiUnitsTotal).setText(String.format("المجموع : %d  ميكا واط ", nTotal));
             this.nToatlC = nTotal;
    }

   }
    public void Showinfo(String strErrorMsg) {

    Toast.makeText(this,strErrorMsg,Toast.LENGTH_LONG).show();
  }

    /**
     * Reads a control's text by kind: 0 reads an EditText, 1 a TextView, and 2 the spinner's
     * selected item. Any other kind returns the literal text error.
     */
    private String GetStringFromCtrl( int CtrlId,int nType)
   {
       if(nType==0) {
           EditText ctrl = findViewById(CtrlId);
           return ctrl.getText().toString();
       }
       if(nType==1) {
           TextView ctrlt = findViewById(CtrlId);
           return ctrlt.getText().toString();
       }
       if(nType==2) {
           Spinner ctrlSp = findViewById(CtrlId);
           return ctrlSp.getSelectedItem().toString();
       }

           return "error";
   }
    /**
     * Updates the character count label under the body after each change.
     */
    private final TextWatcher BodayTextWachter = new TextWatcher() {
       @Override
       public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

       }

       @Override
       public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {


           if (charSequence != ""){
               textview_bodayLenght.setText(getString(R.string.BodayTextChar,charSequence.length()));
           }

       }

       @Override
       public void afterTextChanged(Editable editable) {

       }
   };
    /**
     * One watcher serves every registered edit, so the changed field is found by comparing the
     * Editable instance with each edit's Editable. Unit fields recompute their group total; the
     * other watched value fields only refresh error marks through SetEditErrors.
     */
    private final TextWatcher GenralTextWachter = new TextWatcher() {
       @Override
       public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

       }

       @Override
       public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

       }

       @Override
       public void afterTextChanged(Editable editable) {

          //Mains
           if(editable ==  ((EditText)exCtrlA.get(0)).getEditableText())
           {
               String rInfo = (((EditText)exCtrlA.get(0)).getText()).toString();

               try {
                   // Text that is not a whole number, including empty or decimal text, counts as
                   // 0, and negative values are raised to 0. With unit fields 120, 80, empty and
                   // -5, the total is 120+80+0+0 = 200.
                   _ntotalMainLoad[0] = Integer.parseInt(rInfo);

               } catch (NumberFormatException e) {
                   _ntotalMainLoad[0] = 0;

               }
               finally {
                   // finally runs on both paths, so the total and the error marks update whether
                   // or not parsing succeeded.
                   _ntotalMainLoad[0] = Math.max(_ntotalMainLoad[0], 0) ;
                   int nToatal = _ntotalMainLoad[0] + _ntotalMainLoad[1] + _ntotalMainLoad[2] + _ntotalMainLoad[3]   ;
                   SetTextToalInfo(nToatal , TYPEMODE.MAINS);
                   SetEditErrors(0,TYPEMODE.MAINS);
               }
           }
           if(editable ==  ((EditText)exCtrlA.get(1)).getEditableText())
           {
               String rInfo = (((EditText)exCtrlA.get(1)).getText()).toString();
               try {
                   _ntotalMainLoad[1] = Integer.parseInt(rInfo);
               } catch (NumberFormatException e) {
                   _ntotalMainLoad[1] = 0;
               }
               finally {
                   _ntotalMainLoad[1] = Math.max(_ntotalMainLoad[1], 0) ;
                   int nToatal = _ntotalMainLoad[0] + _ntotalMainLoad[1] + _ntotalMainLoad[2] + _ntotalMainLoad[3];
                   SetTextToalInfo(nToatal, TYPEMODE.MAINS);
                   SetEditErrors(1,TYPEMODE.MAINS);
               }

           }
           if(editable ==  ((EditText)exCtrlA.get(2)).getEditableText())
           {
               String rInfo = (((EditText)exCtrlA.get(2)).getText()).toString();
               try {
                   _ntotalMainLoad[2] = Integer.parseInt(rInfo);
               } catch (NumberFormatException e) {
                   _ntotalMainLoad[2] = 0;
               }
               finally {
                   _ntotalMainLoad[2] = Math.max(_ntotalMainLoad[2], 0) ;
                   int nToatal = _ntotalMainLoad[0] + _ntotalMainLoad[1] + _ntotalMainLoad[2] + _ntotalMainLoad[3];
                   SetTextToalInfo(nToatal, TYPEMODE.MAINS);
                   SetEditErrors(2,TYPEMODE.MAINS);
               }
           }
           if(editable ==  ((EditText)exCtrlA.get(3)).getEditableText())
           {
               String rInfo = (((EditText)exCtrlA.get(3)).getText()).toString();
               try {
                   _ntotalMainLoad[3] = Integer.parseInt(rInfo);
               } catch (NumberFormatException e) {
                   _ntotalMainLoad[3] = 0;
               }
               finally {
                   _ntotalMainLoad[3] = Math.max(_ntotalMainLoad[3], 0) ;
                   int nToatal = _ntotalMainLoad[0] + _ntotalMainLoad[1] + _ntotalMainLoad[2] + _ntotalMainLoad[3];
                   SetTextToalInfo(nToatal, TYPEMODE.MAINS);
                   SetEditErrors(3,TYPEMODE.MAINS);
               }
           }
           // index 4 holds the total string, not an edit
           if(editable ==  ((EditText)exCtrlA.get(5)).getEditableText())
           {
               SetEditErrors(5,TYPEMODE.MAINS);
           }
           if(editable ==  ((EditText)exCtrlA.get(6)).getEditableText())
           {
               SetEditErrors(6,TYPEMODE.MAINS);
           }
           if(editable ==  ((EditText)exCtrlA.get(7)).getEditableText())
           {
               SetEditErrors(7,TYPEMODE.MAINS);
           }
           if(editable ==  ((EditText)exCtrlA.get(8)).getEditableText())
           {
               SetEditErrors(8,TYPEMODE.MAINS);
           }
           if(editable ==  ((EditText)exCtrlA.get(9)).getEditableText())
           {
               SetEditErrors(9,TYPEMODE.MAINS);
           }
           if(editable ==  ((EditText)exCtrlA.get(10)).getEditableText())
           {
               SetEditErrors(10,TYPEMODE.MAINS);
           }
           if(editable ==  ((EditText)exCtrlA.get(11)).getEditableText())
           {
               SetEditErrors(11,TYPEMODE.MAINS);
           }
           if(editable ==  ((EditText)exCtrlA.get(12)).getEditableText())
           {
               SetEditErrors(12,TYPEMODE.MAINS);
           }
           // end Mains
           //Curve
           if(editable ==  ((EditText)exCtrlB.get(0)).getEditableText())
           {
               String rInfo = (((EditText)exCtrlB.get(0)).getText()).toString();
               try {
                   _ntotalCurveLoad[0] = Integer.parseInt(rInfo);
               } catch (NumberFormatException e) {
                   _ntotalCurveLoad[0] = 0;
               }
               finally {
                   _ntotalCurveLoad[0] = Math.max(_ntotalCurveLoad[0], 0) ;
                   // The curve total is just the two curve unit values: 30 and 45 give 75.
                   int nToalCurv = _ntotalCurveLoad[0] + _ntotalCurveLoad[1];
                   SetTextToalInfo(nToalCurv,TYPEMODE.CURVE);
                   SetEditErrors(0,TYPEMODE.CURVE);
               }
           }
           if(editable ==  ((EditText)exCtrlB.get(1)).getEditableText())
           {
               String rInfo = (((EditText)exCtrlB.get(1)).getText()).toString();
               try {
                   _ntotalCurveLoad[1] = Integer.parseInt(rInfo);
               } catch (NumberFormatException e) {
                   _ntotalCurveLoad[1] = 0;
               }
               finally {
                   _ntotalCurveLoad[1] = Math.max(_ntotalCurveLoad[1], 0) ;
                   int nToalCurv = _ntotalCurveLoad[0] + _ntotalCurveLoad[1];
                   SetTextToalInfo(nToalCurv,TYPEMODE.CURVE);
                   SetEditErrors(1,TYPEMODE.CURVE);
               }
           }
           // index 2 holds the total string, not an edit
           if(editable ==  ((EditText)exCtrlB.get(3)).getEditableText())
           {
               SetEditErrors(3,TYPEMODE.CURVE);
           }
           if(editable ==  ((EditText)exCtrlB.get(4)).getEditableText())
           {
               SetEditErrors(4,TYPEMODE.CURVE);
           }
           //END Curve
           //Tanzimi
           if(editable ==  ((EditText)exCtrlC.get(0)).getEditableText())
           {
               // Same parsing and clamping as the A unit fields, summed over the four C unit
               // edits.
               String rInfo = (((EditText)exCtrlC.get(0)).getText()).toString();
               try {
                   _ntotalTanzimiLoad[0] = Integer.parseInt(rInfo);

               } catch (NumberFormatException e) {
                   _ntotalTanzimiLoad[0] = 0;
               }
               finally {
                   _ntotalTanzimiLoad[0] = Math.max(_ntotalTanzimiLoad[0], 0) ;
                   int nToatal = _ntotalTanzimiLoad[0] + _ntotalTanzimiLoad[1] + _ntotalTanzimiLoad[2] + _ntotalTanzimiLoad[3];
                   SetTextToalInfo(nToatal, TYPEMODE.TANZIMI);
                   SetEditErrors(0,TYPEMODE.TANZIMI);
               }
           }

           if(editable ==  ((EditText)exCtrlC.get(1)).getEditableText())
           {
               String rInfo = (((EditText)exCtrlC.get(1)).getText()).toString();
               try {
                   _ntotalTanzimiLoad[1] = Integer.parseInt(rInfo);
               } catch (NumberFormatException e) {
                   _ntotalTanzimiLoad[1] = 0;
               }
               finally {
                   _ntotalTanzimiLoad[1] = Math.max(_ntotalTanzimiLoad[1], 0) ;
                   int nToatal = _ntotalTanzimiLoad[0] + _ntotalTanzimiLoad[1] + _ntotalTanzimiLoad[2] + _ntotalTanzimiLoad[3];
                   SetTextToalInfo(nToatal, TYPEMODE.TANZIMI);
                   SetEditErrors(1,TYPEMODE.TANZIMI);
               }
           }
           if(editable ==  ((EditText)exCtrlC.get(2)).getEditableText())
           {
               String rInfo = (((EditText)exCtrlC.get(2)).getText()).toString();
               try {
                   _ntotalTanzimiLoad[2] = Integer.parseInt(rInfo);
               } catch (NumberFormatException e) {
                   _ntotalTanzimiLoad[2] = 0;
               }
               finally {
                   _ntotalTanzimiLoad[2] = Math.max(_ntotalTanzimiLoad[2], 0) ;
                   int nToatal = _ntotalTanzimiLoad[0] + _ntotalTanzimiLoad[1] + _ntotalTanzimiLoad[2] + _ntotalTanzimiLoad[3];
                   SetTextToalInfo(nToatal, TYPEMODE.TANZIMI);
                   SetEditErrors(2,TYPEMODE.TANZIMI);
               }
          }
           if(editable ==  ((EditText)exCtrlC.get(3)).getEditableText())
           {
               String rInfo = (((EditText)exCtrlC.get(3)).getText()).toString();
               try {
                   _ntotalTanzimiLoad[3] = Integer.parseInt(rInfo);
               } catch (NumberFormatException e) {
                   _ntotalTanzimiLoad[3] = 0;
               }
               finally {
                   _ntotalTanzimiLoad[3] = Math.max(_ntotalTanzimiLoad[3], 0) ;
                   int nToatal = _ntotalTanzimiLoad[0] + _ntotalTanzimiLoad[1] + _ntotalTanzimiLoad[2] + _ntotalTanzimiLoad[3];
                   SetTextToalInfo(nToatal, TYPEMODE.TANZIMI);
                   SetEditErrors(3,TYPEMODE.TANZIMI);
               }
           }
           // Positions 5-8 of C are watched non-unit values and only refresh error marks.
           if(editable ==  ((EditText)exCtrlC.get(5)).getEditableText())
           {
               SetEditErrors(5,TYPEMODE.TANZIMI);
           }
           if(editable ==  ((EditText)exCtrlC.get(6)).getEditableText())
           {
               SetEditErrors(6,TYPEMODE.TANZIMI);
           }
           if(editable ==  ((EditText)exCtrlC.get(7)).getEditableText())
           {
               SetEditErrors(7,TYPEMODE.TANZIMI);
           }
           if(editable ==  ((EditText)exCtrlC.get(8)).getEditableText())
           {
               SetEditErrors(8,TYPEMODE.TANZIMI);
           }
           //End Tanzimi
       }
   };
    /**
     * True only when there is an active network reported as connected; no server is contacted.
     */
    public  boolean isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnected();
    }
    /**
     * With true, saves the sender settings and a last-submission line to the activity's
     * preferences under fixed keys, sets bSavedData and closes the activity. With false, reads the
     * same keys back into the eight fields, except those whose link reads Cancel., and shows or
     * hides the last-submission line.
     */
    public void LoadPreferences(boolean bUpdate)
    {
        if(bUpdate) {
            try {
                SharedPreferences preferencesa = getPreferences(MODE_PRIVATE);
                SharedPreferences.Editor editora = preferencesa.edit();
                String userName = GetStringFromCtrl(R.id.editText_From,0);
                String password = GetStringFromCtrl(R.id.editText_Password,0);
                String Subjects = GetStringFromCtrl(R.id.editText_Subject,0);
                String EmailTo = GetStringFromCtrl(R.id.editText_TO,0);
                String Bcc = GetStringFromCtrl(R.id.editText_Bcc,0);
                String Bcc1 = GetStringFromCtrl(R.id.editText_1Bcc,0);
                String Bcc2 = GetStringFromCtrl(R.id.editText_2Bcc,0);
                String Cc = GetStringFromCtrl(R.id.editText_Cc,0);
                String EngrName = GetStringFromCtrl(R.id.editText_Engineername,0);
                String DateReports = GetStringFromCtrl(R.id.textViewDate,1);
                // The stored line is built through a string resource from the report date, a dash
                // and the engineer name. It appears in textViewSubmitInfo on the next start.
                String textInfo = getString(R.string.LastUserSubmitedInfo, DateReports + "-", EngrName);
                editora.putString("From", userName);
                editora.putString("Password", password);
                editora.putString("Subject", Subjects);

                editora.putString("EmailTo", EmailTo);
                editora.putString("BBc", Bcc);
                editora.putString("BBc1", Bcc1);
                editora.putString("BBc2", Bcc2);
                editora.putString("CC", Cc);

                editora.putString("LASTENGR", textInfo);

                editora.apply();
                bSavedData = bUpdate;
                // finish() only schedules the close; the caller still continues with its next
                // statement.
                this.finish();
            }
            catch (Exception e)
            {
                Showinfo("Saved user's authorized data:failed");
            }
        }
        else {

            try {

                SharedPreferences preferences = getPreferences(MODE_PRIVATE);
                String userName = preferences.getString("From", "");
                String password = preferences.getString("Password", "");
                String Subjects = preferences.getString("Subject", "");

                String EmailTo = preferences.getString("EmailTo", "");
                String Bcc = preferences.getString("BBc", "");
                String Bcc1 = preferences.getString("BBc1", "");
                String Bcc2 = preferences.getString("BBc2", "");
                String Cc = preferences.getString("CC", "");
                String EngrName = preferences.getString("LASTENGR", "");

                // A field in edit mode shows Cancel. in its link and is left alone, so the user's
                // typing is not overwritten. The check compares plain text, so it depends on the
                // exact strings built in SetEditTextUserInfo.
                if (!((TextView) GetControlAny(R.id.textViewEdit1)).getText().toString().equals("Cancel."))
                   ((EditText) GetControlAny(R.id.editText_From)).setText(userName);
                if (!((TextView) GetControlAny(R.id.textViewEdit2)).getText().toString().equals("Cancel."))
                    ((EditText) GetControlAny(R.id.editText_Password)).setText(password);
                if (!((TextView) GetControlAny(R.id.textViewEdit3)).getText().toString().equals("Cancel."))
                    ((EditText) GetControlAny(R.id.editText_Subject)).setText(Subjects);

                if (!((TextView) GetControlAny(R.id.textViewEdit4)).getText().toString().equals("Cancel."))
                    ((EditText) GetControlAny(R.id.editText_TO)).setText(EmailTo);
                if (!((TextView) GetControlAny(R.id.textViewEdit5)).getText().toString().equals("Cancel."))
                    ((EditText) GetControlAny(R.id.editText_Bcc)).setText(Bcc);
                if (!((TextView) GetControlAny(R.id.textViewEdit6)).getText().toString().equals("Cancel."))
                    ((EditText) GetControlAny(R.id.editText_1Bcc)).setText(Bcc1);
                if (!((TextView) GetControlAny(R.id.textViewEdit7)).getText().toString().equals("Cancel."))
                    ((EditText) GetControlAny(R.id.editText_2Bcc)).setText(Bcc2);
                if (!((TextView) GetControlAny(R.id.textViewEdit8)).getText().toString().equals("Cancel."))
                    ((EditText) GetControlAny(R.id.editText_Cc)).setText(Cc);

                // An empty stored line means nothing has been submitted yet, so the info view is
                // hidden.
                if(!EngrName.isEmpty()) {
                    ((TextView) GetControlAny(R.id.textViewSubmitInfo)).setText(EngrName);
                    ((TextView) GetControlAny(R.id.textViewSubmitInfo)).setVisibility(View.VISIBLE);
                }
                else
                    ((TextView) GetControlAny(R.id.textViewSubmitInfo)).setVisibility(View.GONE);
            }
            catch (Exception e)
            {
                Showinfo("Loaded data:failed");
            }
        }
    }
   /**
    * Joins A, B and C into one list of 57 entries. For a focused view found there, it walks every
    * entry before it, marking empty required edits and clearing the rest. Focusing position 1 of B
    * (combined index 29) checks indices 28 down to 0, so empty A fields are marked too. Entries
    * that are not edits are skipped.
    */
   void SetOnFocus(View v)
   {   ArrayList<Object> exCtrABC = new ArrayList<>();
       exCtrABC.addAll(exCtrlA);
       exCtrABC.addAll(exCtrlB);
       exCtrABC.addAll(exCtrlC);

       if(exCtrABC.contains(GetControlAny(v.getId())))
       {
           int num = Math.max(exCtrABC.indexOf(GetControlAny(v.getId())),0);

           // Top List
           for (int i= num;i > 0;i--)
           {
               // num is reset from i on each pass, so the loop visits indices from just below the
               // focused one down to 0.
               num = i;
               --num;
               if(exCtrABC.get(num) instanceof EditText)
               {
                   EditText edit = (EditText)exCtrABC.get(num);
                   // Only empty, unfocused edits whose hint is not the notes string get a mark.
                   // Every other edit above the focused one has its error cleared.
                   if(edit.getText().toString().isEmpty() && !edit.hasFocus() && edit.getHint() != getString(R.string.notes))
                   {
                       if (IsEditPossibleToIgnoredData(edit) || edit.getId() == R.id.editText_CuraveLakeReport)
                           edit.setError(getString(R.string.EroorMissingRequiredOrIngored));
                       else
                           edit.setError(getString(R.string.ErrorMissingRequired));
                   }
                   else
                       edit.setError(null);

               }
           }
       }
       exCtrABC.clear();
   }
   /**
    * Keeps a one-field memory in rLastSvaveEdit. On each change it first re-checks the remembered
    * edit, marking it when empty and clearing it otherwise, and forgets it. It then remembers the
    * edit at the given position if that edit has focus. The focused field is thus checked from its
    * second change on, and a field the user leaves is checked once more when another watched field
    * changes.
    */
   void SetEditErrors(int indexElemnst,TYPEMODE e)
   {


       EditText obj = null;

       if(e == TYPEMODE.MAINS)
           obj = (EditText) exCtrlA.get(indexElemnst);
       if(e == TYPEMODE.CURVE)
           obj = (EditText) exCtrlB.get(indexElemnst);
       if(e == TYPEMODE.TANZIMI)
           obj = (EditText) exCtrlC.get(indexElemnst);
      if(rLastSvaveEdit != null) {
          if(rLastSvaveEdit.getText().toString().isEmpty())
          {
              rLastSvaveEdit.setError(getString(R.string.ErrorMissingRequired));
          }
          else
              rLastSvaveEdit.setError(null);
          rLastSvaveEdit = null;
      }
       if(obj.hasFocus() && rLastSvaveEdit == null)
           rLastSvaveEdit = obj;
   }
    /**
     * Asks for a new status text for the line spinners. Confirming with empty text, or with text
     * already in adapterPowerlines, keeps the dialog open with an error. Otherwise the text is
     * appended to the shared list, every line spinner is refreshed and the calling spinner selects
     * it. Cancel sets the spinner to position 0.
     */
    public void showCustomAddNewValueDialog(final Spinner spinner) {
        final EditText editText = new EditText(this);
       SweetAlertDialog alertDialog = new SweetAlertDialog(mainActivity, SweetAlertDialog.NORMAL_TYPE)
                .setTitleText(getString(R.string.AddingSpinner))
                .setContentText(getString(R.string.AddingContentsSpinner))
                .setConfirmText(getString(R.string.OKText))
                .setCancelText(getString(R.string.Cancel))
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog swAdialog) {

                        String strAdded = editText.getText().toString();
                        if(strAdded.isEmpty()) {
                            editText.setError(getString(R.string.ErrorMissingRequired));
                        }
                        else {
                            editText.setError(null);
                            try {
                                // indexOf compares with equals, so the duplicate check is exact
                                // and case-sensitive.
                                int nInexItem = adapterPowerlines.stringArrayList.indexOf(strAdded);
                                if(nInexItem != -1)
                                {
                                    editText.setError(getString(R.string.WarringItemIsFound));
                                    return;
                                }
                                else
                                    editText.setError(null);

                                adapterPowerlines.stringArrayList.add(strAdded);
                                adapterPowerlines.notifyDataSetChanged();
                                int newInteInex = adapterPowerlines.stringArrayList.indexOf(strAdded);
                                // The text was not in the list before, so indexOf finds the entry
                                // just appended at the end.
                                spinner.setSelection(newInteInex);
                                swAdialog.dismissWithAnimation();
                            }catch (Exception e)
                            {
                                if(adapterPowerlines != null) {
                                    Showinfo(e.getMessage());
                                }
                            }
                        }
                    }
                })

                .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog swAdialog) {
                        spinner.setSelection(0);
                        swAdialog.dismissWithAnimation();
                    }
                });
        // Not cancelable, so the dialog ends only through its buttons, and either button moves the
        // spinner off the entry that opened it.
        alertDialog.setCancelable(false);
        alertDialog.show();

        // The input edit is added after show(), once the dialog has built its views. It goes
        // directly below the content text, using ids looked up inside the dialog's own layout.
        LinearLayout layout = alertDialog.findViewById(R.id.loading);
        int indexOfInformation = layout.indexOfChild(layout.findViewById(R.id.content_text));
        ViewGroup.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(editText, indexOfInformation + 1, layoutParams);

    }
    private void ShowUserCustomDailog()
    {
        final  EditText editText = new EditText(this);
        TextView textView = new TextView(this);
        textView.setText("ولمدة ");
        final  EditText editText2 = new EditText(this);


        editText.setHint("التاريخ بدا الصيانة");
        editText2.setHint("المدة المطلوبة للصيانة");
        editText.setInputType(InputType.TYPE_CLASS_PHONE);
        editText2.setInputType(InputType.TYPE_CLASS_DATETIME);
        SweetAlertDialog alertDialog = new SweetAlertDialog(mainActivity, SweetAlertDialog.NORMAL_TYPE)
                .setContentText("صيانة سنوية:")
                .setConfirmText(getString(R.string.OKText))
                .setCancelText(getString(R.string.Cancel))
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog swAdialog) {

                        if (editText.getText().toString().isEmpty()) {
                            editText.setError(getString(R.string.ErrorMissingRequired));

                        } else {
                            editText.setError(null);
                        }
                    }
                })

                .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog swAdialog) {
                        swAdialog.dismissWithAnimation();
                    }
                });

        alertDialog.setCancelable(false);
        alertDialog.show();

        LinearLayout layout = alertDialog.findViewById(R.id.loading);
        int indexOfInformation = layout.indexOfChild(layout.findViewById(R.id.content_text));
        ViewGroup.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(editText, indexOfInformation + 1, layoutParams);
        layout.addView(textView, indexOfInformation + 2, layoutParams);
        layout.addView(editText2,indexOfInformation +3,layoutParams);

    }
}
