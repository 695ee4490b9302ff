/*
 * Shows a paged, pull-to-refresh list of topics for one match, whose id comes from the launching
 * intent's "id" extra. getList posts the page number, a page size of 10, entry type 3 and that id
 * on a background thread, then parses the reply with Gson and hands it to the main-thread handler.
 * The handler either replaces the whole topic model (page 1) or appends the new rows (load more),
 * then creates or refreshes the adapter. Scrolling near the end asks for the next page, while
 * pull-to-refresh or result code 1 restarts from page 1. requestSeq lets only the newest request
 * deliver its result.
 */
package com.ixmevio.suzhou.activity.tihuimatch;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ixmevio.com179.base.SafeThread;
import com.ixmevio.com179.util.HttpUtils;
import com.ixmevio.com179.util.LocalUtils;
import com.ixmevio.com179.util.ToastUtils;
import com.ixmevio.suzhou.activity.SuZhouSafeActivity;
import com.ixmevio.suzhou.activity.mine.SuzhouLoginActivity;
import com.ixmevio.suzhou.activity.tihuiclub.TihuiClubTopicDao;
import com.ixmevio.suzhou.util.ConsCode;
import com.ixmevio.suzhou.widget.EveryThingAdapter;
import com.ixmevio.tihui.R;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("ALL")
public class TihuiMatchTopicListActivity extends SuZhouSafeActivity {
    /**
     * Match id from the intent, or -1 when the extra is absent; it is sent as entryId both to the
     * list request and to the create-topic screen.
     */
    private int id;
    private SwipeRefreshLayout sf_main;
    /**
     * 1-based page to request. It is raised before a load-more request and lowered back by the
     * handler if that request fails.
     */
    private int pageNum = 1;
    private RecyclerView rc_main;
    private EveryThingAdapter tihuiClubTopicListAdapter;
    private TihuiClubTopicDao tihuiClubTopicDao;
    private LinearLayoutManager linearLayoutManager;
    /**
     * Written in onScrolled and read in onScrollStateChanged to decide whether the end of the list
     * is near.
     */
    private int lastVisibleItem;
    /**
     * Read by getList, which copies it into the request so the handler knows whether to append
     * rows or replace the whole model.
     */
    boolean loadMore = false;
    /**
     * Raised on the main thread by each getList call. The worker compares its own copy after the
     * HTTP call, so a reply is dropped once a newer request has started; volatile lets the worker
     * see the latest value.
     */
    private volatile int requestSeq = 0;
    private int father_id;
    @Override
    protected void onCreateSafe(Bundle savedInstanceState) {
        onCreateSuper(savedInstanceState);
        setContentView(R.layout.tihui_club_topic_list_layout);
        setBarTitle("赛事话题");
        id=getIntent().getIntExtra("id",-1);
        // Users who are not logged in get a toast and go to login with WhereToLogin "topicmain".
        // Others open the create screen with entry type 3 and this match id, using request code 1.
        mHeaderLayout.initRightImage(R.drawable.release_topic, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!LocalUtils.isUserLogin(TihuiMatchTopicListActivity.this)){
                    ToastUtils.toast(TihuiMatchTopicListActivity.this,
                            getString(R.string.need_login_tip));
                    Intent i = new Intent(TihuiMatchTopicListActivity.this,
                            SuzhouLoginActivity.class);
                    i.putExtra("WhereToLogin", "topicmain");
                    startActivity(i);
                    return;
                }
                Intent intent = new Intent(TihuiMatchTopicListActivity.this, TihuiMatchTopicCreatActivity.class);
                intent.putExtra("entryType",3);
                intent.putExtra("entryId",id);
                startActivityForResult(intent,1);
            }
        });
        sf_main = (SwipeRefreshLayout) findViewById(R.id.sf_main);
        rc_main = (RecyclerView) findViewById(R.id.rc_main);
        linearLayoutManager=new LinearLayoutManager(this, LinearLayoutManager.VERTICAL,false);
        rc_main.setLayoutManager(linearLayoutManager);
        sf_main.setSize(SwipeRefreshLayout.DEFAULT);
        sf_main.setProgressViewEndTarget(true,200);
        sf_main.setColorSchemeResources(R.color.round_corner_filter_green, R.color.btn_login_normal, R.color.btn_green_noraml, R.color.btn_answer_pressed);
        sf_main.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener(){
            @Override
            public void onRefresh() {
                // Pull-to-refresh always reloads page 1 in replace mode.
                loadMore=false;
                pageNum=1;
                getList();
            }
        });
        rc_main.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Until a first page has arrived, any scroll state change starts a fresh page-1
                // load instead of paging.
                if (tihuiClubTopicDao == null || tihuiClubTopicDao.page == null) {
                    loadMore = false;
                    pageNum = 1;
                    getList();
                    return;
                }
                // The next page loads when scrolling stops, the last visible item is within two of
                // the end, and no refresh is running. Example: with 10 items and lastVisibleItem
                // 8, 8+2 >= 10, so page 2 is requested.
                if (newState == RecyclerView.SCROLL_STATE_IDLE
                        && (lastVisibleItem + 2) >= linearLayoutManager.getItemCount()
                        && !sf_main.isRefreshing()) {
                    // Paging stops once the item count equals the server's totalRow. For example,
                    // with totalRow 10 and 10 items loaded, no request is sent.
                    if (linearLayoutManager.getItemCount() != tihuiClubTopicDao.page.totalRow){
                        loadMore = true;
                        pageNum = pageNum + 1;
                        getList();
                    }
                }
                // Glide image requests are paused while a fling settles and resumed in every other
                // scroll state.
                if (newState==RecyclerView.SCROLL_STATE_SETTLING){
                    Glide.with(TihuiMatchTopicListActivity.this).pauseRequests();

                }else {
                    Glide.with(TihuiMatchTopicListActivity.this).resumeRequests();

                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
            }
        });
        getList();
    }
    /**
     * Runs result handling on the activity's thread. what 1 is success: arg1 1 means obj is a list
     * of rows to append, and 0 means obj is a full TihuiClubTopicDao. what -1 is failure. Either
     * way, the refresh spinner is cleared at the end.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (msg.arg1 == 1) {
                        // Append mode adds to the model from an earlier page-1 load, so a page
                        // must already be held in tihuiClubTopicDao.
                        tihuiClubTopicDao.page.list.addAll((List<TihuiClubTopicDao.PageBean.ListBean>) msg.obj);
                    } else {
                        // Clearing the adapter in replace mode makes the code below build a new
                        // adapter on the new model's list.
                        tihuiClubTopicListAdapter = null;
                        tihuiClubTopicDao = (TihuiClubTopicDao) msg.obj;
                    }
                    if (tihuiClubTopicDao.page.list == null || tihuiClubTopicDao.page.list.size() <= 0) {
                        // An empty list gets an adapter built with the true flag, and no item
                        // click listener is attached.
                        tihuiClubTopicListAdapter =  new EveryThingAdapter(TihuiMatchTopicListActivity.this,tihuiClubTopicDao.page.list,true,R.layout.topic_main_items);
                        rc_main.setAdapter(tihuiClubTopicListAdapter);
                    }else {

                        // After an append, the existing adapter is only notified, because the rows
                        // were added to the same list object it was built with.
                        if (tihuiClubTopicListAdapter==null){
                            tihuiClubTopicListAdapter =  new EveryThingAdapter(TihuiMatchTopicListActivity.this,tihuiClubTopicDao.page.list,false,R.layout.topic_main_items);
                            rc_main.setAdapter(tihuiClubTopicListAdapter);

                        }else {
                            tihuiClubTopicListAdapter.notifyDataSetChanged();
                        }
                        // The click listener is set again after every successful, non-empty load.
                        tihuiClubTopicListAdapter.setOnItemClickListener(new EveryThingAdapter.OnClickListener() {

                            @Override
                            public void click(View view) {

                                // The clicked view's adapter position indexes the topic list. It
                                // is also sent as "flag", so the detail screen can report back
                                // which row changed.
                                int flag = rc_main.getChildAdapterPosition(view);
                                TihuiClubTopicDao.PageBean.ListBean listBean = tihuiClubTopicDao.page.list.get(flag);
                                String images = listBean.images;
                                String[] imgs;
                                JSONArray jsonArray = null;
                                try {
                                    jsonArray = new JSONArray(images);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                // topics whose image list cannot be parsed are opened without images
                                int length = jsonArray == null ? 0 : jsonArray.length();
                                imgs = new String[length];
                                for (int j = 0; j < length; j++) {
                                    imgs[j] = jsonArray.optString(j);
                                }
                                Intent intent=new Intent(TihuiMatchTopicListActivity.this,TihuiMatchTopicDetailInfoActivity.class);
                                intent.putExtra("id",listBean.id);
                                intent.putExtra("entryId",""+listBean.entry_id);
                                intent.putExtra("images",imgs);
                                intent.putExtra("image",listBean.creator_head);
                                intent.putExtra("name",listBean.creator_name);
                                intent.putExtra("time",listBean.create_time);
                                intent.putExtra("content",listBean.content);
                                intent.putExtra("entryType",3);
                                intent.putExtra("praise",""+listBean.praise);
                                intent.putExtra("ispraised",listBean.is_praised);
                                intent.putExtra("flag",flag);
                                // Request code 1002. A result code of 1001 from this screen is
                                // handled in onActivityResult using the returned flag.
                                startActivityForResult(intent,1002);
                            }
                        });

                    }
                    break;
                case -1:
                    // Undoes the page increment from the failed load-more, so the next scroll
                    // retries the same page.
                    if (loadMore){
                        pageNum--;
                    }
                    ToastUtils.toast("数据获取失败");
                    break;
            }
            if (sf_main!=null){
                sf_main.setRefreshing(false);
            }

        }
    };
    /**
     * Shows the spinner, then copies loadMore and pageNum into finals so later changes on the main
     * thread cannot alter this request, and takes a new sequence number.
     */
    private void getList(){
        if (sf_main!=null){
            sf_main.setRefreshing(true);
        }
        final boolean isLoadMore = loadMore;
        final int page = pageNum;
        final int seq = ++requestSeq;
        new SafeThread() {
            @Override
            public void runSafe() {

                try {
                    List<NameValuePair>params=new ArrayList<>();
                    params.add(new BasicNameValuePair("pn",""+page));
                    // Fixed page size of 10. entryType 3 matches the value the create screen
                    // receives.
                    params.add(new BasicNameValuePair("ps","10"));
                    params.add(new BasicNameValuePair("entryType","3"));
                    params.add(new BasicNameValuePair("entryId",""+id));
                    String getTopicList_result=(HttpUtils.post("http://sports.example/match/getTopicList",params,true));
                    // A stale reply sends no message at all, so the newer request alone decides
                    // the list and the spinner.
                    if (seq != requestSeq) {
                        return;
                    }
                    if (getTopicList_result!=null){
                        try{
                            JSONObject jsonObject=new JSONObject(getTopicList_result);
                            // Only a statusCode equal to ConsCode.SUCCESS counts as success; a
                            // missing status reads as -1 and goes to the failure branch.
                            if (jsonObject.optInt(ConsCode.STATUSCODE,-1)==ConsCode.SUCCESS){
                                Gson gson = new Gson();
                                TihuiClubTopicDao topicDao = gson.fromJson(getTopicList_result, TihuiClubTopicDao.class);
                                // Parsed here; the handler appends or replaces the list on the
                                // main thread, clearing the adapter before a replace.
                                handler.obtainMessage(1, isLoadMore ? 1 : 0, 0, isLoadMore ? topicDao.page.list : topicDao).sendToTarget();
                            }else {
                                handler.sendEmptyMessage(-1);
                            }
                        }catch (JSONException e){
                            handler.sendEmptyMessage(-1);
                        }
                    }else {
                        handler.sendEmptyMessage(-1);
                    }


                }catch (Exception e){
                    // Any other exception, such as a network error, is reported as the same
                    // failure message.
                    handler.sendEmptyMessage(-1);
                }

            }
        }.start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode==1001){

            // Marks the topic at the returned flag (0 if absent) as praised and adds one to its
            // count locally, without reloading the list.
            int flag = data.getIntExtra("flag", 0);
            TihuiClubTopicDao.PageBean.ListBean listBean = tihuiClubTopicDao.page.list.get(flag);
            listBean.is_praised=1;
            listBean.praise=listBean.praise+1;
            tihuiClubTopicListAdapter.notifyDataSetChanged();
        }else if (resultCode==1){
            // Result code 1, which the create screen can return, reloads page 1 with a new
            // adapter.
            pageNum=1;
            tihuiClubTopicListAdapter=null;
            loadMore=false;
            getList();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
