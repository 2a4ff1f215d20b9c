package com.sylanor.netmodule.callback;

import com.android.volley.VolleyError;

/**
 * 请求结果的回调。
 *
 * @param <T> 返回参数的具体类型
 */
public interface CallBackListener<T>
{
	/**
	 * 成功返回结果
	 * @param result 响应结果
	 */
	public void onSuccessResponse(T result);

	/**
	 * 表示服务端请求有错误。
	 */
	public void onErrorResponse(VolleyError error);

}
