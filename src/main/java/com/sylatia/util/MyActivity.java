package com.sylatia.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * @Title:MyActivity
 * @Description:各界面的基类，持有上下文与配置项
 * 
 */
public class MyActivity extends Activity {
	protected Context mContext;
	protected SharedPreferences preferences;
}
