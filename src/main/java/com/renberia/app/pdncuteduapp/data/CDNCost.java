package com.renberia.app.pdncuteduapp.data;

public class CDNCost {
	
	// 缴费信息序号
	public String m_XH 	= "";
	// 年度
	public int m_ND 	= 0;
	// 学年度
	public String m_JB 	= "";
	// 名称
	public String m_MC 	= "";
	// 缴费金额
	public double m_JE 	= 0;
	public int m_Type 	= 0;
	// 缴费状态（0-未缴费；1-已缴费）
	public int m_XZ 	= 0;
	
	// 专业
	public String m_YT 	= "";
	
	// 课程编码
	public String m_KCBM 	= "";
	// 课程名称
	public String m_KCMC 	= "";
	// 课时
	public double m_SJ 	= 0;
}
