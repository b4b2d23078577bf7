/*
 * Stand-in for the analytics agent that MainTabs reports to. No package registry serves the real
 * agent, so this one keeps the two calls that the app makes and sends nothing anywhere.
 */
package com.mobclick.android;

import android.content.Context;

public class MobclickAgent {
    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
