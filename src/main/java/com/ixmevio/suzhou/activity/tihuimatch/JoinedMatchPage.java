/*
 * Shows the joined-matches list with the same flow as FocusedMatchPage, but it posts to a
 * different endpoint and parses into TihuiJoinMatchDao. getList runs the request on a SafeThread
 * and stores the parsed reply in tihuiJoinMatchDao. It then signals the handler with 1 for success
 * or -1 for any failure. The handler fills the RecyclerView or toasts an error, and always ends
 * the refresh spinner. rc_main must already be set by onCreateView when a message is handled.
 */
package com.ixmevio.suzhou.activity.tihuimatch;

import android.content.Intent;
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

import com.ixmevio.com179.base.SafeThread;
import com.ixmevio.com179.util.HttpUtils;
import com.ixmevio.com179.util.ToastUtils;
import com.ixmevio.suzhou.activity.tihuimatch.adapter.TihuiJoinedMatchListAdapter;
import com.ixmevio.suzhou.util.ConsCode;
import com.ixmevio.tihui.R;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 已参与的比赛
 */

public class JoinedMatchPage extends Fragment {

    /**
     * Set in onCreateView; null-checked in getList and in the handler.
     */
    private SwipeRefreshLayout srl_index_refresh;
    private RecyclerView rc_main;
    /**
     * Filled on the worker thread before message 1 is sent; the handler reads it only after that
     * message.
     */
    private TihuiJoinMatchDao tihuiJoinMatchDao;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent, so XML layout params of the root are ignored.
        View inflate = LayoutInflater.from(getActivity()).inflate(R.layout.tihui_joined_match_page, null);
        srl_index_refresh = inflate.findViewById(R.id.sf_main);
        srl_index_refresh.setSize(SwipeRefreshLayout.DEFAULT);
        // Spinner scales during the pull and rests 200 pixels from the top.
        srl_index_refresh.setProgressViewEndTarget(true, 200);
        srl_index_refresh.setColorSchemeResources(R.color.round_corner_filter_green, R.color.btn_login_normal,
                R.color.btn_green_noraml, R.color.btn_answer_pressed);
        //设置下拉刷新
        srl_index_refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // A pull reloads everything; the spinner is cleared later by the handler, not
                // here.
                getList();
            }
        });
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        rc_main = inflate.findViewById(R.id.rc_main);
        rc_main.setLayoutManager(linearLayoutManager);
        // Triggers the initial fetch and shows the spinner immediately.
        getList();
        return inflate;
    }

    /**
     * Runs on the looper of the thread that created the fragment; only the codes 1 and -1 are
     * acted on.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // No entries, whether the list is null or empty, still install an adapter,
                    // with the flag true and no click listener.
                    if (tihuiJoinMatchDao.myJoinMatch==null||tihuiJoinMatchDao.myJoinMatch.size()<=0){
                        rc_main.setAdapter(new TihuiJoinedMatchListAdapter(getActivity(),tihuiJoinMatchDao.myJoinMatch,true));
                    }else {
                        // Freezes the reply this adapter shows, so clicks index that list rather
                        // than whatever a later refresh stores.
                        final TihuiJoinMatchDao shownDao = tihuiJoinMatchDao;
                        TihuiJoinedMatchListAdapter tihuiJoinedMatchListAdapter = new TihuiJoinedMatchListAdapter(getActivity(), shownDao.myJoinMatch,false);
                        rc_main.setAdapter(tihuiJoinedMatchListAdapter);
                        tihuiJoinedMatchListAdapter.setOnItemClickListener(new TihuiJoinedMatchListAdapter.OnItemClickListener() {
                            @Override
                            public void click(View view) {
                            // The position of the tapped row view is used directly as the list
                            // index.
                            int childAdapterPosition = rc_main.getChildAdapterPosition(view);
                            TihuiJoinMatchDao.MyJoinMatchBean myJoinMatchBean = shownDao.myJoinMatch.get(childAdapterPosition);
                              Intent intent = new Intent(getActivity(), TihuiMatchDetailActivity.class);
                              // Passes the match id to the detail screen under the key "id".
                              intent.putExtra("id",myJoinMatchBean.id);
                              startActivity(intent);
                            }
                        });
                    }

                    break;
                case -1:
                    ToastUtils.toast("数据获取失败");
                    break;
            }
            // Executed for every message, ending the spinner after both success and failure.
            if (srl_index_refresh != null)
                srl_index_refresh.setRefreshing(false);
        }
    };

    /**
     * Starts the spinner, then fetches on a background thread; the UI changes only when the
     * handler runs.
     */
    private void getList() {
        if (srl_index_refresh != null) {
            srl_index_refresh.setRefreshing(true);
        }
        SafeThread safeThread = new SafeThread() {
            @Override
            protected void runSafe() {
                String url = "http://tihui.example/match/joinMatch";
                // A null reply skips parsing and sends -1.
                String request = HttpUtils.post(url, true);
                if (request != null){
                    try {
                        // optInt falls back to -1 when statusCode is absent or not a number.
                        int statusCode = new JSONObject(request).optInt("statusCode", -1);
                        if (statusCode==ConsCode.SUCCESS){
                            Gson gson = new Gson();
                            // Reparses the whole reply into the typed model; message 1 is sent
                            // only after this assignment.
                            tihuiJoinMatchDao = gson.fromJson(request, TihuiJoinMatchDao.class);
                            handler.sendEmptyMessage(1);
                        }else {
                            handler.sendEmptyMessage(-1);
                        }
                    } catch (JSONException e) {
                        // Malformed JSON is reported through the same failure path as a bad
                        // status.
                        e.printStackTrace();
                        handler.sendEmptyMessage(-1);
                    }

                }else {
                    handler.sendEmptyMessage(-1);
                }
            }
        };
        safeThread.start();
    }
}
