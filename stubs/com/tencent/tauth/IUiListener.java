/*
 * Stand-in for the QQ SDK's IUiListener: a plain stand-in for the QQ sign-in service. Receives
 * the answer to a sign-in or user info call.
 */
package com.tencent.tauth;

public interface IUiListener {

	void onComplete(Object response);

	void onError(UiError error);

	void onCancel();
}
