/*
 * Drives the login and sign-up screens against the test server and checks what user info holds
 * after each path. Each step goes through the AppTest helpers, such as start, type, toast, follow,
 * login and http. A platform sign-in is driven by setting a UMSocialService account before tapping
 * that platform's button. memberName reads the server's member list to check the name a new member
 * got. forgetAccounts clears those accounts after every test, so none is carried into the next.
 */
package com.garritia.qqxhb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.garritia.qqxhb.activity.LoginActivity;
import com.garritia.qqxhb.activity.RegisterActivity;
import com.garritia.qqxhb.activity.Tg_RegisterActivity;
import com.garritia.qqxhb.activity.UserCenterActivity;
import com.garritia.qqxhb.activity.UserCenterLeagueActivity;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMSocialService;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;

/**
 * Logging in by e-mail and password and through QQ, Sina and Tencent Weibo; signing up by form
 * and on the web page.
 */
public class LoginTest extends AppTest {

	/**
	 * Indexed in step with the buttons, keys and uids arrays in platformLogin: 0 is QQ, 1 Sina, 2
	 * Tencent Weibo.
	 */
	private static final SHARE_MEDIA[] PLATFORMS = { SHARE_MEDIA.QQ, SHARE_MEDIA.SINA, SHARE_MEDIA.TENCENT };

	@After
	public void forgetAccounts() {
		// Runs after every test, a failed one included, so an account set in platformLogin is
		// never seen by a later test.
		for (SHARE_MEDIA platform : PLATFORMS) {
			UMSocialService.setAccount(platform, null, null);
		}
	}

	@Test
	public void emailLogin() {
		LoginActivity login = start(LoginActivity.class);
		// With both fields empty, login first asks for the username; once the username is typed,
		// it asks for the password.
		assertEquals(context().getString(R.string.login_username), toast(login, R.id.loginLayout));
		type(login, R.id.username, "li@example.com");
		assertEquals(context().getString(R.string.login_password), toast(login, R.id.loginLayout));
		type(login, R.id.password, "654321");
		// A wrong password gives the server's error, starts no screen and stores no id.
		assertEquals("用户名或密码错误", toast(login, R.id.loginLayout));
		assertNull(shadowOf(login).getNextStartedActivity());
		assertFalse(userInfo().contains("id"));

		// Seed members: the first account leads to the user centre, the second, of kindtype 1, to
		// the league centre.
		assertEquals(UserCenterActivity.class.getName(), login("li@example.com", "123456").getComponent().getClassName());
		assertEquals(1, userInfo().getInt("id", 0));
		assertEquals("e14fcd72fc01736928c70c08a0328de5", userInfo().getString("password", null));
		assertEquals(UserCenterLeagueActivity.class.getName(), login("wang@example.com", "654321").getComponent().getClassName());
		assertEquals(1, userInfo().getInt("kindtype", 0));
		noPasswordInAddresses();
	}

	@Test
	public void platformLogin() throws Exception {
		LoginActivity login = start(LoginActivity.class);
		click(login, R.id.qq_image);
		// With no QQ account set, the tap leads nowhere; the main looper is idled first so that
		// posted callbacks have run before the checks.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertNull(shadowOf(login).getNextStartedActivity());
		assertFalse(userInfo().contains("id"));

		int[] buttons = { R.id.qq_image, R.id.weibo_image, R.id.tencent_wb_image };
		String[] keys = { "qq", "sina", "tencent_wb" };
		// nanoTime makes the Sina and Tencent uids differ from run to run, so each run makes new
		// members.
		String fresh = "" + System.nanoTime();
		// The seed's QQ member is found; the Sina and Tencent Weibo accounts are new members.
		String[] uids = { "10001", "s" + fresh, "t" + fresh };
		for (int i = 0; i < 3; i++) {
			// A screen name holding characters that a query reserves.
			UMSocialService.setAccount(PLATFORMS[i], uids[i], "微博 " + uids[i] + "&好友+1");
			login = start(LoginActivity.class);
			click(login, buttons[i]);
			UserCenterActivity centre = follow(login, UserCenterActivity.class);
			int id = userInfo().getInt("id", 0);
			assertEquals(uids[i], userInfo().getString(keys[i], null));
			if (i == 0) {
				// Seed member 5 holds QQ uid 10001 and nickname QQ小明, while a newly made member
				// must get an id above 5.
				assertEquals(5, id);
				assertEquals("QQ小明", userInfo().getString("nickname", null));
			} else {
				assertTrue(id > 5);
				assertEquals("微博 " + uids[i] + "&好友+1", memberName(id));
			}
			// Logging out forgets the platform's sign-in as well as the stored member.
			click(centre, R.id.exitLayout);
			assertTrue(centre.isFinishing());
			// Logging out empties user info completely, not just the id.
			assertTrue(userInfo().getAll().isEmpty());
			assertFalse(UMSocialService.isVerified(PLATFORMS[i]));
		}
	}

