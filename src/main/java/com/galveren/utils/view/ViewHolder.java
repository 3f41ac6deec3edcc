/*
 * Holds the widgets of one list row, so an adapter can look each view up once and then reuse the
 * fields.
 */
package com.galveren.utils.view;

import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * @describe: 优化获取对象，提高执行效率
 * @introduced tv:textView,等……
 */
public final class ViewHolder {
	public TextView tv;
	public TextView date;
	public TextView title;
	public ImageView img;
	public Button viewBtn;
	public TextView addTime;
	
	public TextView id;
	public CheckBox cb;
	public TextView content;
}
