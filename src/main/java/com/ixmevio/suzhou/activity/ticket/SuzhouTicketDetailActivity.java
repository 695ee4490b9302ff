/*
 * Shows one ticket's detail page. It reads a ticket id from the launching intent, posts it to a
 * detail endpoint on a worker thread, maps the JSON reply onto a SuzhouTicketDetailDao with Gson,
 * and sends a message to a main-thread Handler that fills in the views. The Handler uses the
 * ticket's need_select flag to choose how buying works: either a horizontal strip of seating areas
 * or a vertical price list. It also wires the header's favourite and share buttons. The loaded dao
 * is shared state for the adapters, the click handlers and the favourite toggle, so the adapters
 * are only built after a successful load.
 */
package com.ixmevio.suzhou.activity.ticket;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.ixmevio.com179.application.DataApplication;
import com.ixmevio.com179.base.SafeActivity;
import com.ixmevio.com179.base.SafeThread;
import com.ixmevio.com179.myview.NoScrollListView;
import com.ixmevio.com179.util.Base64;
import com.ixmevio.com179.util.DrawUtils;
import com.ixmevio.com179.util.HttpUtils;
import com.ixmevio.com179.util.LocalUtils;
import com.ixmevio.com179.util.StringUtils;
import com.ixmevio.com179.util.ToastUtils;
import com.ixmevio.suzhou.activity.index.ticket.TicketSeatChooseActivity;
import com.ixmevio.suzhou.activity.mine.SuzhouLoginActivity;
import com.ixmevio.suzhou.amap.PoiActivity;
import com.ixmevio.suzhou.util.ConsCode;
import com.ixmevio.tihui.R;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own View.OnClickListener, so the single onClick below serves the phone,
 * address and more-comments rows registered in onCreateSafe; other buttons get anonymous
 * listeners.
 */
public class SuzhouTicketDetailActivity extends SafeActivity implements View.OnClickListener {

    /**
     * Message code meaning the detail reply was parsed into the dao. Every failure, from either
     * the detail load or the favourite request, is sent as -1 instead.
     */
    private static final int SHOW_DETAIL = 2;
    /**
     * Null until getDetail's worker thread parses a successful reply. It is assigned before
     * SHOW_DETAIL is sent, so the Handler and the adapters it creates can read it, while the
     * address click must still guard against null.
     */
    private SuzhouTicketDetailDao suzhouTicketDetailDao;
    private RelativeLayout rt_suzhou_ticket_detail_more;
    private LinearLayout ll_suzhou_ticket_detail_location;
    private LinearLayout suzhou_ll_ticket_detail_phone;
    private NoScrollListView nolv_tickrt_type;
    private RatingBar rb_suzhou_train_detail_ratingBar;
    private NoScrollListView nslv_suzhou_comments;
    private TextView tv_user_comment;
    WebView wv_suzhou_train_detail_wbdetail;
    private String id;
    private ImageView iv_top;
    private ProgressDialog pg;
    private String phone;
    /**
     * Drawable id of the current favourite icon: coll_pr when favourited, coll_nor when not. The
     * favourite click compares it with coll_nor to choose add or remove, and a successful request
     * flips it.
     */
    int left;
    private RelativeLayout rt_suzhou_ticket_detail_more1;
    private TextView tv_suzhou_ticket_detail_location;
    private TextView tv_suzhou_ticket_detail_title;
    private TextView tv_suzhou_ticket_detail_phone;
    private TextView tv_suzhou_ticket_time;
    private String location;
    private String time;
    private String stadium;
    private RecyclerView hListView_ticket;

    /**
     * Created with the no-argument constructor while the activity is built on the main thread, so
     * handleMessage runs on the UI thread even though the messages come from worker threads.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case -1:
                    // Reached for an empty reply, a non-success status code or unparsable JSON,
                    // from both network paths.
                    ToastUtils.toast(getApplicationContext(), "获取数据失败！！");
                    break;
                case SHOW_DETAIL:
                    /** 门票标题 */
                    tv_suzhou_ticket_detail_title.setText(suzhouTicketDetailDao.ticket.title == null ? "" : suzhouTicketDetailDao.ticket.title);
                    /** 门票电话 */
                    tv_suzhou_ticket_detail_phone.setText(suzhouTicketDetailDao.phone == null ? "" : suzhouTicketDetailDao.phone);
                    /** 门票地址 */
                    tv_suzhou_ticket_detail_location.setText(suzhouTicketDetailDao.address == null ? "" : suzhouTicketDetailDao.address);
                    /** 门票时间 */
                    tv_suzhou_ticket_time.setText(suzhouTicketDetailDao.ticket.time == null ? "" : suzhouTicketDetailDao.ticket.time);
                    /** 门票评分 */
                    rb_suzhou_train_detail_ratingBar.setRating((float) suzhouTicketDetailDao.averageScore);
                    /** 列表价格数据 */
                    MyAdapter adapter = new MyAdapter();

