package com.sylatia.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sylatia.ncutmobile.R;

import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.List;

/**
 * @Title:PageAdapter
 * @Description:校园风光画廊的适配器：每项显示图片（后台线程按地址下载）和说明
 * 
 */
public class PageAdapter extends BaseAdapter {
	private Context mContext;
	private List<Img> mList;
	private Handler handler = new Handler();
	// 已下载的图片
	private HashMap<String, Bitmap> bitmaps = new HashMap<String, Bitmap>();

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
		View view = LayoutInflater.from(mContext).inflate(R.layout.galleryitem,
				parent, false);
		final ImageView imageView = (ImageView) view.findViewById(R.id.ItemImage);
		TextView textView = (TextView) view.findViewById(R.id.tv_des);
		final Img img = mList.get(position);
		textView.setText(img.getDes());
		if (bitmaps.containsKey(img.getImgurl())) {
			imageView.setImageBitmap(bitmaps.get(img.getImgurl()));
		} else {
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						InputStream in = new URL(img.getImgurl()).openStream();
						final Bitmap bitmap;
						try {
							bitmap = BitmapFactory.decodeStream(in);
						} finally {
							in.close();
						}
						handler.post(new Runnable() {
							@Override
							public void run() {
								bitmaps.put(img.getImgurl(), bitmap);
								imageView.setImageBitmap(bitmap);
							}
						});
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}).start();
		}
		return view;
	}
}
