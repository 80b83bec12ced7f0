/*
 * A course record that repeats CDNClass's fields and adds a combined-class name, a major flag, an
 * English name, credit and category codes. It is Serializable.
 */
package com.renberia.app.pdncuteduapp.data;

import java.io.Serializable;

public class CDNSubject implements Serializable {


    private static final long serialVersionUID = -7060210544600464482L;

    /**
     * Java runs field initializers before this body, so reassigning m_KCBM and m_KCMC changes
     * nothing. The later string fields it sets have no initializer and would otherwise be null.
     */
    public CDNSubject(){
        m_KCBM="";
        m_KCMC="";
        m_KCYWMC="";
        m_KCXZBM="";
        m_XF=0;
        m_KCDLBM="";
        m_KCDLMC="";
        m_KCLBBM="";
        m_KCLBMC="";
    }

	// 课程编码
	public String m_KCBM = "";
	// 课程名称
	public String m_KCMC = "";
	// 合班标志
	public String m_HBBZ = "";
	// 合班标志名称
    public String m_HBBZMC = "";
	// 授课教师编码
	public String m_JSBBM = "";
	// 授课教师名称
	public String m_JSMC = "";
	// 教师编号
	public String m_JSBH = "";
	// 授课教师姓名
	public String m_JSXM = "";
	public int m_SKXQ = 0;
	public int m_SKDY = 0;
	public int m_DSZ = 0;
	public int m_KSZ = 0;
	public int m_JSZ = 0;
	public String m_DYSJ = "";
	public String m_DYDD = "";
    // 主修标志(0-否；1-是)
    public int  m_ZXBZ = 0;
    // 课程备注
    public String m_ZXBBZ = "";
	// 课程英文名称
	public String m_KCYWMC;
	// 课程英文缩写
	public String m_KCXZBM;
	// 学分
	public double m_XF;

	// 课程大类ID
	public String m_KCDLBM;
	// 课程大类
	public String m_KCDLMC;
	// 课程类别ID
	public String m_KCLBBM;
	// 课程类别
	public String m_KCLBMC;
}
