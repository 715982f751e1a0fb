/*
 * Holds one system-message payload as plain fields; nothing is parsed or checked here, so each
 * getter returns exactly what was last set.
 */
package cn.elnebex.lebronjiang.mivavex.hailong;

import java.util.List;

/**
 * @description 系统消息 (msget.message.systemmsg)
 */
public class SystemMessageBean {

	private String image;//广告图片
	private String link;//广告链接
	private String msgid;//系统账号
	/**
	 * Null until setSubmsg is called, not an empty list.
	 */
	private List<SystemMessageSubBean> submsg;//近期活动

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getMsgid() {
		return msgid;
	}

	public void setMsgid(String msgid) {
		this.msgid = msgid;
	}

	public List<SystemMessageSubBean> getSubmsg() {
		return submsg;
	}

	public void setSubmsg(List<SystemMessageSubBean> submsg) {
		this.submsg = submsg;
	}
}
