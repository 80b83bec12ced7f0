/*
 * Sends an HTTP POST on a background thread and hands the response body, or a failure, back to a
 * callback on the thread that started the request. Callers add form fields with addParam, then
 * call getData, which stores the URL, callback and event id, builds the message handler, signals
 * the shared loading listener and starts the worker. The run method posts, reads the body as a
 * string and queues a data or error message. The nested handler then calls the callback and ends
 * the loading signal.
 */
package com.renberia.app.pdncuteduapp.data;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class CDHttpPost implements Runnable
{
	/**
	 * Shared by every instance: onStart fires in each getData call, and onEnd fires after each
	 * delivered data or error message.
	 */
	public  static IHttpPostLoading g_Loading	= null;
	
	protected String 					m_UrlString;
	protected IHttpPostHandler			m_Handler;
	protected CHttpPostMessageHandler	m_MessageHandler;

	/**
	 * Passed back unchanged to IHttpPostHandler.getData, so one callback can tell its requests
	 * apart.
	 */
	public int m_EventID;

	/**
	 * Message codes set in run and tested in handleMessage.
	 */
	protected static final int MSG_DATA 	= 0x0000;
	protected static final int MSG_ERROR 	= 0x0001;
	/**
	 * Read by the worker thread, so fill it before getData; if it is empty, the POST has no body.
	 */
	public List<NameValuePair> m_Params    = new ArrayList<NameValuePair>();

	public void getData(String urlstring, IHttpPostHandler handler, int eventid) {
		m_UrlString			= urlstring;
		m_Handler			= handler;
		m_EventID			= eventid;
		// The Handler binds to the calling thread's Looper, so results return to that thread,
		// which must have a Looper.
		m_MessageHandler 	= new CHttpPostMessageHandler();

		if (g_Loading != null) 				g_Loading.onStart();

		// getData returns at once, and run executes on the new thread.
		new Thread(this).start();
	}
	
	public void addParam(String skey, String svalue) {
		m_Params.add(new BasicNameValuePair(skey,svalue));
	}

	@Override
	public void run() {
		try {
			URI url = new URI(m_UrlString);
			HttpPost		request = new HttpPost(url);
			if (m_Params.size() > 0) {
				request.setEntity(new UrlEncodedFormEntity(m_Params, "UTF-8"));
			}

			HttpClient client 		= new DefaultHttpClient();
			HttpParams params      	= client.getParams();
			// A socket read waiting over 5000 ms throws an IOException and takes the error path.
			params.setIntParameter(CoreConnectionPNames.SO_TIMEOUT, 5000);
			HttpResponse response 	= client.execute(request);

			// The body is read to a string before shutdown releases the connection.
			String 		data 	 				= EntityUtils.toString(response.getEntity());
			client.getConnectionManager().shutdown();
			Message 	msg 					= m_MessageHandler.obtainMessage(CDHttpPost.MSG_DATA, data);
			m_MessageHandler.sendMessage(msg);
		} catch (URISyntaxException e) {
			e.printStackTrace();

            // Each failure sends MSG_ERROR with the exception as obj, but handleMessage does not
            // read obj.
            Message msg = m_MessageHandler.obtainMessage(CDHttpPost.MSG_ERROR, e);
            m_MessageHandler.sendMessage(msg);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();

			Message msg = m_MessageHandler.obtainMessage(CDHttpPost.MSG_ERROR, e);
			m_MessageHandler.sendMessage(msg);
		} catch (ClientProtocolException e) {
			e.printStackTrace();

			Message msg = m_MessageHandler.obtainMessage(CDHttpPost.MSG_ERROR, e);
			m_MessageHandler.sendMessage(msg);
		} catch (IOException e) {
			e.printStackTrace();

			Message msg = m_MessageHandler.obtainMessage(CDHttpPost.MSG_ERROR, e);
			m_MessageHandler.sendMessage(msg);
		}
	}
	
	///////////////////////////////////////////////////////////////////////////////////////
	////////////////////////////// CHttpPostMessageHandler //////////////////////////////////////
	@SuppressLint("HandlerLeak")
	public class CHttpPostMessageHandler extends Handler
	{
		@Override
		public void handleMessage(Message msg) {
			if (msg.what 	== CDHttpPost.MSG_DATA)
				m_Handler.getData(m_EventID, (String) msg.obj);
			else
			if (msg.what 	== CDHttpPost.MSG_ERROR)
				m_Handler.getDataError();

			// Runs for both data and error messages, so onEnd is called once per delivered
			// message.
			if (g_Loading	!= null) 	g_Loading.onEnd();
		}
	}
	
	///////////////////////////////////////////////////////////////////////////////////////
	////////////////////////////////// IHttpPostHandler ////////////////////////////////////////
	public interface IHttpPostHandler {
		void getData		(int eventid, String data);
		void getDataError	();
		void getNetError	();
	}
	
	///////////////////////////////////////////////////////////////////////////////////////
	//////////////////////////////// IHttpPostLoading ///////////////////////////////////////
	public interface IHttpPostLoading {
		void onStart();
		void onEnd();
	}
}
