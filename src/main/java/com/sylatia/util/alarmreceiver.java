package com.sylatia.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * @Title:alarmreceiver
 * @Description:考试提醒闹钟的接收者
 * 
 */
public class alarmreceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
