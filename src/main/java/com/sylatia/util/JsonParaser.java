/*
 * Turns JSON reply strings into plain values: one method reads a login result flag, the other
 * flattens an array of message objects into string maps for list display.
 */
package com.sylatia.util;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonParaser {

	public static boolean Login(String retStr) {

		boolean flag = false;
		try {
			JSONObject jsonObject = new JSONObject(retStr);
			// True only when "rst" is present and true; bad JSON, a missing key or a non-boolean
			// value all land in the catch and give false.
			if (jsonObject.getBoolean("rst")) {
				flag = true;
			}

		} catch (Exception e) {
			Log.e("http", "JsonParase " + e.toString());
		}
		return flag;
	}

	public static List<HashMap<String, String>> MSG(String retStr) {
		List<HashMap<String, String>> msgS = new ArrayList<HashMap<String, String>>();
		JSONArray jsonarray;
		try {
			jsonarray = new JSONArray(retStr);

			// Any missing field throws JSONException, which discards the items already parsed and
			// returns null; an empty array gives an empty list.
			for (int i = 0; i < jsonarray.length(); i++) {
				JSONObject jsonObject = jsonarray.getJSONObject(i);
				HashMap<String, String> item;
				item = new HashMap<String, String>();
				item.put("taskGuid", jsonObject.getString("taskGuid"));
				item.put("farmId", jsonObject.getString("farmId"));
				item.put("reciverId", jsonObject.getString("reciverId"));
				// The "senderId" entry holds the JSON "senderName" value.
				item.put("senderId", jsonObject.getString("senderName"));
				item.put("msg", jsonObject.getString("msg"));
				int n = 0;
				int m = 15;
				// The preview keeps at most 15 characters and always gets the ellipsis: "hello"
				// gives "hello……", a 20-character message gives its first 15 plus "……".
				if (m > jsonObject.getString("msg").length()) {
					m = jsonObject.getString("msg").length();
				}
				item.put("subMSG",
						jsonObject.getString("msg").substring(n, m) + "……");
				item.put("sendDate", jsonObject.getString("sendDate"));
				item.put("pics", jsonObject.getString("pics"));
				item.put("status", jsonObject.getString("status"));
				msgS.add(item);
			}

		} catch (JSONException e) {
			Log.e("http", "JsonParase " + e.toString());
			return null;
		}
		return msgS;
	}
}
