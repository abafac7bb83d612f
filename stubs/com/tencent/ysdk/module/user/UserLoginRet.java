// Stand-in for the YSDK channel's login result: filled by YSDKApi's login and login record.
package com.tencent.ysdk.module.user;

public class UserLoginRet {
    public int flag;
    public String msg;
    public String open_id;
    public String pf_key;
    public String access_token;

    public String getAccessToken() {
        return access_token;
    }
}
