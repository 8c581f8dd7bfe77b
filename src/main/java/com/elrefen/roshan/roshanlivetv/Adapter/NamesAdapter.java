/*
 * Shows an array of strings as list rows, inflating listitem_name for each row and setting its
 * name text from the array entry at that position.
 */
package com.elrefen.roshan.roshanlivetv.Adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.an.customfontview.CustomTextView;
import com.elrefen.roshan.roshanlivetv.R;

public class NamesAdapter extends ArrayAdapter<String> {
    private final Activity context;
    private final String[] Names;

    public NamesAdapter(Activity context, String[] Names) {
        super(context, R.layout.listitem_schedual, Names);
        this.context = context;
        this.Names = Names;
    }
    @Override
    public View getView(int position, View view, ViewGroup parent) {
        LayoutInflater inflater = context.getLayoutInflater();
        // A new row is inflated on every call, because the recycled view argument is never used.
        View rowView = inflater.inflate(R.layout.listitem_name, null, true);
        CustomTextView name_text = rowView.findViewById(R.id.name);
        name_text.setText(Names[position]);
        return rowView;
    }
}
