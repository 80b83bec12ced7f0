/*
 * Shows a signed-in student's course-selection result as a weekly grid, plus a separate list of
 * practice courses that have no weekday or slot. onCreate reads cached JSON from the private
 * "course_info" preferences and sends the user to LoginActivity when no login is cached. Otherwise
 * it draws from the per-user cached result. drawClassTable fills the shared lstSchedule, and
 * drawSjClassTable then filters it, so the two must run in that order. The buttonback button calls
 * isnet, which posts a network request. On_NET_SUBJECT_SELECT then re-caches the reply, clears
 * lstSchedule and redraws both tables, while menu and list clicks swap other activities into
 * FirstGroupTab.group.
 */
package com.sylatia.ncutmobile.courseinfo;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.renberia.app.pdncuteduapp.data.CDHttpPost.IHttpPostHandler;
import com.renberia.app.pdncuteduapp.data.CDNGlobalEdu;
import com.renberia.app.pdncuteduapp.data.CDNLogin;
import com.renberia.app.pdncuteduapp.data.CDNLoginQP;
import com.renberia.app.pdncuteduapp.data.CDNSubject;
import com.renberia.app.pdncuteduapp.data.CDNet;
import com.renberia.app.pdncuteduapp.data.CDNetID;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sylatia.ncutmobile.LoginActivity;
import com.sylatia.ncutmobile.R;
import com.sylatia.util.ActionItem;
import com.sylatia.util.FirstGroupTab;
import com.sylatia.util.MyActivity;
import com.sylatia.util.TableAdapter;
import com.sylatia.util.TableAdapter.TableCell;
import com.sylatia.util.TableAdapter.TableRow;
import com.sylatia.util.TitlePopup;
import com.sylatia.util.Util;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Acts as its own click listener for listbtn and as the network callback target that
 * CDNet.postData reports to through getData, getNetError and getDataError.
 */
