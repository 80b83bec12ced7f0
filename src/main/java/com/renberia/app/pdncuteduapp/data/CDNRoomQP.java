package com.renberia.app.pdncuteduapp.data;

public class CDNRoomQP {
	
	// 周次
	public int m_ZC = 0;
	// 年度
	public int m_ND = 0;
	// 学期
	public String m_JB = "";
	// 教室分区编码
	public String m_JSFQBM	= "";
}
