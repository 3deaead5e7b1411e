/*
 * Shows ScannerItemProperty rows for the ScannerDetails screen, each with a label, a count and a
 * check box bound both ways to the item's checked flag. getView reuses or inflates a row, takes
 * the item at that position from the list also handed to ArrayAdapter, fills the texts and box,
 * and attaches a listener that writes box changes back into that item. The constructor casts the
 * context to ScannerDetails and the list to ArrayList, so other types throw ClassCastException.
 */
package com.alvilia.cleanboost.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.alvilia.cleanboost.R;
import com.alvilia.cleanboost.activity.ScannerDetails;

import java.util.ArrayList;
import java.util.List;

public class ScannerItemListAdapter extends ArrayAdapter<ScannerItemProperty>
{

    private LayoutInflater inflater;
    private ArrayList<ScannerItemProperty> list;
    private ScannerDetails ctx;
    private CheckBox checkBox;

    public ScannerItemListAdapter(Context context, List<ScannerItemProperty> objects)
    {
        super(context, 0, objects);
        this.inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The same list goes to super, so ArrayAdapter and this field see the same items.
        this.list = (ArrayList<ScannerItemProperty>) objects;
        this.ctx = (ScannerDetails) context;

    }

    @Override
    public View getView(int position, View view, ViewGroup viewgroup)
    {
        // Without a holder, findViewById runs on every bind.
        if (view == null)
            view = this.inflater.inflate(R.layout.activity_scannerdetails_item,
                    null);


        ScannerItemProperty property = this.list.get(position);
        TextView tvItem = (TextView) view.findViewById(R.id.apps_tvItem);
        TextView tvNumber = (TextView) view.findViewById(R.id.apps_tvNumber);
        // The field is overwritten on each call and so holds the box of the row bound last.
        checkBox = (CheckBox) view.findViewById(R.id.itemCheckBox);
        // The box shows the item's own state. The previous item's listener is detached first, so
        // on a recycled row the change does not reach that item.
        checkBox.setOnCheckedChangeListener(null);
        checkBox.setChecked(property.getChecked());

        // The listener keeps the property object rather than the position, so later changes reach
        // this item even if positions shift.
        checkBox.setOnCheckedChangeListener(new ScannerItemCheckedListener(property));

        tvItem.setText(property.getItem());
        // Converted to a String because setText with an int would look it up as a resource id.
        tvNumber.setText(String.valueOf(property.getNumber()));

        return view;

    }

    class ScannerItemCheckedListener implements CompoundButton.OnCheckedChangeListener {

        final ScannerItemProperty p;

        ScannerItemCheckedListener(ScannerItemProperty property) {
            p = property;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            // Both branches amount to setChecked(isChecked).
            if (isChecked) {
                this.p.setChecked(true);
            } else {

                this.p.setChecked(false);
            }

        }

    }

}
