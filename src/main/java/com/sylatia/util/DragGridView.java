package com.sylatia.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

/**
 * @Title:DragGridView
 * @Description:可拖动排序的GridView：长按一项后拖到另一项上松开，回调drop(拖动项位置, 目标位置)
 * 
 */
public class DragGridView extends GridView {
	private DropListener mDropListener;
	// 正在拖动的项的位置
	private int dragPosition = INVALID_POSITION;

	public DragGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDropListener(DropListener listener, Context context) {
		mDropListener = listener;
		// 长按开始拖动
		setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				dragPosition = position;
				return true;
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			dragPosition = INVALID_POSITION;
			break;
		case MotionEvent.ACTION_UP:
			// 松开时落在另一项上
			int dropPosition = pointToPosition((int) ev.getX(), (int) ev.getY());
			if (dragPosition != INVALID_POSITION && dropPosition != INVALID_POSITION
					&& dropPosition != dragPosition) {
				mDropListener.drop(dragPosition, dropPosition);
			}
			dragPosition = INVALID_POSITION;
			break;
		}
		return super.onTouchEvent(ev);
	}

	public interface DropListener {
		void drop(int from, int to);
	}
}
