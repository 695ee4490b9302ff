/*
 * Shows a paged list of comments for the item whose id comes in the launching intent, fetched from
 * a comment-list endpoint ten per page. getReply posts the request on a background thread and
 * reports back to the handler with message 100 (raw JSON) or -1 (failure). Pull-to-refresh and
 * load-more go through loadData, which sends 0 or 1 to the same handler after a short delay; the
 * handler then resets or advances pageNumber before calling getReply again. The handler, the
 * adapter and the request thread share pageNumber, the parsed suzhouReplyItemDao and the myflag
 * and needClear flags, so a refresh replaces the list and a load-more appends to it.
 */
package com.ixmevio.suzhou.activity.index.train;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.ixmevio.com179.application.DataApplication;
import com.ixmevio.com179.base.SafeActivity;
import com.ixmevio.com179.base.SafeThread;
import com.ixmevio.com179.myview.AutoListView;
import com.ixmevio.com179.util.DrawUtils;
import com.ixmevio.com179.util.HttpUtils;
import com.ixmevio.com179.util.ToastUtils;
import com.ixmevio.suzhou.activity.stadium.SuzhouReplyItemDao;
import com.ixmevio.suzhou.util.ConsCode;
import com.ixmevio.tihui.R;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class SuZhouTrainReplyListActivity extends SafeActivity implements AutoListView.OnRefreshListener, AutoListView.OnLoadListener {
    private AutoListView suzhou_lv_replydetils;
    /**
     * 1-based page sent as "pn": set to 1 on refresh, raised before a load-more request and
     * lowered again if that request fails.
     */
    private int pageNumber = 1;
    private String id;
    private MyReplyAdapter adapter;
    /**
     * Parsed response whose comment.list the adapter reads directly; it is only reassigned when a
     * success arrives while needClear is set.
     */
    private SuzhouReplyItemDao suzhouReplyItemDao;
    /**
     * While true, the next success message attaches a fresh adapter instead of appending to the
     * current list.
     */
    private boolean myflag = true;
    private ProgressDialog mypdialog;
    /**
     * Created on the thread that builds the activity, so every message, including those from the
     * request and delay threads, is handled on the main thread where views may be touched.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Refresh: start over from page 1 and mark the next result as a replacement, not
                // an addition.
                case 0:
                    suzhou_lv_replydetils.onRefreshComplete();
                    myflag = true;
                    needClear = true;
                    pageNumber = 1;
                    getReply();
                    break;
                // Load-more: ask for the following page and keep the current data so the result is
                // appended.
                case 1:
                    suzhou_lv_replydetils.onLoadComplete();
                    needClear = false;
                    pageNumber++;
                    getReply();
                    break;
                case 100://获取数据成功
                    // 处理获取到的数据
                    if (needClear) {
                        if (suzhouReplyItemDao != null) {
                            suzhouReplyItemDao.comment.list.clear();
                        }
                        Gson gson = new Gson();
                        suzhouReplyItemDao = gson.fromJson(((String) msg.obj), SuzhouReplyItemDao.class);
                    }
                    // First display after a refresh: the list view gets the server's totalRow and
                    // the loaded count, which it compares to decide whether more pages exist.
                    if (myflag) {
                        suzhou_lv_replydetils.setPageSize(suzhouReplyItemDao.comment.totalRow);
                        suzhou_lv_replydetils.setResultSize(suzhouReplyItemDao.comment.list.size());
                        adapter = new MyReplyAdapter();
                        suzhou_lv_replydetils.setAdapter(adapter);
                        myflag = false;
                    } else {
                        Gson gson = new Gson();
                        SuzhouReplyItemDao mysuzhouReplyItemDao = gson.fromJson(((String) msg.obj), SuzhouReplyItemDao.class);
                        suzhouReplyItemDao.comment.list.addAll(mysuzhouReplyItemDao.comment.list);
                        adapter.notifyDataSetChanged();
                        suzhou_lv_replydetils.setPageSize(suzhouReplyItemDao.comment.totalRow);
                        suzhou_lv_replydetils.setResultSize(suzhouReplyItemDao.comment.list.size());
                    }
                    break;
                case -1:
                    // Undo the increment from a failed load-more, e.g. a failed page 3 leaves
                    // pageNumber at 2 so the next load asks for 3 again.
                    if (!needClear) {
                        pageNumber--;
                    }
                    ToastUtils.toast(getApplicationContext(), "获取数据失败！！");
                    break;
                default:
                    break;
            }
            // The progress dialog is dismissed after every result message, whether it succeeded
            // or failed.
            if (mypdialog != null && msg.what != 0 && msg.what != 1) {
                mypdialog.dismiss();
            }
        }
    };

    @Override
    protected void onCreateSafe(Bundle savedInstanceState) {
        super.onCreateSuper(savedInstanceState);
        setContentView(R.layout.suzhou_replydetil_layout);
        setBarTitle("评论");

        mypdialog = DrawUtils.makeProgressDialog(this);

        id = getIntent().getStringExtra("id");
        // Without an id no request is made and the list view never gets its listeners.
        if (id == null || id.equals("")) {
            ToastUtils.toast(getApplicationContext(), "获取评论失败！！");
            return;
        }

        suzhou_lv_replydetils = (AutoListView) findViewById(R.id.suzhou_lv_replydetils);
        suzhou_lv_replydetils.setOnRefreshListener(this);
        suzhou_lv_replydetils.setOnLoadListener(this);

        getReply();
    }

    /**
     * 获取评论
     */
    private void getReply() {
        if (mypdialog != null) {
            mypdialog.show();
        }
        new SafeThread() {
            @Override
            protected void runSafe() {
                //获取评论列表
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("id", id));
                // pageNumber is read when the thread runs, after the handler has already reset or
                // advanced it.
                params.add(new BasicNameValuePair("pn", "" + pageNumber));
                params.add(new BasicNameValuePair("ps", "10"));
                String result = HttpUtils.post("http://api.host.example/train/getCommentList", params);
                if (result != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // optInt yields 0 when "statusCode" is missing, so a response without it
                        // counts as success only if ConsCode.SUCCESS is 0.
                        int statusCode = jsonObject.optInt("statusCode");
                        if (statusCode == ConsCode.SUCCESS) {
                            Message msg = new Message();
                            msg.what = 100;
                            msg.obj = result;
                            handler.sendMessage(msg);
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

    @Override
    public void onLoad() {
        loadData(1);
    }

    @Override
    public void onRefresh() {
        loadData(0);
    }

    /**
     * Sleeps 700 ms off the main thread and then sends what to the handler, 0 for refresh and 1
     * for load-more.
     */
    private void loadData(final int what) {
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

    // 评论适配器
    class MyReplyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // A null or empty list both report zero rows.
            if ((suzhouReplyItemDao.comment.list != null) && suzhouReplyItemDao.comment.list.size() > 0) {
                return suzhouReplyItemDao.comment.list.size();
            }
            return 0;
        }

        @Override
        public Object getItem(int position) {
            // Rows are read straight from suzhouReplyItemDao by position, so getItem and getItemId
            // are not used to find them.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ReplyViewHolder replyViewHolder;
            // Inflates a row and caches its child views in a holder tag the first time; recycled
            // rows reuse the tag and skip the lookups.
            if ((convertView == null)) {
                replyViewHolder = new ReplyViewHolder();
                convertView = View.inflate(getApplicationContext(), R.layout.suzhoreply_item, null);
                replyViewHolder.iv_apply_userhead = (ImageView) convertView.findViewById(R.id.iv_apply_userhead);
                replyViewHolder.rb_suzhou_train_pinglun_ratingBar = (RatingBar) convertView.findViewById(R.id.rb_suzhou_train_pinglun_ratingBar);
                replyViewHolder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
                replyViewHolder.tv_reply_cont = (TextView) convertView.findViewById(R.id.tv_reply_cont);
                replyViewHolder.tv_username = (TextView) convertView.findViewById(R.id.tv_username);
                convertView.setTag(replyViewHolder);
            } else {
                replyViewHolder = (ReplyViewHolder) convertView.getTag();
            }
            // 设置内容
            SuzhouReplyItemDao.CommentBean.ListBean listBean = suzhouReplyItemDao.comment.list.get(position);
            //评论内容
            replyViewHolder.tv_reply_cont.setText(listBean.content == null ? "" : listBean.content);
            // 用户名称
            replyViewHolder.tv_username.setText(listBean.nickname == null ? "" : listBean.nickname);
            //评分
            replyViewHolder.rb_suzhou_train_pinglun_ratingBar.setRating(listBean == null ? 0f : (float) listBean.score);
            //时间
            replyViewHolder.tv_date.setText(listBean.date == null ? "" : listBean.date);
            //设置头像
            if (listBean.head_img != null) {
                String head_img = listBean.head_img;
                if (!head_img.toLowerCase().contains("http")) {
                    head_img = "http://www.host.example/file" + head_img;
                    ImageLoader.getInstance().displayImage(head_img, replyViewHolder.iv_apply_userhead, DataApplication.getApp().options);
                } else {
                    ImageLoader.getInstance().displayImage(head_img, replyViewHolder.iv_apply_userhead, DataApplication.getApp().options);
                }
            } else {
                // A null URI still goes through the loader, so a recycled row does not keep the
                // previous user's picture.
                ImageLoader.getInstance().displayImage(null, replyViewHolder.iv_apply_userhead, DataApplication.getApp().options);
            }
            replyViewHolder.iv_apply_userhead.setScaleType(ImageView.ScaleType.CENTER_CROP);
            return convertView;
        }

    }

    // 列表项控件
    static class ReplyViewHolder {
        ImageView iv_apply_userhead;
        TextView tv_username;
        TextView tv_date;
        RatingBar rb_suzhou_train_pinglun_ratingBar;
        TextView tv_reply_cont;
    }

    @Override
    protected void onDestroy() {
        // Dismissed before the activity goes away so a dialog left showing by a pending request is
        // not left on a destroyed window.
        if (mypdialog != null) mypdialog.dismiss();
        super.onDestroy();
    }
}
