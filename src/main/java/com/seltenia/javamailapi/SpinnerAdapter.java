/*
 * Supplies spinner rows from one of two string-array resources, chosen once in the constructor by
 * the bPowerline flag, and styles each row by its position. getCount, getItem and getItemId all
 * index the same list, so each position maps to one array entry and its id is the position itself.
 * getView inflates a new row for every request, applies one of two colour schemes based on the
 * flag, and then sets 12 sp bold text.
 */
package com.seltenia.javamailapi;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class SpinnerAdapter extends BaseAdapter {
    Context context;
    ArrayList<String> stringArrayList;
    /**
     * Fixed at construction; it chooses both which array is loaded and which colour scheme getView
     * applies.
     */
    boolean bPowerlines = false;

    public SpinnerAdapter(Context context, boolean bPowerline) {

        this.context = context;
        this.bPowerlines = bPowerline;
        stringArrayList = new ArrayList<>();
        // Copies the chosen resource array into the list that getCount and getItem read; an empty
        // array gives a spinner with no rows.
        String[] stringArray = context.getResources().getStringArray(bPowerline ? R.array.Powerlines_Statuts : R.array.Units_Statuts);

        for (String value : stringArray) {
            stringArrayList.add(value);
        }
    }

    @Override
    public void setAutofillOptions(CharSequence... options) {
        super.setAutofillOptions(options);
    }

    @Override
    public int getCount() {
        return stringArrayList.size();
    }

    @Override
    public Object getItem(int position) {
        return stringArrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are simply positions; for example, the third row has id 2.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {


        // Inflates a new simple_spinner_item on every call instead of reusing convertView, so no
        // colours set for an earlier row can carry over to this one.
        convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_spinner_item, null);

        TextView tv = convertView.findViewById(android.R.id.text1);
        // Power-line scheme: position 7 gets a dark red background, every position above 7 shares
        // one custom text colour, and positions 0 to 5 each get their own text colour. Position 6
        // matches none of these branches and keeps the layout's default colours.
        if (bPowerlines) {
            if (position == 7) {
                tv.setBackgroundColor(parent.getResources().getColor(R.color.darkred));
                tv.setTextColor(parent.getResources().getColor(R.color.status_adiing));
            } else if (position > 7) {
                tv.setBackgroundColor(parent.getResources().getColor(R.color.Spinerbackground));
                tv.setTextColor(parent.getResources().getColor(R.color.status_custom)); // Custom status
            } else if (position < 6) {
                tv.setBackgroundColor(parent.getResources().getColor(R.color.Spinerbackground));
                switch (position) {
                    case 0:
                        tv.setTextColor(parent.getResources().getColor(R.color.status_working)); // working
                        break;
                    case 1:
                        tv.setTextColor(parent.getResources().getColor(R.color.status_ready)); // Ready
                        break;
                    case 2:
                        tv.setTextColor(parent.getResources().getColor(R.color.status_notReady)); // notREADY
                        break;
                    case 3:
                        tv.setTextColor(parent.getResources().getColor(R.color.status_outOfOrder)); // Out Order
                        break;
                    case 4:
                        tv.setTextColor(parent.getResources().getColor(R.color.status_Maintenance)); // Maintenance
                        break;
                    case 5:
                        tv.setTextColor(parent.getResources().getColor(R.color.status_underVoltage)); //under voltage
                        break;

                }
            }
        } else {
            // Units scheme: every row first gets the spinner background, and position 0 then
            // overrides it with dark red. Positions 1 to 5 get their own text colours, and
            // positions 6 and above keep the default text colour on the spinner background.
            tv.setBackgroundColor(parent.getResources().getColor(R.color.Spinerbackground));
            switch (position) {
                case 0:
                    tv.setBackgroundColor(parent.getResources().getColor(R.color.darkred));
                    tv.setTextColor(parent.getResources().getColor(R.color.status_adiing));
                    break;
                case 1:
                    tv.setTextColor(parent.getResources().getColor(R.color.Unit_working));  // working
                    break;
                case 2:
                    tv.setTextColor(parent.getResources().getColor(R.color.Unit_ready));  // Ready
                    break;
                case 3:
                    tv.setTextColor(parent.getResources().getColor(R.color.Unit_notReady));  // notREADY
                    break;
                case 4:
                    tv.setTextColor(parent.getResources().getColor(R.color.Unit_Maintenance));  // Maintenance
                    break;
                case 5:
                    tv.setTextColor(parent.getResources().getColor(R.color.Unit_Condinser));  // Condenser
                    break;
            }

        }
        // Applies to every row whichever branch ran; the single-argument setTextSize is in scaled
        // pixels.
        tv.setTextSize(12);
        // Keeps the row's current typeface family and only adds bold.
        tv.setTypeface(tv.getTypeface(), Typeface.BOLD);
        // The text comes from the same list that getCount sizes, so any position the spinner asks
        // for is in range.
        tv.setText(stringArrayList.get(position));
        return convertView;
    }
}
