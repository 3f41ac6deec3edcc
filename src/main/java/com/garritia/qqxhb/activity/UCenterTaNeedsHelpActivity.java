/*
 * Shows one member's posted entries as a paged list inside a pull-to-refresh scroll view, reading
 * the member id from the launching intent. Worker threads fetch pages through loadUrl and post a
 * Message whose "type" value (0 failure, 1 list page, 2 join result) decides what the handler does
 * on the main thread. The fields page, data and curCount are shared state: each parsed page is
 * appended to data, page advances, and curCount decides whether scrolling near the bottom may
 * request another page. Pull-to-refresh resets page and data before loading again, and tapping a
 * row opens a detail screen for that row's id.
 */
package com.garritia.qqxhb.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.garritia.qqxhb.R;
import com.garritia.qqxhb.adapter.UCenterTaNeedsHelpAdapter;
import com.garritia.qqxhb.core.base.BaseActivity;
import com.garritia.qqxhb.core.base.BaseConstant;
import com.garritia.qqxhb.scrollView.MyScrollView;
import com.garritia.qqxhb.scrollView.ScrollViewListener;
import com.garritia.qqxhb.utils.UrlCheckUtil;
import com.garritia.qqxhb.view.PullDownElasticImp;
import com.garritia.qqxhb.view.RefreshableView;
import com.garritia.qqxhb.view.listview.ListViewForScrollView;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人中心 他的心事界面
 *
 */
