/*
 * Integer status codes for network timeout, request failure, and parse failure or success, shared
 * as public constants.
 */
package com.sylanor.netmodule.config;

public class NetworkConf
{
    /**
     * 网络连接超时
     */
    public static final int NETWORK_TIMEOUT = -3;
    /**
     * 网络请求失败
     */
    public static final int NETWORK_FAILURE = 104;
    /**
     * 网络请求数据解析出错
     */
    public static final int PARSER_FAILURE = 105;
    /**
     * 网络请求数据解析成功
     */
    public static final int PARSER_SUCCESS = 106;
}
