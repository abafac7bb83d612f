/*
 * A dialog that shows the message passed to its constructor and cannot be dismissed by the user.
 */
package com.eltator.mobile.custom;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.eltator.mobile.base.R;

/**
 * 显示一行提示文字的等待框。
 */
public class CustProgressDialog extends Dialog {
    private final String mMessage;

    public CustProgressDialog(Context context, int theme, String message) {
        super(context, theme);
        mMessage = message;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tw_progressdialog);
        ((TextView) findViewById(R.id.tw_progressdialog_content)).setText(mMessage);
        // The back key and outside touches do not close it, so the caller must dismiss it.
        setCancelable(false);
    }
}
