/*
 * Packs Java objects into the app server's request format and unpacks its replies back into
 * objects. postData turns an object or list into JSON by reflecting over fields whose names start
 * with the m_ prefix. It then scrambles the text with NCUTEduAppEncoder, URL-encodes it and posts
 * it as arg0 to m_ServerURL, with the request id in the query. onDataObject and onDataArray run
 * those steps in reverse to fill new instances. Every helper reports failure by calling
 * getDataError on the shared static m_PostHander, which postData replaces on each call, so errors
 * reach whichever handler posted last.
 */
package com.renberia.app.pdncuteduapp.data;

import android.annotation.SuppressLint;
import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CDNet {
	/**
	 * Base address for every request; postData appends the id query parameter to it on each call.
	 */
	public static String m_ServerURL = "https://m.campus.example/eduapp2/net/net.aspx";
	
	// service netid flag
	public static final String 			NET_FLAG_ID		 = "id";							//netid参数名
	public static final String				NET_FLAG_ARG	 = "arg0";						//数据参数名
	public static final String				NET_FLAG_ARG0	 = "arg0";						//参数0
	public static final String				NET_FLAG_ARG1	 = "arg1";						//参数1
	public static final String				NET_FLAG_ARG2	 = "arg2";						//参数2
	public static final String				NET_FLAG_ARG3	 = "arg3";						//参数3
	
	// data object name prefix 
	public static final String				NET_PREFIX		 = "m_";						//数据对象名前缀
	
	// message type
	public static final int					MSG_TYPE_NONE				= 0;				//未知
	public static final int					MSG_TYPE_SEND				= 1;				//发送消息
	public static final int					MSG_TYPE_RECV				= 2;				//接收消息
	
	// message flag
	public static final int					MSG_FLAG_NONE				= 0;				//消息标记：未处理
	public static final int					MSG_FLAG_READ				= 1;				//消息标记：已读取
	public static final int					MSG_FLAG_DELETE				= 2;				//消息标记：已删除
	
	// user type
	public static final int					MSG_USER_NONE				= 0;				//用户为未知
	public static final int					MSG_USER_STUDENT			= 1;				//用户为普通用户
	public static final int					MSG_USER_TEACHER			= 2;				//用户为教师
	public static final int					MSG_USER_CLASS				= 3;				//用户为班级
	public static final int					MSG_USER_GROUP				= 4;				//用户为组群
	
	public static final int					USER_TYPE_NONE				= 0;				//用户类型：未知
	public static final int					USER_TYPE_TEACHER			= 4;				//用户类型：教师
	public static final int					USER_TYPE_STUDENT			= 13;				//用户类型：学生
	
	// class time count
	public static final int					CLASS_TIME_COUNT			= 7;		//课节数
	
	// weekday count
	public static final int					WEEK_DAY_COUNT				= 7;		//一周天数

	// member for handler
	public static CDHttpPost.IHttpPostHandler				m_PostHander;
	
	/**
	 * MD5编码函数
	 * @param strin 需要编码的字符串
	 * @return md5编码结果
	 */
	public static String MD5(String strin) {
		String retv = "";
		
		try {
			MessageDigest md5 = MessageDigest.getInstance("MD5");		
			byte[] byteArray = strin.getBytes("UTF-8");
			byte[] md5Bytes = md5.digest(byteArray);
			StringBuffer hexValue = new StringBuffer();
			
			// Each digest byte becomes two hex digits, so the result is 32 characters; for example
			// byte 0x0a is padded to "0a" and then upper-cased to "0A". If hashing throws, an
			// empty string is returned after the handler is notified.
			for (int i = 0; i < md5Bytes.length; i++) {
				int val = ((int) md5Bytes[i]) & 0xff;
				
				if (val < 16) {
					hexValue.append("0");
				}
				
				hexValue.append(Integer.toHexString(val));
				retv = hexValue.toString().toUpperCase(Locale.getDefault());
			}
			
		} catch (Exception ex) {
			ex.printStackTrace();
			if(CDNet.m_PostHander != null)
				CDNet.m_PostHander.getDataError();
		}
		
		return retv;
	}

	/**
	 * AppServer传输数据解码器
	 * @param strin 需要解码的数据
	 * @return 解码结果
	 */
	@SuppressLint("InlinedApi") public static String NCUTEduAppDecoder(String strin) {
		String retv = "";
		
		// Expected layout after Base64: byte 0 is the format version, byte 1 is the key length ls,
		// the next ls bytes are the key, and the rest is the payload XORed with that key.
		byte[] strd = Base64.decode(strin, Base64.DEFAULT);
		// Input shorter than the two header bytes, or with a version other than 1, yields an empty
		// string.
		if(strd.length < 2) return retv;
		byte ver = strd[0];
		int ls = 0;
		
		switch (ver) {
			case 1:
				ls = strd[1];
				if(ls <= 0) break;
				
				// Payload length is whatever follows the header and key; with 200 bytes and ls =
				// 64 that gives 134, and a payload that is not longer than zero returns empty.
				int lsd = strd.length - 2 - ls;
				if(lsd <= 0) break;
				
				byte[] rstrd = new byte[lsd];
				
				for(int i = 0; i < lsd; i++) {
					// The key repeats every ls bytes, so payload byte 70 with ls = 64 is XORed
					// with key byte 6, stored at index 8.
					int li = i % ls;
					rstrd[i] = (byte) (strd[i + ls + 2] ^ strd[li + 2]);
				}
				retv = new String(rstrd);
				break;
		}
		
		return retv;
	}
	
	/**
	 * AppServer传输数据编码器
	 * @param strin 需要加密的数据
	 * @return 编码结果
	 */
	@SuppressLint("InlinedApi") 
	public static String NCUTEduAppEncoder(String strin) {
		String retv;
		byte[] strd = null;
		
		try {
			strd = strin.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		// The buffer has room for the 2 header bytes plus at most 127 key bytes, so 255 spare
		// bytes always suffice; only the first p bytes are Base64-encoded.
		byte[] rstrd = new byte[strd.length + 255];
		int p = 0;
		
		rstrd[p++] = 1;
		Random randomer = new Random();
		// Key length falls in 64..127, so it fits in a positive signed byte and the decoder's ls >
		// 0 check passes.
		int ls = randomer.nextInt(64) + 64;
		rstrd[p++] = (byte) ls;
		
		// Each key byte comes from a fresh Random, so encoding the same text twice gives different
		// output, and only the embedded key lets it be read back.
		for(int i = 0; i < ls; i++) rstrd[p++] = (byte) randomer.nextInt();

		for(int i = 0; i < strd.length; i++) {
			int li = i % ls;
			rstrd[p++] = (byte) (strd[i] ^ rstrd[li + 2]);
		}
		retv = Base64.encodeToString(rstrd, 0, p, Base64.DEFAULT);

		return retv;
	}

	// encode Java Object to JSONObject
	protected static JSONObject getJSONObject(Object obj) {
		JSONObject jso = new JSONObject();
		
		Class<? extends Object> cls = obj.getClass();
		// Only fields declared directly on this class are read, not inherited ones.
		Field[] fs = cls.getDeclaredFields();
		
		try {
			for(Field fd : fs) {
				String fdn = fd.getName();
				// Fields whose names do not start with m_ are skipped, so only those fields travel
				// over the wire.
				if(fdn.indexOf(NET_PREFIX) != 0) continue;
				Object fdobj = fd.get(obj);
				if(fd.getType().isArray()) {	// for arrays
					jso.put(fdn, getJSONArray(fdobj));
				} else {						// for objects
					// Primitive fields arrive boxed from Field.get, so int and double values match
					// these checks and are stored as plain JSON values; any other non-array value
					// is turned into a nested object.
					if(Integer.class.isInstance(fdobj))
						jso.put(fdn, fdobj);
					else if(Double.class.isInstance(fdobj))
						jso.put(fdn, fdobj);
					else if(String.class.isInstance(fdobj))
						jso.put(fdn, fdobj);
					else		// for object
						jso.put(fdn, getJSONObject(fdobj));
				}
			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			if(CDNet.m_PostHander != null)
				CDNet.m_PostHander.getDataError();
		} catch (JSONException e) {
			e.printStackTrace();
			if(CDNet.m_PostHander != null)
				CDNet.m_PostHander.getDataError();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
			if(CDNet.m_PostHander != null)
				CDNet.m_PostHander.getDataError();
		}
		
		return jso;
	}
	
	// encode Java Object's array to JSONArray
	protected static JSONArray getJSONArray(Object obj) {
		JSONArray jsa = new JSONArray();
		Object[] objs;
		
		// Accepts either an ArrayList or an Object array; each element that is itself an array is
		// turned into a nested JSON array.
		if(ArrayList.class.isInstance(obj)) {
			objs = ((ArrayList<?>) obj).toArray();
		} else {
			objs = (Object[]) obj;
		}
		
		for(Object o : objs) {
			if(o.getClass().isArray()) {	// for arrays
				jsa.put(getJSONArray(o));
			} else {						// for objects
				if(Integer.class.isInstance(o))
					jsa.put(o);
				else if(Double.class.isInstance(o))
					jsa.put(o);
				else if(String.class.isInstance(o))
					jsa.put(o);
				else		// for object
					jsa.put(getJSONObject(o));
			}
		}
		
		return jsa;
	}

	// post data
	public static void postData(int netid, CDHttpPost.IHttpPostHandler posthander, Object obj) {
		String urlstring = m_ServerURL + "?" + NET_FLAG_ID + "=" + String.valueOf(netid);
		// The handler is stored before serialising, so errors raised while building the request
		// are reported to this caller's handler.
		m_PostHander = posthander;
		
		try {
			CDHttpPost pi = new CDHttpPost();
			String sdata;
			
			if(obj != null) {
				// Lists become a JSON array and anything else becomes an object; when obj is null,
				// the request is sent with no arg0 parameter.
				if(obj instanceof List<?> || obj instanceof ArrayList<?>) {		// for array
					JSONArray jsa = getJSONArray(obj);
					sdata = jsa.toString();
				} else {
					JSONObject jso = getJSONObject(obj);
					sdata = jso.toString();
				}
				
				// Scrambling produces Base64, whose + / = characters need URL-encoding before they
				// can go into the posted parameter.
				sdata = URLEncoder.encode(NCUTEduAppEncoder(sdata), "utf-8");
				pi.addParam(NET_FLAG_ARG0, sdata);
			}
			// Sending the request and handling the reply are delegated to CDHttpPost, together
			// with the handler and netid.
			pi.getData(urlstring, posthander, netid);

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			if(CDNet.m_PostHander != null)
				CDNet.m_PostHander.getDataError();
		}
	}
	
	// decode JSONObject to Java Object
	public static <T> T onDataObject(Class<T> cls, String json) {
		T tdo = null;
		
		try {
			String data = NCUTEduAppDecoder(URLDecoder.decode(json, "utf-8"));
			// The target class needs an accessible no-argument constructor. If decoding or parsing
			// fails after this point, a partly filled instance is returned instead of null.
			tdo = cls.newInstance();
			JSONObject jso = new JSONObject(data);
			
			Field[] fs = cls.getDeclaredFields();
			
			for(Field fd : fs) {
				String fdn = fd.getName();
				if(fdn.indexOf(NET_PREFIX) != 0) continue;
				// Absent or null JSON keys leave the field at its default; present values are
				// assigned as parsed, so their type must fit the field.
				if(!jso.isNull(fdn)) fd.set(tdo, jso.get(fdn));
			}
		} catch (JSONException e) {
			e.printStackTrace();
			if(CDNet.m_PostHander != null)
				CDNet.m_PostHander.getDataError();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			if(CDNet.m_PostHander != null)
				CDNet.m_PostHander.getDataError();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
			if(CDNet.m_PostHander != null)
				CDNet.m_PostHander.getDataError();
		} catch (InstantiationException e) {
			e.printStackTrace();
			if(CDNet.m_PostHander != null)
				CDNet.m_PostHander.getDataError();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			if(CDNet.m_PostHander != null)
				CDNet.m_PostHander.getDataError();
		}
		
		return tdo;
	}

	//decode JSONArray to Java Object's array
	public static <T> ArrayList<T> onDataArray(Class<T> cls, String json) {
		ArrayList<T> tda = new ArrayList<T>();
		
		try {
			String data = NCUTEduAppDecoder(URLDecoder.decode(json, "utf-8"));
			JSONArray jsa = new JSONArray(data);
			
			Field[] fs = cls.getDeclaredFields();
			int cnt = jsa.length();
			
			for(int i = 0; i < cnt; i++) {
				Object joi = jsa.get(i);
				// Array elements that are not JSON objects are skipped, so the result can be
				// shorter than the array.
				if(JSONObject.class.isInstance(joi)) {
					JSONObject jso = (JSONObject) joi;
					T tdo = cls.newInstance();
					
					for(Field fd : fs) {
						String fdn = fd.getName();
						if(fdn.indexOf(NET_PREFIX) != 0) continue;
						// A field named exactly m_FLAG is reset to 0 rather than copied from the
						// reply.
						if(fdn.equals("m_FLAG"))
							fd.set(tdo, 0);
						else if(!jso.isNull(fdn))
							fd.set(tdo, jso.get(fdn));
					}

					tda.add(tdo);
				}
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
			if(CDNet.m_PostHander != null)
				CDNet.m_PostHander.getDataError();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			if(CDNet.m_PostHander != null)
				CDNet.m_PostHander.getDataError();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
			if(CDNet.m_PostHander != null)
				CDNet.m_PostHander.getDataError();
		} catch (InstantiationException e) {
			e.printStackTrace();
			if(CDNet.m_PostHander != null)
				CDNet.m_PostHander.getDataError();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			if(CDNet.m_PostHander != null)
				CDNet.m_PostHander.getDataError();
		}
		
		// On any failure the entries converted so far are returned, possibly none.
		return tda;
	}
}
