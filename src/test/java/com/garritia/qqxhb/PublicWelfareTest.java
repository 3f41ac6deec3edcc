/*
 * Drives public welfare and the required course, both pagers holding a list of all help requests
 * and a list of member 4's own. listsAndRequestPage adds own requests on the server first so that
 * the lists need more than one page, then checks the paging, the tabs and a request's page.
 * postHelpRequest goes through a draft with missing files, gallery and camera photos, a network
 * failure, an empty text and a deletion in the photo viewer before the post succeeds. The helpers
 * reach lists inside the pagers, drive the photo pop-up and make test images.
 */
package com.garritia.qqxhb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.garritia.qqxhb.activity.ShowTaNeedsHelpInfoActivity;
import com.garritia.qqxhb.activity.UCenterTaNeedsHelpEditInfoActivity;
import com.garritia.qqxhb.activity.UCenterTaNeedsHelpShowImageActivity;
import com.garritia.qqxhb.activity.UserCenterCourseActivity;
import com.garritia.qqxhb.activity.UserCenterCourseRequiredActivity;
import com.garritia.qqxhb.activity.UserCenterLeagueActivity;
import com.garritia.qqxhb.activity.UserCenterPublicWelfareActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * Public welfare and the required course, both showing all help requests and my own: the lists,
 * a request's page, and posting a request with text and photos from the gallery and the camera.
 */
public class PublicWelfareTest extends AppTest {

	/** The first page of member 4's own requests on the server. */
	static final String MYLIST = "http://server.example/api/commonweal.php?op=mylist&memberid=4&page=1";

	/**
	 * Checks both lists on both screens against member 4's own requests on the server, the tabs'
	 * add button, and a request's page.
	 */
	@Test
	public void listsAndRequestPage() throws Exception {
		// Member 4 gets more than a page of requests of its own.
		for (int n = 0; n < 21; n++) {
			http("http://server.example/api/commonweal.php?op=add&MemberID=4&Info=x" + n);
		}
		UserCenterLeagueActivity league = league();
		click(league, R.id.u_center_public_welfare_btn);
		UserCenterPublicWelfareActivity welfare = follow(league, UserCenterPublicWelfareActivity.class);
		ListView all = lists(welfare, R.id.i_can_help_ta_List, 20);
		ListView mine = lists(welfare, R.id.ta_needs_help_List, 0);
		// The own list shows as many requests as the server's first page holds for member 4.
		assertEquals(new JSONObject(http(MYLIST)).getJSONArray("R").length(), mine.getAdapter().getCount());
		assertEquals(View.GONE, ((View) all.getParent()).findViewById(R.id.already_all).getVisibility());

		click(welfare, R.id.u_center_ta_needs_help);
		// The own-requests tab is page 1 of the pager, and only there is the add button visible;
		// back on the other tab it is INVISIBLE, not GONE.
		assertEquals(1, ((ViewPager) welfare.findViewById(R.id.viewPager)).getCurrentItem());
		assertEquals(View.VISIBLE, welfare.findViewById(R.id.add_ta_needs_helpLayout).getVisibility());
		click(welfare, R.id.u_center_i_can_help_ta);
		assertEquals(View.INVISIBLE, welfare.findViewById(R.id.add_ta_needs_helpLayout).getVisibility());

		Map<?, ?> first = (Map<?, ?>) all.getAdapter().getItem(0);
		all.performItemClick(all.getChildAt(0), 0, 0);
		ShowTaNeedsHelpInfoActivity info = follow(welfare, ShowTaNeedsHelpInfoActivity.class);
		// The page is built from the item's ican_id, and its content must include the item's
		// ican_info.
		String page = "http://app.example/api/commonweal_view.php?ID=" + first.get("ican_id");
		assertEquals(page, shadowOf((WebView) info.findViewById(R.id.show_ta_needs_help_info_web)).getLastLoadedUrl());
		assertTrue(http(page).contains((String) first.get("ican_info")));

		click(league, R.id.u_center_course_btn);
		UserCenterCourseActivity course = follow(league, UserCenterCourseActivity.class);
		click(course, R.id.required_courseLayout);
		UserCenterCourseRequiredActivity required = follow(course, UserCenterCourseRequiredActivity.class);
		lists(required, R.id.i_can_help_ta_List, 20);
		// The required course lists the same number of own requests as public welfare.
		assertEquals(mine.getAdapter().getCount(), lists(required, R.id.ta_needs_help_List, 0).getAdapter().getCount());
		click(required, R.id.u_center_ta_needs_help);
		assertEquals(1, ((ViewPager) required.findViewById(R.id.viewPager)).getCurrentItem());
		nextPageAndPull(lists(required, R.id.i_can_help_ta_List, 20));
		// With 21 added requests the own list has a full first page of 20, so it can load a next
		// page too.
		nextPageAndPull(lists(required, R.id.ta_needs_help_List, 20));
	}

