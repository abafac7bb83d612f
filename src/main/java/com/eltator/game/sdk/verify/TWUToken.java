/*
 * An immutable login result. TwControlCenter treats only a token with isSuc true as logged in.
 * TWSDK builds a failed token with all-null fields when a login fails.
 */
package com.eltator.game.sdk.verify;

/**
 * 渠道登录的结果：是否成功、用户 id、用户名和 token。
 */
public class TWUToken {
    private final boolean suc;
    private final String userID;
    private final String username;
    private final String token;

    public TWUToken(boolean suc, String userID, String username, String token) {
        this.suc = suc;
        this.userID = userID;
        this.username = username;
        this.token = token;
    }

    public boolean isSuc() {
        return suc;
    }

    public String getUserID() {
        return userID;
    }

    public String getUsername() {
        return username;
    }

    public String getToken() {
        return token;
    }
}
