/*
 * Builds a report spreadsheet in the background by loading the bundled XLSX template R.raw.rpt,
 * copying values from four lists of form views or strings into fixed cells, and saving the result
 * as cacheDir/rpt. onPreExecute shows a progress dialog and clears the shared static state.
 * doInBackground runs read, update and write in order, each step only if the previous one
 * succeeded, and publishes messages that onProgressUpdate shows as the dialog title. onPostExecute
 * closes the dialog and passes the success flag to MainActivity. The static report date, engineer
 * name and full timestamp must be set before execute, since they are written into cells.
 */
package com.seltenia.javamailapi;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.text.InputType;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Objects;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

public class ExcelWriterXLS extends AsyncTask<ArrayList<Object>, Object, Object> {
    /**
     * Result flag set by each step of doInBackground and read in onPostExecute; because it is
     * static it is shared by every instance, and it is reset in onPreExecute.
     */
    private static boolean isFiletSuccess = false;
    private SweetAlertDialog statusDialog;
    private MainActivity ExcelActivity;
    @SuppressLint("StaticFieldLeak")
    private static XSSFWorkbook workbook = null;
    @SuppressLint("StaticFieldLeak")
    private static XSSFSheet sheet = null;
    /**
     * Absolute path of the last file written by CreateFileExcel, read through GetFullPathfile; it
     * is null until a write has run.
     */
    private static String strPathfile;
    /**
     * Callers set these before execute: the report date goes into the signature cell, the name is
     * formatted into the owner cell, and the full timestamp goes into the footer.
     */
    static String DateReportsubmited;
    static String Engeername;
    static String DateFullTimeSubmited;
    /**
     * Upper-case hex MD5 of the written output file, set by CreateFileExcel.
     */
    static String strModifiedMd5;

