package com.garritia.qqxhb.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garritia.qqxhb.R;
import com.garritia.qqxhb.utils.imageUtils.ImageUtils;

import java.util.HashMap;
import java.util.List;

/**
 * Binds help request maps to u_center_ta_needs_help_item rows: id, picture, info and date from the
 * keys "ta_id", "ta_pic", "ta_info" and "ta_addtime". The list is read live: the screen builds
 * an instance per page but keeps the first one attached.
 */
public class UCenterTaNeedsHelpAdapter extends BaseAdapter {
	private LayoutInflater layoutInflater;
	private List<HashMap<String, Object>> data;

	public UCenterTaNeedsHelpAdapter(Context context,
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
			convertView = layoutInflater.inflate(R.layout.u_center_ta_needs_help_item,
					null);
		}
		TextView idText = (TextView) convertView.findViewById(R.id.ta_id);
		ImageView img = (ImageView) convertView.findViewById(R.id.ta_img);
		TextView info = (TextView) convertView.findViewById(R.id.ta_info);
		TextView date = (TextView) convertView.findViewById(R.id.ta_date);

		HashMap<String, Object> map = data.get(position);
		idText.setText(map.get("ta_id").toString());
		info.setText(map.get("ta_info").toString());
		date.setText(map.get("ta_addtime").toString());
		// A request without a picture has an empty pic.
		String pic = map.get("ta_pic").toString();
		if (TextUtils.isEmpty(pic)) {
			img.setVisibility(View.GONE);
		} else {
			img.setVisibility(View.VISIBLE);
			ImageUtils.setImageDrawable(img, pic);
		}
		return convertView;
	}
}
