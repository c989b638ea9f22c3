package com.dorrafen.dallevio;

import java.io.Serializable;

/**
 * Value object returned by getPostInfo: one remark on a company and the id of the user who wrote
 * it.
 */
public class IPostInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private long userId;
	private String content;

	public long getUserId() {
		return userId;
	}
	public void setUserId(long userId) {
		this.userId = userId;
	}

	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
}
