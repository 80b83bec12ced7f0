/*
 * Embeds HomeActivity as this tab's only content: each resume restarts it in the local activity
 * manager and shows its window, and the back key goes to that child when one exists.
 */
package com.sylatia.util;

import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.sylatia.ncutmobile.HomeActivity;

public class HomeGroupTab extends ActivityGroup {
	public static ActivityGroup group;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		group = this;
	}

	@Override
	public void onBackPressed() {
		// Each link is checked so a back press before any child has been started does nothing.
		if (group != null && group.getLocalActivityManager() != null
				&& group.getLocalActivityManager().getCurrentActivity() != null) {
			group.getLocalActivityManager().getCurrentActivity().onBackPressed();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		Intent intent = new Intent(this, HomeActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		Window w = group.getLocalActivityManager().startActivity("HomeActivity", intent);
		View view = w.getDecorView();
		group.setContentView(view);
	}

}
