/*
 * Fills a ListView from the caller's CacheListItem list, showing each app's icon, its name, its
 * cache size through StorageUtil.convertStorage and its checked flag. The adapter is also the
 * list's item click handler once it is registered as such. A click flips the flag on the shared
 * item and redraws, so any code that later reads the same list sees the user's choice without
 * copying anything back.
 */
package com.alvilia.cleanboost.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvilia.cleanboost.R;
import com.alvilia.cleanboost.model.CacheListItem;
import com.alvilia.cleanboost.utility.StorageUtil;

import java.util.List;

/**
 * A row for each app with a cache; a click on a row toggles its check.
 */
public class RublishMemoryAdapter extends BaseAdapter implements AdapterView.OnItemClickListener
{
    private LayoutInflater inflater;
    private List<CacheListItem> mlistAppInfo;

    public RublishMemoryAdapter(Context context, List<CacheListItem> apps)
    {
        inflater = LayoutInflater.from(context);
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
        // The id is the position itself, so it names a row only as long as the list is not
        // reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // A row the ListView hands back is reused and a new one is inflated only when none is
        // given; the lookups below run on every bind so reused rows show the current item.
        if (convertView == null)
        {
            convertView = inflater.inflate(R.layout.listview_rublish_memory, parent, false);
        }
        CacheListItem item = mlistAppInfo.get(position);
        ((ImageView) convertView.findViewById(R.id.image)).setImageDrawable(item.getApplicationIcon());
        ((TextView) convertView.findViewById(R.id.name)).setText(item.getApplicationName());
        ((TextView) convertView.findViewById(R.id.memory)).setText(StorageUtil.convertStorage(item.getCacheSize()));
        ((CheckBox) convertView.findViewById(R.id.itemCheckBox)).setChecked(item.isChecked());
        return convertView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        CacheListItem item = mlistAppInfo.get(position);
        item.setChecked(!item.isChecked());
        // Redraws the visible rows so the checkbox matches the flipped flag.
        notifyDataSetChanged();
    }
}
