/*
 * Stand-in for the Toasty library, which no registry here serves: error() gives a Toast that shows
 * the message in white on red, with an alert icon when asked. Only the members that the app calls
 * are here.
 */
package es.dmoral.toasty;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;
import android.widget.Toast;

public class Toasty {
    private static final int ERROR_COLOR = Color.rgb(211, 47, 47);

    public static Toast error(Context context, CharSequence message, int duration, boolean withIcon) {
        Toast toast = Toast.makeText(context, message, duration);
        TextView view = new TextView(context);
        view.setText(message);
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(ERROR_COLOR);
        view.setPadding(32, 16, 32, 16);
        if (withIcon) {
            view.setCompoundDrawablesWithIntrinsicBounds(android.R.drawable.ic_dialog_alert, 0, 0, 0);
        }
        toast.setView(view);
        return toast;
    }

    /**
     * This Config holds no settings, unlike Toasty's, which configures later toasts.
     */
    public static class Config {
        private static final Config instance = new Config();

        public static Config getInstance() {
            return instance;
        }
    }
}
