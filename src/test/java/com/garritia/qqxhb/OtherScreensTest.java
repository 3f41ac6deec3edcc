/*
 * Covers screens reached in an unusual way: the first course, opened through the league centre's
 * course screen, and screens that are started directly because no other screen starts them. Each
 * check only finds an expected string among the texts of the screen's views, or a finishing state
 * after back. The praise host is also given a short search, to check that its clear icon empties
 * the field.
 */
package com.garritia.qqxhb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import com.garritia.qqxhb.activity.NewsDefualtActivity;
import com.garritia.qqxhb.activity.UCenterMessageActivity;
import com.garritia.qqxhb.activity.UserCenterCourseActivity;
import com.garritia.qqxhb.activity.UserCenterCourseFirstActivity;
import com.garritia.qqxhb.activity.UserCenterLeagueActivity;
import com.garritia.qqxhb.activity.UserCenterMyPointsOfPraiseActivity;

import org.junit.Test;

/**
 * The first-course screen, and the screens nothing in the app starts.
 */
public class OtherScreensTest extends AppTest {

	/**
	 * The league centre is started directly, without a login intent, and from there the course
	 * screen leads to the first course.
	 */
	@Test
	public void firstCourseOpensAndBackCloses() {
		UserCenterLeagueActivity league = start(UserCenterLeagueActivity.class);
		click(league, R.id.u_center_course_btn);
		UserCenterCourseActivity course = follow(league, UserCenterCourseActivity.class);
		click(course, R.id.the_first_courseLayout);
		UserCenterCourseFirstActivity first = follow(course, UserCenterCourseFirstActivity.class);
		// The first course's screen must show the the_first_course string somewhere among its view
		// texts.
		assertTrue(texts(first.getWindow().getDecorView()).contains(context().getString(R.string.the_first_course)));
		click(first, R.id.back);
		assertTrue(first.isFinishing());
	}

	@Test
	public void screensNothingStartsOpen() {
		// Each of these screens must at least show its title string, app_name for the news screen
		// and message for the message screen.
		assertTrue(texts(start(NewsDefualtActivity.class).getWindow().getDecorView()).contains(context().getString(R.string.app_name)));
		assertTrue(texts(start(UCenterMessageActivity.class).getWindow().getDecorView()).contains(context().getString(R.string.message)));

		// the praise list's host: its page loads the list; the clear-search icon clears
		UserCenterMyPointsOfPraiseActivity praise = start(UserCenterMyPointsOfPraiseActivity.class);
		View page = praise.findViewById(R.id.viewPager);
		// The pattern needs digits followed by 赞, the praise count a loaded item shows, so the
		// wait ends only once the pager's page has loaded the list.
		waitUntil(() -> texts(page).stream().anyMatch(text -> text.matches("\\d+赞")));
		type(praise, R.id.etSearch, "刘洋");
		click(praise, R.id.ivDeleteText);
		assertEquals("", ((EditText) praise.findViewById(R.id.etSearch)).getText().toString());
		click(praise, R.id.back);
		assertTrue(praise.isFinishing());
	}
}
