package com.sylatia.util;

/**
 * @Title:AppConfig
 * @Description:配置项容器
 * 
 */
public class AppConfig {

	/** 存放当前帐号课程信息的配置名 **/
	public static final String PREFERENCESNAME = "course_info";
	
}
