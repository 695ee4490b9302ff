/*
 * Shows a pull-to-refresh list of areas with a letter index bar and returns the chosen area to the
 * caller. getList fetches the list on a SafeThread, maps it with Gson into tihuiAreaListDao and
 * posts message 1 or -1 to the handler; the handler rebuilds list through sort, installs a new
 * adapter and stops the refresh spinner. Touching a letter on QuickIndexBar scrolls to the first
 * area whose pinyin starts with it and shows that letter in tv_center until the finger lifts.
 * Picking an area sets result 1005 with its fields as strings and finishes.
 */
package com.ixmevio.suzhou.activity.index;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.ixmevio.com179.base.SafeThread;
import com.ixmevio.com179.util.DrawUtils;
import com.ixmevio.com179.util.HttpUtils;
import com.ixmevio.com179.util.ToastUtils;
import com.ixmevio.suzhou.activity.SuZhouMainActivity;
import com.ixmevio.suzhou.activity.SuZhouSafeActivity;
import com.ixmevio.suzhou.util.ConsCode;
import com.ixmevio.suzhou.widget.QuickIndexBar;
import com.ixmevio.tihui.R;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TihuiAreaListActivity extends SuZhouSafeActivity{
    private TihuiAreaListDao tihuiAreaListDao;

    private SwipeRefreshLayout sf_main;
    private TihuiAreaListAdapter tihuiAreaListAdapter;
    private RecyclerView rc_main;
    private List<AreaDao> list;
    private LinearLayoutManager linearLayoutManager;
    private TextView tv_center;

    @Override
    protected void onCreateSafe(Bundle savedInstanceState) {
        onCreateSuper(savedInstanceState);
        setContentView(R.layout.tihui_area_list_layout);
        setBarTitle("请选择地区");
        tv_center = (TextView) findViewById(R.id.tv_center);
        progressDialog = DrawUtils.makeProgressDialog(this);
        QuickIndexBar quick_bar = (QuickIndexBar) findViewById(R.id.quick_bar);
        sf_main = (SwipeRefreshLayout) findViewById(R.id.sf_main);
        rc_main = (RecyclerView) findViewById(R.id.rc_main);
        linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        rc_main.setLayoutManager(linearLayoutManager);
        sf_main.setSize(SwipeRefreshLayout.DEFAULT);
        // The spinner's resting position is 200 px from the top, and the true flag makes it scale
        // as it appears.
        sf_main.setProgressViewEndTarget(true, 200);
        sf_main.setColorSchemeResources(R.color.round_corner_filter_green,
                R.color.btn_login_normal,
                R.color.btn_green_noraml, R.color.btn_answer_pressed);
        // A pull re-runs the same fetch as onCreateSafe, and the adapter is replaced when the
        // reply arrives.
        sf_main.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getList();
            }
        });
        quick_bar.setOnLetterChangeListener(new QuickIndexBar.onLetterChangeListener() {
            @Override
            public void onLetterChange(String text) {
                // Before the first successful load list is null, so letter changes are ignored;
                // each pinyin must be non-empty because charAt(0) is read.
                if (list!=null&&list.size()>0){
                    showBigTos(text);
                    // The first match wins, so the list jumps to the earliest area with that
                    // initial; a letter with no areas leaves the position unchanged.
                    for (int i = 0; i < list.size(); i++) {
                        String pinyin =""+list.get(i).getPinyin().charAt(0);
                        if (text.equals(pinyin)) {
                            // Offset 0 puts the matched row at the very top of the viewport rather
                            // than merely making it visible.
                            linearLayoutManager.scrollToPositionWithOffset(i, 0);

                            return;

                        }
                    }
                }
            }
        });
        quick_bar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false lets the index bar still handle the touch itself; only the lift
                // hides the big letter.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    tv_center.setVisibility(View.GONE);
                }
                return false;
            }
        });
        getList();
    }

    protected void showBigTos(String text) {
        System.out.println("---"+text);
        tv_center.setVisibility(View.VISIBLE);
        tv_center.setText(text);
        handler.removeCallbacks(null);
    }

    private void getList() {
        if (sf_main!=null){
            sf_main.setRefreshing(true);
        }
        new SafeThread() {
            @Override
            protected void runSafe() {
                String post = HttpUtils.post("http://app.example/area/getAreaList", true);
                // Only a null reply skips parsing; an empty string reaches the JSON constructor,
                // throws JSONException and ends in -1.
                if (post != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(post);
                        // A missing or non-numeric statusCode is read as -1 instead of throwing.
                        int stateCode = jsonObject.optInt("statusCode", -1);
                        if (stateCode == ConsCode.SUCCESS) {
                            Gson gson = new Gson();
                            tihuiAreaListDao = gson.fromJson(post, TihuiAreaListDao.class);
                            handler.sendEmptyMessage(1);
                        } else {
                            handler.sendEmptyMessage(-1);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        handler.sendEmptyMessage(-1);
                    }
                } else {
                    handler.sendEmptyMessage(-1);
                }
            }
        }.start();
    }
    protected Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:

                    // An empty reply installs the placeholder adapter with whatever list holds,
                    // possibly null; in that mode the adapter never reads it, since getItemCount
                    // returns 1. The break still reaches the spinner reset below.
                    if (tihuiAreaListDao.areaList == null||tihuiAreaListDao.areaList.size()<=0){
                        tihuiAreaListAdapter=new TihuiAreaListAdapter(TihuiAreaListActivity.this,list,true);
                        rc_main.setAdapter(tihuiAreaListAdapter);
                        break;
                    }
                    // sort replaces list with a fresh sorted copy, so the new adapter and the
                    // click handler below both see the new data.
                    sort();
                    if (list.size() > 0) {
                        tihuiAreaListAdapter = new TihuiAreaListAdapter(TihuiAreaListActivity.this, list,false);
                        rc_main.setAdapter(tihuiAreaListAdapter);
                        tihuiAreaListAdapter.setOnItemClickListener(new TihuiAreaListAdapter.OnItemClickListener() {
                            @Override
                            public void click(View v) {
                                // The clicked view is mapped back to its adapter position, which
                                // indexes list because the adapter shows list in the same order.
                                int childAdapterPosition = rc_main.getChildAdapterPosition(v);
                                AreaDao areaDao = list.get(childAdapterPosition);
                                Intent intent = new Intent(TihuiAreaListActivity.this, SuZhouMainActivity.class);
                                intent.putExtra("name",areaDao.name);
                                intent.putExtra("id",""+areaDao.getId());
                                intent.putExtra("lv",""+areaDao.getLv());
                                intent.putExtra("pid",""+areaDao.getPid());
                                // The caller receives result code 1005 with name, id, lv and pid,
                                // all as strings.
                                setResult(1005,intent);
                                finish();
                            }
                        });
                    }
                    break;
                case -1:

                    ToastUtils.toast("数据获取失败");
                    break;

            }
            // Reached for every message, so the refresh spinner stops after success and failure
            // alike.
            if (sf_main!=null){
                sf_main.setRefreshing(false);
            }
        }
    };


    private void sort() {
        list = new ArrayList<AreaDao>();
        for (TihuiAreaListDao.AreaListBean areaListBean : tihuiAreaListDao.areaList) {
            list.add(new AreaDao(areaListBean.name,areaListBean.id,areaListBean.lv,areaListBean.pid));
        }
        // Uses AreaDao's natural ordering; the adapter's headers and the letter search both rely
        // on areas with the same initial ending up next to each other.
        Collections.sort(list);
    }
    private ProgressDialog progressDialog;
}
