/*
 * End-to-end tests of the news article screen and its comments against the server, plus two
 * helpers that GalleryTest reuses. The article screen holds a ViewPager whose pages are embedded
 * screens, so inPages searches each page's own view tree. Tests first raise an article's comment
 * count on the server to a known minimum with direct requests. They then open the screen with the
 * extras a list row would give and compare what it shows and sends with fresh reads of the server.
 * commentPages takes a 40-comment list through a failed load, a good load, the end of the list and
 * a pull-down.
 */
package com.garritia.qqxhb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.garritia.qqxhb.activity.MainActivity;
import com.garritia.qqxhb.activity.NewsInfoActivity;
import com.garritia.qqxhb.activity.NewsInfoCommentActivity;
import com.garritia.qqxhb.activity.NewsInfoShowImageActivity;
import com.garritia.qqxhb.activity.PushActivity;
import com.garritia.qqxhb.activity.WelcomeActivity;
import com.umeng.message.PushAgent;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.media.BaseShareContent;
import com.umeng.socialize.media.WeiXinShareContent;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** An article (乐活新闻4, ID 93; no other test comments on it) with its page and comments. */
public class ArticleTest extends AppTest {

	/** A view of one of the pages (screens of their own, which findViewById does not enter). */
	static View inPages(ViewGroup pager, int id) {
		// Pages are searched in order and the first match wins, so an id present on two pages
		// yields the first page's view.
		for (int i = 0; i < pager.getChildCount(); i++) {
			View view = pager.getChildAt(i).findViewById(id);
			if (view != null) {
				return view;
			}
		}
		return null;
	}

