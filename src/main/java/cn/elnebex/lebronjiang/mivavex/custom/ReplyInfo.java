/*
 * Holder sent as Message.obj describing a successful dynamic reply.
 */
package cn.elnebex.lebronjiang.mivavex.custom;

public class ReplyInfo {
	public String editMsg;
	public String targetusername;
	public String targetId;
	public String replyId;
}
