/*
 * Fills recycled news_list rows from one map per row, read by position from a caller-owned list.
 * Every row resets both the title colour and the image visibility, because a recycled row keeps
 * the state left by its last item. An image is loaded through ImageUtils only when the URL is
 * non-empty.
 */
package com.garritia.qqxhb.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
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
 * Binds news maps to news_list rows: image, title, summary, comment count and remark. A title whose
 * "flag" is 1 (already opened) takes the news_comment colour.
 */
public class NewsAdapter extends BaseAdapter {
	/**
	 * Used only to resolve the news_comment colour.
	 */
	private Context context;
	private LayoutInflater layoutInflater;
	/**
	 * Each map needs the keys title, content, comment, remark, image and flag.
	 */
	private List<HashMap<String, Object>> data;
	// The layout's own title colours, restored on recycled rows.
	private ColorStateList titleColors;

	public NewsAdapter(Context context, List<HashMap<String, Object>> data) {
		this.context = context;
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
			convertView = layoutInflater.inflate(R.layout.news_list, null);
		}
		ImageView image = (ImageView) convertView.findViewById(R.id.image);
		TextView title = (TextView) convertView.findViewById(R.id.title);
		TextView content = (TextView) convertView.findViewById(R.id.content);
		TextView comment = (TextView) convertView.findViewById(R.id.comment);
		TextView remark = (TextView) convertView.findViewById(R.id.remark);
		// The colours are captured from the first row ever bound, before setTextColor has changed
		// them, so they are the layout's defaults.
		if (titleColors == null) {
			titleColors = title.getTextColors();
		}

		HashMap<String, Object> map = data.get(position);
		// A missing key makes toString throw a NullPointerException, so every map must hold
		// non-null values.
		title.setText(map.get("title").toString());
		content.setText(map.get("content").toString());
		comment.setText(map.get("comment").toString());
		remark.setText(map.get("remark").toString());
		// flag must be an Integer. A missing flag throws a NullPointerException on unboxing, and a
		// String throws a ClassCastException.
		if ((Integer) map.get("flag") == 1) {
			title.setTextColor(context.getResources().getColor(R.color.news_comment));
		} else {
			title.setTextColor(titleColors);
		}
		// A news item without a picture has an empty image URL.
		String url = map.get("image").toString();
		if (TextUtils.isEmpty(url)) {
			image.setVisibility(View.GONE);
		} else {
			// A recycled row may still be GONE from a previous item without an image.
			image.setVisibility(View.VISIBLE);
			ImageUtils.setImageDrawable(image, url);
		}
		return convertView;
	}
}
