/*
 * Connects the game's script calls, which arrive through the base platform, to a third-party SDK
 * singleton for login, logout, payment, role-data reports and exit, and forwards most Activity
 * lifecycle hooks to the SDK after the base class runs. SDK init starts in onCreate through
 * callInit. The callback object registered there turns login, logout, init and exit results into
 * KYPlatform.callback codes for the script layer. CALL_INITCOMPLETE needs two things, a successful
 * SDK init and a game initSDK call, and chkComplete sends it when the later of the two happens.
 * Payment and role-data work is posted through Utils.runOnMain and reads fields inherited from
 * BasePlatform such as serverId, serverName, nick, level, roleId and registerTime.
 */
package com.fenrelia;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;

import com.eltator.game.sdk.TWPayParams;
import com.eltator.game.sdk.TWUserExtraData;
import com.eltator.game.sdk.connect.TwConnectSDK;
import com.eltator.game.sdk.verify.TWUToken;
import com.eltator.mobile.TwPlatform;

import java.io.IOException;
import java.io.InputStream;

public class JHSDKPlatform extends BasePlatform {

	@Override
	public int getSDKId() {
		return 0;
	}

	
	/**
	 * Becomes true only when onInitResult reports 0, and is never reset afterwards.
	 */
	private Boolean _initCompelte = false;
	private Boolean _initFailed = false;
	/**
	 * Set by the game's initSDK call, so an SDK init that finishes during onCreate does not send
	 * CALL_INITCOMPLETE before the game has asked for it.
	 */
	private Boolean _needInited = false;
	
	@Override
	public Boolean isDebug() {
		return true;
	}
	