	static String memberName(int id) throws Exception {
		// Member IDs come back as strings, so the int is compared as text; returns null if no
		// entry matches, which makes the caller's equality check fail.
		JSONArray members = new JSONObject(http("http://server.example/api/member.php?op=list")).getJSONArray("R");
		for (int i = 0; i < members.length(); i++) {
			if (members.getJSONObject(i).getString("ID").equals("" + id)) {
				return members.getJSONObject(i).getString("Name");
			}
		}
		return null;
	}

	@Test
	public void registerForm() {
		LoginActivity login = start(LoginActivity.class);
		click(login, R.id.register_layout);
		RegisterActivity register = follow(login, RegisterActivity.class);
		String email = "r" + System.nanoTime() + "@example.com";
		// Each row holds an e-mail, a nickname, a password and the name of the expected string
		// resource. Each row fixes the field the row before it failed on. Passwords of 5 and 17
		// characters both fail the length check. The last row has every field valid but the
		// agreement unticked.
		String[][] checks = { { "", "新人", "123456", "email_null_msg" }, { "r@example", "新人", "123456", "email_check_msg" },
				{ email, "", "123456", "nicheng_null_msg" }, { email, "新人", "", "pwd_null_msg" },
				{ email, "新人", "12345", "pwd_length_msg" }, { email, "新人", "12345678901234567", "pwd_length_msg" },
				{ email, "新人", "123456", "agreement_check_msg" } };
		for (String[] check : checks) {
			type(register, R.id.r_email, check[0]);
			type(register, R.id.r_nicheng, check[1]);
			type(register, R.id.r_pwd, check[2]);
			// The message is resolved by resource name at run time, since the names are data in
			// the table.
			int message = context().getResources().getIdentifier(check[3], "string", context().getPackageName());
			assertEquals(context().getString(message), toast(register, R.id.registerLayout));
		}
		((CheckBox) register.findViewById(R.id.agreement)).setChecked(true);
		type(register, R.id.r_email, "li@example.com");
		// An e-mail already in the seed is refused, and the form stays visible.
		assertEquals("该邮箱已被注册", toast(register, R.id.registerLayout));
		assertEquals(View.VISIBLE, register.findViewById(R.id.registerShow).getVisibility());

		// A nickname holding characters that a query reserves, then logging in by it.
		String nickname = "新人 & 朋友+" + email.substring(1, 8);
		type(register, R.id.r_email, email);
		type(register, R.id.r_nicheng, nickname);
		click(register, R.id.registerLayout);
		// Registration answers asynchronously, so the test polls until the success layout shows
		// and then checks that the form is hidden.
		waitUntil(() -> register.findViewById(R.id.registerMsgLayout).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, register.findViewById(R.id.registerShow).getVisibility());
		assertEquals("注册成功，请用邮箱或昵称登录", ((TextView) register.findViewById(R.id.register_success_msg)).getText().toString());
		// Login accepts the nickname in place of the e-mail, with the nickname's reserved
		// characters intact.
		assertEquals(UserCenterActivity.class.getName(), login(nickname, "123456").getComponent().getClassName());
		assertEquals(nickname, userInfo().getString("nickname", null));
		assertEquals(email, userInfo().getString("email", null));
		noPasswordInAddresses();
	}

	@Test
	public void webRegister() throws Exception {
		LoginActivity login = start(LoginActivity.class);
		click(login, R.id.tg_register_layout);
		Tg_RegisterActivity web = follow(login, Tg_RegisterActivity.class);
		// The WebView's shadow only records the address it was given, so the page is fetched with
		// http to check its form.
		String page = shadowOf((WebView) web.findViewById(R.id.register_info)).getLastLoadedUrl();
		assertEquals("https://app-server.example/api/reg.php", page);
		String form = http(page);
		assertTrue(form.contains("<form method=\"post\" action=\"reg.php\">"));
		for (String field : new String[] { "email", "nickname", "password" }) {
			assertTrue(form.contains("name=\"" + field + "\""));
		}

		// What the page's form posts when the member fills it in and taps 注册.
		String email = "w" + System.nanoTime() + "@example.com";
		// reg.php is resolved against the page's address, as the form's relative action would be.
		HttpURLConnection post = (HttpURLConnection) new URL(new URL(page), "reg.php").openConnection();
		post.setDoOutput(true);
		post.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		try (OutputStream out = post.getOutputStream()) {
			// Values are URL-encoded in UTF-8, the way a browser sends a url-encoded form.
			out.write(("email=" + URLEncoder.encode(email, "UTF-8") + "&nickname=" + URLEncoder.encode("网页新人", "UTF-8")
					+ "&password=abc123").getBytes(StandardCharsets.UTF_8));
		}
		assertTrue(new String(post.getInputStream().readAllBytes(), StandardCharsets.UTF_8).contains("注册成功"));
		click(web, R.id.back);
		assertTrue(web.isFinishing());

		// A member made through the web page can log in from the app.
		assertEquals(UserCenterActivity.class.getName(), login(email, "abc123").getComponent().getClassName());
		assertEquals("网页新人", userInfo().getString("nickname", null));
	}
}
