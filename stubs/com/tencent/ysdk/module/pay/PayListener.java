// Stand-in for the YSDK channel's pay listener (the channel's billing can't be had here).
package com.tencent.ysdk.module.pay;

public interface PayListener {

    void OnPayNotify(PayRet ret);
}
