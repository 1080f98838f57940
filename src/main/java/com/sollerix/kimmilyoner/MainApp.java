/*
 * Application object that starts Crashlytics and opens a private preferences file named after the
 * app_name string. It then serves the sound flag and a lazily built analytics tracker to
 * activities. onCreate must run before soundStatus or saveSoundstatus, since both read
 * preferences.
 */
package com.sollerix.kimmilyoner;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import io.fabric.sdk.android.Fabric;

public class MainApp extends Application {

    SharedPreferences preferences;

    @Override
    public void onCreate() {
        super.onCreate();

        Fabric.with(this, new Crashlytics());

        preferences = getSharedPreferences(this.getString(R.string.app_name), Context.MODE_PRIVATE);

    }

    public boolean soundStatus() {
        // Defaults to true when no value has been saved yet.
        return preferences.getBoolean("soundOn", true);
    }

    public void saveSoundstatus(boolean soundStatus) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("soundOn", soundStatus);
        // commit writes synchronously on the calling thread.
        editor.commit();
    }

    private Tracker mTracker;

    /**
     * Synchronized so concurrent first calls build one tracker; later calls return the cached one.
     */
    public synchronized Tracker getDefaultTracker() {
        if (mTracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            mTracker = analytics.newTracker("UA-00000000-0");
        }
        return mTracker;
    }
}
