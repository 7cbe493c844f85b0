/*
 * Login-state callback with two status codes, LOGIN_IN 1 and LOGIN_OUT 2.
 */
package com.telrimex.renrenpinapp.lister;

/**
 * 
 * @TODO 登陆状态改变
 */
public interface onLoginChangedListener
{
	public static final int LOGIN_IN = 0x01;
	public static final int LOGIN_OUT = 0x02;

	void LoginChanged(int status);
}
