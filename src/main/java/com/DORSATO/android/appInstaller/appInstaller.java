/*
 * Scans external storage for APK archives on a background thread, then lists them so each can be
 * opened for installation or deleted. The scan walks the storage root recursively, filling
 * appsList with package details read from each archive, and posts messages to mHandler so the main
 * thread can grow the progress maximum, step the bar and counter, and finally swap the loading
 * layout for the list. appsList is created in init before the scan starts and is the same list the
 * adapter later shows, so long-press deletions remove entries from it directly.
 */
package com.DORSATO.android.appInstaller;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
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

public class appInstaller extends Activity {

	private TextView pbTextView;// 动态提示apk数量

	// listview
	private ArrayList<AppItem> appsList;// 搜索到的apps列表
	private ListView installedListView;
	private AppItemAdapter aid;
	private ProgressBar progressHorizontal;// 进度条
	/**
	 * Running total of entries seen in scanned folders; the scan thread adds to it, and a message
	 * with what 156 reads it into the bar's maximum on the main thread.
	 */
	int iMax = 0;

	// handler 标识
	private static final int HANDLER_PROGRESSBAR = 0;
	private static final int HANDLER_INSTALLED_APPS = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 设置等待页面
		setContentView(R.layout.loading);
		findViewById(R.id.LinearLayout01).setBackgroundResource(
				R.drawable.ai_uart);

