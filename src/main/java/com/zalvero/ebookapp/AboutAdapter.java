/*
 * Fills each row of a list of about entries with one AboutItem's icon, key and value. The first
 * time a row is built, its layout is inflated and its three child views are kept in a holder
 * stored as the row's tag. A recycled row skips the lookups and only rebinds the data.
 */
package com.zalvero.ebookapp;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvero.aikdewana.R;

import java.util.ArrayList;

public class AboutAdapter extends ArrayAdapter<AboutItem>
{
    /**
     * Caches the three child views of one row, so a recycled row needs no findViewById calls.
     */
    private static class ViewHolder
    {
        ImageView icon;
        TextView key;
        TextView value;
    }

    public AboutAdapter(ArrayList<AboutItem> data, Context context)
    {
        super(context, R.layout.activity_about_row, data);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        AboutItem dataModel=getItem(position);
        ViewHolder viewHolder;

        View result;

        // A null convertView means no row is available for reuse, so a new one is inflated;
        // attachToRoot is false because the list adds the row to the parent itself.
        if(convertView==null)
        {
            viewHolder=new ViewHolder();
            LayoutInflater inflater=LayoutInflater.from(getContext());
            convertView=inflater.inflate(R.layout.activity_about_row, parent, false);
            viewHolder.icon=convertView.findViewById(R.id.about_row_icon);
            viewHolder.key=convertView.findViewById(R.id.about_row_key);
            viewHolder.value=convertView.findViewById(R.id.about_row_value);
            result=convertView;
            convertView.setTag(viewHolder);
        }
        else
        {
            // A reused row was built by the branch above, so its tag holds the ViewHolder that was
            // stored when it was inflated.
            viewHolder=(ViewHolder) convertView.getTag();
            result=convertView;
        }

        // The icon is looked up by its drawable resource name
        int icon=getContext().getResources().getIdentifier(dataModel.getIconName(),"drawable",getContext().getPackageName());
        viewHolder.icon.setImageResource(icon);
        viewHolder.key.setText(dataModel.getKey());
        viewHolder.value.setText(dataModel.getValue());

        return result;
    }

}
