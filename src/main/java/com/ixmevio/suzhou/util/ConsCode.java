/*
 * Holds the string key "statusCode" and integer result codes. Zero means success and every other
 * code is negative, one per failure kind.
 */
package com.ixmevio.suzhou.util;

public class ConsCode {

    /**
     * Not final, so any code can reassign this key at runtime.
     */
    public static String STATUSCODE = "statusCode";

    // code
    public static final int SUCCESS = 0;
    /**
     * The negative codes are not contiguous: -8, -9 and -12 to -19 have no constant here.
     */
    public static final int PHONE_EXIST = -30; //手机号已存在
    /**
     * 访问失败
     */
    public static final int FAILED = -1;
    public static final int ERR_INVALID_PARA = -2;
    public static final int ERR_NO_PRIVILEGE = -3; // 无权限
    public static final int ERR_INVALID_USER = -4;
    public static final int ERR_INVALID_PASSWORD = -5;
    /**
     * 查询为空
     */
    public static final int ERR_NOT_FOUND = -6;
    public static final int ERR_NOT_LOGIN = -7; // 未登录
    public static final int ERR_SQL_FAIL = -10; // sql错误
    public static final int ERR_SQL_EXCEPTION = -11; // sql执行错误
    public static final int ERR_INVALID_PHONE_NUMBER = -20; //错误手机号
    public static final int ERR_CAPTCHA_COLD_DOWN = -21; //验证码发送冷却中
    public static final int ERR_INVALID_CAPTCHA = -22; //验证码错误
    public static final int ERR_CAPTCHA_TIMEOUT = -23; //验证码超时
    
}
