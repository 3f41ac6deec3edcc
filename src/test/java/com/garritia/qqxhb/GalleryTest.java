/*
 * Tests of the image news screen and its comment screen, run against the server. gallery builds
 * the intent a column tile would give, from a direct read of the list API. comments reads an
 * article's first comment page, which the tests compare with the screens before and after posting.
 * Each test works on its own gallery so comment counts and order stay predictable: 29 for a
 * real-name post, 30 for likes, totals and a real-name then an anonymous post, and 28 for paging.
 */
package com.garritia.qqxhb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;

import com.garritia.qqxhb.activity.NewsImageInfoActivity;
import com.garritia.qqxhb.activity.NewsImageInfoCommentActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/**
 * An image news (the k-th gallery of type 26, article 110 + k) with its comments. Each test signs
 * in a fresh member and uses a gallery no other test comments on.
 */
public class GalleryTest extends AppTest {

	/**
	 * Prefix for the list, comment and commentlist operations; tests append the operation name and
	 * its parameters.
	 */
	static final String API = "http://server.example/api/news_api.php?op=";

	/** The intent the image-news columns give the k-th gallery's tile. */
	static Intent gallery(int k) throws Exception {
		// The list gives 12 tiles per page: k 29 is page (28 / 12) + 1 = 3, index 28 % 12 = 4,
		// which is article 139.
		JSONObject a = new JSONObject(http(API + "list&NewsTypeID=26&page=" + ((k - 1) / 12 + 1)))
				.getJSONArray("R").getJSONObject((k - 1) % 12);
		Intent intent = new Intent(context(), NewsImageInfoActivity.class);
		intent.putExtra("imgArray", strings(a.getJSONArray("ImgList")));
		intent.putExtra("textArray", strings(a.getJSONArray("TextList")));
		intent.putExtra("newsId", a.getString("ID"));
		intent.putExtra("title", a.getString("Title"));
		intent.putExtra("comment", a.getString("Comment"));
		return intent;
	}

	static String[] strings(JSONArray array) throws Exception {
		String[] strings = new String[array.length()];
		for (int i = 0; i < strings.length; i++) {
			strings[i] = array.getString(i);
		}
		return strings;
	}

	/** The article's comment list on the server, newest first. */
	static JSONObject comments(String id) throws Exception {
		// Only page 1 is read: its totals plus the newest comments.
		return new JSONObject(http(API + "commentlist&page=1&ArtID=" + id)).getJSONObject("R");
	}

