/*
 * Title, content and creation date of one message, all read-only strings.
 */
package com.galvibex.warehouse.bean;

/**
 * One pushed message.
 */
public class PushMessage {
	private String title;
	private String content;
	private String createDate;

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public String getCreateDate() {
		return createDate;
	}
}
