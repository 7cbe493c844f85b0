package com.telrimex.renrenpinapp.lister;

/**
 * @TODO 聊天消息变化的接口
 */
public interface onChatMessageChangedListner
{
	/**
	 * @TODO 返回是否处理的还是原来的类型
	 */
	int doMessageChanged(String id, int action, int type, int progress);

}
