/*
 * Shows the u_center_message layout and runs the base class start-up step; onClick is empty, so
 * taps do nothing.
 */
package com.garritia.qqxhb.activity;

import android.os.Bundle;
import android.view.View;

import com.garritia.qqxhb.R;
import com.garritia.qqxhb.core.base.BaseActivity;

public class UCenterMessageActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.u_center_message);
		initAppStart();
	}

	public void onClick(View v) {
		
	}
}
