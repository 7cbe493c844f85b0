/*
 * Push-handling callback receiving a type string and a JSON string.
 */
package com.telrimex.renrenpinapp.lister;

/**
 * @TODO 推送逻辑处理接口
 */
public interface onPushListener
{
	public void doPush(String type, String json);
}
