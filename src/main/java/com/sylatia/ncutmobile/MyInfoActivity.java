/*
 * Shows the signed-in user's timetable in three parts: a grid of 6 rows by 7 columns of course
 * cells, a 12-period index column beside it, and a separate list of courses that have no row and
 * no column. onCreate loads the cached user, term data and course JSON from the "course_info"
 * preferences. drawClassTable then filters the courses and lays out the grid, and drawSjClassTable
 * builds the extra list from the lstSchedule that drawClassTable leaves behind, so the two always
 * run in that order. The week spinner, the mode buttons and the network refresh all end by
 * changing mid or courselist and calling the same two draw methods. A refresh posts a schedule
 * request through CDNet, and getData routes the reply to a handler that merges duplicate rows,
 * keeps some cached entries, saves the result and redraws.
 */
package com.sylatia.ncutmobile;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.renberia.app.pdncuteduapp.data.CDHttpPost;
import com.renberia.app.pdncuteduapp.data.CDNClass;
import com.renberia.app.pdncuteduapp.data.CDNGlobalEdu;
import com.renberia.app.pdncuteduapp.data.CDNLogin;
import com.renberia.app.pdncuteduapp.data.CDNLoginQP;
import com.renberia.app.pdncuteduapp.data.CDNet;
import com.renberia.app.pdncuteduapp.data.CDNetID;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sylatia.ncutmobile.courseinfo.AddCourseActivity;
import com.sylatia.ncutmobile.courseinfo.CourseDetailActivity;
import com.sylatia.ncutmobile.courseinfo.EmptyRoomActivity;
import com.sylatia.ncutmobile.courseinfo.ExamActivity;
import com.sylatia.ncutmobile.courseinfo.SelectSubjectListActivity;
import com.sylatia.ncutmobile.courseinfo.SubjectCostActivity;
import com.sylatia.ncutmobile.courseinfo.SubjectPlanActivity;
import com.sylatia.ncutmobile.courseinfo.SubjectPointActivity;
import com.sylatia.ncutmobile.courseinfo.SubjectScoreActivity;
import com.sylatia.ncutmobile.courseinfo.TodayCourseActivity;
import com.sylatia.util.ActionItem;
import com.sylatia.util.CItem;
import com.sylatia.util.FirstGroupTab;
import com.sylatia.util.MyActivity;
import com.sylatia.util.TableAdapter;
import com.sylatia.util.TitlePopup;
import com.sylatia.util.Util;

import java.lang.reflect.Array;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

/**
 * Runs inside FirstGroupTab.group's LocalActivityManager. Every screen change below starts an
 * activity there and swaps the group's content view, and CDNet reports results back through the
 * IHttpPostHandler methods.
 */
public class MyInfoActivity extends MyActivity implements View.OnClickListener,CDHttpPost.IHttpPostHandler {

	/**
	 * JSON array of CDNClass for the current user, read from and saved to preferences under
	 * "courseinfo" plus the user ID. Each draw parses it again, so objects changed during one draw
	 * are rebuilt on the next.
	 */
	private String courselist ="";
	/**
	 * First entry of the stored login list. onCreate reads its m_UserID right after initlogindata,
	 * so that list must hold at least one entry.
	 */
	private CDNLogin loginuser; 
	private String loginString = "";
	private String globaldata="";
	/**
	 * Created in isnet and dismissed by each network callback, which read it without a null check.
	 */
	private ProgressDialog progressBar;	 
	/**
	 * Term data parsed from globaldata. Its m_JSZ sets the spinner length, and its m_JXJB and
	 * m_JXND go into schedule requests.
	 */
	private CDNGlobalEdu glouble;
	
	
	private Button todaybtn=null;//今日课程按钮
	private Button allbtn=null;
	private Button weekbtn=null;
	private Button sjbtn=null;
	/**
	 * List of the courses that have no row and no column; it is shown and hidden together with
	 * imgview1.
	 */
	ListView sjlist;
	private ImageButton imgbtn;
 
	/**
	 * Courses shown by the current grid. drawClassTable rebuilds it and drawSjClassTable reads it,
	 * so it must be filled before the extra list is built.
	 */
	ArrayList<CDNClass> lstSchedule = new ArrayList<CDNClass>();
	ArrayList<CDNClass> sjklsgSchedule =new ArrayList<CDNClass>();
	
	ListView lv, lvindex;
	/**
	 * For each grid row, the largest number of courses sharing any one cell in that row, never
	 * below 1. Cell heights in that row are multiples of 120 scaled by this value.
	 */
	private int[] rowheight = { 1, 1, 1, 1, 1, 1 };//每行单元格中最多的课程数
	/**
	 * Colour slot 0 to 3 for each cell, reset to -1 on every draw. Only cells holding exactly one
	 * course pass this value to TableAdapter.
	 */
	private int[][] colorindex = new int[6][7];//单元格颜色序号
	private int[][] m_colorindex = new int[6][7];
	/**
	 * Name of the course occupying each row/column slot in week mode. An empty slot stays null,
	 * and the colour rules test for that.
	 */
	private String[][] classname = new String[6][7];//记录课程名
	
	/**
	 * Spinner entries: key i and label (i+1)+"周" for each week up to glouble.m_JSZ, or one entry
	 * with key "-1" and label "0周" when no valid week was passed in.
	 */
	private List<CItem> zhoudata = new ArrayList<CItem>();
	/**
	 * mid is the week being drawn. With -1 the grid stays empty, 10000 draws every course without
	 * week filtering, and any other value filters by that week. allmid keeps the real week while
	 * mid is 10000.
	 */
	int mid,weekindex=0,allmid,selectweek=0;
	/**
	 * kbsort is the mode taken from the "kcsort" extra ("week", "all" or "sj"). It picks the
	 * highlighted button and is forwarded to the course detail screen.
	 */
	String kbsort,selectxq="";
	
 	private TextView titleview;
 	private ImageButton buttonmenu; 
 	private ImageButton buttonback;
 	private View imgview1;
 	private Spinner zhoulist;	 
 	
 	private int pixflag=0; 
	/**
	 * Text sizes for the grid. onCreate lowers both to 12 on extra-high density screens before the
	 * first draw reads them.
	 */
	private int fontsize=13; 
	private int titlefontsize=15;
	private TitlePopup titlePopup;
	/**
	 * Screen density read in onCreate. It chooses the font sizes, the index column width and the
	 * spinner item sizes.
	 */
	int densityDpi=0;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// Inflates the layout with the parent activity as context; the spinner adapter and the
		// progress dialog also use the parent.
		View viewToLoad = LayoutInflater.from(getParent()).inflate(
				R.layout.myinfo, null);
		this.setContentView(viewToLoad);
		
		this.mContext=this;
		preferences = getSharedPreferences("course_info", MODE_PRIVATE);
		loginString = preferences.getString("loginuser", "");
		globaldata=preferences.getString("globaldata","");
		// initlogindata must run before the next line, because it sets loginuser, and loginuser's
		// m_UserID forms the key of the cached course list.
		initlogindata();
		
		courselist = preferences.getString("courseinfo"+loginuser.m_UserID, "");

		setTitle("ListView自适应实现表格---sample");
		
		Intent intent= getIntent();
		// Week numbers from the caller; both default to -1 when the extras are absent.
		mid =intent.getIntExtra("weekindex", -1);
		allmid=intent.getIntExtra("weekallindex", -1);
		// The "kcsort" extra must be present, because equals is called on kbsort below.
		kbsort=intent.getStringExtra("kcsort");
 