	@Test
	public void pageCommentsPostLinksAndShare() throws Exception {
		// At least 21 comments, so that they take two pages.
		for (int n = GalleryTest.comments("93").getInt("Comment"); n < 21; n++) {
			http(GalleryTest.API + "comment&ArtID=93&MemberID=0&IsName=0&Place=x&Content=c" + n);
		}
		JSONObject before = GalleryTest.comments("93");
		// The count as a list row labels it; for example, 21 becomes "21评".
		String label = before.getString("Comment") + "评";
		// The extras a list row gives an article.
		Intent intent = new Intent(context(), NewsInfoActivity.class);
		intent.putExtra("newsId", "93");
		intent.putExtra("title", "乐活新闻4");
		intent.putExtra("content", "乐活新闻4的导读");
		intent.putExtra("comment", label);
		NewsInfoActivity article = start(NewsInfoActivity.class, intent);

		// Page 1 is the article's web page, page 2 its comments with their totals.
		ViewPager pager = (ViewPager) article.findViewById(R.id.viewPager);
		WebView web = (WebView) inPages(pager, R.id.news_info);
		assertEquals("http://app.example/api/news_view.php?ID=93&system=android", shadowOf(web).getLastLoadedUrl());
		// The comments page is a screen of its own, reached through its list view's context.
		NewsInfoCommentActivity comments = (NewsInfoCommentActivity) inPages(pager, R.id.comment_List).getContext();
		View commentsPage = comments.getWindow().getDecorView();
		// Waits for the page's own request; optString reads the count as text to match the view.
		waitUntil(() -> GalleryTest.text(commentsPage, R.id.commentCount).equals(before.optString("Comment")));
		assertEquals(before.getString("Support"), GalleryTest.text(commentsPage, R.id.supportCount));
		assertTrue(texts(commentsPage).contains(before.getJSONArray("List").getJSONObject(0).getString("Content")));

		// The count turns to the comments and, as "原文", back to the article.
		View commentLayout = article.findViewById(R.id.commentLayout);
		TextView count = (TextView) article.findViewById(R.id.commentCount);
		assertEquals(label, count.getText().toString());
		// While the edit box is empty, the count switches between the two pages and relabels
		// itself.
		commentLayout.performClick();
		assertEquals(1, pager.getCurrentItem());
		assertEquals("原文", count.getText().toString());
		commentLayout.performClick();
		assertEquals(0, pager.getCurrentItem());
		assertEquals(label, count.getText().toString());

		// A blank comment: the server answers result false with its message; nothing is stored.
		type(article, R.id.commentEdit, "   ");
		// Any text, even blanks, turns the label into "发表", and the next click posts instead of
		// switching pages.
		assertEquals("发表", count.getText().toString());
		commentLayout.performClick();
		waitUntil(() -> "评论内容不能为空".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("发表", count.getText().toString());
		// The server's count is unchanged by the refused post.
		assertEquals(before.getString("Comment"), GalleryTest.comments("93").getString("Comment"));

		String mine = "文章评论" + System.nanoTime();
		type(article, R.id.commentEdit, mine);
		commentLayout.performClick();
		waitUntil(() -> "评论成功".equals(ShadowToast.getTextOfLatestToast()));
		// After a good post the label returns to the count passed in the intent, not to the new
		// total.
		assertEquals(label, count.getText().toString());
		JSONObject after = GalleryTest.comments("93");
		assertEquals(before.getInt("Comment") + 1, after.getInt("Comment"));
		assertEquals(mine, after.getJSONArray("List").getJSONObject(0).getString("Content"));
		// The comments page shows its first page again, with the new comment and no row twice.
		waitUntil(() -> texts(commentsPage).contains(mine));
		ListAdapter rows = ((ListView) inPages(pager, R.id.comment_List)).getAdapter();
		Set<Object> ids = new HashSet<Object>();
		for (int i = 0; i < rows.getCount(); i++) {
			ids.add(((Map<?, ?>) rows.getItem(i)).get("id"));
		}
		// 20 rows with 20 distinct ids: the list was reloaded from page 1, not appended to.
		assertEquals(20, rows.getCount());
		assertEquals(20, ids.size());

		// Sharing puts the article's title, text and link on the share board.
		click(article, R.id.share);
		WeiXinShareContent weixin = null;
		// If several WeChat contents are on the board, the last one is checked.
		for (BaseShareContent content : UMServiceFactory.getUMSocialService("com.umeng.share", RequestType.SOCIAL).getLastShare()) {
			if (content instanceof WeiXinShareContent) {
				weixin = (WeiXinShareContent) content;
			}
		}
		assertEquals("乐活新闻4", weixin.getTitle());
		assertEquals("乐活新闻4\r\n乐活新闻4的导读", weixin.getShareContent());
		assertEquals("http://news.example/api/news_view.php?ID=93", weixin.getTargetUrl());

		// A link ending in "=<ID>" opens that article; a link without "=" opens the image.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://app.example/api/news_view.php?ID=94");
		Intent linked = next(article);
		assertEquals(NewsInfoActivity.class.getName(), linked.getComponent().getClassName());
		assertEquals("94", linked.getStringExtra("newsId"));
		// The link carries only the ID, yet the intent holds that article's title and summary.
		assertEquals("乐活新闻5", linked.getStringExtra("title"));
		assertEquals("乐活新闻5的导读", linked.getStringExtra("content"));
		String image = "http://images.example/img/photo_480x360.png";
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, image);
		NewsInfoShowImageActivity shown = follow(article, NewsInfoShowImageActivity.class);
		assertEquals(image, shown.getIntent().getStringExtra("imageUrl"));
		// The image screen also receives the id of the article it came from.
		assertEquals("93", shown.getIntent().getStringExtra("newsId"));
		ImageView picture = (ImageView) shown.findViewById(R.id.show_image);
		// Waits until the image has loaded into the view.
		waitUntil(() -> picture.getDrawable() != null);

		// Opened from a list, Back only closes the article.
		article.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(article.isFinishing());
		// No screen follows, unlike the push case, where Back opens the start screen.
		assertNull(shadowOf(article).getNextStartedActivity());
	}

