/*
 * Query parameters for a login lookup; m_JB is kept as text, while the year and user type are
 * ints.
 */
package com.renberia.app.pdncuteduapp.data;

public class CDNLoginQP { 
    // 登录ID
    public String m_ID 			= "";
    // 班级部门编码（学生拥有，教师为空）
    public String m_BMBM 		= "";
    // 专业部门编码（学生拥有，教师为空）
    public String m_ZBMBM 		= "";
    // 级别：0-本科，1-专科
    public String m_JB			= "";
    // 年度
    public int    m_ND 			= 0;
    // 用户类型（0=老师，1=学生）
    public int    m_UserType    = 0;
	
}