	/**
	 * Scrolled to its end, the list's next page comes and is told to the list; pulled down, the
	 * list lets go of its rows at once, then shows page 1 again.
	 */
	static void nextPageAndPull(ListView rows) {
		// The list's context is the screen that holds it, which also holds the scroll view and the
		// pull view.
		Activity screen = (Activity) rows.getContext();
		ScrollView scroll = (ScrollView) screen.findViewById(R.id.scrollView);
		// The count before paging is also the count expected after the pull, since the pull shows
		// page 1 again.
		int first = rows.getAdapter().getCount();
		int[] told = changes(rows);
		scroll.scrollTo(0, 100000);
		waitUntil(() -> rows.getAdapter().getCount() > first);
		assertEquals(1, told[0]);
		scroll.scrollTo(0, 0);
		NewsListTest.pull(screen.findViewById(R.id.refreshable_view));
		assertEquals(0, rows.getCount());
		waitUntil(() -> rows.getCount() == first);
	}

	/** Native graphics, so that a photo whose file is gone can't be decoded. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void postHelpRequest() throws Exception {
		// The draft is saved between the add tap and follow, which still works because the form is
		// only created inside follow.
		UserCenterLeagueActivity league = league();
		click(league, R.id.u_center_public_welfare_btn);
		UserCenterPublicWelfareActivity welfare = follow(league, UserCenterPublicWelfareActivity.class);
		click(welfare, R.id.u_center_ta_needs_help);
		click(welfare, R.id.add_ta_needs_helpLayout);
		// A draft kept from before names two photos whose files have gone since.
		File dcim = new File(Environment.getExternalStorageDirectory(), "DCIM");
		context().getSharedPreferences("editInfo", Context.MODE_PRIVATE).edit().putString("editInfo", "草稿")
				.putStringSet("imagePath", Set.of(dcim + "/gone1.png", dcim + "/gone2.png")).commit();
		UCenterTaNeedsHelpEditInfoActivity edit = follow(welfare, UCenterTaNeedsHelpEditInfoActivity.class);
		assertEquals("草稿", ((TextView) edit.findViewById(R.id.eidt_info)).getText().toString());
		String text = "求助" + System.nanoTime();
		ViewGroup photos = (ViewGroup) edit.findViewById(R.id.image_group);

		// Both draft photos are gone, so the form shows no photo view for them, and the restored
		// text is then cleared.
		assertEquals(0, photos.getChildCount());
		type(edit, R.id.eidt_info, "");

		// The gallery's image: a row of the host's media store, whose DATA column holds its file.
		File picked = image(new File(dcim, "gallery.png"), "png");
		HostMedia media = HostMedia.install();
		// Registers the file as a row of the host's media store; the returned uri is what the
		// gallery's result carries.
		Uri row = media.add(picked.getPath());
		Intent gallery = choose(edit, R.id.add_image, R.id.btn_pick_photo);
		assertEquals(Intent.ACTION_PICK, gallery.getAction());
		shadowOf(edit).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(row));
		assertEquals(1, photos.getChildCount());

		// The camera writes its photo into the file the form made for it.
		Intent camera = choose(edit, R.id.add_image, R.id.btn_take_photo);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The photo is written into the file the form named in the intent before the result is
		// delivered, because the result carries no data.
		image(new File(media.file((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT))), "jpg");
		shadowOf(edit).receiveResult(camera, Activity.RESULT_OK, null);
		assertEquals(2, photos.getChildCount());
		gallery = choose(edit, R.id.add_image, R.id.btn_pick_photo);
		// A second gallery photo, which makes three photo views.
		shadowOf(edit).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(media.add(image(new File(dcim, "gallery2.png"), "png").getPath())));
		assertEquals(3, photos.getChildCount());

		// Without a network the post fails, and the loading window goes.
		offline("app-server.example");
		click(edit, R.id.bottom_layout);
		PopupWindow loading = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		waitUntil(() -> "网络连接失败".equals(ShadowToast.getTextOfLatestToast()) && !loading.isShowing());
		online();

		// Without text the server refuses the request; its photos are not sent again.
		assertEquals("请填写求助内容", toast(edit, R.id.bottom_layout));
		type(edit, R.id.eidt_info, text);

		// Viewing the photos, deleting the second there shows the first, and removes the second from
		// the form.
		photos.getChildAt(0).performClick();
		Intent view = next(edit);
		// Clicking the first photo opens the viewer with all paths; index 1 is the second photo,
		// the one deleted below.
		String deleted = view.getStringArrayListExtra("pathList").get(1);
		UCenterTaNeedsHelpShowImageActivity shown = start(UCenterTaNeedsHelpShowImageActivity.class, view);
		TextView flag = (TextView) shown.findViewById(R.id.image_flag);
		ViewPager pages = (ViewPager) shown.findViewById(R.id.viewPager);
		pages.setCurrentItem(1);
		// The counter shows the current page and the total, 2/3 on the second of three; after the
		// delete it shows 1/2 with the first photo current.
		assertEquals("2/3", flag.getText().toString());
		click(shown, R.id.delete);
		assertEquals("1/2", flag.getText().toString());
		assertEquals(0, pages.getCurrentItem());
		click(shown, R.id.back);
		// Handing the viewer's result back must leave the form with 2 photos, neither of which
		// shows the deleted path in its first child text.
		shadowOf(edit).receiveResult(view, Activity.RESULT_OK, shadowOf(shown).getResultIntent());
		assertEquals(2, photos.getChildCount());
		for (int i = 0; i < 2; i++) {
			assertNotEquals(deleted, ((TextView) ((ViewGroup) photos.getChildAt(i)).getChildAt(0)).getText().toString());
		}

		click(edit, R.id.bottom_layout);
		View done = edit.findViewById(R.id.ta_needs_help_MsgLayout);
		waitUntil(() -> done.getVisibility() == View.VISIBLE);
		assertEquals("发布成功，请等待帮助", ((TextView) edit.findViewById(R.id.ta_needs_help_success_msg)).getText().toString());
		JSONObject posted = new JSONObject(http(MYLIST)).getJSONArray("R").getJSONObject(0);
		assertEquals(text, posted.getString("info"));
		// 3 pieces around the img tags means 2 images, the photos left after the deletion.
		assertEquals(3, http("http://app.example/api/commonweal_view.php?ID=" + posted.getString("id")).split("<img").length);

		// Opened again, my list shows the request first, with its photo.
		click(league, R.id.u_center_public_welfare_btn);
		UserCenterPublicWelfareActivity again = follow(league, UserCenterPublicWelfareActivity.class);
		// Waits for a loaded own list; the newest request must come first, with its photo address
		// on the images host.
		ListView mine = lists(again, R.id.ta_needs_help_List, -1);
		Map<?, ?> first = (Map<?, ?>) mine.getAdapter().getItem(0);
		assertEquals(text, first.get("ta_info"));
		assertTrue(((String) first.get("ta_pic")).startsWith("http://images.example/pic/"));
	}

	/** Member 4, a league member, logged in through the app: the league centre. */
	static UserCenterLeagueActivity league() {
		// Member 4 is a league member, so the login must lead to the league centre.
		Intent home = login("chen@example.com", "111111");
		assertEquals(UserCenterLeagueActivity.class.getName(), home.getComponent().getClassName());
		return start(UserCenterLeagueActivity.class, home);
	}

