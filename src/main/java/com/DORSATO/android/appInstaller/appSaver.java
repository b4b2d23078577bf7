/*
 * Lists user-installed apps and copies their APK files to storage, one tapped app at a time or all
 * selected apps at once. A background thread builds the shared AppManagerApplication.all_Apps list
 * from the package manager while mHandler steps a percentage bar on the main thread, then swaps in
 * the list with All, Save and None buttons. Copies run on a dedicated HandlerThread through
 * saveHandler, so they execute one at a time in the order posted, and each shows a success or
 * error toast. onDestroy queues the thread's shutdown behind pending copies.
 */
package com.DORSATO.android.appInstaller;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class appSaver extends Activity implements View.OnClickListener {

	

	private TextView pbTextView;// 动态提示apk数量

	// listview
	private ListView mListView;
	/**
	 * Adapter over all_Apps whose select-all and select-none actions back the All and None
	 * buttons.
	 */
	private AppItemASAdapter aid;

	/**
	 * Filled once in init on the main thread and then read by the scan thread; its size is the
	 * bar's maximum.
	 */
	private List<ApplicationInfo> ApplicationInfosList;
	private PackageManager packageManager;
	private ProgressBar progressHorizontal;// 进度条
	// Runs the APK copies one after another, away from the main thread.
	private Handler saveHandler;

	// handler 标识
	private static final int HANDLER_PROGRESSBAR = 0;
	private static final int HANDLER_INSTALLED_APPS = 1;
	private static final int STARTSAVE = 2;
	private static final int TO_SAVE_NOW = 3;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 设置等待页面
		setContentView(R.layout.loading);
		findViewById(R.id.LinearLayout01).setBackgroundResource(
				R.drawable.as_uart);
		// 初始
		init();
		// 获取info
		new Thread(mGetInstalledAppsRunner).start();
		// saveHandler is set before onCreate returns, and the list with its save controls only
		// appears from a later message, so no save can be posted before it exists.
		HandlerThread saveThread = new HandlerThread("appsaver");
		saveThread.start();
		saveHandler = new Handler(saveThread.getLooper());

	}

	// Copies already queued finish first, then the save thread ends.
	@Override
	protected void onDestroy() {
		saveHandler.post(new Runnable() {
			public void run() {
				// myLooper here is the save thread's looper, since this task runs on that thread.
				Looper.myLooper().quit();
			}
		});
		super.onDestroy();
	}

	/** 初始化变量 **/
	private void init() {

		progressHorizontal = (ProgressBar) findViewById(R.id.loadingProgressBar);
		pbTextView = (TextView) findViewById(R.id.pbTextView);
		packageManager = this.getPackageManager();
		// A fresh list replaces the shared one on every creation, so entries from an earlier
		// instance are dropped.
		AppManagerApplication.all_Apps = new ArrayList<AppItem>();
		ApplicationInfosList = packageManager.getInstalledApplications(0);
		// The maximum equals the number of installed packages and the scan sends one progress
		// message per package, so the bar ends at 100 %.
		progressHorizontal.setMax(ApplicationInfosList.size());
		pbTextView.setText("Searching apps 0 %");

	}

	// Runnable 搜索已安装apps Runnable
	private Runnable mGetInstalledAppsRunner = new Runnable() {

		public void run() {

			getInstalledApps();
			// 发送消息给handler，加载主页面
			mHandler.sendEmptyMessage(HANDLER_INSTALLED_APPS);
		}

	};

	// handler 更新界面
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case HANDLER_PROGRESSBAR:
				doProgress();
				break;
			case HANDLER_INSTALLED_APPS:
				initMainView();
				break;
			case STARTSAVE:
				Toast.makeText(appSaver.this, "APK is Saving now...",
						Toast.LENGTH_LONG).show();
				break;
			case TO_SAVE_NOW:
				saveAppsNow();
				break;
			}

		}
	};

	/** 显示列表 **/
	protected void initMainView() {

		setContentView(R.layout.main);
		mListView = (ListView) findViewById(R.id.appsListView);
		aid = new AppItemASAdapter(appSaver.this, R.layout.app_item,
				AppManagerApplication.all_Apps);
		mListView.setAdapter(aid);
		mListView.setOnItemClickListener(new aOnItemClickListener());

		findViewById(R.id.btnLinearLayout).setVisibility(View.VISIBLE);
		findViewById(R.id.allBtn).setOnClickListener(this);
		findViewById(R.id.saveBtn).setOnClickListener(this);
		findViewById(R.id.noneBtn).setOnClickListener(this);

	}

	// handler处理进度条和提示信息
	protected void doProgress() {

		progressHorizontal.incrementProgressBy(1);
		// Integer percentage: 37 of 120 packages gives 3700 / 120 = 30 %. The maximum is at least
		// 1 whenever this runs, because a progress message is only sent per listed package.
		pbTextView.setText("Searching apps "
				+ progressHorizontal.getProgress() * 100
				/ progressHorizontal.getMax() + " %");
	}

	// aOnItemClickListener
	class aOnItemClickListener implements AdapterView.OnItemClickListener {

		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// position indexes all_Apps directly because the adapter is built over that list.
			AppItem app = AppManagerApplication.all_Apps.get(position);
			showSaveDialog(app);
		}
	}

	// 获得已安装apps信息
	private void getInstalledApps() {
		for (ApplicationInfo app : ApplicationInfosList) {
			mHandler.sendEmptyMessage(HANDLER_PROGRESSBAR);
			// FLAG_SYSTEM has the value 1, so the masked result is 0 or 1 and only packages
			// without the system flag are kept.
			if ((app.flags & ApplicationInfo.FLAG_SYSTEM) != 1) {

				AppItem aInfo = new AppItem();
				aInfo.icon = app.loadIcon(packageManager);
				aInfo.name = packageManager.getApplicationLabel(app).toString();
				aInfo.appPackage = app.packageName;
				// Stores the installed APK path; the size below is that file's length in bytes.
				aInfo.src_Dir = app.sourceDir;
				File f = new File(app.sourceDir);
				aInfo.size = f.length();
				AppManagerApplication.all_Apps.add(aInfo);
			}
		}

		// Sorted on the scan thread before HANDLER_INSTALLED_APPS is sent, so the adapter first
		// sees the list in order.
		Collections.sort(AppManagerApplication.all_Apps, new AppItem());
	}

	/** save Dialog **/
	public void showSaveDialog(final AppItem app) {

		new AlertDialog.Builder(appSaver.this).setIcon(app.icon)
				.setTitle(app.name)
				.setMessage("App will be saved as:\n /sdcard/appsaver/"+app.name+".apk")
				.setPositiveButton("Save", new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int whichButton) {

						// The copy is queued on the save thread so file work stays off the main
						// thread; the dialog closes at once.
						saveHandler.post(new Runnable() {
							public void run() {
								saveAPKtoSDCard(app);
							}
						});
					}
				})

				.setNegativeButton("Cancel",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {

							}
						}).create().show();

	}
	
	
	private void saveAppsNow(){
		// Each copy is posted as its own message to the save thread, after the STARTSAVE toast
		// queued just before on the main thread.
		mHandler.post(new Runnable() {

			public void run() {
				// Each task captures its own app, so changes to the selection after this loop do
				// not alter copies already posted.
				for (final AppItem app : AppManagerApplication.selected_Apps) {
					saveHandler.post(new Runnable(){

						public void run() {
							saveAPKtoSDCard(app);
							
						}
						
					});
				}

			}

		});
		
		
	}

	// 复制apk文件
	protected void saveAPKtoSDCard(AppItem app) {

		try {
			// copyFile reports failure through its return value or an exception; both lead to the
			// same error toast.
			boolean rt = APKReadWrite.copyFile(app);
			if (rt)
				Toast.makeText(
						appSaver.this,
						"App has been saved as:\n"+AppManagerApplication.path+app.name+".apk",
						Toast.LENGTH_SHORT).show();
			else
				Toast.makeText(appSaver.this, "App :" + app.name + " saved ERROR",
						Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
			Toast.makeText(appSaver.this, "App :" + app.name + " saved ERROR",
					Toast.LENGTH_SHORT).show();
		}
	}

	// menu按钮
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	// menu选项生效
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.more_apps:// 更多应用
			startActivity(new Intent(
					Intent.ACTION_VIEW,
					Uri.parse("market://search?q=appManager.Series")));
			break;
		case R.id.top23:// 优秀应用推荐
			startActivity(new Intent(appSaver.this, TopApps.class));
		}
		return super.onOptionsItemSelected(item);
	}

	private void saveApps() {
		// With nothing selected only a hint is shown; otherwise STARTSAVE and TO_SAVE_NOW enter
		// the main queue in that order, so the saving toast appears before any copy is posted.
		if (AppManagerApplication.selected_Apps.size() > 0) {
			
			mHandler.sendEmptyMessage(STARTSAVE);
			mHandler.sendEmptyMessage(TO_SAVE_NOW);
			
		}
		
		else
			Toast.makeText(appSaver.this, "Select apps first!", Toast.LENGTH_SHORT).show();
	}

	// button onclick
	public void onClick(View view) {
		// Only the three buttons registered in initMainView send clicks here.
		switch (view.getId()) {
		case R.id.allBtn:
			aid.selectedAllApps();
			break;
		case R.id.saveBtn:
			saveApps();
			break;
		case R.id.noneBtn:
			aid.selectedNoneApps();
			break;
		}
	}

}
