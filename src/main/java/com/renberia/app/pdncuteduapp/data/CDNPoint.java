package com.renberia.app.pdncuteduapp.data;

public class CDNPoint {
	
	// 课程编码
	public String m_KCBM 		= "";
	// 课程名称
	public String m_KCMC 		= "";
	
	// 课程大类名称
	public String m_KCDLMC 		= "";
	// 学分
	public double m_XF 		= 0;
	// 成绩
	public String m_CJ 		= ""; 
	// 成绩绩点
	public String m_CJJD 	= "";
	// 备注
	public String m_BZ 		= "";
}
