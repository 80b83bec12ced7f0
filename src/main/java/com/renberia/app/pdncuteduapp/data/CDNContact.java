/*
 * Describes one node of a parent–child tree by its own ID, key and name, its parent's ID and key,
 * and a numeric type.
 */
package com.renberia.app.pdncuteduapp.data;

import java.io.Serializable;

public class CDNContact implements Serializable {

    private static final long serialVersionUID = -7060210544600464482L;

    // 节点ID
    public String m_ID = "";
    // 节点Key
    public String m_Key = "";
    // 节点名称
    public String m_Name = "";
    // 父节点ID
    public String m_PID = "";
    // 父节点Key
    public String m_PKey = "";
    // 节点类型(0-父，1-子，2-另一个子)
    public int    m_Type = 0;
}
