/*
 * Supplies a list of the integers 0 to upto - 1 as adapter items, each shown as a bold, 12-size
 * text row from the platform's spinner item layout, with each item's id equal to its position.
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
import java.util.List;

public class CountAdapter extends BaseAdapter {

    List<Integer> numberList;
    Context context;

    /**
     * Fills numberList with 0 through upto - 1, so upto 3 gives 0, 1 and 2; zero or a negative
     * upto leaves it empty.
     */
    public CountAdapter(Context context, int upto) {
        this.context = context;
        numberList = new ArrayList<>();
        for (int i = 0; i < upto; i++) {
            numberList.add(i);
        }
    }

    @Override
    public int getCount() {
        return numberList.size();
    }

    @Override
    public Object getItem(int i) {
        return numberList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {

        // Each call inflates a new row from simple_spinner_item and writes the number into its
        // text1 TextView.
        View mView = LayoutInflater.from(context).inflate(android.R.layout.simple_spinner_item, null);
        TextView txt_name = mView.findViewById(android.R.id.text1);
        txt_name.setTextSize(12);
        txt_name.setTypeface(txt_name.getTypeface(), Typeface.BOLD);
        txt_name.setText(String.valueOf(numberList.get(position)));
        return mView;
    }
}
