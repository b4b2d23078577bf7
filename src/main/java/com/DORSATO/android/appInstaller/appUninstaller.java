/*
 * Lists user-installed apps and lets the user uninstall them, launch them or open their system
 * settings page. A background thread reads installed packages and fills appsList, sending mHandler
 * messages that first set the progress maximum, then step a percentage, then replace the loading
 * layout with the list. Uninstalls are only requested from the system; a broadcast receiver
 * registered in onCreate and unregistered in onDestroy removes an entry once its package removal
 * arrives. appsList is touched by the scan thread and by the receiver on the main thread, which is
 * why both lock it.
 */
package com.DORSATO.android.appInstaller;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class appUninstaller extends Activity {

	/**
	 * Kept so onDestroy can unregister the same instance from the base context it was registered
	 * with.
	 */
	private AppUninstallReceiver aur;
	
	PackageManager packageManager ;
	/**
	 * Set by the scan thread; the 156 message reads its size for the bar maximum.
	 */
	private List<ApplicationInfo> apps ;// 安装的apk数目
	private TextView pbTextView;//动态提示apk数量
	
	//listview
	private ArrayList<AppItem> appsList;//搜索到的apps列表
	private AppItemAdapter aid;
	private  ListView mListView;
	
	private ProgressBar progressHorizontal;//进度条
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);

		// 设置等待页面
		setContentView(R.layout.loading);
		findViewById(R.id.LinearLayout01).setBackgroundResource(R.drawable.au_uart);
		addReceiver();
		packageManager = this.getPackageManager();
		//初始
		init();
		
		//获取info
		new Thread(mGetInstalledAppsRunner).start();
		
	}
	//registe Broadcast_receiver.
	private void addReceiver() {
		aur = new AppUninstallReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
		// Removal broadcasts carry a package: URI, and a filter with a data scheme only matches
		// intents whose data uses that scheme.
		filter.addDataScheme("package");
    	this.getBaseContext().registerReceiver(aur, filter);	
	}
	
	//卸载后动态更新。
	class AppUninstallReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			
		       String action = intent.getAction(); 
		        // An update also sends a removal, flagged as replacing, and the app stays listed.
		        if (Intent.ACTION_PACKAGE_REMOVED.equals(action) && !intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) { 
		            String pName = intent.getDataString();
		            // Strips the scheme, so package:com.example.app becomes com.example.app for
		            // comparison with appPackage.
		            pName=pName.substring(pName.indexOf(":")+1);
		            // Breaking right after the removal ends the loop before the iterator advances
		            // over the changed list. The lock keeps the scan from adding meanwhile.
		            synchronized (appsList) {
		            for(AppItem app : appsList){
		            	 if (app.appPackage.equals(pName)){
		            		 try {
		            			 appsList.remove(app);
								 // The adapter is built over appsList, so notifying it redraws the
								 // list without the removed row.
								 aid.notifyDataSetChanged();}
		            			 catch(Exception e){   }
		            		 break;
		            	 }
		            }
		            }
		        }
			
		}
	};
	//移除后取消广播接收
	@Override
	protected void onDestroy() {
		
		// Pairs with addReceiver; it uses the base context, the same one the receiver was
		// registered with.
		getBaseContext().unregisterReceiver(aur);
		super.onDestroy();
	}
		

	/** 初始化 **/	
	private void init() {
		progressHorizontal = (ProgressBar) findViewById(R.id.loadingProgressBar);
		pbTextView = (TextView) findViewById(R.id.pbTextView);
		pbTextView.setText("Searching apps 0 %");
		

		// Created before the scan thread starts and never reassigned, so the scan and the receiver
		// lock the same object.
		appsList = new ArrayList<AppItem>();
		
	}

	//Runnable 搜索已安装apps
		private Runnable mGetInstalledAppsRunner = new Runnable() {
			
			public void run(){
				getInstalledApps();
				//发送消息给handler，加载主页面 
				mHandler.sendEmptyMessage(HANDLER_INSTALLED_APPS);
			}
	
		};
	
	//标识
	private static final int HANDLER_PROGRESSBAR = 0;
	private static final int HANDLER_INSTALLED_APPS = 1;
	
	//更新界面
		private Handler mHandler = new Handler(){

			@Override
			public void handleMessage(Message msg) {

				switch(msg.what){
				case HANDLER_PROGRESSBAR:
					doProgress();
				break;
				case HANDLER_INSTALLED_APPS:
					initMainView();	
				break;
				case 156:
                   // The scan sends this once before any progress message, and messages from one
                   // thread are handled in the order sent, so the maximum is set before the first
                   // step.
                   progressHorizontal.setMax(apps.size());
				break;
				}
			}
	    	
	    };
		/**  显示列表 **/
		protected void initMainView() {	
				setContentView(R.layout.main);
				mListView = (ListView)findViewById(R.id.appsListView);
				//初始化
				aid = new AppItemAdapter(appUninstaller.this,R.layout.app_item, appsList);
				mListView.setAdapter(aid);	
				mListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){  
	                  
	                    public void onItemClick(AdapterView<?> parent, View view, int position,  
	                            long id) {
	                    	
	                    	AppItem app = appsList.get(position);
	            			//卸载所选app
	            			Intent intent = new Intent(Intent.ACTION_DELETE, Uri.fromParts("package",app.appPackage,null)); 
	            			startActivity(intent);
	                    }  
	                          
	            
	            }); 
				mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

					public boolean onItemLongClick(AdapterView<?> parent,View view, int position, long id) {

						showSelectedDialog(appsList.get(position));
						return true;
					}
				});
		}
			
		/**
		 *  more dialog
		 * */
		protected void showSelectedDialog(final AppItem app) {
			
	        String[] select_dialog_items = this.getResources().getStringArray(R.array.more_actions);
			new AlertDialog.Builder(appUninstaller.this).setTitle(R.string.more_title)  
					.setItems(select_dialog_items,  
							new DialogInterface.OnClickListener() { 
								
								public void onClick(DialogInterface dialog,  
										int which) {
									
									// The cases follow the order of the more_actions items as
									// labelled: uninstall, launch, system info.
									switch (which) {
									case 0: //Uninstall
										Intent intent1 = new Intent(Intent.ACTION_DELETE,Uri.fromParts("package",app.appPackage,null)); 
										startActivity(intent1);
									break;	
									case 1: //Launch App
										Intent intent = packageManager.getLaunchIntentForPackage(app.appPackage);
										// Packages without a launchable activity give null, and
										// this choice then does nothing.
										if(intent!=null)
										startActivity(intent);
									break;
									case 2: //System Info
										
											// android 2.1及以下
											
										if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
											
											Intent intent3 = new Intent(  
											        Intent.ACTION_VIEW);  
											        intent3.setClassName("com.android.settings",  
											                "com.android.settings.InstalledAppDetails");  
											        intent3.putExtra("com.android.settings.ApplicationPkgName",  
											        		app.appPackage);  
											startActivity(intent3); }
										// android 2.2
											else if(Build.VERSION.SDK_INT == Build.VERSION_CODES.FROYO) {
												Intent intent3 = new Intent(  
												        Intent.ACTION_VIEW);  
												        intent3.setClassName("com.android.settings",  
												                "com.android.settings.InstalledAppDetails");  
												        intent3.putExtra("pkg",  
												        		app.appPackage);  
												startActivity(intent3); 
											}else {
												startActivity(new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package",app.appPackage, null)));
											}
									break;
									}	
								}  
							}).create().show();  
		}	
		
		
		
		//handler处理进度条和提示信息
		protected void doProgress() {
			
			progressHorizontal.incrementProgressBy(1);
			// Integer percentage: 37 of 120 packages gives 3700 / 120 = 30 %.
			pbTextView.setText("Searching apps "+progressHorizontal.getProgress()*100/progressHorizontal.getMax()+" %");
			
		}
		
		// 获得安装应用的信息
		private void getInstalledApps() {	
			// Read on this thread; the 156 message sent right after lets the main thread size the
			// bar from it.
			apps = packageManager
					.getInstalledApplications(0);
			mHandler.sendEmptyMessage(156);
			for (ApplicationInfo app : apps) {
				mHandler.sendEmptyMessage(HANDLER_PROGRESSBAR);
				String packageName = app.packageName;
				
				// 忽略系统应用
				if ((app.flags & ApplicationInfo.FLAG_SYSTEM) != 1) {

					AppItem aInfo = new AppItem();
					aInfo.icon = app.loadIcon(packageManager);
					aInfo.name = app.loadLabel(packageManager).toString();
					aInfo.appPackage = packageName;
					File f = new File(app.sourceDir);
					aInfo.size = f.length();
					synchronized (appsList) { appsList.add(aInfo); }

				} 
				
			}
			// Sorting under the lock keeps the receiver from iterating during the sort, and it
			// finishes before the main view is built from the list.
			synchronized (appsList) { Collections.sort(appsList, new AppItem()); }
		}
		
        //menu按钮
        @Override
        public boolean onCreateOptionsMenu(Menu menu) {
        	getMenuInflater().inflate(R.menu.main_menu, menu);
        	return super.onCreateOptionsMenu(menu);
        }
        //menu选项生效
        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
        	switch(item.getItemId()){
        	case R.id.more_apps://更多应用
        		startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse("market://search?q=appManager.Series")));
        		break;
        	case R.id.top23://优秀应用推荐
        		startActivity(new Intent(appUninstaller.this,TopApps.class));    		
        	}
        	
        	return super.onOptionsItemSelected(item);
        }
        
}
