/*
 * Shows a club step ranking as a three-slot podium, an own-rank row and a paged list, fetched ten
 * rows per page with rankType "2". getRank posts the club ids and page number on a SafeThread,
 * parses the reply with Gson and hands it to the main-thread handler as message 100, or -100 on
 * any failure. A refresh (pull-down or first load) replaces the shared tihuiClubDetailRank and
 * drops the adapter, while a load-more keeps it and appends the new page's rows inside the
 * handler. loadMore and pageNum are shared by the UI callbacks, the background thread and the
 * handler, and must be set before getRank is called.
 */
package com.ixmevio.suzhou.activity.tihuiclub.page;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixmevio.com179.base.SafeThread;
import com.ixmevio.com179.myview.CircularImage;
import com.ixmevio.com179.util.HttpUtils;
import com.ixmevio.com179.util.ToastUtils;
import com.ixmevio.suzhou.activity.tihuiclub.TihuiClubDetailRank;
import com.ixmevio.suzhou.activity.tihuiclub.adapter.TihuiClubRankAdapter;
import com.ixmevio.suzhou.autolayout.AutoLinearLayout;
import com.ixmevio.suzhou.util.ConsCode;
import com.ixmevio.tihui.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class TihuiClubMonthRankFra extends Fragment {

    private AutoLinearLayout ll_second,ll_first,ll_my;
    private CircularImage circularImage,circularImage1,circularImage2,circularImage3;
    private TextView tv_name,tv_sorce,tv_no,tv_name1,tv_name2,tv_name3,tv_score1,tv_score2,tv_score3;
    private AutoLinearLayout ll_third;
    private SwipeRefreshLayout sf_main;
    private RecyclerView rc_main;
    private LinearLayoutManager linearLayoutManager;
    private TihuiClubRankAdapter tihuiClubRankAdapter;
    /**
     * Parsed reply of the latest refresh; later pages only add rows to its list.list, so totalRow
     * and mystep stay as the refresh delivered them.
     */
    private TihuiClubDetailRank tihuiClubDetailRank;

    /**
     * True while the pending request is a next-page load, whose rows are appended instead of
     * replacing the data; it also decides whether a failure rolls pageNum back.
     */
    private boolean loadMore = false;
    /**
     * One-based page number sent as pn; every refresh resets it to 1.
     */
    private int pageNum = 1;
    /**
     * Updated on every scroll and read by the load-more check when scrolling stops.
     */
    private int lastVisibleItem;//最后一个item
    /**
     * Created with no looper argument, so it is bound to the looper of the thread that constructs
     * the fragment; the background request reaches the views only through this handler.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 100:
                    // Only load-more messages carry a row list; a refresh message has no obj
                    // because the new object is already stored in tihuiClubDetailRank. Rows are
                    // appended before the attachment check, so data is kept even when the views
                    // are not updated.
                    if (msg.obj != null)
                        tihuiClubDetailRank.list.list.addAll((List<TihuiClubDetailRank.ListBean.ListBeans>) msg.obj);
                    // Without an activity, Glide and the adapter have no context, so view updates
                    // are skipped.
                    if (getActivity() == null)
                        break;
                    if (tihuiClubDetailRank.list.list!=null && tihuiClubDetailRank.list.list.size()>0) {
                        int total = tihuiClubDetailRank.list.list.size();

                        // Ranks 1 to 3 already appear on the podium, so the own row shows only
                        // from rank 4; for example rank 7 shows its nickname, rank and step, while
                        // rank 2 hides the row.
                        if (tihuiClubDetailRank.mystep == null) {
                            ll_my.setVisibility(View.GONE);
                        } else {
                            if (tihuiClubDetailRank.mystep.rank <= 3) {
                                ll_my.setVisibility(View.GONE);
                            } else {
                                ll_my.setVisibility(View.VISIBLE);
                                tv_name.setText(tihuiClubDetailRank.mystep.nickname + "");
                                tv_no.setText(tihuiClubDetailRank.mystep.rank + "");
                                tv_sorce.setText(tihuiClubDetailRank.mystep.step + "");
                                // A null head_img is replaced by a fixed string before loading,
                                // and a failed load shows R.drawable.replace; memory and disk
                                // caching are both turned off for these images.
                                Glide.with(getActivity())
                                        .load((tihuiClubDetailRank.mystep.head_img == null ? "sdfsdf" : tihuiClubDetailRank.mystep.head_img))
                                        .skipMemoryCache(true)//禁用内存缓存功能
                                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                                        .centerCrop()
                                        .error(R.drawable.replace)
                                        .priority(Priority.NORMAL)
                                        .crossFade()
                                        .into(circularImage);
                            }
                        }
                        // Both side slots are shown first because an earlier, shorter list may
                        // have hidden them.
                        ll_second.setVisibility(View.VISIBLE);
                        ll_third.setVisibility(View.VISIBLE);
                        // Slots fill by list position: one row fills only the first slot, two rows
                        // fill the first two, and three or more fill all three.
                        switch (total) {
                            case 1:
                                // INVISIBLE rather than GONE keeps the empty slots' space, so the
                                // first slot keeps its place in the layout.
                                ll_second.setVisibility(View.INVISIBLE);
                                ll_third.setVisibility(View.INVISIBLE);
                                TihuiClubDetailRank.ListBean.ListBeans list0 = tihuiClubDetailRank.list.list.get(0);
                                tv_name1.setText(list0.nickname + "");
                                tv_score1.setText(list0.step + "步");
                                Glide.with(getActivity())
                                        .load((list0.head_img == null ? "sdfsdf" : list0.head_img))
                                        .skipMemoryCache(true)//禁用内存缓存功能
                                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                                        .centerCrop()
                                        .error(R.drawable.replace)
                                        .priority(Priority.NORMAL)
                                        .crossFade().into(circularImage1);
                                break;
                            case 2:
                                ll_third.setVisibility(View.INVISIBLE);
                                TihuiClubDetailRank.ListBean.ListBeans list1 = tihuiClubDetailRank.list.list.get(0);
                                tv_name1.setText(list1.nickname + "");
                                tv_score1.setText(list1.step + "步");
                                Glide.with(getActivity())
                                        .load((list1.head_img == null ? "sdfsdf" : list1.head_img))
                                        .skipMemoryCache(true)//禁用内存缓存功能
                                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                                        .centerCrop()
                                        .error(R.drawable.replace)
                                        .priority(Priority.NORMAL)
                                        .crossFade().into(circularImage1);

                                TihuiClubDetailRank.ListBean.ListBeans list2 = tihuiClubDetailRank.list.list.get(1);
                                tv_name2.setText(list2.nickname + "");
                                tv_score2.setText(list2.step + "步");
                                Glide.with(getActivity())
                                        .load((list2.head_img == null ? "sdfsdf" : list2.head_img))
                                        .skipMemoryCache(true)//禁用内存缓存功能
                                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                                        .centerCrop()
                                        .error(R.drawable.replace)
                                        .priority(Priority.NORMAL)
                                        .crossFade().into(circularImage2);
                                break;
                            // Reached for three or more rows; zero rows never get here because of
                            // the size check above.
                            default:

                                TihuiClubDetailRank.ListBean.ListBeans list3 = tihuiClubDetailRank.list.list.get(0);
                                tv_name1.setText(list3.nickname + "");
                                tv_score1.setText(list3.step + "步");
                                Glide.with(getActivity())
                                        .load((list3.head_img == null ? "sdfsdf" : list3.head_img))
                                        .skipMemoryCache(true)//禁用内存缓存功能
                                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                                        .centerCrop()
                                        .error(R.drawable.replace)
                                        .priority(Priority.NORMAL)
                                        .crossFade().into(circularImage1);

                                TihuiClubDetailRank.ListBean.ListBeans list4 = tihuiClubDetailRank.list.list.get(1);
                                tv_name2.setText(list4.nickname + "");
                                tv_score2.setText(list4.step + "步");
                                Glide.with(getActivity())
                                        .load((list4.head_img == null ? "sdfsdf" : list4.head_img))
                                        .skipMemoryCache(true)//禁用内存缓存功能
                                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                                        .centerCrop()
                                        .error(R.drawable.replace)
                                        .priority(Priority.NORMAL)
                                        .crossFade().into(circularImage2);

                                TihuiClubDetailRank.ListBean.ListBeans list5 = tihuiClubDetailRank.list.list.get(2);
                                tv_name3.setText(list5.nickname + "");
                                tv_score3.setText(list5.step + "步");
                                Glide.with(getActivity())
                                        .load((list5.head_img == null ? "sdfsdf" : list5.head_img))
                                        .skipMemoryCache(true)//禁用内存缓存功能
                                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                                        .centerCrop()
                                        .error(R.drawable.replace)
                                        .priority(Priority.NORMAL)
                                        .crossFade().into(circularImage3);
                                break;
                        }
                        // With exactly three rows the podium holds everything and no adapter is
                        // set. The adapter gets the whole list; after a load-more the same list
                        // object has grown, so notifying the existing adapter is enough.
                        if (total>3) {
                            if (tihuiClubRankAdapter == null) {
                                tihuiClubRankAdapter = new TihuiClubRankAdapter(getActivity(), tihuiClubDetailRank.list.list);
                                rc_main.setAdapter(tihuiClubRankAdapter);
                            } else {
                                tihuiClubRankAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                case -100:
                    // Undo the page step taken before the request so the next load-more asks for
                    // the same page again; for example a failed page 3 returns pageNum to 2, and
                    // the next scroll requests 3 again.
                    if (loadMore) pageNum--;
                    ToastUtils.toast("获取数据失败");
                    break;
            }
            // Runs for success, failure and unknown codes alike; it also clears the isRefreshing
            // flag that blocks load-more while a request is pending.
            if (sf_main!=null) sf_main.setRefreshing(false);
        }
    };

    /**
     * Sent as the rankType request value.
     */
    String type = "2";
    private String clubId;
    private String son_id;
    /**
     * The ids are also stored as arguments so onCreate can restore them when the framework
     * recreates the fragment through the empty constructor.
     */
    public TihuiClubMonthRankFra(String clubId, String son_id) {
        this.clubId = clubId;
        this.son_id = son_id;
        Bundle args = new Bundle();
        args.putString("clubId", clubId);
        args.putString("son_id", son_id);
        setArguments(args);
    }

    /**
     * Used by the framework on recreation; the ids then come only from the saved arguments.
     */
    public TihuiClubMonthRankFra() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires arguments to be set, as the two-argument constructor does; values from the
        // arguments overwrite the fields.
        clubId = getArguments().getString("clubId");
        son_id = getArguments().getString("son_id");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.tihui_club_rank_fragment, null);
        ll_my = (AutoLinearLayout) view.findViewById(R.id.ll_my);
        circularImage = (CircularImage) view.findViewById(R.id.circularImage);
        ll_second = (AutoLinearLayout) view.findViewById(R.id.ll_second);
        ll_first = (AutoLinearLayout) view.findViewById(R.id.ll_first);
        tv_sorce = (TextView) view.findViewById(R.id.tv_sorce);
        tv_no = (TextView) view.findViewById(R.id.tv_no);
        tv_name = (TextView) view.findViewById(R.id.tv_name);
        ll_third = (AutoLinearLayout) view.findViewById(R.id.ll_third);

        circularImage1 = (CircularImage) view.findViewById(R.id.circularImage1);
        circularImage2 = (CircularImage) view.findViewById(R.id.circularImage2);
        circularImage3 = (CircularImage) view.findViewById(R.id.circularImage3);
        tv_name1 = (TextView) view.findViewById(R.id.tv_name1);
        tv_name2 = (TextView) view.findViewById(R.id.tv_name2);
        tv_name3 = (TextView) view.findViewById(R.id.tv_name3);
        tv_score1 = (TextView) view.findViewById(R.id.tv_score1);
        tv_score2 = (TextView) view.findViewById(R.id.tv_score2);
        tv_score3 = (TextView) view.findViewById(R.id.tv_score3);

        sf_main = (SwipeRefreshLayout) view.findViewById(R.id.sf_main);
        sf_main.setSize(SwipeRefreshLayout.DEFAULT);
        // The spinner scales in and stops at an offset of 200 pixels; the four colours cycle while
        // it spins.
        sf_main.setProgressViewEndTarget(true,200);
        sf_main.setColorSchemeResources(R.color.round_corner_filter_green,R.color.btn_login_normal, R.color.btn_green_noraml, R.color.btn_answer_pressed);
        rc_main = (RecyclerView) view.findViewById(R.id.rc_main);
        linearLayoutManager = new LinearLayoutManager(getActivity(),LinearLayoutManager.VERTICAL, false);
        rc_main.setLayoutManager(linearLayoutManager);

        sf_main.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull-down always restarts at page 1 in replace mode, so the handler rebuilds
                // the podium and adapter from a new object.
                loadMore = false;
                pageNum = 1;
                getRank();
            }
        });
        rc_main.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (tihuiClubDetailRank!=null && tihuiClubDetailRank.list!=null) {
                    // Load-more fires only when scrolling stops with the last visible item within
                    // two rows of the end, only while the loaded count differs from totalRow and
                    // no load is still under way.
                    // For example, with 20 items loaded, lastVisibleItem 18 gives 18 + 2 >= 20, so
                    // the next page is requested unless totalRow is also 20.
                    if (newState == RecyclerView.SCROLL_STATE_IDLE&&lastVisibleItem + 2 >= linearLayoutManager.getItemCount() && linearLayoutManager.getItemCount()!=tihuiClubDetailRank.list.totalRow && !sf_main.isRefreshing()) {
                        // The page is advanced before the request; a failure rolls it back in the
                        // -100 branch.
                        loadMore = true;
                        pageNum++;
                        getRank();
                    }
                    // Image loading pauses during a fling and resumes in both other states.
                    if (newState == RecyclerView.SCROLL_STATE_SETTLING) {
                        Glide.with(getActivity()).pauseRequests();//不能加载图片
                    } else {
                        Glide.with(getActivity()).resumeRequests();//恢复加载图片
                    }
                } else {
                    // Nothing has loaded yet, so any scroll state change retries page 1 in replace
                    // mode.
                    pageNum = 1;
                    loadMore = false;
                    getRank();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Tracked continuously because the load-more check only runs when the scroll state
                // changes.
                lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();//最后一个可见的位置;
            }
        });
        // Each new view starts a request with the current pageNum and loadMore values.
        getRank();
        return view;
    }

    private void getRank() {
        // The spinner is switched on before the thread starts, so the isRefreshing guard already
        // blocks a second load-more while this one runs.
        if (sf_main!=null) sf_main.setRefreshing(true);
        new SafeThread() {
            @Override
            protected void runSafe() {
                List<NameValuePair> list = new ArrayList<>();
                list.add(new BasicNameValuePair("rankType", type));
                list.add(new BasicNameValuePair("clubId", clubId));
                list.add(new BasicNameValuePair("son_id", son_id));
                // pageNum is read when the thread runs, not when getRank is called.
                list.add(new BasicNameValuePair("pn", pageNum + ""));
                // Fixed page size of 10; combined with pn it selects rows (pn − 1) × 10 + 1
                // onward, for example pn 3 asks for rows 21 to 30.
                list.add(new BasicNameValuePair("ps", "10"));
                String requestResult = HttpUtils.post("http://club.example/walk/getClubDayRank",list, true);
                if (requestResult!=null) {
                    // A reply without statusCode yields -1 and is treated as a failure, like a
                    // null reply or invalid JSON.
                    try { int statusCode = new JSONObject(requestResult).optInt("statusCode", -1);
                        if (statusCode == ConsCode.SUCCESS) { //返回数据解析成功，正确发送handler
                        Gson gson = new Gson();
                        // A next page is parsed into a separate object and only its row list is
                        // passed on, so the stored object keeps its first-page totalRow and
                        // mystep.
                        if (loadMore) { //加载不刷新
                            TihuiClubDetailRank gson1 = gson.fromJson(requestResult, TihuiClubDetailRank.class);
                            handler.obtainMessage(100, gson1.list.list).sendToTarget();
                        } else {//刷新
                            // The adapter is cleared along with the data, so the handler builds a
                            // new adapter from the newly parsed list instead of notifying the one
                            // built from the previous list.
                            tihuiClubDetailRank = null;
                            tihuiClubRankAdapter = null;
                            tihuiClubDetailRank = gson.fromJson(requestResult, TihuiClubDetailRank.class);
                            handler.sendEmptyMessage(100);
                        }
                    } else {
                        // A parsed reply whose status code is not ConsCode.SUCCESS takes the same
                        // failure path as a missing reply.
                        handler.sendEmptyMessage(-100);
                    }
                } catch (JSONException e) { e.printStackTrace();handler.sendEmptyMessage(-100); }
            } else {
                    // A null result from HttpUtils.post is reported as a failure, which also stops
                    // the spinner.
                    handler.sendEmptyMessage(-100);
                }
            }
        }.start();
    }

}
