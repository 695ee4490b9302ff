/*
 * Shows the circles the user has joined, fetched from the allMyJoinCircle endpoint on a background
 * SafeThread. Each fetch posts a message to the handler: 2 for a load that may rebuild the
 * adapter, 3 for a reload that swaps data under the existing adapter, and -1 on any failure. The
 * handler switches between the list, an empty-state layout and an error layout, and builds a new
 * adapter only while myflag is true. Pull-to-refresh and OnDataChange both lead back into these
 * fetch paths.
 */
package com.ixmevio.suzhou.activity.circle;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixmevio.com179.application.DataApplication;
import com.ixmevio.com179.base.SafeThread;
import com.ixmevio.com179.myview.AutoListView;
import com.ixmevio.com179.util.ActivityUtil;
import com.ixmevio.com179.util.HttpUtils;
import com.ixmevio.com179.util.StringUtils;
import com.ixmevio.com179.util.ToastUtils;
import com.ixmevio.suzhou.util.ConsCode;
import com.ixmevio.tihui.R;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONObject;
import org.xutils.x;

/**
 * 我加入的圈子列表
 */

public class MyCircleFra extends Fragment implements AutoListView.OnRefreshListener, AutoListView.OnLoadListener {
    /**
     * Inflated once in onCreate and returned by every onCreateView call, so the same view tree is
     * reused when the fragment's view is recreated.
     */
    public  View view;
    /**
     * When true, the next what-2 message builds a fresh adapter and item click listener; the
     * what-2 handling clears it, and refresh and OnDataChange set it again.
     */
    private boolean myflag = true;
    private int pageNumber = 1;
    /**
     * When true, a what-2 response replaces myCircleDao; when false, the non-rebuild branch
     * appends the response's rows to the current list.
     */
    private boolean needClear = true;
    private MyAdapter myAdapter;
    private LinearLayout id_circle_no;
    private LinearLayout error_layout;
    private AutoListView iv_main;
    /**
     * Last parsed response; the adapter reads its list directly, so replacing this object changes
     * what the list shows after the next notify.
     */
    private MyCircleDao myCircleDao;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflated here rather than in onCreateView so the view fields the handler touches are
        // already set when getData's result arrives.
        view = View.inflate(getActivity(), R.layout.circle_fra, null);
        // Assumes the host is TihuiCircleListActivity and switches its pager to page 0; any other
        // host would fail the cast.
        view.findViewById(R.id.bt_go).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((TihuiCircleListActivity) getActivity()).vp_main.setCurrentItem(0);
            }
        });
        id_circle_no = (LinearLayout) view.findViewById(R.id.id_circle_no);
        error_layout = (LinearLayout) view.findViewById(R.id.error_layout);
        iv_main = (AutoListView) view.findViewById(R.id.iv_main);
        Button bt_reload = (Button) view.findViewById(R.id.bt_reload);
        // A retry repeats the full fetch; myflag decides whether the adapter is rebuilt.
        bt_reload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getData();
            }
        });
        // Only pull-to-refresh is wired here; onLoad does nothing.
        iv_main.setOnRefreshListener(this);
        //获取数据
        getData();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Stores this instance in a static field on ActivityUtil each time the view is created,
        // giving code outside this fragment a reference through which OnDataChange can be called.
        ActivityUtil.myCircleFra = this;
        return view;
    }

    /**
     * Posts to allMyJoinCircle with no parameters and hands the raw JSON string to the handler as
     * what 2. An empty body, a statusCode other than ConsCode.SUCCESS, or any exception (including
     * malformed JSON) sends -1 instead. Parsing into MyCircleDao is left to the handler.
     */
    private void getData() {
        new SafeThread() {
            @Override
            protected void runSafe() {

                List<NameValuePair> params = new ArrayList<NameValuePair>();
                try {
                    String urlStr = HttpUtils.post("http://tihui.example/circle/allMyJoinCircle", params, true);
                    // 获取数据失败
                    if (StringUtils.isEmpty(urlStr)) {
                        handler.sendEmptyMessage(-1);
                        return;
                    }
                    JSONObject json = new JSONObject(urlStr);
                    int statusCode = json.optInt("statusCode");
                    if (statusCode == ConsCode.SUCCESS) {
                        Message msg = Message.obtain();
                        msg.what = 2;
                        msg.obj = urlStr;
                        handler.sendMessage(msg);
                    } else {
                        handler.sendEmptyMessage(-1);
                        return;
                    }
                } catch (Exception e) {
                    handler.sendEmptyMessage(-1);
                }
            }
        }.start();
    }

    /**
     * Same request and checks as getData, but reports success as what 3, which the handler treats
     * as a data replacement without building a new adapter.
     */
    private void getResetData() {
        new SafeThread() {
            @Override
            protected void runSafe() {

                List<NameValuePair> params = new ArrayList<NameValuePair>();
                try {
                    String urlStr = HttpUtils.post("http://tihui.example/circle/allMyJoinCircle", params, true);
                    // 获取数据失败
                    if (StringUtils.isEmpty(urlStr)) {
                        handler.sendEmptyMessage(-1);
                        return;
                    }
                    JSONObject json = new JSONObject(urlStr);
                    int statusCode = json.optInt("statusCode");
                    if (statusCode == ConsCode.SUCCESS) {
                        Message msg = Message.obtain();
                        msg.what = 3;
                        msg.obj = urlStr;
                        handler.sendMessage(msg);
                    } else {
                        handler.sendEmptyMessage(-1);
                        return;
                    }
                } catch (Exception e) {
                    handler.sendEmptyMessage(-1);
                }
            }
        }.start();
    }


    /**
     * Built with the no-argument constructor, so it runs on the looper of the thread that
     * constructs the fragment; every UI change coming from the fetch threads passes through here.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Any failure hides both the list and the empty state and shows the retry layout.
                case -1:
                    ToastUtils.toast("获取数据失败");
                    error_layout.setVisibility(View.VISIBLE);
                    id_circle_no.setVisibility(View.GONE);
                    iv_main.setVisibility(View.GONE);
                    break;
                // Arrives 700 ms after a pull-to-refresh. It ends the refresh animation and resets
                // the flags so the next what-2 rebuilds the adapter, then refetches.
                case 0:

                    iv_main.onRefreshComplete();
                    myflag = true;
                    needClear = true;
                    pageNumber = 1;
                    getData();
                    break;
                case 2:
                    // Clears the old list before myCircleDao is replaced by the freshly parsed
                    // response.
                    if (needClear) {
                        if (myCircleDao != null && myCircleDao.list != null) {
                            myCircleDao.list.clear();
                        }
                        Gson g = new Gson();
                        myCircleDao = g.fromJson((String) msg.obj, MyCircleDao.class);
                    }
                    // Rebuild pass: a new adapter, list sizes and click handler when rows exist,
                    // or the empty-state layout when the list is null or empty.
                    if (myflag) {
                        myAdapter = new MyAdapter();
                        if (myCircleDao.list != null && myCircleDao.list.size() > 0) {
                            id_circle_no.setVisibility(View.GONE);
                            error_layout.setVisibility(View.GONE);
                            iv_main.setVisibility(View.VISIBLE);
                            // Page size and result size are both set to the row count, e.g. 5
                            // circles gives 5 and 5.
                            iv_main.setPageSize(myCircleDao.list.size());
                            iv_main.setResultSize(myCircleDao.list.size());
                            iv_main.setAdapter(myAdapter);
                            iv_main.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                                    try {
                                        // Clicked positions run one ahead of list indices:
                                        // position 1 opens list item 0. A position outside the
                                        // list throws, and the empty catch drops the click.
                                        MyCircleDao.ListBean listBean = myCircleDao.list.get(position - 1);
                                        Intent intent = new Intent(getActivity(), SuZhouCircleDetailActivity.class);
                                        // Numeric fields are passed as strings, while flag carries
                                        // the list index as an int; isjoin is always 1 from this
                                        // screen.
                                        intent.putExtra("id", listBean.id + "");
                                        intent.putExtra("circleFrom", "MyCircleFra");
                                        intent.putExtra("flag", position - 1);
                                        intent.putExtra("headimage", listBean.head_img);
                                        intent.putExtra("name", listBean.name);
                                        intent.putExtra("creatorname", listBean.creator_name);
                                        intent.putExtra("usercount", listBean.user_count + "");
                                        intent.putExtra("introduce", listBean.introduce);
                                        intent.putExtra("isadmin", listBean.is_admin + "");
                                        intent.putExtra("isjoin", "1");
                                        startActivityForResult(intent, 1001);
                                    } catch (Exception e) {

                                    }

                                }
                            });
                        } else {
                            id_circle_no.setVisibility(View.VISIBLE);
                            error_layout.setVisibility(View.GONE);
                            iv_main.setVisibility(View.GONE);
                        }
                        // Later what-2 messages skip the rebuild and only notify the existing
                        // adapter until myflag is set again.
                        myflag = false;
                    } else {
                        // With needClear false, the new response's rows are appended instead of
                        // replacing the list.
                        if (!needClear) {
                            Gson g = new Gson();
                            myCircleDao.list.addAll(g.fromJson((String) msg.obj, MyCircleDao.class).list);
                        }
                        myAdapter.notifyDataSetChanged();
                    }
                    break;
                // Reload from getResetData: replaces myCircleDao and notifies the adapter already
                // bound to the list, if there is one, so no new click listener is set.
                case 3:
                    Gson g = new Gson();
                    myCircleDao = g.fromJson((String) msg.obj, MyCircleDao.class);
                    if (myCircleDao.list != null && myCircleDao.list.size() > 0) {
                        iv_main.setVisibility(View.VISIBLE);
                        id_circle_no.setVisibility(View.GONE);
                        error_layout.setVisibility(View.GONE);
                        iv_main.setPageSize(myCircleDao.list.size());
                        iv_main.setResultSize(myCircleDao.list.size());
                        if (myAdapter != null) {
                            myAdapter.notifyDataSetChanged();
                        }
                    } else {
                        id_circle_no.setVisibility(View.VISIBLE);
                        iv_main.setVisibility(View.GONE);
                        error_layout.setVisibility(View.GONE);

                    }
                    break;
            }

        }
    };

    @Override
    public void onRefresh() {
        // Pull-to-refresh goes through loadData, which waits and then sends what 0 to the handler.
        loadData(0);
    }

    @Override
    public void onLoad() {
    }


    /**
     * Sleeps 700 ms on a background thread, then posts the given what code. An interrupt only
     * prints the stack trace, and the message is still sent.
     */
    private void loadData(final int what) {
        // 这里模拟从服务器获取数据
        new SafeThread() {

            @Override
            public void runSafe() {

                // 更新界面
                try {
                    Thread.sleep(700);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                Message msg = handler.obtainMessage();
                msg.what = what;
                handler.sendMessage(msg);
            }

        }.start();

    }

    /**
     * 圈子有改动时调用
     */
    public void OnDataChange(int pos, String isOnResult, String circle_id) {

        // Every change kind except reset sets myflag and then reloads. It calls getData when the
        // empty-state layout is showing, so the first circle gets a newly built adapter; otherwise
        // it calls getResetData to swap data under the existing adapter.
        switch (isOnResult) {
            case "add"://添加圈子
                myflag = true;
                if (id_circle_no.getVisibility() == View.VISIBLE) {
                    getData();
                } else {
                    getResetData();
                }
                break;
            case "join"://加入圈子
                myflag = true;
                if (id_circle_no.getVisibility() == View.VISIBLE) {
                    getData();
                } else {
                    getResetData();
                }
                break;
            case "jiesan"://解散圈子
                myflag = true;
                if (id_circle_no.getVisibility() == View.VISIBLE) {
                    getData();
                } else {
                    getResetData();
                }
                break;
            // reset and unrecognised kinds leave the list as it is.
            case "reset":
                break;
            case "exit"://退出
                myflag = true;
                if (id_circle_no.getVisibility() == View.VISIBLE) {
                    getData();
                } else {
                    getResetData();
                }
                break;
            default:
                break;
        }

    }

    /**
     * Reads rows straight from myCircleDao.list. getItem and getItemId return fixed placeholders,
     * so clicks are resolved through the list index instead.
     */
    class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Zero before the first response has been parsed.
            return myCircleDao == null ? 0 : myCircleDao.list.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder viewHodler = null;
            // Inflates a row only when no recycled view is offered, and caches its child views in
            // the view's tag.
            if (convertView == null) {
                viewHodler = new ViewHolder();
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.suzhou_circle_item, null, false);
                viewHodler.image = (ImageView) convertView.findViewById(R.id.ImageView_01);
                viewHodler.name = (TextView) convertView.findViewById(R.id.TextView02);
                viewHodler.creator = (TextView) convertView.findViewById(R.id.TextView05);
                viewHodler.usercount = (TextView) convertView.findViewById(R.id.TextView08);
                viewHodler.introduce = (TextView) convertView.findViewById(R.id.TextView07);
                viewHodler.iv_chengyuan = (ImageView) convertView.findViewById(R.id.iv_chengyuan);
                convertView.setTag(viewHodler);
            } else {
                viewHodler = (ViewHolder) convertView.getTag();
            }

            MyCircleDao.ListBean listBean = myCircleDao.list.get(position);
            // 设置值
            x.image().bind(viewHodler.image, listBean.head_img, DataApplication.getApp().imageOptions);
            viewHodler.name.setText(listBean.name);
            viewHodler.creator.setText(listBean.creator_name);
            viewHodler.usercount.setText(listBean.user_count + "");
            viewHodler.introduce.setText(listBean.introduce);
            // is_admin is an int turned into text: 0 shows chengyuan2, 1 shows zhuren1, and any
            // other value leaves the badge unchanged.
            String is_admin =listBean.is_admin+"";
            if (is_admin==null){
                is_admin = "0";
            }
            if (is_admin.equals("0")) {
                viewHodler.iv_chengyuan.setVisibility(View.VISIBLE);
                viewHodler.iv_chengyuan.setBackgroundResource(R.drawable.chengyuan2);
            } else if (is_admin.equals("1")) {
                viewHodler.iv_chengyuan.setVisibility(View.VISIBLE);
                viewHodler.iv_chengyuan.setBackgroundResource(R.drawable.zhuren1);
            }
            return convertView;
        }
    }

    /**
     * Child views of one row, kept in the row's tag so findViewById runs only when a row is first
     * inflated.
     */
    static class ViewHolder {
        ImageView image;
        TextView name;
        TextView creator;
        TextView usercount;
        TextView introduce;
        ImageView iv_chengyuan;
    }
}
