/*
 * Displays one notice page in a WebView, using the page name and title passed in the Intent
 * extras. A spinner is shown first, and connectivity is checked before anything loads. When no
 * network is available, or the WebView reports a load error, an alert appears whose button reopens
 * NoticeActivity inside NoticeGroupTab.group. The header back button uses the same navigation. The
 * hardware back key first steps back through the WebView's own history.
 */
package com.sylatia.more;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import com.sylatia.ncutmobile.R;
import com.sylatia.util.MyActivity;
import com.sylatia.util.NoticeGroupTab;

public class NoticeDetailActivity extends MyActivity {

	private WebView webview;
	private ProgressDialog progressBar;
	/**
	 * Base address; the page name from the "html" extra is appended to it when loading.
	 */
	private final String url = "http://m.university.example/mobileapp/page/";
	private ImageButton buttonback;
	private ImageButton buttonmenu;
	private TextView titleview;
	/**
	 * Title text from the "name" extra, shown in the header.
	 */
	String name = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.noticedetail);
		mContext = this;
		Intent intent = getIntent();
		String html = intent.getStringExtra("html");
		name = intent.getStringExtra("name");
		webview = (WebView) findViewById(R.id.webview1);
		webview.getSettings().setJavaScriptEnabled(true);

		ConnectivityManager cManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo returns null when there is no active network, which the check below
		// treats as offline.
		NetworkInfo info = cManager.getActiveNetworkInfo();
		// Dialogs are created with getParent(), the activity group that hosts this embedded
		// activity. This one is built up front and made final so the WebViewClient's error
		// callback can fill it in and show it later.
		final AlertDialog alertDialog = new AlertDialog.Builder(getParent()).create();

		progressBar = new ProgressDialog(getParent());
		progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressBar.setTitle("提示");
		progressBar.setMessage("正在缓冲中，请稍等.....");
		progressBar.setIndeterminate(false);
		// The user can cancel the spinner; otherwise onPageFinished dismisses it, or the offline
		// alert's button does.
		progressBar.setCancelable(true);
		progressBar.setButton("取消",
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int i) {
				dialog.cancel();
			}
		});

		progressBar.show();

		webview.setWebViewClient(new WebViewClient() {
			// Loading the link here and returning true keeps navigation inside this WebView
			// instead of handing it to another app.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
			public void onPageFinished(WebView view, String url) {
				// isShowing guards against dismissing twice, since a page can finish more than
				// once or the user may have cancelled already.
				if (progressBar.isShowing()) {
					progressBar.dismiss();
				}
			}
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				// Handle the error
				alertDialog.setTitle("网络错误");
				alertDialog.setMessage("网络连接失败，请确认网络连接");
				// Choosing OK reopens the notice list in the group, replacing this detail view.
				alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(mContext,
								NoticeActivity.class)
								.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						Window w = NoticeGroupTab.group
								.getLocalActivityManager().startActivity(
										"NoticeActivity", intent);
						View view = w.getDecorView();
						NoticeGroupTab.group.setContentView(view);

					}
				});
				alertDialog.show();
			}

		});

		// An unavailable network is treated the same as no network at all; the spinner shown above
		// must be dismissed by this dialog's button.
		if (info == null || !info.isAvailable()) {
			new AlertDialog.Builder(getParent())
					.setTitle("网络错误")
					.setMessage("网络连接失败，请确认网络连接")
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									if (progressBar.isShowing()) {
										progressBar.dismiss();
									}
									Intent intent = new Intent(mContext,
											NoticeActivity.class)
											.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									Window w = NoticeGroupTab.group
											.getLocalActivityManager()
											.startActivity("NoticeActivity", intent);
									View view = w.getDecorView();
									NoticeGroupTab.group.setContentView(view);

								}
							}).show();

		} else {
			// 网络可用 开始下载
			if ("note04.aspx".equals(html)) {
				// "note04.aspx" loads from a separate fixed address; any other page name loads
				// from base plus page, for example url + "note02.aspx".
				webview.loadUrl("http://www.university.example/xiaoban/meeting/");
			} else {
				webview.loadUrl(url + html);
			}

		}

		buttonback = (ImageButton) findViewById(R.id.buttonback);
		titleview = (TextView) findViewById(R.id.menutitle);
		titleview.setText(name);
		buttonmenu = (ImageButton) findViewById(R.id.buttonmenu);
		buttonmenu.setVisibility(View.GONE);
		buttonback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, NoticeActivity.class)
						.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				Window w = NoticeGroupTab.group.getLocalActivityManager()
						.startActivity("NoticeActivity", intent);
				View view = w.getDecorView();
				NoticeGroupTab.group.setContentView(view);
			}

		});

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back steps through WebView history first; only when there is none left does the key get
		// default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webview.canGoBack()) {
			webview.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
