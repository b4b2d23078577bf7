/*
 * Holds one app's details in public mutable fields, and as a Comparator orders two items by name
 * ignoring case, so "alpha" sorts before "Beta". Equality stays identity-based.
 */
package com.DORSATO.android.appInstaller;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import java.util.Comparator;

public class AppItem implements Comparator<AppItem>{
    public String name = "";
    public String appPackage = "";
    public Drawable icon = null;
    public int count = 0;
    public long size = 0;
    public String src_Dir = "";
    public String apk_file = "";
    public String icon_url= "";
    public Bitmap iconBitmap = null;

    public int compare(AppItem o1, AppItem o2) {
        return o1.name.compareToIgnoreCase(o2.name);
    }
}
