/*
 * Turns a downward drag at the top of the content into a header that slides in from above, moving
 * through PULL_To_REFRESH, RELEASE_To_REFRESH and REFRESHING and back to DONE.
 * onInterceptTouchEvent takes the gesture from the children once canPull holds; onTouchEvent then
 * moves the header with pull and settles it with release. The state field and the header's top
 * margin are the shared state: the margin starts at -headHeight (hidden) and grows as the drag
 * goes on. Each state change is passed to the IPullDownElastic, which must be set before any touch
 * arrives.
 */
package com.garritia.qqxhb.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

/**
 * Pull-down container around a screen's scroll view. The header from setPullDownElastic sits
 * above the first child, hidden by a negative top margin. A downward drag while the scroll view
 * is at its top pulls the header in; releasing it once it is fully shown calls both listener
 * methods and keeps the refreshing header until finishRefresh.
 */
public class RefreshableView extends LinearLayout {

	/**
	 * The header moves half the distance the finger moves.
	 */
	private static final int RATIO = 2;

	private RefreshListener refreshListener;
	private IPullDownElastic pullDownElastic;
	private View headView;
	private int headHeight;
	private int state = IPullDownElastic.DONE;
	// True while a drag moves the header.
	private boolean isPulling;
	private float startY;
	private int touchSlop;

	public RefreshableView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		// Slop in pixels for this display; a drag shorter than this stays with the child.
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setRefreshListener(RefreshListener refreshListener) {
		this.refreshListener = refreshListener;
	}

	/**
	 * Adds the elastic's header as the first child, hidden above the content.
	 */
	public void setPullDownElastic(IPullDownElastic pullDownElastic) {
		this.pullDownElastic = pullDownElastic;
		headView = pullDownElastic.getElasticLayout();
		headHeight = pullDownElastic.getElasticHeight();
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
				headHeight);
		// A margin of minus the header's own height puts it just above the view's top edge, out of
		// sight.
		params.topMargin = -headHeight;
		addView(headView, 0, params);
		// Starts the header in its idle look, matching the initial state DONE.
		pullDownElastic.changeElasticState(IPullDownElastic.DONE, false);
	}

	/**
	 * Returns the header to DONE and hides it.
	 */
	public void finishRefresh() {
		state = IPullDownElastic.DONE;
		pullDownElastic.changeElasticState(IPullDownElastic.DONE, false);
		// Puts the header back in its hidden position, whatever margin it had.
		setHeadMargin(-headHeight);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			startY = ev.getY();
			isPulling = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// Checked again on every move until it holds. Returning true sends the rest of the
			// gesture to onTouchEvent and a cancel to the child.
			isPulling = canPull(ev.getY());
			break;
		}
		return isPulling;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Reached only when no child took the touch.
			startY = event.getY();
			isPulling = false;
			// Claims the gesture, so the moves and the up that follow arrive here.
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!isPulling) {
				// Once true, this stays true until the gesture ends, even if the finger goes back
				// above startY; pull then clamps the offset to zero.
				isPulling = canPull(event.getY());
			}
			if (isPulling) {
				pull(event.getY());
			}
			return true;
		case MotionEvent.ACTION_UP:
			if (isPulling) {
				// The up position is applied first, so release sees the state for where the finger
				// finally was.
				pull(event.getY());
				release();
			}
			isPulling = false;
			return true;
		case MotionEvent.ACTION_CANCEL:
			if (isPulling) {
				// A cancelled drag never refreshes; the header is hidden and set back to DONE.
				finishRefresh();
			}
			isPulling = false;
			return true;
		}
		return super.onTouchEvent(event);
	}

	/**
	 * A drag pulls the header when it goes down past the touch slop, no refresh is running and
	 * the content (the last child, the scroll view) is scrolled to its top.
	 */
	private boolean canPull(float y) {
		if (pullDownElastic == null || state == IPullDownElastic.REFRESHING) {
			return false;
		}
		View content = getChildAt(getChildCount() - 1);
		// startY comes from the down event, so the slop is measured from where the touch began,
		// not from the last move.
		return content.getScrollY() == 0 && y - startY > touchSlop;
	}

	private void pull(float y) {
		// The cast applies before the division: from startY 100 to y 260 gives 160 / 2 = 80.
		int offset = (int) (y - startY) / RATIO;
		if (offset < 0) {
			offset = 0;
		}
		setHeadMargin(offset - headHeight);
		// With headHeight 60, offset 80 gives margin 20 and RELEASE_To_REFRESH; offset 40 gives
		// margin -20 and PULL_To_REFRESH. The elastic is told only when the state changes, not on
		// every move.
		if (offset >= headHeight) {
			if (state != IPullDownElastic.RELEASE_To_REFRESH) {
				state = IPullDownElastic.RELEASE_To_REFRESH;
				pullDownElastic.changeElasticState(state, false);
			}
		} else if (state != IPullDownElastic.PULL_To_REFRESH) {
			// back: the header was past its height and is pushed back up.
			boolean back = state == IPullDownElastic.RELEASE_To_REFRESH;
			state = IPullDownElastic.PULL_To_REFRESH;
			pullDownElastic.changeElasticState(state, back);
		}
	}

	private void release() {
		if (state == IPullDownElastic.RELEASE_To_REFRESH) {
			state = IPullDownElastic.REFRESHING;
			pullDownElastic.changeElasticState(state, false);
			// Margin 0 keeps the whole header in view while refreshing; canPull refuses new drags
			// until finishRefresh.
			setHeadMargin(0);
			// Some screens reload in onRefresh, the others in onRefreshing.
			refreshListener.onRefresh(this);
			refreshListener.onRefreshing();
		} else {
			// Released before the header was fully shown: no listener is called, and the header
			// just hides.
			finishRefresh();
		}
	}

	private void setHeadMargin(int topMargin) {
		LayoutParams params = (LayoutParams) headView.getLayoutParams();
		params.topMargin = topMargin;
		// Setting the params again requests a new layout, so the changed margin shows.
		headView.setLayoutParams(params);
	}

	public interface RefreshListener {
		void onRefresh(RefreshableView view);

		void onRefreshing();
	}
}
