package com.renberia.app.pdncuteduapp.data;

// data store for website scene image
public class CDWSceneImage {
	public int  	m_SceneImageID = 0; // 活动场景ID
	public String	m_Name = "";		// 场景名称
	public String	m_Url = "";			// 场景缩略图地址
}
