/*
 * Shows one page in a WebView, chosen by the "html" extra, which is appended to the url base, and
 * sets the toolbar title from the "name" extra. For four page names (info02.aspx, info03.aspx,
 * info04.aspx, note05.aspx) a saved .html copy in the files directory is loaded when present.
 * After a page finishes while online, injected JavaScript sends the head and then the body markup
 * to the Handler bridge, and createfile saves them under urlfilenameString. Load errors fall back
 * to that copy, or else show a dialog that returns to MoreActivity through MoreGroupTab.group.
 */
package com.sylatia.more;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import com.sylatia.ncutmobile.MoreActivity;
import com.sylatia.ncutmobile.R;
import com.sylatia.util.MoreGroupTab;
import com.sylatia.util.MyActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

@SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
@TargetApi(9)
public class MoreDetailActivity extends MyActivity {

	// Shared spinner. The menu button replaces it with a new instance, and onPageFinished and the
	// dialogs dismiss whichever instance is current.
	private ProgressDialog progressBar;
	private WebView webview;
	private ImageButton buttonback;
	// Page names are appended to this base. Shadowed inside the WebViewClient by the url
	// parameter, hence MoreDetailActivity.this.url there.
	private final String url = "https://m.campus.example/mobileapp2/page/";
	private String urlstringfileString="";
	// Cache file name for the current page. It is set only in onPageFinished for the four known
	// pages and stays empty until then; createfile and getHTML both open it.
	private String urlfilenameString="";
	private TextView titleview;
	private String name = "";
	private ImageButton buttonmenu;
	// Head markup saved by Handler.getheader, written between the head tags by createfile.
	private String header="";
	@Override
	@SuppressLint("NewApi")
	@TargetApi(9)
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // The parent activity supplies the inflater here and the context for every dialog below,
        // so this activity must run as a child of another activity.
        LayoutInflater inflater = LayoutInflater.from(getParent());  
        View viewToLoad = inflater.inflate(R.layout.moredetail, null);  
        this.setContentView(viewToLoad);
        if (Build.VERSION.SDK_INT > 9) {//允许在主线程中访问网络
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
		mContext = this;
		Intent intent=getIntent();
		// Captured by all callbacks. A missing "html" extra leaves this null, and the first equals
		// call below then throws NullPointerException.
		final String urlString=intent.getStringExtra("html");// 获取intent里面的数据
		urlstringfileString=intent.getStringExtra("html");// 获取intent里面的数据
		name=intent.getStringExtra("name");
		final ConnectivityManager cManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		// Read once. Later callbacks test this snapshot, not the live connection state.
		final NetworkInfo info = cManager.getActiveNetworkInfo();
		cManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		cManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		webview = (WebView) findViewById(R.id.webview1);
		webview.getSettings().setJavaScriptEnabled(true);
		// Exposed to page script as window.handler; onPageFinished calls its getheader and show
		// through it.
		webview.addJavascriptInterface(new Handler(), "handler");
		// One dialog shared by onReceivedError and the offline branches; each use replaces its
		// title, message and button before showing it.
		final AlertDialog builder = new AlertDialog.Builder(getParent()).create();
		progressBar = new ProgressDialog(this.getParent());
		progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressBar.setTitle("提示");
		progressBar.setMessage("正在缓冲中，请稍等.....");
		progressBar.setIndeterminate(false);
		progressBar.setCancelable(true);
		progressBar.setButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int i) {
				dialog.cancel();
			}
		});
		progressBar.show();
		// Every handled link stays inside this WebView: loadUrl is called here, and returning true
		// stops the WebView loading it a second time.
		webview.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) { // 通过在WebView内部打开网页
				// Links under the base keep the bridge. Any other link has it removed before its
				// page loads.
				if (url.startsWith(MoreDetailActivity.this.url))// 只有学校的网页能调用handler
					view.addJavascriptInterface(new Handler(), "handler");
				else
					view.removeJavascriptInterface("handler");
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageFinished(final WebView view, String url) {
				if (progressBar.isShowing()) {
					progressBar.dismiss();
				}

				if (info != null && info.isAvailable()) {

					// The .aspx name maps to a .html cache name, for example "info03.aspx" to
					// "info03.html". getheader is queued before show so header is filled when
					// createfile writes. The test uses urlString, not the finished url, so this
					// also runs after a cached file or a followed link finishes, and the cache is
					// rewritten from that page.
					if (urlString.equals("info02.aspx")) {
						urlfilenameString="info02.html";
						view.loadUrl("javascript:window.handler.getheader"+"(document.getElementsByTagName('head')[0].innerHTML);");
						view.loadUrl("javascript:window.handler.show" + "(document.body.innerHTML);");
					} 
					else if (urlString.equals("info03.aspx")) {
						urlfilenameString="info03.html";
						view.loadUrl("javascript:window.handler.getheader"+"(document.getElementsByTagName('head')[0].innerHTML);");
						view.loadUrl("javascript:window.handler.show" + "(document.body.innerHTML);");
					} 
					else if (urlString.equals("info04.aspx")) {
						urlfilenameString="info04.html";
						view.loadUrl("javascript:window.handler.getheader"+"(document.getElementsByTagName('head')[0].innerHTML);");
						view.loadUrl("javascript:window.handler.show" + "(document.body.innerHTML);");
					} 
					else if ( urlString.equals("note05.aspx")){
						urlfilenameString="note05.html";
						view.loadUrl("javascript:window.handler.getheader"+"(document.getElementsByTagName('head')[0].innerHTML);");
						view.loadUrl("javascript:window.handler.show" + "(document.body.innerHTML);");
					}
				}

				super.onPageFinished(view, url);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				// For a known page with a cached copy, the copy is shown and no dialog appears.
				// Unknown names or a missing copy fall through to the error dialog.
				if (urlString.equals("info02.aspx")) {
					if(isExist("/data/data/com.sylatia.ncutmobile/files/info02.html")){
						webview.loadUrl("file:///data/data/com.sylatia.ncutmobile/files/info02.html");
						return;
					}
				}
				else if (urlString.equals("info03.aspx")) {
					if(isExist("/data/data/com.sylatia.ncutmobile/files/info03.html")){
						webview.loadUrl("file:///data/data/com.sylatia.ncutmobile/files/info03.html");
						return;
					}
				}
				else if (urlString.equals("info04.aspx")) {
					if(isExist("/data/data/com.sylatia.ncutmobile/files/info04.html")){
						webview.loadUrl("file:///data/data/com.sylatia.ncutmobile/files/info04.html");
						return;
					}
				}				
				else if (urlString.equals("note05.aspx")) {
					if(isExist("/data/data/com.sylatia.ncutmobile/files/note05.html")){
						webview.loadUrl("file:///data/data/com.sylatia.ncutmobile/files/note05.html");
						return;
					}
				}
				builder.setTitle("网络错误");
				builder.setMessage("网络连接失败，请确认网络连接");
				// OK goes back to MoreActivity: the intent uses FLAG_ACTIVITY_CLEAR_TOP, is
				// started in the group's LocalActivityManager under the id "MoreActivity", and its
				// decor view becomes the group's content. The same sequence appears in every error
				// dialog and in the back button.
				builder.setButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						builder.dismiss();
						if (progressBar.isShowing()) {
							progressBar.dismiss();
						}
						Intent i = new Intent(mContext, MoreActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						Window w = MoreGroupTab.group.getLocalActivityManager().startActivity("MoreActivity", i);
						View view = w.getDecorView();
						MoreGroupTab.group.setContentView(view);
					}
				});

				builder.show();

			}
		});
		// Initial load. Online, a known page uses its cached copy if one exists, otherwise the
		// live page. For example, "note05.aspx" with no note05.html loads the base plus
		// "note05.aspx", and its finish then writes note05.html.
		if (info != null && info.isAvailable()) {
			if (urlString.equals("info02.aspx")) {
				if(isExist("/data/data/com.sylatia.ncutmobile/files/info02.html")){
					webview.loadUrl("file:///data/data/com.sylatia.ncutmobile/files/info02.html");
				}
				else{
					webview.loadUrl(url + urlString);
				}
			}
			else if (urlString.equals("info03.aspx")) {
				if(isExist("/data/data/com.sylatia.ncutmobile/files/info03.html")){
					webview.loadUrl("file:///data/data/com.sylatia.ncutmobile/files/info03.html");
				}
				else{
					webview.loadUrl(url + urlString);
				}
			}
			else if (urlString.equals("info04.aspx")) {
				if(isExist("/data/data/com.sylatia.ncutmobile/files/info04.html")){
					webview.loadUrl("file:///data/data/com.sylatia.ncutmobile/files/info04.html");
				}
				else{
					webview.loadUrl(url + urlString);
				}
			}
			else if (urlString.equals("note05.aspx")) {
				if(isExist("/data/data/com.sylatia.ncutmobile/files/note05.html")){
					webview.loadUrl("file:///data/data/com.sylatia.ncutmobile/files/note05.html");
				}
				else{
					webview.loadUrl(url + urlString);
				}
			}
			else{
				// Names outside the four are always loaded live and never cached.
				webview.loadUrl(url + urlString);
			}
		} else {
			// Offline, a known page can still open from its cached copy; without one, the spinner
			// is closed and the shared error dialog is shown.
			if (urlString.equals("info02.aspx")) {
				if(isExist("/data/data/com.sylatia.ncutmobile/files/info02.html")){
					webview.loadUrl("file:///data/data/com.sylatia.ncutmobile/files/info02.html");
				}
				else{
					if (progressBar.isShowing()) {
						progressBar.dismiss();
					}
					builder.setTitle("网络错误");
					builder.setMessage("网络连接失败，请确认网络连接");
					builder.setButton("OK", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							builder.dismiss();
							if (progressBar.isShowing()) {
								progressBar.dismiss();
							}
							Intent i = new Intent(mContext, MoreActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							Window w = MoreGroupTab.group.getLocalActivityManager().startActivity("MoreActivity", i);
							View view = w.getDecorView();
							MoreGroupTab.group.setContentView(view);
						}
					});
					builder.show();
				}
			}
			else if (urlString.equals("info03.aspx")) {
				if(isExist("/data/data/com.sylatia.ncutmobile/files/info03.html")){
					webview.loadUrl("file:///data/data/com.sylatia.ncutmobile/files/info03.html");
				}
				else{
					if (progressBar.isShowing()) {
						progressBar.dismiss();
					}
					builder.setTitle("网络错误");
					builder.setMessage("网络连接失败，请确认网络连接");
					builder.setButton("OK", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							builder.dismiss();
							if (progressBar.isShowing()) {
								progressBar.dismiss();
							}
							Intent i = new Intent(mContext, MoreActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							Window w = MoreGroupTab.group.getLocalActivityManager().startActivity("MoreActivity", i);
							View view = w.getDecorView();
							MoreGroupTab.group.setContentView(view);
						}
					});
					builder.show();
				}
			}
			else if (urlString.equals("info04.aspx")) {
				if(isExist("/data/data/com.sylatia.ncutmobile/files/info04.html")){
					webview.loadUrl("file:///data/data/com.sylatia.ncutmobile/files/info04.html");
				}
				else{
					if (progressBar.isShowing()) {
						progressBar.dismiss();
					}
					builder.setTitle("网络错误");
					builder.setMessage("网络连接失败，请确认网络连接");
					builder.setButton("OK", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							builder.dismiss();
							if (progressBar.isShowing()) {
								progressBar.dismiss();
							}
							Intent i = new Intent(mContext, MoreActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							Window w = MoreGroupTab.group.getLocalActivityManager().startActivity("MoreActivity", i);
							View view = w.getDecorView();
							MoreGroupTab.group.setContentView(view);
						}
					});
					builder.show();
				}
			}
			else if (urlString.equals("note05.aspx")) {
				if(isExist("/data/data/com.sylatia.ncutmobile/files/note05.html")){
					webview.loadUrl("file:///data/data/com.sylatia.ncutmobile/files/note05.html");
				}
				else{
					if (progressBar.isShowing()) {
						progressBar.dismiss();
					}
					builder.setTitle("网络错误");
					builder.setMessage("网络连接失败，请确认网络连接");
					builder.setButton("OK", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							builder.dismiss();
							if (progressBar.isShowing()) {
								progressBar.dismiss();
							}
							Intent i = new Intent(mContext, MoreActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							Window w = MoreGroupTab.group.getLocalActivityManager().startActivity("MoreActivity", i);
							View view = w.getDecorView();
							MoreGroupTab.group.setContentView(view);
						}
					});
					builder.show();
				}
			}
			else{
				if (progressBar.isShowing()) {
					progressBar.dismiss();
				}

				// Offline with an unknown page name, a separate one-off dialog is built, since
				// there is no cache to try.
				new AlertDialog.Builder(this.getParent()).setTitle("网络错误").setMessage("网络连接失败，请确认网络连接")
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								if (progressBar.isShowing()) {
									progressBar.dismiss();
								}
								Intent i = new Intent(mContext, MoreActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								Window w = MoreGroupTab.group.getLocalActivityManager().startActivity("MoreActivity", i);
								View view = w.getDecorView();
								MoreGroupTab.group.setContentView(view);
							}
						}).show();
			}
		}
		buttonback=(ImageButton) findViewById(R.id.buttonback);
		titleview=(TextView) findViewById(R.id.menutitle);
		titleview.setText(name);
		buttonmenu=(ImageButton) findViewById(R.id.buttonmenu);
		// Refresh always reloads the live page and skips the cache. A fresh spinner is stored in
		// the field so onPageFinished dismisses this one.
		buttonmenu.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				progressBar = new ProgressDialog(MoreDetailActivity.this.getParent());
				progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progressBar.setTitle("提示");
				progressBar.setMessage("正在缓冲中，请稍等.....");
				progressBar.setIndeterminate(false);
				progressBar.setCancelable(true);
				progressBar.setButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int i) {
						dialog.cancel();
					}
				});
				progressBar.show();

				webview.loadUrl(url+urlString);
			}
		});
		// The toolbar back button leaves immediately and ignores WebView history, unlike the
		// hardware key in onKeyDown.
		buttonback.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i = new Intent(mContext, MoreActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				Window w = MoreGroupTab.group.getLocalActivityManager().startActivity("MoreActivity", i);
				View view = w.getDecorView();
				MoreGroupTab.group.setContentView(view);
			}
		});
	}
	// Returns true when the path exists. The paths passed in point into the package's files
	// folder, where createfile's openFileOutput calls store files by bare name.
	public boolean isExist(String filename){
		File file=new File(filename);
		if(file.exists()){
			return true;
		}
		else{
			return false;
		}
	}
	// Chooses a charset name from the first three bytes of head; any other prefix gives "GB2312".
	// head needs at least three bytes, or arraycopy throws.
	private String codetype(byte [] head){
		String type = null;
		byte[] codehead=new byte[3];
		System.arraycopy(head, 0, codehead, 0, 3);
		if(codehead[0]==-1&&codehead[1]==-2)
			type = "UTF-16";
		else if(codehead[0]==-2&&codehead[1]==-1)
			type = "UNICODE";
		else if(codehead[0]==-17&&codehead[1]==-69&&codehead[2]==-65)
			type = "UTF-8";
		else
			type = "GB2312";
		return type;
	}
	// Wraps the body in html, head and body tags, with the stored header as the head, and writes
	// it encoded as GB2312. Exceptions are printed and swallowed, so a failed write leaves no
	// signal to the caller.
	public void createfile(String data) //创建系统文件
	{
		FileOutputStream fos = null;
		StringBuffer sbBuffer=new StringBuffer();
		OutputStreamWriter out=null;
		try {
			// MODE_PRIVATE replaces any earlier content of the file rather than appending.
			fos = this.openFileOutput(urlfilenameString, Context.MODE_PRIVATE);//创建文件
			out = new OutputStreamWriter(fos, "GB2312");
			Log.i("infodata", data);
			sbBuffer.append("<html>"
					+ "<head>");
			sbBuffer.append(header);
			sbBuffer.append("</head><body>");
			sbBuffer.append(data);
			sbBuffer.append("</body></html>");
			out.write(sbBuffer.toString());//把读取到的内容写进去

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}  finally {
			// The writer is closed first so that its buffered, encoded characters reach fos before
			// the stream itself is closed.
			if (fos != null) {
				try {
					out.close();
					fos.flush();
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	// Methods callable from page script; the JavascriptInterface annotation is what exposes them
	// on newer API levels. Calls arrive on a WebView background thread, not the UI thread.
	class Handler {

		@JavascriptInterface
		public void show(String data) {
			createfile(data);
		}

		@JavascriptInterface
		public void getheader(String data) {
			// Only stored here; it takes effect when the next show call writes the file.
			header=data;
		}
	}
	// Downloads pageURL, decodes it with encoding, joins lines with CRLF and stores the bytes in
	// the current cache file. The file is opened before the response is read, so a failed fetch
	// still leaves a file holding whatever text was read before the exception, possibly none. The
	// call blocks on the network.
	public void getHTML(String pageURL,String encoding){
		// 定义一个StringBuilder对象，用来存放网页源代码
		StringBuilder pageHTML = new StringBuilder();
		FileOutputStream fos = null;
		try{// 获取URL对象
			URL url = new URL(pageURL);
			// 获取URL对应的连接
			HttpURLConnection connection = (HttpURLConnection)url.openConnection();
			fos = MoreDetailActivity.this.openFileOutput(urlfilenameString, MODE_PRIVATE);
			// 添加User-Agent请求头
			connection.setRequestProperty("User-Agent", "MSIE 7.0");
			// BufferedReader输入流来读取URL的响应,指定输入流的编码
			BufferedReader br = new BufferedReader(new InputStreamReader(
					connection.getInputStream(), encoding));
			// 两个字符串之间换行存放在StringBuilder对象中
			String line;
			while ((line = br.readLine()) != null) {
				pageHTML.append(line);
				pageHTML.append("\r\n");
			}
			connection.disconnect();
		}catch (Exception e) {
			e.printStackTrace();
		}
		try{
			if (fos != null) {
				// getBytes uses the platform default charset, not the encoding parameter, so the
				// file's encoding can differ from the page's.
				fos.write(pageHTML.toString().getBytes());
			}
		}catch (java.io.IOException e){
			e.printStackTrace();
		}finally{
			if (fos != null) {
				try {
					fos.flush();
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	@Override
	    public boolean onKeyDown(int keyCode, KeyEvent event) {
	        // The back key first steps back through WebView history. Only when there is nothing to
	        // go back to does the activity handle it.
	        if (keyCode == KeyEvent.KEYCODE_BACK && webview.canGoBack()) {
	        	webview.goBack();
	            return true;
	        }
	        return super.onKeyDown(keyCode, event);
	    }	
}
