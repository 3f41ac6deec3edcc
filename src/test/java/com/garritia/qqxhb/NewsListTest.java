/*
 * Tests the news list screen for type 7: slides above the rows, with article, gallery and topic
 * rows, read colouring, page 2 at the bottom, pull-to-refresh, and the two-Back exit. list()
 * builds the intent the way MainActivity does for a first page, fetching page 1 into the newsInfo
 * extra, so the rows are there without waiting. getCount is one more than the article rows because
 * position 0 is not an article, so article rows start at position 1. pull is shared with
 * MeetingTest for its own list.
 */
package com.garritia.qqxhb;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.garritia.qqxhb.activity.NewsActivity;
import com.garritia.qqxhb.activity.NewsImageInfoActivity;
import com.garritia.qqxhb.activity.NewsInfoActivity;

import java.security.Permission;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/**
 * The news list of type 7 (头条, 25 articles): page 1 gives 4 slides and 16 rows (articles 5-20),
 * page 2 the last 5; the seed makes article 7 a gallery and article 10 a topic (公益).
 */
public class NewsListTest extends AppTest {

	/** A news type's list, started with the extras MainActivity gives its first page. */
	static NewsActivity list(String typeId) {
		Intent intent = new Intent(context(), NewsActivity.class);
		intent.putExtra("type", 1);
		intent.putExtra("ID", typeId);
		intent.putExtra("showFlag", 1);
		// Page 1 is fetched here and passed in, so the list shows it as soon as it starts.
		intent.putExtra("newsInfo", http("http://server.example/api/news_api.php?op=list&page=1&NewsTypeID=" + typeId));
		return start(NewsActivity.class, intent);
	}

	static TextView title(ListView rows, int position) {
		// getChildAt indexes the rows on screen; the tests call it with the list at the top, where
		// a child index matches its position.
		return (TextView) rows.getChildAt(position).findViewById(R.id.title);
	}

	static void clickRow(ListView rows, int position) {
		// Passes the row's view, position and id as a real tap would, so the activity's item click
		// listener runs.
		rows.performItemClick(rows.getChildAt(position), position, rows.getItemIdAtPosition(position));
	}

