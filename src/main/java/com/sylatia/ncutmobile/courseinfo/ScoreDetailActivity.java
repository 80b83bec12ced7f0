/*
 * Shows the score breakdown for one course from the launching intent's extras and turns coded
 * values into labels: an empty xz shows "正常", and psbfb gets a percent sign, e.g. "30" becomes
 * "30%". The scoring scale decides how the final and overall scores read, as raw numbers on the
 * percentage scale and as pass or fail otherwise. Three integers received from the caller are
 * handed back unchanged when returning to the score list.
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

public class ScoreDetailActivity extends MyActivity{
			
	
	
	
	private ImageButton buttonback;
	private ImageButton buttonmenu;
		
	
	private TextView titleview;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.scoredetail);
		
		
		mContext = this;
				
		buttonback = (ImageButton) findViewById(R.id.buttonback);
		titleview = (TextView) findViewById(R.id.menutitle);

		titleview.setText("成绩信息");

		buttonmenu = (ImageButton) findViewById(R.id.buttonmenu);
		buttonmenu.setVisibility(View.GONE);
		
		
		((TextView) findViewById(R.id.scorejs)).setText(getIntent().getStringExtra("js"));
		((TextView) findViewById(R.id.scorexz)).setText(getIntent()
				.getStringExtra("xz").equals("") ? "正常" : getIntent()
						.getStringExtra("xz"));
		((TextView) findViewById(R.id.scorejfz)).setText(getIntent()
				.getStringExtra("jfz").equals("1") ? "百分制" : "两分制");
		((TextView) findViewById(R.id.scorebfb)).setText(getIntent()
				.getStringExtra("psbfb") + "%");
	
		((TextView) findViewById(R.id.scoreps)).setText(getIntent().getStringExtra("pscj"));
	
		// jfz "1" means the percentage scale, and qm and zp are shown as given. Any other value
		// turns each into the pass label only when it is exactly "1.0", so "1" or "1.00" show as
		// not passed. The xz, jfz, qm and zp extras must be present, since equals is called on
		// them directly.
		if (getIntent().getStringExtra("jfz").equals("1")) {
			((TextView) findViewById(R.id.scoreqm)).setText(getIntent().getStringExtra("qm"));
			((TextView) findViewById(R.id.scorezp)).setText(getIntent().getStringExtra("zp"));
		} else {
			((TextView) findViewById(R.id.scoreqm)).setText(getIntent()
					.getStringExtra("qm").equals("1.0") ? "通过" : "不通过");
			((TextView) findViewById(R.id.scorezp)).setText(getIntent()
					.getStringExtra("zp").equals("1.0") ? "通过" : "不通过");
		}
		((TextView) findViewById(R.id.scorexf)).setText(getIntent()
				.getStringExtra("xf"));
		((TextView) findViewById(R.id.kcmcdetail)).setText(getIntent().getStringExtra("mc"));
		
		// Missing values default to 0; all three go back to the score list untouched.
		final int ps = getIntent().getIntExtra("ps", 0);
		final int mFirstItem = getIntent().getIntExtra("mFirstItem", 0);
		final int mFirstItemTop = getIntent().getIntExtra("mFirstItemTop", 0);
		

		//返回成绩列表
		buttonback.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(ScoreDetailActivity.this, SubjectScoreActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				Bundle bundle = new Bundle();
				bundle.putInt("ps", ps); 
				bundle.putInt("mFirstItem", mFirstItem); 
				bundle.putInt("mFirstItemTop", mFirstItemTop); 
				intent.putExtras(bundle);
				Window w = FirstGroupTab.group.getLocalActivityManager()
					.startActivity("SubjectScoreActivity",intent);
				View view = w.getDecorView();
				FirstGroupTab.group.setContentView(view);
			}
		});

	}
	

	
}
