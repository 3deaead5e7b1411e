/*
 * Lists running app processes, each row showing an icon, name, formatted memory size and a radio
 * button tied to the entry's checked flag. getView inflates a row once, caches its child views in
 * a ViewHolder stored as the row's tag, and rebinds them from the AppProcessInfo at each position.
 * A click on the radio flips that entry's flag, redraws the list and then calls the activity's
 * refreshUnselect. The adapter holds the caller's list itself, so the activity sees the flags
 * changed here.
 */
package com.alvilia.cleanboost.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alvilia.cleanboost.R;
import com.alvilia.cleanboost.activity.MemoryClearActivity;
import com.alvilia.cleanboost.model.AppProcessInfo;
import com.alvilia.cleanboost.utility.StorageUtil;

import java.util.ArrayList;
import java.util.List;

public class ClearMemoryAdapter extends BaseAdapter
{

    LayoutInflater inflater = null;
    private MemoryClearActivity mContext;
    /**
     * Static and replaced with a new empty list by every constructor call, so all adapters share
     * the one made last.
     */
    public static List<Integer> clearIds;
    /**
     * getCount and getItem read this list on each call, so changes to it appear after
     * notifyDataSetChanged.
     */
    public List<AppProcessInfo> mlistAppInfo;

    public ClearMemoryAdapter(MemoryClearActivity c, List<AppProcessInfo> apps)
    {
        inflater = LayoutInflater.from(c);
        mContext = c;
        clearIds = new ArrayList<>();
        mlistAppInfo = apps;
    }

    @Override
    public int getCount()
    {
        return mlistAppInfo.size();
    }

    @Override
    public Object getItem(int position)
    {
        return mlistAppInfo.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // The id is the position, so it follows the row rather than the app when the list changes.
        return position;
    }

    /**
     * Holds a row's four child views so a recycled row is rebound without searching its layout
     * again.
     */
    class ViewHolder
    {
        ImageView icon;
        TextView nameView;
        TextView memoryView;
        RadioButton choiceRadio;

        public RadioButton getCb()
        {
            return choiceRadio;
        }

        public void setCb(RadioButton cb)
        {
            this.choiceRadio = cb;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        final ViewHolder holder;
        if (convertView == null)
        {
            convertView = inflater.inflate(R.layout.listview_memory_clean, null);

            holder = new ViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.image);
            holder.nameView = (TextView) convertView.findViewById(R.id.name);
            holder.memoryView = (TextView) convertView.findViewById(R.id.memory);
            holder.choiceRadio = (RadioButton) convertView.findViewById(R.id.choice_radio);

            // The tag is how a recycled convertView gives its holder back in the else branch.
            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }

        final AppProcessInfo appInfo = (AppProcessInfo) getItem(position);

        holder.icon.setImageDrawable(appInfo.icon);
        holder.nameView.setText(appInfo.appName);

        holder.memoryView.setText(StorageUtil.convertStorage(appInfo.memory));

        // Set on every bind because a recycled row still shows the state of the item it last
        // displayed.
        if (appInfo.checked)
        {
            holder.choiceRadio.setChecked(true);
        }
        else
        {
            holder.choiceRadio.setChecked(false);
        }

        // A new listener replaces the old one on each bind and captures this position's appInfo,
        // so a click toggles the item now shown.
        holder.choiceRadio.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {

                if (appInfo.checked)
                {
                    appInfo.checked = false;
                }
                else
                {
                    appInfo.checked = true;
                }

                // A RadioButton does not uncheck itself when clicked again, so the rebind through
                // getView is what draws the flipped flag.
                notifyDataSetChanged();
                // Runs after the flag is flipped, so the activity sees the new state.
                mContext.refreshUnselect();
            }
        });

        return convertView;
    }

}