public class SelectCourseActivity extends MyActivity implements
		OnClickListener, IHttpPostHandler {

	/**
	 * Weekly grid: a header row of seven weekday cells, then one row per slot 1 to 6.
	 */
	ListView tableListView;
	/**
	 * Left index column with a "节" header and twelve period numbers, two per slot, sized to line
	 * up with the grid rows.
	 */
	ListView indexListView;
	/**
	 * List of practice courses (weekday 0 and slot 0), hidden with imageView when there are none.
	 */
	ListView subjectListView;

	private View imageView;
	private ImageButton imgbtn;
	private ProgressDialog progressBar;

	private String loginString;

	private CDNLogin loginuser;
	private CDNGlobalEdu globalEdu;
	/**
	 * JSON array of CDNSubject read from the "subjectselect" + user ID key, replaced after each
	 * successful refresh.
	 */
	private String courselist = "";
	private String globaldataString = "";

	// 课程数据列表
	ArrayList<CDNSubject> lstSchedule = new ArrayList<CDNSubject>();
	// 实践课表
	ArrayList<CDNSubject> sjklsgSchedule = new ArrayList<CDNSubject>();
	// 课表显示每行行数
	private int[] rowheight = new int[] { 1, 1, 1, 1, 1, 1 };

	private Button todaybtn;
	private Button listbtn;
	private ImageButton buttonback;
	private ImageButton buttonmenu;
	private TextView titleview;

	private TitlePopup titlePopup;
	private int pixflag = 0;
	/**
	 * Defaults used until onCreate picks sizes from the screen density.
	 */
	private int fontsize = 13;
	private int titlefontsize = 15;
	int densityDpi = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Every cache key read or written here ("globaldata", "loginuser" and "subjectselect" +
		// user ID) lives in this one private file.
		preferences = getSharedPreferences("course_info", Context.MODE_PRIVATE);

		globaldataString = preferences.getString("globaldata", "");
		loginString = preferences.getString("loginuser", "");

		// Parses both cached strings before the check, because the else branch needs
		// loginuser.m_UserID to build its cache key.
		initlogindata();
		// A null, empty or "[]" login string means no cached user, so the login screen opens with
		// tabindex 2 and none of the layout below is set up.
		if (loginString == null || "".equals(loginString)
				|| "[]".equals(loginString)) {
			Intent MyIntent = new Intent();
			MyIntent.putExtra("tabindex", 2);
			MyIntent.setClass(SelectCourseActivity.this, LoginActivity.class);

			SelectCourseActivity.this.startActivity(MyIntent);
		} else {
			// The key includes the user ID so that results cached for different accounts on one
			// device stay separate.
			courselist = preferences.getString("subjectselect"
					+ loginuser.m_UserID, "");

			this.setContentView(R.layout.selectcourse);
			mContext = this;

			// Only densityDpi is kept, to choose font sizes further down.
			DisplayMetrics dm = new DisplayMetrics();
			WindowManager winMgr = (WindowManager) mContext
					.getApplicationContext().getSystemService(
							Context.WINDOW_SERVICE);
			winMgr.getDefaultDisplay().getMetrics(dm);
			densityDpi = dm.densityDpi;

			this.setTitle("ListView自适应实现表格---sampleuser");

			tableListView = (ListView) findViewById(R.id.ListView01);
			indexListView = (ListView) findViewById(R.id.ListView02);
			imageView = (View) this.findViewById(R.id.imageView1);
			subjectListView = (ListView) this.findViewById(R.id.ListView03);

			// drawSjClassTable picks its rows out of the lstSchedule that drawClassTable has just
			// filled, so this order must be kept.
			drawClassTable();
			drawSjClassTable();

			buttonback = (ImageButton) findViewById(R.id.buttonback);
			titleview = (TextView) findViewById(R.id.menutitle);
			titleview.setText("选课结果");
			buttonmenu = (ImageButton) findViewById(R.id.buttonmenu);

			// This button refreshes the data from the network through isnet rather than navigating
			// back.
			buttonback.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					isnet();
				}
			});
			// Extra-high-density screens get font size 12 for both cells and headers, and all
			// other densities get 13 and 15.
			if (densityDpi == DisplayMetrics.DENSITY_XHIGH) {
				pixflag = 1;
				fontsize = 12;
				titlefontsize = 12;
			} else {
				pixflag = 0;
				fontsize = 13;
				titlefontsize = 15;
			}

			// Creates titlePopup, which must exist before the menu button listener and
			// setItemOnClickListener below use it.
			init();

			buttonmenu.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					titlePopup.show(v);
				}
			});
			titlePopup.setItemOnClickListener(new onitemonclick());

			todaybtn = (Button) findViewById(R.id.todaybtn);
			todaybtn.setBackgroundResource(R.drawable.button_schedule_2);

			listbtn = (Button) findViewById(R.id.listbtn);

			// Only listbtn is routed to this activity's onClick.
			listbtn.setOnClickListener(this);

		}

	}

	/**
	 * Gson returns null for an empty string, so with nothing cached globalEdu becomes null and
	 * loginuser is left unassigned. Only the first entry of the login array is used.
	 */
	public void initlogindata() {
		Gson gsonList = new Gson();
		Type globalType = new TypeToken<CDNGlobalEdu>() {
		}.getType();
		globalEdu = gsonList.fromJson(globaldataString, globalType);

		Type typelogin = new TypeToken<List<CDNLogin>>() {
		}.getType();
		ArrayList<CDNLogin> loginlist2 = gsonList.fromJson(loginString,
				typelogin);
		if (loginlist2 != null && loginlist2.size() > 0) {
			loginuser = loginlist2.get(0);
		}
	}

	// 检查网络
	public boolean isnet() {
		// Returns false and shows a toast when there is no active or available network. Otherwise
		// it returns true, even when no request is sent because loginuser or globalEdu is missing.
		boolean nets = true;
		ConnectivityManager cManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cManager.getActiveNetworkInfo();
		if (info == null || !info.isAvailable()) {
			nets = false;
			Toast.makeText(mContext, "网络连接错误！", 500).show();
		} else {
			// The request needs the user ID plus m_JXJB and m_JXND from globalEdu. The dialog is
			// built on getParent() because this activity runs inside a parent activity group, and
			// the response or error callbacks dismiss it.
			if (loginuser != null && globalEdu != null) {
				// 需要登录获取数据
				progressBar = new ProgressDialog(this.getParent());
				progressBar
						.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progressBar.setTitle("提示");
				progressBar.setMessage("正在缓冲中，请稍等.....");
				progressBar.setIndeterminate(false);
				progressBar.setCancelable(true);
				progressBar.setButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int i) {
						dialog.cancel();
					}
				});
				progressBar.show();

				// The post is asynchronous, and its result arrives later through getData or one of
				// the two error callbacks.
				post_NET_SUBJECT_SELECT(loginuser.m_UserID, globalEdu.m_JXJB,
						globalEdu.m_JXND);
			}

		}
		return nets;
	}

	/**
	 * Parses courselist, merges teacher names and appends unique entries to lstSchedule. It then
	 * sizes the six slot rows, builds the header row and the 6x7 cell grid, and builds the
	 * twelve-row period index. Entries are only ever appended to lstSchedule here, so a caller
	 * redrawing must clear the list first, as On_NET_SUBJECT_SELECT does.
	 */
	private void drawClassTable() {
		Gson gson = new Gson();
		Type type = new TypeToken<List<CDNSubject>>() {
		}.getType();
		ArrayList<CDNSubject> subjects = gson.fromJson(courselist, type);
		
		// An empty or missing cache makes Gson return null, which skips merging and leaves an
		// empty grid.
		if (subjects != null && subjects.size() > 0) {
			for (int i = 0; i < subjects.size(); i++) {
				boolean bl = false;
				CDNSubject subject = subjects.get(i);

				// Later entries with the same course code, slot and weekday have their teacher
				// appended to this one. Wrapping both names in "/" makes the contains check match
				// whole names only. Example: teachers A, B, A give "A" then "A/B", and the second
				// A is skipped because "/A/B/" already contains "/A/".
				for (int j = i + 1; j < subjects.size(); j++) {
					CDNSubject subject2 = subjects.get(j);
					// 讲课班和实验班
					// 课程编码，星期，单元相同并且讲该讲课班,多个教师合并
					if (subject.m_KCBM.equals(subject2.m_KCBM)
							&& subject.m_SKDY == subject2.m_SKDY
							&& subject.m_SKXQ == subject2.m_SKXQ
							&& !("/" + subject.m_JSXM + "/").contains("/" + subject2.m_JSXM + "/")) {
						subject.m_JSXM = subject.m_JSXM + "/"
								+ subject2.m_JSXM;
					}
				}
				// 同一课程、星期、单元已在列表中则不再加入
				for (int m = 0; m < lstSchedule.size(); m++) {
					CDNSubject subject2 = lstSchedule.get(m);
					if (subject.m_KCBM.equals(subject2.m_KCBM)
							&& subject.m_SKDY == subject2.m_SKDY
							&& subject.m_SKXQ == subject2.m_SKXQ) {

						bl = true;
					}
				}
				if (!bl) {
					lstSchedule.add(subject);
				}

			}

		}

		// Each slot row becomes as tall as the largest number of entries that share one weekday in
		// that slot, with a minimum of 1. Example: two entries on Tuesday slot 2 and one on Friday
		// slot 2 give rowheight[1] = 2. Entries with slot or weekday 0 never match here.
		for (int row = 0; row < 6; ++row) {

			int tempnum = 1;
			for (int col = 0; col < 7; ++col) {
				int tempindex = 0;
				for (CDNSubject subject : lstSchedule) {

					int SKXQ = subject.m_SKXQ;
					int SKDY = subject.m_SKDY;
					if (row + 1 == SKDY && col + 1 == SKXQ) {
						tempindex++;
					}
				}
				if (tempindex > tempnum) {
					tempnum = tempindex;
				}
			}
			rowheight[row] = tempnum;
		}

		ArrayList<TableRow> table = new ArrayList<TableRow>();
		ArrayList<TableRow> tableindex = new ArrayList<TableRow>();
		// 列头
		TableCell[] titles = new TableCell[7];
		TableCell[] titlesindex = new TableCell[1];

		// The 40 pixels subtracted match the width of the index column, and each header cell adds
		// 20 back to that share.
		int width = (this.getWindowManager().getDefaultDisplay().getWidth() - 40)
				/ titles.length;
		for (int i = 0; i < titles.length; ++i) {
			String zhouString = "";
			ArrayList<HashMap> list = new ArrayList<HashMap>();
			switch (i) {
			case 0:
				zhouString = "一";
				break;
			case 1:
				zhouString = "二";
				break;
			case 2:
				zhouString = "三";
				break;
			case 3:
				zhouString = "四";
				break;
			case 4:
				zhouString = "五";
				break;
			case 5:
				zhouString = "六";
				break;
			case 6:
				zhouString = "日";
				break;
			}
			// Header cells are 60 high, the same as the index header, so the two lists start
			// level.
			titles[i] = new TableCell(zhouString, width + 20, 60, TableCell.STRING, list,
					titlefontsize, true, 1, -1, "");
		}
		table.add(new TableRow(titles)); // 加入表头行

		TableCell[][] cells = new TableCell[6][7];
		// 表格内容
		for (int row = 0; row < 6; ++row) {
			for (int col = 0; col < 7; ++col) {
				// In each cell the first matching entry supplies the main text and kcinfo. Every
				// further match is added to list as a map holding its own "kcinfo" and its course
				// name under "data".
				boolean flag = false;
				boolean muldata = false;
				String kcmcString = "";
				String kcinfo = "";
				ArrayList<HashMap> list = new ArrayList<HashMap>();
				for (CDNSubject subject : lstSchedule) {

					int SKXQ = subject.m_SKXQ;
					int SKDY = subject.m_SKDY;
					if (row + 1 == SKDY && col + 1 == SKXQ) {

						flag = true;
						if (!muldata) {
							kcmcString = subject.m_KCMC;

							// kcinfo joins eleven fields with "::" in a fixed order: weekday,
							// slot, KSZ, JSZ, teachers, JSMC, DYSJ, DYDD, HBBZ, JSBH, DSZ.
							// drawSjClassTable builds the same layout, so any reader must split by
							// position.
							kcinfo = String.valueOf(subject.m_SKXQ) + "::"
									+ String.valueOf(subject.m_SKDY) + "::"
									+ subject.m_KSZ + "::" + subject.m_JSZ
									+ "::" + subject.m_JSXM + "::"
									+ subject.m_JSMC + "::" + subject.m_DYSJ
									+ "::" + subject.m_DYDD + "::"
									+ subject.m_HBBZ + "::" + subject.m_JSBH
									+ "::" + subject.m_DSZ;

						} else {
							String kcinfo2 = String.valueOf(subject.m_SKXQ)
									+ "::" + String.valueOf(subject.m_SKDY)
									+ "::" + subject.m_KSZ + "::"
									+ subject.m_JSZ + "::" + subject.m_JSXM
									+ "::" + subject.m_JSMC + "::"
									+ subject.m_DYSJ + "::" + subject.m_DYDD
									+ "::" + subject.m_HBBZ + "::"
									+ subject.m_JSBH + "::" + subject.m_DSZ;
							HashMap mpHashMap = new HashMap();
							mpHashMap.put("kcinfo", kcinfo2);
							mpHashMap.put("data", subject.m_KCMC);

							list.add(mpHashMap);

						}
						muldata = true;

					}
				}

				// Heights are in units of 100 per line. An empty cell or a single entry takes the
				// full rowheight. With extras, when list.size() + 1 < rowheight the main part
				// takes (rowheight - list.size()) * 100, and otherwise it takes 100. Example: with
				// rowheight 3, one extra gives 200 and two extras give 100.
				if (!flag) {
					// titles[row].width works for any row index below 7 because every header cell
					// has the same width.
					cells[row][col] = new TableCell("", titles[row].width,
							rowheight[row] * 100, TableCell.STRING, list, fontsize, false, 0,
							-1, "");
				} else if (list.size() > 0 && list.size() + 1 < rowheight[row]) {
					cells[row][col] = new TableCell(kcmcString,
							titles[row].width, (rowheight[row] - list.size())
									* 100, TableCell.STRING, list, fontsize, false, 0, -1,
							kcinfo);
				} else if (list.size() == 0) {
					cells[row][col] = new TableCell(kcmcString,
							titles[row].width, rowheight[row] * 100, TableCell.STRING, list,
							fontsize, false, 0, -1, kcinfo);
				} else {
					cells[row][col] = new TableCell(kcmcString,
							titles[row].width, 100, TableCell.STRING, list, fontsize, false, 0,
							-1, kcinfo);
				}

			}
		}

		for (int row = 0; row < 6; ++row) {
			table.add(new TableRow(cells[row]));
		}

		TableAdapter myTableAdapter = new TableAdapter(this, table);
		myTableAdapter.setItemOnClickListener(new onListviewItemClick());
		tableListView.setAdapter(myTableAdapter);
		Util.setListViewHeightBasedOnChildren(tableListView);

		for (int col = 0; col < 1; ++col) {
			ArrayList<HashMap> list = new ArrayList<HashMap>();
			titlesindex[col] = new TableCell("节", 40, 60, TableCell.STRING, list, titlefontsize,
					true, 1, -1, "");
		}
		tableindex.add(new TableRow(titlesindex)); // 加入表头行

		// Each slot spans two period rows (ind = row / 2), and only the Monday cell of that slot
		// is used for sizing. Without extras each period is half the cell height minus 1, so a
		// rowheight of 2 gives 99. With one extra and a cell height of 200, each period is (200 /
		// 2) * 2 - 1 = 199.
		for (int row = 0; row < 12; ++row) {
			int ind = row / 2;
			TableCell[] cellsindex = new TableCell[1];

			for (int col = 0; col < 1; ++col) {
				ArrayList<HashMap> list = new ArrayList<HashMap>();
				if (cells[ind][0].list.size() == 0) {
					cellsindex[col] = new TableCell(
							String.valueOf(row + 1),
							40,
							(cells[ind][0].height / 2) - 1, TableCell.STRING, list,
							titlefontsize, true, 0, -1, "");
				} else {
					cellsindex[col] = new TableCell(String.valueOf(row + 1),
							40, (cells[ind][0].height / 2)
									* (cells[ind][0].list.size() + 1) - 1, TableCell.STRING,
							list, titlefontsize, true, 0, -1, "");
				}

			}
			tableindex.add(new TableRow(cellsindex));
		}

		TableAdapter myTableAdapterindex = new TableAdapter(this, tableindex);
		indexListView.setAdapter(myTableAdapterindex);
		Util.setListViewHeightBasedOnChildren(indexListView);

	}

	/**
	 * Keeps the lstSchedule entries whose slot and weekday are both 0. Entries with the same
	 * course code (ignoring case) and the same HBBZ are grouped, and each group becomes one
	 * three-column row. These are the same objects held in lstSchedule, so the joined teacher
	 * names also show up there.
	 */
	public void drawSjClassTable() {
		sjklsgSchedule = new ArrayList<CDNSubject>();
		List<CDNSubject> tlist = new ArrayList<CDNSubject>();
		Gson gsonList = new Gson();
		ArrayList<TableRow> table = new ArrayList<TableRow>();
		ArrayList<CDNSubject> sjklist = new ArrayList<CDNSubject>();

		if (lstSchedule != null) {
			for (CDNSubject klsg : lstSchedule) {
				if (klsg.m_SKDY == 0 && klsg.m_SKXQ == 0) {
					sjklsgSchedule.add(klsg);
				}
			}
		}
		for (int i = 0; i < sjklsgSchedule.size(); i++) {
			CDNSubject class1 = sjklsgSchedule.get(i);
			boolean bl = false;
			// An entry whose code and HBBZ already appear in tlist has had its teacher merged into
			// that earlier row and is skipped.
			for (int j = 0; j < tlist.size(); j++) {
				CDNSubject class3 = tlist.get(j);
				// "".endsWith(x) is true only when x is empty, so this test lets non-empty codes
				// through. Entries with a null or empty code never match and each gets its own
				// row.
				if (class1.m_KCBM != null && !"".endsWith(class1.m_KCBM)) {
					if (class1.m_KCBM.equalsIgnoreCase(class3.m_KCBM)&&class1.m_HBBZ.equalsIgnoreCase(class3.m_HBBZ)) {
						bl = true;
						break;
					}
				}

			}
			if (!bl) {
				for (int k = i + 1; k < sjklsgSchedule.size(); k++) {
					CDNSubject class2 = sjklsgSchedule.get(k);
					if (class1.m_KCBM != null && !"".endsWith(class1.m_KCBM)) {
						if (class1.m_KCBM.equalsIgnoreCase(class2.m_KCBM)&&class1.m_HBBZ.equalsIgnoreCase(class2.m_HBBZ)) {
							// Teachers are joined with two spaces here, while the weekly grid
							// joins them with "/".
							class1.m_JSXM = class1.m_JSXM + "  " + class2.m_JSXM;
						}
					}

				}
				tlist.add(class1);

			}
		}

		for (int i = 0; i < tlist.size(); i++) {
			CDNSubject subject = tlist.get(i);

			String kcinfo = String.valueOf(subject.m_SKXQ) + "::"
					+ String.valueOf(subject.m_SKDY) + "::" + subject.m_KSZ
					+ "::" + subject.m_JSZ + "::" + subject.m_JSXM + "::"
					+ subject.m_JSMC + "::" + subject.m_DYSJ + "::"
					+ subject.m_DYDD + "::" + subject.m_HBBZ + "::"
					+ subject.m_JSBH + "::" + subject.m_DSZ;

			// Columns are the week range "KSZ-JSZ" (60 wide), the course name (screen width minus
			// 200) and the teachers (140 wide). Each cell carries the row's kcinfo and has no
			// extras list.
			TableCell[] cell = new TableCell[3];
			for (int k = 0; k < cell.length; k++) {

				if (k == 0) {
					cell[k] = new TableCell(String.valueOf(subject.m_KSZ)
							+ "-" + String.valueOf(subject.m_JSZ), 60, 60, TableCell.STRING,
							null, fontsize, false, 0, -1, kcinfo);
				} else if (k == 1) {
					cell[k] = new TableCell(subject.m_KCMC, getWindowManager()
							.getDefaultDisplay().getWidth()-200, 60, TableCell.STRING, null,
							fontsize, false, 0, -1, kcinfo);
				} else if (k == 2) {
					cell[k] = new TableCell(subject.m_JSXM, 140, 60, TableCell.STRING, null,
							fontsize, false, 0, -1, kcinfo);
				}
			}
			table.add(new TableRow(cell));
		}
		
		// The header image and the list are shown or hidden together, depending on whether any
		// practice rows exist.
		if (table.size() > 0) {
			TableAdapter myTableAdapter = new TableAdapter(this, table);
			myTableAdapter.setItemOnClickListener(new onListviewItemClick());
			subjectListView.setAdapter(myTableAdapter);
			Util.setListViewHeightBasedOnChildren(subjectListView);
			imageView.setVisibility(View.VISIBLE);
			subjectListView.setVisibility(View.VISIBLE);
		}else {
			imageView.setVisibility(View.GONE);
			subjectListView.setVisibility(View.GONE);
		}

	}

	/**
	 * Menu titles must match the strings checked in onitemonclick exactly, because items are
	 * routed by their title text and not by position.
	 */
	private void init() {

		titlePopup = new TitlePopup(this, LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);

		titlePopup.addAction(new ActionItem(this, "我的课表",
				R.drawable.button_main_menu_301_w));
		titlePopup.addAction(new ActionItem(this, "新增课表",
				R.drawable.button_main_menu_302_w));
		titlePopup.addAction(new ActionItem(this, "选课结果",
				R.drawable.button_main_menu_303_w));
		titlePopup.addAction(new ActionItem(this, "成绩查询",
				R.drawable.button_main_menu_304_w));

		titlePopup.addAction(new ActionItem(this, "考试安排",
				R.drawable.button_main_menu_305_w));
		titlePopup.addAction(new ActionItem(this, "毕业要求",
				R.drawable.button_main_menu_306_w));
		titlePopup.addAction(new ActionItem(this, "学分绩点",
				R.drawable.button_main_menu_307_w));
		titlePopup.addAction(new ActionItem(this, "缴费查询",
				R.drawable.button_main_menu_308_w));
	}

	@Override
	public void onClick(View v) {
		// The chosen activity is started in FirstGroupTab.group's LocalActivityManager, and its
		// decor view replaces the group's content, so the tab stays in place.
		switch (v.getId()) {
		case R.id.listbtn:
			Intent intent = new Intent(this, SelectSubjectListActivity.class)
					.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

			Window w = FirstGroupTab.group.getLocalActivityManager()
					.startActivity("SelectSubjectListActivity", intent);
			View view = w.getDecorView();
			FirstGroupTab.group.setContentView(view);

			break;
		}
	}

	/**
	 * Wraps user ID, JB and ND in a CDNLoginQP and posts it under NET_SUBJECT_SELECT, with this
	 * activity receiving the reply.
	 */
	public void post_NET_SUBJECT_SELECT(String ID, String JB, int ND) {
		CDNLoginQP qp = new CDNLoginQP();
		qp.m_ID = ID;
		qp.m_JB = JB;
		qp.m_ND = ND;
		CDNet.postData(CDNetID.NET_SUBJECT_SELECT, this, qp);
	}

	public void getData(int eventid, String data) {
		// Only NET_SUBJECT_SELECT is handled, and any other event ID is ignored.
		switch (eventid) {

		case CDNetID.NET_SUBJECT_SELECT: {
			On_NET_SUBJECT_SELECT(data);
		}
			break;
		}
	}

	private void On_NET_SUBJECT_SELECT(String data) {
		// progressBar is set by isnet before the request is posted, so it exists whenever a reply
		// arrives.
		if (progressBar.isShowing()) {
			progressBar.dismiss();
		}
		// This local lstSchedule hides the field, which is why the field is reached through
		// this.lstSchedule below.
		ArrayList<CDNSubject> lstSchedule = CDNet.onDataArray(
				CDNSubject.class, data);

		Gson gsonList = new Gson();
		Type type = new TypeToken<List<CDNSubject>>() {
		}.getType();

		// The parsed reply is turned back into JSON so the same string serves both the per-user
		// cache and the redraw through courselist.
		String beanListToJson = gsonList.toJson(lstSchedule, type);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("subjectselect" + loginuser.m_UserID, beanListToJson);
		editor.commit();
		courselist = beanListToJson;
		// The list must be cleared because drawClassTable only appends, and old entries would
		// otherwise block new ones as duplicates.
		this.lstSchedule.clear();
		drawClassTable();
		drawSjClassTable();

	}

	@Override
	public void getNetError() {
		// Closes the spinner before the error toast so the user can use the screen again.
		if (progressBar.isShowing()) {
			progressBar.dismiss();
		}
		Toast.makeText(mContext, "网络连接错误！", 500).show();
	}

	@Override
	public void getDataError() {
		if (progressBar.isShowing()) {
			progressBar.dismiss();
		}
		Toast.makeText(mContext, "数据错误！", 500).show();
	}

	/**
	 * Shows the same fixed text whichever row is clicked.
	 */
	class ItemClickEvent implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			Toast.makeText(SelectCourseActivity.this, "选中第行", 500).show();

		}

	}

	/**
	 * The clicked name is matched against lstSchedule, and the first subject with that exact
	 * m_KCMC is passed on, so courses sharing a name always open the first one. kcinfo is not
	 * used. With no match, the bundle carries only "pclass".
	 */
	class onListviewItemClick implements TableAdapter.OnItemOnClickListener {
		@Override
		public void onItemClick(String data, String kcinfo) {
			Intent intent = new Intent(SelectCourseActivity.this,
					SelectCourseDetailActivity.class).addFlags(
							Intent.FLAG_ACTIVITY_CLEAR_TOP);
			Bundle bundle = new Bundle();

			for (CDNSubject subject : lstSchedule) {
				String kcmcString = subject.m_KCMC;
				if (kcmcString.equals(data)) {
					bundle.putSerializable("coursedetail", subject);
					break;
				}
			}
			bundle.putString("pclass", "SelectSubject");
			intent.putExtras(bundle);

			Window w = FirstGroupTab.group.getLocalActivityManager()
					.startActivity("SelectCourseDetailActivity", intent);
			View view = w.getDecorView();
			FirstGroupTab.group.setContentView(view);

		}

	}

	class onitemonclick implements TitlePopup.OnItemOnClickListener {

		/**
		 * Each branch starts its target in FirstGroupTab.group under the given ID and shows its
		 * decor view. A title with no matching branch does nothing.
		 */
		public void onItemClick(ActionItem item, int position) {
			if ("毕业要求".equals(item.mTitle.toString())) {
				Intent intent = new Intent(SelectCourseActivity.this.mContext,
						SubjectPlanActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

				Window w = FirstGroupTab.group.getLocalActivityManager()
						.startActivity("SubjectPlanActivity", intent);
				View view = w.getDecorView();
				FirstGroupTab.group.setContentView(view);
			} else if ("成绩查询".equals(item.mTitle.toString())) {
				Intent intent = new Intent(SelectCourseActivity.this.mContext,
						SubjectScoreActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

				Window w = FirstGroupTab.group.getLocalActivityManager()
						.startActivity("SubjectScoreActivity", intent);
				View view = w.getDecorView();
				FirstGroupTab.group.setContentView(view);
			} else if ("缴费查询".equals(item.mTitle.toString())) {
				Intent intent = new Intent(SelectCourseActivity.this.mContext,
						SubjectCostActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

				Window w = FirstGroupTab.group.getLocalActivityManager()
						.startActivity("SubjectCostActivity", intent);
				View view = w.getDecorView();
				FirstGroupTab.group.setContentView(view);
			} else if ("新增课表".equals(item.mTitle.toString())) {
				Intent intent = new Intent(SelectCourseActivity.this.mContext,
						AddCourseActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				Window w = FirstGroupTab.group.getLocalActivityManager()
						.startActivity("AddCourseActivity", intent);
				View view = w.getDecorView();
				FirstGroupTab.group.setContentView(view);
			} else if ("考试安排".equals(item.mTitle.toString())) {
				Intent intent = new Intent(SelectCourseActivity.this.mContext,
						ExamActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				Window w = FirstGroupTab.group.getLocalActivityManager()
						.startActivity("ExamActivity", intent);
				View view = w.getDecorView();
				FirstGroupTab.group.setContentView(view);
			} else if ("空教室查询".equals(item.mTitle.toString())) {
				Intent intent = new Intent(SelectCourseActivity.this.mContext,
						EmptyRoomActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				Window w = FirstGroupTab.group.getLocalActivityManager()
						.startActivity("EmptyRoomActivity", intent);
				View view = w.getDecorView();
				FirstGroupTab.group.setContentView(view);
			} else if ("选课结果".equals(item.mTitle.toString())) {
				Intent intent = new Intent(SelectCourseActivity.this.mContext,
						SelectSubjectListActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

				Window w = FirstGroupTab.group.getLocalActivityManager()
						.startActivity("SelectCourseActivity", intent);
				View view = w.getDecorView();
				FirstGroupTab.group.setContentView(view);
			} else if ("我的课表".equals(item.mTitle.toString())) {
				Intent intent = new Intent(SelectCourseActivity.this.mContext,
						TodayCourseActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

				Window w = FirstGroupTab.group.getLocalActivityManager()
						.startActivity("TodayCourseActivity", intent);
				View view = w.getDecorView();
				FirstGroupTab.group.setContentView(view);
			} else if ("学分绩点".equals(item.mTitle.toString())) {
				Intent intent = new Intent(SelectCourseActivity.this.mContext,
						SubjectPointActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

				Window w = FirstGroupTab.group.getLocalActivityManager()
						.startActivity("SubjectPointActivity", intent);
				View view = w.getDecorView();
				FirstGroupTab.group.setContentView(view);
			}
		}

	}

}
