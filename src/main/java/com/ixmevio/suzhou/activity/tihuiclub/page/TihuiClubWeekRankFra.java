/*
 * Shows a paged club step ranking. getRank posts rankType, clubId, son_id, the page number and a
 * page size of 10 on a SafeThread, parses the JSON reply with Gson, and sends message 100
 * (success) or -100 (failure) to the handler. A fresh load (loadMore false) replaces the whole
 * tihuiClubDetailRank model and drops the adapter. A load-more sends only the new page's rows, and
 * the handler appends them to the existing list. The handler fills the top-three podium views,
 * shows the user's own row when their rank is above 3, and builds or refreshes the list adapter
 * once more than three rows exist. The first view creation, pull-to-refresh and scrolling near the
 * end all call getRank, and pageNum and loadMore must be set before each call.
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

public class TihuiClubWeekRankFra extends Fragment {
    private SwipeRefreshLayout sf_main;
    private RecyclerView rc_main;
    private TihuiClubRankAdapter tihuiClubRankAdapter;
    /**
     * True while the request in flight should append a page. The worker thread reads it to choose
     * how to deliver rows, and the handler reads it on failure to roll back pageNum.
     */
    private boolean loadMore = false;
    /**
     * Response model shared between the worker thread, which replaces it on a fresh load, and the
     * handler, which reads it and appends to its list.
     */
    private TihuiClubDetailRank tihuiClubDetailRank;
    /**
     * One-based page index sent as "pn"; it is reset to 1 for fresh loads and incremented before
     * each load-more.
     */
    private int pageNum = 1;
    private LinearLayoutManager linearLayoutManager;
    /**
     * Updated in onScrolled and read in onScrollStateChanged to detect when the list end is near.
     */
    private int lastVisibleItem;

    private AutoLinearLayout ll_second;
    private AutoLinearLayout ll_first;
    private AutoLinearLayout ll_my;
    private AutoLinearLayout ll_third;


    private TextView tv_no;
    private TextView tv_name;
    private TextView tv_sorce;


    private TextView tv_score1;
    private TextView tv_score2;
    private TextView tv_score3;
    private TextView tv_name1;
    private TextView tv_name2;
    private TextView tv_name3;


    private CircularImage circularImage;
    private CircularImage circularImage1;
    private CircularImage circularImage2;
    private CircularImage circularImage3;

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the fragment, so
     * the view updates below depend on that being the UI thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 100:
                    // msg.obj is set only on the load-more path, where it holds just the new
                    // page's rows. A fresh load sends an empty message, so nothing is appended and
                    // the freshly parsed list is used as is.
                    if (msg.obj != null)
                        tihuiClubDetailRank.list.list.addAll((List<TihuiClubDetailRank.ListBean.ListBeans>) msg.obj);
                    // The append happens before this check so the model stays complete even if the
                    // fragment has been detached; the check guards the later Glide calls, which
                    // need the activity.
                    if (getActivity() == null)
                        break;
                    if (tihuiClubDetailRank.list.list != null && tihuiClubDetailRank.list.list.size() > 0) {

                        // num counts every row loaded so far across pages, not only the latest
                        // page, so the podium always comes from the first three rows.
                        int num = tihuiClubDetailRank.list.list.size();
                        if (tihuiClubDetailRank.mystep != null) {
                            // Ranks 1 to 3 already appear on the podium, so the user's own row is
                            // shown only from rank 4 up. For example, rank 3 hides it and rank 4
                            // shows it.
                            if (tihuiClubDetailRank.mystep.rank <= 3) {
                                ll_my.setVisibility(View.GONE);
                            } else {

                                ll_my.setVisibility(View.VISIBLE);
                                tv_name.setText(tihuiClubDetailRank.mystep.nickname + "");
                                tv_no.setText(tihuiClubDetailRank.mystep.rank + "");
                                tv_sorce.setText(tihuiClubDetailRank.mystep.step + "");

                                // A null head_img is replaced with a fixed string so Glide never
                                // receives null. Memory and disk caching are both off, so each
                                // bind reloads the image, and a failed load shows
                                // R.drawable.replace.
                                Glide.with(getActivity()).load(tihuiClubDetailRank.mystep.head_img == null ? "sdfsdf" : tihuiClubDetailRank.mystep.head_img)
                                        .skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).centerCrop()
                                        .error(R.drawable.replace)
                                        .priority(Priority.NORMAL)
                                        .crossFade()
                                        .into(circularImage);

                            }
                        } else {
                            ll_my.setVisibility(View.GONE);
                        }
                        // Both podium slots are reset to visible first because an earlier, shorter
                        // result may have hidden them. For example, a refresh going from 1 row to
                        // 5 rows must show the second and third slots again.
                        ll_second.setVisibility(View.VISIBLE);
                        ll_third.setVisibility(View.VISIBLE);
                        // One row fills only the first slot, two rows fill the first and second,
                        // and three or more fill all three. INVISIBLE keeps the empty slots'
                        // space, so the first place does not shift.
                        switch (num) {
                            case 1:
                                ll_second.setVisibility(View.INVISIBLE);
                                ll_third.setVisibility(View.INVISIBLE);

                                TihuiClubDetailRank.ListBean.ListBeans listBeans = tihuiClubDetailRank.list.list.get(0);

                                tv_name1.setText(listBeans.nickname + "");
                                // The step count is shown with a fixed unit suffix appended.
                                tv_score1.setText(listBeans.step + "步");

                                Glide.with(getActivity()).load(listBeans.head_img == null ? "sdfsdf" : listBeans.head_img)
                                        .skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).centerCrop()
                                        .error(R.drawable.replace)
                                        .priority(Priority.NORMAL)
                                        .crossFade()
                                        .into(circularImage1);

                                break;

                            case 2:
                                ll_third.setVisibility(View.INVISIBLE);


                                TihuiClubDetailRank.ListBean.ListBeans listBeans1 = tihuiClubDetailRank.list.list.get(0);
                                tv_name1.setText(listBeans1.nickname + "");
                                tv_score1.setText(listBeans1.step + "步");

                                Glide.with(getActivity()).load(listBeans1.head_img == null ? "sdfsdf" : listBeans1.head_img)
                                        .skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).centerCrop()
                                        .error(R.drawable.replace)
                                        .priority(Priority.NORMAL)
                                        .crossFade()
                                        .into(circularImage1);

                                TihuiClubDetailRank.ListBean.ListBeans listBeans2 = tihuiClubDetailRank.list.list.get(1);
                                tv_name2.setText(listBeans2.nickname + "");
                                tv_score2.setText(listBeans2.step + "步");

                                Glide.with(getActivity()).load(listBeans2.head_img == null ? "sdfsdf" : listBeans2.head_img)
                                        .skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).centerCrop()
                                        .error(R.drawable.replace)
                                        .priority(Priority.NORMAL)
                                        .crossFade()
                                        .into(circularImage2);
                                break;

                            default:

                                TihuiClubDetailRank.ListBean.ListBeans listBeans3 = tihuiClubDetailRank.list.list.get(0);
                                tv_name1.setText(listBeans3.nickname + "");
                                tv_score1.setText(listBeans3.step + "步");

                                Glide.with(getActivity()).load(listBeans3.head_img == null ? "sdfsdf" : listBeans3.head_img)
                                        .skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).centerCrop()
                                        .error(R.drawable.replace)
                                        .priority(Priority.NORMAL)
                                        .crossFade()
                                        .into(circularImage1);

                                TihuiClubDetailRank.ListBean.ListBeans listBeans4 = tihuiClubDetailRank.list.list.get(1);
                                tv_name2.setText(listBeans4.nickname + "");
                                tv_score2.setText(listBeans4.step + "步");

                                Glide.with(getActivity()).load(listBeans4.head_img == null ? "sdfsdf" : listBeans4.head_img)
                                        .skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).centerCrop()
                                        .error(R.drawable.replace)
                                        .priority(Priority.NORMAL)
                                        .crossFade()
                                        .into(circularImage2);


                                TihuiClubDetailRank.ListBean.ListBeans listBeans5 = tihuiClubDetailRank.list.list.get(2);
                                tv_name3.setText(listBeans5.nickname + "");
                                tv_score3.setText(listBeans5.step + "步");

                                Glide.with(getActivity()).load(listBeans5.head_img == null ? "sdfsdf" : listBeans5.head_img)
                                        .skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).centerCrop()
                                        .error(R.drawable.replace)
                                        .priority(Priority.NORMAL)
                                        .crossFade()
                                        .into(circularImage3);


                                break;
                        }


                        // The adapter is given the model's own list, so rows appended later by
                        // addAll appear after notifyDataSetChanged. Because getRank sets the
                        // adapter field to null on a fresh load, a new adapter is built around the
                        // new list.
                        if (num > 3) {

                            if (tihuiClubRankAdapter == null) {
                                tihuiClubRankAdapter = new TihuiClubRankAdapter(getActivity(), tihuiClubDetailRank.list.list);
                                rc_main.setAdapter(tihuiClubRankAdapter);
                            } else
                                tihuiClubRankAdapter.notifyDataSetChanged();
                        }
                    }
                    break;
                // On a failed load-more the page counter is rolled back, so the next scroll asks
                // for the same page. For example, if page 2 fails, pageNum returns to 1, and the
                // next trigger increments it to 2 again.
                case -100:
                    if (loadMore)
                        pageNum--;
                    ToastUtils.toast("获取数据失败");
                    break;
            }
            // The spinner is cleared on both outcomes. This also re-enables load-more, which is
            // blocked while isRefreshing is true.
            if (sf_main != null)
                sf_main.setRefreshing(false);
        }
    };
    /**
     * Sent unchanged as rankType with every request.
     */
    String type = "1";
    private String clubId;
    private String son_id;

    /**
     * The ids are also stored in the argument Bundle so onCreate can restore them after the
     * framework recreates the fragment through the no-argument constructor.
     */
    public TihuiClubWeekRankFra(String clubId, String son_id) {
        super();
        this.clubId = clubId;
        this.son_id = son_id;
        Bundle args = new Bundle();
        args.putString("clubId", clubId);
        args.putString("son_id", son_id);
        setArguments(args);
    }

    /**
     * Needed for framework recreation. The fields stay null until onCreate reads them back from
     * the arguments.
     */
    public TihuiClubWeekRankFra() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires arguments to have been set, as the two-argument constructor does, because
        // getArguments is dereferenced directly.
        clubId = getArguments().getString("clubId");
        son_id = getArguments().getString("son_id");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with a null parent, so the layout root's XML layout parameters are not resolved
        // against the container.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.tihui_club_rank_fragment, null);
        ll_second = (AutoLinearLayout) view.findViewById(R.id.ll_second);
        ll_first = (AutoLinearLayout) view.findViewById(R.id.ll_first);
        ll_my = (AutoLinearLayout) view.findViewById(R.id.ll_my);

        circularImage = (CircularImage) view.findViewById(R.id.circularImage);
        tv_no = (TextView) view.findViewById(R.id.tv_no);
        tv_name = (TextView) view.findViewById(R.id.tv_name);
        tv_sorce = (TextView) view.findViewById(R.id.tv_sorce);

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
        sf_main.setProgressViewEndTarget(true, 200);
        sf_main.setColorSchemeResources(R.color.round_corner_filter_green, R.color.btn_login_normal, R.color.btn_green_noraml, R.color.btn_answer_pressed);

        rc_main = (RecyclerView) view.findViewById(R.id.rc_main);
        linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        rc_main.setLayoutManager(linearLayoutManager);
        rc_main.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Until a first page has been parsed, any scroll state change starts a fresh
                // page-1 load instead of paging.
                if (tihuiClubDetailRank == null || tihuiClubDetailRank.list == null) {
                    pageNum = 1;
                    loadMore = false;
                    getRank();
                } else {
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        // Paging triggers when the last visible row is within two of the end. For
                        // example, with 10 items and the last visible position 8, 8 + 2 >= 10
                        // triggers a load.
                        if (lastVisibleItem + 2 >= linearLayoutManager.getItemCount()) {
                            // load the next page only while not all rows are shown yet and no load
                            // is still under way
                            if (linearLayoutManager.getItemCount() != tihuiClubDetailRank.list.totalRow && !sf_main.isRefreshing()) {
                                loadMore = true;
                                // The page is advanced before the request, and the handler's -100
                                // branch undoes this on failure.
                                pageNum++;
                                getRank();
                            }
                        }
                    }
                    // Image loading is paused while a fling is settling and resumed for idle or
                    // dragging, to avoid loading images for rows that fly past.
                    if (newState == RecyclerView.SCROLL_STATE_SETTLING)
                        Glide.with(getActivity()).pauseRequests();
                    else
                        Glide.with(getActivity()).resumeRequests();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The last visible position is recorded on every scroll step so the idle check
                // sees the final position.
                lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
            }
        });
        // Pull-to-refresh always restarts from page 1 as a fresh load, which replaces the model
        // and adapter.
        sf_main.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadMore = false;
                pageNum = 1;
                getRank();
            }
        });

        // Starts the first fresh load as soon as the views are bound; loadMore and pageNum still
        // hold their initial false and 1.
        getRank();
        return view;
    }

    private void getRank() {
        // Turning the spinner on before the thread starts makes the scroll listener's isRefreshing
        // check block overlapping load-more requests.
        if (sf_main != null)
            sf_main.setRefreshing(true);

        new SafeThread() {

            @Override
            protected void runSafe() {
                List<NameValuePair> pairs = new ArrayList<>();
                pairs.add(new BasicNameValuePair("rankType", type));
                pairs.add(new BasicNameValuePair("clubId", clubId));
                pairs.add(new BasicNameValuePair("son_id", son_id));
                pairs.add(new BasicNameValuePair("pn", pageNum + ""));
                // Fixed page size of 10 rows. totalRow from the reply is compared with the loaded
                // item count to stop paging.
                pairs.add(new BasicNameValuePair("ps", "10"));
                // A null reply is handled as a failure in the else branch below.
                String res = HttpUtils.post("http://api.example/walk/getClubDayRank", pairs, true);
                if (res != null) {
                    try {
                        JSONObject obj = new JSONObject(res);
                        // A missing statusCode defaults to -1, which counts as failure unless it
                        // equals ConsCode.SUCCESS.
                        int code = obj.optInt("statusCode", -1);
                        if (code == ConsCode.SUCCESS) {
                            if (loadMore) {
                                // The full reply is parsed, but only the inner row list is handed
                                // to the handler; the stored model's other fields, such as mystep
                                // and totalRow, keep their first-page values.
                                handler.obtainMessage(100, new Gson().fromJson(res, TihuiClubDetailRank.class).list.list).sendToTarget();
                            } else {
                                // Clearing the adapter makes the handler build a new adapter
                                // around the new list. These assignments run on the worker thread
                                // before the message is sent.
                                tihuiClubDetailRank = null;
                                tihuiClubRankAdapter = null;
                                tihuiClubDetailRank = new Gson().fromJson(res, TihuiClubDetailRank.class);
                                handler.sendEmptyMessage(100);
                            }
                        } else {
                            handler.sendEmptyMessage(-100);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Malformed JSON is reported the same way as a failed request: through the
                        // -100 branch, which shows the failure toast.
                        handler.sendEmptyMessage(-100);
                    }
                } else {
                    handler.sendEmptyMessage(-100);
                }
            }
        }.start();
    }
}
