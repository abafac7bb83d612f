/*
 * Forwards the application's lifecycle events (base context attach, configuration change,
 * creation) to the TWSDK singleton, and keeps a static reference to the running Application so
 * other code can reach it through getApplication.
 */
package org.cocos2dx.javascript;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import com.eltator.game.sdk.TWSDK;

public class EltatorApplication extends Application {

    private static Application instance;

    public static Application getApplication(){
        return instance;
    }

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        TWSDK.getInstance().onAppAttachBaseContext(this,base);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        TWSDK.getInstance().onAppConfigurationChanged(this, newConfig);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        TWSDK.getInstance().onAppCreate(this);
        // This is set only after onAppCreate returns, so getApplication yields null before and
        // during that call.
        instance = this;
    }
}
