/*
 * Serializable holder for a system message sub-item's id, link and summary text, each a String
 * with a plain getter and setter and null until set.
 */
package cn.elnebex.lebronjiang.mivavex.hailong;

import java.io.Serializable;

/**
 * @description 系统消息子类
 */
public class SystemMessageSubBean implements Serializable {

	private String subid;//唯一标示符
	private String sublink;//跳转连接
	private String subtitle;//简介
	
	public String getSubid() {
		return subid;
	}
	
	public void setSubid(String subid) {
		this.subid = subid;
	}
	
	public String getSublink() {
		return sublink;
	}
	
	public void setSublink(String sublink) {
		this.sublink = sublink;
	}
	
	public String getSubtitle() {
		return subtitle;
	}
	
	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

}
