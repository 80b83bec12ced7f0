/*
 * Query parameters for looking up a course by code, combined-class flag, level and year.
 */
package com.renberia.app.pdncuteduapp.data;

public class CDNSubjectQP {
	
	// 课程编码
	public String m_KCBM 	= "";
	// 合班标志（“1=不合班；0或空=合班”）
	public String m_HBBZ 	= "";
	// 级别：0-本科，1-专科
	public String m_JB 		= "";
	// 年度
	public int m_ND 		= 0;
}
