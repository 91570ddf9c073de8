/*
 * Startup screen that runs a fixed sequence of checks from a 20 ms timer whose ticks run on the UI
 * thread, with iCounter climbing to 100 on a donut progress view. At tick 10 RefreshDate asks
 * SNTPClient for the date, and at tick 20 ReadResFileData either uses saved preferences or
 * validates the raw spreadsheet and HTML resources. At tick 100 the screen either launches
 * MainActivity with the date strings and HTML as extras or restarts the cycle. Listener callbacks
 * and the worker thread report back only by writing shared fields such as msg, msgHead,
 * bConnectingStatus and bResourceOK, which later ticks read. Failed cycles use up
 * nTryingtoCheckResource and then nTryingToExitApp, after which the screen finishes; the back
 * button lets the user reset those counters or force that end.
 */
package com.seltenia.javamailapi;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.github.lzyzsd.circleprogress.DonutProgress;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

public class SplashActivity extends AppCompatActivity {

    static String TAG = "SplashActivity";
    /**
     * Delay in milliseconds that EndProGApp waits before calling finish.
     */
    private static int SPLASH_TIME_OUT = 4000;
    private TextView textView;

    private String strDate = null;
    private String strFullTimeDate = null;
    private boolean bConnectingStatus = false;
    private boolean bResourceOK = false;
    private DonutProgress arc_progress;
    /**
     * Tick counter that drives the whole schedule; it starts at 1 and is set back to 0 at each
     * 100, so the next tick counts from 1 again.
     */
    private int iCounter = 1;
    /**
     * Number of halting cycles allowed once the restart budget is used up; End in the back dialog
     * sets it to 0 and Wait sets it to 10.
     */
    private int nTryingToExitApp = 3;
    /**
     * Restart budget, reduced by one at each tick 100 while it is above zero; once it reaches 0,
     * ReadResFileData stops trusting saved preferences.
     */
    private int nTryingtoCheckResource = 5;
    private boolean bAttemptToRunActivity = false;
    private boolean bUserIntuptedUI = false;
    /**
     * HTML text handed to MainActivity, loaded from preferences or from the raw emdata resource.
     */
    private String strDataEmailHtml = null;
    private int nLastStep = 0;
    private boolean IsConnectNet = false;
    /**
     * Starts true so that LoadSavedTimeUsed reports first use when nothing is stored;
     * ReadResFileData replaces it with the stored value.
     */
    private boolean bFisrtTimeUsed = true;
    private Timer timer;
    private TextViewWithImages textInfoIdleProcess;
    /**
     * msg and msgHead are written by SetInfoProcess from any thread and pushed to the views on
     * every tick, which lets background code update the screen without touching views.
     */
    private String msg = null;
    private String msgHead = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash);
        arc_progress = findViewById(R.id.arc_progress);
        textView = findViewById(R.id.textview);
        TextView textView1 = findViewById(R.id.textHead);
        textInfoIdleProcess=findViewById(R.id.textInfoIdleProcess);

        // Makes both labels use the progress view's text colour.
        textView.setTextColor(arc_progress.getTextColor());
        textView1.setTextColor(arc_progress.getTextColor());
        textInfoIdleProcess.setTextColor(getResources().getColor(R.color.darkred));
        arc_progress.setText("..Initializing...");


           // Ticks every 20 ms, advancing the progress and driving the startup steps
           timer = new Timer();
           // The first run happens immediately and then repeats every 20 ms, so a full cycle of
           // 100 ticks takes about 2 seconds.
           timer.schedule(new TimerTask() {
            @Override
            public void run() {


                // All counter logic and view updates are posted to the UI thread, so iCounter and
                // the views are touched from only one thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                            iCounter++;
                            arc_progress.setProgress(iCounter);
                            // Text is re-applied on every tick, so a SetInfoProcess call shows up
                            // within about 20 ms.
                            textView.setText(msg);
                            arc_progress.setText(msgHead);

                            // The date request is made at most once per cycle, and only until a
                            // listener callback has set bConnectingStatus.
                            if (iCounter == 10)
                                if (!bConnectingStatus) {
                                    bConnectingStatus = RefreshDate();
                                    Log.d(TAG, "run: bConnectingStatus" + Boolean.toString(bConnectingStatus));
                                }
                            // Resource loading waits for the date step; if bConnectingStatus is
                            // still false at tick 20, this cycle skips loading.
                            if (iCounter == 20)
                                if (bConnectingStatus)
                                    if (!bResourceOK) {
                                        bResourceOK = ReadResFileData();
                                        Log.d(TAG, "run: bResourceOK" + Boolean.toString(bResourceOK));
                                    }
                            // Both conditions must hold at the end of a cycle, and End must not
                            // have been chosen; otherwise the counter restarts and the checks at
                            // 10 and 20 run again.
                            if (iCounter == 100)
                                if (bResourceOK && bConnectingStatus && nTryingToExitApp != 0) {
                                    // The timer is cancelled so no more ticks follow, but the rest
                                    // of this tick still runs and resets iCounter.
                                    arc_progress.setProgress(100);
                                    timer.cancel();
                                    nLastStep = iCounter;
                                    textInfoIdleProcess.setVisibility(View.GONE);
                                    StartMainActivity();

                                }
                            // Worked case with the starting values 5 and 3: the first five cycles
                            // lower the restart budget from 5 to 0, and cycles six to eight each
                            // show Halting and lower nTryingToExitApp from 3 to 0. The eighth
                            // cycle therefore ends the app, about 16 seconds after start.
                            if (iCounter == 100) {
                                iCounter = 0;
                                // Once the restart budget is gone, each further cycle paints the
                                // screen red and uses up one exit attempt.
                                if (nTryingtoCheckResource == 0) {
                                    arc_progress.setTextColor(Color.RED);
                                    textView.setTextColor(Color.RED);
                                    nTryingToExitApp--;
                                    arc_progress.setFinishedStrokeColor(Color.RED);
                                    arc_progress.setTextColor(Color.RED);
                                    arc_progress.setText("Halting");
                                    arc_progress.setProgress(0);
                                    SetInfoProcess("Halting", getString(R.string.EndProgWarringRes));

                                } else {
                                    nTryingtoCheckResource--;
                                }
                                // End in the back dialog sets nTryingToExitApp to 0, which also
                                // fails the launch condition's nTryingToExitApp != 0 test, so the
                                // next tick 100 ends the app instead of launching it.
                                if (nTryingToExitApp <= 0) {
                                    timer.cancel();
                                    EndProGApp();
                                }

                            }
                        }



                });
            }
        }, 0, 20);


    }
    @Override
    protected void onDestroy() {
        // Stops ticks from posting work after the activity is destroyed.
        timer.cancel();
        super.onDestroy();
    }
    /**
     * Only stores the text; the timer puts it on screen at the next tick, which is why worker
     * threads may call it.
     */
    public void SetInfoProcess(String state,String strInfo){
        msg = strInfo;
        msgHead=state;

    }
    /**
     * The warning dialog cannot be cancelled, so the user must choose Wait or End. Wait resets the
     * state to restart the sequence from tick 1 with 10 exit attempts instead of the initial 3.
     * Both choices only take effect while the timer is still running.
     */
    public void onBackPressed() {
        bUserIntuptedUI = true;
        SweetAlertDialog wainingPopUp = new SweetAlertDialog(SplashActivity.this, SweetAlertDialog.WARNING_TYPE)
                .setTitleText(R.string.AppNotResponded)
                .setContentText(getString(R.string.AppNotRespondedContents))
                .setConfirmText(getString(R.string.Waiting))
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        sweetAlertDialog.dismissWithAnimation();
                        strDate = null;
                        bConnectingStatus = false;
                        bResourceOK = false;
                        iCounter = 1;
                        nTryingToExitApp = 10;
                        nTryingtoCheckResource = 5;
                        bAttemptToRunActivity = false;
                        bUserIntuptedUI = false;

                    }
                })
                .setCancelButton(getString(R.string.EndApp), new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        sweetAlertDialog.dismissWithAnimation();
                        // Zeroes the exit attempts and restarts the count, so the app halts at the
                        // next tick 100.
                        arc_progress.setFinishedStrokeColor(Color.RED);
                        arc_progress.setTextColor(Color.RED);
                        arc_progress.setText("Halting");
                        arc_progress.setProgress(0);
                        iCounter = 0;
                        nTryingToExitApp = 0;
                        bUserIntuptedUI = false;
                    }
                });
        wainingPopUp.setCancelable(false);
        wainingPopUp.show();
    }

    /**
     * Shows the warning text and then finishes after SPLASH_TIME_OUT, which is 4000 ms; the
     * Handler is bound to the UI thread the tick runs on.
     */
    private void EndProGApp() {
        textView.setText(getString(R.string.EndProgWarringRes));
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, SPLASH_TIME_OUT);

    }


    /**
     * bAttemptToRunActivity makes sure MainActivity is started only once, even if this method is
     * called again.
     */
    private void StartMainActivity() {
        if (!bAttemptToRunActivity) {
            bAttemptToRunActivity = true;
            SetInfoProcess("..Starting..","Lunching app..\nPlease wait..");
            Log.i(TAG, "StartMainActivity: ");
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                    // MainActivity reads these keys, and any of them may be null; for example,
                    // strFullTimeDate stays null if OnFullDateTime never fired after RefreshDate
                    // cleared it.
                    intent.putExtra("RawDate", strDate);
                    intent.putExtra("RawTimeDate", strFullTimeDate);
                    intent.putExtra("EmailData", strDataEmailHtml);
                    startActivity(intent);
                    finish();
                }
            }, 100);
        }
    }

    /**
     * Reads the whole stream as UTF-8 in chunks of 4096 characters until read returns -1; an empty
     * stream gives an empty string. The caller is responsible for closing the stream.
     */
    public static String getStringFromInputStream(InputStream stream) throws IOException {
        int n = 0;
        char[] buffer = new char[1024 * 4];
        InputStreamReader reader = new InputStreamReader(stream, StandardCharsets.UTF_8);
        StringWriter writer = new StringWriter();
        while (-1 != (n = reader.read(buffer))) writer.write(buffer, 0, n);
        return writer.toString();
    }
    /**
     * Records that first use is over, along with the resource flag and the HTML, so later launches
     * can skip the spreadsheet check; apply writes in the background.
     */
    private void SaveFirstTimeUse(){
        SharedPreferences frstTimeUse = getPreferences(Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = frstTimeUse.edit();
        editor.putBoolean("FIRSTTIMEUSE",false);
        editor.putBoolean("EXCEL_OK",bResourceOK);
        editor.putString("HTMLDATA",strDataEmailHtml);
        editor.apply();
        SetInfoProcess("..SAVING..", "First time use checking resources..\nPlease wait..");
    }
    /**
     * Loads the saved HTML, keeping the current value if none is stored, and the saved resource
     * flag, defaulting to false. It returns the stored first-use flag, which defaults to
     * bFisrtTimeUsed.
     */
    private boolean LoadSavedTimeUsed(){
        SharedPreferences frstTimeUse = getPreferences(Context.MODE_PRIVATE);
        strDataEmailHtml=frstTimeUse.getString("HTMLDATA",strDataEmailHtml);
        bResourceOK =frstTimeUse.getBoolean("EXCEL_OK",false);

     return frstTimeUse.getBoolean("FIRSTTIMEUSE",bFisrtTimeUsed);

    }

    private boolean ReadResFileData() {
         // Fast path: when preferences say first use is over and the restart budget remains, the
         // method returns true whatever EXCEL_OK held.
         if (!(bFisrtTimeUsed = LoadSavedTimeUsed()) && nTryingtoCheckResource != 0) {
            SetInfoProcess("..LOADING..", "Loading saved data..Starting...\nPlease wait..");
            return true;
        }
         // Skipped once the budget is 0, so the Halting text set by the timer stays on screen.
         if (nTryingtoCheckResource != 0) {
             SetInfoProcess("..FirstTimeUse..", "First time...Checking resources..\nPlease wait..");
         }
        // Parsing runs on a worker thread, and the method returns bResourceOK without waiting for
        // it; the worker's result reaches the tick-100 check through that field.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Resources res = getResources();
                    InputStream inputStreamExcel = res.openRawResource(R.raw.rpt);
                    Workbook workbook = new XSSFWorkbook(inputStreamExcel);
                    Sheet coSheetTest = workbook.getSheetAt(0);
                    // The first sheet must have at least 52 physical rows before the HTML resource
                    // is read.
                    if (coSheetTest != null && coSheetTest.getPhysicalNumberOfRows() >= 52) {
                            workbook.close();
                            inputStreamExcel.close();
                            InputStream inputStreamHTML = res.openRawResource(R.raw.emdata);
                            strDataEmailHtml = getStringFromInputStream(inputStreamHTML);
                            // An empty HTML file counts as a resource failure.
                            if (!strDataEmailHtml.isEmpty()) {
                                bResourceOK = true;
                                // Saved only on first use, so the preferences are written once
                                // unless first use is reported again.
                                if(bFisrtTimeUsed)
                                SaveFirstTimeUse();
                                inputStreamHTML.close();

                            } else bResourceOK = false;
                            Log.d(TAG, "ReadResFileHTML() returned: " + bResourceOK);
                        } else {
                            bResourceOK = false;
                            Log.d(TAG, "ReadResFileExcel() returned: " + bResourceOK);
                            SetInfoProcess("Error:01","Excel data is invalid");
                        }


                } catch (IOException e) {
                    // Read errors are logged and their message is shown under Error:02.
                    Log.e(TAG, "ReadResFileExcel: ", e);
                    bResourceOK = false;
                    SetInfoProcess("Error:02", e.getMessage());
                }
            }
        });
        thread.start();
        return bResourceOK;
    }

    /**
     * Returns true only when a Wi-Fi network is connected and no mobile network is; for example,
     * Wi-Fi and mobile both connected gives false. The result is passed to SNTPClient.getDate.
     */
    public boolean isOnline( ) {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean wifiAvailable = false;
        boolean mobileAvailable = false;
        Network[] networks = cm.getAllNetworks();
         for (Network thisNetwork : networks) {
            NetworkInfo ntwInfo = cm.getNetworkInfo(thisNetwork);
            if (ntwInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                wifiAvailable |= ntwInfo.isConnected();
            }
            if (ntwInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                mobileAvailable |= ntwInfo.isConnected();
            }
        }


        return wifiAvailable && !mobileAvailable;
    }

    /**
     * Clears both date strings, then asks SNTPClient for the date in the device's time zone. The
     * listener callbacks set bConnectingStatus to true, or to false on error, and update the
     * status text.
     */
    public boolean RefreshDate() {
        strDate = null;
        strFullTimeDate = null;
        SetInfoProcess("CONNECTING","Trying to connect to time zone.");
        SNTPClient.getDate(Calendar.getInstance().getTimeZone(), isOnline(), new SNTPClient.Listener() {
            @Override
            public void onTimeReceived(String rawData, boolean bConnected) {
                strDate = rawData;
                bConnectingStatus = true;
                IsConnectNet = bConnected;
                SetInfoProcess(bConnected? "..CONNECTED..":"..NOTCONNECT..",(bConnected ? "Finding server time zone..." : "Getting local time zone"));
                Log.e(TAG, rawData);
            }
            @Override
            public void OnFullDateTime(String rawData, boolean bConnected) {
                strFullTimeDate = rawData;
                Log.e(TAG, rawData);

                bConnectingStatus = true;
                SetInfoProcess(bConnected? "..CONNECTED..":"..NOTCONNECT..",(bConnected ? "Finding server time zone..." : "Getting local time zone"));
                IsConnectNet = bConnected;

            }
            @Override
            public void onError(Exception ex) {
                bConnectingStatus = false;
                SetInfoProcess("Error:03", ex.getMessage());
                ex.printStackTrace();

            }

        });
        // Returns the field as it stands when getDate returns; any callback that fires later
        // updates the field directly.
        return bConnectingStatus;

    }


}
