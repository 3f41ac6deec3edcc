/*
 * Drives the notices screen of a league member against the server that the http helper reaches.
 * openList logs member 3 in and opens the list, and each test works from there. readNotice pages
 * the list, opens and marks a notice, and returns to the list. forwardToPickedMembers picks
 * members in the sorted picker and forwards a notice to them. Server state is checked apart from
 * the screen by reading the list API directly, so ids always come from the adapter or the intents
 * rather than being fixed in the test.
 */
package com.garritia.qqxhb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.garritia.qqxhb.activity.ShowLoudspeakersActivity;
import com.garritia.qqxhb.activity.UCenterListSortActivity;
import com.garritia.qqxhb.activity.UCenterLoudspeakersActivity;
import com.garritia.qqxhb.activity.UserCenterLeagueActivity;
import com.garritia.qqxhb.sortlistview.SideBar;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/**
 * Notices of a league member: the list ten at a time, reading one and marking it read, picking
 * members and forwarding it to them.
 */
public class NoticeTest extends AppTest {

	/** Member 3's login and the md5 of member 3's and member 4's passwords. */
	static final String ZHAO = "zhao@example.com", PW3 = "e80b5017098950fc58aad83c8c14978e",
			PW4 = "96e79218965eb72c92a549dd5a330112";

	/**
	 * Follows one unread notice from the list to its page and back, checking both the row's icon
	 * and the server's read flag before and after it is marked.
	 */
	@Test
	public void readNotice() throws Exception {
		UCenterLoudspeakersActivity list = openList();
		ListView rows = (ListView) list.findViewById(R.id.loudspeakers_List);
		View all = list.findViewById(R.id.already_all);
		// The first load holds one page of 10 rows, and the end-of-list marker stays hidden until
		// a later page ends the list.
		assertEquals(10, rows.getAdapter().getCount());
		assertEquals(View.GONE, all.getVisibility());
		// told[0] is read once the next page has arrived, and it must be 1: one page gives one
		// change reported to the list.
		int[] told = changes(rows);
		ScrollView scroll = (ScrollView) list.findViewById(R.id.scrollView);
		// The offset is far beyond the content, so the scroll lands at the bottom, and reaching
		// the bottom is what loads page 2.
		scroll.scrollTo(0, 100000);
		waitUntil(() -> rows.getAdapter().getCount() > 10);
		assertEquals(1, told[0]);
		// After page 2 the marker shows, so the server's list for member 3 must end within two
		// pages; isRead relies on the same two-page bound.
		assertEquals(View.VISIBLE, all.getVisibility());

		int unread = 0;
		// Finds the first item whose "isRead" flag is false; the loop stops at the adapter's count
		// when every item is read, which the next assertion rejects.
		while (unread < rows.getAdapter().getCount() && (Boolean) ((Map<?, ?>) rows.getAdapter().getItem(unread)).get("isRead")) {
			unread++;
		}
		assertTrue("an unread notice", unread < rows.getAdapter().getCount());
		String id = (String) ((Map<?, ?>) rows.getAdapter().getItem(unread)).get("noticeid");
		// A row has a child view only once it is laid out; waiting until every item has one makes
		// getChildAt(unread) the same item as adapter position unread.
		waitUntil(() -> rows.getChildCount() == rows.getAdapter().getCount());
		View row = rows.getChildAt(unread);
		assertEquals(R.drawable.u_center_loudspeakers_date_img_s, icon(row));
		assertFalse(isRead(id));
		// The notice's page can't be reached: it is not opened.
		offline("notices.example");
		rows.performItemClick(row, unread, unread);
		// getNextStartedActivity takes the intent off the queue, so an empty queue here means the
		// offline click started nothing, and the later next(list) sees only the online click.
		assertNull(shadowOf(list).getNextStartedActivity());
		online();
		rows.performItemClick(row, unread, unread);

		Intent open = next(list);
		ShowLoudspeakersActivity show = start(ShowLoudspeakersActivity.class, open);
		// The page is built from the adapter's noticeid on the notices host with op=info, so the
		// screen and the server must refer to the same notice.
		String page = "http://notices.example/api/notice.php?op=info&ID=" + id;
		assertEquals(page, shadowOf((WebView) show.findViewById(R.id.show_loudspeakers)).getLastLoadedUrl());
		// The server's page must contain the row's title, which ties the clicked row to the page
		// loaded.
		assertTrue(http(page).contains(((TextView) row.findViewById(R.id.title)).getText()));
		TextView mark = (TextView) show.findViewById(R.id.isReadText);
		assertEquals("未阅", mark.getText().toString());
		mark.performClick();
		waitUntil(() -> "已阅".equals(mark.getText().toString()));
		assertTrue(isRead(id));

		click(show, R.id.back);
		// Back ends the notice screen with result code 1, and handing that result to the list is
		// what redraws the row with the read icon.
		assertEquals(1, shadowOf(show).getResultCode());
		shadowOf(list).receiveResult(open, 1, shadowOf(show).getResultIntent());
		assertEquals(R.drawable.u_center_loudspeakers_date_img, icon(row));
		noPasswordInAddresses();

		// Pulled down, the list lets go of its rows at once, then shows page 1 again.
		scroll.scrollTo(0, 0);
		NewsListTest.pull(list.findViewById(R.id.refreshable_view));
		// Checked right after the pull, before any reply can arrive: the rows are gone at once,
		// and page 1's 10 rows come back later.
		assertEquals(0, rows.getCount());
		waitUntil(() -> rows.getCount() == 10);
	}