	/**
	 * The list of a page once loaded, looked up in the pages' own windows; with rows > 0 it must
	 * show that many, with -1 at least one.
	 */
	static ListView lists(Activity host, int id, int rows) {
		// The lists sit inside the pager's child views, so each child is searched until one holds
		// the id.
		ViewGroup pager = (ViewGroup) host.findViewById(R.id.viewPager);
		ListView[] list = new ListView[1];
		waitUntil(() -> {
			for (int i = 0; list[0] == null && i < pager.getChildCount(); i++) {
				list[0] = (ListView) pager.getChildAt(i).findViewById(id);
			}
			// With rows above 0 the wait needs that many items and at least one laid-out row; with
			// 0 or less it ends once an adapter is set.
			return list[0] != null && list[0].getAdapter() != null && list[0].getAdapter().getCount() >= Math.max(rows, 0)
					&& (rows <= 0 || list[0].getChildCount() > 0);
		});
		if (rows > 0) {
			// With rows above 0 the count must be exact, not just at least that many.
			assertEquals(rows, list[0].getAdapter().getCount());
		}
		return list[0];
	}

	/** Taps the photo button, then the given choice of the pop-up; the intent it starts. */
	static Intent choose(Activity form, int button, int choice) {
		click(form, button);
		// The latest pop-up is the photo menu the tap opened; the choice starts the gallery or
		// camera intent, which next returns.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(choice).performClick();
		return next(form);
	}

	static File image(File file, String format) throws Exception {
		// Creates the parent folders first, so a DCIM path can be written on an empty storage.
		file.getParentFile().mkdirs();
		// A 64x48 image with a filled 32x24 rectangle at 8,8; PraiseTest expects its gallery photo
		// to come back at this size.
		BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
		image.getGraphics().fillRect(8, 8, 32, 24);
		ImageIO.write(image, format, file);
		return file;
	}
}
