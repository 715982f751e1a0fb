/*
 * Holds one commenter's profile strings together with an array of that person's comments, and each
 * comment can carry replies and image strings. CommentItemBean is the outer record, and its nested
 * Comment and CommentReplyInfo types hold the per-comment and per-reply data. Every type here only
 * stores and returns values, with no checks and no derived fields.
 */
package cn.elnebex.lebronjiang.mivavex.bean;

import java.io.Serializable;
import java.util.Arrays;

/**
 * Unlike its two nested types, this class does not implement Serializable.
 */
public class CommentItemBean {

	private String portrait;
	private String name;
	private String rpid;
	private String consultant;
	private String authenticated;
	private String job;
	private String role;
	/**
	 * commentcount is stored apart from content, so nothing here keeps it equal to content.length,
	 * and setting one does not change the other.
	 */
	private int commentcount;
	private String commentid;
	/**
	 * This stays null until setContent is called. toString prints it through Arrays.toString,
	 * which gives "null" for a null array and otherwise calls each Comment's toString.
	 */
	private Comment[] content;

	@Override
	public String toString() {
		return "CommentItemBean{" +
				"portrait='" + portrait + '\'' +
				", name='" + name + '\'' +
				", rpid='" + rpid + '\'' +
				", consultant='" + consultant + '\'' +
				", authenticated='" + authenticated + '\'' +
				", job='" + job + '\'' +
				", role='" + role + '\'' +
				", content=" + Arrays.toString(content) +
				", commentcount=" + commentcount +
				", commentid='" + commentid + '\'' +
				'}';
	}

	public String getCommentid() {
		return commentid;
	}

	public void setCommentid(String commentid) {
		this.commentid = commentid;
	}

	public int getCommentcount() {
		return commentcount;
	}

	public void setCommentcount(int commentcount) {
		this.commentcount = commentcount;
	}

	/**
	 * Despite the is prefix, this returns the stored String, not a boolean, and it is null when
	 * never set.
	 */
	public String isAuthenticated() {
		return authenticated;
	}

	public void setAuthenticated(String authenticated) {
		this.authenticated = authenticated;
	}

	public Comment[] getContent() {
		return content;
	}

	public void setContent(Comment[] content) {
		this.content = content;
	}

	/**
	 * Like isAuthenticated, this returns the raw String value, or null if it was never set.
	 */
	public String isConsultant() {
		return consultant;
	}

	public void setConsultant(String consultant) {
		this.consultant = consultant;
	}

	public String getJob() {
		return job;
	}

	public void setJob(String job) {
		this.job = job;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPortrait() {
		return portrait;
	}

	public void setPortrait(String portrait) {
		this.portrait = portrait;
	}

	public String getRole() {
		return role;
	}

	public void setRole(String role) {
		this.role = role;
	}

	public String getRpid() {
		return rpid;
	}

	public void setRpid(String rpid) {
		this.rpid = rpid;
	}

	/**
	 * The fields are package-private, so other classes in this package can read and write them
	 * directly as well as through the accessors.
	 */
	public static class Comment implements Serializable{//评论内容

		String date;
		String time;
		/**
		 * This is the only primitive field, so it defaults to false rather than null when never
		 * set.
		 */
		boolean isAnonymous;
		String comment;
		String commentid;
		/**
		 * toString prints this with Arrays.toString. CommentReplyInfo does not override toString,
		 * so each reply shows as its class name and hash code.
		 */
		CommentReplyInfo[] reply;
		String[] images;

		@Override
		public String toString() {
			return "Comment{" +
					"date='" + date + '\'' +
					", time='" + time + '\'' +
					", comment='" + comment + '\'' +
					", reply=" + Arrays.toString(reply) +
					", commentid='" + commentid + '\'' +
					", isAnonymous=" + isAnonymous +
					", images=" + Arrays.toString(images) +
					'}';
		}

		public String[] getImages() {
			return images;
		}

		public void setImages(String[] images) {
			this.images = images;
		}

		public CommentReplyInfo[] getReply() {
			return reply;
		}

		public void setReply(CommentReplyInfo[] reply) {
			this.reply = reply;
		}

		public String getDate() {
			return date;
		}

		public void setDate(String date) {
			this.date = date;
		}

		public String getTime() {
			return time;
		}

		public void setTime(String time) {
			this.time = time;
		}

		public String getComment() {
			return comment;
		}

		public void setComment(String comment) {
			this.comment = comment;
		}

		public String getCommentid() {
			return commentid;
		}

		public void setCommentid(String commentid) {
			this.commentid = commentid;
		}

		public boolean isAnonymous() {
			return isAnonymous;
		}

		public void setIsAnonymous(boolean isAnonymous) {
			this.isAnonymous = isAnonymous;
		}

	}
	/**
	 * Only stores strings, and createtime is kept as text that nothing here parses or orders.
	 */
	public static class CommentReplyInfo implements Serializable{//评论回复

		String replyname;
		String replyContent;
		String replyrpid;
		String replyid;
		String targetpid;
		String createtime;
		String targetname;

		public String getReplyname() {
			return replyname;
		}

		public void setReplyname(String replyname) {
			this.replyname = replyname;
		}

		public String getReplyContent() {
			return replyContent;
		}

		public void setReplyContent(String replyContent) {
			this.replyContent = replyContent;
		}

		public String getReplyrpid() {
			return replyrpid;
		}

		public void setReplyrpid(String replyrpid) {
			this.replyrpid = replyrpid;
		}

		public String getReplyid() {
			return replyid;
		}

		public void setReplyid(String replyid) {
			this.replyid = replyid;
		}

		public String getTargetpid() {
			return targetpid;
		}

		public void setTargetpid(String targetpid) {
			this.targetpid = targetpid;
		}

		public String getCreatetime() {
			return createtime;
		}

		public void setCreatetime(String createtime) {
			this.createtime = createtime;
		}

		public String getTargetname() {
			return targetname;
		}

		public void setTargetname(String targetname) {
			this.targetname = targetname;
		}

	}

}
