/*
 * Shows the paged list of all circles, loading pages from the server on background SafeThreads and
 * applying every result through the handler. getData and getResetData post the page request and
 * hand the raw JSON to the handler as message 2 or 3, or -1 on any failure. Pull-to-refresh and
 * load-more first go through loadData, which after a short pause sends message 0 or 1 so the
 * handler resets or advances pageNumber and calls getData. The handler keeps circleDao, the
 * adapter and the error, empty and list views in step, steered by myflag and needClear.
 * OnDataChange applies join, exit and removal changes, either editing one cached item or reloading
 * page one.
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
import com.ixmevio.suzhou.util.ConsCode;
import com.ixmevio.tihui.R;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.xutils.x;

public class AllCircleFra extends Fragment implements AutoListView.OnRefreshListener, AutoListView.OnLoadListener {
    private LinearLayout id_circle_no;
    private AutoListView iv_main;
    private LinearLayout error_layout;
    private Button bt_reload;
    private View view;
    private MyAdapter myAdapter;
    /**
     * True while the next successful message 2 must build a fresh adapter and choose between list
     * and empty views; it turns false after that, so later message 2 results are appended as
     * further pages.
     */
    private boolean myflag = true;
    /**
     * Parsed response behind the list and the adapter; it stays null until the first successful
     * response, so MyAdapter and OnDataChange depend on a load having completed.
     */
    private CircleDao circleDao;
    /**
     * Page sent as the pn parameter: reset to 1 on refresh and on reloads from OnDataChange, and
     * raised by one before each load-more request.
     */
    private int pageNumber = 1;
    /**
     * When true, message 2 replaces circleDao with the parsed response; load-more sets it false so
     * the current list is kept and extended.
     */
    private boolean needClear = true;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is inflated once here rather than in onCreateView, so onCreateView can return
        // the view that getData is already filling.
        view = View.inflate(getActivity(), R.layout.circle_fra, null);

        Button bt_go = (Button) view.findViewById(R.id.bt_go);
        bt_go.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Goes through the main activity held statically in ActivityUtil, which must be
                // set before this button is tapped.
                ActivityUtil.suZhouMainActivity.goMain();
            }
        });
        error_layout = (LinearLayout) view.findViewById(R.id.error_layout);
        id_circle_no = (LinearLayout) view.findViewById(R.id.id_circle_no);
        iv_main = (AutoListView) view.findViewById(R.id.iv_main);
        bt_reload = (Button) view.findViewById(R.id.bt_reload);
        bt_reload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retries with pageNumber, myflag and needClear left as they are.
                getData();
            }
        });
        iv_main.setOnRefreshListener(this);//添加下拉刷新监听
        iv_main.setOnLoadListener(this);//添加加载更多监听
        // First load: myflag and needClear start true and pageNumber at 1, so the result builds
        // the adapter for page one.
        getData();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Publishes this instance as ActivityUtil.allCircleFra each time the view is handed out.
        ActivityUtil.allCircleFra = this;
        return view;
    }

    /**
     * The post runs on a SafeThread and never touches views; message 2 carries the raw JSON when
     * statusCode equals ConsCode.SUCCESS, while an empty body, another status or any exception,
     * including malformed JSON, sends -1.
     */
    private void getData() {
        new SafeThread() {
            @Override
            protected void runSafe() {
                List<NameValuePair> params = new ArrayList<>();
                NameValuePair filter;
                NameValuePair pn;
                NameValuePair ps;
                try {
                    filter = new BasicNameValuePair("filter", null);
                    pn = new BasicNameValuePair("pn", pageNumber + "");
                    // Ten rows are requested per page.
                    ps = new BasicNameValuePair("ps", "10");
                    params.add(filter);
                    params.add(pn);
                    params.add(ps);
                    String urlString = HttpUtils.post("http://app.example/circle/getList", params, true);
                    if (!StringUtils.isEmpty(urlString)) {
                        JSONObject jsonObject = new JSONObject(urlString);
                        // optInt yields 0 when statusCode is absent or not a number, so such a
                        // response is judged by comparing 0 with ConsCode.SUCCESS.
                        int statusCode = jsonObject.optInt("statusCode");
                        if (statusCode == ConsCode.SUCCESS) {
                            Message message = Message.obtain();
                            message.what = 2;
                            message.obj = urlString;
                            handler.sendMessage(message);
                        } else {
                            handler.sendEmptyMessage(-1);
                        }
                    } else {
                        handler.sendEmptyMessage(-1);
                    }
                } catch (Exception e) {
                    handler.sendEmptyMessage(-1);
                }
            }
        }.start();
    }

    /**
     * Sends the same request as getData but with empty filter and ps values, and a success arrives
     * as message 3, which replaces the whole list and adapter whatever myflag and needClear hold.
     */
    private void getResetData() {
        new SafeThread() {
            @Override
            protected void runSafe() {
                List<NameValuePair> params = new ArrayList<>();
                NameValuePair filter;
                NameValuePair pn;
                NameValuePair ps;
                try {
                    filter = new BasicNameValuePair("filter", "");
                    pn = new BasicNameValuePair("pn", pageNumber + "");
                    ps = new BasicNameValuePair("ps", "");
                    params.add(filter);
                    params.add(pn);
                    params.add(ps);
                    String urlString = HttpUtils.post("http://app.example/circle/getList", params, true);
                    if (!StringUtils.isEmpty(urlString)) {
                        JSONObject jsonObject = new JSONObject(urlString);
                        int statusCode = jsonObject.optInt("statusCode");
                        if (statusCode == ConsCode.SUCCESS) {
                            Message message = Message.obtain();
                            message.what = 3;
                            message.obj = urlString;
                            handler.sendMessage(message);
                        } else {
                            handler.sendEmptyMessage(-1);
                        }
                    } else {
                        handler.sendEmptyMessage(-1);
                    }
                } catch (Exception e) {
                    handler.sendEmptyMessage(-1);
                }
            }
        }.start();
    }

    /**
     * 数据相关更改
     *
     * @param flag 更改位置
     */
    public void OnDataChange(int flag, String thing, String name) {
        // thing picks the change and name the screen reporting it; a null thing makes the switch
        // throw NullPointerException, and any other value does nothing. When name is AllCircleFra,
        // flag is an index into circleDao.page.list, the same index sent as the flag extra when a
        // row opens the detail screen, and only that cached item is edited; otherwise the list is
        // reloaded from page one.
        switch (thing) {
            case "exit":
                if (name.equals("AllCircleFra")) {
                    CircleDao.PageBean.ListBean listBean = circleDao.page.list.get(flag);
                    // Marks the circle as left and lowers its member count by one, so a row
                    // showing 12 shows 11 after the redraw.
                    listBean.is_join = 0;
                    listBean.user_count--;
                    // myAdapter is null until a first load builds it, in which case the redraw is
                    // skipped.
                    if (myAdapter != null) {
                        myAdapter.notifyDataSetChanged();
                    }
                } else {
                    // With the empty view showing, both flags are reset so getData rebuilds the
                    // adapter and views as on the first load; otherwise getResetData replaces the
                    // shown list with page one through message 3.
                    if (id_circle_no.getVisibility() == View.VISIBLE) {
                        myflag = true;
                        needClear = true;
                        pageNumber = 1;
                        getData();
                    } else {
                        pageNumber = 1;
                        getResetData();
                    }
                }
                break;
            case "jiesan":
            case "add":
            case "out":
                if (name.equals("AllCircleFra")) {
                    // Each of these three changes takes the item out of this list; if it was the
                    // last one, the empty view replaces the list.
                    circleDao.page.list.remove(flag);
                    if (circleDao.page.list.size() == 0) {
                        id_circle_no.setVisibility(View.VISIBLE);
                        iv_main.setVisibility(View.GONE);
                    } else {
                        id_circle_no.setVisibility(View.GONE);
                        iv_main.setVisibility(View.VISIBLE);
                        if (myAdapter != null) {
                            myAdapter.notifyDataSetChanged();
                        }
                    }
                } else {
                    if (id_circle_no.getVisibility() == View.VISIBLE) {
                        myflag = true;
                        needClear = true;
                        pageNumber = 1;
                        getData();
                    } else {
                        pageNumber = 1;
                        getResetData();
                    }
                }
                break;
            case "join":
                if (name.equals("AllCircleFra")) {
                    // Marks the circle as joined and raises its member count, so MyAdapter shows
                    // the member badge unless the user is its admin.
                    circleDao.page.list.get(flag).is_join = 1;
                    circleDao.page.list.get(flag).user_count++;
                    if (myAdapter != null) {
                        myAdapter.notifyDataSetChanged();
                    }
                } else {
                    if (id_circle_no.getVisibility() == View.VISIBLE) {
                        myflag = true;
                        needClear = true;
                        pageNumber = 1;
                        getData();
                    } else {
                        pageNumber = 1;
                        getResetData();
                    }
                }
                break;
        }

    }

    /**
     * Runs on the looper of the thread that created the fragment, where views may be touched; -1
     * is a failure, 2 a getData result, 3 a getResetData result, 0 a refresh tick and 1 a
     * load-more tick.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case -1:
                    // Any failure hides both the list and the empty view behind the error layout,
                    // whose reload button calls getData again.
                    error_layout.setVisibility(View.VISIBLE);
                    id_circle_no.setVisibility(View.GONE);
                    iv_main.setVisibility(View.GONE);
                    break;
                case 2:
                    // On the first load and after a refresh or reset, the parsed response becomes
                    // circleDao, replacing all earlier pages.
                    if (needClear) {
                        if (circleDao != null && circleDao.page.list != null) {
                            circleDao.page.list.clear();
                        }
                        Gson gson = new Gson();
                        CircleDao circleDao1 = gson.fromJson((String) msg.obj, CircleDao.class);
                        circleDao = circleDao1;
                    }
                    // The first result after a reset builds a new adapter and picks list or empty
                    // view; myflag then turns false so load-more results take the append branch.
                    if (myflag) {
                        myAdapter = new MyAdapter();
                        // A null or empty list shows the empty view instead of the list.
                        if (circleDao.page.list != null && circleDao.page.list.size() > 0) {
                            id_circle_no.setVisibility(View.GONE);
                            error_layout.setVisibility(View.GONE);
                            iv_main.setVisibility(View.VISIBLE);

                            iv_main.setPageSize(circleDao.page.totalRow);
                            iv_main.setResultSize(circleDao.page.list.size());
                            iv_main.setAdapter(myAdapter);
                            // The listener reads the circleDao field at click time, so it follows
                            // later swaps of the data. Position i maps to list index i - 1; a
                            // position outside the list throws, the catch swallows it and nothing
                            // opens.
                            iv_main.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                                    try {
                                        CircleDao.PageBean.ListBean listBean = circleDao.page.list.get(i - 1);
                                        Intent intent = new Intent(getActivity(), SuZhouCircleDetailActivity.class);
                                        intent.putExtra("id", listBean.id + "");
                                        intent.putExtra("headimage", listBean.head_img);
                                        intent.putExtra("name", listBean.name);
                                        intent.putExtra("isjoin", listBean.is_join + "");
                                        intent.putExtra("creatorname", listBean.creator_name);
                                        intent.putExtra("usercount", listBean.user_count + "");
                                        intent.putExtra("introduce", listBean.introduce);
                                        intent.putExtra("isadmin", listBean.is_admin + "");
                                        // The list index and this screen's name travel as flag and
                                        // circleFrom, the two values OnDataChange uses to decide
                                        // between editing one row and reloading.
                                        intent.putExtra("flag", i - 1);
                                        intent.putExtra("circleFrom", "AllCircleFra");
                                        startActivityForResult(intent, 1002);
                                    }catch (Exception e){

                                    }


                                }
                            });
                        } else {
                            id_circle_no.setVisibility(View.VISIBLE);
                            error_layout.setVisibility(View.GONE);
                            iv_main.setVisibility(View.GONE);
                        }

                        myflag = false;
                    } else {
                        Gson gson = new Gson();
                        CircleDao circleDao1 = gson.fromJson((String) msg.obj, CircleDao.class);
                        // Load-more appends the new page's rows to the current list; with totalRow
                        // 25 and pages of 10, loading pages 1, 2 and 3 leaves 10, 20 and then 25
                        // rows held.
                        circleDao.page.list.addAll(circleDao1.page.list);
                        myAdapter.notifyDataSetChanged();
                        iv_main.setPageSize(circleDao.page.totalRow);
                        iv_main.setResultSize(circleDao.page.list.size());
                        error_layout.setVisibility(View.GONE);
                        iv_main.setVisibility(View.VISIBLE);
                    }
                    break;
                case 3:
                    // Swaps in new data and a new adapter in one step without touching myflag or
                    // needClear; the item click listener set in case 2 stays in place.
                    Gson gson = new Gson();
                    CircleDao circleDao1 = gson.fromJson((String) msg.obj, CircleDao.class);
                    circleDao = circleDao1;
                    if (circleDao.page.list != null && circleDao.page.list.size() > 0) {//列表有数据
                        iv_main.setVisibility(View.VISIBLE);
                        id_circle_no.setVisibility(View.GONE);
                        error_layout.setVisibility(View.GONE);

                        iv_main.setPageSize(circleDao.page.totalRow);
                        iv_main.setResultSize(circleDao.page.list.size());
                        myAdapter = new MyAdapter();//构建数据适配器
                        iv_main.setAdapter(myAdapter);//添加数据适配器
                    } else {//列表无数据
                        id_circle_no.setVisibility(View.VISIBLE);
                        iv_main.setVisibility(View.GONE);
                        error_layout.setVisibility(View.GONE);
                    }
                    break;
                case 0:
                    // Pull-to-refresh: closes the refresh indicator and restarts from page one
                    // with both flags set, so the result rebuilds the adapter.
                    iv_main.onRefreshComplete();
                    myflag = true;
                    needClear = true;
                    pageNumber = 1;
                    getData();
                    break;
                case 1:
                    // Load-more: closes the footer, keeps the current data and asks for the next
                    // page, whose result is appended.
                    iv_main.onLoadComplete();
                    needClear = false;
                    pageNumber++;
                    getData();
                    break;

            }
        }
    };

    @Override
    public void onLoad() {
        loadData(1);
    }

    @Override
    public void onRefresh() {
        loadData(0);
    }

    /**
     * Waits 700 ms off the main thread, then posts what to the handler so cases 0 and 1 do the
     * work on the handler's thread; an interrupted sleep still posts.
     */
    private void loadData(final int what) {
        new SafeThread() {
            @Override
            public void runSafe() {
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
     * Reads circleDao.page.list directly, so it is only created once circleDao is set, and
     * notifyDataSetChanged must follow any change to that list; the holder field is reassigned on
     * every getView call.
     */
    class MyAdapter extends BaseAdapter {
        ViewHolder holder = null;

        @Override
        public int getCount() {
            // A null list counts as zero rows.
            return circleDao.page.list == null ? 0 : circleDao.page.list.size();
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
            // New rows inflate the item layout and cache their child views in a ViewHolder kept as
            // the tag; recycled rows take the holder back from the tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(getActivity())
                        .inflate(R.layout.suzhou_circle_item, null, false);

                holder.image = (ImageView) convertView.findViewById(R.id.ImageView_01);
                holder.name = (TextView) convertView.findViewById(R.id.TextView02);
                holder.creator = (TextView) convertView.findViewById(R.id.TextView05);
                holder.usercount = (TextView) convertView.findViewById(R.id.TextView08);
                holder.introduce = (TextView) convertView.findViewById(R.id.TextView07);
                holder.iv_chengyuan = (ImageView) convertView.findViewById(R.id.iv_chengyuan);


                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            CircleDao.PageBean.ListBean listBean = circleDao.page.list.get(position);
            // Loads the head image through xUtils with the app's shared image options.
            x.image().bind(holder.image, listBean.head_img, DataApplication.getApp().imageOptions);
            holder.name.setText(listBean.name);
            holder.creator.setText(listBean.creator_name);
            holder.usercount.setText(listBean.user_count + "人");
            holder.introduce.setText(listBean.introduce);


            String id_join = listBean.is_join + "";
            String is_admin = listBean.is_admin + "";


            if (id_join == null) {
                id_join = "0";
            }
            if (is_admin == null) {
                is_admin = "0";
            }


            // Admin wins over membership: is_admin 1 shows the admin badge, is_join 1 with
            // is_admin 0 shows the member badge, and anything else, such as is_join 0 or is_admin
            // 2, hides the badge.
            if (is_admin.equals("1")) {
                holder.iv_chengyuan.setVisibility(View.VISIBLE);
                holder.iv_chengyuan.setBackgroundResource(R.drawable.zhuren1);
            } else if (id_join.equals("1") && is_admin.equals("0")) {
                holder.iv_chengyuan.setVisibility(View.VISIBLE);
                holder.iv_chengyuan.setBackgroundResource(R.drawable.chengyuan2);
            } else {
                holder.iv_chengyuan.setVisibility(View.GONE);
            }


            return convertView;
        }

    }

    /**
     * Child views of one row, kept as the row's tag so getView skips repeated lookups.
     */
    static class ViewHolder {
        ImageView image;//图片
        ImageView iv_chengyuan;
        TextView name;//名字
        TextView creator;//创建人
        TextView usercount;//人数
        TextView introduce;//简介
    }
}
