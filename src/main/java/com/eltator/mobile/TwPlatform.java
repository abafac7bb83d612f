/*
 * Exposes the SDK's public entry point as a lazily created singleton whose only state of its own
 * is a version string. Login, pay, logout, exit, extended data, activity results and the lifecycle
 * hooks are forwarded to TwConnectSDK. Account, session and settings queries are forwarded to
 * TwControlCenter. A few values are written straight to shared preferences through ImageUtils. The
 * twOn lifecycle methods only forward, so TwConnectSDK and the float view see those events only
 * when the host activity calls them from its own callbacks.
 */
package com.eltator.mobile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import com.eltator.game.sdk.TWPayParams;
import com.eltator.game.sdk.TWUserExtraData;
import com.eltator.game.sdk.connect.TwConnectSDK;
import com.eltator.game.sdk.utils.TWHttpUtils;
import com.eltator.mobile.floatView.onlistener.TwFloatViewOntouch;
import com.eltator.mobile.utils.ImageUtils;
import com.eltator.statistics.util.Util;

/**
 * 
* @Description:  平台控制接口类
 */
public class TwPlatform {
	
	/**
	 * Created on the first getInstance call and then reused, with no way to reset it, so every
	 * caller shares this one object.
	 */
	private static TwPlatform commplatform = null;
	public static final int SCREEN_ORIENTATION_LANDSCAPE = 1;
	public static final int SCREEN_ORIENTATION_PORTRAIT = 0;
	public static final int SCREEN_ORIENTATION_AUTO = 2;
	private final String mVersion;
	private TwPlatform() {
		// Fixed at construction; twPrintVersion is its only reader and logs it at info level under
		// the tag "version".
		this.mVersion = "v1.1.6";
	}

	/**
	 * 通过该接口获取平台的接口实例对象
	 * 
	 * @return 调用平台各个功能的接口实例对象
	 */
	public static TwPlatform getInstance() {
		if (commplatform == null) {
			commplatform = new TwPlatform();
		}

		return commplatform;
	}

	/**
	 * 平台退出操作，此方法将完成平台退出操作
	 * 
	 * @param activity
	 */
	public void TwExit(Activity activity) {
		TwConnectSDK.getInstance().sdkExit(activity);
	}

	/**
	 * 判断是否需要在切换账号时销毁游戏
	 */
	public boolean isRestartWhenSwitchAccount() {
		return TwControlCenter.getInstance().isRestartSwitchAccount();
	}

	/**
	 * 设置自动登录
	 */
	public void setAutoLogin(Activity activity, boolean isAuto) {
		// Stored as a boolean under the preference key "eltator_is_auto_login"; nothing in this
		// class reads that key back, because twIsAutoLogin asks TwControlCenter instead.
		ImageUtils.setSharePreferences(activity, "eltator_is_auto_login", isAuto);
	}

	/**
	 * 提交扩展信息
	 */
	public void submitExtendData(Activity activity, TWUserExtraData twExtraData) {
		TwConnectSDK.getInstance().submitExtendData(activity, twExtraData);
	}

	/**
	 * 打开应用社区
	 */
	public void twEnterAppBBS(Context context) {
		TwControlCenter.getInstance().enterAppBBS(context);
	}

	/**
	 * 忘记密码
	 */
	public void twEnterForgetPwdCenter(Context context) {
		TwControlCenter.getInstance().enterForgetPwdCenter(context);
	}

	/**
	 * 进入个人中心界面
	 * 
	 * @param context
	 */
	public void twEnterPersonalCenter(Activity context,
			TwListeners.OnLogoutFinishListener twOnLogoutFinishListener) {
		TwControlCenter.getInstance().enterPersonalCenter(context);
	}

	/**
	 * 获取帐号名字，该名字用于唯一标识平台的用户
	 * 
	 * @return 平台用户名
	 */
	public String twGetAccount(Context context) {
		return TwControlCenter.getInstance().getAccount(context);
	}

	/** 得到账户信息 */
	public String twGetAccountName(Context context) {
		// Makes the same TwControlCenter.getAccount call as twGetAccount, so both methods return
		// the same string.
		return TwControlCenter.getInstance().getAccount(context);
	}

