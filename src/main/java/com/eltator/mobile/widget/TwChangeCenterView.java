/*
 * The SDK's recharge-centre Activity. It also owns a static store that passes order data in from
 * TwConnectSDK.sdkPay and out to TwControlAllPay. onCreate locks the orientation chosen in
 * TwControlCenter, then adds the amount and payment-method fragments.
 */
package com.eltator.mobile.widget;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.SparseArray;

import com.eltator.mobile.TwControlCenter;
import com.eltator.mobile.TwPlatform;
import com.eltator.mobile.base.R;
import com.eltator.mobile.widget.view.TwInnerChooseKindFragment;
import com.eltator.mobile.widget.view.TwInnerChooseMoneyFragment;

/**
 * SDK 充值中心：上方选择支付方式，下方确认金额并下单。
 */
public class TwChangeCenterView extends Activity {
    /**
     * Static, so entries outlive this Activity and its recreation, but not a process restart. Keys
     * are ints such as TRANSFER_PAY_INFO.
     */
    private static final SparseArray<TwTransferInfo> sTransferInfos = new SparseArray<TwTransferInfo>();

    public static TwTransferInfo getTransferInfo(int key) {
        return sTransferInfos.get(key);
    }

    public static void putTransferInfo(int key, TwTransferInfo info) {
        sTransferInfos.put(key, info);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Maps TwPlatform's constants to Android ones; any other value follows the sensor.
        switch (TwControlCenter.getInstance().getScreenOrientation()) {
        case TwPlatform.SCREEN_ORIENTATION_PORTRAIT:
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            break;
        case TwPlatform.SCREEN_ORIENTATION_LANDSCAPE:
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            break;
        default:
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            break;
        }
        setContentView(R.layout.tw_pay_fragement_center);
        // 金额页先创建视图，支付方式页再选中默认方式
        TwInnerChooseMoneyFragment moneyFragment = new TwInnerChooseMoneyFragment();
        // Both fragments are added in one transaction, and the method fragment holds a reference
        // to the amount fragment.
        getFragmentManager().beginTransaction()
                .add(R.id.tw_pay_money, moneyFragment)
                .add(R.id.tw_pay_kinds, TwInnerChooseKindFragment.getInstance(moneyFragment))
                .commit();
    }
}
