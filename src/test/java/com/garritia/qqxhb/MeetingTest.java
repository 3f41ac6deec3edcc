/*
 * Tests the meetings of both centres against the shared server. A fresh member signs in to meeting
 * 2 from the user centre's tab. The league centre's screen then lists three meetings with that
 * sign-in shown, opens a meeting's page, refuses a wrong code and then signs in to meeting 1 by
 * its own code. scan draws a QR code to the file the scanner reads, runs CaptureActivity from the
 * started intent and feeds its result back, so every sign-in goes through the real result path.
 * Finally the server's own list confirms meetings 1 and 2 are joined and meeting 3 is not.
 */
package com.garritia.qqxhb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.garritia.qqxhb.activity.ShowInfoActivity;
import com.garritia.qqxhb.activity.UCenterMeetingActivity;
import com.garritia.qqxhb.activity.UserCenterActivity;
import com.garritia.qqxhb.activity.UserCenterLeagueActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.client.android.CaptureActivity;
import com.google.zxing.client.j2se.MatrixToImageWriter;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.File;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/**
 * The meetings of the user centre and the league centre: the list, a meeting's page, signing in by
 * scanning the meeting's code.
 */
public class MeetingTest extends AppTest {

	@Test
	public void meetings() throws Exception {
		// A fresh member, so that the sign-ins are new on the shared server. Sign-up makes members of
		// kind 0, for whom the app opens the user centre; its 会议 tab embeds the meetings page.
		Intent home = freshMember();
		assertEquals(UserCenterActivity.class.getName(), home.getComponent().getClassName());
		UserCenterActivity centre = start(UserCenterActivity.class, home);
		click(centre, R.id.u_center_meeting);
		// The tab's list sits inside one of the pager's pages and is found there by id.
		ListView tab = (ListView) ArticleTest.inPages((ViewGroup) centre.findViewById(R.id.viewPager), R.id.meeting_List);
		// The server has three meetings, and their rows appear only after the load.
		waitUntil(() -> tab.getChildCount() == 3);
		Button second = (Button) tab.getChildAt(1).findViewById(R.id.u_center_my_sign_in_btn);
		// Row 1 is meeting 2, signed in with its own code.
		scan(centre, second, "2");
		waitUntil(() -> "已签到".equals(second.getText().toString()));

		// The league centre's meetings screen reads the member from the stored sign-in.
		UserCenterLeagueActivity league = start(UserCenterLeagueActivity.class);
		click(league, R.id.u_center_meeting_btn);
		UCenterMeetingActivity meetings = follow(league, UCenterMeetingActivity.class);
		ListView list = (ListView) meetings.findViewById(R.id.meeting_List);
		waitUntil(() -> list.getChildCount() == 3);
		// Each row's texts are date, title and button label; only the meeting signed in from the
		// user centre shows 已签到.
		assertEquals(List.of("05.06", "团委工作例会", "我要签到"), texts(list.getChildAt(0)));
		assertEquals(List.of("06.12", "青年志愿者培训", "已签到"), texts(list.getChildAt(1)));
		assertEquals(List.of("07.01", "建团纪念大会", "我要签到"), texts(list.getChildAt(2)));

		list.performItemClick(list.getChildAt(0), 0, 0);
		ShowInfoActivity info = follow(meetings, ShowInfoActivity.class);
		String page = shadowOf((WebView) info.findViewById(R.id.show_info)).getLastLoadedUrl();
		// A row tap opens the meeting's page by the meeting's ID.
		assertEquals("http://meeting.example/api/meeting.php?op=info&ID=1", page);
		assertTrue(http(page).contains("团委工作例会"));

		// A code of another meeting signs nothing in; the meeting's own code does.
		Button button = (Button) list.getChildAt(0).findViewById(R.id.u_center_my_sign_in_btn);
		scan(meetings, button, "2");
		// Meeting 1's button given code 2 is refused with this toast.
		waitUntil(() -> "签到失败,您扫描的内容已签到不符合！".equals(ShadowToast.getTextOfLatestToast()));
		scan(meetings, button, "1");
		waitUntil(() -> "已签到".equals(button.getText().toString()));
		assertEquals("签到成功", ShadowToast.getTextOfLatestToast());
		// Its rows bound and laid out again, each keeps its own state.
		((BaseAdapter) list.getAdapter()).notifyDataSetChanged();
		// Waits until no layout is pending, so getChildAt reads the rows as bound again.
		waitUntil(() -> !list.isLayoutRequested());
		assertEquals(List.of("05.06", "团委工作例会", "已签到"), texts(list.getChildAt(0)));
		assertEquals(List.of("07.01", "建团纪念大会", "我要签到"), texts(list.getChildAt(2)));
		// The server is asked directly with the stored id and password: entries 0 and 1 are
		// joined, entry 2 is not.
		JSONArray joined = new JSONObject(http("http://server.example/api/meeting.php?op=list&memberid="
				+ userInfo().getInt("id", 0) + "&password=" + userInfo().getString("password", null))).getJSONArray("R");
		for (int i = 0; i < 3; i++) {
			assertEquals(i < 2, joined.getJSONObject(i).getBoolean("isCome"));
		}
		noPasswordInAddresses();

		// Pulled down, the list lets go of its rows at once, then shows them again.
		NewsListTest.pull(meetings.findViewById(R.id.refreshable_view));
		// The count is 0 straight after the pull, before the reload brings the three rows back.
		assertEquals(0, list.getCount());
		waitUntil(() -> list.getChildCount() == 3);
	}

	/**
	 * Taps the sign-in button with a QR code of {@code text} before the scanner's camera; the
	 * scanner's result goes to {@code screen}, the activity that started it.
	 */
	private static void scan(Activity screen, Button button, String text) throws Exception {
		// CaptureActivity reads the code from this file under external storage, so the parent
		// folders are created first.
		File image = new File(Environment.getExternalStorageDirectory(), CaptureActivity.SCAN_IMAGE);
		image.getParentFile().mkdirs();
		// Writes a 200 by 200 PNG QR code of the text.
		MatrixToImageWriter.writeToPath(new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200), "PNG", image.toPath());
		button.performClick();
		Intent intent = next(screen);
		assertEquals(CaptureActivity.class.getName(), intent.getComponent().getClassName());
		CaptureActivity capture = start(CaptureActivity.class, intent);
		// Robolectric doesn't deliver the result by itself, so the capture's result code and
		// intent are handed to the screen's onActivityResult.
		shadowOf(screen).receiveResult(intent, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
	}
}
