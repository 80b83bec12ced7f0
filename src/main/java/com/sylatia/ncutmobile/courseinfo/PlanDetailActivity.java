/*
 * Shows one teaching-plan course from the launching intent's extras and returns to the category
 * list it came from. Two sets of category values arrive. The kc* values describe this course and
 * fill the labels. The dlbm, dlmc, lbbm and lbmc values are kept only to rebuild the list screen
 * when the user goes back. The back button replaces the tab group's content with that list screen.
 */
package com.sylatia.ncutmobile.courseinfo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import com.sylatia.ncutmobile.R;
import com.sylatia.util.FirstGroupTab;
import com.sylatia.util.MyActivity;

public class PlanDetailActivity extends MyActivity{
	
	private ImageButton buttonback;
	private ImageButton buttonmenu;
		
	
	private TextView titleview;
	
	String kcdlbm;
	String kcdlmc;
	String kclbmc;
	String kclbbm;
	
	/**
	 * Category codes and names of the list screen to return to; they may differ from this course's
	 * own kc* values.
	 */
	String dlbm,dlmc,lbbm,lbmc;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.plandetail);
		
		
		mContext = this;
		preferences = getSharedPreferences("course_info", Context.MODE_PRIVATE);
						
		// This course's own category, shown in the labels below.
		kcdlbm = getIntent().getStringExtra("kcdlbm");
		kcdlmc = getIntent().getStringExtra("kcdlmc");
		kclbmc = getIntent().getStringExtra("kclbmc");
		kclbbm = getIntent().getStringExtra("kclbbm");
		String zdlxf = getIntent().getStringExtra("zdlxf");
		String xyxf = getIntent().getStringExtra("xyxf");
		String qqxf = getIntent().getStringExtra("qqxf");
		String xkxf = getIntent().getStringExtra("xkxf");
		String xf = getIntent().getStringExtra("xf");
		String kcmc = getIntent().getStringExtra("kcmc");
		String bz = getIntent().getStringExtra("bz");
		
		// The two score values are shown concatenated in a single label, e.g. "85" and "" give
		// "85".
		String bfcj = getIntent().getStringExtra("bfcj");
		String lfcj = getIntent().getStringExtra("lfcj");
		
		dlbm = getIntent().getStringExtra("dlbm");
		dlmc = getIntent().getStringExtra("dlmc");
		lbbm = getIntent().getStringExtra("lbbm");
		lbmc = getIntent().getStringExtra("lbmc");
		
		((TextView) findViewById(R.id.planmc)).setText(kcmc);
		((TextView) findViewById(R.id.plandl)).setText(kcdlmc);
		((TextView) findViewById(R.id.planxl)).setText(kclbmc);
		((TextView) findViewById(R.id.planxf)).setText(xf);
		((TextView) findViewById(R.id.plancj)).setText(bfcj+lfcj);
		((TextView) findViewById(R.id.planzdlxf)).setText(zdlxf);
		((TextView) findViewById(R.id.planyhdxf)).setText(xyxf);
		((TextView) findViewById(R.id.planyxkxf)).setText(xkxf);
		((TextView) findViewById(R.id.planqqxf)).setText(qqxf);
		((TextView) findViewById(R.id.planbz)).setText(bz);
		
		
		
		buttonback = (ImageButton) findViewById(R.id.buttonback);
		titleview = (TextView) findViewById(R.id.menutitle);

		titleview.setText("详细信息");

		buttonmenu = (ImageButton) findViewById(R.id.buttonmenu);
		buttonmenu.setVisibility(View.GONE);
		
		

		//返回分类详情
		buttonback.setOnClickListener(new View.OnClickListener()
		{	
			@Override
			public void onClick(View arg0)
			{
				
				Intent intent = new Intent(PlanDetailActivity.this, SubjectPlanSortDetailActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				Bundle bundle = new Bundle();
				
				// The saved list category goes back under the kc* key names, e.g. dlmc is sent as
				// kcdlmc, so the list screen receives the category it showed before.
				bundle.putString("kcdlmc", dlmc);
				bundle.putString("kcdlbm", dlbm);
				bundle.putString("kclbmc", lbmc);
				bundle.putString("kclbbm", lbbm);
				
				intent.putExtras(bundle);
				Window w = FirstGroupTab.group.getLocalActivityManager()
					.startActivity("SubjectPlanSortDetailActivity",intent);
				View view = w.getDecorView();
				FirstGroupTab.group.setContentView(view);
				
			}
		});

	}
}