	/**
	 * Opens the first notice, shows that forwarding with nobody picked is refused, then picks two
	 * members in the picker and forwards the notice to them.
	 */
	@Test
	public void forwardToPickedMembers() throws Exception {
		UCenterLoudspeakersActivity list = openList();
		ListView rows = (ListView) list.findViewById(R.id.loudspeakers_List);
		rows.performItemClick(rows.getChildAt(0), 0, 0);
		ShowLoudspeakersActivity show = follow(list, ShowLoudspeakersActivity.class);
		int id = Integer.parseInt(show.getIntent().getStringExtra("noticeid"));
		click(show, R.id.approveLinearLayout);
		waitUntil(() -> "请选择用户,用户不能为空".equals(ShadowToast.getTextOfLatestToast()));

		// The device's Back leaves the picker without data; the notice screen goes on.
		click(show, R.id.userimgbtn);
		Intent pick = next(show);
		assertEquals(id, pick.getIntExtra("NoticeID", 0));
		// The picker left with Back hands its result code and intent straight to the notice
		// screen, which must accept them and stay usable, since the picker is opened again right
		// after.
		UCenterListSortActivity backed = start(UCenterListSortActivity.class, pick);
		backed.onBackPressed();
		shadowOf(show).receiveResult(pick, shadowOf(backed).getResultCode(), shadowOf(backed).getResultIntent());
		click(show, R.id.userimgbtn);
		UCenterListSortActivity picker = start(UCenterListSortActivity.class, next(show));
		ListView members = (ListView) picker.findViewById(R.id.country_lvcountry);
		// The wait needs both three items and three child views, so that getChildAt below matches
		// the adapter's positions.
		waitUntil(() -> members.getAdapter().getCount() == 3 && members.getChildCount() == 3);
		// The members come sorted under their section letters C, W and Z.
		assertEquals("[C, 陈雷, , W, 王芳, , Z, 赵强, ]", texts(members).toString());

		// A tick made while a search filters the list stays with its member.
		type(picker, R.id.filter_edit, "wang");
		waitUntil(() -> members.getChildCount() == 1);
		assertEquals("[W, 王芳, ]", texts(members).toString());
		members.getChildAt(0).findViewById(R.id.user_cbx).performClick();
		type(picker, R.id.filter_edit, "");
		waitUntil(() -> members.getChildCount() == 3);
		// With the filter cleared, that member is back at position 1 of C, W, Z and is still
		// ticked.
		assertTrue(((CheckBox) members.getChildAt(1).findViewById(R.id.user_cbx)).isChecked());

		SideBar bar = (SideBar) picker.findViewById(R.id.sidrbar);
		// The touch lands at 25.5/27 of the bar's height, a point the test expects to select Z;
		// the dialog view then shows the letter and the list selects position 2.
		float y = bar.getHeight() * 25.5f / 27;
		bar.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 5, y, 0));
		assertEquals("Z", ((TextView) picker.findViewById(R.id.dialog)).getText().toString());
		assertEquals(2, members.getSelectedItemPosition());

		// Ticks 陈雷 at position 0, and ticks 赵强 at position 2 on and off again, so only 陈雷 and 王芳
		// stay picked.
		members.getChildAt(0).findViewById(R.id.user_cbx).performClick();
		members.getChildAt(2).findViewById(R.id.user_cbx).performClick();
		members.getChildAt(2).findViewById(R.id.user_cbx).performClick();
		assertTrue(((CheckBox) members.getChildAt(0).findViewById(R.id.user_cbx)).isChecked());
		click(picker, R.id.determine);
		Intent picked = shadowOf(picker).getResultIntent();
		// The picked ids come back as 4 and 2 in that order, for 陈雷 and 王芳; 赵强, ticked twice, is
		// left out.
		assertEquals(List.of(4, 2), picked.getIntegerArrayListExtra("idlist"));

		// With result code 1 the notice screen takes the picked members and lists their names in
		// the comment field, in the same order as the ids.
		shadowOf(show).receiveResult(pick, 1, picked);
		assertEquals("[陈雷, 王芳]", ((TextView) show.findViewById(R.id.commentEdit)).getText().toString());
		click(show, R.id.approveLinearLayout);
		waitUntil(() -> "已转发给2人".equals(ShadowToast.getTextOfLatestToast()));
		// Member 4 is one of those picked, so the forwarded notice must appear on page 1 or 2 of
		// member 4's own list.
		String forwarded = http("http://server.example/api/notice.php?op=list&memberid=4&password=" + PW4 + "&page=1")
				+ http("http://server.example/api/notice.php?op=list&memberid=4&password=" + PW4 + "&page=2");
		assertTrue(forwarded.contains("\"ID\":\"" + id + "\""));
		noPasswordInAddresses();
	}

	/** Logs member 3 in through the app and opens the notices from the league centre. */
	static UCenterLoudspeakersActivity openList() {
		// Member 3 is a league member, so the login intent must point at the league centre and not
		// at another home screen.
		Intent home = login(ZHAO, "abcdef");
		assertEquals(UserCenterLeagueActivity.class.getName(), home.getComponent().getClassName());
		UserCenterLeagueActivity league = start(UserCenterLeagueActivity.class, home);
		click(league, R.id.u_center_loudspeakers_btn);
		UCenterLoudspeakersActivity list = follow(league, UCenterLoudspeakersActivity.class);
		ListView rows = (ListView) list.findViewById(R.id.loudspeakers_List);
		// Waits for the adapter and at least one laid-out row, so callers can use getChildAt(0) at
		// once.
		waitUntil(() -> rows.getAdapter() != null && rows.getChildCount() > 0);
		return list;
	}

	static int icon(View row) {
		// Robolectric's shadow keeps the resource id a drawable was created from, which lets the
		// test tell the read and unread date images apart.
		return shadowOf(row.findViewById(R.id.u_center_loudspeakers_date_img).getBackground()).getCreatedFromResId();
	}

	/** The read flag member 3's notice list on the server gives the notice. */
	static boolean isRead(String id) throws Exception {
		// Only pages 1 and 2 are scanned; a notice on neither fails with an AssertionError instead
		// of returning false.
		for (int page = 1; page <= 2; page++) {
			JSONArray r = new JSONObject(http("http://server.example/api/notice.php?op=list&memberid=3&password="
					+ PW3 + "&page=" + page)).getJSONArray("R");
			for (int i = 0; i < r.length(); i++) {
				if (id.equals(r.getJSONObject(i).getString("ID"))) {
					return r.getJSONObject(i).getBoolean("IsRead");
				}
			}
		}
		throw new AssertionError("no notice " + id);
	}
}
