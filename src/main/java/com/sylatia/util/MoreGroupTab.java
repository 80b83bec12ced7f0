/*
 * Hosts the "more" tab. On each resume it checks the shared preferences for a pending item, an
 * "html" string with its "itemtext" label, clears both, and picks a screen by the label. Two
 * labels map to dedicated screens, any other label opens MoreDetailActivity with the html and
 * label as extras, and with no pending html the tab shows MoreActivity. The static group set in
 * onCreate is the target of every start and of back-key forwarding.
 */
package com.sylatia.util;

import android.app.ActivityGroup;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.sylatia.more.MoreDetailActivity;
import com.sylatia.ncutmobile.Gallery3DActivity;
import com.sylatia.ncutmobile.MoreActivity;
import com.sylatia.ncutmobile.courseinfo.EmptyRoomActivity;

public class MoreGroupTab extends ActivityGroup {
	public static ActivityGroup group;
	SharedPreferences preferences;
	String html = "";
	String name = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		group = this;
		preferences = getSharedPreferences(AppConfig.PREFERENCESNAME,
				Context.MODE_PRIVATE);
	}

	@Override
	public void onBackPressed() {
		group.getLocalActivityManager().getCurrentActivity().onBackPressed();
	}

	@Override
	protected void onResume() {
		super.onResume();
		html = preferences.getString("html", "");
		name = preferences.getString("itemtext", "");
		// The branch depends on html alone: a label with empty html still falls through to
		// MoreActivity.
		if (html != null && !"".equals(html)) {
			// Both keys are cleared before the switch so the item is used once; the next resume
			// shows MoreActivity unless new values are written.
			Editor editor = preferences.edit();
			editor.putString("html", "");
			editor.putString("itemtext", "");
			editor.commit();
			if ("空教室".equals(name)) {
				Intent intent = new Intent(this, EmptyRoomActivity.class)
						.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				Window w = group.getLocalActivityManager().startActivity(
						"EmptyRoomActivity", intent);
				View view = w.getDecorView();
				group.setContentView(view);
			} else if ("校园风光".equals(name)) {
				// Without FLAG_ACTIVITY_CLEAR_TOP, LocalActivityManager keeps an already running
				// Gallery3DActivity as it is when the intent matches, rather than recreating it;
				// extras such as "moretype" do not count in that match.
				Intent intent = new Intent(this, Gallery3DActivity.class);
				intent.putExtra("moretype", "more");
				Window w = group.getLocalActivityManager().startActivity(
						"Gallery3DActivity", intent);
				View view = w.getDecorView();
				group.setContentView(view);
			} else {
				Intent intent = new Intent(this, MoreDetailActivity.class)
				.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// The detail screen receives both values as extras because the preference copies were just
		// cleared.
		intent.putExtra("html", html);
		intent.putExtra("name", name);
		Window w = group.getLocalActivityManager().startActivity(
				"MoreDetailActivity", intent);
		View view = w.getDecorView();
		group.setContentView(view);
			}
		} else {
			Intent intent = new Intent(this, MoreActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			Window w = group.getLocalActivityManager().startActivity("MoreActivity", intent);
			View view = w.getDecorView();
			group.setContentView(view);
		}
	}

}
