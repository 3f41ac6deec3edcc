/*
 * Collects a report made of free text, name, phone, address, identity card number and attached
 * photos, posts it, and then offers to share the new entry. The draft text and photo paths live in
 * pathSet and in the editInfo preferences: loadData restores them on create, and
 * saveEditInfoPreferences writes them on pause and before a submit. Photos come from the camera or
 * the gallery through onActivityResult into insertImageGroup, which adds a thumbnail whose hidden
 * TextView keeps the path. The viewer opened by ImageClick returns the paths to delete. On submit
 * each photo is re-encoded as Base64 and the form is posted on a worker thread. The handler then
 * shows the result on the main thread, configures sharing and clears the draft.
 */
package com.garritia.qqxhb.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.db.OauthHelper;
import com.umeng.socialize.media.CircleShareContent;
import com.umeng.socialize.media.DoubanShareContent;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.media.RenrenShareContent;
import com.umeng.socialize.media.SinaShareContent;
import com.umeng.socialize.media.SmsShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.WeiXinShareContent;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.UMSsoHandler;
import com.garritia.qqxhb.R;
import com.garritia.qqxhb.core.base.BaseActivity;
import com.garritia.qqxhb.core.base.BaseConstant;
import com.garritia.qqxhb.core.http.LoadUrl;
import com.garritia.qqxhb.popupWindow.SelectPicPopupWindow;
import com.garritia.qqxhb.utils.MainUtils;
import com.garritia.qqxhb.utils.ValidateUtil;
import com.garritia.qqxhb.utils.imageUtils.ImageUtils;
import com.garritia.qqxhb.view.MyViewGroup;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/***
 * 
 * @Description:(我要夺太阳--给记者爆料)
 * 
 */
@SuppressLint({ "NewApi", "InflateParams", "ClickableViewAccessibility",
		"SimpleDateFormat" })
