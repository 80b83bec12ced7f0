package com.renberia.app.pdncuteduapp.data;

// data store for push device
public class CDPPushDev {
	public int  	m_PushDevID = 0;				// 设备记录ID
	public String	m_DevToken	= "";				// 用户设备通知Token
	public int		m_DevType	= 0;				// 用户设备类型
	public String	m_DevName	= "";				// 用户设备名称
	public double	m_DevTime	= 0;				// 用户最近使用此设备的时间
	public String	m_UserID	= "";				// 用户ID
	public int		m_UserType	= 0;				// 用户类型
	public int		m_Flag		= 0;				// 数据标记
}