public class UCenterTaNeedsHelpActivity extends BaseActivity implements ScrollViewListener,
        RefreshableView.RefreshListener {

    private ImageView back;
    private RefreshableView refreshableView;
    private MyScrollView scrollView;
    private LinearLayout linearLayout;
    private LinearLayout load_much_bottom;
    private ListViewForScrollView ta_needs_help_List;
    private UCenterTaNeedsHelpAdapter uCenterTaNeedsHelpAdapter;
    /**
     * Owned by this activity and handed to the adapter on page 1, so later appends only need
     * notifyDataSetChanged.
     */
    private List<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();// 数据List集合
    /**
     * The next page to request; it starts at 1 and is raised only after a page's response has been
     * parsed.
     */
    private int page = 1;
    private String userId, userName;
    private TextView already_all;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.u_center_ta_needs_help);
        init();
        loadData();
        initListener();
        initAppStart();
    }

    private void init() {
        refreshableView = (RefreshableView) findViewById(R.id.refreshable_view);
        refreshableView.setRefreshListener(this);
        refreshableView.setPullDownElastic(new PullDownElasticImp(this));
        scrollView = (MyScrollView) findViewById(R.id.scrollView);
        linearLayout = (LinearLayout) findViewById(R.id.linearLayout);
        ta_needs_help_List = (ListViewForScrollView) findViewById(R.id.ta_needs_help_List);
        load_much_bottom = (LinearLayout) findViewById(R.id.load_much_bottom);
        already_all = (TextView) findViewById(R.id.already_all);

    }

    private void loadData() {

        userId = getIntent().getStringExtra("userId");
        userName = getIntent().getStringExtra("userName");

        loadTaNeedsHelp();
    }

    private void initListener() {
        scrollView.setScrollViewListener(this);
    }

    private void loadTaNeedsHelp() {
        new Thread(new LoadTaNeedsHelp()).start();
    }

    class LoadTaNeedsHelp implements Runnable {
        @Override
        public void run() {
            // The page number is read when the thread runs, so a refresh that resets page before
            // starting the thread requests page 1.
            String url = "api/" + "commonweal.php?op=mylist&memberid=" + userId + "&page=" + page;
            Message msg = new Message();
            Bundle bundle = new Bundle();
            try {
                String info = loadUrl(url);
                bundle.putInt("type", 1);
                bundle.putString("info", info);
                msg.setData(bundle);
                handler.sendMessage(msg);
            } catch (Exception e) {
                showMsg(BaseConstant.NETWORK_FAIL);
                bundle.putInt("type", 0);
                msg.setData(bundle);
                handler.sendMessage(msg);
            }
        }

    }
    /**
     * Reads the first element of the "R" array and shows its "msg"; a malformed response is only
     * printed.
     */
    private void showSubmitResult(String info) {
        try {
            JSONObject json = new JSONObject(info);
            JSONArray jsonArray = json.getJSONArray("R");
            JSONObject item = jsonArray.getJSONObject(0);
            if (item.getBoolean("result")) {
                showMsg(item.getString("msg"));
            } else {
                showMsg(item.getString("msg"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void detailTaNeedsHelpData(String info) {
        try {
            JSONObject json = new JSONObject(info);
            JSONArray jsonArray = json.getJSONArray("R");
            setTaNeedsHelpList(jsonArray);
        } catch (Exception e) {
            showMsg(BaseConstant.LOAD_FAIL);
        } finally {
            // Runs on success and on a parse failure, so the footer never stays visible after a
            // page response arrives.
            setInvisible();
        }

    }

    public void setTaNeedsHelpList(JSONArray jsonArray) {
        // A full page is 20 rows; any other count (for example 7 or 0) shows the "already all"
        // label and stops onScrollChanged from loading more.
        curCount = jsonArray.length();
        if (curCount == 20) {
            already_all.setVisibility(View.GONE);
        }else{
            already_all.setVisibility(View.VISIBLE);
        }
        for (int i = 0, size = curCount; i < size; i++) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            try {
                JSONObject item = jsonArray.getJSONObject(i);
                // Only the first row of page 1 carries the extra "type" entry, which the adapter
                // can use to treat that row differently.
                if (page == 1 && i == 0) {
                    map.put("type", "1");
                }
                map.put("ta_id", item.getString("id"));
                map.put("ta_pic", item.getString("pic"));
                map.put("ta_addtime", item.getString("addtime"));
                map.put("ta_info", item.getString("info"));
                data.add(map);
            } catch (JSONException e) {
                showMsg(BaseConstant.LOAD_FAIL);
                // A bad item stops parsing; rows already added stay in data and page is still
                // advanced below.
                break;
            }
        }
        ta_needs_help_List.setOnItemClickListener(new OnItemClickListenerImpl());
        // Page 1 builds a new adapter over data; later pages reuse it because the rows were
        // appended to the same list.
        if (page == 1) {
            // 第一页时给listView设置适配器
            uCenterTaNeedsHelpAdapter = new UCenterTaNeedsHelpAdapter(this, data);
            ta_needs_help_List.setAdapter(uCenterTaNeedsHelpAdapter);
        } else {
            uCenterTaNeedsHelpAdapter.notifyDataSetChanged();
        }
        setHeight(ta_needs_help_List);
        page++;
    }

    /**
     * The list sits inside a scroll view, so its height is set to the full height of every row
     * rather than a scrolling window. Each row is measured with an unspecified size; for 3 rows of
     * 100 px and a 2 px divider the height is 300 + 2 × 2 = 304.
     */
    private void setHeight(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        int totalHeight = 0;
        int len = adapter.getCount();
        for (int i = 0; i < len; i++) {
            View item = adapter.getView(i, null, listView);
            item.measure(0, 0);
            totalHeight += item.getMeasuredHeight();
        }
        // Dividers sit only between rows, hence len - 1, clamped to 0 for an empty list.
        totalHeight += listView.getDividerHeight() * Math.max(len - 1, 0);
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight;
        listView.setLayoutParams(params);
    }

    @Override
    public void onClick(View v) {
        if (v == back) {
            finish();
        }
    }

    @Override
    public void onRefreshing() {
        // The refresh indicator is closed after a fixed 2000 ms, whether or not the reload has
        // finished.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run()
            {
                refreshableView.finishRefresh();
            }
        }, 2000);

    }

    @Override
    public void onRefresh(RefreshableView view) {
        // Reset before loading so the response is treated as page 1 and replaces the old rows. The
        // list is told that its rows are gone.
        page = 1;
        data.clear();
        if (uCenterTaNeedsHelpAdapter != null) {
            uCenterTaNeedsHelpAdapter.notifyDataSetChanged();
        }
        loadTaNeedsHelp();
    }

    @Override
    public void onScrollChanged(MyScrollView scrollView, int x, int y, int oldx, int oldy) {
        // Loads more when the content bottom is within 200 px of the visible bottom. With content
        // 3000 px, view height 1800 and y 1000, 1800 + 1000 + 200 = 3000, so it triggers.
        if (linearLayout.getMeasuredHeight() <= scrollView.getHeight() + y + 200) {
            // A visible footer means a load is already running, which keeps repeated scroll events
            // from starting duplicate requests; it is shown before the thread starts and hidden
            // when the response is handled.
            if (load_much_bottom.getVisibility() == View.GONE && curCount == 20) {
                setVisible();
                loadTaNeedsHelp();
            }
        }

    }

    private void setVisible() {
        load_much_bottom.setVisibility(View.VISIBLE);
    }

    private void setInvisible() {
        load_much_bottom.setVisibility(View.GONE);
    }

    /**
     * Sends a join request for a meeting and member and posts the raw reply as type 2; on failure
     * it only shows a message and posts nothing.
     */
    class Submit implements Runnable {

        String meetingId;
        String memberId;

        public Submit(String meetingId, String memberId) {
            this.meetingId = meetingId;
            this.memberId = memberId;
        }

        @Override
        public void run() {
            String url = "api/" + "meeting.php?op=join&MeetingID=" + meetingId + "&MemberID=" + memberId;
            Message msg = new Message();
            Bundle bundle = new Bundle();
            try {
                String info = loadUrl(url);
                bundle.putInt("type", 2);
                bundle.putString("info", info);
                msg.setData(bundle);
                handler.sendMessage(msg);
            } catch (Exception e) {
                showMsg(BaseConstant.NETWORK_FAIL);
            }
        }
    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle bundle = msg.getData();
            int type = bundle.getInt("type");
            if (type == 0) {
                setInvisible();
            } else if (type == 1) {
                String info = bundle.getString("info");
                // An empty list response only hides the loading footer.
                if (info == null || "".equals(info)) {
                    setInvisible();
                    return;
                }
                detailTaNeedsHelpData(info);
            } else if (type == 2) {
                String info = bundle.getString("info");
                showSubmitResult(info);
            }
        }
    };

    /**
     * 监听listView 的item项
     */
    private class OnItemClickListenerImpl implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                                int position, long id) {
            // The position is used directly as an adapter index to read back the row map built in
            // setTaNeedsHelpList.
            Map<String, Object> map = (Map<String, Object>) uCenterTaNeedsHelpAdapter.getItem(position);
            String taId = (String) map.get("ta_id");
            uCenterTaNeedsHelpDetails(taId);
        }
    }


    public void uCenterTaNeedsHelpDetails(String id){
        URL theURL;
        // The detail screen is opened only when checkUrl returns a URL; a null result means
        // nothing happens.
        if ((theURL = UrlCheckUtil.checkUrl("http://app.example/api/commonweal_view.php?ID="+id)) != null) {
            Intent intent = new Intent(UCenterTaNeedsHelpActivity.this, ShowTaNeedsHelpInfoActivity.class);
            intent.putExtra("url", theURL.toString());
            // Request code 1 is used for the detail screen.
            startActivityForResult(intent, 1);
        }
    }

    public void showInfo(int position) {

        // Starts Submit with the row's "meetingId" value and the current member id; the reply
        // reaches showSubmitResult through the handler.
        new Thread(new Submit(data.get(position).get("meetingId").toString(), userId)).start();
    }

}