	static void touch(View view, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		// The down time and event time are both now, with no modifier keys.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	/** A pull down from the top of a pull-to-refresh view. */
	static void pull(View refreshable) {
		// A 450-pixel drag downward in two moves, then a release at the last point.
		touch(refreshable, MotionEvent.ACTION_DOWN, 100, 250);
		touch(refreshable, MotionEvent.ACTION_MOVE, 100, 500);
		touch(refreshable, MotionEvent.ACTION_MOVE, 100, 700);
		touch(refreshable, MotionEvent.ACTION_UP, 100, 700);
	}

	static int read() {
		// The colour a read title takes.
		return context().getColor(R.color.news_comment);
	}

	@Test
	public void rowsSlidesArticleGalleryAndTopic() {
		NewsActivity news = list("7");
		ListView rows = (ListView) news.findViewById(R.id.news_List);
		TextView slideTitle = (TextView) news.findViewById(R.id.news_title);
		LinearLayout tips = (LinearLayout) news.findViewById(R.id.viewGroup);
		// Four slide indicators mean the slides have been bound.
		waitUntil(() -> tips.getChildCount() == 4);
		// 1 + 16: position 0 plus the 16 articles 5-20.
		assertEquals(1 + 16, rows.getCount());
		assertEquals("头条新闻5", title(rows, 1).getText().toString());
		assertEquals("头条新闻20", title(rows, 16).getText().toString());

		// A swipe to the left shows another of the four slides; a tap opens the slide shown.
		View switcher = news.findViewById(R.id.imageSwitcher);
		String first = slideTitle.getText().toString();
		// A 200-pixel drag to the left, with no move events in between.
		touch(switcher, MotionEvent.ACTION_DOWN, 250, 50);
		touch(switcher, MotionEvent.ACTION_UP, 50, 50);
		String second = slideTitle.getText().toString();
		assertNotEquals(first, second);
		assertTrue(second.matches("头条新闻[1-4]"));
		// A down and an up at the same point count as a tap.
		touch(switcher, MotionEvent.ACTION_DOWN, 100, 50);
		touch(switcher, MotionEvent.ACTION_UP, 100, 50);
		// substring(4) drops the four characters 头条新闻, which leaves the article number that serves
		// as its newsId.
		assertEquals(second.substring(4), next(news).getStringExtra("newsId"));

		// An article row opens the article and takes the read colour.
		int unread = title(rows, 1).getCurrentTextColor();
		clickRow(rows, 1);
		Intent article = next(news);
		assertEquals(NewsInfoActivity.class.getName(), article.getComponent().getClassName());
		assertEquals("5", article.getStringExtra("newsId"));
		assertEquals("头条新闻5的导读", article.getStringExtra("content"));
		assertEquals(read(), title(rows, 1).getCurrentTextColor());

		// An image-news row opens the gallery with its pictures and captions as String[].
		clickRow(rows, 3);
		NewsImageInfoActivity gallery = follow(news, NewsImageInfoActivity.class);
		assertEquals(3, gallery.getIntent().getStringArrayExtra("imgArray").length);
		assertArrayEquals(new String[] { "头条图集7：第1张", "头条图集7：第2张", "头条图集7：第3张" },
				gallery.getIntent().getStringArrayExtra("textArray"));
		assertEquals("1/3 头条图集7：第1张", ((TextView) gallery.findViewById(R.id.title)).getText().toString());

		// A topic row opens its tag's list, with the top bar, and is not marked read; Back closes it.
		clickRow(rows, 6);
		NewsActivity topic = follow(news, NewsActivity.class);
		assertEquals(unread, title(rows, 6).getCurrentTextColor());
		assertEquals("公益", topic.getIntent().getStringExtra("tag"));
		assertEquals(View.VISIBLE, topic.findViewById(R.id.top).getVisibility());
		ListView topicRows = (ListView) topic.findViewById(R.id.news_List);
		waitUntil(() -> topicRows.getCount() > 1);
		// The 公益 list starts with article 18.
		assertEquals("头条新闻18", title(topicRows, 1).getText().toString());
		topic.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(topic.isFinishing());
	}

	@Test
	public void readMarkNextPageRefreshAndBackTwice() {
		NewsActivity news = list("7");
		ListView rows = (ListView) news.findViewById(R.id.news_List);
		// Position 2 is article 6.
		clickRow(rows, 2);
		assertEquals(read(), title(rows, 2).getCurrentTextColor());

		// Scrolled to the bottom, page 2 (5 articles, a short page) is appended and all is loaded.
		ScrollView scroll = (ScrollView) news.findViewById(R.id.scrollView);
		View allLoaded = news.findViewById(R.id.already_all);
		assertEquals(View.GONE, allLoaded.getVisibility());
		scroll.scrollTo(0, 100000);
		// 1 + 16 + 5 = 22, with page 2 adding articles 21-25.
		waitUntil(() -> rows.getCount() == 1 + 21);
		assertEquals("头条新闻25", title(rows, 21).getText().toString());
		assertEquals(View.VISIBLE, allLoaded.getVisibility());
		scroll.scrollTo(0, 0);
		scroll.scrollTo(0, 100000);
		assertEquals(View.GONE, news.findViewById(R.id.load_much_bottom).getVisibility());

		// Pulled down from the top (on a row: the slide show keeps its touches), the list lets go of
		// its rows at once, then page 1 comes again and the opened row keeps its colour.
		scroll.scrollTo(0, 0);
		pull(news.findViewById(R.id.refreshable_view));
		// Only position 0 remains right after the pull.
		assertEquals(1, rows.getCount());
		waitUntil(() -> rows.getCount() == 1 + 16);
		assertEquals(View.GONE, allLoaded.getVisibility());
		// The read mark survives the refresh: position 2 stays read, and position 1, never opened,
		// doesn't take the colour.
		assertEquals(read(), title(rows, 2).getCurrentTextColor());
		assertNotEquals(read(), title(rows, 1).getCurrentTextColor());

		// The first Back only warns; the second ends the program.
		news.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(news.getString(R.string.exit_info), ShadowToast.getTextOfLatestToast());
		assertFalse(news.isFinishing());
		// System.exit, turned into an exception by a security manager for the moment.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				// The status goes into the message so the catch below can check it was 0.
				throw new SecurityException("exit " + status);
			}
		});
		try {
			news.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			fail("no exit");
		} catch (SecurityException e) {
			assertEquals("exit 0", e.getMessage());
		} finally {
			// Removed in finally, so later tests run without the manager even when the assertion
			// fails.
			System.setSecurityManager(null);
		}
	}
}
