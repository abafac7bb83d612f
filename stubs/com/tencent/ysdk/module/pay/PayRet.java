// Stand-in for the YSDK channel's pay result: ret 0 when the request went through, payState 0
// paid and 2 failed; flag says why a request failed.
package com.tencent.ysdk.module.pay;

public class PayRet {
    public int ret;
    public int flag;
    public int payState;
    public String msg;

    @Override
    public String toString() {
        return "PayRet{ret=" + ret + ", flag=" + flag + ", payState=" + payState + ", msg=" + msg + "}";
    }
}
