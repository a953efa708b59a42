/*
 * Empty holder class for share constants; it declares no members.
 */
package com.sina.weibo.sdk.api.share;

public class ShareConstants {
}
