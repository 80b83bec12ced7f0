/*
 * Query parameters that pair CDNContact's node fields with the ID and type of the requesting user;
 * text fields default to empty and numbers to 0.
 */
package com.renberia.app.pdncuteduapp.data;

public class CDNContactQP {
    
    // 查询的教师ID
    public String       m_ID            = "";
    // 查询的教师Key
    public String       m_Key           = "";
    // 查询的教师名称
    public String       m_Name          = "";
    // 查询的教师班级ID
    public String       m_PID           = "";
    // 查询的教师班级Key
    public String       m_PKey          = "";
    // 节点类型(0-父，1-子，2-另一个子)
    public int               m_Type          = 0;
    // 当前用户ID
    public String       m_UserID        = "";
    // 当前用户类型（0=老师，1=学生）
    public int               m_UserType      = 0;
}
