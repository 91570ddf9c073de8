/*
 * Runs a mail job off the UI thread behind a non-cancelable progress dialog. onPreExecute shows
 * the dialog, and doInBackground builds a GMail object from seven positional arguments and calls
 * createEmailMessage and then sendEmail, publishing each stage as the dialog title. onPostExecute
 * then shows either an error dialog or a success state. The static isSentSuccess flag carries the
 * outcome from the background thread to onPostExecute, and each run clears it first.
 */
package com.seltenia.javamailapi;

import android.os.AsyncTask;
import android.util.Log;
import android.widget.Button;

import cn.pedant.SweetAlert.SweetAlertDialog;

import java.util.List;

public class SendMailTask extends AsyncTask {
    /**
     * Static, so every instance of the task shares it; onPreExecute clears it and only a
     * doInBackground run that reaches the end of its try block sets it true.
     */
    public static boolean isSentSuccess =false;
    private SweetAlertDialog statusDialog;
    private MainActivity sendMailActivity;

    public SendMailTask(MainActivity activity) {
        sendMailActivity = activity;

    }

    /**
     * Runs on the UI thread before doInBackground and must create statusDialog, because
     * onProgressUpdate and onPostExecute both dereference it.
     */
    protected void onPreExecute() {
        statusDialog = new SweetAlertDialog(sendMailActivity, SweetAlertDialog.PROGRESS_TYPE);
        statusDialog.setTitleText("Getting ready...");
        statusDialog.setCancelable(false);
        statusDialog.show();
        isSentSuccess=false;
    }

    /**
     * args needs at least seven elements: indices 0, 1 and 3 to 6 go through toString and index 2
     * is cast to List. A shorter array, a null element or a wrong type throws inside the try, so
     * it is reported as a failed send.
     */
    protected Object doInBackground(Object... args) {
        try {
            Log.i("SendMailTask", "About to instantiate GMail...");
            publishProgress("Processing inputs....");
            GMail androidEmail = new GMail(args[0].toString(),
                    args[1].toString(), (List) args[2], args[3].toString(),
                    args[4].toString(), args[5].toString(),
                    args[6].toString());
            publishProgress("Preparing mail message....");
            androidEmail.createEmailMessage();
            publishProgress(sendMailActivity.getString(R.string.TryingToSendingEmail));
            androidEmail.sendEmail();
            publishProgress(sendMailActivity.getString(R.string.SuccessEmailSent));
            // Reached only when construction, createEmailMessage and sendEmail have all returned
            // without throwing.
            isSentSuccess=true;
            Log.i("SendMailTask", "Mail Sent.");
        } catch (Exception e) {
            publishProgress("Failed sending email.");
            Log.e("SendMailTask", e.getMessage(), e);
            isSentSuccess=false;
        }
        return null;
    }

    /**
     * Called on the UI thread for each publishProgress call; only the first value becomes the
     * dialog title.
     */
    public void onProgressUpdate(Object... values) {
        statusDialog.setTitleText(values[0].toString());
    }


    /**
     * On failure the progress dialog is replaced by a separate error dialog; on success the same
     * dialog is switched to success type and stays open.
     */
    public void onPostExecute(Object result) {

        if (!isSentSuccess) {
            statusDialog.dismissWithAnimation();
            new SweetAlertDialog(sendMailActivity, SweetAlertDialog.ERROR_TYPE)
                    .setTitleText(sendMailActivity.getString(R.string.FailedEmailSent))
                    .setContentText(sendMailActivity.getString(R.string.InfoNoIntenet))
                    .setConfirmText(sendMailActivity.getString(R.string.Tryagian))
                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            sweetAlertDialog.dismissWithAnimation();
                            // Retry works by simulating a click on the activity's btn_ProcessNext
                            // button, because an AsyncTask instance can be executed only once.
                            Button btn = sendMailActivity.findViewById(R.id.btn_ProcessNext);
                            btn.callOnClick();


                        }

                    })
                    .setCancelButton(sendMailActivity.getString(R.string.Cancel), new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            sweetAlertDialog.dismissWithAnimation();
                        }
                    })
                    .show();

        }else{
            // statusDialog is not dismissed on this branch, so it stays up until the user presses
            // confirm.
            statusDialog.changeAlertType(SweetAlertDialog.SUCCESS_TYPE);
            statusDialog.setConfirmText(sendMailActivity.getString(R.string.EndApp));
            statusDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sDialog) {
                    // The flag is true whenever this listener was attached, because it is attached
                    // only on the success branch.
                    sendMailActivity.onEmailSent(isSentSuccess);
                }
            });


        }

    }
}