		// 初始
		init();
		// 搜索apps
		new Thread(mSearchAppsRunner).start();

	}

	/** 初始化变量 **/
	private void init() {

		progressHorizontal = (ProgressBar) findViewById(R.id.loadingProgressBar);
		pbTextView = (TextView) findViewById(R.id.pbTextView);
		appsList = new ArrayList<AppItem>();
		pbTextView.setText("Find apks : 0 ");
	}

	// Runnable 从sd卡搜索apks
	private Runnable mSearchAppsRunner = new Runnable() {

		public void run() {
			// Any exception from the scan is swallowed, so the list page is still shown with
			// whatever appsList holds by then.
			try {

				getAppsOnSDCard();
				
			} catch (Exception e) {}
			// 发送消息给handler，加载主页面
			mHandler.sendEmptyMessage(HANDLER_INSTALLED_APPS);
		}

	};

	// handler 更新界面
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			// Runs on the main thread, so the scan thread reaches the views only through these
			// messages.
			switch (msg.what) {
			case HANDLER_PROGRESSBAR:
				doProgress();
				break;
			case HANDLER_INSTALLED_APPS:
				initMainView();
				break;
			// The maximum is read from iMax when the message is handled, so it may already include
			// folders counted after the message was sent.
			case 156:
				progressHorizontal.setMax(iMax);
				break;
			}
		}

	};

	/** 显示列表 **/
	protected void initMainView() {

		// Replaces the loading layout, so the progress views found in init are no longer on screen
		// after this.
		setContentView(R.layout.main);
		installedListView = (ListView) findViewById(R.id.appsListView);
		// 初始化ListAdapter
		aid = new AppItemAdapter(appInstaller.this, R.layout.app_item, appsList);
		installedListView.setAdapter(aid);
		installedListView.setOnItemClickListener(new aOnItemClickListener());
		installedListView
				.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

					public boolean onItemLongClick(AdapterView<?> parent,
							View view, int position, long id) {

						// position indexes appsList directly because the adapter is built over the
						// same list.
						showSelectedDialog(appsList.get(position), position);
						return true;
					}
				});

	}

	/** more dialog **/
	protected void showSelectedDialog(final AppItem app, final int position) {

		String[] select_dialog_items = this.getResources().getStringArray(
				R.array.more_installer_actions);
		new AlertDialog.Builder(appInstaller.this).setTitle(R.string.more_title)
				.setItems(select_dialog_items,
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int which) {

								switch (which) {
								// Item 0 hands the archive to any handler of the package-archive
								// MIME type, the same as a plain tap.
								case 0:
									Intent i = new Intent(Intent.ACTION_VIEW);
									i.setDataAndType(
											Uri.parse("file://" + app.apk_file),
											"application/vnd.android.package-archive");
									startActivity(i);
									break;
								case 1:
									File f = new File(app.apk_file);
									// The entry leaves the list only when the file was actually
									// deleted; a failed delete leaves both untouched and shows
									// nothing.
									if (f.delete()) {
										appsList.remove(position);
										aid.notifyDataSetChanged();
									}
									break;
								}
							}
						}).create().show();
	}

	// aOnItemClickListener
	class aOnItemClickListener implements AdapterView.OnItemClickListener {
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {

			AppItem app = appsList.get(position);

			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setDataAndType(Uri.parse("file://" + app.apk_file),
					"application/vnd.android.package-archive");
			startActivity(i);

		}
	}

	// handler处理进度条和提示信息
	protected void doProgress() {

		progressHorizontal.incrementProgressBy(1);
		// The counter shows the list size, i.e. APKs found, while the bar steps once per regular
		// file of any kind.
		pbTextView.setText("Find apks :" + appsList.size());

	}

	// 从sd卡获得所有apks
	private void getAppsOnSDCard() {
		// 获得storage目录下目录列表
		File sdCard = Environment.getExternalStorageDirectory();
		// 发送消息给handler，加入iMax数量，设置进度条最大值
		iMax += sdCard.listFiles().length;
		// Root entries are counted into the maximum before the walk; nested folders add their own
		// counts as they are entered.
		mHandler.sendEmptyMessage(156);
		// 循环读取apks
		for (File file : sdCard.listFiles()) {
			// Only top-level entries are filtered: hidden names and names starting,
			// case-insensitively, with dcim, android or brut.googlemaps are skipped along with
			// everything below them.
			if (!file.getName().startsWith(".")
					&& !file.getName().toLowerCase().startsWith("dcim")
					&& !file.getName().toLowerCase().startsWith("android")
					&& !file.getName().toLowerCase()
							.startsWith("brut.googlemaps"))
				this.ListAPKFiles(file);
		}
		// 重排序
		Collections.sort(appsList, new AppItem());
	}

	// 循环读取所有子目录
	private void ListAPKFiles(File file) {
		// 如果为目录，继续遍历其目录
		if (file.isDirectory()) {
			File[] filearr = file.listFiles();
			// listFiles gives null for a folder that cannot be read, which is skipped.
			if (filearr == null)
				return;
			// Each folder adds its entry count: a root with two files and one folder holding two
			// files gives a maximum of 3 + 2 = 5, while the bar steps four times, once per file.
			iMax += filearr.length;
			mHandler.sendEmptyMessage(156);
			for (File f : filearr) {
				ListAPKFiles(f);
			}
		} else { // 不是目录
			mHandler.sendEmptyMessage(HANDLER_PROGRESSBAR);// 发送给handler增加进度条进度，并更新提示。
			// The suffix test is case-sensitive, so a name ending in .APK is not picked up.
			if (file.getName().endsWith(".apk")) {// 选取.apk后缀文件
				AppItem app = new AppItem();// 新建临时对象AppItem
				getUninstalledApkInfo(file, app);// 为对象赋内容
				appsList.add(app);// 放入appsList
			}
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
			startActivity(new Intent(appInstaller.this, TopApps.class));
		}
		return super.onOptionsItemSelected(item);
	}

	/** 得到 **/
	public void getUninstalledApkInfo(File f, AppItem app) {

		String archiveFilePath = f.getAbsolutePath();
		PackageManager packageManager = getPackageManager();
		// Parses the archive without installing it; a null result means the file could not be read
		// as a package.
		PackageInfo info = packageManager.getPackageArchiveInfo(
				archiveFilePath, PackageManager.GET_ACTIVITIES);
		// On null the AppItem keeps its initial field values, and the caller still adds it to the
		// list.
		if (info != null) {
			ApplicationInfo appInfo = info.applicationInfo;
			// The shown name is the file name rather than the app label, and size is the archive's
			// length in bytes.
			app.name = f.getName();
			app.appPackage = appInfo.packageName;
			app.icon = packageManager.getApplicationIcon(appInfo);
			app.apk_file = archiveFilePath;
			app.size = f.length();
			
		}

	}

}
