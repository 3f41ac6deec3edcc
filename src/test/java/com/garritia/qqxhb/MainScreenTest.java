/*
 * Checks the main screen reached from the welcome screen. Tabs are built from the server's news
 * types, and each tab's list loads only when it is first shown. Other tests cover the tag popup,
 * the user button that opens login or a centre by member kind, and the ad dialog's buttons. main()
 * follows the welcome screen's own start of MainActivity, so that screen gets the extras the
 * welcome screen gives it. Loads are asynchronous, so every check polls with waitUntil instead of
 * reading right after an action.
 */
package com.garritia.qqxhb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;

import com.garritia.qqxhb.activity.LoginActivity;
import com.garritia.qqxhb.activity.MainActivity;
import com.garritia.qqxhb.activity.NewsActivity;
import com.garritia.qqxhb.activity.UCenterIWantTheSunNewsEditInfoActivity;
import com.garritia.qqxhb.activity.UserCenterActivity;
import com.garritia.qqxhb.activity.UserCenterLeagueActivity;
import com.garritia.qqxhb.activity.UserCenterMyPointsOfPraiseListActivity;
import com.garritia.qqxhb.activity.WelcomeActivity;
import com.garritia.qqxhb.core.base.BaseConstant;

import java.io.File;
import java.net.URLEncoder;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

/**
 * The main screen: tabs from the news types, each loaded when first shown, the tag menu, the user
 * button, the ad dialog, and what it keeps for the next start (news types, ad image).
 */
public class MainScreenTest extends AppTest {

	private static MainActivity main() {
		return follow(start(WelcomeActivity.class), MainActivity.class);
	}

	@Test
	public void tabsFromNewsTypesEachLoadedWhenFirstShown() {
		MainActivity main = main();
		RadioGroup tabs = (RadioGroup) main.findViewById(R.id.radioGroup);
		assertEquals(Arrays.asList("头条", "态度", "黔青", "科创", "乐活", "乐摄"), texts(tabs));
		View pager = main.findViewById(R.id.viewPager);
		// Only the first tab fills at first; the second tab's articles appear once its radio
		// button is tapped.
		waitUntil(() -> texts(pager).contains("头条新闻5"));
		assertFalse(texts(pager).toString().contains("态度新闻"));
		tabs.getChildAt(1).performClick();
		waitUntil(() -> texts(pager).contains("态度新闻5"));
	}

	@Test
	public void nextStartTakesSavedNewsTypesAndAdImage() {
		File image = new File(BaseConstant.FILE_PATH + "/cache/welcome.jpg");
		// Deleted first, so the first start finds no saved image, whatever earlier tests left
		// behind.
		image.delete();
		// the host's part: free space on the mounted storage
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
		WelcomeActivity first = start(WelcomeActivity.class);
		follow(first, MainActivity.class);
		// The first start, with no saved image, shows the background view.
		assertEquals(View.VISIBLE, first.findViewById(R.id.show_image_background).getVisibility());
		SharedPreferences saved = context().getSharedPreferences("newsInfo", Context.MODE_PRIVATE);
		// The news types and the image are both written in the background, and the second start
		// relies on both.
		waitUntil(() -> saved.contains("newstype") && image.length() > 0);

		WelcomeActivity welcome = start(WelcomeActivity.class);
		MainActivity main = follow(welcome, MainActivity.class);
		// The second start hands MainActivity the saved news types, which equal what the server
		// returns now.
		assertEquals(http(BaseConstant.URL + "api/news_api.php?op=newstype"), main.getIntent().getStringExtra("info"));
		assertEquals(6, ((RadioGroup) main.findViewById(R.id.radioGroup)).getChildCount());
		// With the image saved, the background is hidden and the saved image, 240 pixels wide, is
		// shown.
		assertEquals(View.GONE, welcome.findViewById(R.id.show_image_background).getVisibility());
		ImageView shown = (ImageView) welcome.findViewById(R.id.show_image);
		assertEquals(240, ((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth());
	}

	@Test
	public void tagMenuOpensTagNews() throws Exception {
		MainActivity main = main();
		click(main, R.id.btn_left);
		// The popup is reached through the application's shadow, which keeps the latest shown
		// popup window.
		PopupWindow menu = shadowOf(main.getApplication()).getLatestPopupWindow();
		assertTrue(menu.isShowing());
		LinearLayout rows = (LinearLayout) menu.getContentView().findViewById(R.id.popuptWindowLayout);
		// The tag rows are added only after a request, so the test waits before reading them.
		waitUntil(() -> rows.getChildCount() > 0);
		assertEquals(Arrays.asList("校园", "公益", "青年"), texts(rows));
		rows.getChildAt(0).performClick();
		assertFalse(menu.isShowing());

		// The tap starts the tag news screen with the tag as an extra, and starting it from that
		// intent runs the tag query.
		Intent intent = next(main);
		assertEquals("校园", intent.getStringExtra("tag"));
		NewsActivity news = start(NewsActivity.class, intent);
		// Row 4 of the server's first page for the tag must appear on the screen.
		String list = http(BaseConstant.URL + "api/news_api.php?op=list&page=1&Tag=" + URLEncoder.encode("校园", "UTF-8"));
		String row = new JSONObject(list).getJSONArray("R").getJSONObject(4).getString("Title");
		waitUntil(() -> texts(news.getWindow().getDecorView()).contains(row));
	}

	@Test
	public void userButtonOpensLoginOrUserCentreByKind() {
		MainActivity main = main();
		// With no member stored, the button leads to login.
		click(main, R.id.btn_right);
		LoginActivity login = follow(main, LoginActivity.class);
		type(login, R.id.username, "li@example.com");
		type(login, R.id.password, "123456");
		click(login, R.id.loginLayout);
		// Takes the activity that login started, so the follow on main below reads the one started
		// by the button.
		next(login);
		click(main, R.id.btn_right);
		follow(main, UserCenterActivity.class);

		// Switching the stored member to the kind-1 account makes the same button open the league
		// centre.
		login("wang@example.com", "654321");
		click(main, R.id.btn_right);
		follow(main, UserCenterLeagueActivity.class);
	}

	@Test
	public void adDialogOpensPraiseListAndNewsTipForm() {
		MainActivity main = main();
		click(main, R.id.small_ad);
		// ShadowDialog keeps the latest shown dialog, which is the ad dialog opened by the tap.
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		dialog.findViewById(R.id.positiveButton).performClick();
		UserCenterMyPointsOfPraiseListActivity praise = follow(main, UserCenterMyPointsOfPraiseListActivity.class);
		ListView list = (ListView) praise.findViewById(R.id.u_center_my_points_of_praise_List);
		waitUntil(() -> list.getCount() > 0);

		dialog.findViewById(R.id.negativeButton).performClick();
		follow(main, UCenterIWantTheSunNewsEditInfoActivity.class);
		// The close button dismisses the dialog.
		dialog.findViewById(R.id.closeButton).performClick();
		assertFalse(dialog.isShowing());
	}
}
