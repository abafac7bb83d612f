/*
 * Bridges a Cocos2d-x activity to platform services. Lifecycle hooks log a tag and send an event
 * code to KYPlatform.callback. Command methods read their arguments from index 1 of a string array
 * and return a string. Commands that touch dialogs, push, or locks hand the work to
 * Utils.runOnMain and return "" at once, so their outcome appears only in callbacks or logs.
 * Shared state links the calls: setActivity must supply _app first, sendData fills the role
 * fields, and setProcessFileters must run before checkGameSpeed uses its list.
 */
package com.fenrelia;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.fenrelia.voice.VoiceUtils;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGLocalMessage;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxActivity;

public class BasePlatform  extends Application{
	/**
	 * Activity handle set by setActivity. getApplication, exit, getImei and every push command
	 * dereference it with no null check, so setActivity has to be called before them; only
	 * showConfirm skips its work when this is null.
	 */
	protected Cocos2dxActivity _app;
	
	//角色信息，由 sendData 更新
	protected String roleId;
	protected String nick;
	protected String level;
	protected String gold;
	protected String serverId;
	protected String serverName;
	protected String userName;
	protected String uniteName;
	protected String vipLevel;
	/**
	 * These protected label strings are used in only two places: the first two label the positive
	 * and negative buttons of the showConfirm dialog, and WORD_HASLOGIN is the fixed answer of
	 * confirmUsername.
	 */
	protected String WORD_COMFIRM = "确定";
	protected String WORD_CANCEL = "取消";
	protected String WORD_HASLOGIN = "已登录";
	protected String roleLevel;
	
	/**
	 * Starts as true and is never reassigned in this class, so isDebug returns true unless a
	 * subclass changes the field.
	 */
	private Boolean _debug = true;
	
	/**
	 * Filled only by setProcessFileters, by splitting on commas. It stays null until then, and
	 * checkGameSpeed passes it on unchanged, null included.
	 */
	protected String[] _processFileters;
	
	/**
	 * Both timestamps keep the string "-1" until a sendData event supplies values for them.
	 */
	protected String registerTime = "-1";
	protected String levelUpTime = "-1";
	
	/**
	 * Looked up lazily by getImei on first use and then reused by later calls.
	 */
	private TelephonyManager tm;
	
	public Boolean isDebug(){
		return _debug;
	}
	
	/**
	 * The base implementation returns 0 for this id and for getFenreliaId.
	 */
	public int getSDKId(){
		return 0;
	}
	
	public int getFenreliaId(){
		return 0;
	}
	
	public void setActivity(Cocos2dxActivity app){
		_app = app;
	}
	
	public Application getApplication(){
		return _app.getApplication();
	}
	
	/**
	 * The base context argument is ignored; the method only logs and forwards the event code with
	 * an empty payload.
	 */
	public void attachBaseContext(Context base) {
		print("#attachBaseContext");
		KYPlatform.callback(KYPlatform.CALL_ATTACHBASECONTEXT, "");
	}
	
	public void onBackPressed(){
		print("#onBackPressed");
		KYPlatform.callback(KYPlatform.CALL_ONBACKPRESSED, "");
	}
	
	public void onConfigurationChanged(Configuration newConfig){
		print("#onConfigurationChanged");
		KYPlatform.callback(KYPlatform.CALL_ONCONFIGCHANGED, "");
	}
	
	public void onRestoreInstanceState(Bundle savedInstanceState){
		print("#onRestoreInstanceState");
		KYPlatform.callback(KYPlatform.CALL_ONRESTOREINSTANCESTATE, "");
	}
	
