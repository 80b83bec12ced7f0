/*
 * Hosts one tab's content by embedding child activities through its LocalActivityManager and
 * showing the chosen child's window as its own view. On each resume it reads a one-shot screen
 * name from the shared preferences key "activename", clears it, and starts the matching
 * course-info screen. With no name it shows TodayCourseActivity. The static group reference, set
 * in onCreate, is what onResume and onBackPressed act on, so onCreate must run first, which the
 * activity lifecycle guarantees.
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

import com.sylatia.ncutmobile.courseinfo.AddCourseActivity;
import com.sylatia.ncutmobile.courseinfo.ExamActivity;
import com.sylatia.ncutmobile.courseinfo.SelectSubjectListActivity;
import com.sylatia.ncutmobile.courseinfo.SubjectCostActivity;
import com.sylatia.ncutmobile.courseinfo.SubjectPlanActivity;
import com.sylatia.ncutmobile.courseinfo.SubjectPointActivity;
import com.sylatia.ncutmobile.courseinfo.SubjectScoreActivity;
import com.sylatia.ncutmobile.courseinfo.TodayCourseActivity;

public class FirstGroupTab extends ActivityGroup {
	/**
	 * Static so code outside this instance can reach the hosting group; it points at the most
	 * recently created instance.
	 */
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
		// Forwards the back key to whichever child is shown, so the child decides what back does
		// instead of the tab itself closing.
		group.getLocalActivityManager().getCurrentActivity().onBackPressed();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The key is written elsewhere before this tab resumes; the empty default means the
		// default screen is shown.
		name = preferences.getString("activename", "");
		if (name != null && !"".equals(name)) {
			// Clearing the key before starting the child makes the request one-shot: the next
			// resume with nothing new written falls back to TodayCourseActivity.
			Editor editor = preferences.edit();
			editor.putString("activename", "");
			editor.commit();
			// Only the seven names below are matched; an unknown non-empty name still clears the
			// key but starts nothing, leaving the previous content on screen.
			if ("ExamActivity".equals(name)) {
				// With FLAG_ACTIVITY_CLEAR_TOP, LocalActivityManager finishes any child already
				// running under the same id and starts a fresh one, so each request rebuilds the
				// screen; the id string given to startActivity is what keys the child.
				Intent intent = new Intent(this, ExamActivity.class)
						.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				Window w = group.getLocalActivityManager().startActivity(
						"ExamActivity", intent);
				// The child's decor view becomes the group's whole content; every branch repeats
				// these same three steps.
				View view = w.getDecorView();
				group.setContentView(view);
			} else if ("SubjectScoreActivity".equals(name)) {
				Intent intent = new Intent(this, SubjectScoreActivity.class)
						.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				Window w = group.getLocalActivityManager().startActivity(
						"SubjectScoreActivity", intent);
				View view = w.getDecorView();
				group.setContentView(view);
			} else if ("AddCourseActivity".equals(name)) {
				Intent intent = new Intent(this, AddCourseActivity.class)
						.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				Window w = group.getLocalActivityManager().startActivity(
						"AddCourseActivity", intent);
				View view = w.getDecorView();
				group.setContentView(view);
			} else if ("SelectSubjectListActivity".equals(name)) {
				Intent intent = new Intent(this, SelectSubjectListActivity.class)
						.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				Window w = group.getLocalActivityManager().startActivity(
						"SelectSubjectListActivity", intent);
				View view = w.getDecorView();
				group.setContentView(view);
			} else if ("SubjectPlanActivity".equals(name)) {
				Intent intent = new Intent(this, SubjectPlanActivity.class)
						.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				Window w = group.getLocalActivityManager().startActivity(
						"SubjectPlanActivity", intent);
				View view = w.getDecorView();
				group.setContentView(view);
			} else if ("SubjectPointActivity".equals(name)) {
				Intent intent = new Intent(this, SubjectPointActivity.class)
						.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				Window w = group.getLocalActivityManager().startActivity(
						"SubjectPointActivity", intent);
				View view = w.getDecorView();
				group.setContentView(view);
			} else if ("SubjectCostActivity".equals(name)) {
				Intent intent = new Intent(this, SubjectCostActivity.class)
						.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				Window w = group.getLocalActivityManager().startActivity(
						"SubjectCostActivity", intent);
				View view = w.getDecorView();
				group.setContentView(view);
			}
		} else {
			// Reached on first display and after any request has been consumed, since the key is
			// then empty.
			Intent intent = new Intent(this, TodayCourseActivity.class)
					.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			Window w = group.getLocalActivityManager().startActivity(
					"TodayCourseActivity", intent);
			View view = w.getDecorView();
			group.setContentView(view);
		}
	}
}
