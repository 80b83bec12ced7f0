package com.sylatia.util;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * @Title:ChatMsgViewAdapter
 * @Description:聊天气泡列表的适配器
 * 
 */
public class ChatMsgViewAdapter extends BaseAdapter {
	private Context ctx;
	private List<ChatMsgEntity> coll;
	private OnItemOnClickListener mItemOnClickListener;

	public ChatMsgViewAdapter(Context context, List<ChatMsgEntity> coll) {
		this.ctx = context;
		this.coll = coll;
	}

	public void setItemOnClickListener(OnItemOnClickListener listener) {
		this.mItemOnClickListener = listener;
	}

	@Override
	public int getCount() {
		return coll.size();
	}

	@Override
	public Object getItem(int position) {
		return coll.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return new View(ctx);
	}

	public static interface OnItemOnClickListener {
		public void onItemClick(int position);
	}
}
