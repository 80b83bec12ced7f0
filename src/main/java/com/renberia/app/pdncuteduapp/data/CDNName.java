/*
 * A bare ID, name and type triple for one node.
 */
package com.renberia.app.pdncuteduapp.data;

public class CDNName {
    
    // 节点ID
    public String m_ID      = "";
    // 节点名称
    public String m_Name    = "";
    // 节点类型(0-班级，1-教师)
    public int	  m_Type    = 0;
}
