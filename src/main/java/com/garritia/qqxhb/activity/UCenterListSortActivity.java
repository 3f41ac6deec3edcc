/*
 * Lets the user tick members in an alphabetically indexed, searchable list and returns their ids
 * and names to the calling screen. loadData reads the caller's extras and starts
 * LoadUserCenterList on a worker thread. The handler passes the reply to detailUserCenterListData,
 * which builds SortModel rows with a first-letter key from pinyin, sorts them and hands them to
 * SortAdapter. Typing in the search box refilters the rows, and the side bar jumps to a letter.
 * Ticks are kept in states; determine turns them into idlist/userslist and back returns the lists
 * it received, both through setResult(1).
 */
package com.garritia.qqxhb.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.SectionIndexer;
import android.widget.TextView;
import android.widget.Toast;

import com.garritia.qqxhb.R;
import com.garritia.qqxhb.core.base.BaseActivity;
import com.garritia.qqxhb.core.base.BaseConstant;
import com.garritia.qqxhb.sortlistview.CharacterParser;
import com.garritia.qqxhb.sortlistview.ClearEditText;
import com.garritia.qqxhb.sortlistview.PinyinComparator;
import com.garritia.qqxhb.sortlistview.SideBar;
import com.garritia.qqxhb.sortlistview.SortModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("DefaultLocale")
public class UCenterListSortActivity extends BaseActivity {

	private ListView sortListView;
	private SideBar sideBar;
	private TextView dialog;
	private SortAdapter adapter;
	private ClearEditText mClearEditText;

	private CharacterParser characterParser;

	private PinyinComparator pinyinComparator;

	private TextView back;
	public TextView determine;
	private int checkedIndex = -1;

	private String url;
	private boolean isRead;
	private int noticeId;

	private String userId;

	private int page = 1;
	public SharedPreferences userInfoPreferences = null;
	public SharedPreferences.Editor editor = null;

	// 初始化已经选择的对象
	public ArrayList<Integer> idlist = new ArrayList<Integer>();
	public ArrayList<String> userslist = new ArrayList<String>();
	List<SortModel> mSortList = new ArrayList<SortModel>();

	/**
	 * Keys are positions in mSortList as strings, so a tick stays with its member through a search;
	 * values are checkbox states. determine resolves them against mSortList.
	 */
	HashMap<String, Boolean> states = new HashMap<String, Boolean>(); // 记录 check 状态

	/**
	 * Type 1 is the member list, type 2 is a Submit reply, and type 0 (request failed) is ignored.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);

			Bundle data = msg.getData();
			int type = data.getInt("type");
			if (type == 0) {

			} else if (type == 1) {
				// 加载信息列表成功
				String info = data.getString("info");
				if (info == null || "".equals(info)) {
					return;
				}
				detailUserCenterListData(info);
			} else if (type == 2) {
				String info = data.getString("info");
				showSubmitResult(info);
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_main);

		// The request starts before the adapter exists. Its reply is handled on the main thread
		// only after onCreate returns, so adapter is set by then.
		loadData();
		initViews();

		initListener();
	}

	@SuppressWarnings("unchecked")
	private void initViews() {
		// 实例化汉字转拼音类
		characterParser = CharacterParser.getInstance();

		pinyinComparator = new PinyinComparator();

		back = (TextView) findViewById(R.id.back);

		determine = (TextView) findViewById(R.id.determine);

		sideBar = (SideBar) findViewById(R.id.sidrbar);
		dialog = (TextView) findViewById(R.id.dialog);
		sideBar.setTextView(dialog);
		// 设置右侧触摸监听
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

			@Override
			public void onTouchingLetterChanged(String s) {
				// 该字母首次出现的位置
				int position = adapter.getPositionForSection(s.charAt(0));
				if (position != -1) {
					sortListView.setSelection(position);
				}

			}
		});

		sortListView = (ListView) findViewById(R.id.country_lvcountry);
		sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 这里要利用adapter.getItem(position)来获取当前position所对应的对象
				Toast.makeText(getApplication(),
						((SortModel) adapter.getItem(position)).getName(),
						Toast.LENGTH_SHORT).show();
			}
		});

		// mSortList is still empty here; the rows arrive later through detailUserCenterListData.
		Collections.sort(mSortList, pinyinComparator);
		adapter = new SortAdapter(this, mSortList);
		sortListView.setAdapter(adapter);

		// 搜索
		mClearEditText = (ClearEditText) findViewById(R.id.filter_edit);

		// 根据输入框输入值的改变来过滤搜索
		mClearEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// 当输入框里面的值为空，更新为原来的列表，否则为过滤数据列表
				filterData(s.toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	private void loadData() {

		// 接受上一个Activity对象
		Intent intent = getIntent();
		url = intent.getStringExtra("url");
		isRead = intent.getBooleanExtra("isRead", false);
		noticeId = intent.getIntExtra("NoticeID", 0);
		// Null when the caller sent no such extra.
		idlist = intent.getIntegerArrayListExtra("idlist");

		userslist = intent.getStringArrayListExtra("userslist");

		// 加载用户所有人员信息
		loadUserCenterList();
	}

	private void initListener() {
		back.setOnClickListener(this);

		determine.setOnClickListener(this);
	}


	/**
	 * @category 加载用户列表
	 */
	private void loadUserCenterList() {

		Thread t = new Thread(new LoadUserCenterList());
		t.start();
	}