	/**
	 * 获取当前登录的渠道平台
	 */
	public String twGetPlatformType(Activity activity) {
			// Reads the integer ELTATOR_CHANNELID from the manifest metadata and turns it into
			// text, so a channel id of 12 comes back as "12"; unlike twSavePlatformType, a 0 is
			// returned as "0".
			return TWHttpUtils.getIntFromMateData(activity,
					"ELTATOR_CHANNELID") +"";
	}

	/**
	 * 获取当前session的id，该名字用于唯一标识平台中的session
	 * 
	 * @return 当前session的id
	 */
	public String twGetSessionId(Context context) {
		return TwControlCenter.getInstance().getSessionId(context);
	}

	/**
	 * 得到用户的Uid
	 * 
	 * @return 用户的Uid
	 * */
	public String twGetUid() {
		return TwControlCenter.getInstance().getUserID();
	}

	/**
	 * 初始化游戏SDK
	 * @param activity 游戏的入口activity
	 * @param callback 回调函数
	 */
	public void twInitSDK(Activity activity,
			TwConnectSDK.TwSDKCallBack callback) {
		TwConnectSDK.getInstance().initSDK(activity, callback);
	}

	/** 判断当前是否能够自动登录 */
	public boolean twIsAutoLogin(Context context) {
		return TwControlCenter.getInstance().isAutoLogin(context);
	}
	
	/**
	 * 判断是否处于登录的状态，避免重复登录
	 * @param context
	 * @return
	 */
	public boolean twIsLogined(Context context){
		return TwControlCenter.getInstance().isLogin(context);
	}
	
	/**
	 * 调用登录接口
	 * 
	 * @param activity
	 */
	public void twLogin(Activity activity) {
		// The login request is sent only when Util.isFastDoubleClick returns false; otherwise the
		// call does nothing at all.
		if (!Util.isFastDoubleClick(activity)) {
			TwConnectSDK.getInstance().sdkLogin(activity);
		}
	}

	/**
	 * 调用注销方法
	 * 
	 * @param activity
	 */
	public void twLogout(Activity activity) {
		TwConnectSDK.getInstance().sdkLogout(activity);
	}
	/**
	 * 调用注销方法
	 * 
	 * @param context
	 * @param twOnLogoutFinishListener
	 */
	public void twLogout(Context context,
			EltaTorCallBackListener.OnCallbackListener twOnLogoutFinishListener) {
		// This overload goes through TwControlCenter and passes the listener on, while
		// twLogout(Activity) goes through TwConnectSDK instead.
		TwControlCenter.getInstance().logout(context, twOnLogoutFinishListener);
	}

	/**
	 * 转发Activity的返回结果
	 * 
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 */
	public void twOnActivityResult(int requestCode, int resultCode, Intent data) {
		TwConnectSDK.getInstance().onActivityResult(requestCode, resultCode,
				data);

	}

	/**
	 * 在设置configchange屏幕方向后调用
	 * 
	 */
	public void twOnConfigurationChanged(Configuration configuration) {
		TwConnectSDK.getInstance().onConfigurationChanged(configuration);

	}

	/**
	 * 生命周期方法
	 * @param savedInstanceState
	 */
	public void twOnCreate(Bundle savedInstanceState) {
		// onCreate and onResume send FLOAT_SHOW and onPause sends FLOAT_HIDE to the float view
		// before the SDK callback; keep these pairs matched if the lifecycle hooks change.
		TwFloatViewOntouch.getInstance().isFloatHint(false, TwFloatViewOntouch.FLOAT_SHOW);
		TwConnectSDK.getInstance().onCreate(savedInstanceState);
	}

	/**
	 * 生命周期方法
	 */
	public void twOnDestroy() {
		TwConnectSDK.getInstance().onDestroy();
	}

	/**
	 * 重新开启该activty时调用
	 * 
	 * @param intent
	 */
	public void twOnNewIntent(Intent intent) {
		TwConnectSDK.getInstance().onNewIntent(intent);
	}

	/**
	 * 生命周期方法
	 */
	public void twOnPause() {
		TwFloatViewOntouch.getInstance().isFloatHint(false, TwFloatViewOntouch.FLOAT_HIDE);
		TwConnectSDK.getInstance().onPause();
	}

