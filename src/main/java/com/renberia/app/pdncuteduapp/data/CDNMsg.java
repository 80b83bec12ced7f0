/*
 * One message between users, with the sender's and receiver's identity and type, the content, a
 * time held as a double and a content-type code.
 */
package com.renberia.app.pdncuteduapp.data;

public class CDNMsg {

    /**
     * Starts at 0 until the message is given an ID.
     */
    public int     m_MsgID         = 0;
    // 时间
    public double  m_MsgTime       = 0;
    // 消息内容
    public String  m_MsgContent    = "";
    // 发消息的ID
    public String  m_FromUserID    = "";
    // 发消息人的类型（0-老师；1-学生）
    public int     m_FromUserType  = 0;
    // 发消息人的名称
    public String  m_FromUserName  = "";
    // 接收消息的ID（所申请的分组ID）
    public int     m_MsgToID       = 0;
    // 接收消息的通讯录ID
    public String  m_ToUserID      = "";
    // 接收消息的通讯录Key
    public String  m_ToUserKey     = "";
    // 接收消息的通讯录名称
    public String  m_ToUserName    = "";
    // 接收消息的人的类型（0-老师；1-学生）
    public int     m_ToUserType    = 0;
    // 消息类型（0-消息；1-图片；2-音频；3-视频；4-同意请求；5-拒绝请求）
    public int     m_MsgType       = 0;
    /**
     * Starts at 0; unlike the other fields, it has no m_ prefix.
     */
    public int readflag    = 0;
}
