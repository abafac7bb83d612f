/*
 * Static bridge between the Cocos2d-x JavaScript layer and the active BasePlatform. Script calls
 * jsCall with a single string whose fields are separated by "#@$". The first field is a numeric
 * JS_* code, and the whole array, code included, is passed to the matching platform method, whose
 * string result goes back to the script. Events in the other direction go through callback, which
 * packs a CALL_* code and escaped values into JSON and evaluates the registered JS function on the
 * GL thread. The Activity's lifecycle hooks are static and forward to whatever getPlatform
 * returns.
 */
package com.fenrelia;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class KYPlatform {
	public static String TAG = "FENRELIA";
	//client MessageType
	public static final int JS_VERSION_NAME = 1;
	public static final int JS_APP_NAME = 2;
	public static final int JS_PACKAGE_NAME = 3;
	public static final int JS_SHOW_TIP = 4;
	public static final int JS_SET_CALLBACK = 5;
	public static final int JS_GET_SDK_ID = 6;
	public static final int JS_CHGHOSTTOIP = 7;
	public static final int JS_SHOWCONFIRM = 8;
	public static final int JS_EXIT = 9;
	public static final int JS_PRESSBACK = 10;
	public static final int JS_SETRESTARTTIME = 11;
	public static final int JS_GETNETWORKSTATE = 12;
	public static final int JS_STARTLOCK = 13;
	public static final int JS_RELEASELOCK = 14;
	public static final int JS_SET_PROCESSFILTERS = 15;
	public static final int JS_CHECKGAMESPEED = 16;
	public static final int JS_GETWIFI = 17; 
	public static final int JS_GETBATTERY = 18;
	public static final int JS_INITSDK = 21;
	public static final int JS_SHOWSDKLOGINPAGE = 22;
	public static final int JS_ENTERSNSCENTER = 23;
	public static final int JS_SHOWPAYPAGE = 24;
	public static final int JS_SENDDATA = 25;
	public static final int JS_LOGINOUT = 26;
	public static final int JS_HASUSERCENTER = 27;
	public static final int JS_HASLOGINOUT = 28;
	public static final int JS_GETCHILDCHANNEL = 29;
	public static final int JS_CONFIRMUSERNAME = 30;
	public static final int JS_GETSDKSUFFIX = 31;
	public static final int JS_REGNOTIFY = 41;
	public static final int JS_UNREGNOTIFY = 42;
	public static final int JS_NOTIFYTOKEN = 43;
	public static final int JS_SETNOTIFY = 44;
	public static final int JS_CLEANNOTIFY = 45;
	public static final int JS_SETTAG = 46;
	public static final int JS_DELTAG = 47;
	public static final int JS_STARTVOICE = 50;
	public static final int JS_STOPVOICE = 51;
	public static final int JS_PLAYVOICE = 52;
	public static final int JS_DELFILE = 53;
	public static final int JS_UPLOADFILE = 54;
	public static final int JS_DOWNLOADFILE = 55;
	//sdk call back
	public static final int CALL_APP_TIP = 124;
	public static final int CALL_USERSPEED = 125;
	public static final int CALL_ONRESUME = 101;
	public static final int CALL_ONDESTROY = 102;
	public static final int CALL_ONPAUSE = 103;
	public static final int CALL_ONSTART = 104;
	public static final int CALL_ONSTOP = 105;
	public static final int CALL_ONNEWINTENT = 106;
	public static final int CALL_ONACTIVITYRESULT = 107;
	public static final int CALL_ONRESTART = 108;
	public static final int CALL_ONCREATE = 109;
	public static final int CALL_ONFOCUS = 110;
	public static final int CALL_ONBACKPRESSED = 111;
	public static final int CALL_ONCONFIGCHANGED = 112;
	public static final int CALL_ONRESTOREINSTANCESTATE = 113;
	public static final int CALL_ONSAVEINSTANCESTATE = 114;
	public static final int CALL_ATTACHBASECONTEXT = 115;
	public static final int CALL_PRESSBACK = 121;
	public static final int CALL_DIALOGOK = 122;
	public static final int CALL_DIALOGCANCEL = 123;
	public static final int CALL_INITCOMPLETE = 141;
	//sdk-call
	public static final int CALL_SDKPRESWITCH_ACCOUNT = 152;
	public static final int CALL_SDKAFTERSWITCH_ACCOUNT = 153;
	public static final int CALL_SDKBINDACCOUNT = 154;
	public static final int CALL_SDKEXIT_NOUI = 155;
	public static final int CALL_SDKEXIT_UI_CONTINUE = 156;
	public static final int CALL_SDKEXIT_UI_CANCEL = 157;
	public static final int CALL_SDKEXIT_ERROR = 158;
	public static final int CALL_SDKLOGOUT_SUCCESS = 149;//注销、退出登录成功
	public static final int CALL_SDKLOGOUT_FAILED = 150;//注销退出登录失败
	public static final int CALL_SDKLOGOUT_NOAPI = 151;
	public static final int CALL_SDKPAYSUCCESS = 146;//支付成功
	public static final int CALL_SDKPAYFAILED = 147;//支付失败
	public static final int CALL_SDKPAYCANCEL = 148;//支付取消
	public static final int CALL_SDKLOGINSUCCESS = 143;//登录成功
	public static final int CALL_SDKLOGINERROR = 144;//登录错误
	public static final int CALL_SDKLOGCANCEL = 145;//登录关闭
	public static final int CALL_SDKINITFAILED = 142;//初始化失败
	public static final int CALL_UPLOADFILE = 171;//上传文件
	public static final int CALL_DOWNLOADFILE = 172;//下载文件
	public static final int CALL_VOICECOMPLETION = 173;//录音结束
	//platform
	private static BasePlatform _platform = null;
	/**
	 * Name of the JS function that receives callbacks. It stays null until JS_SET_CALLBACK
	 * supplies a non-empty name, and until then callback only logs.
	 */
	private static String _callback = null;
	private static Cocos2dxActivity _app = null;
	//==============================
	public static void initActivity(Cocos2dxActivity a, BasePlatform p){
		// The activity is stored before the platform because setPlatform hands _app to the
		// platform's setActivity.
		setActivity(a);
		setPlatform(p);
	}
	private static void setActivity(Cocos2dxActivity a){
		_app = a;
		Utils.setContext(a);
	}
	private static void setPlatform(BasePlatform p){
		_platform = p;
		_platform.setActivity(_app);

	}
	public static BasePlatform getPlatform(){
		if (_platform == null) {
			_platform = new BasePlatform();
		}
		return _platform;
	}
	//==============================
	public static String jsCall(String params){
		System.out.println("#jsCall:" + params);
		String[] ps = paramStr2List(params);
		// The split can return an empty array, for example for the input "#@$", and that case
		// returns "".
		if (ps.length > 0) {
			// Stays 0 when the first field isn't an integer. No case matches 0, so such calls
			// return "".
			int code = 0;
			try {
				code  = Integer.parseInt(ps[0]);
			} catch (Exception e) {
				Log.e(TAG, e.getMessage());
			}
			switch(code){
			case JS_VERSION_NAME:
				return Utils.getVersionName();//play version no
				
			case JS_APP_NAME:
				return Utils.getAppName();//play name
				
			case JS_PACKAGE_NAME:
				return Utils.getPackageName();
				
			case JS_SHOW_TIP:
				// Missing or empty text is skipped. Otherwise the text goes to Utils.showShort and
				// is echoed to the script as CALL_APP_TIP.
				if (ps.length > 1) {
					String s = ps[1];
					if (s != null && !s.isEmpty()) {
						Utils.showShort(s);				
						callback(CALL_APP_TIP, s);
					}
				}
				return "";
				
			case JS_SET_CALLBACK:
				if (ps.length > 1) {
					String callname = ps[1];
					if (callname != null && !callname.isEmpty()) {
						_callback = callname;
					}
				}
				// Returns "" through the final return, as do the other cases that break.
				break;
				
			case JS_GET_SDK_ID:
				// With JHSDKPlatform active this returns "0".
				return getPlatform().getSDKId() + "";
				
			case JS_CHGHOSTTOIP:
				return getPlatform().chgHostToIP(ps);
			
			case JS_SHOWCONFIRM:
				getPlatform().showConfirm(ps);
				break;
				
			case JS_EXIT:
				getPlatform().exit(ps);
				break;
				
			case JS_PRESSBACK:
				getPlatform().pressback(ps);
				break;
				
			case JS_SETRESTARTTIME:
				getPlatform().setRestartTime(ps);
				break;
				
			case JS_GETNETWORKSTATE:
				return getPlatform().getNetworkState(ps);
				
			case JS_STARTLOCK:
				return getPlatform().startLock(ps);
				
			case JS_RELEASELOCK:
				return getPlatform().releaseLock(ps);
				
			case JS_SET_PROCESSFILTERS:
				return getPlatform().setProcessFileters(ps);
				
			case JS_CHECKGAMESPEED:
				return getPlatform().checkGameSpeed(ps);
				
			case JS_GETWIFI:
				return getPlatform().getWifi(ps);
				
			case JS_GETBATTERY: 
				return getPlatform().getBattery(ps);
				
			case JS_INITSDK:
				return getPlatform().initSDK(ps);
				
			case JS_SHOWSDKLOGINPAGE:
				return getPlatform().showLogin(ps);
				
			case JS_ENTERSNSCENTER:
				return getPlatform().enterUserCenter(ps);
				
			case JS_SHOWPAYPAGE:
				return getPlatform().showPayPage(ps);
				
			case JS_SENDDATA:
				return getPlatform().sendData(ps);
				
			case JS_LOGINOUT:
				return getPlatform().loginOut(ps);
				
			case JS_HASUSERCENTER:
				return getPlatform().hasUserCenter(ps);
				
			case JS_HASLOGINOUT:
				return getPlatform().hasLoginOut(ps);
				
			case JS_GETCHILDCHANNEL:
				return getPlatform().getChildChannel(ps);
				
			case JS_CONFIRMUSERNAME:
				return getPlatform().confirmUsername(ps);
				
			case JS_GETSDKSUFFIX:
				return getPlatform().getSdkSuffix(ps);
				
			case JS_REGNOTIFY:
				return getPlatform().notifyReg(ps);
				
			case JS_UNREGNOTIFY:
				return getPlatform().notifyUnreg(ps);
				
			case JS_NOTIFYTOKEN:
				return getPlatform().notifyToken(ps);
				
			case JS_SETNOTIFY:
				return getPlatform().notifySet(ps);
				
			case JS_CLEANNOTIFY:
				return getPlatform().notifyClean(ps);
				
			case JS_SETTAG:
				return getPlatform().notifySetTag(ps);
				
			case JS_DELTAG: 
				return getPlatform().notifyDelTag(ps);
				
			case JS_STARTVOICE:
				return getPlatform().startVoice(ps);
				
			case JS_STOPVOICE:
				return getPlatform().stopVoice(ps);
				
			case JS_PLAYVOICE:
				return getPlatform().playVoice(ps);
				
			case JS_DELFILE:
				return getPlatform().delFile(ps);
				
			case JS_UPLOADFILE:
				return getPlatform().uploadFile(ps);
				
			case JS_DOWNLOADFILE:
				return getPlatform().downloadFile(ps);
				
			default:
				break;
			}
		}
		return "";
	}
	
	private static String[] paramStr2List(String params){
		// The "$" is escaped for the regex, so the separator is the literal "#@$". Java's split
		// drops trailing empty fields, so "24#@$abc#@$#@$" gives ["24","abc"].
		return params.split("#@\\$");
	}
	
	public static void callback(int code, String vals){
		System.out.println("#callback:" + code + ":" + vals);
		// Without a registered function the event is only logged and then dropped, not queued.
		if (_callback != null) {
			JSONObject callData = new JSONObject();
			try {
				// The code is stored as a string, so 141 is sent as "141".
				callData.put("code", code + "");
				callData.put("vals", Utils.escape(vals));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			final String dataStr = callData.toString();
			// evalString runs on the engine's GL thread, whatever thread callback is called from,
			// using the JSON text captured in dataStr.
			_app.runOnGLThread(new Runnable() {
		        @Override
		        public void run() {
		            try {
		            	String data = dataStr.replace("\"", "\\\"");
		                // For callback "onSdk" and code 141 this evaluates
		                // onSdk("{\"code\":\"141\",\"vals\":...}"), after the JSON's double quotes
		                // have been backslash-escaped.
		                String jsCallStr = String.format("%s(\"%s\")", _callback, data);
		                Cocos2dxJavascriptJavaBridge.evalString(jsCallStr);
		            } catch (Exception e) {
		            	Log.e(TAG, e.getLocalizedMessage());
		            }
		        }
			});
		}else {
			Log.d(TAG, String.format("未设置回调方法:%s, %s ", code, vals));
		}
	}
	
	//====================================================================
	public static void attachBaseContext(Context context){
		// Each static hook below goes through getPlatform, so a hook called before initActivity
		// creates and uses a default BasePlatform.
		getPlatform().attachBaseContext(context);
	}
	public static void onActivityResult(int requestCode, int resultCode, Intent data) {
		getPlatform().onActivityResult(requestCode, resultCode, data);
	}

	public static void onCreate(Bundle savedInstanceState) {
		getPlatform().onCreate(savedInstanceState);
		// TAG takes the app name only after the platform's onCreate, so logs before this point use
		// "FENRELIA".
		TAG = Utils.getAppName();
	}
	public static void onNewIntent(Intent intent) {
		getPlatform().onNewIntent(intent);
	}
	public static void onResume() {
		getPlatform().onResume();
	}
	public static void onPause() {
		getPlatform().onPause();
	}
	public static void onStart() {
		getPlatform().onStart();
	}
	public static void onStop(){
		getPlatform().onStop();
	}
	public static void onDestroy(){
		getPlatform().onDestroy();
	}
	public static void onWindowFocusChanged(boolean hasFocus) {
		getPlatform().onWindowFocusChanged(hasFocus);
	}
	//====================================================================
	public static void onConfigurationChanged(Configuration newConfig) {
		getPlatform().onConfigurationChanged(newConfig);
	}
	public static void onBackPressed() {
		getPlatform().onBackPressed();
	}
	public static void onRestoreInstanceState(Bundle savedInstanceState) {
		getPlatform().onRestoreInstanceState(savedInstanceState);
	}
	public static void onSaveInstanceState(Bundle bundle) {
		getPlatform().onSaveInstanceState(bundle);
	}
	public static void dispatchKeyEvent(KeyEvent event){
		// Only the first down event of the back key counts; repeats and key-up events are ignored.
		// This method sends CALL_PRESSBACK to the script and calls no platform method itself.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN
                && event.getRepeatCount() == 0) {
			callback(CALL_PRESSBACK, "");
		}
	}
}
