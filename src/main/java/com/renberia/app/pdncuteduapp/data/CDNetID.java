/*
 * Defines the integer IDs that name each network service request, as plain compile-time constants
 * with no behaviour. Each family of requests shares a base value (a multiple of 256, or a hex
 * block such as 0x1100, 0x1200 or 0x1300) plus a small offset, and every value in the class is
 * distinct.
 */
package com.renberia.app.pdncuteduapp.data;

/**
 * 网络服务网络编号
 */
public class CDNetID {
	/**
	 * 登录检测网络编号
	 */
	public static final int NET_LOGIN_CHECK = 256 + 1;

	/**
	 * 活动/讲座信息
	 */
	public static final int NET_INFO_PUBLIC = 1024 + 1;
	/**
	 * Notice, meeting and lecture follow NET_INFO_PUBLIC (1025), giving 1026, 1027 and 1028.
	 */
	public static final int NET_INFO_NOTICE = 1024 + 1 + 1;
	public static final int NET_INFO_MEETING = 1024 + 1 + 2;
	public static final int NET_INFO_LECTURE = 1024 + 1 + 3;

	/**
	 * 成绩查询
	 */
	public static final int NET_GLOBAL_EDU = 0x11;
	/**
	 * Subject, exam and schedule IDs share base 768 (256*3): exams add 0x31, so 768+49=817, and
	 * schedules add 0x11, giving 785.
	 */
	public static final int NET_SUBJECT_SELECT = 256 * 3 + 1;
	public static final int NET_SUBJECT_SCORE = 256 * 3 + 4;
	public static final int NET_SUBJECT_COST = 256 * 3 + 5;
	public static final int NET_SUBJECT_PLAN = 256 * 3 + 6;
	public static final int NET_SUBJECT_POINT = 256 * 3 + 7;
	public static final int NET_EXAM_STUDENT = 256 * 3 + 0x31;
	public static final int NET_EXAM_TEACHER = 256 * 3 + 0x32;
	public static final int NET_SCHEDULE_STUDENT = 256 * 3 + 0x11;
	public static final int NET_SCHEDULE_TEACHER = 256 * 3 + 0x12;
	/**
	 * Class and room IDs use base 512; the room offsets 0x11 and 0x12 (529, 530) keep them clear
	 * of the list IDs 513 to 519.
	 */
	public static final int NET_CLASS_MANAGER = 256 * 2 + 1;
	public static final int NET_CLASS_STUDENT_LIST = 256 * 2 + 6;
	public static final int NET_SUBJECT_STUDENT_LIST = 256 * 2 + 0x07;
	public static final int NET_ROOM_INFO = 256 * 2 + 0x11;
	public static final int NET_ROOM_BUILDING = 256 * 2 + 0x12;
	
	/**
	 * 网络服务群组
	 */
	public static final int NET_CONTACT_LIST_STUDENT =  0x1200 + 1;
	public static final int NET_CONTACT_LIST_TEACHER =  0x1200 + 2;
	public static final int NET_GROUP_LOAD = 0x1200 + 3;
	/**
	 * Group edits start at offset 0x11 and member edits at 0x21, apart from the loads at 4609 to
	 * 4611.
	 */
	public static final int NET_GROUP_NEW = 0x1200 + 0x11;
	public static final int NET_GROUP_DELETE = 0x1200 + 0x12;
	public static final int NET_GROUP_UPDATE = 0x1200 + 0x13;
	public static final int NET_GROUP_USER_ADD = 0x1200 + 0x21;
	public static final int NET_GROUP_USER_DELETE = 0x1200 + 0x22;
	public static final int NET_GROUP_USER_UPDATE = 0x1200 + 0x23;
	
	/**
	 * 用户消息屏蔽列表
	 */
	public static final int NET_BLACKLIST_LIST = 0x1300 + 0x11;
	public static final int NET_BLACKLIST_ADD = 0x1300 + 0x12;
	public static final int NET_BLACKLIST_DELETE = 0x1300 + 0x13;
	
	/**
	 * 用户留言服务
	 */
	public static final int NET_USERADD_LIST = 0x1300 + 0x01;
	/**
	 * These share base 0x1300 with the blacklist but use offsets 0x01 to 0x04 (4865 to 4868),
	 * below its 4881 to 4883.
	 */
	public static final int NET_USERADD_ADD = 0x1300 + 0x02;
	public static final int NET_USERADD_UPDATE = 0x1300 + 0x03;
	public static final int NET_USERADD_DELETE = 0x1300 + 0x04;
	
	/**
	 * 消息管理
	 */
	public static final int NET_MSG_LOAD = 0x1100 + 1;
	public static final int NET_MSG_SEND = 0x1100 + 2;
	public static final int NET_MSG_DELETE = 0x1100 + 3;
	
	/**
	 * 推送服务
	 */
	public static final int NET_PUSH_DEV_TOKEN = 0x3011;								// 通知服务设备记录
	/**
	 * Push IDs 0x3011 and 0x3012 sit outside every other block.
	 */
	public static final int NET_PUSH_MSG_LIST = 0x3012;									// 通知服务消息列表
	
	/**
	 * 网络活动服务
	 */
	public static final int NET_WEB_SCENEIMAGE = 0x2011;								// 网络活动照片服务
}
