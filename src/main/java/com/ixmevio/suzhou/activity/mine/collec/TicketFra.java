/*
 * Shows the user's collected tickets in a list where rows can be swiped to delete, pulled down to
 * refresh, and extended by loading more pages. getData fetches a page on a background thread and
 * reports to the handler on the main thread: RESULTCODE carries the raw JSON, and DEFAULTCODE
 * marks any failure. The handler parses the reply with Gson into ticketDao, whose list the adapter
 * reads directly. Refresh and load-more go through loadData, which after a short delay sends code
 * 0 or 1; the handler then resets or advances pagNum and the flags and calls getData again.
 * Deleting removes the row locally first and then asks the server to drop it.
 */
package com.ixmevio.suzhou.activity.mine.collec;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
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
import com.ixmevio.com179.util.DensityUtil;
import com.ixmevio.com179.util.DrawUtils;
import com.ixmevio.com179.util.HttpUtils;
import com.ixmevio.com179.util.StringUtils;
import com.ixmevio.com179.util.ToastUtils;
import com.ixmevio.suzhou.activity.ticket.SuzhouTicketDetailActivity;
import com.ixmevio.suzhou.activity.ticket.SuzhouTicketListActivity;
import com.ixmevio.suzhou.swipemenulistview.SwipeMenu;
import com.ixmevio.suzhou.swipemenulistview.SwipeMenuCreator;
import com.ixmevio.suzhou.swipemenulistview.SwipeMenuItem;
import com.ixmevio.suzhou.swipemenulistview.SwipeMenuListView;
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

/**
 * Implements both AutoListView listener interfaces, so the list calls onRefresh and onLoad on this
 * fragment.
 */
public class TicketFra extends Fragment implements AutoListView.OnRefreshListener, AutoListView.OnLoadListener {