                    // A need_select of 1 means seats are chosen per area, so the area strip is
                    // shown and the flat price list and colour legend are hidden; any other value
                    // does the reverse. The price list adapter is attached further down in both
                    // cases.
                    if (suzhouTicketDetailDao.ticket.need_select == 1) {
                        hListView_ticket.setVisibility(View.VISIBLE);
                        nolv_tickrt_type.setVisibility(View.GONE);
                        findViewById(R.id.suzhou_ticket_color).setVisibility(View.GONE);

                        // A horizontal LinearLayoutManager turns the RecyclerView into a
                        // side-scrolling strip with one card per entry in the dao's area list.
                        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(SuzhouTicketDetailActivity.this);
                        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                        hListView_ticket.setLayoutManager(linearLayoutManager);
                        HListAdapter hListAdapter = new HListAdapter();
                        // Each area card opens seat selection for that area. The position from the
                        // adapter indexes the area list, and ticket_id and areaId are sent as
                        // strings by concatenating them with an empty string.
                        hListAdapter.SetOnItemClickLitener(new OnItemClickLitener() {
                            @Override
                            public void onItemClick(int position) {
                                Intent intent = new Intent(SuzhouTicketDetailActivity.this, TicketSeatChooseActivity.class);
                                intent.putExtra("id", "" + suzhouTicketDetailDao.area.get(position).ticket_id);
                                intent.putExtra("areaId", "" + suzhouTicketDetailDao.area.get(position).areaId);
                                startActivity(intent);
                            }
                        });
                        hListView_ticket.setAdapter(hListAdapter);

                    } else {
                        findViewById(R.id.suzhou_ticket_color).setVisibility(View.VISIBLE);
                        hListView_ticket.setVisibility(View.GONE);
                        nolv_tickrt_type.setVisibility(View.VISIBLE);
                    }
                    /** 设置评论 */
                    if (suzhouTicketDetailDao.comment == null) {
                        tv_user_comment.setText("暂无评论");
                        rt_suzhou_ticket_detail_more.setEnabled(false);
                    } else {
                        if (suzhouTicketDetailDao.comment.list == null) {
                            tv_user_comment.setText("暂无评论");
                            rt_suzhou_ticket_detail_more.setEnabled(false);
                        } else if (suzhouTicketDetailDao.comment.list.size() > 0) {
                        } else {
                            tv_user_comment.setText("暂无评论");
                            rt_suzhou_ticket_detail_more.setEnabled(false);
                        }

                    }
                    nolv_tickrt_type.setAdapter(adapter);
                    /** 设置评论列表 */
                    MyReplyAdapter adapter1 = new MyReplyAdapter();
                    // MyReplyAdapter shows at most the first comment as a preview; the full list
                    // opens from the more-comments row.
                    nslv_suzhou_comments.setAdapter(adapter1);
                    /** 详细详情 */
                    wv_suzhou_train_detail_wbdetail.loadDataWithBaseURL(null, StringUtils.isEmpty(suzhouTicketDetailDao.ticket.detail) ? ""
                            : suzhouTicketDetailDao.ticket.detail, "text/html", "UTF-8", null);
//					text: <string> 需要加载的内容
//					mimeType: <string> 内容的MIME
//					encoding: <string> 编码
                    // 加载顶部图片
                    if (!StringUtils.isEmpty(suzhouTicketDetailDao.ticket.img)) {
                        // A path containing http, in any letter case, is used as a full URL.
                        // Anything else is treated as a server-relative path and appended to the
                        // fixed file-host prefix.
                        if (suzhouTicketDetailDao.ticket.img.toLowerCase().contains("http")) {
                            ImageLoader.getInstance().displayImage(suzhouTicketDetailDao.ticket.img, iv_top, DataApplication.getApp().options);
                        } else {
                            ImageLoader.getInstance().displayImage("http://www.sports.example/file" + suzhouTicketDetailDao.ticket.img, iv_top, DataApplication.getApp().options);
                        }
                        iv_top.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    } else {
                        // With no image path, a bundled placeholder is shown instead of leaving
                        // the header empty.
                        iv_top.setImageResource(R.drawable.replace);
                    }