		allbtn = (Button) findViewById(R.id.allbtn);
		allbtn.setOnClickListener(this);	
		sjbtn = (Button) findViewById(R.id.sjbtn);
		sjbtn.setOnClickListener(this);		
		weekbtn = (Button) findViewById(R.id.weekbtn);
		weekbtn.setOnClickListener(this);
		
		lv = (ListView) findViewById(R.id.ListView01);
		lvindex = (ListView) findViewById(R.id.ListView02);
		sjlist = (ListView) findViewById(R.id.ListView03);
		 
		imgview1 =findViewById(R.id.imageView1);
		 
		DisplayMetrics dm = new DisplayMetrics();
        WindowManager winMgr = (WindowManager)mContext.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        winMgr.getDefaultDisplay().getMetrics(dm);
        densityDpi = dm.densityDpi;
        // Highlights the button for the current mode. "sj" mode also hides the grid and its index
        // column, so only the extra list stays visible.
        if(kbsort.equals("week")){
        	weekbtn.setBackgroundResource(R.drawable.button_schedule_2);	
        }else if(kbsort.equals("all")){
        	allbtn.setBackgroundResource(R.drawable.button_schedule_2);	}
        else if(kbsort.equals("sj")){
        	lv.setVisibility(View.GONE); 
        	lvindex.setVisibility(View.GONE); 
        	sjbtn.setBackgroundResource(R.drawable.button_schedule_2);	
        }
        
   		// Font sizes are set here, before drawClassTable builds cells with them.
   		if (densityDpi == DisplayMetrics.DENSITY_XHIGH) {
   			pixflag = 1;
   			fontsize = 12;
   			titlefontsize = 12;
   		} else {
   			pixflag = 0;
   			fontsize = 13;
   			titlefontsize = 15;
   		}
   		 // Grid first, then the extra list, which reads the lstSchedule the grid has just built.
   		 drawClassTable();
		 drawSjClassTable();

		 buttonback = (ImageButton)findViewById(R.id.buttonback);
		 titleview =(TextView)findViewById(R.id.menutitle);
		 titleview.setText("我的课表");
		 buttonmenu= (ImageButton)findViewById(R.id.buttonmenu);
		 buttonback.setOnClickListener(new View.OnClickListener() {             
			@Override
			public void onClick(View v) {
				// This button refreshes instead of navigating: when a network is available, isnet
				// requests the schedule from the server again.
				isnet();
				
				}});
		 //实例化标题栏弹窗
		init();
		buttonmenu.setOnClickListener(new View.OnClickListener() {             
			@Override
			public void onClick(View v) {
			  titlePopup.show(v);
			}
		});
		//弹窗列表事件监听
		titlePopup.setItemOnClickListener(new onitemonclick());
		//跳转到今日课表 
		todaybtn = (Button) findViewById(R.id.todaybtn);
		todaybtn.setOnClickListener(this);
		
		// The week list is built from glouble.m_JSZ when the relevant week (mid, or allmid in
		// all-courses mode) is at least 1. Otherwise only the placeholder "0周" exists. When
		// glouble is null the list stays empty.
		if (this.mid != 10000) {
			this.zhoudata = new ArrayList<CItem>();
			if (mid - 1 >= 0) {
				if (glouble != null) {
					for (int i = 0; i < glouble.m_JSZ; i++) {
						CItem classItem = new CItem(String.valueOf(i),
								String.valueOf(i + 1) + "周");
						zhoudata.add(classItem);
					}
				}
			} else {
				CItem classItem = new CItem("-1", "0周");
				zhoudata.add(classItem);
			}
		} else {
			this.zhoudata = new ArrayList<CItem>();
			if (allmid - 1 >= 0) {
				if (glouble != null) {
					for (int i = 0; i < glouble.m_JSZ; i++) {
						CItem classItem = new CItem(String.valueOf(i),
								String.valueOf(i + 1) + "周");
						zhoudata.add(classItem);
					}
				}
			} else {
				CItem classItem = new CItem("-1", "0周");
				zhoudata.add(classItem);
			}
		}
		zhoulist = (Spinner) findViewById(R.id.spinner1);

		// 适配器
		SpinnerAdapter kszadapter = new SpinnerAdapter(this.getParent(),
				android.R.layout.simple_spinner_item, zhoudata);
		// 设置样式
		kszadapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// 加载适配器
		
