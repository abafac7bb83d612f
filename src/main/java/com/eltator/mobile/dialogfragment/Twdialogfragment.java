/*
 * A fragment-based alert showing one message and a confirm button.
 */
package com.eltator.mobile.dialogfragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

import com.eltator.mobile.base.R;

/**
 * 只有一个确定按钮的提示框。
 */
public class Twdialogfragment extends DialogFragment {
    private String mMessage;

    /**
     * The framework recreates fragments through this constructor. mMessage is then null, so a
     * recreated dialog shows no message.
     */
    public Twdialogfragment() {
    }

    public Twdialogfragment(String message) {
        mMessage = message;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity()).setMessage(mMessage)
                .setPositiveButton(R.string.tw_show_ensure, null).create();
    }
}