    @Override
    public void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
    }
    
	@Override
	public String showLogin(String[] params) {
		print("启动登录界面");
		// The login outcome arrives later in onLoginResult, registered in callInit. The string
		// returned here is the base class's value.
		TwPlatform.getInstance().twLogin(_app);		
		return super.showLogin(params);
	}
	@Override
	public String loginOut(String[] params) {
		print("准备退出登录");
		TwPlatform.getInstance().twLogout(_app);
		return super.loginOut(params);
	}
	@Override
	public String hasLoginOut(String[] params) {
		return "true";
	}
	@Override
	public String hasUserCenter(String[] params) {
		return "false";
	}
	@Override
	public String enterUserCenter(String[] params) {
		// Opens the login screen instead of a user center, which matches hasUserCenter answering
		// "false".
		return showLogin(params);
	}
	@Override
	public String getSdkSuffix(String[] params) {
		// showPayPage also uses this suffix to build the payment notify URL.
		return "tw";
	}
	
	@Override
	public String initSDK(String[] params) {
		_needInited = true;
		// If the SDK init already succeeded during onCreate, this call sends CALL_INITCOMPLETE at
		// once. A later repeat of initSDK after success sends it again.
		chkComplete();

		// _initFailed is set when the SDK reports an init failure, so the game's next initSDK
		// tries the init again.
		if (_initFailed) {
			Utils.runOnMain(new Handler.Callback(){
				@Override
				public boolean handleMessage(Message msg) {
					callInit();
					return false;
				}
			});
		}
		return super.initSDK(params);
	}
	/**
	 * Clears _initFailed before registering with the SDK, so the flag reflects only the latest
	 * attempt. It runs from onCreate and again from initSDK after a failed init, and orientation
	 * and version printing happen before twInitSDK.
	 */
	private void callInit(){
		print("开始初始化");
		_initFailed = false;
		TwPlatform.getInstance().twSetScreenOrientation(TwPlatform.SCREEN_ORIENTATION_PORTRAIT);
		//获取SDK版本
		TwPlatform.getInstance().twPrintVersion();    
		// This single callback object receives every login, logout, init and exit result for the
		// session.
		TwPlatform.getInstance().twInitSDK(_app, new TwConnectSDK.TwSDKCallBack() {
			@Override
			public void onLoginResult(TWUToken tokenInfo) {
				Log.i("eltator", "get token success");
				if (tokenInfo.isSuc()) {
					Log.i("eltator", "userid : " + tokenInfo.getUserID());
					String str_user_id = String.valueOf(tokenInfo.getUserID());
					String sign = tokenInfo.getToken();
					String str_user_name = tokenInfo.getUsername();
					//get assets/eltatorGameConfig.ini for agentId
					String agent = "";
					AssetManager am = _app.getAssets();
					try {
						InputStream is = am.open("eltatorGameConfig.ini");
						// available() is taken as the file size, and the whole buffer is decoded
						// as UTF-8 and used without trimming, so a trailing newline in the file
						// ends up in gcid.
						int size = is.available();
						byte[] buffer = new byte[size];
						is.read(buffer);
						is.close();
						agent = new String(buffer, "UTF-8");
						Log.i("eltator", "get assets agent : " + agent);
					} catch (IOException e) {
						Log.e("eltator", "get assets agentid exception.");
					}
					
					// For user id 42, name "bob" and token "t", this gives
					// "userID=42&user_name=bob&token=t&sdk_id=0&gcid=...". The sdk_id is 0 because
					// getSDKId returns 0, and the values are inserted as they are.
					String paras = String.format("userID=%s&user_name=%s&token=%s&sdk_id=%s&gcid=%s&sh_ver=%s&ky_id=%s&ky_code=%s", 
							str_user_id, str_user_name, sign, getSDKId(), agent, Utils.getVersionName(), getFenreliaId(), getImei());
					
					print("###login");
					KYPlatform.callback(KYPlatform.CALL_SDKLOGINSUCCESS, paras);
					
				} else {
					Log.i("eltator", "get Token fail");
					KYPlatform.callback(KYPlatform.CALL_SDKLOGINERROR, "");
				}
			}

			@Override
			public void onLogoutResult(int LogoutResult) {
				Log.i("eltator", "logout success");
				// The logout result code is ignored, so every logout callback is reported to the
				// script as success.
				KYPlatform.callback(KYPlatform.CALL_SDKLOGOUT_SUCCESS, "");
			}

			@Override
			public void onInitResult(int initResult) {
				// Only result 0 counts as success; any other value sends CALL_SDKINITFAILED and
				// leaves the retry to the game's next initSDK.
				if (initResult == 0) {
					Log.i("eltator", "init success");
					_initCompelte = true;
					chkComplete();
				}else {
					Log.i("eltator", "init fail");				
					_initFailed = true;
					KYPlatform.callback(KYPlatform.CALL_SDKINITFAILED, "");
				}
			}

			@Override
			public void onExit() {
				KYPlatform.callback(KYPlatform.CALL_SDKEXIT_UI_CONTINUE, "1");
			}
		});
	}
	
	/**
	 * Does nothing unless both _initCompelte and _needInited are true. It is called from initSDK
	 * and from the init-success callback, so whichever runs second sends the event.
	 */
	private void chkComplete(){
		if (_initCompelte && _needInited) {
			KYPlatform.callback(KYPlatform.CALL_INITCOMPLETE, "");
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		TwPlatform.getInstance().twOnResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		TwPlatform.getInstance().twOnPause();
	}
	
    @Override
    public void onStop() {
        super.onStop();
        TwPlatform.getInstance().twOnStop();
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        TwPlatform.getInstance().twOnDestroy();
        // Ends the process right after the SDK's destroy hook, so any teardown must be placed
        // before this line.
        System.exit(0);
    }

    @Override
    public void onRestart() {
        super.onRestart();
        TwPlatform.getInstance().twOnRestart();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        TwPlatform.getInstance().twOnNewIntent(intent);
    }

    
    @Override
    public void onStart() {
        super.onStart();
        TwPlatform.getInstance().twOnStart();
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        TwPlatform.getInstance().twOnSaveInstanceState(outState);
    }

    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        TwPlatform.getInstance().twOnActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        TwPlatform.getInstance().twOnConfigurationChanged(newConfig);
    }

 // 在合适的地方调用sdk.exit()
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Starts the SDK exit flow after the base handling. The SDK reports back through onExit,
        // which sends CALL_SDKEXIT_UI_CONTINUE.
        TwPlatform.getInstance().TwExit(_app);
    }
    
    /**
     * Returns false for every key, so it never reports the event as handled. Only the back key
     * starts the SDK exit.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            TwPlatform.getInstance().TwExit(_app);
        }
        return false;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TwPlatform.getInstance().twOnCreate(savedInstanceState);
		// Starts SDK init together with activity creation, ahead of the game's initSDK call, and
		// relies on twOnCreate having run first.
		callInit();
    }
	
    public String sendData(final String[] datas) {
		super.sendData(datas);
		
		// datas[0] is the message code from jsCall, so the event name is in datas[1]. The posted
		// callback reads the inherited role fields when it runs, not when it is posted.
		if (datas.length > 1) {
			final String callFunc = datas[1];
			Utils.runOnMain(new Handler.Callback(){
				@Override
				public boolean handleMessage(Message msg) {
					boolean sign = false;
					int type = 0;
					// For example, "levelChange" maps to type 4, and "setPlayerInfo" submits only
					// when nick is non-null. "setAccessToken" and unknown names leave sign false,
					// so nothing is submitted.
					if (callFunc.equals("setPlayerInfo")) {
						type = 3;
						sign = nick != null;//角色名不为空时需要提交
					}else if (callFunc.equals("enterGameServer")) {
						type = 1;
						sign = true;
					}else if (callFunc.equals("createRole")) {
						type = 2;
						sign = true;
					}else if (callFunc.equals("levelChange")) {
						type = 4;
						sign = true;
					}else if (callFunc.equals("setAccessToken")) {//登录完
					}
					if (sign) {
						TWUserExtraData extraData = new TWUserExtraData();
						extraData.setDataType(type);
						extraData.setServerID(serverId);//角色区服Id
						extraData.setServerName(serverName);//区服名称
						extraData.setRoleName(nick);//角色名称
						extraData.setRoleLevel(level);//角色等级
						extraData.setRoleID(roleId);//角色ID
						extraData.setMoneyNum("0");//用户游戏币
						// registerTime must hold a decimal long here, or parseLong throws inside
						// the main-thread callback.
						extraData.setRoleCreateTime(Long.parseLong(registerTime));//角色创建时间
						extraData.setGuildId("");//仙盟ID
						extraData.setGuildName("");//仙盟名称
						extraData.setGuildLevel("");//仙盟等级
						extraData.setGuildLeader("");//仙盟队长名称

						TwPlatform.getInstance().submitExtendData(_app, extraData);
					}
					return false;
				}
			});
		}
		return "";
	}
    
    @Override
	public String showPayPage(final String[] datas) {
    	Utils.runOnMain(new Handler.Callback(){
			@Override
			public boolean handleMessage(Message msg) {
				// Indexes come from jsCall's split array, with datas[0] as the message code, so
				// the request needs at least 16 fields to reach datas[15].
				String orderID = datas[10];
				String userID = datas[2];
				String userName = datas[4];
				String callbackInfo = datas[1];
				String itemName = datas[8];
				String itemID = datas[15];
				// The datas[9] text comes first, followed by the item name; for example "60" and
				// "Gem" give "60Gem".
				String productDesc = datas[9] + itemName;
				Integer.parseInt(datas[9]);
				int defaultMoney = Integer.parseInt(datas[7]);
				// For example, a datas[11] of "pay/" becomes "pay/tw.php".
				String notifyUrl = datas[11] + getSdkSuffix(datas) + ".php";
				
				print("#########" + JHSDKPlatform.this.level);
				// The local level shadows the inherited field, hence JHSDKPlatform.this. A null
				// field defaults to 1, and any other value must parse as an integer.
				int level = JHSDKPlatform.this.level == null ? 1 : Integer.valueOf(JHSDKPlatform.this.level);//角色等级
				// Buy count, coin amount, product name and VIP label are fixed. Price comes from
				// datas[7], the role id from datas[2], and the server id from datas[1].
				TWPayParams payParams = new TWPayParams();
				payParams.setBuyNum(1);//购买个数
				payParams.setCoinNum(100);//目标游戏币
				payParams.setExtension(orderID);//扩展参数
				payParams.setPrice(defaultMoney);//人民币，为整数
				payParams.setProductId(itemID);//商品Id
				payParams.setProductName("钻石");
				payParams.setProductDesc(productDesc);//商品描述
				payParams.setRoleId(userID);//用户Id
				payParams.setRoleLevel(level);//角色等级
				payParams.setRoleName(userName);//角色名称
				payParams.setServerId(callbackInfo);//服务器id
				payParams.setServerName(serverName);//服务器名称
				payParams.setVip("vip1");//vip等级
				TwPlatform.getInstance().twPay(_app, payParams);
				return false;
			}
		});

		// Returns the base result immediately, because the payment itself runs later on the main
		// thread.
		return super.showPayPage(datas);
	}
    
    @Override
    public void pressback(String[] params) {
		// The exit flow is started before the type-5 report is submitted. This report fills the
		// guild fields with "null" and "0", where sendData uses empty strings.
		TwPlatform.getInstance().TwExit(_app);
		//统计退出
		TWUserExtraData extraData = new TWUserExtraData();
		extraData.setDataType(5);
		extraData.setServerID(serverId);//区服ID
		extraData.setServerName(serverName);//区服名称
		extraData.setRoleName(nick);//角色名称
		extraData.setRoleLevel(level);//角色等级
		extraData.setRoleID(roleId);//角色ID
		extraData.setMoneyNum("0");//用户游戏币
		extraData.setRoleCreateTime(Long.parseLong(registerTime));//角色创建时间
		extraData.setGuildId("null");//仙盟ID
		extraData.setGuildName("null");//仙盟名称
		extraData.setGuildLevel("0");//仙盟等级
		extraData.setGuildLeader("null");//仙盟队长名称
		TwPlatform.getInstance().submitExtendData(_app, extraData);
		super.pressback(params);
    }
}