	static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	@Test
	public void pagesCaptionsPostAndOpenComments() throws Exception {
		freshMember();
		// 0 if no member is stored.
		int me = userInfo().getInt("id", 0);
		NewsImageInfoActivity gallery = start(NewsImageInfoActivity.class, gallery(29));
		// The title is "position/total" followed by the caption of the image shown.
		assertEquals("1/3 乐摄图集29：第1张", text(gallery.getWindow().getDecorView(), R.id.title));
		((ViewPager) gallery.findViewById(R.id.viewPager)).setCurrentItem(2);
		assertEquals("3/3 乐摄图集29：第3张", text(gallery.getWindow().getDecorView(), R.id.title));

		// Typing turns the count into "发表" and offers the real name to a member.
		TextView count = (TextView) gallery.findViewById(R.id.commentCount);
		String label = count.getText().toString();
		// The count comes from the intent, which gallery read from the list, so it must match the
		// server's total.
		assertEquals(comments("139").getString("Comment") + "评", label);
		// The text holds + and &, which must reach the server unchanged through the request.
		String mine = "图集评论+1 & 收藏" + System.nanoTime();
		type(gallery, R.id.commentEdit, mine);
		assertEquals("发表", count.getText().toString());
		assertEquals(View.VISIBLE, gallery.findViewById(R.id.radioGroup).getVisibility());
		// Picks the real-name option, which is stored as IsName 1.
		click(gallery, R.id.comment_shiming);
		click(gallery, R.id.commentLayout);
		waitUntil(() -> "评论成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(label, count.getText().toString());
		JSONObject stored = comments("139").getJSONArray("List").getJSONObject(0);
		assertEquals(mine, stored.getString("Content"));
		assertEquals(1, stored.getInt("IsName"));

		// The count now opens the comments, which show the new one first.
		click(gallery, R.id.commentLayout);
		NewsImageInfoCommentActivity comments = follow(gallery, NewsImageInfoCommentActivity.class);
		// The member's id is passed to the comment screen as text.
		assertEquals(String.valueOf(me), comments.getIntent().getStringExtra("userId"));
		ListView rows = (ListView) comments.findViewById(R.id.comment_List);
		waitUntil(() -> rows.getCount() > 0);
		// Row 0 on screen is the newest comment.
		assertEquals(mine, text(rows.getChildAt(0), R.id.content));
	}

	@Test
	public void commentsTotalsLikePostsAndNextPage() throws Exception {
		// Gallery 140 gets at least 21 comments, so they take two pages.
		for (int n = comments("140").getInt("Comment"); n < 21; n++) {
			http(API + "comment&ArtID=140&MemberID=0&IsName=0&Place=x&Content=c" + n);
		}
		JSONObject before = comments("140");
		int total = before.getInt("Comment");
		freshMember();
		NewsImageInfoActivity gallery = start(NewsImageInfoActivity.class, gallery(30));
		click(gallery, R.id.commentLayout);
		NewsImageInfoCommentActivity comments = follow(gallery, NewsImageInfoCommentActivity.class);
		ListView rows = (ListView) comments.findViewById(R.id.comment_List);
		waitUntil(() -> rows.getCount() == 20);
		View screen = comments.getWindow().getDecorView();
		assertEquals(String.valueOf(total), text(screen, R.id.commentCount));
		assertEquals(before.getString("Support"), text(screen, R.id.supportCount));
		View allLoaded = comments.findViewById(R.id.already_all);
		assertEquals(View.GONE, allLoaded.getVisibility());
		((ScrollView) comments.findViewById(R.id.scrollView)).scrollTo(0, 100000);
		// One scroll to the bottom loads page 2. With 21 to 39 comments that page is short and the
		// list ends; with 40 or more, two full pages show.
		waitUntil(() -> rows.getCount() == Math.min(total, 40));
		assertEquals(total < 40 ? View.VISIBLE : View.GONE, allLoaded.getVisibility());

		// A like: the count goes up on the row and the server, the icon turns; a second is not sent.
		JSONObject first = before.getJSONArray("List").getJSONObject(0);
		View row = rows.getChildAt(0);
		assertEquals(first.getString("ID"), text(row, R.id.commentId));
		// The like is sent from the first row, whose comment id matches the server's first.
		row.findViewById(R.id.zanLinearLayout).performClick();
		waitUntil(() -> "赞 +1".equals(ShadowToast.getTextOfLatestToast()));
		String liked = String.valueOf(first.getInt("Support") + 1);
		assertEquals(liked, text(row, R.id.support));
		ImageView zan = (ImageView) row.findViewById(R.id.zanImg);
		assertEquals(R.drawable.zan_ok, shadowOf(zan.getDrawable()).getCreatedFromResId());
		// A second click on the same row; the final server check shows the count rose only once.
		row.findViewById(R.id.zanLinearLayout).performClick();

		// An empty comment is not sent.
		click(comments, R.id.commentLayout);
		// Nothing typed: the screen shows its publish message without posting.
		waitUntil(() -> comments.getString(R.string.publish_show_msg).equals(ShadowToast.getTextOfLatestToast()));

		// A real-name comment, then one more: the second goes anonymous.
		String real = "实名" + System.nanoTime(), anonymous = "匿名" + System.nanoTime();
		type(comments, R.id.commentEdit, real);
		click(comments, R.id.comment_shiming);
		click(comments, R.id.commentLayout);
		waitUntil(() -> rows.getCount() > 0 && real.equals(text(rows.getChildAt(0), R.id.content)));
		// After a real-name post the choice is hidden and reset to anonymous, so the next comment
		// goes without the name.
		assertEquals(View.GONE, comments.findViewById(R.id.radioGroup).getVisibility());
		assertTrue(((RadioButton) comments.findViewById(R.id.comment_niming)).isChecked());
		type(comments, R.id.commentEdit, anonymous);
		click(comments, R.id.commentLayout);
		waitUntil(() -> rows.getCount() > 0 && anonymous.equals(text(rows.getChildAt(0), R.id.content)));

		JSONArray stored = comments("140").getJSONArray("List");
		assertEquals(anonymous, stored.getJSONObject(0).getString("Content"));
		assertEquals(0, stored.getJSONObject(0).getInt("IsName"));
		assertEquals(real, stored.getJSONObject(1).getString("Content"));
		assertEquals(1, stored.getJSONObject(1).getInt("IsName"));
		// The liked comment, now third after the two new ones, keeps the count raised by one.
		assertEquals(first.getString("ID"), stored.getJSONObject(2).getString("ID"));
		assertEquals(liked, stored.getJSONObject(2).getString("Support"));
	}

	@Test
	public void commentPagesOfAGallery() throws Exception {
		// Gallery 28 is article 138 by the same 110 + k rule.
		ArticleTest.fortyComments("138");
		NewsImageInfoActivity gallery = start(NewsImageInfoActivity.class, gallery(28));
		click(gallery, R.id.commentLayout);
		ArticleTest.commentPages(follow(gallery, NewsImageInfoCommentActivity.class));
	}
}
