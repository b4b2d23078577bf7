/*
 * Binds each AppItem to a list row showing icon, name, formatted size and a checkbox, and keeps
 * the checkbox in step with the shared selected_Apps list in AppManagerApplication. Ticking adds
 * the item once, unticking removes it, and the select-all and select-none methods swap that shared
 * list and redraw the rows. Membership is tested by AppItem identity, since AppItem does not
 * override equals.
 */
package com.DORSATO.android.appInstaller;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class AppItemASAdapter extends ArrayAdapter<AppItem> {
    private int resourceId;
    private LayoutInflater inflater;
    private ArrayList<AppItem> appsList;
    private static DecimalFormat df = new DecimalFormat("###.##");

    public AppItemASAdapter(Context context, int textViewResourceId, ArrayList<AppItem> list) {
        super(context, textViewResourceId, list);

        resourceId = textViewResourceId;
        appsList = list;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(resourceId, null);
        }
        ImageView icon = (ImageView) convertView.findViewById(R.id.iconImageView);
        TextView nameTextView = (TextView) convertView.findViewById(R.id.nameTextView);               
        TextView sizeTextView = (TextView) convertView.findViewById(R.id.sizeTextView);
        
        // A position past the list's end leaves the row unfilled; a recycled row then keeps
        // whatever it last showed.
        if(position<appsList.size()){
            final AppItem appInfo = appsList.get(position);

            icon.setImageDrawable(appInfo.icon);
            nameTextView.setText(appInfo.name);
            sizeTextView.setText(longToString(appInfo.size));
           
            CheckBox chb = (CheckBox)convertView.findViewById(R.id.mCheckBox);
            chb.setVisibility(View.VISIBLE);

            // The listener is cleared before setChecked because a recycled row still carries the
            // previous item's listener, which would otherwise add or remove that other item.
            chb.setOnCheckedChangeListener(null);
            boolean b = AppManagerApplication.selected_Apps.contains(appInfo);
            chb.setChecked(b);
            chb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView,
                        boolean isChecked) {
                    if(isChecked){
                        if(!AppManagerApplication.selected_Apps.contains(appInfo)){
                            AppManagerApplication.selected_Apps.add(appInfo);
                        }
                    }
                    else{
                        AppManagerApplication.selected_Apps.remove(appInfo);
                    }
                }
            });
        }
        return convertView;
    }    
    
    public void selectedAllApps(){
        // Replaces the shared list with a copy of all_Apps rather than filling it, so code still
        // holding the old list object won't see the change.
        AppManagerApplication.selected_Apps = new ArrayList<AppItem>(AppManagerApplication.all_Apps);
        notifyDataSetChanged();
    }
    
    public void selectedNoneApps(){
        AppManagerApplication.selected_Apps = new ArrayList<AppItem>();
        notifyDataSetChanged();
    }
    
    /**
     * Bytes become kilobytes, shown in Kb below 1000 and in Mb otherwise: 512000 gives "500 Kb",
     * while 1024000 gives 1000 KB and so "0.98 Mb".
     */
    public String longToString(double size){
        double kSize = size / 1024;
        if(kSize < 1000){
            return df.format(kSize) + " Kb";
        }
        return df.format(kSize / 1024) + " Mb";
    }
}
