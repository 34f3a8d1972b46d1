/*
 * Carries a failed server status as an IOException, so it can be thrown wherever IOException is
 * declared, together with the ErrorState the status maps to.
 */
package com.evleto.okhttp.ex;

import java.io.IOException;

/**
 * 服务器返回的状态码不是200
 */
public class NetworkResponseException extends IOException {

    public enum ErrorState {
        UNKNOWN(-1),
        TOKEN_INVALID(401),    //令牌无效, 需重新登录
        VERIFY_LOGIN(407),     //登录需短信验证码确认
        NOBIND_MT4(505),       //未绑定MT4账户
        ACCOUNT_LIMIT(509);    //账户资金不满足跟随条件

        private final int code;

        ErrorState(int code) {
            this.code = code;
        }

        /**
         * Searches the constants in order; a code with no constant, e.g. 500, gives UNKNOWN, whose
         * code is -1.
         */
        public static ErrorState valueOf(int code) {
            for (ErrorState state : values()) {
                if (state.code == code) return state;
            }
            return UNKNOWN;
        }
    }

    private final ErrorState state;

    public NetworkResponseException(ErrorState state, String message) {
        super(message);
        this.state = state;
    }

    public ErrorState getState() {
        return state;
    }

    public int getCode() {
        return state.code;
    }
}
