/*
 * Shows a club's daily step ranking as a podium of the first three entries, an optional row for
 * the current user, and a paged RecyclerView list. getRank posts the query on a background
 * SafeThread and hands the result to the handler, which renders the shared tihuiClubDetailRank
 * model. A refresh (loadMore false) replaces that model and drops the adapter, while a load-more
 * appends the new page to the model's list. pageNum and loadMore are shared between the UI
 * callbacks and the worker thread, and each handled response, success or failure, ends by stopping
 * the swipe-refresh spinner.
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

public class TihuiClubDayRankFra extends Fragment
{

    private RecyclerView rc_main;
    private LinearLayoutManager linearLayoutManager;
    /**
     * Index of the last visible row, updated on every scroll and read when scrolling goes idle to
     * decide whether to load the next page.
     */
    private int lastVisibleItem;
    private SwipeRefreshLayout sf_main;
    /**
     * True while the pending request should append a page rather than replace the model; it also
     * tells a failure to undo the pageNum increment.
     */
    private boolean loadMore = false;
    /**
     * 1-based page index sent as pn; reset to 1 on refresh and raised by one per load-more.
     */
    private int pageNum = 1;
    private CircularImage circularImage;
    private TextView tv_no;
    private TextView tv_name;
    private TextView tv_sorce;
    private AutoLinearLayout ll_first;
    private AutoLinearLayout ll_second;
    private AutoLinearLayout ll_third;
    private CircularImage circularImage1;
    private CircularImage circularImage2;
    private CircularImage circularImage3;
    private TextView tv_name1;
    private TextView tv_name2;
    private TextView tv_name3;
    private TextView tv_score1;
    private TextView tv_score2;
    private TextView tv_score3;
    private AutoLinearLayout ll_my;
    /**
     * Bound to the looper of the thread that constructs the fragment, and all view updates happen
     * here. A what of 100 means data is ready, with msg.obj holding a page to append when present;
     * -100 means the request failed.
     */
    private Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case 100:
                    // Only load-more messages carry a list; a refresh sends an empty message
                    // because the worker already replaced tihuiClubDetailRank. The page is
                    // appended before the detached-activity check, so the model keeps it even when
                    // no view is updated.
                    if (msg.obj != null)
                        tihuiClubDetailRank.list.list.addAll((List<TihuiClubDetailRank.ListBean.ListBeans>) msg.obj);
                    if (getActivity() == null)
                        break;
                    if (tihuiClubDetailRank.list.list != null)
                    {
                        if (tihuiClubDetailRank.list.list.size() > 0)
                        {
                            int size = tihuiClubDetailRank.list.list.size();
                            // The user's own row appears only when the response includes mystep
                            // and its rank is below the podium; ranks 1 to 3 are already visible
                            // among the top three.
                            if (tihuiClubDetailRank.mystep != null)
                            {
                                if (tihuiClubDetailRank.mystep.rank <= 3)
                                    ll_my.setVisibility(View.GONE);
                                else
                                {
                                    ll_my.setVisibility(View.VISIBLE);
                                    tv_name.setText(tihuiClubDetailRank.mystep.nickname + "");
                                    tv_no.setText(tihuiClubDetailRank.mystep.rank + "");
                                    tv_sorce.setText(tihuiClubDetailRank.mystep.step + "");
                                    // A fixed string replaces a null head_img so load never
                                    // receives null, and the replace drawable is shown on error.
                                    // Skipping both caches makes each update fetch the image
                                    // again.
                                    Glide.with(getActivity()).load(tihuiClubDetailRank.mystep.head_img == null ? "sdfsdf" : tihuiClubDetailRank.mystep.head_img).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).centerCrop().error(R.drawable.replace).priority(Priority.NORMAL).crossFade().into(circularImage);
                                }
                            } else
                                ll_my.setVisibility(View.GONE);

                            // Both lower podium slots are made visible first, so a later response
                            // with more entries restores any slot hidden by an earlier, shorter
                            // one.
                            ll_second.setVisibility(View.VISIBLE);
                            ll_third.setVisibility(View.VISIBLE);
                            // Chooses how many podium slots to fill from the list size. With 1
                            // entry the second and third slots are hidden, with 2 only the third
                            // is hidden, and with 3 or more all three show the first three
                            // entries. INVISIBLE keeps the hidden slots' space in the layout.
                            switch (size)
                            {
                                case 1:
                                    ll_second.setVisibility(View.INVISIBLE);
                                    ll_third.setVisibility(View.INVISIBLE);
                                    TihuiClubDetailRank.ListBean.ListBeans listBeans = tihuiClubDetailRank.list.list.get(0);
                                    tv_name1.setText("" + listBeans.nickname);
                                    // Scores are shown as the step count followed by 步 (steps).
                                    tv_score1.setText(listBeans.step + "步");
                                    Glide.with(getActivity()).load(listBeans.head_img == null ? "sdfsdf" : listBeans.head_img).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).centerCrop().error(R.drawable.replace).priority(Priority.NORMAL).crossFade().into(circularImage1);
                                    break;
                                case 2:
                                    ll_third.setVisibility(View.INVISIBLE);
                                    TihuiClubDetailRank.ListBean.ListBeans listBeans1 = tihuiClubDetailRank.list.list.get(0);
                                    tv_name1.setText("" + listBeans1.nickname);
                                    tv_score1.setText(listBeans1.step + "步");
                                    Glide.with(getActivity()).load(listBeans1.head_img == null ? "sdfsdf" : listBeans1.head_img).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).centerCrop().error(R.drawable.replace).priority(Priority.NORMAL).crossFade().into(circularImage1);
                                    TihuiClubDetailRank.ListBean.ListBeans listBeans2 = tihuiClubDetailRank.list.list.get(1);
                                    tv_name2.setText("" + listBeans2.nickname);
                                    tv_score2.setText(listBeans2.step + "步");
                                    Glide.with(getActivity()).load(listBeans2.head_img == null ? "sdfsdf" : listBeans2.head_img).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).centerCrop().error(R.drawable.replace).priority(Priority.NORMAL).crossFade().into(circularImage2);
                                    break;
                                default:
                                    TihuiClubDetailRank.ListBean.ListBeans listBeans3 = tihuiClubDetailRank.list.list.get(0);
                                    tv_name1.setText("" + listBeans3.nickname);
                                    tv_score1.setText(listBeans3.step + "步");
                                    Glide.with(getActivity()).load(listBeans3.head_img == null ? "sdfsdf" : listBeans3.head_img).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).centerCrop().error(R.drawable.replace).priority(Priority.NORMAL).crossFade().into(circularImage1);
                                    TihuiClubDetailRank.ListBean.ListBeans listBeans4 = tihuiClubDetailRank.list.list.get(1);
                                    tv_name2.setText("" + listBeans4.nickname);
                                    tv_score2.setText(listBeans4.step + "步");
                                    Glide.with(getActivity()).load(listBeans4.head_img == null ? "sdfsdf" : listBeans4.head_img).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).centerCrop().error(R.drawable.replace).priority(Priority.NORMAL).crossFade().into(circularImage2);
                                    TihuiClubDetailRank.ListBean.ListBeans listBeans5 = tihuiClubDetailRank.list.list.get(2);
                                    tv_name3.setText("" + listBeans5.nickname);
                                    tv_score3.setText(listBeans5.step + "步");
                                    Glide.with(getActivity()).load(listBeans5.head_img == null ? "sdfsdf" : listBeans5.head_img).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).centerCrop().error(R.drawable.replace).priority(Priority.NORMAL).crossFade().into(circularImage3);
                                    break;

                            }
                            // The list is bound only when there are more than three entries. A
                            // null adapter, as after a refresh, gets a new one over the shared
                            // list; otherwise notifyDataSetChanged shows the page appended to that
                            // same list object.
                            if (size > 3)
                            {
                                if (tihuiClubRankAdapter == null)
                                {
                                    tihuiClubRankAdapter = new TihuiClubRankAdapter(getActivity(), tihuiClubDetailRank.list.list);
                                    rc_main.setAdapter(tihuiClubRankAdapter);
                                } else
                                {
                                    tihuiClubRankAdapter.notifyDataSetChanged();
                                }
                            }
                        }
                    }

                    break;
                case -100:
                    // Undoes the pageNum increment made before a failed load-more, so the next
                    // attempt asks for the same page again. A failed refresh leaves pageNum at 1.
                    if (loadMore)
                        pageNum--;
                    ToastUtils.toast("获取数据失败");
                    break;

            }
            // Reached after both outcomes, so the spinner started by getRank stops whenever a
            // response or failure is handled.
            if (sf_main != null)
            {

                sf_main.setRefreshing(false);
            }
        }
    };
    /**
     * Shared model: replaced by the worker thread on refresh, and read and extended by the
     * handler.
     */
    private TihuiClubDetailRank tihuiClubDetailRank;
    private TihuiClubRankAdapter tihuiClubRankAdapter;
    private String clubId;
    private String son_id;
    /**
     * Sent as rankType on every request; nothing in this class changes it from 0.
     */
    String type = "0";


    /**
     * Copies both ids into the arguments bundle as well as the fields, so onCreate can restore
     * them when the system recreates the fragment through the empty constructor.
     */
    public TihuiClubDayRankFra(String clubId, String son_id)
    {
        this.clubId = clubId;
        this.son_id = son_id;
        Bundle args = new Bundle();
        args.putString("clubId", clubId);
        args.putString("son_id", son_id);
        setArguments(args);
    }

    public TihuiClubDayRankFra()
    {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Requires arguments to be set, as the two-argument constructor does; otherwise
        // getArguments returns null and these lines throw.
        clubId = getArguments().getString("clubId");
        son_id = getArguments().getString("son_id");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.tihui_club_rank_fragment, null);
        ll_second = (AutoLinearLayout) view.findViewById(R.id.ll_second);
        ll_my = (AutoLinearLayout) view.findViewById(R.id.ll_my);
        circularImage = (CircularImage) view.findViewById(R.id.circularImage);
        tv_no = (TextView) view.findViewById(R.id.tv_no);
        tv_name = (TextView) view.findViewById(R.id.tv_name);
        tv_sorce = (TextView) view.findViewById(R.id.tv_sorce);
        ll_first = (AutoLinearLayout) view.findViewById(R.id.ll_first);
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
        sf_main.setSize(SwipeRefreshLayout.DEFAULT);//设置为默认的大小
        sf_main.setProgressViewEndTarget(true, 200);//设置形变的结束位置 到达此位置后view回弹回来(参数1 是否放大啊    参数2 到达位置)
        sf_main.setColorSchemeResources(R.color.round_corner_filter_green, R.color.btn_login_normal,
                R.color.btn_green_noraml, R.color.btn_answer_pressed);//主题颜色
        rc_main = (RecyclerView) view.findViewById(R.id.rc_main);
        // Kept in a field because the scroll listener reads its item count and last visible
        // position.
        linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        rc_main.setLayoutManager(linearLayoutManager);
        rc_main.addOnScrollListener(new RecyclerView.OnScrollListener()
        {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState)
            {
                super.onScrollStateChanged(recyclerView, newState);
                // Before any data has arrived, every scroll state change starts a fresh first-page
                // load instead of paging.
                if (tihuiClubDetailRank != null && tihuiClubDetailRank.list != null)
                {
                    // Loads more when scrolling stops with the last visible item within two of the
                    // end. For example, with 20 items and lastVisibleItem 18: 18 + 2 >= 20, so it
                    // fires. It stops once the item count equals totalRow, and waits while a load
                    // is still under way.
                    if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItem + 2 >= linearLayoutManager.getItemCount())
                    {  //加载更多
                        if (linearLayoutManager.getItemCount() != tihuiClubDetailRank.list.totalRow && !sf_main.isRefreshing())
                        {
                            loadMore = true;
                            pageNum++;
                            getRank();
                        }

                    }
                    // Image requests are paused while a fling settles and resumed in any other
                    // state, so avatar loads are not started for rows that are only passing by.
                    if (newState == RecyclerView.SCROLL_STATE_SETTLING)
                    {
                        Glide.with(getActivity()).pauseRequests();
                    } else
                    {
                        Glide.with(getActivity()).resumeRequests();
                    }
                } else
                {
                    pageNum = 1;
                    loadMore = false;
                    getRank();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy)
            {
                //得到当前显示的最后一个item的位置
                super.onScrolled(recyclerView, dx, dy);
                lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
            }
        });
        sf_main.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
                                      {
                                          @Override
                                          public void onRefresh()
                                          {
                                              // A pull-to-refresh resets paging and reloads page
                                              // 1, which replaces the model and adapter.
                                              loadMore = false;
                                              pageNum = 1;
                                              getRank();
                                          }
                                      }
        );
        // Starts the first-page load each time the view is created.
        getRank();
        return view;
    }

    private void getRank()
    {
        // Shows the spinner before the request, and the handler hides it again. The load-more
        // check in the scroll listener relies on isRefreshing to avoid overlapping requests.
        if (sf_main != null)
        {
            sf_main.setRefreshing(true);
        }

        new SafeThread()
        {
            @Override
            protected void runSafe()
            {
                // Request parameters are the ranking type, the club and son_id, the 1-based page
                // number pn and a fixed page size ps of 10.
                List<NameValuePair> pairs = new ArrayList<NameValuePair>();
                pairs.add(new BasicNameValuePair("rankType", type));
                pairs.add(new BasicNameValuePair("clubId", clubId));
                pairs.add(new BasicNameValuePair("son_id", son_id));
                pairs.add(new BasicNameValuePair("pn", pageNum + ""));
                pairs.add(new BasicNameValuePair("ps", "10"));
                // Blocking network call on the worker thread; a null result is treated like a
                // failed status.
                String result = HttpUtils.post("http://api.example/walk/getClubDayRank", pairs, true);
                if (result != null)
                {
                    try
                    {
                        JSONObject jsonObject = new JSONObject(result);
                        // A response without statusCode is compared as -1.
                        int statusCode = jsonObject.optInt("statusCode", -1);
                        if (statusCode == ConsCode.SUCCESS)
                        {
                            // A load-more sends only the new page's list to the handler for
                            // appending. A refresh clears the adapter reference and replaces the
                            // whole model here, before signalling, so the handler rebuilds the
                            // adapter over the new list.
                            if (loadMore)
                                handler.obtainMessage(100, new Gson().fromJson(result, TihuiClubDetailRank.class).list.list).sendToTarget();
                            else
                            {
                                tihuiClubDetailRank = null;
                                tihuiClubRankAdapter = null;
                                tihuiClubDetailRank = new Gson().fromJson(result, TihuiClubDetailRank.class);
                                handler.sendEmptyMessage(100);
                            }
                        } else
                        {
                            handler.sendEmptyMessage(-100);
                        }
                    } catch (JSONException e)
                    {
                        // A malformed body is reported like a failed status, so the spinner still
                        // stops and a load-more is rolled back.
                        e.printStackTrace();
                        handler.sendEmptyMessage(-100);
                    }
                } else
                {
                    handler.sendEmptyMessage(-100);
                }
            }
        }.start();

    }
}
