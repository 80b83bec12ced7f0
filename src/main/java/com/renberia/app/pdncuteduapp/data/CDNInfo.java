package com.renberia.app.pdncuteduapp.data;

public class CDNInfo {
	// 时间
	public double  m_SJ 	= 0;
	// 单位
	public String  m_DX	= "";
	// 栏目
	public String  m_ZL 	= "";
	// 标题
	public String  m_BT 	= "";
	// 内容
	public String  m_NR 	= "";
}
