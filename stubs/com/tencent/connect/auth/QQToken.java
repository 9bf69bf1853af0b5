/*
 * Stand-in for the QQ SDK's QQToken: a plain stand-in for the QQ sign-in service. The signed-in
 * account's token, handed from Tencent to UserInfo.
 */
package com.tencent.connect.auth;

public class QQToken {
}