	private void showSubmitResult(String info) {
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(info);
			JSONArray jsonarrays = jsonObject.getJSONArray("R");
			JSONObject object = jsonarrays.getJSONObject(0);
			// Either way the server's "msg" text is shown; only a parse failure skips it.
			if (object.getBoolean("result")) {
				showMsg(object.getString("msg"));
			} else {
				showMsg(object.getString("msg"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 加载用户列表
	 * 
	 * @param info
	 */
	@SuppressLint("DefaultLocale")
	private void detailUserCenterListData(String info) {

		// A fresh list each time, which updateListView below makes the adapter display.
		mSortList = new ArrayList<SortModel>();

		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(info);
			JSONArray jsonarrays = jsonObject.getJSONArray("R");
			// 所有用户列表
			for (int i = 0; i < jsonarrays.length(); i++) {
				JSONObject object = jsonarrays.getJSONObject(i);

				SortModel sortModel = new SortModel();

				// ID
				sortModel.setId(object.getString("ID"));

				// Name
				sortModel.setName(object.getString("Name").trim());

				// 汉字转换成拼音
				String pinyin = characterParser.getSelling(object
						.getString("Name").trim());
				// Takes the first pinyin letter, uppercased. For example, "zhang" gives "Z", while
				// a digit or other non-letter falls to "#".
				String sortString = pinyin.substring(0, 1).toUpperCase();

				// 正则表达式，判断首字母是否是英文字母
				if (sortString.matches("[A-Z]")) {
					sortModel.setSortLetters(sortString.toUpperCase());
				} else {
					sortModel.setSortLetters("#");
				}

				mSortList.add(sortModel);

				// Sorting and refreshing happen after every row, so the list ends fully sorted
				// once the loop finishes. An exception partway leaves the rows parsed so far on
				// screen and shows LOAD_FAIL.
				Collections.sort(mSortList, pinyinComparator);
				adapter.updateListView(mSortList);
			}

		} catch (Exception e) {
			showMsg(BaseConstant.LOAD_FAIL);
		}
	}

	@Override
	public void onClick(View v) {

		if (back == v) {
			// 点击返回，则返回用户ID
			Intent intent = new Intent();
			intent.putExtra("url", url.toString());
			intent.putExtra("isRead", isRead);
			// NoticeID goes back as a String even though it was read as an int.
			intent.putExtra("NoticeID", noticeId + "");
			intent.putExtra("idlist", idlist);
			intent.putExtra("userslist", userslist);
			setResult(1, intent);
			this.finish();

		} else if (determine == v) {
			Intent intent = new Intent();
			intent.putExtra("url", url.toString());
			intent.putExtra("isRead", isRead);
			intent.putExtra("NoticeID", noticeId + "");

			// 清除掉之前idlist/userslist中的数据
			idlist = new ArrayList<Integer>();
			userslist= new ArrayList<String>();

			// HashMap key order is not list order, so the returned ids need not follow the screen
			// order. Each key is parsed back to an index into the full mSortList, and the id must
			// parse as an int.
			for (String key : states.keySet()) {
				if (states.get(key)) {
					idlist.add(Integer.parseInt(mSortList.get(Integer
							.parseInt(key)).getId()));
					userslist.add(mSortList.get(Integer.parseInt(key)).getName());
				}
			}
			intent.putExtra("idlist",idlist);
			intent.putExtra("userslist", userslist);
			setResult(1, intent);

			this.finish();
		}
	}

	/**
	 * 提交报名
	 * 
	 * @param position
	 */
	public void showInfo(int position) {

		// 报名参与
		// 会议ID+用户ID
		Thread t = new Thread(new Submit(userId,
				mSortList.get(position).getId()));
		t.start();
	}

	@SuppressLint("DefaultLocale")
	public class SortAdapter extends BaseAdapter implements SectionIndexer {
		/**
		 * The rows on screen: mSortList itself or a filtered copy from filterData.
		 */
		private List<SortModel> list = null;
		private Context mContext;
		private int itemClicked = 0;

		public SortAdapter(Context mContext, List<SortModel> list) {
			this.mContext = mContext;
			this.list = list;
		}

		/**
		 * 当ListView数据发生变化时,调用此方法来更新ListView
		 * 
		 * @param list
		 */
		public void updateListView(List<SortModel> list) {
			this.list = list;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return this.list.size();
		}

		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View view, ViewGroup arg2) {
			ViewHolder viewHolder = null;
			final SortModel mContent = list.get(position);
			// The key is the index in the full mSortList found with indexOf, not the row position.
			// For example, if a search shows only the member at full index 5, row 0 uses key "5".
			final String key = String.valueOf(mSortList.indexOf(mContent));
			if (view == null) {
				viewHolder = new ViewHolder();
				view = LayoutInflater.from(mContext).inflate(R.layout.item,
						null);
				viewHolder.tvTitle = (TextView) view.findViewById(R.id.title);
				viewHolder.tvLetter = (TextView) view.findViewById(R.id.catalog);

				view.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) view.getTag();
			}
			// Looked up on every bind instead of being cached in the holder.
			final CheckBox user_cbx = (CheckBox) view.findViewById(R.id.user_cbx);
			viewHolder.cbxUserID = user_cbx;

			// 根据position获取分类的首字母的Char ascii值
			int section = getSectionForPosition(position);

			// 如果当前位置等于该分类首字母的Char的位置 ，则认为是第一次出现
			if (position == getPositionForSection(section)) {
				viewHolder.tvLetter.setVisibility(View.VISIBLE);
				viewHolder.tvLetter.setText(mContent.getSortLetters());
			} else {
				viewHolder.tvLetter.setVisibility(View.GONE);
			}

			viewHolder.tvTitle.setText(this.list.get(position).getName());
			// Re-set on each bind so a recycled checkbox writes to the member it now shows.
			viewHolder.cbxUserID.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					states.put(key, user_cbx.isChecked());
				}
			});
			// A missing state is stored as false, so every row bound at least once has an entry.
			boolean res = false;
			if (states.get(key) == null
					|| states.get(key) == false) {
				res = false;
				states.put(key, false);
			} else {
				res = true;
			}
			viewHolder.cbxUserID.setChecked(res);
			return view;

		}

		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
		}

		/**
		 * 根据ListView的当前位置获取分类的首字母的Char ascii值
		 */
		public int getSectionForPosition(int position) {
			// Returns the sort letter's char code, for example 65 for "A" or 35 for "#".
			return list.get(position).getSortLetters().charAt(0);
		}

		/**
		 * 根据分类的首字母的Char ascii值获取其第一次出现该首字母的位置
		 */
		public int getPositionForSection(int section) {
			// A linear scan returning the first match. It finds the start of a letter's group
			// because the list is kept sorted.
			for (int i = 0; i < getCount(); i++) {
				String sortStr = list.get(i).getSortLetters();
				char firstChar = sortStr.toUpperCase().charAt(0);
				if (firstChar == section) {
					return i;
				}
			}
			return -1;
		}

		/**
		 * 提取英文的首字母，非英文字母用#代替。
		 * 
		 * @param str
		 * @return
		 */
		private String getAlpha(String str) {
			// For example, "  bob" gives "B" and "3x" gives "#". A string that is empty after
			// trimming throws.
			String sortStr = str.trim().substring(0, 1).toUpperCase();
			// 正则表达式，判断首字母是否是英文字母
			if (sortStr.matches("[A-Z]")) {
				return sortStr;
			} else {
				return "#";
			}
		}

		@Override
		public Object[] getSections() {
			// No section objects are supplied; sections are used only through the two methods
			// above.
			return null;
		}
	}

	public final class ViewHolder {
		public TextView tvTitle;
		public TextView tvLetter;
		public RadioButton rdobtnUserID;

		public CheckBox cbxUserID;
	}

	/**
	 * 根据输入框中的值来过滤数据并更新ListView
	 * 
	 * @param filterStr
	 */
	private void filterData(String filterStr) {
		List<SortModel> filterDateList = new ArrayList<SortModel>();

		// With an empty filter, mSortList itself is shown again, and the sort below reorders it in
		// place.
		if (TextUtils.isEmpty(filterStr)) {
			filterDateList = mSortList;
		} else {
			filterDateList.clear();
			for (SortModel sortModel : mSortList) {
				String name = sortModel.getName();
				// Matches a raw substring of the name or a prefix of its pinyin, case-sensitively.
				// For example, "zh" matches a name whose pinyin starts with "zh".
				if (name.indexOf(filterStr.toString()) != -1
						|| characterParser.getSelling(name).startsWith(
								filterStr.toString())) {
					filterDateList.add(sortModel);
				}
			}
		}

		// 根据a-z进行排序
		Collections.sort(filterDateList, pinyinComparator);
		adapter.updateListView(filterDateList);
	}

	/**
	 * 加载用户中心列表
	 */
	class LoadUserCenterList implements Runnable {

		public void run() {

			// Always requests page 0; the page field is not used here.
			String url = "api/member.php?op=list&KindType=" + "1" + "&page=" + 0;
			Message msg = new Message();
			Bundle data = new Bundle();
			try {

				String info = loadUrl(url);
				data.putInt("type", 1);
				data.putString("info", info);
				msg.setData(data);
				handler.sendMessage(msg);

			} catch (Exception e) {
				showMsg(BaseConstant.NETWORK_FAIL);
				data.putInt("type", 0);
				msg.setData(data);
				handler.sendMessage(msg);
			}
		}
	}

	class Submit implements Runnable {

		String meetingId, memberId;

		public Submit(String meetingId, String memberId) {
			this.meetingId = meetingId;
			this.memberId = memberId;
		}

		public void run() {

			// 会议ID+用户ID
			String url = "api/meeting.php?op=join&MeetingID=" + meetingId + "&"
					+ "MemberID=" + memberId;
			Message msg = new Message();
			Bundle data = new Bundle();
			try {

				String info = loadUrl(url);
				data.putInt("type", 2);
				data.putString("info", info);
				msg.setData(data);
				handler.sendMessage(msg);

			} catch (Exception e) {
				showMsg(BaseConstant.NETWORK_FAIL);
			}
		}
	}
}
