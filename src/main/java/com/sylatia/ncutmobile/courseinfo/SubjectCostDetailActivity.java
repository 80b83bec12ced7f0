/*
 * Shows one payment record by copying six string extras from the launching intent into text views,
 * and wires the back button to switch the hosting tab group back to a list screen. The "sorts"
 * extra picks the target: "yjfy" returns to SubjectCostActivity, while "jfls" and "qfjl" open
 * SubjectCostHistoryActivity with the same value passed on as "panelsort". Every switch goes
 * through the static FirstGroupTab.group and its LocalActivityManager, so back navigation relies
 * on that group being set.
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

public class SubjectCostDetailActivity extends MyActivity{
	
	private ImageButton buttonback;
	private ImageButton buttonmenu;
	private TextView titleview;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.setContentView(R.layout.subjectcostdetail);	
		mContext = this;
		buttonback=(ImageButton)findViewById(R.id.buttonback);
		titleview=(TextView)findViewById(R.id.menutitle);
		titleview.setText("缴费信息");
		
		buttonmenu=(ImageButton)findViewById(R.id.buttonmenu);
		
		// Only the back button gets a listener, so the menu button is hidden.
		buttonmenu.setVisibility(View.GONE);
		TextView xm=(TextView)findViewById(R.id.xm);
		TextView yt=(TextView)findViewById(R.id.yt);
		TextView kc=(TextView)findViewById(R.id.kc);
		TextView je=(TextView)findViewById(R.id.je);
		TextView xq=(TextView)findViewById(R.id.xq);
		TextView sj=(TextView)findViewById(R.id.sj);
		
		// A missing extra gives null, which setText shows as empty text.
		xm.setText(getIntent().getStringExtra("xm"));
		yt.setText(getIntent().getStringExtra("yt"));
		kc.setText(getIntent().getStringExtra("kc"));
		je.setText(getIntent().getStringExtra("je"));
		xq.setText(getIntent().getStringExtra("xq"));
		sj.setText(getIntent().getStringExtra("sj"));
		// Declared final so the anonymous listener can read it. Any other value, including null,
		// makes the back button do nothing.
		final String sorts = getIntent().getStringExtra("sorts");
		getIntent().getIntExtra("ps", 0);
		buttonback.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if("yjfy".equals(sorts))
				{
					// FLAG_ACTIVITY_CLEAR_TOP asks the local activity manager to reuse the
					// activity already running under that id.
					Intent intent = new Intent(SubjectCostDetailActivity.this, SubjectCostActivity.class).addFlags(
			                Intent.FLAG_ACTIVITY_CLEAR_TOP);
					// The id "SubjectScoreActivity" is what the manager uses to find a running
					// instance. The returned window's decor view then replaces the group's
					// content.
					Window w = FirstGroupTab.group.getLocalActivityManager()
							.startActivity("SubjectScoreActivity", intent);
					View view = w.getDecorView();
					FirstGroupTab.group.setContentView(view);
				}
				else if("jfls".equals(sorts))
				{
					Intent intent = new Intent(SubjectCostDetailActivity.this, SubjectCostHistoryActivity.class).addFlags(
			                Intent.FLAG_ACTIVITY_CLEAR_TOP);
		            Bundle bundle = new Bundle();
		            bundle.putString("panelsort", "jfls");
		            intent.putExtras(bundle);
					// The "jfls" and "qfjl" branches share this id, so both bring back the same
					// history activity, told apart only by "panelsort".
					Window w = FirstGroupTab.group.getLocalActivityManager()
							.startActivity("SubjectCostHistoryActivity", intent);
					View view = w.getDecorView();
					FirstGroupTab.group.setContentView(view);
				}
				else if("qfjl".equals(sorts))
				{
					Intent intent = new Intent(SubjectCostDetailActivity.this, SubjectCostHistoryActivity.class).addFlags(
			                Intent.FLAG_ACTIVITY_CLEAR_TOP);
		            Bundle bundle = new Bundle();
		            bundle.putString("panelsort", "qfjl");
		            intent.putExtras(bundle);
					Window w = FirstGroupTab.group.getLocalActivityManager()
							.startActivity("SubjectCostHistoryActivity", intent);
					View view = w.getDecorView();
					FirstGroupTab.group.setContentView(view);
				}
			}
			});
	}
}
