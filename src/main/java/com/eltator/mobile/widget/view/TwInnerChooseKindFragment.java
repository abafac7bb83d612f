/*
 * Shows three payment buttons and passes the chosen payment type to the listener. The listener
 * must also be the TwInnerChooseMoneyFragment, because choose casts it to set the page type before
 * firing it. One instance is shared through a static field until it is destroyed, and building its
 * view selects WeChat at once.
 */
package com.eltator.mobile.widget.view;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.eltator.mobile.TwListeners;
import com.eltator.mobile.alipay.TwPayType;
import com.eltator.mobile.base.R;

/**
 * 支付方式页：微信、支付宝、银联，开始时选中微信；选择后更新金额页。
 */
public class TwInnerChooseKindFragment extends Fragment implements View.OnClickListener {
    private static TwInnerChooseKindFragment instance;
    private TwListeners.OnClickKindChooseListener mListener;

    public static TwInnerChooseKindFragment getInstance(TwListeners.OnClickKindChooseListener listener) {
        if (instance == null) {
            instance = new TwInnerChooseKindFragment();
        }
        // A reused instance takes the new listener, replacing the old one.
        instance.mListener = listener;
        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tw_pay_fragement_kinds, container, false);
        view.findViewById(R.id.tw_weChatButton).setOnClickListener(this);
        view.findViewById(R.id.tw_alipayButton).setOnClickListener(this);
        view.findViewById(R.id.tw_upmpButton).setOnClickListener(this);
        choose(TwPayType.wechat);
        return view;
    }

    public void onClick(View v) {
        if (v.getId() == R.id.tw_alipayButton) {
            choose(TwPayType.zhifubao);
        } else if (v.getId() == R.id.tw_upmpButton) {
            choose(TwPayType.upmp);
        } else {
            choose(TwPayType.wechat);
        }
    }

    /**
     * Throws ClassCastException if the listener is not a TwInnerChooseMoneyFragment, and
     * NullPointerException if no listener was set.
     */
    private void choose(TwPayType type) {
        ((TwInnerChooseMoneyFragment) mListener).setPageType(type);
        mListener.onClickKindChooseListener();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the shared instance so the next getInstance builds a new fragment.
        instance = null;
    }
}
