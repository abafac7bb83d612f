/*
 * A lazily created singleton that adds and removes a "个人中心" button on the Activity stored in
 * TWSDK. The button is added through addContentView and removed from its parent. A click opens the
 * personal-centre page through TwControlCenter. At most one button is tracked at a time.
 */
package com.eltator.mobile.floatView.onlistener;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import com.eltator.game.sdk.TWSDK;
import com.eltator.mobile.TwControlCenter;

/**
 * SDK 悬浮按钮：10017 时显示在游戏界面上，10002 时移除；点击打开个人中心。
 */
public class TwFloatViewOntouch implements View.OnClickListener {
    public static final int FLOAT_SHOW = 10017;
    public static final int FLOAT_HIDE = 10002;

    private static TwFloatViewOntouch instance;
    private Button mFloatButton;

    public static TwFloatViewOntouch getInstance() {
        if (instance == null) {
            instance = new TwFloatViewOntouch();
        }
        return instance;
    }

    public void isFloatHint(boolean hint, int what) {
        Activity activity = TWSDK.getInstance().getContext();
        // A new button is made only when none exists or the existing one belongs to another
        // Activity. A repeated show for the same Activity does nothing, and with no stored
        // Activity it does nothing either.
        if (what == FLOAT_SHOW && activity != null
                && (mFloatButton == null || mFloatButton.getContext() != activity)) {
            mFloatButton = new Button(activity);
            mFloatButton.setText("个人中心");
            mFloatButton.setOnClickListener(this);
            // Wrap-size, pinned to the top-start corner over the game's content.
            activity.addContentView(mFloatButton, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.START));
        } else if (what == FLOAT_HIDE && mFloatButton != null) {
            ((ViewGroup) mFloatButton.getParent()).removeView(mFloatButton);
            mFloatButton = null;
        }
    }

    public void onClick(View v) {
        TwControlCenter.getInstance().enterPersonalCenter(v.getContext());
    }
}