public class UCenterIWantTheSunNewsEditInfoActivity extends BaseActivity
		implements OnLongClickListener, OnTouchListener {

	private ImageView back, image_group_add;

	private MyViewGroup image_group;

	private LinearLayout bottom_layout, add_image, shareLayout, fanhuiLayout;

	private EditText edit_info, r_name, r_contact_telephone, r_contact_address,
			r_identity_card_number;

	// Padding in pixels on every side of each thumbnail cell.
	private int image_Padding = 6;

	private Bitmap photo;

	// Side length in pixels of each square thumbnail, set by initEditWidth; insertImageGroup uses
	// it for the cell, the resized bitmap and the row height.
	private int width;

	// Timestamp part of the camera file name; it is also committed to the img preferences so the
	// path can be rebuilt after the camera returns.
	private String filename;

	// Target file handed to the camera; onActivityResult reads it back, and it is null again if
	// the activity was recreated in between.
	private File file;

	private Button voice_button;

	private PopupWindow popupVoiceWindow;

	// Paths of the photos currently attached and the draft's source of truth, written to the
	// imagePath preference and matched against each thumbnail's hidden path text. It stays null
	// until loadData runs.
	private Set<String> pathSet = null;

	// One social service instance serves the share panel, the sign-on callback in onActivityResult
	// and the content set by loadShare.
	final UMSocialService mController = UMServiceFactory.getUMSocialService(
			"com.umeng.share", RequestType.SOCIAL);

	// Base64 of each attached photo joined with |, rebuilt by editImageAddBitmapBase on every
	// submit; null when no photo is attached.
	private StringBuffer picBase64Array;
	private ArrayList<String> imageList;
	private String editInfo;

	private RelativeLayout ta_needs_help_Layout;
	private TextView ta_needs_help_success_msg;
	private LinearLayout ta_needs_help_MsgLayout;
	private TextView ta_needs_help_success_forward;

	private String address = "未知";
	private String userId;
	private String userName;
	private String title, content, image, CommonwealID;

	// Preference handles are fetched lazily, and every method checks for null first, so any of
	// these methods may run before the others.
	public SharedPreferences userInfoPreferences = null;
	public SharedPreferences.Editor editor = null;
	public SharedPreferences editInfoPreferences = null;
	public SharedPreferences.Editor editInfoEditor = null;
	public SharedPreferences imgSharedPreferences = null;
	public SharedPreferences.Editor editimgEditor = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.u_center_i_want_the_sun_news_edit_info);
		init();
		// Must run before loadData, because restoring saved photos builds thumbnails sized from
		// width.
		initEditWidth();
		loadData();
		loadListener();
	}

	private void init() {
		back = (ImageView) findViewById(R.id.back);
		image_group = (MyViewGroup) findViewById(R.id.image_group);
		bottom_layout = (LinearLayout) findViewById(R.id.bottom_layout);
		ta_needs_help_success_msg = (TextView) findViewById(R.id.ta_needs_help_success_msg);
		ta_needs_help_success_forward = (TextView) findViewById(R.id.ta_needs_help_success_forward);
		ta_needs_help_Layout = (RelativeLayout) findViewById(R.id.ta_needs_help_Layout);
		ta_needs_help_MsgLayout = (LinearLayout) findViewById(R.id.ta_needs_help_MsgLayout);
		image_group_add = (ImageView) findViewById(R.id.image_group_add);
		edit_info = (EditText) findViewById(R.id.eidt_info);
		r_name = (EditText) findViewById(R.id.r_name);
		r_contact_telephone = (EditText) findViewById(R.id.r_contact_telephone);
		r_contact_address = (EditText) findViewById(R.id.r_contact_address);
		r_identity_card_number = (EditText) findViewById(R.id.r_identity_card_number);
		shareLayout = (LinearLayout) findViewById(R.id.shareLayout);
		fanhuiLayout = (LinearLayout) findViewById(R.id.fanhuiLayout);
		// Directory that camera output files are created in; it is made up front so createNewFile
		// can succeed later.
		File savePath = new File(BaseConstant.IMAGE_CACHE_PATH);
		if (!savePath.exists()) {
			savePath.mkdirs();
		}
	}

	private void initEditWidth() {
		// 为图片动态设置宽度为四分之一屏幕宽度
		DisplayMetrics dm = getResources().getDisplayMetrics();
		// Example: on a 1080 px wide screen, if dip2px returns 12 for 4dp, width is (1080 - 12) /
		// 4 = 267 px.
		width = (dm.widthPixels - MainUtils.dip2px(this, 4.0F)) / 4;
	}

	// Resets the form after a successful submit: it empties all inputs, writes an empty draft to
	// preferences, drops every thumbnail and reloads pathSet, which is then empty, so a later
	// onPause saves nothing old.
	private void clear() {
		edit_info.setText("");
		r_name.setText("");
		r_contact_telephone.setText("");
		r_contact_address.setText("");
		r_identity_card_number.setText("");
		imageList = new ArrayList<String>();

		if (editInfoPreferences == null) {
			editInfoPreferences = getEditInfoSharedPreferences();
		}
		if (editInfoEditor == null) {
			editInfoEditor = editInfoPreferences.edit();
		}
		if (imgSharedPreferences == null) {
			imgSharedPreferences = getImgSharedPreferences();
		}
		if (editimgEditor == null) {
			editimgEditor = imgSharedPreferences.edit();
		}
		editimgEditor.clear();

		editInfoEditor.commit();
		editInfoEditor.clear();
		// Empty text and an empty set are written explicitly so loadData finds a blank draft next
		// time.
		editInfoEditor.putString("editInfo", "");
		editInfoEditor.putStringSet("imagePath", new HashSet<String>());
		editInfoEditor.commit();

		int viewCount = image_group.getChildCount();
		// 从后往前移除，避免移除后下标错位
		for (int i = viewCount - 1; i >= 0; i--) {
			LinearLayout linearLayout = (LinearLayout) image_group
					.getChildAt(i);
			image_group.removeView(linearLayout);

		}
		image_group.getChildCount();
		int sum = 5;
		LayoutParams groupParams = new LayoutParams(sum, LayoutParams.WRAP_CONTENT);
		image_group.setLayoutParams(groupParams);

		// Copied because the set returned by getStringSet must not be modified, while pathSet is
		// later added to and removed from.
		pathSet = new HashSet<String>(editInfoPreferences.getStringSet("imagePath",
				new HashSet<String>()));
		// Null marks that no encoded photos are pending; both submitFile and
		// editImageAddBitmapBase handle that case.
		picBase64Array = null;
	}

	// Restores the draft saved by saveEditInfoPreferences: the text goes back into edit_info and
	// each stored path becomes a thumbnail again.
	private void loadData() {
		if (editInfoPreferences == null) {
			editInfoPreferences = getEditInfoSharedPreferences();
		}

		this.editInfo = editInfoPreferences.getString("editInfo", "");
		String editInfo = editInfoPreferences.getString("editInfo", "");

		pathSet = new HashSet<String>(editInfoPreferences.getStringSet("imagePath",
				new HashSet<String>()));

		if (!TextUtils.isEmpty(editInfo)) {
			setInfoText(editInfo);
		}

		// Type 1 rebuilds thumbnails for paths already in pathSet; a path whose file no longer
		// decodes is dropped from the set.
		if (pathSet.size() > 0) {
			insertImageGroup(pathSet);
		}

		if (userInfoPreferences == null) {
			userInfoPreferences = getSharedPreferences();
		}
	}

	// The activity itself is the click listener, and onClick tells the views apart by identity.
	private void loadListener() {
		back.setOnClickListener(this);
		bottom_layout.setOnClickListener(this);
		image_group_add.setOnClickListener(this);
		shareLayout.setOnClickListener(this);
		fanhuiLayout.setOnClickListener(this);
	}

	private void setInfoText(String info) {
		edit_info.setText(info);
	}

	private void insertImageGroup(Set<String> pathSet) {
		// A copy: a path whose image is gone is taken out of pathSet on the way.
		Iterator<String> it = new ArrayList<String>(pathSet).iterator();
		while (it.hasNext()) {
			String imagePath = it.next();
			if (imagePath != null) {
				insertImageGroup(imagePath, 1);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		/** 使用SSO授权必须添加如下代码 */
		UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(
				requestCode);
		// Hands any result that belongs to a share sign-on back to the share library before this
		// activity's own request codes are checked.
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, intent);
		}

		if (resultCode == RESULT_OK) {
			if (requestCode == BaseConstant.OPEN_CAMERA) {
				if (file != null && file.exists()) {
					// 若文件存在，则根据路径获得图片，插入image_group
					System.out.println("onActivityResult1:" + file.getPath());
					insertImageGroup(file.getPath(), 2);
				} else {
					if (imgSharedPreferences == null) {
						imgSharedPreferences = getImgSharedPreferences();
					}

					// The file field is lost if the activity was recreated while the camera was
					// open; the name committed before launch rebuilds the same path.
					String filename = imgSharedPreferences.getString(
							"filename", "");
					System.out
							.println("==============filename===========:"
									+ filename);
					file = new File(BaseConstant.IMAGE_CACHE_PATH, "qqxhb"
							+ filename + ".jpg");
					System.out.println("onActivityResult2:" + file.getPath());
					insertImageGroup(file.getPath(), 2);
				}

			} else if (requestCode == BaseConstant.OPEN_PICTRUE) {
				// getPath resolves the picked content Uri to a file path; a null path means the
				// image cannot be attached.
				Uri uri = intent.getData();
				String path = MainUtils.getPath(this, uri);
				if (path != null) {
					try {
						insertImageGroup(path, 2);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					Toast.makeText(this, BaseConstant.GET_IMAGE_FAIL, Toast.LENGTH_SHORT).show();
				}
			} else if (requestCode == BaseConstant.TO_DELETE_IMAGE_VIEW) {

				if (intent != null) {
					// The image viewer returns the paths the user removed there.
					ArrayList<String> delPathList = intent
							.getStringArrayListExtra("delPathList");
					if (delPathList != null && delPathList.size() > 0) {
						deleteImage(delPathList);
					}
				}

			}
		}
	}

	// Removes each returned path that is still attached, from both pathSet and the thumbnail grid.
	// pathList is a snapshot, so deleteImagePath changing pathSet does not disturb the inner loop.
	private void deleteImage(ArrayList<String> delPathList) {
		ArrayList<String> pathList = new ArrayList<String>(pathSet);

		int j = delPathList.size();
		for (int i = 0; i < j; i++) {
			int y = pathList.size();
			for (int x = 0; x < y; x++) {
				if (ValidateUtil.validateEquals(delPathList.get(i),
						pathList.get(x))) {
					deleteImagePath(pathList.get(x));
					deleteImageView(pathList.get(x));
					// A path occurs at most once in the set, so the search stops at the first
					// match.
					break;
				}
			}

		}
	}

	// Finds the thumbnail by the path kept in its hidden first child, the TextView added by
	// insertImageGroup, and then resizes the grid to 180 px of width per remaining thumbnail, with
	// the height wrapping its content.
	private void deleteImageView(String path) {
		int viewCount = image_group.getChildCount();
		for (int i = 0; i < viewCount; i++) {
			LinearLayout linearLayout = (LinearLayout) image_group
					.getChildAt(i);
			TextView textView = (TextView) linearLayout.getChildAt(0);
			if (ValidateUtil.validateEquals(path, textView.getText()
					.toString())) {
				image_group.removeView(linearLayout);
				break;
			}

		}

		viewCount = image_group.getChildCount();
		int sum = 180 * viewCount;
		LayoutParams groupParams = new LayoutParams(sum, LayoutParams.WRAP_CONTENT);
		image_group.setLayoutParams(groupParams);
	}

	// Type 2 is a new pick: it is ignored if the path is already attached, and otherwise added to
	// pathSet before decoding. Type 1 restores a path already in the set. Either way, a path that
	// cannot be decoded is taken back out, so pathSet keeps only images that produced a thumbnail.
	private void insertImageGroup(String path, int type) {
		if (type == 2) {
			if (!getImagePath(path)) {
				return;
			}
			pathSet.add(path);
		}
		Bitmap uriBitmap = MainUtils.pathToBitmap(path);

		if (uriBitmap == null) {
			// true from getImagePath means the path is absent, so removal only happens when the
			// path is present.
			if (!getImagePath(path)) {
				pathSet.remove(path);
			}
			return;
		}

		Bitmap bitmap = ImageUtils.resizeImage(uriBitmap, width, width);

		LinearLayout linearLayout = new LinearLayout(this);
		LayoutParams layoutParams = new LayoutParams(width, width);
		linearLayout.setLayoutParams(layoutParams);
		linearLayout.setPadding(image_Padding, image_Padding, image_Padding,
				image_Padding);
		linearLayout.setLongClickable(true);
		linearLayout.setOnClickListener(new ImageClick(path));

		// Hidden holder of the path; deleteImageView matches thumbnails by this text, so it must
		// stay child 0.
		TextView textView = new TextView(this);
		textView.setVisibility(View.GONE);
		textView.setText(path);
		linearLayout.addView(textView, 0);

		ImageView imageView = new ImageView(this);
		imageView.setScaleType(ScaleType.FIT_XY);
		imageView.setImageBitmap(bitmap);
		LayoutParams imageParams = new LayoutParams(LayoutParams.WRAP_CONTENT, 
				LayoutParams.WRAP_CONTENT);
		imageView.setLayoutParams(imageParams);
		linearLayout.addView(imageView);

		image_group.addView(linearLayout);

		// Four thumbnails per row, so rowCount is childViewCount / 4 rounded up. Example: 5
		// thumbnails with width 267 give 2 rows, a height of 534 and a width of 180 * 5 = 900.
		int childViewCount = image_group.getChildCount();
		int rowCount;
		if (childViewCount % 4 == 0) {
			rowCount = childViewCount / 4;
		} else {
			rowCount = childViewCount / 4 + 1;
		}
		int viewheight = rowCount * width;
		int sum = 180 * childViewCount;
		LayoutParams groupParams = new LayoutParams(sum, viewheight);
		image_group.setLayoutParams(groupParams);
	}

	// Returns true when path is not yet in pathSet and false when it is; the comparison uses
	// TextUtils.equals, so two nulls count as equal.
	private boolean getImagePath(String path) {
		boolean flag = true;
		Iterator<String> it = pathSet.iterator();
		while (it.hasNext()) {
			String imagePath = it.next().toString();
			if (TextUtils.equals(path, imagePath)) {
				flag = false;
				break;
			}
		}

		return flag;
	}

	// Removes the first entry equal to path.
	private void deleteImagePath(String path) {
		Iterator<String> it = pathSet.iterator();
		while (it.hasNext()) {
			String imagePath = it.next().toString();
			if (TextUtils.equals(path, imagePath)) {
				// The break right after remove keeps the loop from advancing an iterator whose set
				// has just changed, which would throw ConcurrentModificationException.
				pathSet.remove(imagePath);
				break;
			}
		}
	}

	// Photo source menu, kept as a field so itemsOnClick can dismiss it.
	SelectPicPopupWindow menuWindow;

	/**
	 * 处理点击事件
	 */
	@Override
	public void onClick(View v) {
		if (back == v) {
			setBack();
		} else if (image_group_add == v) {
			// 实例化SelectPicPopupWindow
			menuWindow = new SelectPicPopupWindow(this, itemsOnClick);
			menuWindow.showAtLocation(this.findViewById(R.id.windowLayout),
					Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		} else if (bottom_layout == v) {
			// Order matters: the draft is saved first because editImageAddBitmapBase reads the
			// photo paths back from preferences, and submitFile needs the picBase64Array that it
			// builds.
			saveEditInfoPreferences();
			editImageAddBitmapBase();
			submitFile();
		} else if (shareLayout == v) {
			mController.openShare(this, false);
		} else if (fanhuiLayout == v) {
			finish();
		}
	}

	// Builds picBase64Array from the saved photo paths. Each photo is scaled down to at most
	// BITMAP_MAX_WIDTH wide, JPEG-encoded, decoded again with a sample size, and then
	// Base64-encoded; photos that fail to decode are skipped.
	private void editImageAddBitmapBase() {
		Set<String> set = editInfoPreferences.getStringSet("imagePath",
				new HashSet<String>());
		imageList = new ArrayList<String>(set);
		int count = imageList.size();
		// 每次提交都重新生成，避免上次未成功提交的数据残留
		picBase64Array = count > 0 ? new StringBuffer() : null;
		String base64;
		for (int i = 0; i < count; i++) {
			Bitmap bitmap = MainUtils.pathToBitmap(imageList.get(i));
			
			if(bitmap==null){
				// An image that can't be read is left out; the others are still sent.
				imageList.remove(i--);
				// Together with i-- above, this keeps the loop on the element that moved into slot
				// i and stops it at the shortened end.
				count--;
				continue;
			}
			
			if (bitmap.getWidth() > BaseConstant.BITMAP_MAX_WIDTH) {
				// The height keeps the aspect ratio, and multiplying before dividing keeps integer
				// precision. Example: were the limit 800, a 1600 x 1200 photo would become 800 x
				// 600.
				int height = bitmap.getHeight() * BaseConstant.BITMAP_MAX_WIDTH / bitmap.getWidth();
				bitmap = Bitmap.createScaledBitmap(bitmap, BaseConstant.BITMAP_MAX_WIDTH, height, true);
			}

			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
			if ((baos.toByteArray().length / 1024) > 1024) { // 判断如果图片大于1M,进行压缩避免在生成图片（BitmapFactory.decodeStream）时溢出
				baos.reset();// 重置baos即清空baos
				bitmap.compress(Bitmap.CompressFormat.JPEG, 50, baos);// 这里压缩50%，把压缩后的数据存放到baos中
			}
			ByteArrayInputStream isBm = new ByteArrayInputStream(
					baos.toByteArray());
			BitmapFactory.Options newOpts = new BitmapFactory.Options();
			// The first decode reads only the size into newOpts, without allocating pixels.
			newOpts.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(isBm, null, newOpts);
			newOpts.inJustDecodeBounds = false;
			int w = newOpts.outWidth;
			int h = newOpts.outHeight;
			float hh = 380f;// 这里设置高度为380f
			float ww = 420f;// 这里设置宽度为420f
			int be = 1;// be=1表示不缩放
			// Example: 1260 x 900 gives be = 1260 / 420 = 3, while 800 x 600 gives be = 1 after
			// truncation. A square image keeps be = 1 because neither branch applies.
			if (w > h && w > ww) {// 如果宽度大的话根据宽度固定大小缩放
				be = (int) (newOpts.outWidth / ww);
			} else if (w < h && h > hh) {// 如果高度高的话根据高度固定大小缩放
				be = (int) (newOpts.outHeight / hh);
			}
			if (be <= 0)
				be = 1;
			// The decoder uses a power of two for inSampleSize, rounding down, so be = 3 decodes
			// at half size.
			newOpts.inSampleSize = be;// 设置缩放比例
			isBm = new ByteArrayInputStream(baos.toByteArray());
			bitmap = BitmapFactory.decodeStream(isBm, null, newOpts);// 压缩好比例大小后再进行质量压缩
			base64 = MainUtils.bitmapToBase64(bitmap);

			// The separator goes only between entries, so one photo gives just its Base64 and two
			// give first|second.
			if (picBase64Array.length() > 0) {
				picBase64Array.append("|");
			}
			picBase64Array.append(base64);
		}

	}

	// Checks the five inputs in form order and stops at the first empty one with its own message.
	// Only when all are filled does it build the form body and start the post.
	private void submitFile() {

		String edit_infos = edit_info.getText().toString();
		String r_names = r_name.getText().toString();
		String r_contact_telephones = r_contact_telephone.getText().toString();
		String r_contact_addresss = r_contact_address.getText().toString();
		String r_identity_card_numbers = r_identity_card_number.getText()
				.toString();

		if (edit_infos != null && !"".equals(edit_infos)) {

			if (r_names != null && !"".equals(r_names)) {

				if (r_contact_telephones != null
						&& !"".equals(r_contact_telephones)) {

					if (r_contact_addresss != null
							&& !"".equals(r_contact_addresss)) {
						if (r_identity_card_numbers != null
								&& !"".equals(r_identity_card_numbers)) {
							// With no photo attached, uploadfile is still sent as an empty value
							// rather than the text null.
							if (picBase64Array == null) {
								picBase64Array = new StringBuffer();
							}
							String url = null;

							try {
								// Each value is URL-encoded as UTF-8 so that &, =, the |
								// separator, the + and / of Base64, and Chinese text inside fields
								// do not break the form body.
								url =

								"op=add&name="
										+ URLEncoder.encode(r_names, "utf-8")
										+ "&phone="
										+ URLEncoder.encode(
												r_contact_telephones, "utf-8")
										+ "&address="
										+ URLEncoder.encode(r_contact_addresss,
												"utf-8")
										+ "&identification="
										+ URLEncoder.encode(
												r_identity_card_numbers
														.toString(), "utf-8")
										+ "&uploadfile="
										+ URLEncoder.encode(picBase64Array
												.toString(), "utf-8")
										+ "&info="
										+ URLEncoder.encode(edit_infos, "utf-8");
								System.out.println("===========url========" + url);
							} catch (Exception e) {
								e.printStackTrace();
							}

							String page = "api/commonwealZT.php?";

							// Type 1 tells the handler to parse the reply as a submit result.
							loadUrl(page, url, 1);
						} else {
							showMsg("身份证号，不能为空！");
						}

					} else {
						showMsg("联系地址，不能为空！");
					}

				} else {
					showMsg("联络电话，不能为空！");
				}

			} else {
				showMsg("姓       名，不能为空！");
			}

		} else {
			showMsg("内容，不能为空！");
		}

	}

	/**
	 * 建立 发送消息线程 并开启线程
	 * 
	 * @param page
	 * @param url
	 */
	public void loadUrl(String page, String url, int type) {
		// The loading window stays open until the handler calls closeLoadingWindow, which happens
		// on success and failure alike.
		showLoadingWindow();
		new Thread(new SubmitUrlPost(page, url, type)).start();
	}

	// Runs the network call off the main thread and returns its outcome through handler, since
	// views may only be touched on the main thread.
	class SubmitUrlPost implements Runnable {

		private String page;
		private String url;
		private int type;

		public SubmitUrlPost(String page, String url, int type) {
			this.page = page;
			this.url = url;
			this.type = type;
		}

		@Override
		public void run() {
			Message msg = new Message();
			Bundle bundle = new Bundle();
			try {
				// The page is appended to a fixed host; url here is the encoded parameter string,
				// not an address.
				String info = uploadFile("https://qqxhb.example/" + page, url);
				System.out.println("=========info=========" + info);
				bundle.putInt("type", type);
				bundle.putString("info", info);
				msg.setData(bundle);
				handler.sendMessage(msg);
			} catch (Exception e) {
				showMsg(BaseConstant.NETWORK_FAIL);
				// Type 0 only closes the loading window.
				bundle.putInt("type", 0);
				msg.setData(bundle);
				handler.sendMessage(msg);
			}
		}

	}

	// Created while the activity is constructed on the main thread, so handleMessage runs there
	// and may update views.
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			Bundle bundle = msg.getData();
			switch (bundle.getInt("type")) {

			case 1:
				// 判断是否有返回值
				String info = bundle.getString("info");
				// An empty reply is ignored without a message; the loading window still closes
				// below.
				if (info != null && !"".equals(info)) {
					showSubmitResult(info);
				}
				break;
			}
			closeLoadingWindow();
		};
	};

	/**
	 * 显示 提交结果
	 * 
	 * @param info
	 */
	private void showSubmitResult(String info) {
		// Expects a JSON object whose R array holds at least one entry with result and msg, plus
		// Img and CommonwealID on success. Any missing key or bad JSON ends in the LOAD_FAIL
		// message.
		JSONArray resultArray;
		String r_names;
		try {
			resultArray = new JSONObject(info).getJSONArray("R");
			JSONObject object = resultArray.getJSONObject(0);
			if (object.getBoolean("result")) {
				ta_needs_help_success_msg.setText(object.getString("msg"));
				ta_needs_help_Layout.setVisibility(View.GONE);
				ta_needs_help_MsgLayout.setVisibility(View.VISIBLE);
				String edit_infos = edit_info.getText().toString();
				r_names = r_name.getText().toString();
				// Title and content are both the report text; loadShare joins them into the share
				// text.
				title = edit_infos;
				content = edit_infos;
				image = object.getString("Img");
				CommonwealID = object.getString("CommonwealID");
				// These calls fill the share data before openShare: location starts a background
				// lookup of address, and loadShare needs the image and CommonwealID set just
				// above.
				location();
				getUserInfo();
				loadShare();
				initAppStart();
				mController.openShare(this, false);
				// clear runs last, so the draft is emptied only once a submit succeeded; a failed
				// submit keeps it.
				clear();
			} else {
				showMsg(object.getString("msg"));
			}
		} catch (Exception e) {
			showMsg(BaseConstant.LOAD_FAIL);
		}
	}

	/**
	 * 为 back 设置 事件
	 */
	private void setBack() {
		// Returns RESULT_OK with an empty intent, both from the back arrow and from the hardware
		// back key.
		Intent intent = new Intent();

		setResult(RESULT_OK, intent);
		finish();
	}

	// 按下返回键触发
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);

	}

	// 处理点击事件的类
	private OnClickListener itemsOnClick = new OnClickListener() {

		public void onClick(View v) {
			menuWindow.dismiss();
			switch (v.getId()) {
			// 点击拍照选项
			case R.id.btn_take_photo:
				// Recycles any held bitmap before a new capture.
				destoryImage();
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) { // 判断是否有SDCard
					SimpleDateFormat formatter = new SimpleDateFormat(
							"yyyy-MM-ddHHmmsss"); // 获取系统当前时间
					// The pattern yields a name that changes once per second, so the delete just
					// below clears any leftover file with the same name before createNewFile.
					filename = formatter.format(new Date());
					file = new File(BaseConstant.IMAGE_CACHE_PATH, "qqxhb"
							+ filename + ".jpg");
					System.out.println("OnClickListener:" + file.getPath());
					file.delete();
					if (!file.exists()) { // 判断是否存在
						// 不存在则创建一个新的File
						try {
							file.createNewFile(); // 创建文件
						} catch (IOException e) {
							e.printStackTrace();
							// 提示用户SD卡无法创建文件
							Toast.makeText(UCenterIWantTheSunNewsEditInfoActivity.this,
									"照片创建失败!", Toast.LENGTH_LONG).show();
							return;
						}
					}

					System.out.println("OnClickListener:" + file.getPath());

					Intent intent = new Intent(
							MediaStore.ACTION_IMAGE_CAPTURE);
					// The camera writes the full-size photo into file, so onActivityResult then
					// only needs the path.
					intent.putExtra(MediaStore.EXTRA_OUTPUT,
							Uri.fromFile(file));
					if (imgSharedPreferences == null) {
						imgSharedPreferences = getImgSharedPreferences();
					}
					if (editimgEditor == null) {
						editimgEditor = imgSharedPreferences.edit();
					}
					// Committed before the camera starts, since the activity can be recreated
					// while the camera is open, and file would then be null.
					editimgEditor.putString("filename", filename);
					editimgEditor.commit();
					startActivityForResult(intent, BaseConstant.OPEN_CAMERA);
				} else {
					Toast.makeText(UCenterIWantTheSunNewsEditInfoActivity.this,
							"sdcard无效或没有插入!", Toast.LENGTH_SHORT).show();
				}
				break;
			// 点击从相册中选择
			case R.id.btn_pick_photo:
				openPictrue(BaseConstant.OPEN_PICTRUE);
				break;

			default:
				break;
			}
		}

	};

	@Override
	public void onPause() {
		super.onPause();
		if (popupVoiceWindow != null) {
			popupVoiceWindow.dismiss();
		}
		// Saving on every pause keeps the draft if the user leaves the screen.
		saveEditInfoPreferences();
	};

	@Override
	public boolean onLongClick(View v) {
		return false;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:
			popupVoiceWindow.dismiss();
			break;
		}
		return false;
	}

	// Replaces the whole draft: clear drops the old keys, then the current text and photo paths
	// are written and committed synchronously.
	private void saveEditInfoPreferences() {
		if (editInfoPreferences == null) {
			editInfoPreferences = getEditInfoSharedPreferences();
		}
		if (editInfoEditor == null) {
			editInfoEditor = editInfoPreferences.edit();
		}

		editInfoEditor.clear();

		String editInfo = edit_info.getText().toString();
		editInfoEditor.putString("editInfo", editInfo);

		if (pathSet.size() > 0) {
			editInfoEditor.putStringSet("imagePath", pathSet);
		} else {
			editInfoEditor.putStringSet("imagePath", new HashSet<String>());
		}

		editInfoEditor.commit();
	}

	// 销毁imageView资源，回收内存
	@Override
	protected void onDestroy() {
		destoryImage();
		super.onDestroy();
	}

	private void destoryImage() {
		if (photo != null) {
			photo.recycle();
			photo = null;
		}
	}

	// Runs on the worker started by location(). It asks a reverse-geocoding service for the device
	// position and sets address to province followed by city when the status is OK. Any failure,
	// including having no known location, is swallowed and leaves address unchanged.
	private void getLocationAdress() {
		Location location = getLocation();
		try {
			String url = "http://api.map.baidu.com/geocoder?output=json&location="
					+ location.getLatitude()
					+ ","
					+ location.getLongitude()
					+ "&key=YOUR_BAIDU_MAP_KEY";
			JSONObject jsonObject = new JSONObject(LoadUrl.loadUrl(url));

			if ("OK".equals(jsonObject.getString("status"))) {
				JSONObject object = jsonObject.getJSONObject("result")
						.getJSONObject("addressComponent");
				address = object.getString("province") + object.getString("city");
			}
		} catch (Exception e) {
		}
	}

	class LocationAdress implements Runnable {

		@Override
		public void run() {
			getLocationAdress();

		}

	}

	/**
	 * 建立 获取位置 的 线程 并开启线程
	 */
	public void location() {
		new Thread(new LocationAdress()).start();
	}

	// userId becomes the decimal text of the stored id, or "0" when none is stored.
	private void getUserInfo() {
		if (userInfoPreferences == null) {
			userInfoPreferences = getSharedPreferences();
		}

		userId = userInfoPreferences.getInt("id", 0) + "";

	}

	// Fills the share content for every platform from title, content, image and CommonwealID,
	// which must be set first, as showSubmitResult does. Each platform links back to the detail
	// page of the new entry.
	private void loadShare() {
		String url = "http://qqxhb.example/api/commonwealZT_view.php?ID="
				+ CommonwealID;
		String shareContent = title + "\r\n" + content;

		// Sina single sign-on is only registered when no authorization exists yet.
		if (!OauthHelper.isAuthenticated(this, SHARE_MEDIA.SINA)) {
			mController.getConfig().setSsoHandler(new SinaSsoHandler());
		}

		mController.getConfig().supportWXPlatform(this, "YOUR_WEIXIN_APP_ID",
				url);
		mController.getConfig().supportWXCirclePlatform(this,
				"YOUR_WEIXIN_APP_ID", url);

		mController.getConfig().setSsoHandler(new QZoneSsoHandler(this));

		mController.getConfig().supportQQPlatform(this, url);

		SinaShareContent sina = new SinaShareContent();
		// Sina and Douban get no target URL, so the link is appended to their text instead.
		sina.setShareContent(shareContent + url);
		sina.setTitle(BaseConstant.SHARE_TITLE);
		sina.setShareImage(new UMImage(this, image));
		mController.setShareMedia(sina);

		WeiXinShareContent weixin = new WeiXinShareContent();
		weixin.setShareContent(shareContent);
		weixin.setTargetUrl(url);
		weixin.setShareImage(new UMImage(this, image));
		weixin.setTitle(title);
		mController.setShareMedia(weixin);

		CircleShareContent circle = new CircleShareContent();
		circle.setShareContent(shareContent);
		circle.setTargetUrl(url);
		circle.setTitle(title);
		circle.setShareImage(new UMImage(this, image));
		mController.setShareMedia(circle);

		QZoneShareContent qzone = new QZoneShareContent();
		qzone.setShareContent(shareContent);
		qzone.setTargetUrl(url);
		qzone.setTitle(BaseConstant.SHARE_TITLE);
		qzone.setShareImage(new UMImage(this, image));
		mController.setShareMedia(qzone);

		QQShareContent qq = new QQShareContent();
		qq.setShareContent(shareContent);
		qq.setTargetUrl(url);
		qq.setTitle(BaseConstant.SHARE_TITLE);
		qq.setShareImage(new UMImage(this, image));
		mController.setShareMedia(qq);

		RenrenShareContent renren = new RenrenShareContent();
		renren.setShareContent(shareContent);
		renren.setTargetUrl(url);
		renren.setShareImage(new UMImage(this, image));
		mController.setShareMedia(renren);

		DoubanShareContent douban = new DoubanShareContent();
		douban.setShareContent(shareContent + url);
		douban.setTitle(BaseConstant.SHARE_TITLE);
		douban.setShareImage(new UMImage(this, image));
		mController.setShareMedia(douban);

		SmsShareContent sms = new SmsShareContent();
		sms.setShareContent(shareContent + "\n" + url);
		// SMS uses a bundled drawable instead of the image returned by the server.
		sms.setShareImage(new UMImage(this, R.drawable.share_image));
		mController.setShareMedia(sms);

		SocializeConfig config = mController.getConfig();
		// Sets which platforms appear in the share panel, and in this order.
		config.setPlatforms(SHARE_MEDIA.SINA, SHARE_MEDIA.WEIXIN,
				SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QZONE, SHARE_MEDIA.QQ,
				SHARE_MEDIA.RENREN, SHARE_MEDIA.DOUBAN, SHARE_MEDIA.SMS);

		// 设置分享内容跳转URL
		mController.setAppWebSite(SHARE_MEDIA.SINA, url);
		mController.setAppWebSite(SHARE_MEDIA.QZONE, url);
		mController.setAppWebSite(SHARE_MEDIA.QQ, url);
		mController.setAppWebSite(SHARE_MEDIA.WEIXIN, url);
		mController.setAppWebSite(SHARE_MEDIA.WEIXIN_CIRCLE, url);
		mController.setAppWebSite(SHARE_MEDIA.RENREN, url);
		mController.setAppWebSite(SHARE_MEDIA.DOUBAN, url);
	}

	// Opens the full-size viewer for one thumbnail, passing every attached path plus the clicked
	// one; the viewer's delPathList comes back to onActivityResult.
	class ImageClick implements View.OnClickListener {

		private String path;

		public ImageClick(String path) {
			this.path = path;
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(UCenterIWantTheSunNewsEditInfoActivity.this,
					UCenterTaNeedsHelpShowImageActivity.class);
			// Snapshot of pathSet taken at click time, built as an ArrayList because the intent
			// extra needs one.
			ArrayList<String> pathList = new ArrayList<String>(pathSet);
			intent.putStringArrayListExtra("pathList", pathList);
			intent.putExtra("imagePath", path);
			startActivityForResult(intent, BaseConstant.TO_DELETE_IMAGE_VIEW);
		}

	}

}
