package com.solrotra.sdk.oversea.na.api;

/**
 * SDK codes are grouped by their leading digit: 1xxx init, exit and permissions; 2xxx login and
 * account; 3xxx share; 5xxx pay; 6xxx Naver; 8xxx password. The Naver codes are declared out of
 * numeric order, with 6004 and 6005 before 6001. The HTTP values reuse the standard 200, 400 and
 * 500. GoogleLoginImpl reports only SDK_LOGIN_SUCCESS, SDK_LOGIN_FAIL and SDK_LOGIN_CANCEL.
 */
public class StatusCode {
    /**
     * HTTP状态码 START
     */
    // HTTP请求成功(GET)
    public static final int HTTP_SUCCESS = 200;

    // HTTP服务器端错误
    public static final int HTTP_SERVER_ERROR = 500;

    // HTTP请求错误
    public static final int HTTP_CLIENT_ERROR = 400;

    // 支付详情上报接口 最大成功状态码
    public static final int HTTP_PAY_NOTIFY_SUCCESS_MAX = 210;
    /**
     * HTTP状态码 END
     */

    /**
     * SDK状态码 START
     */
    // SDK初始化成功
    public static final int SDK_INIT_SUCCESS = 1001;
    // SDK初始化失败
    public static final int SDK_INIT_FAIL = 1002;
    // SDK退出成功
    public static final int SDK_EXIT_SUCCESS = 1003;
    // SDK未初始化调用
    public static final int SDK_NOT_INIT = 1004;
    // 权限已经获得通过
    public static final int SDK_REQUEST_PERMISSION_SUCCESS = 1005;
    // 权限未获得通过
    public static final int SDK_REQUEST_PERMISSION_DENY = 1006;
    // 登录成功
    public static final int SDK_LOGIN_SUCCESS = 2001;
    // 登录失败
    public static final int SDK_LOGIN_FAIL = 2002;
    // 登录取消
    public static final int SDK_LOGIN_CANCEL = 2003;
    // 切换账号成功
    public static final int SDK_SWITCH_ACCOUNT_SUCCESS = 2004;
    // 切换账号失败
    public static final int SDK_SWITCH_ACCOUNT_FAIL = 2005;
    // 切换账号取消
    public static final int SDK_SWITCH_ACCOUNT_CANCEL = 2006;
    // 账号绑定成功
    public static final int SDK_ACCOUNT_BIND_SUCCESS = 2007;
    // 账号绑定失败
    public static final int SDK_ACCOUNT_BIND_FAILED = 2008;
    // 账号绑定取消
    public static final int SDK_ACCOUNT_BIND_CANCEL = 2009;
    // 用户注销登录操作
    public static final int SDK_LOGOUT = 2010;
    // 分享成功
    public static final int SDK_SHARE_SUCCESS = 3001;
    // 分享失败
    public static final int SDK_SHARE_FAILED = 3002;
    // 分享取消
    public static final int SDK_SHARE_CANCEL = 3003;
    // 支付成功
    public static final int SDK_PAY_SUCCESS = 5001;
    // 支付失败
    public static final int SDK_PAY_FAIL = 5002;
    // 支付取消
    public static final int SDK_PAY_CANCEL = 5003;
    // 支付忙
    public static final int SDK_PAY_OPERATE_BUSY = 5004;
    // 支付校验失败
    public static final int SDK_PAY_VERIFY_FAILED = 5005;
    // 支付发放失败
    public static final int SDK_PAY_CONSUME_FAILED = 5006;
    // 支付详情上报失败
    public static final int SDK_PAY_NOTIFY_DELIVERY_FAILED = 5007;
    // 重设密码成功
    public static final int SDK_RESET_PASSWORD_SUCCESS = 8001;
    // 重设密码失败
    public static final int SDK_RESET_PASSWORD_FAIL = 8002;
    // NAVER Platform Pro启动
    public static final int SDK_BBS_NAVER_SDK_START = 6004;
    // NAVER Platform Pro结束
    public static final int SDK_BBS_NAVER_SDK_STOP = 6005;
    // NAVER Platform Pro用户加入
    public static final int SDK_BBS_NAVER_JOINED = 6001;
    // NAVER Platform Pro发布文章
    public static final int SDK_BBS_NAVER_POSTED_ARTICLE = 6002;
    // NAVER Platform Pro发布评论
    public static final int SDK_BBS_NAVER_POSTED_COMMENT = 6003;
    // NAVER Platform Pro截屏操作完成
    public static final int SDK_BBS_NAVER_SCREEN_SHOT = 6006;
    // NAVER Platform Pro视频操作完成
    public static final int SDK_BBS_NAVER_VIDEO_FINISH = 6007;
}