	/**
	 * 生命周期方法
	 */
	public void twOnRestart() {
		TwConnectSDK.getInstance().onRestart();
	}

	/**
	 * 生命周期方法
	 */
	public void twOnResume() {
		TwFloatViewOntouch.getInstance().isFloatHint(false, TwFloatViewOntouch.FLOAT_SHOW);
		TwConnectSDK.getInstance().onResume();
	}

	/**
	 * 生命周期方法
	 */
	public void twOnSaveInstanceState(Bundle outState) {
		TwConnectSDK.getInstance().onSaveInstanceState(outState);
	}

	/**
	 * 生命周期方法
	 */
	public void twOnStart() {
		TwConnectSDK.getInstance().onStart();
	}

	/**
	 * 生命周期方法
	 */
	public void twOnStop() {
		TwConnectSDK.getInstance().onStop();
	}

	/**
	 * 调用充值接口
	 * 
	 * @param activity
	 * @param twPayParams
	 */
	public void twPay(Activity activity, TWPayParams twPayParams) {
		// Uses the same guard as twLogin: a call rejected by Util.isFastDoubleClick neither saves
		// the role nor starts payment.
		if (!Util.isFastDoubleClick(activity)) {
			// The role name is saved under "game_role" before sdkPay runs, so it is already in
			// preferences when payment starts; a null twPayParams throws here.
			ImageUtils.setSharePreferences(activity, "game_role",
					twPayParams.getRoleName());
			TwConnectSDK.getInstance().sdkPay(activity, twPayParams);
		}
	}

	/**
	 * 输出当前SDK版本号
	 */
	public void twPrintVersion() {
		Log.i("version", this.mVersion);
	}

	/**
	 * 开启注册功能
	 * @param context
	 */
	public void twRegister(Context context) {
		TwControlCenter.getInstance().register(context);
	}

	/**
	 * 保存当前登录的平台类型，渠道号为0时保存67
	 * @param activity
	 */
	public void twSavePlatformType(Activity activity) {
		// Reads ELTATOR_CHANNELID up to twice and stores the result under
		// "eltator_login_platformType": a channel id of 0 is replaced by 67, while a channel id of
		// 12 is stored as 12.
		ImageUtils
				.setSharePreferences(
						activity,
						"eltator_login_platformType",
						TWHttpUtils.getIntFromMateData(activity,
								"ELTATOR_CHANNELID") == 0 ? 67 : TWHttpUtils
								.getIntFromMateData(activity,
										"ELTATOR_CHANNELID"));
	}

	/**
	 * 打开Debug模式
	 * @param context
	 */
	public void twSetDebugMode(Context context) {
		TwControlCenter.getInstance().setDebugMode(context);
	}

	/**
	 * sdk退出接口回调
	 * @param exitPlatform
	 */
	public void twSetOnExitPlatform(EltaTorCallBackListener.OnExitPlatformListener exitPlatform) {
		TwControlCenter.getInstance().setOnExitPlatform(exitPlatform);
	}

	/**
	 * 注册回调
	 * @param twOnCallbackListener
	 */
	public void twSetRegisterListener(
			EltaTorCallBackListener.OnCallbackListener twOnCallbackListener) {
		TwControlCenter.getInstance().setRegisterListener(
				twOnCallbackListener);
	}

	/**
	 * 设置切换账号时是否销毁游戏。
	 * 为true时，游戏将在切换账号时销毁重启
	 * 为false时，游戏不会在切换账号时销毁重启。
	 */
	public void twSetRestartWhenSwitchAccount(boolean restart) {
		TwControlCenter.getInstance().setRestartSwitchAccount(
				restart);
	}

	/**
	 * 屏幕方向控制
	 * @param screenOrientation
	 */
	public void twSetScreenOrientation(int screenOrientation) {
		// The value is passed on without any range check; the SCREEN_ORIENTATION constants of this
		// class define portrait as 0, landscape as 1 and auto as 2.
		TwControlCenter.getInstance().setScreenOrientation(
				screenOrientation);
	}

}
