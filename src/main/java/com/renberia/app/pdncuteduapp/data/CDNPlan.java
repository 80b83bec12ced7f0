/*
 * Holds public fields for a plan row: category and type codes and names, sort order, four credit
 * totals, course code, name, credits, scores, remarks and a group tag.
 */
package com.renberia.app.pdncuteduapp.data;

public class CDNPlan {
	
	// 课程大类编码
	public String  m_KCDLBM  	= "";
	// 课程大类名称
	public String  m_KCDLMC  	= "";
	// 课程类别编码
	public String  m_KCLBBM  	= "";
	// 课程类别名称
	public String  m_KCLBMC  	= "";
	// 排序
	public int 	 m_BZSX 		= 0;
	public double  m_ZDLXF  = 0;
	public double  m_YHDXF  = 0;
	public double  m_YXKXF  = 0;
	public double  m_QQXF  = 0;
	
	// 课程编码
	public String  m_KCBM 	= "";
	// 课程名称
	public String  m_KCMC 	= "";
	// 学分
	public double  m_XF 	= 0;
	// 必修非真成绩
	public String  m_BFZCJ 	= "";
	// 选修非真成绩
	public String  m_LFZCJ 	= "";
	// 备注
	public String  m_BZ 	= "";

	
	// 组标志
	public String  m_TAG 	= "";
}
