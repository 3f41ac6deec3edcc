/*
 * Reuses its parent's row binding for the needs-help rows, with that row's own layout, view ids
 * and the "ta_" key prefix.
 */
package com.garritia.qqxhb.adapter;

import android.content.Context;

import com.garritia.qqxhb.R;

import java.util.HashMap;
import java.util.List;

/**
 * Binds help request maps to u_center_ta_needs_help_item rows: id, picture, info and date from the
 * keys "ta_id", "ta_pic", "ta_info" and "ta_addtime", as UCenterICanHelpTaAdapter does for its rows.
 */
public class UCenterTaNeedsHelpAdapter extends UCenterICanHelpTaAdapter {

	public UCenterTaNeedsHelpAdapter(Context context,
			List<HashMap<String, Object>> data) {
		// The id order must match the parent's getView: id, picture, info, date.
		super(context, data, R.layout.u_center_ta_needs_help_item, new int[] { R.id.ta_id,
				R.id.ta_img, R.id.ta_info, R.id.ta_date }, "ta_");
	}
}
