/*
 * Stand-in for the QQ SDK's UiError: a plain stand-in for the QQ sign-in service. A failed call;
 * the stand-in's calls do not fail, so none is made.
 */
package com.tencent.tauth;

public class UiError {
}
