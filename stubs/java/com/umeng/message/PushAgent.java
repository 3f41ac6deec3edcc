// Stand-in for the push SDK's PushAgent: the app's registration with the push service, and the
// service's side, deliver, which a test or a run calls to tap a news notification.
package com.umeng.message;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class PushAgent {

	/** The screen a news notification opens, as the push message names it. */
	public static final String PUSH_ACTIVITY = "com.garritia.qqxhb.activity.PushActivity";
	/** The extra holding the news id. */
	public static final String EXTRA_NEWS_ID = "newsId";

	private static PushAgent agent;

	private boolean appStarted = false;
	private boolean enabled = false;
	private boolean debugMode = false;

	private PushAgent() {
	}

	public static synchronized PushAgent getInstance(Context context) {
		if (agent == null) {
			agent = new PushAgent();
		}
		return agent;
	}

	public void onAppStart() {
		appStarted = true;
	}

	/**
	 * Only sets a flag here; the real PushAgent registers the device with the push service.
	 */
	public void enable() {
		enabled = true;
	}

	public void setDebugMode(boolean debugMode) {
		this.debugMode = debugMode;
	}

	/**
	 * A tap on a news notification: opens PushActivity with the news id. Only an app that has
	 * started and enabled push gets notifications; returns whether this one was delivered.
	 */
	public static boolean deliver(Context context, String newsId) {
		PushAgent agent = getInstance(context);
		if (!agent.appStarted || !agent.enabled) {
			return false;
		}
		if (agent.debugMode) {
			Log.d("PushAgent", "deliver news " + newsId);
		}
		Intent intent = new Intent();
		intent.setClassName(context, PUSH_ACTIVITY);
		intent.putExtra(EXTRA_NEWS_ID, newsId);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
		return true;
	}
}