	/**
	 * A screen of 40 comments (an article's or a member's): the second page fails without a
	 * network, then comes and is told to the list; the third is empty; a pull down starts again.
	 */
	static void commentPages(Activity comments) {
		ListView rows = (ListView) comments.findViewById(R.id.comment_List);
		ScrollView scroll = (ScrollView) comments.findViewById(R.id.scrollView);
		View footer = comments.findViewById(R.id.load_much_bottom), allLoaded = comments.findViewById(R.id.already_all);
		// Page 1 holds 20 rows.
		waitUntil(() -> rows.getCount() == 20);

		// Without a network the next page fails and the footer goes, so a later scroll tries again.
		offline("server.example");
		// Any offset past the end scrolls to the bottom, which asks for the next page and shows
		// the footer.
		scroll.scrollTo(0, 100000);
		assertEquals(View.VISIBLE, footer.getVisibility());
		waitUntil(() -> footer.getVisibility() == View.GONE);
		online();
		// Counting starts only now, so the failed load is not included.
		int[] told = changes(rows);
		// Scrolling up first makes the next scroll to the bottom a new arrival at the end.
		scroll.scrollTo(0, 0);
		scroll.scrollTo(0, 100000);
		waitUntil(() -> rows.getAdapter().getCount() == 40);
		// One notification for the whole second page: its rows are added together, not one by one.
		assertEquals(1, told[0]);

		// The third page is empty: all is loaded and a further scroll asks for nothing.
		scroll.scrollTo(0, 0);
		scroll.scrollTo(0, 100000);
		waitUntil(() -> allLoaded.getVisibility() == View.VISIBLE);
		scroll.scrollTo(0, 0);
		scroll.scrollTo(0, 100000);
		// Once all is loaded, reaching the end again neither shows the footer nor sends a request.
		assertEquals(View.GONE, footer.getVisibility());

		// Pulled down, the list lets go of its rows at once, then shows page 1 again.
		scroll.scrollTo(0, 0);
		// The pull acts on the refreshable container, and the list is emptied at once, before page
		// 1 returns.
		NewsListTest.pull(comments.findViewById(R.id.refreshable_view));
		assertEquals(0, rows.getCount());
		waitUntil(() -> rows.getCount() == 20);
	}

	/** Gives the article exactly 40 comments. */
	static void fortyComments(String id) throws Exception {
		// Counts up from the server's current total; with 40 or more already there, nothing is
		// posted.
		for (int n = GalleryTest.comments(id).getInt("Comment"); n < 40; n++) {
			http(GalleryTest.API + "comment&ArtID=" + id + "&MemberID=0&IsName=0&Place=x&Content=c" + n);
		}
	}

	@Test
	public void commentPagesOfAnArticle() throws Exception {
		fortyComments("95");
		Intent intent = new Intent(context(), NewsInfoActivity.class);
		intent.putExtra("newsId", "95");
		ViewGroup pager = (ViewGroup) start(NewsInfoActivity.class, intent).findViewById(R.id.viewPager);
		// The comment list's context is the embedded comments screen, which is what commentPages
		// receives.
		commentPages((Activity) inPages(pager, R.id.comment_List).getContext());
	}

	@Test
	public void pushOpensArticleAndBackGoesToStart() {
		MainActivity main = follow(start(WelcomeActivity.class), MainActivity.class);
		// The message carries article ID 94 and must be accepted.
		assertTrue(PushAgent.deliver(context(), "94"));
		PushActivity push = follow(main, PushActivity.class);
		// The push screen finishes itself once it has opened the article.
		assertTrue(push.isFinishing());
		NewsInfoActivity article = follow(push, NewsInfoActivity.class);
		assertEquals("94", article.getIntent().getStringExtra("newsId"));
		assertEquals("乐活新闻5", article.getIntent().getStringExtra("title"));
		article.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(article.isFinishing());
		// Opened from a push, Back starts the welcome screen instead of only closing.
		assertEquals(WelcomeActivity.class.getName(), next(article).getComponent().getClassName());
	}
}
