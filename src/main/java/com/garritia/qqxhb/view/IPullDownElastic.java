/*
 * Contract for the header view of a pull-to-refresh control, giving access to its layout, height,
 * tip text, arrow, progress bar and animations.
 */
package com.garritia.qqxhb.view;

import android.view.View;
import android.view.animation.Animation;

public interface IPullDownElastic {
	/**
	 * State codes passed to changeElasticState.
	 */
	final static int RELEASE_To_REFRESH = 0;
	final static int PULL_To_REFRESH = 1;
	final static int REFRESHING = 2;
	final static int DONE = 3;

	View getElasticLayout();
	
	void changeElasticState(int state, boolean back);
	
	void clearAnimation();

	void startAnimation(Animation anm);

	void showProgressBar(int visibility);

	void showArrow(int visibility);

	int getElasticHeight();

	void setTips(String tips);
}
