/*
 * Stand-in for the WeChat SDK's WXMediaMessage: a plain stand-in for the WeChat sharing service.
 * The message shared: a title, a description, a thumbnail and the shared object.
 */
package com.tencent.mm.sdk.modelmsg;

public class WXMediaMessage {

	public String title;
	public String description;
	public byte[] thumbData;

	private final IMediaObject mediaObject;

	public WXMediaMessage(IMediaObject mediaObject) {
		this.mediaObject = mediaObject;
	}

	public interface IMediaObject {
	}
}
