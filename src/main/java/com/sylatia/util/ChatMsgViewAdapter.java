package com.sylatia.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sylatia.ncutmobile.R;

import java.util.List;

/**
 * @Title:ChatMsgViewAdapter
 * @Description:聊天气泡列表的适配器：收到的消息在左，自己发出的在右，长按气泡弹出菜单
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ChatMsgEntity entity = coll.get(position);
		View view = LayoutInflater.from(ctx).inflate(entity.getMsgType() ? R.layout.chatting_item_msg_text_left
				: R.layout.chatting_item_msg_text_right, null);
		((TextView) view.findViewById(R.id.tv_sendtime)).setText(entity.getDate());
		TextView tvUserName = (TextView) view.findViewById(R.id.tv_username);
		tvUserName.setText(entity.getName());
		tvUserName.setVisibility(entity.getHeader() ? View.VISIBLE : View.GONE);
		TextView tvContent = (TextView) view.findViewById(R.id.tv_chatcontent);
		tvContent.setText(entity.getText());
		// 长按气泡：先让聊天界面准备菜单，再由列表弹出上下文菜单
		tvContent.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				if (mItemOnClickListener != null)
					mItemOnClickListener.onItemClick(position);
				return false;
			}
		});
		return view;
	}

	public static interface OnItemOnClickListener {
		public void onItemClick(int position);
	}
}
