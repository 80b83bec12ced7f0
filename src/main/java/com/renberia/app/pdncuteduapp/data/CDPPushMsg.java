package com.renberia.app.pdncuteduapp.data;

// data store for push message
public class CDPPushMsg {
	public int  	m_PushListID;
	public double	m_PushTime;
	
	public int		m_PushMsgID		= 0;									// 消息推送ID
	public double	m_StartTime		= 0;									// 消息开始时间
	public double	m_EndTime		= 0;									// 消息结束时间
	public String	m_MsgContent	= "";									// 消息内容
	public int		m_MsgType		= 0;									// 消息类型
	public int		m_MsgID			= 0;									// 关联消息ID
	public String	m_UserID		= "";									// 推送目标用户ID
	public int		m_UserType		= 0;									// 推送目标用户类型
	public String	m_UserKey		= "";									// 推送目标群组ID
	public int		m_Flag			= 0;									// 数据标记
}
