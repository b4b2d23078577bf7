/*
 * Screen that loads the top-apps list on a worker thread and shows it once ready, hiding the
 * progress bar either way. Tapping a row opens a store search for that app's package.
 */
package com.DORSATO.android.appInstaller;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import java.util.ArrayList;

public class TopApps extends Activity {
    private ArrayList<AppItem> topAppsList;
    private ListView topListView;
    private ProgressBar mProgressBar;
    
    private TopAppItemAdapter aid;
    
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.topapps);
        setTitle(R.string.top_app_title);
        
        // The thread starts before init, but its result comes back through mHandler on the main
        // thread, which only handles it after onCreate returns, so the views found in init already
        // exist.
        new Thread(mGetTopAppsRunner).start();
        init();
    }
    
    private void init(){
        topListView = (ListView)findViewById(R.id.topListView);
        mProgressBar = (ProgressBar) findViewById(R.id.mProgressBar);
        
        topListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            public void onItemClick(AdapterView<?> arg0, View arg1, int position,
                    long id) {
                AppItem app = topAppsList.get(position);
                startActivity( new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pname:" + app.appPackage)) ); 
            }
           
        });
    }
    
    private Runnable mGetTopAppsRunner = new Runnable() {
        public void run() {
            try {
                // getTopApps reports its own failures as null rather than throwing, so a failed
                // load usually arrives as message 0 with a null list.
                topAppsList = JsonUtil.getTopApps();
                mHandler.sendEmptyMessage(0);
            } catch (Exception e) {
                mHandler.sendEmptyMessage(1);
            }
        }
    };
    
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 0:
                mProgressBar.setVisibility(View.INVISIBLE);
                // A null or empty result leaves the list with no adapter, so nothing is shown.
                if (topAppsList != null && topAppsList.size() > 0) {
                    aid = new TopAppItemAdapter(TopApps.this, R.layout.top_app_item, topAppsList);
                    topListView.setAdapter(aid);
                }
                break;
            case 1:
                mProgressBar.setVisibility(View.INVISIBLE);
                break;
            }
        }
    };
}
