/*
 * Stand-in for the WeChat SDK's WXWebpageObject: a plain stand-in for the WeChat sharing
 * service. A shared web page.
 */
package com.tencent.mm.sdk.modelmsg;

public class WXWebpageObject implements WXMediaMessage.IMediaObject {

	public String webpageUrl;
}
