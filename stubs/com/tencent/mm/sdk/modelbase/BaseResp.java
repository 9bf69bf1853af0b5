/*
 * Stand-in for the WeChat SDK's BaseResp: a plain stand-in for the WeChat sign-in and sharing
 * service. The common part of WeChat's answer to a request.
 */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {

	public int errCode;

	public interface ErrCode {
		int ERR_OK = 0;
	}
}
