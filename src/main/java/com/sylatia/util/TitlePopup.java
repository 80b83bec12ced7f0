package com.sylatia.util;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sylatia.ncutmobile.R;

import java.util.ArrayList;

/**
 * @Title:TitlePopup
 * @Description:标题栏弹窗，列出菜单项，选中后回调监听器
 * 
 */
public class TitlePopup extends PopupWindow {
	private Context mContext;
	private ArrayList<ActionItem> mActionItems = new ArrayList<ActionItem>();
	private OnItemOnClickListener mItemOnClickListener;
	private ListView mListView;

	public TitlePopup(Context context, int width, int height) {
		this.mContext = context;
		setFocusable(true);
		setTouchable(true);
		setOutsideTouchable(true);
		setWidth(width);
		setHeight(height);
		setBackgroundDrawable(new ColorDrawable(0));
		setContentView(LayoutInflater.from(mContext).inflate(
				R.layout.title_popup, null));
		mListView = (ListView) getContentView().findViewById(R.id.title_list);
		mListView.setAdapter(new PopAdapter());
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				dismiss();
				if (mItemOnClickListener != null)
					mItemOnClickListener.onItemClick(mActionItems.get(position),
							position);
			}
		});
	}

	/** 在标题栏按钮下方显示弹窗 */
	public void show(View view) {
		((BaseAdapter) mListView.getAdapter()).notifyDataSetChanged();
		showAsDropDown(view);
	}

	public void addAction(ActionItem action) {
		if (action != null) {
			mActionItems.add(action);
		}
	}

	public void setItemOnClickListener(OnItemOnClickListener onItemOnClickListener) {
		this.mItemOnClickListener = onItemOnClickListener;
	}

	class PopAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mActionItems.size();
		}

		@Override
		public Object getItem(int position) {
			return mActionItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.popitem, null);
			}
			ActionItem item = mActionItems.get(position);
			((TextView) convertView.findViewById(R.id.title)).setText(item.mTitle);
			((ImageView) convertView.findViewById(R.id.popimg))
					.setImageDrawable(item.mDrawable);
			return convertView;
		}
	}

	public static interface OnItemOnClickListener {
		public void onItemClick(ActionItem item, int position);
	}
}
