package com.sylatia.util;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * @Title:PageAdapter
 * @Description:校园风光画廊的适配器
 * 
 */
public class PageAdapter extends BaseAdapter {
	private Context mContext;
	private List<Img> mList;

	public PageAdapter(Context context, List<Img> list) {
		mContext = context;
		mList = list;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return new View(mContext);
	}
}
