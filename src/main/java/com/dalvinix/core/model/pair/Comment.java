/*
 * Data holder for a single comment on a moment: its author, text, time, a deletion flag, and an
 * optional reply target given as id, uid, user and nested Comment. It also can hold the Moment it
 * belongs to. Because identity rests only on commentId, hash-based sets or maps keep just one
 * comment per id and ignore content differences.
 */
package com.dalvinix.core.model.pair;

import com.dalvinix.core.model.common.User;

import java.util.List;

/**
 * Comment model. Two comments are equal only when they are the same object or both carry the same non-null commentId.
 */
public class Comment {

	/**
	 * commentId is the only field read by equals and hashCode. Every other field can differ
	 * between comments that still count as equal.
	 */
	private String commentId;
	private String content;
	private long ctime;
	private int isDel; // 0 | 1
	private String momentId;
	private List<String> ralatedUids; // uid 1,uid 2
	/**
	 * A reply can nest a whole Comment, which can itself hold another replyComment, so the chain
	 * depth depends on the data.
	 */
	private Comment replyComment;
	private String replyId;
	private String replyUid;
	private User replyUser;
	private String uid;
	private User user;
	private Moment moment;
	
	/**
	 * Two separate objects are equal only when this commentId is non-null and equals the other's
	 * commentId. For example, two comments with id "c1" are equal even if their text differs.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (o == null || !(o instanceof Comment)) {
			return false;
		}
		Comment comment = (Comment) o;
		// A null commentId never equals any other comment; only the same object
		// equals it.
		if (commentId != null && commentId.equals(comment.commentId)) {
			return true;
		}
		return false;
	}
	
	public String getCommentId() {
		return commentId;
	}
	public String getContent() {
		return content;
	}
	public long getCtime() {
		return ctime;
	}
	public int getIsDel() {
		return isDel;
	}
	public Moment getMoment() {
		return moment;
	}
	public String getMomentId() {
		return momentId;
	}
	public List<String> getRalatedUids() {
		return ralatedUids;
	}
	public Comment getReplyComment() {
		return replyComment;
	}
	public String getReplyId() {
		return replyId;
	}
	public String getReplyUid() {
		return replyUid;
	}
	public User getReplyUser() {
		return replyUser;
	}
	public String getUid() {
		return uid;
	}
	public User getUser() {
		return user;
	}
	
	/**
	 * Matches equals: comments with the same id hash the same way, and a null id hashes to 0.
	 * Null-id comments still stay unequal to each other, so they all share one hash bucket.
	 */
	@Override
	public int hashCode() {
		return commentId == null ? 0 : commentId.hashCode();
	}
	
	/**
	 * Changing the id of a comment already stored in a HashSet or used as a HashMap key alters its
	 * hash, so later lookups will miss that entry.
	 */
	public void setCommentId(String commentId) {
		this.commentId = commentId;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public void setCtime(long ctime) {
		this.ctime = ctime;
	}
	public void setIsDel(int isDel) {
		this.isDel = isDel;
	}
	public void setMoment(Moment moment) {
		this.moment = moment;
	}
	public void setMomentId(String momentId) {
		this.momentId = momentId;
	}
	public void setRalatedUids(List<String> ralatedUids) {
		this.ralatedUids = ralatedUids;
	}
	public void setReplyComment(Comment replyComment) {
		this.replyComment = replyComment;
	}
	public void setReplyId(String replyId) {
		this.replyId = replyId;
	}
	public void setReplyUid(String replyUid) {
		this.replyUid = replyUid;
	}
	public void setReplyUser(User replyUser) {
		this.replyUser = replyUser;
	}
	public void setUid(String uid) {
		this.uid = uid;
	}
	public void setUser(User user) {
		this.user = user;
	}
}
