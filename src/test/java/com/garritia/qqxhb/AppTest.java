/*
 * Shared setup and helpers for the Robolectric screen tests. Before each test it fixes the
 * environment and wraps the default ProxySelector. Every address the app requests is then recorded
 * in asked, and hosts named by offline fail as if unreachable; restoreNetwork puts the saved
 * selector back afterwards. Helpers start screens, follow the intents they start, and type and
 * click by view id. waitUntil runs the main looper while the app's requests run on other threads.
 * http reads the server directly and flags its thread, so its own requests stay out of asked.
 */
package com.garritia.qqxhb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.DataSetObserver;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.garritia.qqxhb.activity.LoginActivity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * The host's part for every run: Robolectric's SDK-sandbox flag, mounted external storage and a
 * last known location; then small helpers to start screens, wait for the backend stand-in's
 * replies and read what a screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	@Before
	public void host() {
		// Every sandbox feature flag reads as false, whatever its default.
		ReflectionHelpers.setStaticField(com.android.sdksandbox.flags.Flags.class, "FEATURE_FLAGS",
				new com.android.sdksandbox.flags.CustomFeatureFlags((name, def) -> false));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		LocationManager lm = (LocationManager) context().getSystemService(Context.LOCATION_SERVICE);
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(26.6);
		location.setLongitude(106.7);
		// The location manager then reports this fix as the last known GPS position.
		shadowOf(lm).simulateLocation(location);
	}

	/**
	 * The default selector as it was when the class loaded. Every request that is not refused
	 * falls through to it, and restoreNetwork puts it back.
	 */
	private static final ProxySelector NETWORK = ProxySelector.getDefault();
	/**
	 * Static and shared by all tests; watchNetwork empties it through online, so a host set
	 * offline never carries into the next test.
	 */
	private static final Set<String> down = ConcurrentHashMap.newKeySet();
	/** Every address the app asked for since the test began. */
	protected static final List<URI> asked = new CopyOnWriteArrayList<URI>();
	/** Set while the test itself asks the backend stand-in, past the app. */
	private static final ThreadLocal<Boolean> own = ThreadLocal.withInitial(() -> false);

	/**
	 * Requests go through a proxy selector that notes each address. For a host that is down it
	 * gives a proxy whose name no one can look up, so the request fails as without a network.
	 */
	@Before
	public void watchNetwork() {
		// Cleared for each test because the list is static.
		asked.clear();
		online();
		ProxySelector.setDefault(new ProxySelector() {
			@Override
			public List<Proxy> select(URI uri) {
				// The flag is per thread, so only requests made on the thread running http are
				// left out; requests from the app's own threads are always recorded.
				if (!own.get()) {
					asked.add(uri);
				}
				// A name under .invalid never resolves, so the connection fails before anything is
				// sent.
				return down.contains(uri.getHost())
						? List.of(new Proxy(Proxy.Type.HTTP, InetSocketAddress.createUnresolved("offline.invalid", 80)))
						: NETWORK.select(uri);
			}

			@Override
			public void connectFailed(URI uri, SocketAddress address, IOException e) {
			}
		});
	}

	@After
	public void restoreNetwork() {
		ProxySelector.setDefault(NETWORK);
	}

	/** Until online() or the test's end, requests to these hosts fail as without a network. */
	protected static void offline(String... hosts) {
		down.addAll(Arrays.asList(hosts));
	}

	protected static void online() {
		down.clear();
	}

	/** Counts the times the list's adapter tells its observers that its rows changed. */
	protected static int[] changes(ListView rows) {
		// An array, so the observer can count into it and the caller can read the total later. The
		// observer stays registered for the adapter's whole life.
		int[] told = { 0 };
		rows.getAdapter().registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				told[0]++;
			}
		});
		return told;
	}

	/** Fails if an address the app asked for since the test began carries a password. */
	protected static void noPasswordInAddresses() {
		// An empty list would pass the loop, so at least one request must have been made.
		assertFalse(asked.isEmpty());
		for (URI uri : asked) {
			// A missing query turns into the text "null", which passes.
			assertFalse(uri.toString(), String.valueOf(uri.getRawQuery()).contains("password="));
		}
	}

	protected static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	/** Runs the main looper until the condition holds, for at most 20 s. */
	protected static void waitUntil(BooleanSupplier condition) {
		// 400 rounds of 50 ms give the 20 s limit. Each round first runs the main looper's pending
		// tasks, so replies posted back from request threads are handled before the condition is
		// checked.
		for (int i = 0; i < 400; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		fail("condition not reached");
	}

	protected static <T extends Activity> T start(Class<T> cls) {
		return start(cls, new Intent(context(), cls));
	}

	protected static <T extends Activity> T start(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Waits for the screen that {@code from} opens next, checks its class and starts it. */
	protected static <T extends Activity> T follow(Activity from, Class<T> cls) {
		Intent intent = next(from);
		// Only the class name is compared; the intent is then started as it is, extras included.
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return start(cls, intent);
	}

	/** The next intent {@code from} started, waiting for it to come. */
	protected static Intent next(Activity from) {
		Intent[] found = new Intent[1];
		// The assignment inside the lambda keeps the intent that ended the wait.
		// getNextStartedActivity takes it off the queue, so each call sees the next intent.
		waitUntil(() -> (found[0] = shadowOf(from).getNextStartedActivity()) != null);
		return found[0];
	}

	protected static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	protected static void click(Activity activity, int id) {
		View view = activity.findViewById(id);
		assertNotNull(view);
		view.performClick();
	}

	/** Every text shown under {@code view}, in order. */
	protected static List<String> texts(View view) {
		List<String> texts = new ArrayList<String>();
		// A view that is INVISIBLE or GONE is skipped together with its whole subtree; the rest
		// are read depth first, parent before children.
		if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup && view.getVisibility() == View.VISIBLE) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				texts.addAll(texts(group.getChildAt(i)));
			}
		}
		return texts;
	}

	/** Logs in through the login screen and returns the screen it opens. */
	protected static Intent login(String user, String password) {
		LoginActivity login = start(LoginActivity.class);
		type(login, R.id.username, user);
		type(login, R.id.password, password);
		click(login, R.id.loginLayout);
		return next(login);
	}

	/** Registers a fresh member (password 123456) on the server and logs in through the login screen. */
	protected static Intent freshMember() {
		// nanoTime keeps the address unique across tests that share the server; the nickname is
		// its first 12 characters.
		String email = "m" + System.nanoTime() + "@example.com";
		// Registered by a direct request, not through the app; the password field carries a fixed
		// value, and login then types the plain password.
		http("http://server.example/api/member.php?op=reg_password&email=" + email + "&nickname=" + email.substring(0, 12)
				+ "&password=e14fcd72fc01736928c70c08a0328de5");
		return login(email, "123456");
	}

	/** The logged-in member as the app stores it. */
	protected static SharedPreferences userInfo() {
		return context().getSharedPreferences("userInfo", Context.MODE_PRIVATE);
	}

	/** Clicks the view and returns the text of the toast it brings. */
	protected static String toast(Activity activity, int id) {
		// Counting before the click means a toast whose text matches an earlier one still ends the
		// wait.
		int shown = ShadowToast.shownToastCount();
		click(activity, id);
		waitUntil(() -> ShadowToast.shownToastCount() > shown);
		return ShadowToast.getTextOfLatestToast();
	}

	/** What the backend stand-in answers now, read past the app. */
	protected static String http(String url) {
		// Set before the request and cleared in finally, so a failed read never leaves the
		// thread's later requests unrecorded.
		own.set(true);
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			try (InputStream in = connection.getInputStream()) {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				in.transferTo(out);
				return new String(out.toByteArray(), StandardCharsets.UTF_8);
			}
		} catch (Exception e) {
			// Any failure, including a host set offline, becomes unchecked, so callers and lambdas
			// need not declare it.
			throw new RuntimeException(e);
		} finally {
			own.set(false);
		}
	}
}
