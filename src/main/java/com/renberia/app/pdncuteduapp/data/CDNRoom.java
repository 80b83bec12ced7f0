/*
 * Room record with code, name, zone and occupancy; occupancy is kept as a String, not an int.
 */
package com.renberia.app.pdncuteduapp.data;

public class CDNRoom {
	
	// 教室编码
	public String m_JSBM 		= "";
	// 教室名称
	public String m_JSMC 		= "";
	// 教室分区编码
	public String m_JSFQBM 		= "";
	// 教室分区名称
	public String m_JSFQMC 	    = "";
	// 占用状态（0-否；1-是）
	public String m_ZYZT 		= "";
}
