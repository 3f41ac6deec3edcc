/*
 * Binds a list of string-keyed maps to list rows, one comment per map. The constructor keeps the
 * list it is given, not a copy, so later changes to it show once the view is refreshed. getView
 * reuses a recycled row when one is passed and fills six views from the map at that position.
 */
package com.garritia.qqxhb.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garritia.qqxhb.R;

import java.util.HashMap;
import java.util.List;

public class NewsInfoCommentAdapter extends BaseAdapter {
	private LayoutInflater layoutInflater;
	private List<HashMap<String, Object>> data;

	/**
	 * 构造函数
	 * 
	 * @param context
	 * @param data
	 */
	public NewsInfoCommentAdapter(Context context,
			List<HashMap<String, Object>> data) {
		this.layoutInflater = LayoutInflater.from(context);
		this.data = data;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.news_info_comment_list,
					null);
		}
		TextView address = (TextView) convertView.findViewById(R.id.address);
		TextView idText = (TextView) convertView.findViewById(R.id.commentId);
		TextView positionText = (TextView) convertView
				.findViewById(R.id.position);
		TextView support = (TextView) convertView.findViewById(R.id.support);
		ImageView zanImg = (ImageView) convertView.findViewById(R.id.zanImg);
		TextView content = (TextView) convertView.findViewById(R.id.content);
		int imgResouse = R.drawable.zan;
		// The icon defaults to R.drawable.zan. If the map has no "img" entry, or its value does
		// not parse as an int, the exception is swallowed and the default stays.
		try {
			imgResouse = Integer.parseInt(data.get(position).get("img")
					.toString());
		} catch (Exception e) {
		}
		// Each map needs non-null "address", "id", "support" and "content" values, since toString
		// is called on each of them.
		address.setText(data.get(position).get("address").toString());
		idText.setText(data.get(position).get("id").toString());
		// The row shows its own index, so the first row reads "0".
		positionText.setText( position+"");
		support.setText(data.get(position).get("support").toString());
		zanImg.setImageResource(imgResouse);
		content.setText(data.get(position).get("content").toString());
		return convertView;
	}
}
