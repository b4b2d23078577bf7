/*
 * Display-only adapter that binds each AppItem's icon, name and formatted size into a row, reusing
 * recycled rows and caching their child views in a ViewHolder kept as the row's tag.
 */
package com.DORSATO.android.appInstaller;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class AppItemAdapter extends ArrayAdapter<AppItem> {
    private int resourceId;
    private LayoutInflater inflater;
    private ArrayList<AppItem> appsList;
    private static DecimalFormat df = new DecimalFormat("###.##");

    public AppItemAdapter(Context context, int textViewResourceId, ArrayList<AppItem> list) {
        super(context, textViewResourceId, list);
        resourceId = textViewResourceId;
        appsList = list;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // Only a freshly inflated row has its child views looked up; a recycled row already
        // carries its holder in the tag set below.
        if (convertView == null) {
            convertView = inflater.inflate(resourceId, null);

            holder = new ViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.iconImageView);
            holder.nameTextView = (TextView) convertView.findViewById(R.id.nameTextView);                
            holder.sizeTextView = (TextView) convertView.findViewById(R.id.sizeTextView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The position must lie within the list; there is no bounds guard here.
        AppItem appInfo = appsList.get(position);
        holder.icon.setImageDrawable(appInfo.icon);
        holder.nameTextView.setText(appInfo.name);
        holder.sizeTextView.setText(longToString(appInfo.size));
       
        return convertView;
    }
    
    /**
     * Kb below 1000 KB, otherwise Mb: 2097152 bytes is 2048 KB, so it prints "2 Mb"; 10240 bytes
     * prints "10 Kb".
     */
    public String longToString(double size){
        double kSize = size / 1024;
        if(kSize < 1000){
            return df.format(kSize) + " Kb";
        }
        return df.format(kSize / 1024) + " Mb";
    }
    
    static class ViewHolder {
        ImageView icon;
        TextView nameTextView;
        TextView sizeTextView;
    }
}
