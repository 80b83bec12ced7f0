/*
 * Each start command builds a push-device request from the caller's "token" extra and the first
 * stored login entry, and posts it to the server. The reply comes back through getData, which
 * passes it to On_NET_PUSH_MSG_LIST. That handler opens MainActivity once for each message whose
 * ID is not yet in the JSON list stored under "pushmsg", then writes the grown list back, so a
 * recorded message is not shown again. The preferences field is set in onStartCommand and read by
 * the handler, so a request must be sent before its reply is handled.
 */
package com.sylatia.ncutmobile;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;

import com.renberia.app.pdncuteduapp.data.CDHttpPost;
import com.renberia.app.pdncuteduapp.data.CDNLogin;
import com.renberia.app.pdncuteduapp.data.CDNet;
import com.renberia.app.pdncuteduapp.data.CDNetID;
import com.renberia.app.pdncuteduapp.data.CDPPushDev;
import com.renberia.app.pdncuteduapp.data.CDPPushMsg;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * @Title:PullService
 * @Description:定时向服务器获取推送通知，新的通知用主界面的“新消息”对话框显示
 * 
 */
public class PullService extends Service implements CDHttpPost.IHttpPostHandler {
	SharedPreferences preferences;

	@Override
	public IBinder onBind(Intent intent) {
		// Started only, never bound: returning null refuses any binding client.
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		preferences = getSharedPreferences("course_info", Context.MODE_PRIVATE);
		Gson gsonList = new Gson();
		Type typelogin = new TypeToken<List<CDNLogin>>() {
		}.getType();
		List<CDNLogin> loginlist = gsonList.fromJson(
				preferences.getString("loginuser", ""), typelogin);
		CDPPushDev pushdev = new CDPPushDev();
		// A null intent leaves the token unset, and the request is still sent.
		if (intent != null) {
			pushdev.m_DevToken = intent.getStringExtra("token");
		}
		pushdev.m_DevType = 2;
		// With no stored login the user fields keep their defaults, so the post carries only the
		// device token and type.
		if (loginlist != null && loginlist.size() > 0) {
			pushdev.m_UserID = loginlist.get(0).m_UserID;
			pushdev.m_UserType = loginlist.get(0).m_UserType;
		}
		// The reply arrives later in getData under this same event ID.
		CDNet.postData(CDNetID.NET_PUSH_MSG_LIST, this, pushdev);
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void getData(int eventid, String data) {
		switch (eventid) {
		case CDNetID.NET_PUSH_MSG_LIST:
			On_NET_PUSH_MSG_LIST(data);
			break;
		default:
			break;
		}
	}

	@Override
	public void getNetError() {

	}

	@Override
	public void getDataError() {

	}

	private void On_NET_PUSH_MSG_LIST(String data) {
		List<CDPPushMsg> msgs = CDNet.onDataArray(CDPPushMsg.class, data);
		Gson gsonList = new Gson();
		Type type = new TypeToken<List<Integer>>() {
		}.getType();
		// 已显示过的通知
		List<Integer> shown = gsonList.fromJson(
				preferences.getString("pushmsg", ""), type);
		// Gson returns null for the empty default string, so the first run starts with an empty
		// list.
		if (shown == null) {
			shown = new ArrayList<Integer>();
		}
		// Example: stored [5] and reply IDs 5, 7, 7. The 5 is skipped, the first 7 is added and
		// shown, the second 7 is then skipped too, and [5, 7] is saved.
		for (CDPPushMsg msg : msgs) {
			if (shown.contains(msg.m_PushMsgID)) {
				continue;
			}
			shown.add(msg.m_PushMsgID);
			Intent intent = new Intent(this, MainActivity.class);
			intent.putExtra("msg", msg.m_MsgContent);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// Each new message starts its own MainActivity. NEW_TASK is required because a Service
			// is not an Activity context.
			startActivity(intent);
		}
		// The list is written back after every reply, even when nothing was added.
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("pushmsg", gsonList.toJson(shown, type));
		editor.commit();
	}
}
