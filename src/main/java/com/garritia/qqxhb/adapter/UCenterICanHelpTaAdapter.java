/*
 * Binds rows of a given layout from maps whose keys share one prefix. The four view ids and the
 * prefix are fixed per row type, through the public constructor for this row or the protected one
 * for subclasses. getView reads ids in the order id, picture, info, date, and a recycled row has
 * its picture visibility reset each time.
 */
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
 * Binds help request maps to u_center_i_can_help_ta_item rows: id, picture, info and date from the
 * keys "ican_id", "ican_pic", "ican_info" and "ican_addtime". The list is read live: the screen builds
 * an instance per page but keeps the first one attached. UCenterTaNeedsHelpAdapter binds its own
 * row and keys the same way.
 */
public class UCenterICanHelpTaAdapter extends BaseAdapter {
	private LayoutInflater layoutInflater;
	private List<HashMap<String, Object>> data;
	/**
	 * Inflated only when no recycled row is offered.
	 */
	private int layout;
	private int[] ids;			// id, picture, info and date views
	private String key;			// prefix of the map keys

	public UCenterICanHelpTaAdapter(Context context,
			List<HashMap<String, Object>> data) {
		this(context, data, R.layout.u_center_i_can_help_ta_item, new int[] { R.id.ICan_id,
				R.id.ICan_img, R.id.ICan_info, R.id.ICan_date }, "ican_");
	}

	/**
	 * ids must hold exactly four view ids in the order id, picture, info, date, because getView
	 * indexes them 0 to 3.
	 */
	protected UCenterICanHelpTaAdapter(Context context, List<HashMap<String, Object>> data,
			int layout, int[] ids, String key) {
		this.layoutInflater = LayoutInflater.from(context);
		this.data = data;
		this.layout = layout;
		this.ids = ids;
		this.key = key;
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
			convertView = layoutInflater.inflate(layout, null);
		}
		TextView idText = (TextView) convertView.findViewById(ids[0]);
		ImageView img = (ImageView) convertView.findViewById(ids[1]);
		TextView info = (TextView) convertView.findViewById(ids[2]);
		TextView date = (TextView) convertView.findViewById(ids[3]);

		HashMap<String, Object> map = data.get(position);
		// With the prefix "ican_", the key built here is "ican_id". A missing key makes toString
		// throw a NullPointerException.
		idText.setText(map.get(key + "id").toString());
		info.setText(map.get(key + "info").toString());
		date.setText(map.get(key + "addtime").toString());
		// A request without a picture has an empty pic.
		String pic = map.get(key + "pic").toString();
		if (TextUtils.isEmpty(pic)) {
			img.setVisibility(View.GONE);
		} else {
			// A recycled row may still be GONE from an item without a picture.
			img.setVisibility(View.VISIBLE);
			ImageUtils.setImageDrawable(img, pic);
		}
		return convertView;
	}
}
