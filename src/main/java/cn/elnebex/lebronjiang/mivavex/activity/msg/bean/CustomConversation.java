/*
 * Pairs a JPush IM Conversation with a UserInfoBean, so a conversation and its user data travel as
 * one object.
 */
package cn.elnebex.lebronjiang.mivavex.activity.msg.bean;

import cn.elnebex.lebronjiang.mivavex.bean.UserInfoBean;
import cn.jpush.im.android.api.model.Conversation;

/**
 * 类名决定了该JavaBean类的作用：
 * 包含一个会话： Conversation 和 会话中所包含的所有信息 UserInfo
 */
public class CustomConversation {

	private Conversation conversation;

	private UserInfoBean userInfo;

	/**
	 * The user info starts as a new, empty bean, so getUserInfo returns non-null until setUserInfo
	 * replaces it; the conversation stays null until set.
	 */
	public CustomConversation() {
		userInfo = new UserInfoBean();
	}

	public Conversation getConversation() {
		return conversation;
	}

	public void setConversation(Conversation conversation) {
		this.conversation = conversation;
	}

	public UserInfoBean getUserInfo() {
		return userInfo;
	}

	public void setUserInfo(UserInfoBean userInfo) {
		this.userInfo = userInfo;
	}

}
