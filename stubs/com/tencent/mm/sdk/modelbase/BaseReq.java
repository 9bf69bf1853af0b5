/*
 * Stand-in for the WeChat SDK's BaseReq: a plain stand-in for the WeChat sign-in and sharing
 * service. The common part of a request sent to WeChat.
 */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {

	public String transaction;
}