    private View view;
    private SwipeMenuListView lv_coll;
    /**
     * Latest parsed reply. Its ticketPage.list is the adapter's backing list, which row clicks,
     * deletion and paging all share. It stays null until the first successful reply is handled.
     */
    private TicketDao ticketDao;
    private MyAdapter myAdapter;
    private ProgressDialog progressDialog;
    private LinearLayout line_empty;
    /**
     * Handler codes: RESULTCODE carries the reply JSON in obj, and DEFAULTCODE marks a failure.
     * Codes 0 and 1 are already used by the refresh and load-more messages from loadData, so these
     * must stay different from them.
     */
    private final static int RESULTCODE = 10;
    private final static int DEFAULTCODE = -1;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The first page is requested before the progress dialog is created, so no dialog shows
        // for this first request. The reply is handled on the main thread, after this method has
        // finished setting up the views below.
        getData();
        view = View.inflate(getActivity(), R.layout.suzhou_coll_listview, null);
        progressDialog = DrawUtils.makeProgressDialog(getActivity());
        line_empty = (LinearLayout) view.findViewById(R.id.line_empty);
        lv_coll = (SwipeMenuListView) view.findViewById(R.id.lv_coll);
        Button bt_gosomewhere = (Button) view.findViewById(R.id.bt_gosomewhere);
        bt_gosomewhere.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Calls goMain on the stored main activity, opens the ticket list and closes the
                // current activity.
                ActivityUtil.suZhouMainActivity.goMain();
                startActivity(new Intent(getActivity(), SuzhouTicketListActivity.class));
                getActivity().finish();
            }
        });
        //下拉刷新
        lv_coll.setOnRefreshListener(this);
        lv_coll.setOnLoadListener(this);
        // Create a MenuCreator
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(getActivity());
                // set item background
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9,
                        0x3F, 0x25)));
                // set item width
                deleteItem.setWidth(DensityUtil.dip2px(getActivity(),90));
                // set a icon
                deleteItem.setIcon(R.drawable.ic_deletess);
                // add to menu
                menu.addMenuItem(deleteItem);
            }
        };
        // set creator
        lv_coll.setMenuCreator(creator);
        // listener item click event
        lv_coll.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(int position, SwipeMenu menu, int index) {
                switch (index) {
                    // Index 0 is the delete button, and the position is passed to removeColl
                    // unchanged.
                    case 0:
                        // delete
                        removeColl(position);
                        break;
                }
            }
        });
        // set ListViewItemOnclickListener
        lv_coll.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                try {

                    // The click position is treated as one higher than the list index, so position
                    // 1 reads item 0. An out-of-range index or a null ticketDao throws, and the
                    // exception is only printed.
                    TicketDao.TicketPageBean.ListBean s = ticketDao.ticketPage.list.get(i - 1);
                    Intent intent = new Intent(getActivity(), SuzhouTicketDetailActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("id", s.id + "");
                    getActivity().startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();


                }
            }
        });

        return view;
    }

    /**
     * The collection id is read before the row is removed. The list updates at once, and the
     * server request follows on a background thread. If that request fails, only a toast appears,
     * and the row stays gone until the next reload.
     */
    private void removeColl(int i) {
        List<TicketDao.TicketPageBean.ListBean> list = ticketDao.ticketPage.list;
        final int id = list.get(i).collectionId;
        list.remove(i);
        // When the last row is deleted, the empty-state layout replaces the list.
        if (list.size() == 0) {
            lv_coll.setVisibility(View.GONE);
            line_empty.setVisibility(View.VISIBLE);
        }
        myAdapter.notifyDataSetChanged();
        new SafeThread() {
            @Override
            protected void runSafe() {
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("id", id + ""));
                String url = "http://api.example/user/removeMyCollection";
                String post = HttpUtils.post(url, params, true);
                boolean removed = false;
                if (!StringUtils.isEmpty(post)) {
                    try {
                        JSONObject jsonObject = new JSONObject(post);
                        // A missing statusCode reads as -1 and counts as a failure. An unparsable
                        // reply also leaves removed false.
                        removed = jsonObject.optInt("statusCode", -1) == ConsCode.SUCCESS;

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
                if (!removed) {
                    // The toast must run on the main thread, so it is posted through the handler.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.toast(getActivity(), "删除失败！！");
                        }
                    });
                }
            }
        }.start();
    }

    /**
     * Page number sent as pn, starting at 1. Refresh resets it to 1, load-more adds one, and a
     * failed load-more takes one back.
     */
    int pagNum = 1;

    /**
     * Posts page pagNum with page size 10 and type 38 on a background thread. A statusCode of 0
     * sends RESULTCODE with the raw JSON. An empty reply, any other status, or a missing or
     * unparsable statusCode sends DEFAULTCODE.
     */
    public void getData() {
        if (progressDialog != null) {
            progressDialog.show();
        }
        new SafeThread() {
            @Override
            public void runSafe() {
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("pn", pagNum + ""));
                params.add(new BasicNameValuePair("ps", "10"));
                params.add(new BasicNameValuePair("type", "38"));
                String url = "http://api.example/user/myCollection";
                String post = HttpUtils.post(url, params);
                if (!StringUtils.isEmpty(post)) {
                    try {
                        JSONObject loginjson = new JSONObject(post);
                        // The status is compared as text, so both the number 0 and the string "0"
                        // pass. get throws when the key is absent, and that case lands in the
                        // catch.
                        if ("0".equals(loginjson.get("statusCode") + "".toString())) {
                            Message msg = new Message();
                            msg.what = RESULTCODE;
                            msg.obj = post;
                            handler.sendMessage(msg);
                        } else {
                            handler.sendEmptyMessage(DEFAULTCODE);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        handler.sendEmptyMessage(DEFAULTCODE);
                    }
                } else {
                    handler.sendEmptyMessage(DEFAULTCODE);
                }
            }
        }.start();
    }

    /**
     * True means the next reply replaces ticketDao, as on the first load or a refresh. False means
     * the reply is a later page and gets appended.
     */
    private boolean needClear = true;
    /**
     * True until a reply has passed through the first-page branch, which builds the adapter or
     * shows the empty state. After that, replies go to the append branch.
     */
    private boolean myflag = true;
    /**
     * 处理信息
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // A reply or a delayed reload that comes after the host screen has gone changes
            // nothing: a reload would show its progress dialog on a closed window.
            if (getActivity() == null) {
                return;
            }
            switch (msg.what) {
                case RESULTCODE:
                    // Clearing the old list empties what the current adapter still shows before
                    // ticketDao is swapped for the new parse.
                    if (needClear) {

                        if (ticketDao != null)
                            ticketDao.ticketPage.list.clear();
                        Gson gson = new Gson();
                        ticketDao = gson.fromJson((String) msg.obj, TicketDao.class);
                    }
                    if (myflag) {
                        // An empty first page shows the empty-state layout. Otherwise the adapter
                        // is created here, and the append branch relies on myAdapter existing.
                        if (ticketDao.ticketPage.list == null || ticketDao.ticketPage.list.size() <= 0) {
                            lv_coll.setVisibility(View.GONE);
                            line_empty.setVisibility(View.VISIBLE);
                        } else {
                            lv_coll.setVisibility(View.VISIBLE);
                            line_empty.setVisibility(View.GONE);
                            // Hands the list the server's total row count and the number of rows
                            // held so far.
                            lv_coll.setPageSize(ticketDao.ticketPage.totalRow);
                            lv_coll.setResultSize(ticketDao.ticketPage.list.size());
                            myAdapter = new MyAdapter();
                            lv_coll.setAdapter(myAdapter);// 适配器
                        }
                        myflag = false;
                    } else {
                        Gson gson = new Gson();
                        // This local ticketDao shadows the field, so the kept list is reached
                        // through TicketFra.this. For example, 10 held rows plus a 10-row page 2
                        // gives a result size of 20.
                        TicketDao ticketDao = gson.fromJson((String) msg.obj, TicketDao.class);
                        TicketFra.this.ticketDao.ticketPage.list.addAll(ticketDao.ticketPage.list);
                        myAdapter.notifyDataSetChanged();
                        lv_coll.setPageSize(TicketFra.this.ticketDao.ticketPage.totalRow);
                        lv_coll.setResultSize(TicketFra.this.ticketDao.ticketPage.list.size());
                    }
                    break;
                case DEFAULTCODE:
                    ToastUtils.toast(getActivity(), "获取数据失败！！");
                    // A failed load-more undoes the increment from case 1, so the next load asks
                    // for the same page again. For example, 2 became 3, and the failure sets it
                    // back to 2.
                    if (!needClear) {
                        pagNum--;
                    }
                    break;
                // Sent by onRefresh after the delay. Paging goes back to page 1 and both flags are
                // set, so the reply replaces the list through the first-page branch.
                case 0:
                    lv_coll.onRefreshComplete();
                    pagNum = 1;
                    myflag = true;
                    needClear = true;
                    getData();
                    break;
                // Sent by onLoad after the delay. It advances to the next page and marks the reply
                // to be appended.
                case 1:
                    lv_coll.onLoadComplete();
                    pagNum++;
                    needClear = false;
                    getData();
                    break;
            }
            // Runs after every message except 0 and 1, which have just shown the dialog through
            // getData and leave it up until the reply arrives.
            if (progressDialog != null && msg.what != 0 && msg.what != 1) {
                progressDialog.dismiss();
            }
        }
    };

    @Override
    public void onLoad() {
        // 侦听加载事件,加载自己的数据
        loadData(1);
    }

    @Override
    public void onRefresh() {
        // 侦听刷新事件,更新自己的数据
        loadData(0);
    }

    /**
     * Sends code 0 or 1 to the handler after about 700 ms, from a new thread. The handler, not
     * this thread, starts the actual request.
     */
    private void loadData(int what) {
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

    /**
     * ListView的适配器
     */
    class MyAdapter extends BaseAdapter {
        @Override
        public int getCount() {

            // Reads the shared ticketDao list directly, so any change to that list must be
            // followed by notifyDataSetChanged.
            return ticketDao.ticketPage.list == null ? 0 : ticketDao.ticketPage.list.size();
        }

        @Override
        public Object getItem(int i) {
            // Always returns null, so row data cannot be fetched through the adapter. Clicks and
            // deletes read ticketDao instead.
            return null;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder viewHolder;
            // The four row views are looked up once per new row and cached in a ViewHolder tag for
            // recycling.
            if (view == null) {
                viewHolder = new ViewHolder();
                view = View.inflate(getActivity(), R.layout.suzhou_sss_list_item, null);
                viewHolder.iv_suzhou_list_item_img = (ImageView) view.findViewById(R.id.iv_suzhou_list_item_img);
                viewHolder.tv_suzhou_list_item_name = (TextView) view.findViewById(R.id.tv_suzhou_list_item_name);
                viewHolder.tv_suzhou_list_item_visitor = (TextView) view.findViewById(R.id.tv_suzhou_list_item_visitor);
                viewHolder.tv_suzhou_list_item_location = (TextView) view.findViewById(R.id.tv_suzhou_list_item_location);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }
            if (ticketDao.ticketPage.list != null) {
                TicketDao.TicketPageBean.ListBean listBean = ticketDao.ticketPage.list.get(i);
                if (!StringUtils.isEmpty(listBean.img)) {
                    // Image values that contain http in any letter case are used as full URLs.
                    // Other values are appended to the file host path.
                    if (listBean.img.toLowerCase().contains("http")) {
                        ImageLoader.getInstance().displayImage(listBean.img, viewHolder.iv_suzhou_list_item_img, DataApplication.getApp().options);
                    } else {
                        ImageLoader.getInstance().displayImage("http://files.example/file" + listBean.img, viewHolder.iv_suzhou_list_item_img, DataApplication.getApp().options);

                    }
                    viewHolder.iv_suzhou_list_item_img.setScaleType(ImageView.ScaleType.CENTER_CROP);
                } else {
                    // Cancels a pending load on the recycled row so an earlier image cannot land
                    // on it, then shows the placeholder.
                    ImageLoader.getInstance().cancelDisplayTask(viewHolder.iv_suzhou_list_item_img);
                    viewHolder.iv_suzhou_list_item_img.setImageResource(R.drawable.replace);
                }
                if (StringUtils.isEmpty(listBean.price + "")) {
                    listBean.price = 0;
                }
                // A blank title or stadium is written back into the bean as empty text before
                // display.
                if (StringUtils.isEmpty(listBean.title)) {
                    listBean.title = "";
                }
                if (StringUtils.isEmpty(listBean.stadium)) {
                    listBean.stadium = "";
                }
                viewHolder.tv_suzhou_list_item_location.setText(listBean.stadium);
                // The price is shown followed by 元.
                viewHolder.tv_suzhou_list_item_visitor.setText(listBean.price + "元");
                viewHolder.tv_suzhou_list_item_name.setText(listBean.title);
            }
            return view;
        }
    }

    /**
     * ListView的Holder
     */
    static class ViewHolder {
        ImageView iv_suzhou_list_item_img;
        TextView tv_suzhou_list_item_name;
        TextView tv_suzhou_list_item_visitor;
        TextView tv_suzhou_list_item_location;
    }

    @Override
    public void onDestroy() {
        // Closes a dialog that is still showing, so it does not outlive the fragment.
        if (progressDialog != null) progressDialog.dismiss();
        super.onDestroy();
    }
}
