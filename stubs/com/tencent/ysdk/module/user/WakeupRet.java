// Stand-in for the YSDK channel's wake-up result: 0 same account, 3301 nobody signed in, 3303
// another account.
package com.tencent.ysdk.module.user;

public class WakeupRet {
    public int flag;
}
