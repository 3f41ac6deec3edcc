/*
 * Reaches two screens through the main screen's ad dialog: the praise list behind its positive
 * button and the news-tip form behind its negative one. praiseList pages and searches the list,
 * then praises one item from a fresh device id and shares it. newsTipForm goes through the form's
 * checks, photos and network failure before a successful post. Results are checked on the server
 * through search and praises, and shares are read from the social share service's last share.
 */
package com.garritia.qqxhb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.garritia.qqxhb.activity.MainActivity;
import com.garritia.qqxhb.activity.ShowMyPointsOfPraiseActivity;
import com.garritia.qqxhb.activity.UCenterIWantTheSunNewsEditInfoActivity;
import com.garritia.qqxhb.activity.UserCenterMyPointsOfPraiseListActivity;
import com.garritia.qqxhb.activity.WelcomeActivity;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.media.BaseShareContent;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * The praise list and the news-tip form, both opened from the main screen's ad dialog: the list's
 * images, search and pages, an item praised once and shared; the form's checks, photos and post.
 */
public class PraiseTest extends AppTest {

	@Test
	public void praiseList() throws Exception {
		// The positive button of the ad dialog leads to the praise list.
		UserCenterMyPointsOfPraiseListActivity list = fromAd(R.id.positiveButton, UserCenterMyPointsOfPraiseListActivity.class);
		ListView rows = (ListView) list.findViewById(R.id.u_center_my_points_of_praise_List);
		waitUntil(() -> rows.getAdapter() != null && rows.getChildCount() > 0);
		assertEquals(10, rows.getAdapter().getCount());
		assertEquals(View.GONE, list.findViewById(R.id.already_all).getVisibility());
		ScrollView scroll = (ScrollView) list.findViewById(R.id.scrollView);
		scroll.scrollTo(0, 100000);
		waitUntil(() -> rows.getAdapter().getCount() > 10);

		// A search lets go of the rows at once and pages like the list: 12 matches, 10 and then 2,
		// none twice.
		type(list, R.id.etSearch, "过马路");
		click(list, R.id.btnSearch);
		// Checked right after the search, before any reply: the old rows are dropped at once.
		assertEquals(0, rows.getCount());
		waitUntil(() -> rows.getAdapter().getCount() == 10 && rows.getChildCount() == 10);
		// The view is still at the bottom from the earlier paging, so it goes to the top first,
		// making the next scroll a real move to the bottom that loads the next page.
		scroll.scrollTo(0, 0);
		scroll.scrollTo(0, 100000);
		waitUntil(() -> rows.getAdapter().getCount() > 10);
		// The 12 matches arrive as 10 and then 2; the set of praise_id values must also hold 12,
		// so no item came twice across the pages.
		assertEquals(12, rows.getAdapter().getCount());
		Set<Object> ids = new HashSet<Object>();
		for (int i = 0; i < 12; i++) {
			ids.add(((Map<?, ?>) rows.getAdapter().getItem(i)).get("praise_id"));
		}
		assertEquals(12, ids.size());

		View clear = list.findViewById(R.id.ivDeleteText);
		type(list, R.id.etSearch, "过马路3");
		assertEquals(View.VISIBLE, clear.getVisibility());
		click(list, R.id.btnSearch);
		waitUntil(() -> rows.getAdapter().getCount() == 1 && rows.getChildCount() == 1);
		View row = rows.getChildAt(0);
		assertEquals("3=身边的好人好事：扶老人过马路3", ((TextView) row.findViewById(R.id.praise_info)).getText().toString());
		ImageView image = (ImageView) row.findViewById(R.id.praise_img);
		waitUntil(() -> "".equals(image.getTag()));
		// Once loaded, the row's image is no longer the ic_launcher resource.
		assertNotEquals(R.drawable.ic_launcher, shadowOf(image.getDrawable()).getCreatedFromResId());
		click(list, R.id.ivDeleteText);
		assertEquals("", ((TextView) list.findViewById(R.id.etSearch)).getText().toString());
		assertEquals(View.GONE, clear.getVisibility());

		// This device's id is new to the server, so it may praise the item once.
		TelephonyManager phone = (TelephonyManager) context().getSystemService(Context.TELEPHONY_SERVICE);
		// A new id from nanoTime each run, so the server has never seen this device and allows
		// exactly one praise.
		shadowOf(phone).setDeviceId("86" + System.nanoTime());
		int praises = praises("过马路3");
		rows.performItemClick(row, 0, 0);
		ShowMyPointsOfPraiseActivity item = follow(list, ShowMyPointsOfPraiseActivity.class);
		String page = "http://app-server.example/api/commonwealZT_view.php?ID=3";
		assertEquals(page, shadowOf((WebView) item.findViewById(R.id.show_ta_needs_help_info_web)).getLastLoadedUrl());
		click(item, R.id.show_ta_needs_help_infoLayout);
		// The first tap praises and the second is refused for the same device; the server's count
		// must then be exactly one higher than before.
		waitUntil(() -> "点赞成功".equals(ShadowToast.getTextOfLatestToast()));
		click(item, R.id.show_ta_needs_help_infoLayout);
		waitUntil(() -> "您已经赞过了".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(praises + 1, praises("过马路3"));

		click(item, R.id.shareLayout);
		// The shared text is the item's info, a CRLF, the info again and then the page address
		// joined without a space.
		assertEquals("身边的好人好事：扶老人过马路3\r\n身边的好人好事：扶老人过马路3" + page, shared().get(0).getShareContent());
		// The share image is the images host's pic path plus the uploadfile name the server stores
		// for the item.
		assertEquals("http://images.example/pic/" + search("过马路3").getString("uploadfile"), shared().get(0).getShareImage().toString());

		// Cleared, 搜索 lists the first page again.
		click(list, R.id.btnSearch);
		// The newest item is read from the server's page 1, so the check holds whatever other
		// tests have added before.
		String newest = new JSONObject(http("http://server.example/api/commonwealZT.php?op=list&page=1")).getJSONArray("R").getJSONObject(0).getString("id");
		waitUntil(() -> rows.getAdapter().getCount() == 10);
		assertEquals(newest, ((Map<?, ?>) rows.getAdapter().getItem(0)).get("praise_id"));

		// Pulled down, the list lets go of its rows at once, then shows page 1 again.
		scroll.scrollTo(0, 0);
		NewsListTest.pull(list.findViewById(R.id.refreshable_view));
		assertEquals(0, rows.getCount());
		waitUntil(() -> rows.getCount() == 10);
	}

	/** Native graphics, so that photos are really decoded, scaled and compressed. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void newsTipForm() throws Exception {
		// A draft kept from before names two photos whose files have gone since.
		File dcim = new File(Environment.getExternalStorageDirectory(), "DCIM");
		context().getSharedPreferences("editInfo", Context.MODE_PRIVATE).edit().putString("editInfo", "草稿")
				.putStringSet("imagePath", Set.of(dcim + "/gone1.png", dcim + "/gone2.png")).commit();
		UCenterIWantTheSunNewsEditInfoActivity form = fromAd(R.id.negativeButton, UCenterIWantTheSunNewsEditInfoActivity.class);
		assertEquals("草稿", ((TextView) form.findViewById(R.id.eidt_info)).getText().toString());
		assertEquals(0, ((ViewGroup) form.findViewById(R.id.image_group)).getChildCount());
		// Clears the restored text, so the first submit fails on the content check.
		type(form, R.id.eidt_info, "");
		String text = "爆料" + System.nanoTime();
		int[] fields = { R.id.eidt_info, R.id.r_name, R.id.r_contact_telephone, R.id.r_contact_address, R.id.r_identity_card_number };
		String[] values = { text, "张三", "13900000000", "贵阳市南明区", "520102199001011234" };
		String[] missing = { "内容，不能为空！", "姓       名，不能为空！", "联络电话，不能为空！", "联系地址，不能为空！", "身份证号，不能为空！" };
		// Each pass submits, expects the message for field i, then fills that field, so the checks
		// must fire in this order: with all fields empty it is 内容, once that is filled it is 姓名,
		// and so on.
		for (int i = 0; i < fields.length; i++) {
			click(form, R.id.bottom_layout);
			String expected = missing[i];
			waitUntil(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
			type(form, fields[i], values[i]);
		}

		// Two photos from the gallery and, between them, a camera photo wider than 1024 pixels.
		HostMedia media = HostMedia.install();
		for (String name : new String[] { "tip.png", "tip2.png" }) {
			File picked = PublicWelfareTest.image(new File(dcim, name), "png");
			Intent gallery = PublicWelfareTest.choose(form, R.id.image_group_add, R.id.btn_pick_photo);
			shadowOf(form).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(media.add(picked.getPath())));
			// The camera photo is taken right after the first gallery photo, so it sits between
			// the two gallery photos.
			if (name.equals("tip.png")) {
				Intent camera = PublicWelfareTest.choose(form, R.id.image_group_add, R.id.btn_take_photo);
				File photo = new File(media.file((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)));
				// 1600x800 pixels, written into the file named by the camera intent's output uri;
				// the result carries no data, since the form reads the photo from that file.
				ImageIO.write(new BufferedImage(1600, 800, BufferedImage.TYPE_INT_RGB), "jpg", photo);
				shadowOf(form).receiveResult(camera, Activity.RESULT_OK, null);
			}
		}
		assertEquals(3, ((ViewGroup) form.findViewById(R.id.image_group)).getChildCount());
		// The share option stays hidden until a post has succeeded.
		assertFalse(form.findViewById(R.id.shareLayout).isShown());

		// Without a network the post fails, and the loading window goes.
		offline("qqxhb.example");
		click(form, R.id.bottom_layout);
		// The latest pop-up is the loading window opened by the submit; the wait needs the failure
		// toast and that window closed.
		PopupWindow loading = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		waitUntil(() -> "网络连接失败".equals(ShadowToast.getTextOfLatestToast()) && !loading.isShowing());
		online();

		// A gallery photo deleted since (the first in the order the form sends them) is left out.
		for (String path : new ArrayList<String>(ReflectionHelpers.<Set<String>>getField(form, "pathSet"))) {
			if (path.contains("/DCIM/")) {
				// The file is deleted only after being picked, so the post has to leave this photo
				// out and send the other gallery photo and the camera photo.
				assertTrue(new File(path).delete());
				break;
			}
		}
		click(form, R.id.bottom_layout);
		View done = form.findViewById(R.id.ta_needs_help_MsgLayout);
		waitUntil(() -> done.getVisibility() == View.VISIBLE);
		// The form, with its identity card number, goes over TLS only.
		Predicate<URI> post = uri -> uri.getHost().equals("qqxhb.example") && uri.getPath().equals("/api/commonwealZT.php");
		assertTrue(asked.stream().anyMatch(post));
		assertTrue(asked.stream().filter(post).allMatch(uri -> uri.getScheme().equals("https")));
		assertEquals("提交成功，分享给朋友来点赞吧", ((TextView) form.findViewById(R.id.ta_needs_help_success_msg)).getText().toString());
		JSONObject stored = new JSONObject(http("http://server.example/api/commonwealZT.php?op=list&searchstr="
				+ URLEncoder.encode(text, "UTF-8"))).getJSONArray("R").getJSONObject(0);
		assertEquals(text, stored.getString("info"));
		String page = "http://qqxhb.example/api/commonwealZT_view.php?ID=" + stored.getString("id");
		// Splitting on the img tag gives one piece before the first image and one per image, so 3
		// pieces means 2 images.
		String[] images = http(page).split("<img src=\"");
		assertEquals(3, images.length);
		// The wide photo keeps its shape: scaled to 1024 wide, then halved for the upload.
		Set<String> sizes = new HashSet<String>();
		for (int i = 1; i < images.length; i++) {
			// Each piece starts with an image address, which runs up to the closing quote.
			BufferedImage sent = ImageIO.read(new URL(images[i].substring(0, images[i].indexOf('"'))));
			sizes.add(sent.getWidth() + "x" + sent.getHeight());
		}
		// The 64x48 gallery image is sent at its own size, and the 1600x800 camera photo comes out
		// as 1024x512 and then 512x256.
		assertEquals(Set.of("64x48", "512x256"), sizes);
		assertEquals(text + "\r\n" + text + page, shared().get(0).getShareContent());
		// After a successful post the form empties its text field.
		assertEquals("", ((TextView) form.findViewById(R.id.eidt_info)).getText().toString());

		// The success panel offers 分享, which shares the new item again, and 返回.
		List<BaseShareContent> board = shared();
		assertTrue(texts(done).containsAll(List.of("分享", "返回")));
		done.findViewById(R.id.shareLayout).performClick();
		assertNotSame(board, shared());
		assertEquals(text + "\r\n" + text + page, shared().get(0).getShareContent());
		done.findViewById(R.id.fanhuiLayout).performClick();
		// 返回 finishes the form.
		assertTrue(form.isFinishing());
	}

	/** Starts the app, opens the main screen's ad dialog and follows the given button. */
	static <T extends Activity> T fromAd(int button, Class<T> cls) {
		// The welcome screen leads to the main screen, whose small ad opens the dialog with both
		// buttons.
		MainActivity main = follow(start(WelcomeActivity.class), MainActivity.class);
		click(main, R.id.small_ad);
		ShadowDialog.getLatestDialog().findViewById(button).performClick();
		return follow(main, cls);
	}

	/** The praises the server counts for the one item the search finds. */
	static int praises(String search) throws Exception {
		// zanSum is the server's praise count for the item.
		return search(search).getInt("zanSum");
	}

	/** The one item the server's search finds. */
	static JSONObject search(String search) throws Exception {
		JSONArray r = new JSONObject(http("http://server.example/api/commonwealZT.php?op=list&searchstr="
				+ URLEncoder.encode(search, "UTF-8"))).getJSONArray("R");
		// The search must match exactly one item, so the term has to be unique on the server.
		assertEquals(1, r.length());
		return r.getJSONObject(0);
	}

	static List<BaseShareContent> shared() {
		// The share service under this descriptor keeps the content of its latest share.
		return UMServiceFactory.getUMSocialService("com.umeng.share", RequestType.SOCIAL).getLastShare();
	}
}
