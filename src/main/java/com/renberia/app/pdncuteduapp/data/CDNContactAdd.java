/*
 * Records one request between two users with the sender's and receiver's details, a target group,
 * a time held as a double and a status code. Unlike CDNContact, it is not Serializable.
 */
package com.renberia.app.pdncuteduapp.data;

public class CDNContactAdd {
 
    /**
     * Starts at 0 until it is assigned.
     */
    public int     m_ContactAddID		= 0;
    // 申请用户ID
    public String  m_FromUserID      	= "";
    // 申请用户名称
    public String  m_FromUserName    	= "";
    // 申请用户类型（0=老师；1=学生）
    public int     m_FromUserType    	= 0;
    // 接收用户ID
    public String  m_ToUserID        	= "";
    // 接收用户名称
    public String  m_ToUserName      	= "";
    // 接收用户类型（0=老师；1=学生）
    public int     m_ToUserType      	= 0;
    // 同意申请用户进入的分组ID
    public int     m_GroupID         	= 0;
    // 申请时间
    public double  m_AddTime			= 0;
    // 申请标识（0=申请中；1=已同意；2=已拒绝；）
    public int     m_AddFlag	      	= 0;
}
