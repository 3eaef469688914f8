/*
 * Stand-in for the Weibo SDK, which no package registry serves: the type of the Weibo sign-in token
 * that UserModel holds. Weibo sign-in itself is not part of this code.
 */
package com.weibo.sdk.android;

public class Oauth2AccessToken {
}
