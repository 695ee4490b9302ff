/*
 * Shows a paged list of comments for one stadium field, whose id comes from the launching intent.
 * getReply posts the id, page number and page size 10 on a background thread and hands the raw
 * JSON text to the main-thread handler as message 100, or sends -1 on any failure. Pull-to-refresh
 * and load-more go through loadData, which waits 700 ms and then posts message 0 or 1. The handler
 * then resets or advances pageNumber and needClear and calls getReply again. The handler holds one
 * parsed SuzhouReplyItemDao, which it replaces on a refresh and appends to on load-more, and the
 * adapter reads rows straight from its list.
 */
package com.ixmevio.suzhou.activity.stadium;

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

public class SuZhouStadiumReplyListActivity extends SafeActivity implements AutoListView.OnRefreshListener, AutoListView.OnLoadListener {

    private AutoListView suzhou_lv_replydetils;
    private ProgressDialog mypdialog;
    /**
     * Sent as the "id" parameter; when it is missing or empty the list view is never wired up and
     * no request is made.
     */
    private String stadium_field_id;
    /**
     * One-based page number sent as "pn": a refresh sets it to 1, load-more adds one, and a failed
     * load-more takes it back.
     */
    private int pageNumber = 1;
    private MyReplyAdapter adapter;
    /**
     * True means the next successful response builds a fresh adapter instead of appending to the
     * current one.
     */
    private boolean myflag = true;
    /**
     * Written only by the handler on the main thread, so the adapter can read it there without
     * locking.
     */
    private SuzhouReplyItemDao suzhouReplyItemDao;
    /**
     * True means the next response replaces the stored data, false means it is parsed again only
     * to append its rows.
     */
    private boolean needClear = true;
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Codes: 100 success with JSON text in obj, -1 failure, 0 refresh requested, 1
            // load-more requested.
            switch (msg.what) {
                case 100:
                    // On a first load or refresh the old list is emptied and the whole object is
                    // replaced by the fresh parse.
                    if (needClear) {
                        if (suzhouReplyItemDao != null)
                            suzhouReplyItemDao.comment.list.clear();
                        suzhouReplyItemDao = new Gson().fromJson((String) msg.obj, SuzhouReplyItemDao.class);
                    }
                    // First load and refresh have needClear and myflag both true and build a new
                    // adapter; load-more has both false and takes the append branch.
                    if (myflag) {
                        suzhou_lv_replydetils.setPageSize(suzhouReplyItemDao.comment.totalRow);
                        suzhou_lv_replydetils.setResultSize(suzhouReplyItemDao.comment.list.size());
                        adapter = new MyReplyAdapter();
                        suzhou_lv_replydetils.setAdapter(adapter);
                        myflag = false;
                    } else {
                        // With 10 rows per page, after page 2 the list holds 20 rows, and 20 is
                        // passed as the result size next to totalRow.
                        SuzhouReplyItemDao tempReplyItemDao = new Gson().fromJson((String) msg.obj, SuzhouReplyItemDao.class);
                        suzhouReplyItemDao.comment.list.addAll(tempReplyItemDao.comment.list);
                        adapter.notifyDataSetChanged();
                        suzhou_lv_replydetils.setPageSize(suzhouReplyItemDao.comment.totalRow);
                        suzhou_lv_replydetils.setResultSize(suzhouReplyItemDao.comment.list.size());
                    }
                    break;
                case -1:
                    // A failed load-more undoes the increment: if page 3 fails, pageNumber returns
                    // to 2, so the next load-more asks for page 3 again.
                    if (!needClear) {
                        pageNumber--;
                    }
                    ToastUtils.toast(getApplicationContext(), "获取数据失败！！");
                    break;
                case 0:
                    // Ends the refresh indicator, then starts over from page 1 with the append
                    // branch turned off.
                    suzhou_lv_replydetils.onRefreshComplete();
                    myflag = true;
                    needClear = true;
                    pageNumber = 1;
                    getReply();
                    break;
                case 1:
                    suzhou_lv_replydetils.onLoadComplete();
                    needClear = false;
                    pageNumber++;
                    getReply();
                    break;
            }
            // Codes 0 and 1 lead to getReply, which shows the dialog again, so only a final result
            // (100 or -1) dismisses it.
            if (mypdialog != null && msg.what != 0 && msg.what != 1) {
                mypdialog.dismiss();
            }
        }
    };

    @Override
    protected void onCreateSafe(Bundle savedInstanceState) {
        // The layout and title are set before the list view is looked up, because findViewById
        // needs the inflated layout.
        onCreateSuper(savedInstanceState);
        setContentView(R.layout.suzhou_replydetil_layout);
        setBarTitle("评论");
        mypdialog = DrawUtils.makeProgressDialog(this);
        stadium_field_id = getIntent().getStringExtra("stadium_field_id");
        // An empty or missing id only shows a toast and leaves the screen without a list.
        if (stadium_field_id != null && !stadium_field_id.equals("")) {
            suzhou_lv_replydetils = (AutoListView) findViewById(R.id.suzhou_lv_replydetils);
            suzhou_lv_replydetils.setOnRefreshListener(SuZhouStadiumReplyListActivity.this);
            suzhou_lv_replydetils.setOnLoadListener(SuZhouStadiumReplyListActivity.this);
            getReply();
        } else {
            ToastUtils.toast(getApplicationContext(), "获取评论失败！！");
        }

    }

    /**
     * Shows the progress dialog, then does the network call off the main thread; the result always
     * comes back through the handler.
     */
    private void getReply() {
        if (mypdialog != null) {
            mypdialog.show();
        }
        new SafeThread() {
            @Override
            protected void runSafe() {
                List<NameValuePair> params = new ArrayList<>();
                params.add(new BasicNameValuePair("id", stadium_field_id));
                // pageNumber is read when the thread runs, after the handler has already changed
                // it for refresh or load-more.
                params.add(new BasicNameValuePair("pn", pageNumber + ""));
                params.add(new BasicNameValuePair("ps", "10"));
                String result = HttpUtils.post("http://app.example/stadium/getCommentList", params);
                if (result != null) {
                    try {
                        JSONObject json = new JSONObject(result);
                        // optInt gives 0 when statusCode is absent, and that value goes through
                        // the same comparison.
                        int code = json.optInt("statusCode");
                        if (code == ConsCode.SUCCESS) {
                            // The raw string is sent instead of a parsed object, so Gson parsing
                            // happens on the main thread inside the handler.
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
     * Posts the given code (0 refresh, 1 load-more) after a 700 ms pause; if the sleep is
     * interrupted the message is still sent.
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

    class MyReplyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Returns 0 when the list is null or empty, so an empty response shows no rows.
            return suzhouReplyItemDao.comment.list != null
                    && suzhouReplyItemDao.comment.list.size() > 0 ? suzhouReplyItemDao.comment.list.size()
                    : 0;
        }

        @Override
        public Object getItem(int position) {
            // getItem and getItemId are not used for data; getView reads the list directly by
            // position.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ReplyViewHolder replyViewHolder;
            // A new row view is inflated only when none is recycled; its child views are cached in
            // the holder stored as the view tag.
            if (convertView == null) {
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
            SuzhouReplyItemDao.CommentBean.ListBean listBean = suzhouReplyItemDao.comment.list.get(position);
            // 设置评论内容
            replyViewHolder.tv_reply_cont.setText(listBean.content == null ? "" : listBean.content);
            // 设置昵称
            replyViewHolder.tv_username.setText(listBean.nickname == null ? "" : listBean.nickname);
            // 设置星级
            replyViewHolder.rb_suzhou_train_pinglun_ratingBar.setRating(listBean == null ? 0 : listBean.score);
            // A null date shows as an empty string.
            replyViewHolder.tv_date.setText(listBean.date == null ? "" : listBean.date);
            // 设置头像，相对路径补全为文件服务器地址
            if (listBean.head_img != null) {
                String head_img = listBean.head_img;
                // Any path containing "http" in any letter case is used as given; otherwise it is
                // treated as relative, so "/a/b.jpg" becomes the file server base followed by
                // "/a/b.jpg".
                if (head_img.toLowerCase().contains("http")) {
                    ImageLoader.getInstance().displayImage(head_img, replyViewHolder.iv_apply_userhead, DataApplication.getApp().options);
                } else {
                    ImageLoader.getInstance().displayImage("http://www.example/file" + head_img, replyViewHolder.iv_apply_userhead, DataApplication.getApp().options);
                }
            } else {
                // A null head image still goes through the loader with the shared display options,
                // the same as a real path.
                ImageLoader.getInstance().displayImage(null, replyViewHolder.iv_apply_userhead, DataApplication.getApp().options);
            }
            // CENTER_CROP is set each time the view is bound, for new and recycled rows alike.
            replyViewHolder.iv_apply_userhead.setScaleType(ImageView.ScaleType.CENTER_CROP);
            return convertView;
        }

    }

    /**
     * Holds one row's child views so that recycled rows skip the findViewById lookups.
     */
    static class ReplyViewHolder {
        ImageView iv_apply_userhead;
        RatingBar rb_suzhou_train_pinglun_ratingBar;
        TextView tv_date, tv_reply_cont, tv_username;
    }

    @Override
    protected void onDestroy() {
        // Dismisses the dialog before the activity is torn down so that no dialog window outlives
        // it.
        if (mypdialog != null) mypdialog.dismiss();
        super.onDestroy();
    }
}
