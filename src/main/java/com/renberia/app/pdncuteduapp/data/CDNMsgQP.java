/*
 * Query parameters carrying the user, the user type, the last synced message ID and a version
 * flag.
 */
package com.renberia.app.pdncuteduapp.data;

public class CDNMsgQP { 
    // 当前用户ID
    public String 	m_UserID 		= "";
    // 当前用户类型（0=老师，1=学生）
    public int 		m_UserType 		= 0;
    // 上次同步消息最大ID
    public int 		m_ToID     		= 0;
    // 当前版本（0=老版本；1=新版本）
    public int 		m_MsgType 		= 0;
	
}
