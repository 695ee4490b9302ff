/*
 * Shows a paged list of match entries fetched from the server, with pull-to-refresh and load-more.
 * getData posts the page number and a page size of 15 on a background thread and reports back only
 * through handler messages. The handler either rebuilds the list from a first page or appends a
 * later page, steered by the pageNum, needClear and myflag fields. Refresh and load-more callbacks
 * go through loadData, which after a 700 ms pause posts code 0 or 1 to the same handler; that
 * resets or advances the page and calls getData again. A progress dialog is shown for each request
 * and dismissed when its result message arrives.
 */
package com.ixmevio.suzhou.activity.match;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixmevio.com179.base.SafeActivity;
import com.ixmevio.com179.base.SafeThread;
import com.ixmevio.com179.myview.AutoListView;
import com.ixmevio.com179.util.ActivityUtil;
import com.ixmevio.com179.util.DrawUtils;
import com.ixmevio.com179.util.HttpUtils;
import com.ixmevio.com179.util.StringUtils;
import com.ixmevio.com179.util.ToastUtils;
import com.ixmevio.tihui.R;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.x;

public class SuzhouMyMatchListActivity extends SafeActivity implements AutoListView.OnRefreshListener, AutoListView.OnLoadListener{

    private ProgressDialog pg;

	private Button bt_go;
    private LinearLayout line_empty;
	private AutoListView lv_rec_coup;
	private MyAdapter myAdapter;
	private String id;
    private SuzhouMyMatchItemDao suzhouMyMatchItemDao;
    /**
     * Page sent by getData. It starts at 1, goes back to 1 on refresh, rises by 1 before each
     * load-more and drops by 1 again if that load fails.
     */
    int pageNum =1;
    /**
     * When true, the next successful result replaces the stored data instead of being treated as
     * an extra page. Refresh sets it true and load-more sets it false.
     */
    private boolean needClear=true;
	/**
	 * When true, the next successful result is laid out as a first page, either rebuilding the
	 * adapter and click listener or showing the empty view. It is cleared after that result and
	 * set again only by refresh.
	 */
	private boolean myflag = true;
    @Override
    protected void onCreateSafe(Bundle savedInstanceState) {
        super.onCreateSuper(savedInstanceState);
        setContentView(R.layout.mymatch_layout);
        pg = DrawUtils.makeProgressDialog(this);

        line_empty = (LinearLayout) findViewById(R.id.line_empty);
        lv_rec_coup = (AutoListView) findViewById(R.id.lv_rec_coup);
		bt_go=(Button)findViewById(R.id.bt_go);
		bt_go.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// goMain is called on the main activity held by ActivityUtil, then the match list
				// opens. This screen then finishes, so it does not stay behind on the back stack.
				ActivityUtil.suZhouMainActivity.goMain();
				startActivity(new Intent(SuzhouMyMatchListActivity.this,SuzhouMatchListActivity.class));
				finish();
			}
		});
        lv_rec_coup.setOnRefreshListener(this);
        lv_rec_coup.setOnLoadListener(this);

        setBarTitle("我的活动");

        // The first fetch runs with pageNum 1 and both flags true, so its result builds the list.
        getData();
    }

    public void getData() {
        if (pg != null) {
            pg.show();
        }
        new SafeThread() {
            @Override
            protected void runSafe() {
                // The request runs off the UI thread, and its outcome reaches the views only
                // through handler messages.
                try {
                    List<NameValuePair> pairs = new ArrayList<>();
                    // pn carries the current pageNum and ps a fixed size of 15 per page.
                    pairs.add(new BasicNameValuePair("pn",""+pageNum));
                    pairs.add(new BasicNameValuePair("ps","15"));
                    String s = HttpUtils.post("http://api.example/user/getMyMatch", pairs, true);

                    // An empty body, a statusCode other than "0", or unparsable JSON all post
                    // DEFAULTCODE, which shows a toast and, after a load-more, steps the page back.
                    if (!StringUtils.isEmpty(s)) {
                        JSONObject jo1 = new JSONObject(s);
                        // A body without statusCode also throws JSONException here and ends in
                        // DEFAULTCODE.
                        String status = jo1.get("statusCode").toString();
                        if ("0".equals(status)) {
                            Message msg = Message.obtain();
                            msg.what = RESULTCODE;
                            // The raw body is handed over unparsed; the handler parses it with
                            // Gson.
                            msg.obj = s;
                            handler.sendMessage(msg);
                        } else {
                            handler.sendEmptyMessage(DEFAULTCODE);
                        }
                    } else {
                        handler.sendEmptyMessage(DEFAULTCODE);
                    }

                } catch (JSONException e) {
                    handler.sendEmptyMessage(DEFAULTCODE);
                }
            }
        }.start();

    }

    private static final int GETERRCODE = -2;
    /**
     * RESULTCODE and DEFAULTCODE are the outcomes getData posts, while 0 and 1 are the refresh and
     * load-more triggers posted by loadData. They share one switch, so they must stay distinct.
     */
    private static final int DEFAULTCODE = -1;
    private static final int GETCODE = 100;
    private static final int RESULTCODE = 10;

    /**
     * Built as a field with the no-arg constructor, so it is bound to the looper of the thread
     * that constructs the activity. Every view update that follows a fetch happens here.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case RESULTCODE:
                    // With needClear true, the old list object is emptied and the whole DAO is
                    // replaced by the new parse. A load-more result skips this and is parsed
                    // separately below.
                    if(needClear) {
                        if (suzhouMyMatchItemDao != null) {
                            suzhouMyMatchItemDao.myMatch.list.clear();
                        }
                        suzhouMyMatchItemDao = new Gson().fromJson((String)msg.obj,SuzhouMyMatchItemDao.class);
                    }

                    // Refresh sets myflag and needClear together, so a refresh result is parsed
                    // above and then laid out here with a fresh adapter.
                    if (myflag) {
                        if( suzhouMyMatchItemDao.myMatch.list != null && suzhouMyMatchItemDao.myMatch.list.size()>0){
                            lv_rec_coup.setVisibility(View.VISIBLE);
                            line_empty.setVisibility(View.GONE);

                            // 设置总记录数
                            lv_rec_coup.setPageSize(suzhouMyMatchItemDao.myMatch.totalRow);
                            // The result size is the number of rows held, for example 15 after one
                            // full first page.
                            lv_rec_coup.setResultSize(suzhouMyMatchItemDao.myMatch.list.size());
                            myAdapter = new MyAdapter();
                            lv_rec_coup.setAdapter(myAdapter);

                            lv_rec_coup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    try {
                                        List<SuzhouMyMatchItemDao.MyMatchBean.ListBean> matches = suzhouMyMatchItemDao.myMatch.list;
                                        Intent it = new Intent(SuzhouMyMatchListActivity.this, SuzhouMatchDetailActivity.class);
                                        // The position is shifted down by one before indexing, so
                                        // a click at position 3 opens the item at index 2.
                                        // Position 0 gives index -1, which throws and is swallowed
                                        // by the catch, so nothing opens.
                                        it.putExtra("id", "" + matches.get(position - 1).id);
                                        startActivity(it);
                                    }catch (Exception ignored){


                                    }

                                }
                            });

                        }else{
                            lv_rec_coup.setVisibility(View.GONE);
                            line_empty.setVisibility(View.VISIBLE);
                        }
                        myflag=false;
                    } else {
                        // 处理数据
                        SuzhouMyMatchItemDao nextPage = new Gson().fromJson((String)msg.obj,SuzhouMyMatchItemDao.class);
                        // The next page is appended to the stored list. The adapter reads
                        // suzhouMyMatchItemDao directly, so it shows the combined rows after the
                        // notify.
                        suzhouMyMatchItemDao.myMatch.list.addAll(nextPage.myMatch.list) ;
                        myAdapter.notifyDataSetChanged();
                        lv_rec_coup.setPageSize(suzhouMyMatchItemDao.myMatch.totalRow);
                        // After appending, the result size is cumulative: two full pages give 30.
                        lv_rec_coup.setResultSize(suzhouMyMatchItemDao.myMatch.list.size());
                    }

                    break;
                case DEFAULTCODE:
                    // Only a failed load-more steps pageNum back, so the next load-more asks for
                    // the same page again. A failed refresh stays on page 1.
                    if (!needClear) {
                        pageNum--;
                    }
                    ToastUtils.toast(SuzhouMyMatchListActivity.this, "获取数据失败！！");

                    break;
                case 0:
                    // Refresh path: after notifying the list view, go back to page 1 and set both
                    // flags so the result replaces the list.
                    lv_rec_coup.onRefreshComplete();
                    pageNum = 1;
                    myflag = true;
                    needClear = true;

                    getData();
                    break;
                case 1:
                    // Load-more path: after notifying the list view, move to the next page and
                    // keep the current data so the result is appended.
                    lv_rec_coup.onLoadComplete();
                    pageNum++;
                    needClear = false;
                    getData();
                    break;
            }
            // This runs after every message but 0 and 1, the codes that have just started a new
            // fetch.
            if (pg != null && msg.what != 0 && msg.what != 1) {
                pg.dismiss();
            }
        }
    };



    @Override
    public void onLoad() {
      // The page change happens later, when message 1 reaches the handler.
      loadData(1);
    }

    @Override
    public void onRefresh() {
    // The reset to page 1 happens later, when message 0 reaches the handler.
    loadData(0);
    }

    /**
     * Sleeps 700 ms on a new thread and then posts what to the handler, so the delay never blocks
     * the UI thread. If the sleep is interrupted, the exception is printed and the message is
     * still sent.
     */
    private void loadData(final int what){
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(700);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                Message msg = handler.obtainMessage();
                msg.what = what;
                handler.sendMessage(msg);
            }
        }).start();
    }
    /**
     * Kept in each row's tag, so findViewById runs only when a row is first inflated.
     */
    static class ViewHolder {
        TextView tv_suzhou_list_item_name;
        TextView tv_suzhou_list_item_visitor;
        TextView tv_suzhou_list_item_location;
        ImageView iv_suzhou_list_item_img;
    }

    /**
     * Reads rows straight from suzhouMyMatchItemDao.myMatch.list, so replacing or appending to
     * that list changes what the adapter shows.
     */
    class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // A null list counts as zero rows.
            return suzhouMyMatchItemDao.myMatch.list==null?0:suzhouMyMatchItemDao.myMatch.list.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(getApplicationContext(), R.layout.suzhou_sss_list_item, null);
                holder.tv_suzhou_list_item_name = (TextView) convertView.findViewById(R.id.tv_suzhou_list_item_name);
                holder.tv_suzhou_list_item_visitor = (TextView) convertView.findViewById(R.id.tv_suzhou_list_item_visitor);
                holder.tv_suzhou_list_item_location = (TextView) convertView.findViewById(R.id.tv_suzhou_list_item_location);
                holder.iv_suzhou_list_item_img = (ImageView) convertView.findViewById(R.id.iv_suzhou_list_item_img);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            SuzhouMyMatchItemDao.MyMatchBean.ListBean item = suzhouMyMatchItemDao.myMatch.list.get(position);

            // Only items with an img value start an image load into the row.
            if(item.img!=null){
                x.image().bind(holder.iv_suzhou_list_item_img,item.img);
            }

            holder.tv_suzhou_list_item_name.setText(item.title);
            holder.tv_suzhou_list_item_visitor.setTextColor(Color.parseColor("#9b9b9b"));
            holder.tv_suzhou_list_item_visitor.setText(item.itemTitle);
            holder.tv_suzhou_list_item_location.setText(item.date);

            return convertView;
        }
    }
}
