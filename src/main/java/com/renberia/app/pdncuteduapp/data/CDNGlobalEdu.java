/*
 * Holds plain public fields with zero or empty defaults: a start date, teaching level, year and
 * week range, and the iOS and Android version bounds.
 */
package com.renberia.app.pdncuteduapp.data;

public class CDNGlobalEdu {
	// 开始日期
	public double  m_KSRQ 	= 0;
	// 教学级别
	public String  m_JXJB		= "";
	// 教学年度
	public int     m_JXND   = 0;
	// 开始周
	public int     m_KSZ 	= 0;
	// 结束周
	public int     m_JSZ 	= 0;
    
    // iOS当前可用最低版本
    public int     m_VerMinIOS  = 0;
    // iOS当前可用最高版本
    public int     m_VerMaxIOS  = 0;
    // Android当前可用最低版本
    public int     m_VerMinAndroid  = 0;
    // Android当前可用最高版本
    public int     m_VerMaxAndroid  = 0;
}
