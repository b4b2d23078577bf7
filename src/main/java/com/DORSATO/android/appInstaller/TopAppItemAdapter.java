/*
 * Fills rows of the top-apps list with a 1-based rank, the app name and its icon. An icon already
 * cached on the AppItem is shown at once; otherwise a background task downloads it, puts it in the
 * row and caches it on the item, so later redraws skip the network.
 */
package com.DORSATO.android.appInstaller;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class TopAppItemAdapter extends ArrayAdapter<AppItem> {
    private int resourceId;
    private LayoutInflater inflater;
    private ArrayList<AppItem> appsList;

    public TopAppItemAdapter(Context context, int textViewResourceId, ArrayList<AppItem> list) {
        super(context, textViewResourceId, list);

        resourceId = textViewResourceId;
        appsList = list;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is ignored and a new row is inflated every time, so the ImageView handed to
        // a download belongs only to this position and a late icon can't land in another app's
        // row.
        convertView = inflater.inflate(resourceId, null);

        ViewHolder holder = new ViewHolder();
        holder.icon = (ImageView) convertView.findViewById(R.id.iconImageView);
        holder.nameTextView = (TextView) convertView.findViewById(R.id.nameTextView);                
        TextView idTextView = (TextView) convertView.findViewById(R.id.idTextView);
        
        AppItem appInfo = appsList.get(position);
        if(appInfo.iconBitmap != null){
            holder.icon.setImageBitmap(appInfo.iconBitmap);
        }
        else{
            try{
                ImageView[] mview = {holder.icon}; 
                // If starting the task throws, the default icon is shown instead. A failed
                // download sets nothing, so the next redraw of this row tries again.
                new PubImageDownloadTask(appInfo).execute(mview);
            }
            catch (Exception e) {
                holder.icon.setImageResource(R.drawable.icon);
            }
        }

        // Position 0 is shown as rank 1.
        idTextView.setText((position + 1) + "");
        holder.nameTextView.setText(appInfo.name);

        return convertView;
    }
    
    class PubImageDownloadTask extends AsyncTask<ImageView, Void, Bitmap>{
        private ImageView view;
        private AppItem app;
        public PubImageDownloadTask(AppItem appItem){
            app = appItem;
        }
        @Override
        protected Bitmap doInBackground(ImageView... params) {
            view = params[0];
            return JsonUtil.returnBitMap(app.icon_url); 
        }
        protected void onPostExecute(Bitmap bitmap){
            if(bitmap != null){
                view.setImageBitmap(bitmap);
                app.iconBitmap = bitmap;
            }
        }
    }
    
    static class ViewHolder {
        ImageView icon;
        TextView nameTextView;
    }
}