    public ExcelWriterXLS(MainActivity mActivity) {
        ExcelActivity = mActivity;
    }


    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // The dialog is created on the UI thread here and renamed by onProgressUpdate as the
        // background steps report progress.
        statusDialog = new SweetAlertDialog(ExcelActivity, SweetAlertDialog.PROGRESS_TYPE);
        statusDialog.setTitleText("Creating file...");
        statusDialog.setCancelable(true);
        statusDialog.show();
        isFiletSuccess = false;
        workbook = null;
        sheet = null;
    }

    @Override
    protected String doInBackground(ArrayList<Object>... values) {
        // execute must receive at least four lists; UpdateExistingExcel maps each list index to a
        // cell.
        ArrayList<Object> Rpt01 = values[0];
        ArrayList<Object> Rpt02 = values[1];
        ArrayList<Object> Rpt03 = values[2];
        ArrayList<Object> Rpt04 = values[3];
        try {
            publishProgress("Processing inputs....");
            // Only IOException is caught here and turned into a failure message; a later step is
            // skipped once the flag is false.
            isFiletSuccess = ReadResFileExcel(ExcelActivity.getResources());
            if (isFiletSuccess) {
                publishProgress("Updating its values...");
                isFiletSuccess = UpdateExistingExcel(Rpt01, Rpt02, Rpt03, Rpt04, ExcelActivity.getResources());
                publishProgress("Updating completed.");
            }
            if (isFiletSuccess) {
                publishProgress("Preparing Excel file...");
                isFiletSuccess = CreateFileExcel(ExcelActivity);
            }
        } catch (IOException e) {
            publishProgress("An error occurred in Excel File" + e.getMessage());
            isFiletSuccess = false;
        }
        return null;
    }

    @Override
    protected void onProgressUpdate(Object[] values) {
        super.onProgressUpdate(values);

        // Only the first published value is used, as the dialog title.
        statusDialog.setTitleText(values[0].toString());
    }

    @Override
    protected void onPostExecute(Object objPathfile) {
        super.onPostExecute(objPathfile);
        statusDialog.dismissWithAnimation();
        // objPathfile is always null here because doInBackground returns null; only the static
        // flag carries the result.
        ExcelActivity.OnFileExcelCreatedStatus(isFiletSuccess);
    }

    private boolean ReadResFileExcel(Resources resources) throws IOException {
        boolean fileOk = false;
        // Parses the template as an XLSX workbook; the method returns true only when sheet 0 is
        // present.
        InputStream inputStream = resources.openRawResource(R.raw.rpt);
        workbook = new XSSFWorkbook(inputStream);
        // Access the worksheet, so that we can update / modify it.
        sheet = workbook.getSheetAt(0);
        if (sheet != null) {
            fileOk = true;
        }
        return fileOk;
    }

    /**
     * Copies values into fixed template cells, with arguments (row, column, list index) using
     * zero-based indexes, so SetDataExcel(3, 2, 0, Rpt01) writes entry 0 of the first list to row
     * 3, column 2. The method always returns true; problems with single cells are handled inside
     * the helpers.
     */
    private boolean UpdateExistingExcel(ArrayList<Object> Rpt01, ArrayList<Object> Rpt02, ArrayList<Object> Rpt03, ArrayList<Object> Rpt04, Resources resources) throws IOException {
        //Drinking Water//
        SetDataExcel(3, 2, 0, Rpt01);//Raw
        SetDataExcel(4, 2, 1, Rpt01);
        SetDataExcel(5, 2, 2, Rpt01);
        SetDataExcel(6, 2, 3, Rpt01);
        SetDataExcel(7, 2, 4, Rpt01);
        // The six-argument form joins the EditText at index 5 with the unit string at index 4
        // through R.string.TotalProductValues; index 4 alone was already written to row 7, column
        // 2 above.
        SetDataExcel(7, 3, 5, 4, Rpt01, resources);
        SetDataExcel(8, 3, 6, Rpt01);
        SetDataExcel(9, 3, 7, Rpt01);
        SetDataExcel(10, 3, 8, Rpt01);
        SetDataExcel(11, 3, 9, Rpt01);
        SetDataExcel(12, 3, 10, Rpt01);
        SetDataExcel(16, 1, 11, Rpt01);
        SetDataExcel(17, 1, 12, Rpt01);
        SetDataExcel(3, 3, 13,  Rpt01);//Treated
        SetDataExcel(4, 3, 14,  Rpt01);
        SetDataExcel(5, 3, 15,  Rpt01);
        SetDataExcel(6, 3, 16,  Rpt01);
        SetDataExcel(8, 4, 17,  Rpt01);
        SetDataExcel(9, 4, 18,  Rpt01);
        SetDataExcel(10, 4, 19, Rpt01);
        SetDataExcel(11, 4, 20, Rpt01);
        SetDataExcel(12, 4, 21, Rpt01);
        SetDataExcel(16, 3, 22, Rpt01);
        SetDataExcel(17, 3, 23, Rpt01);
        SetDataExcel(3, 1, 24,  Rpt01);//Distribution
        SetDataExcel(4, 1, 25,  Rpt01);
        SetDataExcel(5, 1, 26,  Rpt01);
        SetDataExcel(6, 1, 27,  Rpt01);

        //Remark//
        SetDataExcel(20, 2, 0, Rpt02);//General
        SetDataExcel(21, 2, 1, Rpt02);
        SetDataExcel(22, 2, 2, Rpt02);
        // Same pairing for the remarks list: the EditText at index 3 with the unit string at index
        // 2.
        SetDataExcel(22, 3, 3, 2, Rpt02, resources);
        SetDataExcel(23, 3, 4, Rpt02);

        SetDataExcel(20, 3, 5, Rpt02);//Village A
        SetDataExcel(21, 3, 6, Rpt02);

        SetDataExcel(20, 1, 7, Rpt02);//Village B
        SetDataExcel(21, 1, 8, Rpt02);

        // The owner and date cells take the static fields set before execute rather than list
        // entries.
        SetDataExcel(49, 1, resources.getString(R.string.EngineerNameValue, ExcelWriterXLS.Engeername));//Owener Information
        SetDataExcel(51, 1, ExcelWriterXLS.DateReportsubmited);//Signature Date

        //Puddling//
        SetDataExcel(37, 3, 0, Rpt04);//PL Se
        SetDataExcel(38, 3, 1, Rpt04);
        SetDataExcel(39, 3, 2, Rpt04);
        SetDataExcel(40, 3, 3, Rpt04);
        SetDataExcel(41, 3, 4, Rpt04);
        SetDataExcel(42, 3, 5, Rpt04);
        SetDataExcel(43, 3, 6, Rpt04);
        SetDataExcel(44, 3, 7, Rpt04);
        SetDataExcel(45, 3, 8, Rpt04);
        SetDataExcel(46, 3, 9, Rpt04);

        SetDataExcel(37, 2, 10, Rpt04);//PU 1
        SetDataExcel(38, 2, 11, Rpt04);
        SetDataExcel(39, 2, 12, Rpt04);
        SetDataExcel(40, 2, 13, Rpt04);
        SetDataExcel(41, 2, 14, Rpt04);
        SetDataExcel(42, 2, 15, Rpt04);
        SetDataExcel(43, 2, 16, Rpt04);
        SetDataExcel(44, 2, 17, Rpt04);
        SetDataExcel(45, 2, 18, Rpt04);
        SetDataExcel(46, 2, 19, Rpt04);

        //Curaved Lake//
        SetDataExcel(26, 2, 0,  Rpt03);//C Sand
        SetDataExcel(27, 2, 1,  Rpt03);
        SetDataExcel(28, 2, 2,  Rpt03);
        SetDataExcel(29, 2, 3,  Rpt03);
        SetDataExcel(30, 2, 4,  Rpt03);
        // Same pairing for the lake list: the EditText at index 5 with the unit string at index 4.
        SetDataExcel(30, 3, 5,  4,  Rpt03, resources);
        SetDataExcel(31, 3, 6,  Rpt03);
        SetDataExcel(32, 3, 7,  Rpt03);
        SetDataExcel(33, 3, 8,  Rpt03);
        SetDataExcel(26, 3, 9,  Rpt03);
        SetDataExcel(27, 3, 10, Rpt03);
        SetDataExcel(28, 3, 11, Rpt03);
        SetDataExcel(29, 3, 12, Rpt03);
        SetDataExcel(31, 4, 13, Rpt03);
        SetDataExcel(32, 4, 14, Rpt03);
        SetDataExcel(33, 4, 15, Rpt03);

        SetDataExcel(26, 1, 16, Rpt03);//Sand
        SetDataExcel(27, 1, 17, Rpt03);
        SetDataExcel(28, 1, 18, Rpt03);
        SetDataExcel(29, 1, 19, Rpt03);

        //Excel Footer//
        try {
            // Any exception in the footer, such as a null hash that requireNonNull turns into
            // NullPointerException, is shown as a Toast on the UI thread, and the task still goes
            // on to write the file.
            SetDataExcelEx(55, 6, ExcelWriterXLS.DateFullTimeSubmited);//File datetime submited.
            // The hash is taken from the unmodified template resource, not from the file being
            // written.
            SetDataExcelEx(55, 8, Objects.requireNonNull(fileToMD5Resource(resources)));//MD5 Hash.
        } catch (Exception e) {
            ExcelActivity.runOnUiThread(() -> Toast.makeText(ExcelActivity, e.getMessage(), Toast.LENGTH_LONG).show());
        }
        return true;
    }

    private boolean CreateFileExcel(Context context) throws IOException {
        // Output always goes to cacheDir/rpt, so each run overwrites the previous file; the
        // finally block closes the stream even when write throws.
        File outFile = context.getCacheDir();
        strPathfile = new File(outFile, "rpt").getAbsolutePath();
        OutputStream out = new FileOutputStream(strPathfile);
        try {
            workbook.write(out);
            out.flush();
        } finally {
            out.close();
        }
        // Success needs a non-empty path and a non-empty hash of the file just written.
        strModifiedMd5 = fileToMD5(strPathfile);
        return !strPathfile.isEmpty() && !strModifiedMd5.isEmpty();
    }

    public static String GetFullPathfile() {
        return strPathfile;
    }

    /**
     * Writes the text with no checks, so the row and the cell must already exist in the template
     * sheet.
     */
    private void SetDataExcel(int row, int column, String value) {
        sheet.getRow(row).getCell(column).setCellValue(value);
    }

    /**
     * Both indexes must fall inside the list, or Showinfo reports a size problem and nothing is
     * written. Any exception while reading the two entries or formatting the text, such as a
     * non-EditText at toEdittextref, is reported through Showinfo and the cell keeps its template
     * value.
     */
    private void SetDataExcel(int row, int dataColumn, int toEdittextref, int toTextviewref, ArrayList<Object> object, Resources res) {
        Row worksheetRow = sheet.getRow(row);
        if (toEdittextref < object.size() && toTextviewref < object.size()) {
            try {
                EditText edtNewVal = object.get(toEdittextref) instanceof EditText ? (EditText) object.get(toEdittextref) : null;
                String edtNewUnit = object.get(toTextviewref) instanceof String ? (String) object.get(toTextviewref) : null;
                String edtNewStr = res.getString(R.string.TotalProductValues, edtNewVal.getText().toString(), edtNewUnit);
                worksheetRow.getCell(dataColumn).setCellValue(edtNewStr);
            } catch (Exception e) {
                ExcelActivity.Showinfo("Detected an Object is not matched!: " + e.getMessage());
            }
        } else {
            ExcelActivity.Showinfo("Problem found in size of objects!");
        }
    }

    /**
     * An empty value leaves the template cell unchanged; the row is fetched before that check.
     */
    private void SetDataExcelEx(int row, int column, String value) {
        Row worksheetRow = sheet.getRow(row);
        if (value.isEmpty()) {
            return;
        }
        worksheetRow.getCell(column).setCellValue(value);//Footer
    }

    /**
     * Example: an EditText whose input type has both the signed and the decimal number flags and
     * whose text is exactly "-" returns true, while "-5", or a field with only the signed flag,
     * returns false.
     */
    private boolean IsEditPossibleToIgnoredData(EditText edt, String strValue) {
        boolean IsIgnored = false;
        // A lone "-" is dropped only for the lake report field or for fields typed both signed and
        // decimal.
        if (strValue.equals("-")) {
            if (edt.getId() == R.id.editText_CuraveLakeReport) {
                IsIgnored = true;
            } else if ((edt.getInputType() & InputType.TYPE_NUMBER_FLAG_SIGNED) == InputType.TYPE_NUMBER_FLAG_SIGNED &&
                    (edt.getInputType() & InputType.TYPE_NUMBER_FLAG_DECIMAL) == InputType.TYPE_NUMBER_FLAG_DECIMAL) {
                IsIgnored = true;
            }
        }
        return IsIgnored;
    }

    /**
     * Out-of-range indexes are skipped without a message. EditText is tested before TextView
     * because EditText is a subclass of TextView; Spinner and String entries have their own
     * checks, and any other entry type writes nothing.
     */
    private void SetDataExcel(int row, int column, int index, ArrayList<Object> object) {
        Row worksheetRow = sheet.getRow(row);
        if (index < object.size() && index >= 0) {
            if (object.get(index) instanceof EditText) {
                EditText edtNewVal = (EditText) object.get(index);
                String strValue = edtNewVal.getText().toString();
                //A "-" placeholder in ignorable fields is left out of the sheet.
                if (!IsEditPossibleToIgnoredData(edtNewVal, strValue)) {
                    worksheetRow.getCell(column).setCellValue(strValue);
                }
            } else if (object.get(index) instanceof TextView) {
                String edtNewStr = ((TextView) object.get(index)).getText().toString();
                worksheetRow.getCell(column).setCellValue(edtNewStr);
            }
            if (object.get(index) instanceof Spinner) {
                // The selected item's toString is written, so the spinner must have a selection.
                String edtNewStr1 = ((Spinner) object.get(index)).getSelectedItem().toString();
                worksheetRow.getCell(column).setCellValue(edtNewStr1);
            }
            if (object.get(index) instanceof String) {
                String edtNewStr1 = (String) object.get(index);
                worksheetRow.getCell(column).setCellValue(edtNewStr1);
            }
        }
    }

    /**
     * Hashes the raw template in 1024-byte chunks and returns upper-case hex, or null on any
     * exception; the stream is closed in finally and any close error is ignored.
     */
    public static String fileToMD5Resource(Resources res) {
        InputStream inputStream = null;
        try {
            inputStream = res.openRawResource(R.raw.rpt);
            byte[] buffer = new byte[1024];
            MessageDigest digest = MessageDigest.getInstance("MD5");
            int numRead = 0;
            while (numRead != -1) {
                numRead = inputStream.read(buffer);
                if (numRead > 0)
                    digest.update(buffer, 0, numRead);
            }
            byte[] md5Bytes = digest.digest();
            return convertHashToString(md5Bytes);
        } catch (Exception e) {
            return null;
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * Uses the same hashing as fileToMD5Resource but reads the file at filePath; it returns null
     * if the file cannot be opened or read.
     */
    public static String fileToMD5(String filePath) {
        InputStream inputStream = null;
        try {
            inputStream = new FileInputStream(filePath);
            byte[] buffer = new byte[1024];
            MessageDigest digest = MessageDigest.getInstance("MD5");
            int numRead = 0;
            while (numRead != -1) {
                numRead = inputStream.read(buffer);
                if (numRead > 0)
                    digest.update(buffer, 0, numRead);
            }
            byte[] md5Bytes = digest.digest();
            return convertHashToString(md5Bytes);
        } catch (Exception e) {
            return null;
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * Each byte becomes two hex digits: adding 0x100 forces a three-digit value whose first digit
     * is dropped, so byte 0x0A gives 266, "10a", then "0a", and byte -1 gives 511, "1ff", then
     * "ff". A 16-byte MD5 yields 32 characters.
     */
    private static String convertHashToString(byte[] md5Bytes) {
        String returnVal = "";
        for (byte md5Byte : md5Bytes) {
            returnVal += Integer.toString((md5Byte & 0xff) + 0x100, 16).substring(1);
        }
        return returnVal.toUpperCase();
    }
}
