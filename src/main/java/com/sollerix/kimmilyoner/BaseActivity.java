/*
 * Base class for the app's activities. On creation it caches the application object, the stored
 * sound flag and the shared analytics tracker, so subclasses can use saveSoundStatus and
 * sendHitsToGoogleAnalytics only after super.onCreate has run. Each resume asks for fullscreen
 * system UI.
 */
package com.sollerix.kimmilyoner;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.TypedValue;
import android.view.View;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class BaseActivity extends AppCompatActivity {
    public MainApp mainApp;
    /**
     * In-memory copy of the stored preference; a change is written back only when saveSoundStatus
     * is called.
     */
    public boolean soundOn;

    Tracker mTracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mainApp = (MainApp) getApplication();

        soundOn = mainApp.soundStatus();

        mTracker = mainApp.getDefaultTracker();

    }

    public void saveSoundStatus() {
        mainApp.saveSoundstatus(soundOn);
    }

    /**
     * Scales density-independent pixels by the screen density and truncates, e.g. 10dp at density
     * 1.5 gives 15.
     */
    public int convertDPtoDeviceDP(int dp){
        return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    public void sendHitsToGoogleAnalytics(String keyName){
        // The screen name stays set on the shared tracker, so this hit and later hits carry it.
        mTracker.setScreenName(keyName);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    protected void onResume() {
        super.onResume();

        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
    }
}
