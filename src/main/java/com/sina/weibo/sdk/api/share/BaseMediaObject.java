package com.sina.weibo.sdk.api.share;

/**
 *  Base multimedia information abstract class.
 */
public abstract class BaseMediaObject extends BaseMessage{
	
}
