package com.sylatia.util;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * @Title:ActionItem
 * @Description:标题栏弹窗的菜单项
 * 
 */
public class ActionItem {
	public Drawable mDrawable;
	public CharSequence mTitle;

	public ActionItem(Context context, String title, int drawableId) {
		this.mTitle = title;
		this.mDrawable = context.getResources().getDrawable(drawableId);
	}
}