                    /** 收藏图标 */
                    left = suzhouTicketDetailDao.collection ? R.drawable.coll_pr : R.drawable.coll_nor;
                    // Installs two header icons: the favourite icon picked from the dao's
                    // collection flag, and the share icon. Each gets its own click handler.
                    mHeaderLayout.initRightdoubleImage(left, R.drawable.shar_nor, new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Favouriting needs a logged-in user. Without one, the user is sent to
                            // the login screen with a WhereToLogin extra, and no request is made.
                            if (!LocalUtils.isSuZhouUserLogin()) {
                                ToastUtils.toast(getApplicationContext(), getApplicationContext().getString(R.string.need_login_tip));
                                Intent intent = new Intent(SuzhouTicketDetailActivity.this, SuzhouLoginActivity.class);
                                intent.putExtra("WhereToLogin", "topicmain");
                                startActivity(intent);
                            } else {
                                // Snapshots the icon id at tap time. The worker thread and both UI
                                // callbacks then agree on whether this request was an add or a
                                // remove, even if left changes while it runs.
                                final int requested = left;
                                new SafeThread() {
                                    @Override
                                    public void runSafe() {
                                        List<NameValuePair> params = new ArrayList<NameValuePair>();
                                        params.add(new BasicNameValuePair("id", id));
                                        String urlString;
                                        try {
                                            // coll_nor means the ticket is not yet favourited, so
                                            // the request adds it; any other value removes it.
                                            // Both requests send only the ticket id.
                                            if (requested == R.drawable.coll_nor) {
                                                urlString = HttpUtils.post("http://api.sports.example/ticket/addCollection", params);
                                            } else {
                                                urlString = HttpUtils.post("http://api.sports.example/ticket/removeCollection", params);
                                            }

                                            // A non-empty reply is checked for the shared success
                                            // code. Success updates state on the UI thread; any
                                            // other code only shows a failure toast. An empty
                                            // reply or bad JSON goes through the Handler's -1 path
                                            // instead.
                                            if (!StringUtils.isEmpty(urlString)) {
                                                JSONObject resultjsonss = new JSONObject(urlString);
                                                int code = resultjsonss.optInt(ConsCode.STATUSCODE);
                                                if (code == ConsCode.SUCCESS) {
                                                    runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            // Updates the dao flag, left and the header icon
                                                            // together, so the icon matches the stored state and
                                                            // the next tap sends the opposite request.
                                                            if (requested == R.drawable.coll_nor) {
                                                                ToastUtils.toast("收藏成功");
                                                                suzhouTicketDetailDao.collection = true;
                                                                left = R.drawable.coll_pr;
                                                                mHeaderLayout.initRightdoubleImage(R.drawable.coll_pr);
                                                            } else {
                                                                ToastUtils.toast("取消收藏成功");
                                                                suzhouTicketDetailDao.collection = false;
                                                                left = R.drawable.coll_nor;
                                                                mHeaderLayout.initRightdoubleImage(R.drawable.coll_nor);
                                                            }
                                                        }
                                                    });
                                                } else {
                                                    runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            // On a failure nothing changes, so the icon and left
                                                            // stay as they were and the same request can be
                                                            // retried.
                                                            if (requested == R.drawable.coll_nor) {
                                                                ToastUtils.toast("收藏失败");
                                                            } else {
                                                                ToastUtils.toast("取消收藏失败");
                                                            }
                                                        }
                                                    });
                                                }
                                            } else {
                                                handler.sendEmptyMessage(-1);
                                            }
                                        } catch (JSONException e) {
                                            handler.sendEmptyMessage(-1);
                                        }
                                    }
                                }.start();
                            }
                        }
                    }, new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // The share text carries the Base64 of the bytes of ticket- followed
                            // by the id, wrapped in # marks. For example, id 42 encodes the string
                            // ticket-42, and the surrounding text tells the reader to copy it and
                            // open the app.
                            String tobat = "ticket-" + id;
                            String encodingJson = Base64.encode(tobat.getBytes());
                            String shareText = "复制这条信息，打开→体汇← 即可看到【票务详情】#" + encodingJson + "#";
                            LocalUtils localUtils = new LocalUtils();
                            localUtils.Share(SuzhouTicketDetailActivity.this, shareText);
                        }
                    });
                    break;
                default:
                    break;
            }
            // Runs after every message, so the loading dialog closes on success and on any
            // failure. A -1 from the favourite path simply dismisses a dialog that is already
            // closed.
            if (pg != null) {
                pg.dismiss();
            }
        }
    };

    @Override
    protected void onCreateSafe(Bundle savedInstanceState) {
        // The base class's create runs first and the layout is set before any lookup, because
        // every findViewById below needs the inflated layout.
        onCreateSuper(savedInstanceState);
        setContentView(R.layout.suzhou_ticket_detail_layout);
        /** 获取门票id */
        id = getIntent().getStringExtra("id");

        // The ticket id read just above is the only input this screen sends in its requests. It is
        // reused for the detail load, the favourite toggle, sharing and the full comment list.
        iv_top = (ImageView) findViewById(R.id.iv_top);
        /** 页面加载中... */
        pg = DrawUtils.makeProgressDialog(this);
        /** 评论提示 */
        tv_user_comment = (TextView) findViewById(R.id.tv_user_comment);
        /** 筛选区域 */
        hListView_ticket = (RecyclerView) findViewById(R.id.hListView_ticket);
        /** 门票详情 */
        wv_suzhou_train_detail_wbdetail = (WebView) findViewById(R.id.wv_suzhou_train_detail_wbdetail);
        /** 门票标题 */
        tv_suzhou_ticket_detail_title = (TextView) findViewById(R.id.tv_suzhou_ticket_detail_title);
        /** 门票电话 */
        suzhou_ll_ticket_detail_phone = (LinearLayout) findViewById(R.id.suzhou_ll_ticket_detail_phone);
        // The phone number is read back from this TextView on tap rather than from the dao, so the
        // dialer uses whatever text the Handler placed here.
        tv_suzhou_ticket_detail_phone = (TextView) findViewById(R.id.tv_suzhou_ticket_detail_phone);
        /** 门票地址 */
        ll_suzhou_ticket_detail_location = (LinearLayout) findViewById(R.id.ll_suzhou_ticket_detail_location);
        // The address text is only for display; the map screen gets its coordinates from the dao.
        tv_suzhou_ticket_detail_location = (TextView) findViewById(R.id.tv_suzhou_ticket_detail_location);
        /** 门票时间 */
        tv_suzhou_ticket_time = (TextView) findViewById(R.id.tv_suzhou_ticket_time);
        /** 门票类型 */
        nolv_tickrt_type = (NoScrollListView) findViewById(R.id.nolv_tickrt_type);
        /** 门票评论 */
        nslv_suzhou_comments = (NoScrollListView) findViewById(R.id.nslv_suzhou_comments);
        /** 评分 */
        rb_suzhou_train_detail_ratingBar = (RatingBar) findViewById(R.id.rb_suzhou_train_detail_ratingBar);
        /** 查看更多评论 */
        rt_suzhou_ticket_detail_more = (RelativeLayout) findViewById(R.id.rt_suzhou_ticket_detail_more);

        // 设置监听
        suzhou_ll_ticket_detail_phone.setOnClickListener(this);
        // Only these three rows route to this activity's onClick. The header buttons and the list
        // buttons get listeners later, in the Handler and the adapters.
        rt_suzhou_ticket_detail_more.setOnClickListener(this);
        ll_suzhou_ticket_detail_location.setOnClickListener(this);

        setBarTitle("票务详情");

        // Loading starts last, after every view the Handler touches has been looked up.
        getDetail();
    }

    /**
     * Shows the progress dialog, then posts the id on a plain worker thread. The result reaches
     * the UI only through the Handler, which also closes the dialog.
     */
    private void getDetail() {
        if (pg != null) {
            pg.show();
        }
        new Thread() {

            @Override
            public void run() {
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("id", id));
                try {
                    String urlString = HttpUtils.post("http://api.sports.example/ticket/getDetail", params, true);
                    if (!StringUtils.isEmpty(urlString)) {
                        JSONObject loginjson = new JSONObject(urlString);
                        // The status is compared as text, so a numeric 0 and the string 0 both
                        // count as success. A missing statusCode makes get throw JSONException,
                        // which the catch turns into the -1 failure message.
                        if ("0".equals(loginjson.get("statusCode") + "")) {
                            Gson gson = new Gson();
                            // Gson maps the whole reply, envelope included, onto the dao. The
                            // field is written before the message is sent, so the Handler reads
                            // the new value.
                            suzhouTicketDetailDao = gson.fromJson(urlString, SuzhouTicketDetailDao.class);
                            handler.sendEmptyMessage(SHOW_DETAIL);
                        } else {
                            handler.sendEmptyMessage(-1);
                        }
                    } else {
                        handler.sendEmptyMessage(-1);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(-1);
                }

            }
        }.start();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.suzhou_ll_ticket_detail_phone:
                // Dashes are removed, only the part before the first slash is kept, and that part
                // is split on spaces. For example, 0512-6688 1234/5678 becomes 05126688 1234,
                // which splits into two candidates. Empty text splits to one empty string and
                // falls to the direct-dial branch with a bare tel: URI.
                String replace = tv_suzhou_ticket_detail_phone.getText().toString().replace("-", "");
                String phone1 = replace.split("/")[0];
                String[] split = phone1.split(" ");
                // More than one space-separated piece means several numbers, so the user picks one
                // from a dialog instead of dialling at once.
                if (split.length > 1) { // 如果有多个电话则显示电话列表
                    final List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
                    for (int i = 0; i < split.length; i++) {
                        // Pieces shorter than three characters are dropped as too short to dial.
                        // The dialog can therefore end up showing only the cancel entry.
                        if (split[i].length() >= 3) {
                            Map<String, Object> map = new HashMap<String, Object>();
                            map.put("phone", split[i]);
                            list.add(map);
                        }
                    }
                    // The cancel entry is always appended last; the dialog's click handler relies
                    // on that position to tell it apart from a number.
                    Map<String, Object> map = new HashMap<String, Object>();
                    map.put("phone", "取消");
                    list.add(map);

                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setIcon(R.drawable.ic_launcher);
                    builder.setTitle("请选择要拨打的号码：");


                    SimpleAdapter adapter = new SimpleAdapter(this, list, R.layout.simple_phone_list_item,
                            new String[]{"phone"}, new int[]{R.id.phone_item});

                    builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Tapping the last index is cancel, and the dialog simply closes. Any
                            // other index dials the number stored under the phone key in that map.
                            // ACTION_DIAL only opens the dialer with the number filled in; it does
                            // not place the call.
                            if (which != list.size() - 1) {
                                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + list.get(which).get("phone")));
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                            }
                        }
                    });
                    builder.show();
                } else { // 只有一个电话号码则直接拨打
                    // With a single piece, that piece is handed straight to the dialer.
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + split[0]));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
                break;
            case R.id.ll_suzhou_ticket_detail_location:
                // Before the detail arrives the dao is null, so an early tap on the address row
                // does nothing instead of throwing.
                if (suzhouTicketDetailDao == null) {
                    break;
                }
                Intent intent1 = new Intent(SuzhouTicketDetailActivity.this, PoiActivity.class);
                // Latitude, longitude and address go to the map screen exactly as parsed from the
                // detail reply.
                intent1.putExtra("latitude", suzhouTicketDetailDao.latitude);
                intent1.putExtra("longitude", suzhouTicketDetailDao.longitude);
                intent1.putExtra("name", suzhouTicketDetailDao.address);
                startActivity(intent1);
                break;

            // Opens the full comment list for this id. The Handler disables this row when there
            // are no comments, but before loading finishes it is still enabled.
            case R.id.rt_suzhou_ticket_detail_more: // 查看更多
                Intent intent = new Intent(this, SuZhouTicketReplyListActivity.class);
                intent.putExtra("id", id);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * Preview adapter for the comment section. It reads the dao's comment list directly and is
     * only created after a successful load.
     */
    class MyReplyAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // Returns at most one row whatever the list size: 0 for a missing or empty list,
            // otherwise 1.
            if (suzhouTicketDetailDao.comment == null || suzhouTicketDetailDao.comment.list == null || suzhouTicketDetailDao.comment.list.size() == 0) {
                return 0;
            } else {
                return 1;
            }
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            ReplyViewHolder holder;
            if (convertView == null) {
                holder = new ReplyViewHolder();
                convertView = View.inflate(getApplicationContext(), R.layout.suzhoreply_item, null);
                holder.iv_apply_userhead = ((ImageView) convertView.findViewById(R.id.iv_apply_userhead));
                holder.rb_suzhou_train_pinglun_ratingBar = ((RatingBar) convertView.findViewById(R.id.rb_suzhou_train_pinglun_ratingBar));
                holder.tv_date = ((TextView) convertView.findViewById(R.id.tv_date));
                holder.tv_reply_cont = ((TextView) convertView.findViewById(R.id.tv_reply_cont));
                holder.tv_username = ((TextView) convertView.findViewById(R.id.tv_username));
                convertView.setTag(holder);
            } else {
                holder = (ReplyViewHolder) convertView.getTag();
            }
            // The single row always shows the list's first comment; the index i is not used.
            if (suzhouTicketDetailDao.comment.list.size() > 0) {
                SuzhouTicketDetailDao.CommentBean.ListBean listBean = suzhouTicketDetailDao.comment.list.get(0);
                holder.tv_reply_cont.setText(listBean.content == null ? "" : listBean.content);
                holder.tv_username.setText(listBean.nickname == null ? "" : listBean.nickname);
                holder.rb_suzhou_train_pinglun_ratingBar.setRating(listBean == null ? 0 : listBean.score);
                holder.tv_date.setText(listBean.date == null ? "" : listBean.date);
                // With no head_img, the row keeps whatever image its inflated or recycled view
                // already had.
                if (listBean.head_img != null) {
                    String head_img = listBean.head_img;
                    if (head_img.toLowerCase().contains("http")) {
                        ImageLoader.getInstance().displayImage(head_img, holder.iv_apply_userhead, DataApplication.getApp().options);
                    } else {
                        ImageLoader.getInstance().displayImage("http://www.sports.example/file" + head_img, holder.iv_apply_userhead, DataApplication.getApp().options);
                    }
                }
                // Center-crop is set whether or not a head image was requested, so a late-loading
                // image fills the avatar frame.
                holder.iv_apply_userhead.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
            return convertView;
        }
    }

    /**
     * Caches the comment row's child views in the row's tag, so a recycled convertView skips the
     * findViewById calls.
     */
    static class ReplyViewHolder {
        TextView tv_username;
        RatingBar rb_suzhou_train_pinglun_ratingBar;
        ImageView iv_apply_userhead;
        TextView tv_date;
        TextView tv_reply_cont;
    }

    // 价格适配器
    class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // A missing price list gives zero rows rather than an exception. getItem and getView
            // index the list directly and rely on that count.
            return suzhouTicketDetailDao.price == null ? 0 : suzhouTicketDetailDao.price.size();
        }

        @Override
        public Object getItem(int position) {
            return suzhouTicketDetailDao.price.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            if (view == null) {
                view = View.inflate(getApplicationContext(), R.layout.price_after_item, null);
                holder = new ViewHolder();

                holder.tv_peixun = (TextView) view.findViewById(R.id.tv_peixun);
                holder.tv_detil = (TextView) view.findViewById(R.id.tv_detil);
                holder.tv_price = (TextView) view.findViewById(R.id.tv_price);
                holder.tv_add = (TextView) view.findViewById(R.id.tv_add);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            // Every row shows the ticket title; the per-row detail text is hidden.
            holder.tv_peixun.setText(suzhouTicketDetailDao.ticket.title == null ? "" : suzhouTicketDetailDao.ticket.title);
            holder.tv_detil.setVisibility(View.GONE);

            // A price ending in 元起 (from) marks area-priced tickets, and a plain 元 marks fixed
            // ones. The button label follows the same flag: 选座 (pick seat) or 购买 (buy).
            if (suzhouTicketDetailDao.ticket.need_select == 1) {
                holder.tv_price.setText(suzhouTicketDetailDao.price.get(i).price + " 元起");
                holder.tv_add.setText("选座");
            } else {
                holder.tv_price.setText(suzhouTicketDetailDao.price.get(i).price + " 元");
                holder.tv_add.setText("购买");
            }

            // The click target and its extras come only from ticket-level fields, not from row i.
            // Every row therefore opens the same screen with the same data.
            holder.tv_add.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                        // Seat-selected tickets go to area selection with the ticket id, title and
                        // time. Others go straight to the order screen with the stadium, id, title
                        // and ticket price.
                        if (suzhouTicketDetailDao.ticket.need_select == 1) {
                            Intent intent = new Intent(SuzhouTicketDetailActivity.this, SuzhouTicketSelectAreaActivity.class);
                            intent.putExtra("cardId", "" + suzhouTicketDetailDao.ticket.id);
                            intent.putExtra("title", suzhouTicketDetailDao.ticket.title);
                            intent.putExtra("data", suzhouTicketDetailDao.ticket.time);
                            startActivity(intent);
                        } else {
                            /** 订单详情 */
                            Intent intent = new Intent(SuzhouTicketDetailActivity.this, SuzhouTicketOrderActivity.class);
                            intent.putExtra("title", suzhouTicketDetailDao.ticket.stadium);
                            intent.putExtra("cardId", "" + suzhouTicketDetailDao.ticket.id);
                            intent.putExtra("typetitle", suzhouTicketDetailDao.ticket.title);
                            intent.putExtra("price", "" + suzhouTicketDetailDao.ticket.price);
                            startActivity(intent);
                        }
                }
            });

            return view;
        }
    }

    /**
     * Holder for a price row's four TextViews, stored in the row's tag and reused when the
     * ListView recycles the view.
     */
    static class ViewHolder {
        TextView tv_peixun;
        TextView tv_detil;
        TextView tv_price;
        TextView tv_add;
    }
    /**
     * Adapter for the horizontal area strip. Each card shows one entry of the dao's area list and
     * reports taps through OnItemClickLitener.
     */
    class HListAdapter extends RecyclerView.Adapter<HViewHolder>{
        private OnItemClickLitener mOnItemClickLitener;

        /**
         * Must be called before the adapter is attached. onBindViewHolder only installs a click
         * listener when one is set, so rows bound earlier would stay unclickable.
         */
        public void SetOnItemClickLitener(OnItemClickLitener mOnItemClickLitener){
            this.mOnItemClickLitener=mOnItemClickLitener;
        }
        @Override
        public HViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            // Inflates with the parent but without attaching, so RecyclerView can size the card
            // and add it itself.
            HViewHolder hViewHolder = new HViewHolder(LayoutInflater.from(SuzhouTicketDetailActivity.this)
                    .inflate(R.layout.ticket_area_item, parent,
                            false));

            return hViewHolder;
        }

        @Override
        public void onBindViewHolder(HViewHolder hViewHolder, final int position) {
            // The area name is set as given, and the price is turned into text by concatenating it
            // with an empty string.
            hViewHolder.h_item_title.setText(suzhouTicketDetailDao.area.get(position).area);
            hViewHolder.h_item_price.setText(""+suzhouTicketDetailDao.area.get(position).price);
            if(mOnItemClickLitener!=null){
                // The position is captured at bind time and passed to the callback, which uses it
                // to index the dao's area list.
                hViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                         mOnItemClickLitener.onItemClick(position);
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            // A missing area list gives an empty strip rather than an exception.
            return suzhouTicketDetailDao.area==null?0:suzhouTicketDetailDao.area.size();
        }
    }

    /**
     * Holds the area card's three TextViews, looked up once when the holder is created.
     */
    static class HViewHolder extends RecyclerView.ViewHolder{
        TextView h_item_title;
        TextView h_item_price;
        TextView h_item_choose;
        public HViewHolder(View convertView) {
            super(convertView);
            h_item_title = (TextView) convertView.findViewById(R.id.h_item_title);
            h_item_price = (TextView) convertView.findViewById(R.id.h_item_price);
            h_item_choose = (TextView) convertView.findViewById(R.id.h_item_choose);
        }
    }


    /**
     * Callback from HListAdapter carrying the adapter position of the tapped area card; the
     * Handler uses it as an index into the dao's area list.
     */
    public interface OnItemClickLitener
    {
        void onItemClick(int position);
    }
}
