package com.sylatia.ncutmobile;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * @Title:PullService
 * @Description:定时向服务器获取推送通知
 * 
 */
public class PullService extends Service {
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
