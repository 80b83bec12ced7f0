package com.sylatia.util;

/**
 * @Title:ChatMsgEntity
 * @Description:聊天界面的一条消息
 * 
 */
public class ChatMsgEntity {
	private String name;
	private String date;
	private String text;
	private boolean isComMeg = true;
	private boolean header;
	private int msgid;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	/** true: 收到的消息；false: 自己发出的消息 */
	public boolean getMsgType() {
		return isComMeg;
	}

	public void setMsgType(boolean isComMsg) {
		isComMeg = isComMsg;
	}

	public boolean getHeader() {
		return header;
	}

	public void setHeader(boolean header) {
		this.header = header;
	}

	public int getMsgid() {
		return msgid;
	}

	public void setMsgid(int msgid) {
		this.msgid = msgid;
	}
}