	public void onSaveInstanceState(Bundle outState){
		print("#onSaveInstanceState");
		KYPlatform.callback(KYPlatform.CALL_ONSAVEINSTANCESTATE, "");
	}
	
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		print("#onActivityResult");
		KYPlatform.callback(KYPlatform.CALL_ONACTIVITYRESULT, "");
	}
	
	public void onNewIntent(Intent intent)
	{
		print("#onNewIntent");
		KYPlatform.callback(KYPlatform.CALL_ONNEWINTENT, "");
	}
	
	/**
	 * onStart, onRestart and onResume start the WifiUtils singleton, and onPause, onStop and
	 * onDestroy stop it, so its running state follows the activity's visible phases.
	 */
	public void onResume(){
		print("#onResume");
		WifiUtils.getInstance().start();
		KYPlatform.callback(KYPlatform.CALL_ONRESUME, "");
	}
	
	public void onPause(){
		print("#onPause");
		WifiUtils.getInstance().stop();
		KYPlatform.callback(KYPlatform.CALL_ONPAUSE, "");
	}
	
	public void onDestroy(){
		print("#onDestroy");
		WifiUtils.getInstance().stop();
		KYPlatform.callback(KYPlatform.CALL_ONDESTROY, "");
	}
	
	public void onStop(){
		print("#onStop");
		WifiUtils.getInstance().stop();
		KYPlatform.callback(KYPlatform.CALL_ONSTOP, "");
	}
	
	public void onStart(){
		print("#onStart");
		WifiUtils.getInstance().start();
		KYPlatform.callback(KYPlatform.CALL_ONSTART, "");
	}
	
	public void onRestart(){
		print("#onRestart");
		WifiUtils.getInstance().start();
		KYPlatform.callback(KYPlatform.CALL_ONRESTART, "");
	}
	 
	public void onCreate(Bundle savedInstanceState){
		print("#onCreate");
		KYPlatform.callback(KYPlatform.CALL_ONCREATE, "");
	}
	
	public void onWindowFocusChanged(boolean hasFocus){
		print("#onWindowFocusChanged");
		// This is the only lifecycle hook with a non-empty payload: string concatenation turns the
		// focus flag into "true" or "false".
		KYPlatform.callback(KYPlatform.CALL_ONFOCUS, hasFocus + "");
	}
	
	public String getSdkSuffix(String[] params){
		print("#getSdkSuffix");
		return "default";
	}
	
	public void pressback(String[] params){
		print("#pressback");
	}
	
	public void setRestartTime(String[] params){
		
	}

	/**
	 * Needs at least three entries: params[1] becomes the dialog title and params[2] a tag that is
	 * echoed back. With fewer entries, or with _app unset, no dialog is shown and no callback ever
	 * fires.
	 */
	public String showConfirm(String[] params){
		print("#showConfirm");
		if(params.length > 2){
			final String scTips = params[1];
			final String scTag = params[2];
			if(_app != null){
				// The dialog is built inside the handler callback given to Utils.runOnMain, not on
				// the calling thread; the captured values are final so the anonymous classes can
				// read them.
				Utils.runOnMain(new Handler.Callback() {
					
					@Override
					public boolean handleMessage(Message msg) {
						new AlertDialog.Builder(_app)
						.setTitle(scTips)
						.setPositiveButton(WORD_COMFIRM,new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // The positive button only reports the tag with CALL_DIALOGOK;
                                // AlertDialog buttons close the dialog by default, so no explicit
                                // dismiss is needed here.
                                KYPlatform.callback(KYPlatform.CALL_DIALOGOK, scTag);
                            }
                        })
                        .setNegativeButton(WORD_CANCEL, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                            	// The tag is reported with CALL_DIALOGCANCEL before the dialog is
                            	// cancelled.
                            	KYPlatform.callback(KYPlatform.CALL_DIALOGCANCEL, scTag);
                            	dialogInterface.cancel();
                            }
                        }).create().show();
						
						return false;
					}
				});
								
			}
		}

		// The empty result is returned before the user answers; the choice arrives later through
		// the callbacks above.
		return "";
	}
	
	public String confirmUsername(String[] params){
		print("#confirmUsername");
		return WORD_HASLOGIN;
	}
	
	public String initSDK(String[] params){
		print("#initSDK");
		return "";
	}
	
	public String showLogin(String[] params){
		print("#showLogin");
		return "";
	}
	
	public String loginOut(String[] params){
		print("#loginOut");
		return "";
	}
	
	public String showPayPage(String[] params){
		print("#showPayPage");
		return "";
	}
	
	public String enterUserCenter(String[] params){
		print("#enterUserCenter");
		return "";
	}
	
	public String hasUserCenter(String[] params){
		print("#hasUserCenter");
		return "false";
	}
	
	public String hasLoginOut(String[] params){
		print("#hasLoginOut");
		return "false";
	}
	
	public void exit(String[] params){
		print("#exit");
		_app.finish();
	}
	
	/**
	 * params[1] names the event and later entries are read by position; any event name not listed
	 * is ignored. For example, {"x","createRole","Ann","100","200"} sets nick to Ann, registerTime
	 * to 100 and levelUpTime to 200, and leaves the other fields as they were.
	 */
	public String sendData(String[] params){
		print("#sendData");
		if(params.length > 1){
			String scEvent = params[1];
			// This branch reads indices 2 through 12, so it needs at least 13 entries.
			// enterGameServer and levelChange each need 7 entries, and createRole needs 5.
			if(scEvent.equals("setPlayerInfo")){
				roleId = params[2];
				nick = params[3];
				level = params[4];
				gold = params[5];
				serverId = params[6];
				serverName = params[7];
				uniteName = params[8];
				vipLevel = params[9];
				userName = params[10];
				registerTime = params[11];
				levelUpTime = params[12];
			}else if(scEvent.equals("enterGameServer")){
				serverId = params[2];
				roleId = params[3];
				nick = params[4];
				registerTime = params[5];
				levelUpTime = params[6];
			}else if(scEvent.equals("createRole")){
				nick = params[2];
				registerTime = params[3];
				levelUpTime = params[4];
			}else if(scEvent.equals("levelChange")){
				nick = params[2];
				level = params[3];
				gold = params[4];
				registerTime = params[5];
				levelUpTime = params[6];
			}
		}
		return "";
	}
	
	/**
	 * Returns a code: "1" when Utils.isConnected is false, "2" when connected over Wi-Fi, and "3"
	 * when connected some other way.
	 */
	public String getNetworkState(String[] params){
		if(Utils.isConnected()){
			if(Utils.isWifi()){
				return "2";
			}else{
				return "3";
			}
		}
		return "1";
	}
	
	public void print(String str){
		Log.d(KYPlatform.TAG, str);
	}
	
	public String chgHostToIP(String[] params){
		// A missing, null or empty URL gives "" without calling Utils.chgHostToIP.
		if(params.length > 1){
			String url = params[1];
			if(url != null && !url.isEmpty()){
				return Utils.chgHostToIP(url);
			}
		}

		return "";
	}
	
	public String getChildChannel(String[] params){
		print("#getChildChannel");
		return "";
	}
	
	public String setProcessFileters(String[] params){
		if(params.length > 1){
			// The list is replaced, not appended to; for example, "a,b" gives ["a","b"].
			_processFileters = params[1].split(",");
		}
		
		return "";
	}
	
	/**
	 * Runs the process check through Utils.runOnMain with whatever filter list is stored when the
	 * callback executes, and returns "" without waiting for it.
	 */
	public String checkGameSpeed(String[] params) {
		Utils.runOnMain(new Handler.Callback() {
			
			@Override
			public boolean handleMessage(Message arg0) {
				Utils.checkRunningAppProcessing(_processFileters);
				return false;
			}
		});
		return "";
	}

	public String getWifi(String[] params) {
	    if (params.length > 2) {
	        try {
	            // Negative bounds are raised to 0; for example, params {"x","-5","3"} give a
	            // minimum of 0 and a maximum of 3.
	            int minLevel = Math.max(0, Integer.parseInt(params[1]));
	            int maxLevel = Math.max(0, Integer.parseInt(params[2]));
	            return WifiUtils.getInstance().getWifiMessage(minLevel, maxLevel);
	        } catch (Exception ex) {
	        }
	    }
		    // Reached when there are fewer than three entries or when either bound fails to parse,
		    // because the empty catch falls through to the no-argument form.
		    return WifiUtils.getInstance().getWifiMessage();
	}

	public String getBattery(String[] params) {
		return "";
	}
	
	/**
	 * With an account in params[1], registers push for that account and logs the outcome; with no
	 * account, uses the single-argument form, which has no callback.
	 */
	public String notifyReg(String[] params){
		if(params.length > 1){
			final String account = params[1];
			Utils.runOnMain(new Handler.Callback() {
				
				@Override
				public boolean handleMessage(Message arg0) {
					XGIOperateCallback xgIOperateCallback = new XGIOperateCallback() {
				        @Override
				        public void onSuccess(Object data, int flag) {
				            // Both log lines call data.toString(), so they rely on the library
				            // passing a non-null data object.
				            Log.d("sdbgj_xg", String.format("reg successed, token:%s,  code:%d", data.toString(), flag));
				        }
				        @Override
				        public void onFail(Object data, int errCode, String msg) {
				            Log.d("sdbgj_xg", String.format("reg failed, token:%s,  code:%d, arg2:%s", data.toString(), errCode, msg));
				        }
				    };
					
					XGPushManager.registerPush(_app.getApplicationContext(), account, xgIOperateCallback);
					return false;
				}
			});
		}else{
			Utils.runOnMain(new Handler.Callback() {
				
				@Override
				public boolean handleMessage(Message arg0) {
					XGPushManager.registerPush(_app.getApplicationContext());
					return false;
				}
			});
		}
		
		return "";
	}
	
	/**
	 * Unregisters push on the Utils.runOnMain path and reports success or failure only through the
	 * log.
	 */
	public String notifyUnreg(String[] params) {
		Utils.runOnMain(new Handler.Callback() {
			
			@Override
			public boolean handleMessage(Message arg0) {
				XGIOperateCallback xgIOperateCallback = new XGIOperateCallback() {
			        @Override
			        public void onSuccess(Object data, int flag) {
			            Log.d("sdbgj_xg", String.format("unreg successed, token:%s,  code:%d", data.toString(), flag));
			        }
			        @Override
			        public void onFail(Object data, int errCode, String msg) {
			            Log.d("sdbgj_xg", String.format("unreg failed, token:%s,  code:%d, arg2:%s", data.toString(), errCode, msg));
			        }
			    };
				XGPushManager.unregisterPush(_app.getApplicationContext(), xgIOperateCallback);
				return false;
			}
		});
		return "";
	}
	
	public String notifySet(String[] params) {
		final String title;
		final String content;
		final String date;
		final String HH;
		final String mm;
		// Needs six entries: title, content, date, hour and minute, all passed through as strings.
		// With fewer, it logs and returns without scheduling anything.
		if (params.length > 5) {
		    title = params[1];
		    content = params[2];
		    date = params[3];
		    HH = params[4];
		    mm = params[5];
        } else {
            Log.d("sdbgj_xg", "setNotify wrong parameter");
            return "";
        }

		Utils.runOnMain(new Handler.Callback() {

            @Override
            public boolean handleMessage(Message arg0) {
                XGLocalMessage localMessage = new XGLocalMessage();
                localMessage.setType(1);
                localMessage.setTitle(title);
                localMessage.setContent(content);
                localMessage.setDate(date);
                localMessage.setHour(HH);
                localMessage.setMin(mm);
                XGPushManager.addLocalNotification(_app.getApplicationContext(), localMessage);
                Log.d("sdbgj_xg", String.format("setNotify add message success: %s, %s, %s %s:%s", title,content,date,HH,mm));
                return false;
            }
        });
	    return "";
	}
	
	public String notifyToken(String[] params) {
	    // Unlike the other push commands, this runs on the calling thread and returns the token
	    // itself instead of "".
	    return XGPushConfig.getToken(_app.getApplicationContext());
	}
	
	public String notifyDelTag(String[] params) {
	    // The tag comes from params[1]; with no tag, nothing is queued. The log line runs right
	    // after the call and does not reflect a confirmed result. notifySetTag follows the same
	    // pattern.
	    if (params.length > 1) {
	        final String tag = params[1];
	        Utils.runOnMain(new Handler.Callback() {
	            
	            @Override
	            public boolean handleMessage(Message arg0) {
	            	XGPushManager.deleteTag(_app.getApplicationContext(), tag);
	            	Log.d("sdbgj_xg", "delTag success");
	            	return false;
	            }
	        });
	    }
	    return "";
	}
	
	public String notifySetTag(String[] params) {
	    if (params.length > 1) {
	        final String tag = params[1];
	        Utils.runOnMain(new Handler.Callback() {
	            
	            @Override
	            public boolean handleMessage(Message arg0) {
	            	XGPushManager.setTag(_app.getApplicationContext(), tag);
	            	Log.d("sdbgj_xg", "setTag success");
	            	return false;
	            }
	        });
	    }
        return "";
	}
	// 清空通知消息
	public String notifyClean(String[] params) {
	    // Clears local notifications through Utils.runOnMain; the success log follows the call
	    // regardless of its outcome.
	    Utils.runOnMain(new Handler.Callback() {
            
            @Override
            public boolean handleMessage(Message arg0) {
            	XGPushManager.clearLocalNotifications(_app.getApplicationContext());
            	Log.d("sdbgj_xg", "cleanNofity success");
                return false;
            }
        });
	    return "";
	}
	
	public String uploadFile(String[] params) {
		// Needs a URL and an existing local file path. A missing file or too few entries only logs
		// an error, and the method returns "" in every case.
		if (params.length > 2) {
			String url = params[1];
			String file_local = params[2];
			File file = new File(file_local);
			if (file.exists()) {
				Map<String, String> map_param = new HashMap<String, String>();
				Map<String, File> map_file = new HashMap<String, File>();
				
				String params_str = "";
				if (params.length > 3) {
					params_str = params[3];
				}
				// The optional params[3] holds pairs in the form "k1,v1|k2,v2". A pair with no
				// comma is skipped, and only the first two comma parts are used: "a,1,2" maps a to
				// 1. An empty string splits to one blank pair, which is skipped.
				String params_array[] = params_str.split("\\|");
				if (params_array.length > 0) {
					for (String param : params_array) {
						String tmp[] = param.split(",");
						if (tmp.length > 1) {
							map_param.put(tmp[0], tmp[1]);
						}
					}
				}
				// The file is always sent under the field name file_3gp, together with the parsed
				// form values.
				map_file.put("file_3gp", file); 
				
				VoiceUtils.upload(url, map_file, map_param);
				
			} else {
				Log.e(KYPlatform.TAG, "uploadFile, the local file is not exits.");
			}
			
		} else {
			Log.e(KYPlatform.TAG, "uploadFile error params.");
		}
			
		return "";
	}
	
	/**
	 * The recording path comes from params[1]; with no path, it only logs.
	 */
	public String startVoice(String[] params) {
		if (params.length > 1) {
			String path = params[1];
			VoiceUtils.startVoice(path);
			
		} else {
			Log.d(KYPlatform.TAG, "start voice error params.");
		}
		
		return "";
	}
	
	public String stopVoice(String[] params) {
		// Whatever VoiceUtils.stopVoice returns is turned into a string by concatenation.
		return VoiceUtils.stopVoice() + "";
	}
	
	/**
	 * playVoice, delFile and downloadFile pass their path arguments straight to VoiceUtils after a
	 * length check and log when arguments are missing.
	 */
	public String playVoice(String[] params) {
		if (params.length > 1) {
			String url_lacal = params[1];
			VoiceUtils.playVoice(url_lacal);
			
		} else {
			Log.d(KYPlatform.TAG, "play voice error params.");
		}
		
		return "";
	}
	
	public String delFile(String[] params) {
		if (params.length > 1) {
			String url_lacal = params[1];
			VoiceUtils.delFile(url_lacal);
		} else {
			Log.d(KYPlatform.TAG, "delFile error params.");
		}
		
		return "";
	}

	public String downloadFile(String[] params) {
		if (params.length > 2) {
			String url = params[1];
			String url_lacal = params[2];
			
			VoiceUtils.download(url, url_lacal);
			
		} else {
			Log.e(KYPlatform.TAG, "downloadFile error params.");
		}
		return "";
	}
	
	/**
	 * Returns "" when the lookup throws, for example when _app is null or access is refused; the
	 * exception message is logged through print.
	 */
	public String getImei() {
		String imeiStr = "";
		try {
			if (tm == null) {
				tm = (TelephonyManager) _app.getSystemService(Context.TELEPHONY_SERVICE);
			}
			imeiStr = tm.getDeviceId();
		} catch (Exception e) {
		    print(e.getMessage());
		    e.printStackTrace();
		}
		return imeiStr;
	}
	
	/**
	 * releaseLock and startLock queue the matching Utils lock call through Utils.runOnMain and
	 * return "" without waiting.
	 */
	public String releaseLock(String[] params) {
		print("#releaseLock");
		Utils.runOnMain(new Handler.Callback() {
		    
            @Override
            public boolean handleMessage(Message arg0) {
            	Utils.releaseLock();
                return false;
            }
        });
		return "";
	}
	
	public String startLock(String[] params) {
		print("#startLock");
		Utils.runOnMain(new Handler.Callback() {

            @Override
            public boolean handleMessage(Message arg0) {
            	Utils.startLock();
                return false;
            }
        });
		return "";
	}
	
}
