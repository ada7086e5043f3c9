package com.belrobex.cloud.projectcloud.http;

/**
 * <p>定义服务器返回的响应码</p>
 */

public class ResponseCode {

    /**
     * CONTINUE
     */
    public static final int CONTINUE = 100;

    /**
     * SWITCHING_PROTOCOLS
     */
    public static final int SWITCHING_PROTOCOLS = 101;

    /**
     * PROCESSING
     */
    public static final int PROCESSING = 102;

    /**
     * MULTIPLE_CHOICES
     */
    public static final int MULTIPLE_CHOICES = 300;

    /**
     * IM_USED
     */
    public static final int IM_USED = 226;

    //-------------------------------------请求成功-------------------------------------------

    /**
     * 请求成功
     */
    public static final int OK = 200;

    /**
     * 文档创建成功
     */
    public static final int CREATED = 201;

    /**
     * 已经接收任务但未处理成功
     */
    public static final int ACCEPTED = 202;

    /**
     * 已经处理成功但未返回信息
     */
    public static final int NO_CONTENT = 204;

    /**
     * 已经处理但未返回任何内容，用户需重置视图
     */
    public static final int RESET_CONTENT = 205;

    /**
     * 已经处理部分 get
     */
    public static final int PARTIAL_CONTENT = 206;

    /**
     * 多状态响应
     */
    public static final int MULTI_STATUS = 207;

    /**
     * document已经上报给client并且不会再次上报给client当前或未来的请求
     */
    public static final int ALREADY_REPORTED = 208;

    //-------------------------------------重定向-------------------------------------------

    /**
     * MOVED_PERMANENTLY
     */
    public static final int MOVED_PERMANENTLY = 301;

    /**
     * FOUND
     */
    public static final int FOUND = 302;

    /**
     * SEE_OTHER
     */
    public static final int SEE_OTHER = 303;

    /**
     * NOT_MODIFIED
     */
    public static final int NOT_MODIFIED = 304;

    /**
     * USE_PROXY（已弃用）
     */
    public static final int USE_PROXY = 305;

    /**
     * TEMPORARY_REDIRECT
     */
    public static final int TEMPORARY_REDIRECT = 307;

    /**
     * PERMANENT_REDIRECT
     */
    public static final int PERMANENT_REDIRECT = 308;

    //-------------------------------------客户端错误-------------------------------------------

    /**
     * 参数无效或请求无效
     */
    public static final int BAD_REQUEST = 400;

    /**
     * 未认证的请求，token错误
     */
    public static final int NOT_AUTHORIZED = 401;

    /**
     * PAYMENT_REQUIRED
     */
    public static final int PAYMENT_REQUIRED = 402;

    /**
     * 禁绝访问某个资源
     */
    public static final int FORBIDDEN = 403;

    /**
     * 服务器上找不到资源
     */
    public static final int NOT_FOUND = 404;

    /**
     * METHOD_NOT_ALLOWED
     */
    public static final int METHOD_NOT_ALLOWED = 405;

    /**
     * NOT_ACCEPTABLE
     */
    public static final int NOT_ACCEPTABLE = 406;

    /**
     * PROXY_AUTHENTICATION_REQUIRED
     */
    public static final int PROXY_AUTHENTICATION_REQUIRED = 407;

    //-------------------------------------服务端错误-------------------------------------------

    /**
     * INTERNAL_SERVER_ERROR 服务器内部处理错误
     */
    public static final int INTERNAL_SERVER_ERROR = 500;

}
