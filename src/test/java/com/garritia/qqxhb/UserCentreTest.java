/*
 * Logs in as a kind 0 member and as a kind 1 member through the login helper. It then drives the
 * user centre's tabbed pager, whose pages are lists held by their own activities, and the league
 * centre's menu, where each entry must open its matching screen. The user centre is built with an
 * ActivityController, so the test can pause, stop and destroy it and check that the page
 * activities follow. Both centres end by logging out, which finishes the screen and empties the
 * stored user info.
 */
package com.garritia.qqxhb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.garritia.qqxhb.activity.UCenterLoudspeakersActivity;
import com.garritia.qqxhb.activity.UCenterMeetingActivity;
import com.garritia.qqxhb.activity.UserCenterActivity;
import com.garritia.qqxhb.activity.UserCenterCourseActivity;
import com.garritia.qqxhb.activity.UserCenterLeagueActivity;
import com.garritia.qqxhb.activity.UserCenterPublicWelfareActivity;
import com.garritia.qqxhb.activity.UserInfoMainActivity;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * The member's user centre (kind 0) and the league centre (kind 1): comments and meetings pages,
 * the league menu, the league member's own page, logging out.
 */
public class UserCentreTest extends AppTest {

	@Test
	public void userCentre() {
		// buildActivity(...).setup() runs create, start, postCreate, resume and visible, and the
		// controller is kept for the later lifecycle steps.
		ActivityController<UserCenterActivity> controller = Robolectric
				.buildActivity(UserCenterActivity.class, login("li@example.com", "123456")).setup();
		UserCenterActivity centre = controller.get();
		View decor = centre.getWindow().getDecorView();
		// The comments page lists the seed member's comments with their articles' titles; the
		// meetings page sits next to it.
		waitUntil(() -> texts(decor).contains("支持一下1") && texts(decor).contains("团委工作例会"));
		List<String> texts = texts(decor);
		assertTrue(texts.contains("支持一下2"));
		assertTrue(texts.contains("头条新闻2"));
		assertTrue(texts.contains("小李"));
		assertTrue(texts.contains("建团纪念大会"));
		click(centre, R.id.u_center_meeting);
		assertEquals(1, ((ViewPager) centre.findViewById(R.id.viewPager)).getCurrentItem());
		click(centre, R.id.u_center_comment);
		assertEquals(0, ((ViewPager) centre.findViewById(R.id.viewPager)).getCurrentItem());

		// The pages' activities follow the screen: the current one is resumed, then paused, and
		// both are destroyed with it.
		ViewPager pager = (ViewPager) centre.findViewById(R.id.viewPager);
		Activity comments = (Activity) ArticleTest.inPages(pager, R.id.comment_List).getContext();
		Activity meetings = (Activity) ArticleTest.inPages(pager, R.id.meeting_List).getContext();
		assertTrue(meetings.isResumed());
		click(centre, R.id.exitLayout);
		assertTrue(centre.isFinishing());
		// The empty userInfo() after exitLayout is what marks the logout.
		assertTrue(userInfo().getAll().isEmpty());
		controller.pause();
		assertFalse(meetings.isResumed());
		controller.stop().destroy();
		assertTrue(comments.isDestroyed());
		assertTrue(meetings.isDestroyed());
	}

	@Test
	public void myCommentPages() throws Exception {
		Intent home = freshMember();
		// The MemberID comes from the stored user id. The stub server pages a member's comment
		// list by 20, so 40 comments fill exactly two pages.
		for (int n = 0; n < 40; n++) {
			http(GalleryTest.API + "comment&ArtID=96&IsName=1&Place=x&Content=c" + n + "&MemberID=" + userInfo().getInt("id", 0));
		}
		ViewGroup pager = (ViewGroup) start(UserCenterActivity.class, home).findViewById(R.id.viewPager);
		ArticleTest.commentPages((Activity) ArticleTest.inPages(pager, R.id.comment_List).getContext());
	}

	@Test
	public void leagueCentre() {
		UserCenterLeagueActivity league = start(UserCenterLeagueActivity.class, login("wang@example.com", "654321"));
		// entries and screens run in parallel: the button at index i must open the screen at the
		// same index.
		int[] entries = { R.id.u_center_meeting_btn, R.id.u_center_loudspeakers_btn, R.id.u_center_public_welfare_btn,
				R.id.u_center_course_btn };
		List<Class<? extends Activity>> screens = List.of(UCenterMeetingActivity.class, UCenterLoudspeakersActivity.class,
				UserCenterPublicWelfareActivity.class, UserCenterCourseActivity.class);
		for (int i = 0; i < entries.length; i++) {
			click(league, entries[i]);
			follow(league, screens.get(i));
		}

		// The own page shows both tabs: the member's comments and meetings.
		click(league, R.id.ren);
		UserInfoMainActivity own = follow(league, UserInfoMainActivity.class);
		View decor = own.getWindow().getDecorView();
		waitUntil(() -> texts(decor).contains("头条新闻1") && texts(decor).contains("青年志愿者培训"));
		// startsWith is needed because the server stores each seeded comment with its running
		// number appended to the seeded text.
		assertTrue(texts(decor).stream().anyMatch(text -> text.startsWith("写得很好")));
		assertTrue(texts(decor).contains("王老师"));
		click(own, R.id.u_center_meeting);
		assertEquals(1, ((ViewPager) own.findViewById(R.id.viewPager)).getCurrentItem());

		click(own, R.id.exitLayout);
		assertTrue(own.isFinishing());
		assertTrue(userInfo().getAll().isEmpty());
	}
}