		zhoulist.setAdapter(kszadapter);
		// Selects position week-1, clamped to 0..m_JSZ-1. For example, mid 20 with m_JSZ 18 gives
		// position 17, and mid -1 gives 0.
		if (this.mid != 10000) {
			int setday;
			if (this.mid - 1 >= 0) {
				setday = this.mid - 1;
			} else {
				setday = 0;
			}
			if(setday>=glouble.m_JSZ){
				setday=glouble.m_JSZ-1;
			}
			zhoulist.setSelection(setday, true);
		} else {
			int i;
			if (this.allmid - 1 >= 0) {
				i = this.allmid - 1;
			} else {
				i = 0;
			}
			if(i>=glouble.m_JSZ)
				i=glouble.m_JSZ-1;
			zhoulist.setSelection(i, true);
		}
		// Picking week index n sets both mid and allmid to n+1 and redraws. Because mid is then no
		// longer 10000, this also leaves all-courses mode.
		zhoulist.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View v, int index,
					long id) {
				mid=index+1;
				allmid=index+1;
				
				drawClassTable();
				drawSjClassTable();
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}  
		});
		 
 	}
	
	 /**
	  * Parses globaldata into glouble, and parses loginString as a list of CDNLogin whose first
	  * entry becomes loginuser. When that list is null or empty, loginuser is left unchanged.
	  */
	 public void initlogindata()
		{
				Gson gsonList =new Gson();
			    Type globalType = new TypeToken<CDNGlobalEdu>(){}.getType();
				glouble = gsonList.fromJson(globaldata, globalType);
				
				Type typelogin =new TypeToken<List<CDNLogin>>(){}.getType();
				ArrayList<CDNLogin> loginlist2 = gsonList.fromJson(loginString, typelogin);
				if(loginlist2!=null && loginlist2.size()>0)
					this.loginuser =loginlist2.get(0);
		}
	 /**
	  * With no active network, shows a toast and returns false. Otherwise it shows the progress
	  * dialog that the reply and error callbacks dismiss, then posts a schedule request built from
	  * glouble's m_JXJB and m_JXND: user type 1 uses the student request and type 2 the teacher
	  * request. The return value reports only connectivity, not the outcome of the request.
	  */
	 public boolean isnet(){
		    boolean isnets=true;
			 ConnectivityManager mConnectivity = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);     
				NetworkInfo info = mConnectivity.getActiveNetworkInfo();
				if (null == info || !info.isAvailable()) {     
					isnets = false;
					Toast.makeText(mContext, "网络连接错误！", 500).show();
				}
				else
				{
					 progressBar = ProgressDialog.show(MyInfoActivity.this.getParent(), "",
								"正在请求...");
						if(this.loginuser.m_UserType==1){
							post_NET_SCHEDULE_STUDENT(loginuser.m_UserID,glouble.m_JXJB,glouble.m_JXND);
						}
						else if(this.loginuser.m_UserType==2){
							post_NET_SCHEDULE_TEACHER(loginuser.m_UserID,glouble.m_JXJB,glouble.m_JXND);
						}	
					}

		  
			return isnets;
	 }
	/**
	 * Filters the cached courses into lstSchedule, assigns cell colours, then builds the grid
	 * adapter for lv and the period index for lvindex. In week mode a course's row comes from
	 * m_SKDY and its column from m_SKXQ. These must be 0 or 1..6 and 0 or 1..7 respectively, or
	 * indexing the 6x7 arrays fails.
	 */
	private void drawClassTable() {
		Gson gson =new  Gson();
		
		this.lstSchedule = new ArrayList<CDNClass>();
		this.classname = new String[6][7];
	    Type type = new TypeToken<List<CDNClass>>(){}.getType();
	    List<CDNClass> tclass=gson.fromJson(courselist, type);
		
	    // Week filter: a course is kept when m_KSZ <= mid <= m_JSZ and its m_DSZ fits the week's
	    // parity. m_DSZ 0 fits any week, 1 only odd weeks and 2 only even weeks. For mid 4, a
	    // course with m_KSZ 1 and m_JSZ 16 is kept when m_DSZ is 0 or 2 and dropped when it is 1.
	    if (this.mid != -1 && this.mid != 10000 && tclass!=null) {
			for (int i = 0; i < tclass.size(); i++) {
				if (tclass.get(i).m_KSZ <= this.mid
						&& tclass.get(i).m_JSZ >= this.mid) {
					if (this.mid % 2 == 0) {
						if (tclass.get(i).m_DSZ == 0
								|| tclass.get(i).m_DSZ == 2) {
							this.lstSchedule.add(tclass.get(i));
						}
					} else {
						if (tclass.get(i).m_DSZ == 0
								|| tclass.get(i).m_DSZ == 1) {
							this.lstSchedule.add(tclass.get(i));
						}
					}
				}
			}
		} else if (this.mid == 10000 && tclass != null) {
			this.lstSchedule.addAll(tclass);
		}
 
		for (int i = 0; i < 6; i++) {
			for (int j = 0; j < 7; j++) {
				this.colorindex[i][j] = -1;
			}
		}
	
		// Only week mode fills classname and assigns colours; in the other modes every colorindex
		// stays -1.
		if (this.mid != -1 && this.mid != 10000 ) {
			if(lstSchedule!=null){
			ArrayList<CDNClass> tList = new ArrayList<CDNClass>();
			for (int l = 0; l < this.lstSchedule.size(); l++) {
				CDNClass cl = this.lstSchedule.get(l);
				// Courses with a zero row or column have no grid cell. drawSjClassTable lists
				// those whose row and column are both zero.
				if(cl.m_SKDY==0 || cl.m_SKXQ==0) continue;
				int xq = cl.m_SKXQ - 1;
				int dw = cl.m_SKDY - 1;
			
					// The first course in a slot wins. Later ones for the same slot are gathered
					// and removed from lstSchedule, so in week mode each cell shows one course.
					if (this.classname[dw][xq] != null
							&& !"".equals(this.classname[dw][xq])) {
						tList.add(cl);
					} else {
						this.classname[dw][xq] = cl.m_KCMC;
					}
				
			}
			this.lstSchedule.removeAll(tList);
			}
			// The colour pass visits rows in order and columns left to right, so the cell above
			// and the cell to the left already have colours when a cell is reached.
			for (int i = 0; i < 6; i++) {
				for (int j = 0; j < 7; j++) {
					int radint;
					// Base colour comes from the column: columns 0 to 3 use their own index,
					// columns 5 and 6 use 1, and column 4 uses the row index mod 4 (row 2, column
					// 4 gives 2). Empty slots get -1.
					if (j > 4) {
						radint = j / 4;
					} else if (j < 4) {
						radint = j % 4;
					} else {
						radint = (i + j) % 4;
					}
					if (this.classname[i][j] == null
							|| "".equals(this.classname[i][j])) {
						radint = -1;
					}
					// The top row compares each cell only with its left neighbour.
					if (i == 0) {
						if ("".equals(this.classname[i][j])) {
							continue;
						}
						// The top-left cell always takes colour 0.
						if (j == 0) {
							this.colorindex[0][0] = 0;

						} else {
							// 判断是否为连堂课
							if (this.classname[i][j - 1] != null
									&& !"".equals(this.classname[i][j - 1])
									&& this.classname[i][j - 1]
											.equals(this.classname[i][j])) {

								// Reached when the cell has the same course name as its left
								// neighbour; the cell then copies the left colour.
								if ((this.classname[i][j - 1] != null && !""
										.equals(this.classname[i][j - 1]))
										|| this.classname[i][j - 1]
												.equals(this.classname[i][j])) {
									this.colorindex[i][j] = this.colorindex[i][j - 1];
								} else {
									this.colorindex[i][j] = radint;
								}

							} else {
								// Different name from the left: keep the base colour, unless the
								// left cell already has it, in which case getRand picks another
								// slot from 0 to 3. Example: row 0, column 1, with column 0 at
								// colour 0, keeps base colour 1.
								if (this.colorindex[i][j - 1] != radint) {
									this.colorindex[i][j] = radint;
								} else {
									if (radint + 1 <= 3) {
										this.colorindex[i][j] = (getRand(radint));
									} else {
										this.colorindex[i][j] = (getRand(radint));
									}

								}
							}
						}
					} else {

						// Column 0 of the lower rows applies the same rules, but against the cell
						// above instead of the left cell.
						if (j == 0) {
							if (this.classname[i - 1][j] != null
									&& !"".equals(this.classname[i - 1][j])
									&& this.classname[i - 1][j]
											.equals(this.classname[i][j])) {
								if ((this.classname[i - 1][j] != null && !""
										.equals(this.classname[i - 1][j]))
										|| this.classname[i - 1][j]
												.equals(this.classname[i][j])) {
									this.colorindex[i][j] = this.colorindex[i - 1][j];
								} else {
									this.colorindex[i][j] = radint;
								}
							} else {
								if (this.colorindex[i - 1][j] != radint) {
									this.colorindex[i][j] = radint;
								} else {
									if (radint + 1 <= 3) {
										this.colorindex[i][j] = (getRand(radint));
									} else {
										this.colorindex[i][j] = (getRand(radint));
									}

								}
							}
						} else {
							// 向右横向过程

							if (this.classname[i - 1][j] != null
									&& !"".equals(this.classname[i - 1][j])
									&& this.classname[i - 1][j]
											.equals(this.classname[i][j])) {

								// Same name as the cell above. If the left cell holds a different
								// course and has the same colour as the cell above, the first
								// colour that differs from both goes to this cell and to the cell
								// above, and the rest of the iteration is skipped. Otherwise the
								// colour above is copied.
								if (this.classname[i - 1][j]
										.equals(this.classname[i][j - 1]) == false) {
									if (this.colorindex[i - 1][j] == this.colorindex[i][j - 1]) {

										for (int k = 0; k < 4; k++) {
											if (k != this.colorindex[i - 1][j]
													&& k != this.colorindex[i][j - 1]) {
												this.colorindex[i][j] = k;
												this.colorindex[i - 1][j] = k;
												break;
											}
										}
										continue;
									}
									this.colorindex[i][j] = this.colorindex[i - 1][j];
								} else {
									this.colorindex[i][j] = this.colorindex[i - 1][j];
								}
							} else {
								// Same name as the left cell: handled like the case above, except
								// that the left cell is recoloured instead.
								if (this.classname[i][j - 1] != null
										&& !""
												.equals(this.classname[i][j - 1])
										&& this.classname[i][j - 1]
												.equals(this.classname[i][j])) {
									if (this.classname[i][j - 1]
											.equals(this.classname[i - 1][j]) == false) {
										if (this.colorindex[i - 1][j] == this.colorindex[i][j - 1]) {
											for (int k = 0; k < 4; k++) {
												if (k != this.colorindex[i - 1][j]
														&& k != this.colorindex[i][j - 1]) {
													this.colorindex[i][j] = k;
													this.colorindex[i][j - 1] = k;
													break;
												}
											}
											continue;
										}
										this.colorindex[i][j] = this.colorindex[i][j - 1];
									} else {
										this.colorindex[i][j] = this.colorindex[i][j - 1];
									}
								} else {
									// Matches neither neighbour: take the lowest colour from 0 to
									// 3 that differs from both neighbours, so above 0 and left 1
									// gives 2. Empty slots reach this branch too, but their cells
									// are drawn with -1.
									for (int k = 0; k < 4; k++) {
										if (k != this.colorindex[i - 1][j]
												&& k != this.colorindex[i][j - 1]) {
											this.colorindex[i][j] = k;
											break;
										}
									}
								}
							}
						}
					}

				}
			}
		}
		// rowheight[i] becomes the largest course count in any cell of row i, with a minimum of 1.
		// For example, a row whose busiest cell holds three courses gets 3.
		for (int i = 0; i < 6; i++) {
			int tempnum = 1;
			for (int j = 0; j < 7; j++) {
				int tempindex = 0;
				for (CDNClass cl : this.lstSchedule) {
					int xq = cl.m_SKXQ;
					int dw = cl.m_SKDY;
					if ((i + 1 == dw) && (j + 1 == xq)) {
						tempindex++;
					}
				}
				if (tempindex > tempnum) {
					tempnum = tempindex;
				}
			}
			this.rowheight[i] = tempnum;
		}

		ArrayList<TableAdapter.TableRow> table = new ArrayList<TableAdapter.TableRow>();
		ArrayList<TableAdapter.TableRow> tableindex = new ArrayList<TableAdapter.TableRow>();

		TableAdapter.TableCell[] titles = new TableAdapter.TableCell[7];
		TableAdapter.TableCell[] titlesindex = new TableAdapter.TableCell[1];
	    // Column width is the screen width minus 40, split over seven days, and header cells add
	    // 30: a 720-pixel screen gives 680/7 = 97 and a header width of 127. Body cells take their
	    // width from a header cell, and all header cells have the same width.
	    int width = (this.getWindowManager().getDefaultDisplay().getWidth() - 40) / titles.length;

		for (int i = 0; i < titles.length; i++) {
			String zhouString = "";
			ArrayList<HashMap> list = new ArrayList<HashMap>();

			switch (i) {
			case 0: {
				zhouString = "一";
				break;
			}
			case 1: {
				zhouString = "二";
				break;
			}
			case 2: {
				zhouString = "三";
				break;
			}
			case 3: {
				zhouString = "四";
				break;
			}
			case 4: {
				zhouString = "五";
				break;
			}
			case 5: {
				zhouString = "六";
				break;
			}
			case 6: {
				zhouString = "日";
				break;
			}
			default:
				break;
			}
			titles[i] = new TableAdapter.TableCell(zhouString, (width) + 30, 40,0, list,titlefontsize,  true,1,-1,"");

		}
		table.add(new TableAdapter.TableRow(titles));

		// The first course in a slot supplies the cell text and its kcinfo. Each further course
		// becomes a map with "data" and "kcinfo" entries in the cell's list.
		TableAdapter.TableCell[][] cells = new TableAdapter.TableCell[6][7];
		for (int i = 0; i < 6; i++) {

			for (int j = 0; j < 7; j++) {
				boolean flag = false;
				boolean muldata=false;
				String kcmcString = "";
				String kcinfo ="";
				ArrayList<HashMap> list = new ArrayList<HashMap>();
				for (CDNClass cl : this.lstSchedule) {
					int xq = cl.m_SKXQ;
					int dw = cl.m_SKDY;
					if ((i + 1 == dw) && (j + 1 == xq)) {
						flag = true;
						if(muldata==false){
							kcmcString = cl.m_KCMC;
							// kcinfo joins eleven fields with "::" in a fixed order: m_SKXQ,
							// m_SKDY, m_KSZ, m_JSZ, m_JSXM, m_JSMC, m_DYSJ, m_DYDD, m_HBBZ,
							// m_JSBH, m_DSZ. onListviewItemClick reads them back by position, so
							// the order must stay the same there and in drawSjClassTable.
							kcinfo=String.valueOf(cl.m_SKXQ)+"::"+String.valueOf(cl.m_SKDY)+
									"::"+cl.m_KSZ+"::"+cl.m_JSZ+"::"+cl.m_JSXM+"::"+
									cl.m_JSMC+"::"+cl.m_DYSJ+"::"+cl.m_DYDD+"::"+cl.m_HBBZ+"::"+cl.m_JSBH+"::"+cl.m_DSZ;
					     }else{
						    String kcinfo2=String.valueOf(cl.m_SKXQ)+"::"+String.valueOf(cl.m_SKDY)+
						    		"::"+cl.m_KSZ+"::"+cl.m_JSZ +"::"+cl.m_JSXM+"::"+
									cl.m_JSMC+"::"+cl.m_DYSJ+"::"+cl.m_DYDD+"::"+cl.m_HBBZ+"::"+
									cl.m_JSBH+"::"+cl.m_DSZ;;
							HashMap mpHashMap = new HashMap();
							mpHashMap.put("data", cl.m_KCMC); 	mpHashMap.put("kcinfo", kcinfo2);
							list.add(mpHashMap);
					    	
						}
						muldata=true;
						
					}
				}
				// Height rules. An empty slot or a single course fills rowheight*120 plus 1 for
				// each extra row, for example 241 for rowheight 2. When the extra courses still
				// leave room, the first course gets rowheight minus extras units: rowheight 3 with
				// one extra gives 2*120+1 = 241. Otherwise it gets 120. Only a single-course cell
				// is coloured; all other cells pass -1.
				if (flag == false) {
					cells[i][j] = new TableAdapter.TableCell("", titles[i].width, (rowheight[i]
							* 120+(rowheight[i]-1)), 0,list, fontsize, false,0,-1,"");
				} else if(list.size()>0 && list.size()+1<rowheight[i]) {
					cells[i][j] = new TableAdapter.TableCell(kcmcString, titles[i].width, ((rowheight[i]-list.size()) * 120+(rowheight[i]-list.size()-1)), 0,
							list, fontsize, false,0,-1,kcinfo);
				}else if(list.size()==0)
				 {
					cells[i][j] = new TableAdapter.TableCell(kcmcString, titles[i].width, (rowheight[i]
							* 120+(rowheight[i]-1)), 0, list, fontsize, false,0,colorindex[i][j],kcinfo);
				} else
				{
					cells[i][j] = new TableAdapter.TableCell(kcmcString, titles[i].width, 120, 0,
							list, fontsize, false,0,-1,kcinfo);
				}
			}

		}

		for (int i = 0; i < 6; i++) {
			table.add(new TableAdapter.TableRow(cells[i]));
		}
         
		TableAdapter tableAdapter = new TableAdapter(this, table);
		tableAdapter.setItemOnClickListener(new onListviewItemClick());

		lv.setAdapter(tableAdapter);
		Util.setListViewHeightBasedOnChildren(lv);
		// Index column: a "节" header and twelve period rows, two per grid row (ind = i/2). Each
		// row is half its grid row's height minus 1, so a 120-high cell gives two rows of 59. When
		// column 0 holds extra courses, the half is multiplied by their count plus 1. Medium
		// density uses width 40; all other densities use 60.
		if(densityDpi==DisplayMetrics.DENSITY_MEDIUM){
			for (int i = 0; i < 1; i++) {
				ArrayList<HashMap> list = new ArrayList<HashMap>();

				titlesindex[i] = new TableAdapter.TableCell("节", 40, 40,0,list, titlefontsize,  true,1,-1,"");

			}
			tableindex.add(new TableAdapter.TableRow(titlesindex));
			int ind=0;
			for (int i = 0; i < 12; i++) {
				ind=i/2;
				TableAdapter.TableCell[] cellsindex = new TableAdapter.TableCell[1];
				for (int k = 0; k < 1; k++) {
					ArrayList<HashMap> list = new ArrayList<HashMap>();
					if(cells[ind][0].list.size()==0) 
						cellsindex[k] =  new TableAdapter.TableCell(String.valueOf(i + 1), 40,
								cells[ind][0].height / 2-1, 0,list,titlefontsize, true,0,-1,"");
					else
						cellsindex[k] =  new TableAdapter.TableCell(String.valueOf(i + 1), 40,
								(cells[ind][0].height / 2)*(cells[ind][0].list.size()+1)-1, 0,list,titlefontsize, true,0,-1,"");
				}
				tableindex.add(new TableAdapter.TableRow(cellsindex));

			}
		}
		else{
			for (int i = 0; i < 1; i++) {
				ArrayList<HashMap> list = new ArrayList<HashMap>();

				titlesindex[i] = new TableAdapter.TableCell("节", 60, 40,0,list, titlefontsize,  true,1,-1,"");

			}
			tableindex.add(new TableAdapter.TableRow(titlesindex));
			int ind=0;
			for (int i = 0; i < 12; i++) {
				ind=i/2;
				TableAdapter.TableCell[] cellsindex = new TableAdapter.TableCell[1];
				for (int k = 0; k < 1; k++) {
					ArrayList<HashMap> list = new ArrayList<HashMap>();
					if(cells[ind][0].list.size()==0) 
						cellsindex[k] =  new TableAdapter.TableCell(String.valueOf(i + 1), 60,
								cells[ind][0].height / 2-1, 0,list,titlefontsize, true,0,-1,"");
					else
						cellsindex[k] =  new TableAdapter.TableCell(String.valueOf(i + 1), 60,
								(cells[ind][0].height / 2)*(cells[ind][0].list.size()+1)-1, 0,list,titlefontsize, true,0,-1,"");
				}
				tableindex.add(new TableAdapter.TableRow(cellsindex));

			}
		}
		TableAdapter tableAdapterindex = new TableAdapter(this, tableindex);

		lvindex.setAdapter(tableAdapterindex);

		Util.setListViewHeightBasedOnChildren(lvindex);
	}
	/**
	 * Returns a random value from 0 to 3 other than nonum, drawing again until it differs. If
	 * nonum is outside 0 to 3, the first draw is returned.
	 */
	public int getRand(int nonum) {
		int nums[] = { 1, 2, 3, 0 };
		Random random = new Random();
		int temp;
		do {
			temp = (random.nextInt(100000));
			temp = temp % 4;
		} while (temp == nonum);
		return temp;
	}

	/**
	 * Reverses IntToString: rows are split on "R" and values on "," into a 6x7 array. Missing
	 * values stay 0. More than 6 rows, more than 7 values in a row, or a non-numeric value throws.
	 */
	public int[][] StringToInt(String text){
		String[] rows=text.split("R");
		int[][] array=new int[6][7];
		for(int i=0;i<rows.length;i++){
			String[] values=rows[i].split(",");
			for(int j=0;j<values.length;j++){
				array[i][j]=Integer.parseInt(values[j]);
			}
		}
		return array;
	}
	
	/**
	 * Writes a 6x7 array row by row, with values separated by "," and rows by "R", and no trailing
	 * separator. An all-1 grid gives "1,1,1,1,1,1,1R1,…" ending in "1". Arrays smaller than 6x7
	 * throw.
	 */
	public String IntToString(int[][] st){
		String returnstr="";
		for(int j=0;j<6;j++){
			for(int i=0;i<7;i++){
				if(i==6 && j==5){
					returnstr+=st[j][i];
				}else{
					if(i==6){
						returnstr+=st[j][i]+"R";
					}else{
					returnstr+=st[j][i]+",";}
				}					
			}
		}
		return returnstr;
		
	}
	//无固定节次和星期的课程列表
	public void drawSjClassTable(){
		// Builds the list of lstSchedule courses whose row and column are both 0. Rows for the
		// same course are merged, then the list is shown below the grid.
		sjklsgSchedule =new ArrayList<CDNClass>();
		List<CDNClass> tlist =new ArrayList<CDNClass>();
		Gson gsonList =new Gson();
		
		ArrayList<TableAdapter.TableRow> table = new ArrayList<TableAdapter.TableRow>();
		ArrayList<TableAdapter.TableRow> tableindex = new ArrayList<TableAdapter.TableRow>();
		if(lstSchedule!=null){
			for(CDNClass cl: this.lstSchedule){
				if(cl.m_SKDY==0 && cl.m_SKXQ==0)
					sjklsgSchedule.add(cl);
			}
		}
		for(int i=0;i<this.sjklsgSchedule.size();i++){
			boolean flag=false;
			CDNClass scl=this.sjklsgSchedule.get(i);
			for(int j=0;j<tlist.size();j++){
			    CDNClass cl =tlist.get(j);
			    // A course is skipped when a course already kept has the same m_KCBM (ignoring
			    // case) and the same m_HBBZ. "".endsWith(x) is true only for an empty x, so
			    // courses with a null or empty m_KCBM never merge.
			    if(scl.m_KCBM!=null && !"".endsWith(scl.m_KCBM) && scl.m_KCBM.equalsIgnoreCase(cl.m_KCBM) && scl.m_HBBZ.equalsIgnoreCase(cl.m_HBBZ) ){
			    	flag=true;
			    	break;
			    }
			}
			if(!flag){
			   // Otherwise the m_JSXM of every later match is appended after two spaces, and the
			   // first occurrence is kept. This changes the object held in lstSchedule.
			   for(int j=i+1;j<this.sjklsgSchedule.size();j++){
			      CDNClass cl=this.sjklsgSchedule.get(j);
			      if(scl.m_KCBM!=null && !"".endsWith(scl.m_KCBM) && scl.m_KCBM.equalsIgnoreCase(cl.m_KCBM) && scl.m_HBBZ.equalsIgnoreCase(cl.m_HBBZ) ){
			    	  scl.m_JSXM = scl.m_JSXM + "  "+cl.m_JSXM; 
			      }
			   }
			   tlist.add(scl);
			}
		}
		 
		 for(int i=0;i<tlist.size();i++){ 
			 CDNClass cl =tlist.get(i);
			 String kcinfo=String.valueOf(cl.m_SKXQ)+"::"+String.valueOf(cl.m_SKDY)+
		    		"::"+cl.m_KSZ +"::"+cl.m_JSZ +"::"+cl.m_JSXM+"::"+
					cl.m_JSMC+"::"+cl.m_DYSJ+"::"+cl.m_DYDD+"::"+cl.m_HBBZ+"::"+
					cl.m_JSBH+"::"+cl.m_DSZ;;
			 
			// Each row has three cells, all 60 high and uncoloured: the week range "m_KSZ-m_JSZ"
			// at width 60, the course name at the screen width minus 200, and m_JSXM at width 140.
			TableAdapter.TableCell[] cell = new TableAdapter.TableCell[3];
			for (int ik = 0; ik < cell.length; ik++) {
				
				if(ik==0)  cell[ik] = new TableAdapter.TableCell(String.valueOf(cl.m_KSZ)+"-"+String.valueOf(cl.m_JSZ),60, 60, 0, null,fontsize, false,0,-1,kcinfo);
				else if(ik==1)  cell[ik] = new TableAdapter.TableCell(cl.m_KCMC,this.getWindowManager().getDefaultDisplay().getWidth()-200, 60, 0, null,fontsize, false,0,-1,kcinfo);
				else if(ik==2)  cell[ik] = new TableAdapter.TableCell(cl.m_JSXM,140, 60, 0, null,fontsize, false,0,-1,kcinfo);
            }
			table.add(new TableAdapter.TableRow(cell));

		 }
		
		 // The list and imgview1 are shown only when there is at least one row.
		 if(table.size()>0){
			 TableAdapter tableAdapter = new TableAdapter(this, table);
			 tableAdapter.setItemOnClickListener(new onListviewItemClick());
			 sjlist.setAdapter(tableAdapter);
			 Util.setListViewHeightBasedOnChildren(sjlist);
			 imgview1.setVisibility(View.VISIBLE);
			 sjlist.setVisibility(View.VISIBLE);
		 }else{   imgview1.setVisibility(View.GONE); 
		          sjlist.setVisibility(View.GONE); 
		 }
	}

	
	/**
	 * Spinner adapter that labels each item in the closed spinner with CItem.GetValue and sizes
	 * its text view by screen density.
	 */
	private class SpinnerAdapter extends ArrayAdapter<CItem> {

		List<CItem> items = new ArrayList<CItem>();
		Context context;

		public SpinnerAdapter(Context context, int textViewResourceId,
				List<CItem> objects) {
			super(context, textViewResourceId, objects);
			items = objects;
			this.context = context;

		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				LayoutInflater inflater = LayoutInflater.from(context);
				convertView = inflater.inflate(
						android.R.layout.simple_spinner_item, parent, false);
			}
			// Extra-high density uses a 80x27 text box with size 12; medium uses 60x24 with size
			// 15; others use 80x24 with size 15. All three add a 10-pixel right margin.
			if (densityDpi == DisplayMetrics.DENSITY_XHIGH) {
				LinearLayout.LayoutParams rLayoutParams = new LinearLayout.LayoutParams(80, 27);
				rLayoutParams.setMargins(0, 0, 10, 0);

				TextView tv = (TextView) convertView
						.findViewById(android.R.id.text1);
				tv.setLayoutParams(rLayoutParams);
				tv.setText(items.get(position).GetValue());
				tv.setTextColor(mContext.getResources().getColor(R.color.fontcolor));
				tv.setTextSize(12);

			} else if (densityDpi == DisplayMetrics.DENSITY_MEDIUM) {
				LinearLayout.LayoutParams rLayoutParams = new LinearLayout.LayoutParams(60, 24);
				rLayoutParams.setMargins(0, 0, 10, 0);

				TextView tv = (TextView) convertView
						.findViewById(android.R.id.text1);
				tv.setLayoutParams(rLayoutParams);
				tv.setText(items.get(position).GetValue());
				tv.setTextColor(mContext.getResources().getColor(R.color.fontcolor));
				tv.setTextSize(15);
			}

			else {
				LinearLayout.LayoutParams rLayoutParams = new LinearLayout.LayoutParams(80, 24);
				rLayoutParams.setMargins(0, 0, 10, 0);

				TextView tv = (TextView) convertView
						.findViewById(android.R.id.text1);
				tv.setLayoutParams(rLayoutParams);
				tv.setText(items.get(position).GetValue());
				tv.setTextColor(mContext.getResources().getColor(R.color.fontcolor));
				tv.setTextSize(15);
			}

			return convertView;
		}

	}
	/**
	 * Creates the title popup and adds eight actions; onitemonclick matches their titles.
	 */
	private void init(){
		titlePopup=new TitlePopup(this, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		//初始化标题栏弹窗添加子类
		 
		titlePopup.addAction(new ActionItem(this, "我的课表", R.drawable.button_main_menu_301_w));
		titlePopup.addAction(new ActionItem(this, "新增课表", R.drawable.button_main_menu_302_w));
		titlePopup.addAction(new ActionItem(this, "选课结果", R.drawable.button_main_menu_303_w));
		titlePopup.addAction(new ActionItem(this, "成绩查询", R.drawable.button_main_menu_304_w));
		titlePopup.addAction(new ActionItem(this, "考试安排", R.drawable.button_main_menu_305_w));
		titlePopup.addAction(new ActionItem(this, "毕业要求", R.drawable.button_main_menu_306_w));
		titlePopup.addAction(new ActionItem(this, "学分绩点", R.drawable.button_main_menu_307_w));
		titlePopup.addAction(new ActionItem(this, "缴费查询", R.drawable.button_main_menu_308_w));
	}

	@Override
	public void onClick(View v) {
		// Before navigating, mid takes allmid when it is known, so that leaving all-courses mode
		// (mid 10000) forwards the real week.
		if(this.allmid!=-1){
			this.mid=this.allmid;
		}
		 // Shared intent for the three schedule-mode buttons; it re-enters this activity under the
		 // same id with CLEAR_TOP.
		 Intent intent = new Intent(this,MyInfoActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);;
          
		switch (v.getId()) {
		case R.id.todaybtn: //今日课表
			// The today view receives the current week as both extras.
			Intent intent2= new Intent(MyInfoActivity.this,TodayCourseActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent2.putExtra("weekindex", this.mid);
			intent2.putExtra("weekallindex", this.mid);
			   Window todayWindow = FirstGroupTab.group.getLocalActivityManager().startActivity(
					   "TodayCourseActivity", intent2);
	            View todayView = todayWindow.getDecorView();
	            FirstGroupTab.group.setContentView(todayView);
			
			break;

		case R.id.weekbtn: //本周课表
			  
            intent.putExtra("weekindex", this.mid);
            intent.putExtra("weekallindex", this.mid);
            intent.putExtra("kcsort", "week");
            Window weekWindow = FirstGroupTab.group.getLocalActivityManager().startActivity(
            		"MyInfoActivity", intent);
            View weekView = weekWindow.getDecorView();
            FirstGroupTab.group.setContentView(weekView);
			break;
			
		case R.id.allbtn: //全部课表
			 	// All-courses and no-slot modes send 10000 as weekindex so that every course is
			 	// drawn, and keep the real week in weekallindex for the spinner.
			 	intent.putExtra("weekindex", 10000);
	            intent.putExtra("weekallindex", this.mid);
	            intent.putExtra("kcsort", "all");
            Window allWindow = FirstGroupTab.group.getLocalActivityManager().startActivity(
            		"MyInfoActivity", intent);
            View allView = allWindow.getDecorView();
            FirstGroupTab.group.setContentView(allView);
			break;
		case R.id.sjbtn:
		 	intent.putExtra("weekindex", 10000);
            intent.putExtra("weekallindex", this.mid);
            intent.putExtra("kcsort", "sj"); 
            Window sjWindow = FirstGroupTab.group.getLocalActivityManager().startActivity(
            		"MyInfoActivity", intent);
            View sjView = sjWindow.getDecorView();
            FirstGroupTab.group.setContentView(sjView);
			break; 
		}
		
	}
	
	/**
	 * Builds the request body and posts it; the reply arrives in getData under
	 * NET_SCHEDULE_STUDENT. kh fills m_ID, xn fills m_JB and zc fills m_ND.
	 */
	public void post_NET_SCHEDULE_STUDENT (String kh,String xn,int zc){

        CDNLoginQP dloginQP= new CDNLoginQP();
        dloginQP.m_ID = kh;          
        dloginQP.m_JB= xn;
        dloginQP.m_ND= zc;
        CDNet.postData(CDNetID.NET_SCHEDULE_STUDENT, this, dloginQP);					
	}
	/**
	 * Same as the student request, but tagged NET_SCHEDULE_TEACHER, so getData routes the reply to
	 * On_NET_SCHEDULE_TEACHER.
	 */
	public void post_NET_SCHEDULE_TEACHER (String kh,String xn,int zc){

        CDNLoginQP dloginQP= new CDNLoginQP();
        dloginQP.m_ID = kh;          
        dloginQP.m_JB= xn;
        dloginQP.m_ND= zc;
        CDNet.postData(CDNetID.NET_SCHEDULE_TEACHER, this, dloginQP);					
	}
	
	/**
	 * Handles the student schedule reply; it relies on isnet having created progressBar. Server
	 * rows are merged, and cached entries with neither m_KCBM nor m_JSBH are carried over. The
	 * result replaces the cached JSON in preferences and in courselist, and both tables are
	 * redrawn.
	 */
	protected void On_NET_SCHEDULE_STUDENT( String data) {
		 

		// 取消对话框显示
		if (progressBar.isShowing()) {
			progressBar.dismiss();
		}
		ArrayList<CDNClass> lstSchedule = CDNet.onDataArray(CDNClass.class, data);
		ArrayList<CDNClass> courses=new ArrayList<CDNClass>();
		Gson gsonList =new Gson();
		Type type = new TypeToken<List<CDNClass>>(){}.getType();
		
		if (lstSchedule != null  && lstSchedule.size()>0) {
			   
			// Rows that share m_KCBM, m_SKDY and m_SKXQ collapse into the first one. Its m_JSXM
			// gets each differing later m_JSXM after "/", and the later rows are not added. Two
			// rows for one slot with names X and Y yield one course named "X/Y". m_KCBM must be
			// non-null here.
			for(int i=0;i<lstSchedule.size();i++){
				boolean bl=false;
				CDNClass cl1=lstSchedule.get(i);
				for(int j=i+1;j<lstSchedule.size();j++){
					CDNClass cl2=lstSchedule.get(j);
					if(cl1.m_KCBM.equals(cl2.m_KCBM) && cl1.m_SKDY==cl2.m_SKDY && cl1.m_SKXQ==cl2.m_SKXQ ){
						if(!cl1.m_JSXM.equals(cl2.m_JSXM)){
							cl1.m_JSXM+="/"+cl2.m_JSXM;
						}
					}
				}
				for(int k=0;k<courses.size();k++){
					CDNClass cl3=courses.get(k);
					if(cl1.m_KCBM.equals(cl3.m_KCBM) && cl1.m_SKDY==cl3.m_SKDY && cl1.m_SKXQ==cl3.m_SKXQ )
					{bl=true;}
				}
				if(bl==false){
					courses.add(cl1);
				}
			} 
		}
		 
		// Previously cached entries that have no m_KCBM and no m_JSBH are appended so that they
		// survive the refresh; every other cached entry is replaced.
		ArrayList<CDNClass> tlstSchedule = gsonList.fromJson(courselist, type);
         
		if(tlstSchedule!=null){
		   for(CDNClass cl: tlstSchedule){
			   if((cl.m_KCBM==null || "".equals(cl.m_KCBM)) && (cl.m_JSBH==null || "".equals(cl.m_JSBH)))
			   courses.add(cl);			   
			}
		}
		 
		String beanListToJson=gsonList.toJson(courses, type);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("courseinfo"+this.loginuser.m_UserID, beanListToJson);
		editor.commit();
		// courselist is updated as well, because drawClassTable reads the field and not the
		// preferences.
		courselist = beanListToJson;
		
		this.drawClassTable();
		this.drawSjClassTable();
		
	}
	
	/**
	 * Teacher reply handler; it does the same merge, carry-over, save and redraw as the student
	 * handler.
	 */
	protected void On_NET_SCHEDULE_TEACHER( String data) {
		 

		// 取消对话框显示
		if (progressBar.isShowing()) {
			progressBar.dismiss();
		}
		ArrayList<CDNClass> lstSchedule = CDNet.onDataArray(CDNClass.class, data);
		ArrayList<CDNClass> courses=new ArrayList<CDNClass>();
		if (lstSchedule != null  && lstSchedule.size()>0) {
			   
			for(int i=0;i<lstSchedule.size();i++){
				boolean bl=false;
				CDNClass cl1=lstSchedule.get(i);
				for(int j=i+1;j<lstSchedule.size();j++){
					CDNClass cl2=lstSchedule.get(j);
					if(cl1.m_KCBM.equals(cl2.m_KCBM) && cl1.m_SKDY==cl2.m_SKDY && cl1.m_SKXQ==cl2.m_SKXQ ){
						if(!cl1.m_JSXM.equals(cl2.m_JSXM)){
							cl1.m_JSXM+="/"+cl2.m_JSXM;
						}
					}
				}
				for(int k=0;k<courses.size();k++){
					CDNClass cl3=courses.get(k);
					if(cl1.m_KCBM.equals(cl3.m_KCBM) && cl1.m_SKDY==cl3.m_SKDY && cl1.m_SKXQ==cl3.m_SKXQ )
					{bl=true;}
				}
				if(bl==false){
					courses.add(cl1);
				}
			} 
		}
		 Gson gsonList =new Gson();
		 Type type = new TypeToken<List<CDNClass>>(){}.getType();
		ArrayList<CDNClass> tlstSchedule = gsonList.fromJson(courselist, type);
         
		if(tlstSchedule!=null){
		   for(CDNClass cl: tlstSchedule){
			   if((cl.m_KCBM==null || "".equals(cl.m_KCBM)) && (cl.m_JSBH==null || "".equals(cl.m_JSBH)))
			   courses.add(cl);			   
			}
		}
		 
		String beanListToJson=gsonList.toJson(courses, type);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("courseinfo"+loginuser.m_UserID, beanListToJson);
		editor.commit();
		courselist = beanListToJson;
		
		drawClassTable();
		drawSjClassTable();
		
	}
	 /**
	  * Routes CDNet replies by event id; any other id is ignored.
	  */
	 @Override
		public void getData(int eventid, String data) {
		    switch (eventid){
	        case CDNetID.NET_SCHEDULE_STUDENT:    	 
	            this.On_NET_SCHEDULE_STUDENT(data);                     
	            break;
	        case CDNetID.NET_SCHEDULE_TEACHER:    	 
	        	this.On_NET_SCHEDULE_TEACHER(data);                     
	            break;
             }
	 }


	/**
	 * Network failure: dismisses the dialog shown by isnet and shows an error toast. The tables
	 * keep what was last drawn.
	 */
	@Override
	public void getNetError() {
		if (progressBar.isShowing()) {
			progressBar.dismiss();
		}
		Toast.makeText(mContext, "网络连接错误！", 500).show();
	}


	/**
	 * Handled the same way as a network failure.
	 */
	@Override
	public void getDataError() {
		if (progressBar.isShowing()) {
			progressBar.dismiss();
		}
		Toast.makeText(mContext, "网络连接错误！", 500).show();
	}

	/**
	 * Orders CDNClass objects by m_SKDY ascending. Equal values compare as 0, and no other field
	 * is considered.
	 */
	public class ComparatorClass implements Comparator {

		@Override
		public int compare(Object arg0, Object arg1) {
			CDNClass user0 = (CDNClass) arg0;
			CDNClass user1 = (CDNClass) arg1;
			int flag = 0;
			if (user0.m_SKDY > user1.m_SKDY) {
				flag = 1;

			} else if (user0.m_SKDY == user1.m_SKDY) {
				flag = 0;
			} else if (user0.m_SKDY < user1.m_SKDY) {
				flag = -1;
			}
			return flag;
		}
	}

	/*
	 * 列表选项点击事件处理
	 */
	class ItemClickEvent implements AdapterView.OnItemClickListener {
		/**
		 * Shows a fixed toast; the position is not used in its text.
		 */
		@Override
		public void onItemClick(AdapterView<?> arg0, View v, int position,
				long id) {
			Toast.makeText(MyInfoActivity.this, "选中第" + "行", 500).show();
		}
	}
	
	/**
	 * Opens CourseDetailActivity for a tapped grid or list cell, unpacking kcinfo into bundle
	 * extras.
	 */
	class onListviewItemClick implements TableAdapter.OnItemOnClickListener{

		@Override
		public void onItemClick(String data, String kcinfo) {
			// Empty cells carry "" for both values and are ignored.
			if(!"".equals(data) && !"".equals(kcinfo)){
				 
				// Limit -1 keeps trailing empty fields, so kc keeps all eleven positions written
				// into kcinfo even when the last values are empty.
				String[] kc=kcinfo.split("::",-1);
				// m_SKDY 1 to 6 maps to a two-period label, so 3 gives "5-6". m_SKDY 0 together
				// with m_SKXQ 0 gives "整周", and any other value leaves the label empty.
				int skdy=Integer.parseInt(kc[1]);
				String skdw="";
				if(skdy==1){
					skdw="1-2";
				}else if(skdy==2){
					skdw="3-4";
				}else if(skdy==3){
					skdw="5-6";
				}else if(skdy==4){
					skdw="7-8";
				}else if(skdy==5){
					skdw="9-10";
				}else if(skdy==6){
					skdw="11-12";
				}else if(skdy==0 && Integer.parseInt(kc[0])==0){
					skdw="整周";
				}
				 Intent intent= new Intent(MyInfoActivity.this,CourseDetailActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				 Bundle bundle = new Bundle();
				 bundle.putInt("skxq", Integer.parseInt(kc[0]));
				 bundle.putString("skdw", skdw);
				 // m_DSZ 2 adds "(双)" and 1 adds "(单)"; other values show only the week range.
				 if("2".equals(kc[10]))
				    bundle.putString("zc", "周次:"+kc[2]+"-"+kc[3]+"(双)");
				 else if("1".equals(kc[10]))
					bundle.putString("zc", "周次:"+kc[2]+"-"+kc[3]+"(单)");
				 else
					bundle.putString("zc", "周次:"+kc[2]+"-"+kc[3]);
				 bundle.putString("skjs", kc[4]);
				 bundle.putString("skdd", kc[5]);
				 bundle.putString("dysj", kc[6]);
				 bundle.putString("dydd", kc[7]);
				 bundle.putString("hbbz", kc[8]);
				 bundle.putString("jsbh", kc[9]);
				 bundle.putString("kcmc", data);
				 // The current week values and the mode travel with the detail request.
				 bundle.putInt("weekindex", mid);
				 bundle.putInt("weekallindex", allmid);
				 bundle.putString("kcsort", kbsort);

				 intent.putExtras(bundle);
	            Window window = FirstGroupTab.group.getLocalActivityManager().startActivity(
	         		   "CourseDetailActivity", intent);
	            View view = window.getDecorView();
	            FirstGroupTab.group.setContentView(view);
			}
		}
		
	}
	
	//标题栏右侧弹窗选项功能
	class onitemonclick implements TitlePopup.OnItemOnClickListener{

		/**
		 * Dispatches by exact title text. "我的课表" opens TodayCourseActivity without week extras,
		 * and "选课结果" is started under the id "SelectCourseActivity".
		 */
		@Override
		public void onItemClick(ActionItem item, int position) {
             if("毕业要求".equals(item.mTitle.toString())){
            	 Intent intent= new Intent(mContext,SubjectPlanActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
 	        	 Window window = FirstGroupTab.group.getLocalActivityManager().startActivity(
 	             		   "SubjectPlanActivity", intent);
 	             View view = window.getDecorView();
 	            FirstGroupTab.group.setContentView(view);
             }else if("成绩查询".equals(item.mTitle.toString())){
            	 Intent intent= new Intent(mContext,SubjectScoreActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	        	 Window window = FirstGroupTab.group.getLocalActivityManager().startActivity(
	             		   "SubjectScoreActivity", intent);
	             View view = window.getDecorView();
	            FirstGroupTab.group.setContentView(view);
             }else if("缴费查询".equals(item.mTitle.toString())){
            	 Intent intent= new Intent(mContext,SubjectCostActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
 	        	 Window window = FirstGroupTab.group.getLocalActivityManager().startActivity(
 	             		   "SubjectCostActivity", intent);
 	             View view = window.getDecorView();
 	            FirstGroupTab.group.setContentView(view);
             }else if("新增课表".equals(item.mTitle.toString())){
            	 Intent intent= new Intent(mContext,AddCourseActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
 	        	 Window window = FirstGroupTab.group.getLocalActivityManager().startActivity(
 	             		   "AddCourseActivity", intent);
 	             View view = window.getDecorView();
 	            FirstGroupTab.group.setContentView(view);
             }else if("考试安排".equals(item.mTitle.toString())){
            	 Intent intent= new Intent(mContext,ExamActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	        	 Window window = FirstGroupTab.group.getLocalActivityManager().startActivity(
	             		   "ExamActivity", intent);
	             View view = window.getDecorView();
	            FirstGroupTab.group.setContentView(view);
             }else if("空教室查询".equals(item.mTitle.toString())){
            	 Intent intent= new Intent(mContext,EmptyRoomActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
 	        	 Window window = FirstGroupTab.group.getLocalActivityManager().startActivity(
 	             		   "EmptyRoomActivity", intent);
 	             View view = window.getDecorView();
 	            FirstGroupTab.group.setContentView(view);
             }else if("选课结果".equals(item.mTitle.toString())){
	        	Intent intent= new Intent(mContext,SelectSubjectListActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	        	 Window window = FirstGroupTab.group.getLocalActivityManager().startActivity(
	             		   "SelectCourseActivity", intent);
	             View view = window.getDecorView();
	             FirstGroupTab.group.setContentView(view);
	        }else if("我的课表".equals(item.mTitle.toString())){
	        	Intent intent= new Intent(mContext,TodayCourseActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
 	        	Window window = FirstGroupTab.group.getLocalActivityManager().startActivity(
 	             		   "TodayCourseActivity", intent);
 	             View view = window.getDecorView();
 	             FirstGroupTab.group.setContentView(view);
	       } else if("学分绩点".equals(item.mTitle.toString())){
	        	Intent intent= new Intent(mContext,SubjectPointActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      	    	Window window = FirstGroupTab.group.getLocalActivityManager().startActivity(
          		   "SubjectPointActivity", intent);
          		   View view = window.getDecorView();
                   FirstGroupTab.group.setContentView(view);
	       }
		}
	}
	
}
