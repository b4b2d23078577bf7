/*
 * Top-level tabbed screen that hosts three activities as tabs and forwards resume and pause events
 * to MobclickAgent. It can also post a status-bar notification that opens a store page when
 * tapped.
 */
package com.DORSATO.android.appInstaller;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.TabHost;

import com.mobclick.android.MobclickAgent;

public class MainTabs extends TabActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTabs();
    }

    public void setNotification() {
        NotificationManager nManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // ACTION_VIEW on a market: URI is resolved by whichever installed app handles that scheme.
        Uri uri = Uri.parse("market://details?id=com.DORSATO.android.app2sd");
        Intent it = new Intent(Intent.ACTION_VIEW, uri);
        

        it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pIntent = PendingIntent.getActivity(this, 0, it, 0);

        Notification mNotification = new Notification();
        mNotification.icon = R.drawable.icon;
        // FLAG_AUTO_CANCEL removes the notification once it is tapped; OR-ing keeps any flags
        // already set.
        mNotification.flags = mNotification.flags | Notification.FLAG_AUTO_CANCEL;
        mNotification.tickerText = getString(R.string.notify_title);

        mNotification.setLatestEventInfo(this, getString(R.string.notify_title), getString(R.string.notify_msg),
                pIntent);

        // The id is fixed at 0, so a second call replaces the earlier notification rather than
        // adding another.
        nManager.notify(0, mNotification); 
    }
    
    /**
     * Tabs are added in the order appInstaller, appSaver, appUninstaller, and the first added is
     * the one shown at start. Their tags "a", "c", "b" don't follow that order, so look tabs up by
     * tag, not by letter position.
     */
    private void initTabs() {
        TabHost tabs = getTabHost();

        Intent intent1 = new Intent(this, appInstaller.class);        
        TabHost.TabSpec ts1 = tabs.newTabSpec("a");
        ts1.setIndicator(getString(R.string.app_Installer),this.getResources().getDrawable(R.drawable.appinstaller)).setContent(intent1);
        tabs.addTab(ts1);
        

        Intent intent5 = new Intent(this, appSaver.class);
        TabHost.TabSpec ts5 = tabs.newTabSpec("c");
        ts5.setContent(intent5);  
        ts5.setIndicator(getString(R.string.app_backup),this.getResources().getDrawable(R.drawable.appsaver));
        tabs.addTab(ts5);

        Intent intent2 = new Intent(this, appUninstaller.class);
        TabHost.TabSpec ts2 = tabs.newTabSpec("b");
        ts2.setContent(intent2);
        ts2.setIndicator(getString(R.string.app_Uninstaller),this.getResources().getDrawable(R.drawable.appuninstaller));
        tabs.addTab(ts2);

    }
    
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
    
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
