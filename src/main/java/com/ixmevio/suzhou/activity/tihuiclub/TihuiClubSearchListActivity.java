/*
 * Runs a paged club search for the filter text passed in the intent and shows the results in a
 * pull-to-refresh list. Pull to refresh resets to page 1, and the scroll listener asks for the
 * next page near the bottom. Both go through getSearchList, which fetches on a SafeThread and
 * posts the outcome to the handler. The handler either replaces the stored result or appends a
 * page to it, then builds or refreshes the adapter. pageNum and loadMore are shared by these
 * paths, so each request copies them when it starts.
 */
package com.ixmevio.suzhou.activity.tihuiclub;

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
import com.ixmevio.com179.util.ToastUtils;
import com.ixmevio.suzhou.activity.SuZhouSafeActivity;
import com.ixmevio.suzhou.activity.tihuiclub.adapter.TihuiClubListAdapter;
import com.ixmevio.suzhou.util.ConsCode;
import com.ixmevio.tihui.R;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class TihuiClubSearchListActivity extends SuZhouSafeActivity{

    /**
     * Page to request next: it starts at 1, goes up by one per load-more and comes back down if
     * that load fails.
     */
    private int pageNum=1;
    private String filter;
    private TihuiClubListAdapter tihuiClubListAdapter;
    private TihuiClubListDao tihuiClubListDao;
    private LinearLayoutManager linearLayoutManager;
    private int lastVisibleItem;
    private SwipeRefreshLayout sf_main;
    private RecyclerView rc_main;
    private boolean loadMore=false;

    @Override
    protected void onCreateSafe(Bundle savedInstanceState) {
        onCreateSuper(savedInstanceState);
        setContentView(R.layout.tihui_club_search_list_layout);
        setBarTitle("搜索结果");
        filter=getIntent().getStringExtra("filter");



        sf_main=(SwipeRefreshLayout)findViewById(R.id.sf_main);
        rc_main=(RecyclerView)findViewById(R.id.rc_main);
        linearLayoutManager=new LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false);
        rc_main.setLayoutManager(linearLayoutManager);
        sf_main.setSize(SwipeRefreshLayout.DEFAULT);
        sf_main.setProgressViewEndTarget(true,200);
        sf_main.setColorSchemeResources(R.color.round_corner_filter_green,R.color.btn_login_normal,R.color.btn_green_noraml,R.color.btn_answer_pressed);
        sf_main.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                pageNum=1;
                loadMore=false;
                getSearchList();
            }
        });

        rc_main.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Until a result with a club list has arrived, any scroll state change starts a
                // fresh page-1 request instead of paging.
                if (tihuiClubListDao==null || tihuiClubListDao.clubMainList==null){
                    pageNum=1;
                    loadMore=false;
                    getSearchList();
                }else {
                    // Loads more when scrolling has stopped, the spinner is off and the last
                    // visible row is within two of the end, unless the loaded count already equals
                    // totalRow. Example: with 10 rows loaded and row 8 last visible, 8 + 2 >= 10,
                    // and with a totalRow of 25, page 2 is requested.
                    if(newState == RecyclerView.SCROLL_STATE_IDLE && !sf_main.isRefreshing()
                            && lastVisibleItem + 2 >= linearLayoutManager.getItemCount()
                            && linearLayoutManager.getItemCount()!=tihuiClubListDao.clubMainList.totalRow){
                        loadMore=true;
                        pageNum=pageNum+1;
                        getSearchList();
                    }
                    // Image loading is paused only while a fling settles and resumed for every
                    // other state.
                    if(newState == RecyclerView.SCROLL_STATE_SETTLING){
                        Glide.with(TihuiClubSearchListActivity.this).pauseRequests();
                    }else {
                        Glide.with(TihuiClubSearchListActivity.this).resumeRequests();
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
            }
        });

        getSearchList();

    }

    private void getSearchList(){
        if (sf_main!=null){
            // The spinner doubles as the busy flag the scroll listener checks, which keeps a
            // second load-more from starting while this one runs.
            sf_main.setRefreshing(true);
        }
        // Copies are taken now so the worker sends the page and mode this call was made for, even
        // if the fields change before it runs.
        final boolean more=loadMore;
        final int page=pageNum;
        new SafeThread(){
            @Override
            public void runSafe() {
                try {
                    String result;
                    List<NameValuePair> params=new ArrayList<>();
                    params.add(new BasicNameValuePair("pn",page+""));
                    params.add(new BasicNameValuePair("words",filter));
                    params.add(new BasicNameValuePair("ps","10"));
                    result= HttpUtils.post("http://server.example/club/getSearchList", params, true);
                    if (result!=null){
                        try {
                            JSONObject jsonObject=new JSONObject(result);
                            int status=jsonObject.optInt(ConsCode.STATUSCODE,-1);
                            // On success, a load-more passes just the new page's rows with arg1
                            // set to 1, while a first page passes the whole parsed result. A
                            // load-more response without clubMainList throws here and ends in the
                            // outer catch as a failure.
                            if (status==ConsCode.SUCCESS){
                                Gson gson=new Gson();
                                TihuiClubListDao parsed=gson.fromJson(result, TihuiClubListDao.class);
                                // Parsing happens on the worker thread. The list update and all
                                // view changes are posted here so they run on the thread that
                                // created the handler.
                                handler.obtainMessage(1, more?1:0, 0, more?parsed.clubMainList.list:parsed).sendToTarget();
                            }else {
                                handler.sendEmptyMessage(-1);
                            }
                        } catch (JSONException e) {
                            handler.sendEmptyMessage(-1);
                        }
                    }else {
                        handler.sendEmptyMessage(-1);
                    }
                }catch (Exception e){
                    // Every path of the worker sends one message, so the handler always gets to
                    // clear the spinner.
                    handler.sendEmptyMessage(-1);
                }
            }
        }.start();
    }

    private Handler handler= new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case -1:
                    // Undoes the load-more page increment so that scrolling again retries the same
                    // page.
                    if (loadMore){
                        pageNum--;
                    }
                    ToastUtils.toast("数据获取失败！");
                    break;
                case 1:
                    // arg1 is 1 only for a load-more, whose obj is the list of new rows to append
                    // to the stored result.
                    if (msg.arg1==1){
                        tihuiClubListDao.clubMainList.list.addAll((List<TihuiClubListDao.ClubMainListBean.ListBean>)msg.obj);
                    }else {
                        // A fresh result drops the old adapter so a new one is built around the
                        // new list.
                        tihuiClubListAdapter=null;
                        tihuiClubListDao=(TihuiClubListDao)msg.obj;
                    }
                    // An empty or missing list gets an adapter built with true and no click
                    // listener. It is held in a local variable, so the field stays null and the
                    // next non-empty result builds a new adapter.
                    if (tihuiClubListDao.clubMainList==null || tihuiClubListDao.clubMainList.list.size()<=0){
                        TihuiClubListAdapter tihuiClubListAdapter = new TihuiClubListAdapter(TihuiClubSearchListActivity.this,tihuiClubListDao.clubMainList==null ? new ArrayList<TihuiClubListDao.ClubMainListBean.ListBean>() : tihuiClubListDao.clubMainList.list,true);
                        rc_main.setAdapter(tihuiClubListAdapter);
                    }else {
                        if (tihuiClubListAdapter!=null){
                            // The adapter was constructed with this same list object, which the
                            // append above added to.
                            tihuiClubListAdapter.notifyDataSetChanged();
                        }else {
                            tihuiClubListAdapter = new TihuiClubListAdapter(TihuiClubSearchListActivity.this,tihuiClubListDao.clubMainList.list,false);
                            rc_main.setAdapter(tihuiClubListAdapter);
                        }
                        // The listener is set again after every non-empty result. It maps the
                        // clicked view back to its adapter position and opens the detail screen
                        // with that club's fields.
                        tihuiClubListAdapter.setOnItemClickListener(new TihuiClubListAdapter.OnItemClickListener() {
                            @Override
                            public void click(View v) {
                                int position=rc_main.getChildAdapterPosition(v);
                                TihuiClubListDao.ClubMainListBean.ListBean dao = tihuiClubListDao.clubMainList.list.get(position);
                                Intent intent=new Intent(TihuiClubSearchListActivity.this,TihuiClubDetailActivity.class);
                                intent.putExtra("id",dao.id);
                                intent.putExtra("is_son",dao.is_son);
                                intent.putExtra("parent_id",dao.parent_id);
                                intent.putExtra("is_member", dao.is_member);
                                startActivity(intent);
                            }
                        });
                    }
                    //如果没有数据显示暂无数据
                    //有数据设置条目点击事件
                    break;
            }
            // Runs after each message, success or failure, so the spinner is turned off either
            // way.
            if (sf_main!=null){
                sf_main.setRefreshing(false);
            }
        }
    };

}
