/*
 * Shows each app from the caller's list as a RecyclerView row with its icon, its name, its memory
 * as short size text and a checkbox that mirrors the app's choose flag. The adapter keeps the
 * caller's list itself, so later changes to it show only after the caller notifies the adapter.
 * Each holder wires only its checkbox, and reports the clicked checkbox and the holder's current
 * adapter position. The adapter never writes the choose flag, so the listener must store the new
 * state in the Application; otherwise the next bind restores the old check.
 */
package com.alvilia.cleanboost.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvilia.cleanboost.R;
import com.alvilia.cleanboost.model.Application;

import java.util.List;

/**
 * A row for each running app; a click on its checkbox is handed on with the checkbox, already
 * toggled.
 */
public class ApplicationsAdapter extends RecyclerView.Adapter<ApplicationsAdapter.ViewHolder>
{
    public interface OnItemClickListener
    {
        /**
         * position comes from getAdapterPosition, so it can be RecyclerView.NO_POSITION (-1) when
         * the row is no longer in the data set.
         */
        void onItemClick(View view, int position);
    }

    private Context context;
    private List<Application> applications;
    private OnItemClickListener onItemClickListener;

    public ApplicationsAdapter(Context context, List<Application> applications)
    {
        this.context = context;
        this.applications = applications;
    }

    public void setOnItemClickListener(OnItemClickListener listener)
    {
        onItemClickListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // attachToRoot is false because the RecyclerView adds the row itself; parent is passed so
        // the row root's layout params apply.
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.listview_application, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position)
    {
        Application application = applications.get(position);
        holder.icon.setImageDrawable(application.getIcon());
        holder.name.setText(application.getName());
        // formatShortFileSize turns the byte count into compact text for the device's locale.
        holder.size.setText(Formatter.formatShortFileSize(context, application.getSize()));
        // Setting the check on every bind clears any state a recycled row kept from the item it
        // showed before.
        holder.checkBox.setChecked(application.isChoose());
    }

    @Override
    public int getItemCount()
    {
        return applications.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
    {
        ImageView icon;
        TextView name;
        TextView size;
        CheckBox checkBox;

        ViewHolder(View itemView)
        {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.image);
            name = (TextView) itemView.findViewById(R.id.name);
            size = (TextView) itemView.findViewById(R.id.memory);
            checkBox = (CheckBox) itemView.findViewById(R.id.itemCheckBox);
            // Only the checkbox gets this listener, so a tap elsewhere on the row reports nothing.
            checkBox.setOnClickListener(this);
        }

        @Override
        public void onClick(View view)
        {
            if (onItemClickListener != null)
            {
                onItemClickListener.onItemClick(view, getAdapterPosition());
            }
        }
    }
}
