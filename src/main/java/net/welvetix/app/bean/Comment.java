/*
 * Holds one comment: the author's id, name and avatar address, the comment id and text, and a free
 * string field named data. Serializable, so a whole comment can be put into an Intent or Bundle
 * extra. The author id and comment id have setters but no getters.
 */
package net.welvetix.app.bean;

import java.io.Serializable;

/**
 * 评论
 */
public class Comment implements Serializable {
	private String commentUserId;
	private int commentId;
	private String commentUserName;
	private String commentContent;
	private String commentUserImage;
	private String data;

	public void setCommentUserId(String commentUserId) {
		this.commentUserId = commentUserId;
	}

	public void setCommentId(int commentId) {
		this.commentId = commentId;
	}

	public String getCommentUserName() {
		return commentUserName;
	}

	public void setCommentUserName(String commentUserName) {
		this.commentUserName = commentUserName;
	}

	public String getCommentContent() {
		return commentContent;
	}

	public void setCommentContent(String commentContent) {
		this.commentContent = commentContent;
	}

	public String getCommentUserImage() {
		return commentUserImage;
	}

	public void setCommentUserImage(String commentUserImage) {
		this.commentUserImage = commentUserImage;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}
}
