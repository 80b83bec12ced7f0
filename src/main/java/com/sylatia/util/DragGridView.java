package com.sylatia.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * @Title:DragGridView
 * @Description:可拖动排序的GridView
 * 
 */
public class DragGridView extends GridView {
	private DropListener mDropListener;
	private Context mContext;

	public DragGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDropListener(DropListener listener, Context context) {
		mDropListener = listener;
		mContext = context;
	}

	public interface DropListener {
		void drop(int from, int to);
	}
}
