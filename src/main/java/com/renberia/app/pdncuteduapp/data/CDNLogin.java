/*
 * Holds a user's identity, login credentials, display name and two department codes.
 */
package com.renberia.app.pdncuteduapp.data;

/**
 * m_UserID starts as "0", not as an empty string like the other text fields.
 */
public class CDNLogin {
    
    // 用户ID
    public String   m_UserID        = "0";
	// 用户类别ID
    public int   	m_UserType   	= 0;
    // 用户登录名
    public String 	m_LoginID		= "";
    // 用户登录密码
    public String   m_LoginPsw      = "";
    // 用户名称
    public String   m_Name          = "";
    // 所属班级部门编码
    public String   m_BMBM          = "";
    // 所属专业部门编码
    public String   m_ZBMBM         = "";
	
}
