/*
 * Passes each lifecycle, input, configuration and state-saving callback of the Cocos2d-x activity
 * on to KYPlatform. Most overrides call the superclass first and then the platform.
 * dispatchKeyEvent reverses that order, and onBackPressed never calls the superclass.
 */
package org.cocos2dx.javascript;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;

import com.fenrelia.KYPlatform;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The game's launcher activity: registers the platform and hands every callback to KYPlatform.
 */
public class AppActivity extends Cocos2dxActivity {

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
        // Android calls attachBaseContext before onCreate, so the platform receives the base
        // context ahead of any other callback.
        KYPlatform.attachBaseContext(newBase);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The platform is given this activity and an SdkPlatform before onCreate is forwarded with
        // the saved state.
        KYPlatform.initActivity(this, new SdkPlatform());
        KYPlatform.onCreate(savedInstanceState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        KYPlatform.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        KYPlatform.onNewIntent(intent);
    }

    @Override
    protected void onStart() {
        super.onStart();
        KYPlatform.onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Unlike the other callbacks, this goes through the instance from getPlatform rather than
        // a static KYPlatform method.
        KYPlatform.getPlatform().onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        KYPlatform.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        KYPlatform.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        KYPlatform.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        KYPlatform.onDestroy();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        KYPlatform.onWindowFocusChanged(hasFocus);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The platform sees each key event before the superclass dispatches it, but cannot consume
        // it, because the superclass result is always returned.
        KYPlatform.dispatchKeyEvent(event);
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        KYPlatform.onConfigurationChanged(newConfig);
    }

    /** The platform shows the SDK's exit dialog instead of closing the game at once. */
    @Override
    public void onBackPressed() {
        // super.onBackPressed is never called, so Back does not close the activity by itself.
        KYPlatform.onBackPressed();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        KYPlatform.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        KYPlatform.onSaveInstanceState(outState);
    }
}
