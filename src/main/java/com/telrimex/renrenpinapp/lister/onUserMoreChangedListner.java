/*
 * Callbacks for a member's remark text or visibility value changing, each keyed by member id.
 */
package com.telrimex.renrenpinapp.lister;

/**
 * @TODO 用户备注、可见性变化的回调接口
 */
public interface onUserMoreChangedListner
{
	public void doBeiZhuChanged(String MemberId,String beizhu);
	public void doKeJianChanged(String MemberId,int kejian);
}
