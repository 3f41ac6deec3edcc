/*
 * Builds the pull-down header from the head layout and switches its arrow, progress bar and tips
 * text for each refresh state it is given. RefreshableView reads getElasticLayout and
 * getElasticHeight once, then calls changeElasticState as a drag moves. The two rotations share
 * the arrow, so each state clears any running one before it starts another.
 */
package com.garritia.qqxhb.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.TextView;

import com.garritia.qqxhb.R;

/**
 * Pull-down header from layout head: an arrow that turns when the header may be released, a
 * progress bar while refreshing, and a tips text.
 */
public class PullDownElasticImp implements IPullDownElastic {
	private Context context;
	private View headView;
	private View arrowImageView;
	private View progressBar;
	private TextView tipsTextView;
	private RotateAnimation animation;
	private RotateAnimation reverseAnimation;

	public PullDownElasticImp(Context context) {
		this.context = context;
		// Inflated without a parent, so the layout's own root params are dropped; RefreshableView
		// supplies the LayoutParams when it adds the view.
		headView = LayoutInflater.from(context).inflate(R.layout.head, null);
		arrowImageView = headView.findViewById(R.id.head_arrowImageView);
		progressBar = headView.findViewById(R.id.head_progressBar);
		tipsTextView = (TextView) headView.findViewById(R.id.head_tipsTextView);
		// Measured once here; getElasticHeight reports this height.
		headView.measure(0, 0);

		// Half a turn about the arrow's own centre in 250 ms; fillAfter keeps the arrow turned
		// after the animation ends, for as long as the state holds.
		animation = new RotateAnimation(0, -180,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		animation.setDuration(250);
		animation.setFillAfter(true);
		// The same half turn back, slightly faster; it is used only when a header that was past
		// its height is pushed back under it.
		reverseAnimation = new RotateAnimation(-180, 0,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		reverseAnimation.setDuration(200);
		reverseAnimation.setFillAfter(true);
	}

	/**
	 * The head layout, whose root is head_contentLayout.
	 */
	@Override
	public View getElasticLayout() {
		return headView;
	}

	@Override
	public void changeElasticState(int state, boolean back) {
		switch (state) {
		case RELEASE_To_REFRESH:
			showArrow(View.VISIBLE);
			showProgressBar(View.GONE);
			// Clearing first drops any kept rotation, so the new one starts from its own first
			// angle.
			clearAnimation();
			startAnimation(animation);
			setTips(context.getString(R.string.release_to_refresh));
			break;
		case PULL_To_REFRESH:
		case DONE:
			showArrow(View.VISIBLE);
			showProgressBar(View.GONE);
			clearAnimation();
			// Without back, the cleared arrow simply shows unrotated; the DONE sent by
			// finishRefresh always passes false.
			if (back) {
				startAnimation(reverseAnimation);
			}
			setTips(context.getString(R.string.pull_to_refresh));
			break;
		case REFRESHING:
			// The arrow is about to be hidden, so its kept rotation is cleared before the progress
			// bar takes its place.
			clearAnimation();
			showArrow(View.GONE);
			showProgressBar(View.VISIBLE);
			setTips(context.getString(R.string.refreshing));
			break;
		}
	}

	@Override
	public void clearAnimation() {
		arrowImageView.clearAnimation();
	}

	@Override
	public void startAnimation(Animation anm) {
		arrowImageView.startAnimation(anm);
	}

	@Override
	public void showProgressBar(int visibility) {
		progressBar.setVisibility(visibility);
	}

	@Override
	public void showArrow(int visibility) {
		arrowImageView.setVisibility(visibility);
	}

	@Override
	public int getElasticHeight() {
		return headView.getMeasuredHeight();
	}

	@Override
	public void setTips(String tips) {
		tipsTextView.setText(tips);
	}
}
