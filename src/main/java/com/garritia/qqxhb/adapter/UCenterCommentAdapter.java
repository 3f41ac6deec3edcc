/*
 * Adapts a list of string-keyed maps to list rows that show a user name, a comment's text and an
 * article title. getView reuses a recycled row when given one, otherwise it inflates
 * u_center_comment_list. It then reads the map at the row's position.
 */
package com.garritia.qqxhb.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garritia.qqxhb.R;

import java.util.HashMap;
import java.util.List;

public class UCenterCommentAdapter extends BaseAdapter {
	private LayoutInflater layoutInflater;
	private List<HashMap<String, Object>> data;

	/**
	 * 构造函数
	 * 
	 * @param context
	 * @param data
	 */
	public UCenterCommentAdapter(Context context,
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
			convertView = layoutInflater.inflate(R.layout.u_center_comment_list,
					null);
		}
		TextView nicName = (TextView) convertView.findViewById(R.id.nicName);
		TextView comment = (TextView) convertView.findViewById(R.id.comment);
		TextView news = (TextView) convertView.findViewById(R.id.news);
		
		// toString is called on each value, so every map needs non-null "userName", "content" and
		// "artTitle" entries. Item ids are just positions.
		nicName.setText(data.get(position).get("userName").toString());
		comment.setText(data.get(position).get("content").toString());
		news.setText(data.get(position).get("artTitle").toString());
		
		return convertView;
	}
}
