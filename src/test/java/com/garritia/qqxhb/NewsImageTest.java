/*
 * Tests the two-column image-news screen for type 26. The first 12 tiles are split over both
 * columns, and a tile opens its gallery. Scrolling to the bottom loads 12 more, then the last 6
 * together with the all-loaded note, and after that nothing more loads. Since the screen is
 * started with only its type, loadNews is called directly.
 */
package com.garritia.qqxhb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.garritia.qqxhb.activity.NewsImageActivity;
import com.garritia.qqxhb.activity.NewsImageInfoActivity;

import java.util.List;

import org.junit.Test;

/** The image-news columns of type 26 (乐摄, 30 galleries, articles 111-140), 12 a page. */
public class NewsImageTest extends AppTest {

	@Test
	public void tilesOpenOneAndNextPages() {
		// MainActivity gives a later tab only its type and loads it when the tab is first shown.
		Intent intent = new Intent(context(), NewsImageActivity.class);
		intent.putExtra("ID", "26");
		NewsImageActivity columns = start(NewsImageActivity.class, intent);
		columns.loadNews();
		ViewGroup first = (ViewGroup) columns.findViewById(R.id.firstImageLayout);
		ViewGroup second = (ViewGroup) columns.findViewById(R.id.secondImageLayout);
		// Tiles may land in either column, so only the total is awaited, and the next line checks
		// that both columns got some.
		waitUntil(() -> first.getChildCount() + second.getChildCount() == 12);
		assertTrue(first.getChildCount() > 0 && second.getChildCount() > 0);
		List<String> titles = texts(columns.findViewById(R.id.linearLayout));
		assertTrue(titles.contains("乐摄新闻1") && titles.contains("乐摄新闻12") && !titles.contains("乐摄新闻13"));
		// A tile's caption is white with the shadow colour yinying.
		TextView caption = (TextView) ((ViewGroup) first.getChildAt(0)).getChildAt(1);
		assertEquals("乐摄新闻1", caption.getText().toString());
		assertEquals(context().getColor(R.color.yinying), caption.getShadowColor());

		first.getChildAt(0).performClick();
		NewsImageInfoActivity gallery = follow(columns, NewsImageInfoActivity.class);
		// The first tile is article 111, the first of type 26's range.
		assertEquals("111", gallery.getIntent().getStringExtra("newsId"));
		assertEquals("1/3 乐摄图集1：第1张", ((TextView) gallery.findViewById(R.id.title)).getText().toString());

		// At the bottom the next 12 come, then the last 6 with "all loaded"; then nothing more.
		ScrollView scroll = (ScrollView) columns.findViewById(R.id.scrollView);
		View allLoaded = columns.findViewById(R.id.already_all);
		assertEquals(View.GONE, allLoaded.getVisibility());
		// A scroll far past the end reaches the bottom and asks for the next page.
		scroll.scrollTo(0, 100000);
		waitUntil(() -> first.getChildCount() + second.getChildCount() == 24);
		assertEquals(View.GONE, allLoaded.getVisibility());
		// Each page is asked for by a new scroll to the bottom, so the view goes back to the top
		// first.
		scroll.scrollTo(0, 0);
		scroll.scrollTo(0, 100000);
		// 12 + 12 + 6 = 30, which is every gallery.
		waitUntil(() -> first.getChildCount() + second.getChildCount() == 30);
		assertEquals(View.VISIBLE, allLoaded.getVisibility());
		assertTrue(texts(columns.findViewById(R.id.linearLayout)).contains("乐摄新闻30"));
		scroll.scrollTo(0, 0);
		scroll.scrollTo(0, 100000);
		// Once all is loaded, another bottom scroll doesn't show the loading footer.
		assertEquals(View.GONE, columns.findViewById(R.id.load_much_bottom).getVisibility());
	}
}
