/*
 * Shows one course's credit, category, grade, grade point and remarks, all read from string extras
 * of the launching intent. The back button returns to the list by starting SubjectPointActivity
 * inside the shared FirstGroupTab group and putting that activity's window in place of the group's
 * content.
 */
package com.sylatia.ncutmobile.courseinfo;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import com.sylatia.ncutmobile.R;
import com.sylatia.util.FirstGroupTab;
import com.sylatia.util.MyActivity;

public class SubjectPointDetailActivity extends MyActivity {
	private ImageButton buttonback;
	private ImageButton buttonmenu;
	private TextView titleview;
	String kcdl;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.subjectpointdetail);
		mContext = this;
		preferences = getSharedPreferences("course_info", MODE_PRIVATE);
		String xf = getIntent().getStringExtra("xf");
		String kcmc = getIntent().getStringExtra("kcmc");
		String bz = getIntent().getStringExtra("bz");
		String cj = getIntent().getStringExtra("cj");
		String jd = getIntent().getStringExtra("jd");
		kcdl = getIntent().getStringExtra("kcdl");		
		((TextView)findViewById(R.id.kcmc)).setText(kcmc);
		((TextView)findViewById(R.id.xf)).setText(xf);
		((TextView)findViewById(R.id.kcdlmc)).setText(kcdl);
		((TextView)findViewById(R.id.cj)).setText(cj);
		((TextView)findViewById(R.id.jd)).setText(jd);
		((TextView)findViewById(R.id.bz)).setText(bz);
		
		buttonback = (ImageButton) findViewById(R.id.buttonback);
		titleview = (TextView) findViewById(R.id.menutitle);
		
		titleview.setText("绩点信息");
		buttonmenu = (ImageButton) findViewById(R.id.buttonmenu);
		// Only the back button stays visible in the title bar.
		buttonmenu.setVisibility(View.GONE);
		buttonback.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// With FLAG_ACTIVITY_CLEAR_TOP, the local activity manager drops the activity
				// already held under the "SubjectPointActivity" id and builds it afresh, rather
				// than handing back its old window.
				Intent intent = new Intent(SubjectPointDetailActivity.this,
						SubjectPointActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);				
				Window w = FirstGroupTab.group
						.getLocalActivityManager().startActivity(
								"SubjectPointActivity", intent);
				View view = w.getDecorView();
				// Starting the activity alone does not change what is shown; swapping the group's
				// content view to the new decor view does.
				FirstGroupTab.group.setContentView(view);
			}
		});
	}
	
}
