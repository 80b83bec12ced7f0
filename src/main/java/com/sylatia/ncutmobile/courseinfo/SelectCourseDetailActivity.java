/*
 * Shows one course from the course-selection screens and returns to whichever screen opened it.
 * The course comes as a single serialized subject object in the intent rather than as separate
 * extras. The "pclass" extra names the calling screen, and the back button replaces the tab
 * group's content with that screen.
 */
package com.sylatia.ncutmobile.courseinfo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import com.renberia.app.pdncuteduapp.data.CDNSubject;
import com.sylatia.ncutmobile.R;
import com.sylatia.util.FirstGroupTab;
import com.sylatia.util.MyActivity;

import java.util.ArrayList;

public class SelectCourseDetailActivity extends MyActivity{
			
	
	private TextView kcmcdetail;
	private TextView coursedetailsj;
	private TextView coursedetailjs;	//教师
	private TextView coursedetaildd;	//地点
	private TextView coursexf;	//学分
	private TextView courseks;
	private TextView coursejj;
	private TextView coursedetailzc;	//周次
	private TextView coursedetaildydd;
	private TextView coursedetaildysj;
	private ImageButton returnbtn;

	private ImageButton buttonback;
	private ImageButton buttonmenu;
	
	
	private TextView titleview;
	CDNSubject subject;
	private String courselist;
	
	String pclassString;
	
	ArrayList<CDNSubject> lstSchedule;
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.selectcoursedetail);
		
		
		mContext = this;
		preferences = getSharedPreferences("course_info", Context.MODE_PRIVATE);
		
		
		
		// The "coursedetail" extra must hold a subject object, since every label below reads a
		// field of it.
		subject = (CDNSubject)getIntent().getSerializableExtra("coursedetail");
		pclassString = getIntent().getStringExtra("pclass");
		kcmcdetail = (TextView) findViewById(R.id.kcmcdetail);
		kcmcdetail.setText(subject.m_KCMC);
		
		coursedetailsj = (TextView) findViewById(R.id.detailhb);
		
		coursedetailsj.setText(subject.m_HBBZMC);
		
		coursedetailjs = (TextView) findViewById(R.id.detailjs);
		coursedetailjs.setText(subject.m_JSXM);	
		
		coursedetaildd = (TextView) findViewById(R.id.coursedetaildd);
		coursedetaildd.setText(subject.m_JSMC);

		coursexf = (TextView) findViewById(R.id.coursedetailxf);
		// m_XF is boxed and printed as a decimal, e.g. 2 gives "2.0".
		coursexf.setText(Double.valueOf(subject.m_XF).toString());
		

		// Despite the field names, these two labels show the subject's KCDLMC and KCLBMC values.
		courseks = (TextView) findViewById(R.id.detaildl);
		courseks.setText(subject.m_KCDLMC);
		
		coursejj = (TextView) findViewById(R.id.detailxl);
		coursejj.setText(subject.m_KCLBMC);
		
		TextView bz = (TextView) findViewById(R.id.detailbz);
		bz.setText(subject.m_ZXBBZ);
	
		
		buttonback = (ImageButton) findViewById(R.id.buttonback);
		titleview = (TextView) findViewById(R.id.menutitle);

		titleview.setText("课程信息");

		buttonmenu = (ImageButton) findViewById(R.id.buttonmenu);
		buttonmenu.setVisibility(View.GONE);
		

		buttonback.setOnClickListener(new View.OnClickListener()
		{	
			@Override
			public void onClick(View arg0)
			{
				// Only "SelectSubjectList" and "SelectSubject" are handled; any other pclass,
				// including null, leaves the back button doing nothing.
				if("SelectSubjectList".equals(pclassString)){
					Intent intent = new Intent(SelectCourseDetailActivity.this, SelectSubjectListActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					// The started activity's decor view is swapped in as the group's content, so
					// the previous screen appears inside the same tab.
					Window w = FirstGroupTab.group.getLocalActivityManager()
						.startActivity("SelectSubjectListActivity",intent);
					View view = w.getDecorView();
					FirstGroupTab.group.setContentView(view);
				}else if("SelectSubject".equals(pclassString)){
					Intent intent = new Intent(SelectCourseDetailActivity.this, SelectCourseActivity.class);
				
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					Window w = FirstGroupTab.group.getLocalActivityManager()
						.startActivity("SelectCourseActivity",intent);
					View view = w.getDecorView();
					FirstGroupTab.group.setContentView(view);
					
				}
			
			}
		});

	}
	
}
