/*
 * Receives YSDK login, wake-up, payment and crash-report callbacks and turns each outcome into
 * calls on the TWSDK and YSDK singletons. A successful login or payment is handed to YSDK for the
 * next step. Failures are reported through TWSDK.onResult or end in TWSDK.onLogout. An account
 * mismatch on wake-up opens a dialog that lets the user pick which account to keep.
 */
package com.tw.zenvenix.control;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;
import android.widget.Toast;

import com.eltator.game.sdk.TWSDK;
import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.module.bugly.BuglyListener;
import com.tencent.ysdk.module.pay.PayListener;
import com.tencent.ysdk.module.pay.PayRet;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.UserRelationRet;
import com.tencent.ysdk.module.user.WakeupRet;

public class YSDKCallback implements UserListener, PayListener, BuglyListener {
	
	
	public YSDKCallback() {
		Log.i("eltator", "YSDKCallback");
	}

	@Override
	public void OnLoginNotify(UserLoginRet ret) {
		if(ret==null){
			Log.e("eltator", "ret: is null");
			return;
		}
		else{
			Log.e("eltator", "login notify:" + ret.flag);
			// Only flag 0 returns early. Every other flag, listed or not, falls through to the
			// logout and failure result below, so the listed cases differ from default only in
			// their log line and the toasts for 2000 and 1004.
			switch (ret.flag) {
			case 0: // 登录成功
				Log.e("eltator", "ret.pf_key : " + ret.pf_key);
				YSDK.getInstance().letUserLogin();
				return;
			case 1001:
			case 1002:
			case 1003:
			case 1004:
			case 1005:
			case 2000:
			case 2001:
			case 2002:
			case 2003:
			case 2004:
			case 3100:
			case 3101:
				Log.e("eltator", "登录失败ret;;;;;flag==" + ret.flag);
				if(2000==ret.flag){
					Toast.makeText(TWSDK.getInstance().getContext(), "尚未安装微信", Toast.LENGTH_LONG).show();
				}
				if(1004==ret.flag){
					Toast.makeText(TWSDK.getInstance().getContext(), "尚未安装QQ", Toast.LENGTH_LONG).show();
				}
				break;
			default:
				break;
			}
			// 登录未成功：退出登录并回调结果
			YSDKApi.logout();
			// The result text joins flag and message with a semicolon, so flag 2000 with message
			// "x" gives "2000;x".
			TWSDK.getInstance().onResult(TWSDK.RESULT_LOGIN_FAILED, ret.flag+";"+ret.msg);
		}
	}

	@Override
	public void OnWakeupNotify(WakeupRet ret) {
		Log.i("eltator","OnWakeupNotify ret = "+ret.flag);

		// Flags 0 and 3302 do nothing, 3303 asks the user, and 3301 or any unlisted flag logs the
		// game out.
		switch (ret.flag) {
		case 0:
		case 3302:
			break;
		case 3301:
			TWSDK.getInstance().onLogout();
			break;

		case 3303:
			//提示用户需要切换账号的弹窗，用户选择是否切换账号
			showDiffLogin();
			break;

		default:
			TWSDK.getInstance().onLogout();
			break;
		}
	}
	/**
	 * Each button calls YSDKApi.switchUser, with false for the local account and true for the
	 * woken account, and logs out if that call returns false.
	 */
	public void showDiffLogin(){
		AlertDialog.Builder builder = new AlertDialog.Builder(TWSDK.getInstance().getContext());
		builder.setTitle("异账号提示");
		builder.setMessage("你当前拉起的账号与你本地的账号不一致，请选择使用哪个账号登陆：");

		builder.setPositiveButton("本地账号",new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				Toast.makeText(TWSDK.getInstance().getContext(), "选择使用本地账号", Toast.LENGTH_LONG).show();
				if(!YSDKApi.switchUser(false)){
					TWSDK.getInstance().onLogout();
				}
			}
		});

		builder.setNeutralButton("拉起账号",new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				Toast.makeText(TWSDK.getInstance().getContext(), "选择使用拉起账号", Toast.LENGTH_LONG).show();
				if(!YSDKApi.switchUser(true)){
					TWSDK.getInstance().onLogout();
				}
			}
		});

		builder.show();
	}

	/**
	 * Relation results are ignored.
	 */
	@Override
	public void OnRelationNotify(UserRelationRet ret) {
	}

	/*======================支付回调============================*/
	@Override
	public void OnPayNotify(PayRet ret) {
		// 支付回调
		if(ret != null){
			// A null result is dropped without logging or reporting.
			Log.i("eltator", "ret.payState = "+ret.payState);
			if (ret.ret == 0) { // 支付请求成功，但不一定成功支付成功
				// Only state 0 moves on to charging and state 2 reports failure; any other state
				// reports nothing.
				switch (ret.payState) {
				case 0: // 支付成功
					Log.e("TWSDK", "pay success. now to req charge to u8server");
					YSDK.getInstance().chargeWhenPaySuccess();
					break;
				case 2: // 支付失败
					TWSDK.getInstance().onResult(TWSDK.RESULT_PAY_FAILED, "pay failed:"+ret.msg);
					break;
				default:
					break;
				}
			} else { // 支付请求失败
				// Cancel (4001) stays silent, and 3100 logs out instead of reporting a payment
				// failure.
				switch (ret.flag) {
				case 4001: // 用户取消
					break;
				case 4002: // 参数错误
					TWSDK.getInstance().onResult(TWSDK.RESULT_PAY_FAILED, "支付失败，参数错误"+ret.toString());
					break;
				case 3100://登录token过期
					TWSDK.getInstance().onLogout();
					break;
				default:
					TWSDK.getInstance().onResult(TWSDK.RESULT_PAY_FAILED, "支付异常"+ret.toString());
					break;
				}
			}
		}
	}

	/**
	 * Both crash hooks return null, so no extra data or message is supplied.
	 */
	@Override
	public byte[] OnCrashExtDataNotify() {
		return null;
	}

	@Override
	public String OnCrashExtMessageNotify() {
		return null;
	}
}
