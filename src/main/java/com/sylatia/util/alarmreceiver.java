package com.sylatia.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.sylatia.ncutmobile.MainActivity;

/**
 * @Title:alarmreceiver
 * @Description:考试提醒闹钟的接收者，打开主界面并以“新消息”对话框显示提醒内容
 * 
 */
public class alarmreceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		Intent it = new Intent(context, MainActivity.class);
		it.putExtra("msg", intent.getStringExtra("msg"));
		it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(it);
	}
}
