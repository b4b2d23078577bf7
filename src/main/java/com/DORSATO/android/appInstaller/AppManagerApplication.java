/*
 * Static state shared across screens: all and selected app lists, plus the backup folder on
 * external storage and the extension copyFile appends to each name.
 */
package com.DORSATO.android.appInstaller;

import android.app.Application;
import android.os.Environment;

import java.util.ArrayList;

public class AppManagerApplication extends Application{
    public static ArrayList<AppItem> selected_Apps = new ArrayList<AppItem>();
    public static ArrayList<AppItem> all_Apps = new ArrayList<AppItem>();
    public static String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/appsaver/";
    public static String extension = ".apk";
}
