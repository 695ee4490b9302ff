/*
 * Loads the list of upcoming matches from the server on a background thread and parses the JSON
 * with Gson into a MatchReportDao. It then reports back to the main thread through a Handler
 * message. Message 0 builds the grouped adapter and expands every group, and message -1 shows a
 * failure toast. The progress dialog is shown before the request and dismissed once either message
 * is handled. Tapping a child row opens the detail screen with that match's id.
 */
package com.ixmevio.suzhou.activity.tihuimatch;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ExpandableListView;

import com.ixmevio.com179.base.SafeThread;
import com.ixmevio.com179.util.DrawUtils;
import com.ixmevio.com179.util.HttpUtils;
import com.ixmevio.com179.util.ToastUtils;
import com.ixmevio.suzhou.activity.SuZhouSafeActivity;
import com.ixmevio.suzhou.view.CustomExpandListview;
import com.ixmevio.tihui.R;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

public class TihuiMatchReportActivity extends SuZhouSafeActivity {

    private CustomExpandListview elvTimerShaft;
    private MatchReportDao matchReportDao;
    private ProgressDialog progressDialog;

    /**
     * The handler is created in a field initializer while the activity is built on the main
     * thread, so handleMessage runs there. Message 0 means the data is ready, and -1 means the
     * request or the parse failed.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    TimerShaftAdapter2 adapter = new TimerShaftAdapter2(elvTimerShaft, TihuiMatchReportActivity.this, matchReportDao);
                    elvTimerShaft.setAdapter(adapter);
                    // Each group is expanded so that every trailer is visible at once. This runs
                    // after setAdapter because the groups only exist once the adapter is attached.
                    for (int i = 0; i < matchReportDao.trailerList.size(); i++) {
                        elvTimerShaft.expandGroup(i);
                    }
                    break;
                case -1:

                    ToastUtils.toast("获取数据失败!");
                    break;
                default:
                    break;
            }
            // This runs for every message code, including unknown ones, so the spinner is taken
            // down whatever the outcome.
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        }
    };

    @Override
    protected void onCreateSafe(Bundle savedInstanceState) {
        onCreateSuper(savedInstanceState);
        setContentView(R.layout.tihui_match_report_layout);
        progressDialog = DrawUtils.makeProgressDialog(this, "加载中...");

        setBarTitle("赛事预告");

        elvTimerShaft = (CustomExpandListview) this.findViewById(R.id.elv_timer_shaft);

        View view = View.inflate(this, R.layout.item_parent2, null);
        elvTimerShaft.setHeaderView(view);
        elvTimerShaft.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // groupPosition and childPosition index straight into trailerList and its
                // matchTrailers. The adapter must therefore present groups and children in the
                // same order as those lists.
                MatchReportDao.TrailerListBean.MatchTrailersBean matchTrailersBean = matchReportDao.trailerList.get(groupPosition).matchTrailers.get(childPosition);

                Intent intent = new Intent(TihuiMatchReportActivity.this, TihuiMatchDetailActivity.class);
                intent.putExtra("id", matchTrailersBean.match_id);
                startActivity(intent);

                return false;
            }
        });

        getData();
    }

    private void getData() {
        if (progressDialog != null) {
            progressDialog.show();
        }
        new SafeThread() {
            @Override
            protected void runSafe() {
                List<NameValuePair> params = new ArrayList<NameValuePair>();

                // The parameter list is empty, so the post sends no fields.
                String urlString = HttpUtils.post("http://sports-app.example/match/trailerList", params);
                if (urlString != null) {
                    Gson gson = new Gson();
                    matchReportDao = gson.fromJson(urlString, MatchReportDao.class);
                    // A reply that parses but has no trailerList is treated as a failure. Because
                    // of this, handler case 0 can rely on a non-null list.
                    if (matchReportDao != null && matchReportDao.trailerList != null) {
                        handler.sendEmptyMessage(0);
                    } else {
                        handler.sendEmptyMessage(-1);
                    }
                } else {
                    handler.sendEmptyMessage(-1);
                }

            }
        }.start();
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed before super.onDestroy so its window is not left attached to a
        // destroyed activity.
        if (progressDialog != null) progressDialog.dismiss();
        super.onDestroy();
    }
}
