/*
 * Shows the user's collected stadiums as a swipe-to-delete list with pull-to-refresh and load-more
 * paging. getData posts the page request on a worker thread and hands the reply to handler, which
 * either builds a fresh adapter over stadiumDao or appends the next page to its list. Refresh and
 * load-more go through loadData, which posts code 0 or 1 after a short pause. The handler then
 * resets or advances pagNum, needClear and myflag before calling getData again. Swiping a row
 * removes it locally at once and then asks the server to drop that collection.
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
import com.ixmevio.suzhou.activity.stadium.StadiumPlaceActivity;
import com.ixmevio.suzhou.activity.stadium.SuZhouStadiumListActivity;
import com.ixmevio.suzhou.autolayout.utils.AutoUtils;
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
 * Desc:场馆
 */
public class StadiumFra extends Fragment implements AutoListView.OnLoadListener, AutoListView.OnRefreshListener {
    /**
     * Created only when a first page has entries; later pages reuse it through
     * notifyDataSetChanged.
     */
    private ListAdapter listAdapter;
    /**
     * Page number sent as pn; starts at 1, goes up by one per load-more and back down by one if
     * that request fails.
     */
    int pagNum = 1;
    private View view;
    private ProgressDialog progressDialog;
    private SwipeMenuListView lv_coll;
    private StadiumDao stadiumDao;
    private boolean needClear = true;//默认需要清空数据，加载更多则不需要

    /**
     * Codes 10 and -1 are kept apart from the 0 and 1 that loadData posts, so one switch in the
     * handler can tell replies from refresh and load-more triggers.
     */
    private static final int RESULTCODE = 10;//正常返回
    private static final int DEFAULTCODE = -1;//异常返回
    private LinearLayout line_empty;
    /**
     * True while the next reply should rebuild the list or show the empty page; that reply clears
     * it and refresh sets it again, so replies in between are appended.
     */
    private boolean myflag = true;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // getData runs before progressDialog is made, so this first request shows no dialog;
        // requests started later by refresh or load-more do show it.
        getData();
        view = View.inflate(getActivity(), R.layout.suzhou_coll_listview, null);
        progressDialog = DrawUtils.makeProgressDialog(getActivity());
        line_empty = (LinearLayout) view.findViewById(R.id.line_empty);
        lv_coll = (SwipeMenuListView) view.findViewById(R.id.lv_coll);
        Button bt_gosomewhere = (Button) view.findViewById(R.id.bt_gosomewhere);
        bt_gosomewhere.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Switches the main screen back to its home, opens the full stadium list and
                // finishes the host activity, so back navigation does not return to this page.
                ActivityUtil.suZhouMainActivity.goMain();
                startActivity(new Intent(getActivity(), SuZhouStadiumListActivity.class));
                getActivity().finish();
            }
        });
        lv_coll.setOnRefreshListener(this);
        lv_coll.setOnLoadListener(this);
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem deleteItem = new SwipeMenuItem(getActivity());
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9,
                        0x3F, 0x25)));
                // The delete item is 90dp wide, converted to pixels for this screen.
                deleteItem.setWidth(DensityUtil.dip2px(getActivity(), 90));
                deleteItem.setIcon(R.drawable.ic_deletess);
                menu.addMenuItem(deleteItem);
            }
        };
        // set creator
        lv_coll.setMenuCreator(creator);
        lv_coll.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(int position, SwipeMenu menu, int index) {
                // Index 0 is the only menu item, the delete button built by the creator above.
                switch (index) {
                    case 0:
                        removeColl(position);
                        break;
                }
            }
        });
        lv_coll.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {
                try {
                    Intent intent = new Intent(getActivity(), StadiumPlaceActivity.class);//跳转到所点场馆
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // The data index is one less than the row position the list view reports; any
                    // exception here, such as an index outside the list, is caught and only
                    // printed.
                    StadiumDao.StadiumFieldPageBean.ListBean listBean = stadiumDao.stadiumFieldPage.list.get(position - 1);
                    // Numeric ids go out as strings; position, phone and name are passed as they
                    // are.
                    intent.putExtra("id", listBean.id + "");
                    intent.putExtra("stadium_id", listBean.stadium_id + "");
                    intent.putExtra("position", listBean.position);
                    intent.putExtra("phone", listBean.phone);
                    intent.putExtra("name", listBean.name);
                    getActivity().startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        return view;
    }

    //请求数据
    public void getData() {
        if (progressDialog != null) {
            progressDialog.show();
        }
        new SafeThread() {
            @Override
            public void runSafe() {
                List<NameValuePair> params = new ArrayList<>();
                // Asks for page pagNum with ten rows per page, of collection type 37.
                params.add(new BasicNameValuePair("pn", pagNum + ""));
                params.add(new BasicNameValuePair("ps", "10"));
                params.add(new BasicNameValuePair("type", "37"));
                String urlString = HttpUtils.post("http://app.example/user/myCollection", params, true);
                if (!StringUtils.isEmpty(urlString)) {
                    try {
                        JSONObject loginjson = new JSONObject(urlString);
                        // statusCode is read in whatever JSON type it has and compared as text
                        // with "0"; a missing key throws JSONException, which lands in the catch
                        // and sends DEFAULTCODE like any other failure.
                        if ("0".equals(loginjson.get("statusCode") + "".toString())) {
                            Message msg = new Message();
                            msg.what = RESULTCODE;
                            msg.obj = urlString;
                            // The raw reply text goes to the handler, which parses it on the
                            // handler's thread.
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
     * 取消收藏的请求
     *
     * @param position
     */
    private void removeColl(int position) {
        List<StadiumDao.StadiumFieldPageBean.ListBean> list = stadiumDao.stadiumFieldPage.list;
        // The id is read before the row is removed, because the request below still needs it after
        // the list has changed.
        final int collectionId = list.get(position).collectionId;
        // The row leaves the list before the server replies; if removal then fails the user sees a
        // toast, but the row is not put back.
        list.remove(position);
        if (list.size() == 0) {
            lv_coll.setVisibility(View.GONE);
            line_empty.setVisibility(View.VISIBLE);
        }
        listAdapter.notifyDataSetChanged();
        new SafeThread() {
            @Override
            protected void runSafe() {
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("id", collectionId + ""));
                String urlString = HttpUtils.post("http://app.example/user/removeMyCollection", params);
                boolean removed = false;
                if (!StringUtils.isEmpty(urlString)) {
                    try {
                        JSONObject jsonObject = new JSONObject(urlString);
                        // Success means statusCode equals ConsCode.SUCCESS; a missing key gives
                        // -1, and an empty or unparseable reply leaves removed false.
                        removed = jsonObject.optInt("statusCode", -1) == ConsCode.SUCCESS;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                if (!removed) {
                    // The toast is posted through handler so it runs on the handler's thread, not
                    // on this worker.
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

    @Override
    public void onLoad() {
        loadData(1);
    }

    @Override
    public void onRefresh() {
        loadData(0);
    }

    /**
     * what is 0 for refresh and 1 for load-more; after a 700 ms sleep on a new thread the code
     * goes to handler, which ends the list's refresh or load state and starts the next request.
     */
    private void loadData(final int what) {
        // 稍作延迟后通知handler刷新或加载更多
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // An interrupted sleep is only printed; the message is still sent.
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
     * Built without a looper argument, so it runs on the thread that creates the fragment; both
     * worker threads report back through it.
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
                case RESULTCODE://正常数据返回
                    // For the first page of a refresh the old list is emptied and stadiumDao is
                    // replaced by the parsed reply; on load-more this is skipped and the reply is
                    // parsed again below.
                    if (needClear) {
                        if (stadiumDao != null) {
                            stadiumDao.stadiumFieldPage.list.clear();
                        }
                        stadiumDao = new Gson().fromJson((String) msg.obj, StadiumDao.class);
                    }
                    if (myflag) {
                        // A null or empty list shows the empty page instead of the list.
                        if (stadiumDao.stadiumFieldPage.list != null && stadiumDao.stadiumFieldPage.list.size() > 0) {
                            lv_coll.setVisibility(View.VISIBLE);
                            line_empty.setVisibility(View.GONE);
                            // The list view gets the server's totalRow and the count held so far,
                            // for example 23 and 10 after the first page.
                            lv_coll.setPageSize(stadiumDao.stadiumFieldPage.totalRow);
                            lv_coll.setResultSize(stadiumDao.stadiumFieldPage.list.size());
                            listAdapter = new ListAdapter();
                            lv_coll.setAdapter(listAdapter);
                        } else {//如果返回没有数据的话就显示空页面
                            lv_coll.setVisibility(View.GONE);
                            line_empty.setVisibility(View.VISIBLE);
                        }
                        myflag = false;
                    } else {
                        // Load-more path: the new page's entries go on the end of the existing
                        // list, so after pages 1 and 2 of 23 rows the result size becomes 20.
                        StadiumDao newstadiumDao = new Gson().fromJson((String) msg.obj, StadiumDao.class);
                        stadiumDao.stadiumFieldPage.list.addAll(newstadiumDao.stadiumFieldPage.list);
                        listAdapter.notifyDataSetChanged();
                        lv_coll.setPageSize(stadiumDao.stadiumFieldPage.totalRow);
                        lv_coll.setResultSize(stadiumDao.stadiumFieldPage.list.size());
                    }
                    break;
                case DEFAULTCODE://异常
                    // Only a failed load-more steps pagNum back, for example from 2 to 1, so the
                    // next load-more asks for page 2 again; a failed refresh keeps pagNum at 1.
                    if (!needClear) {
                        pagNum--;
                    }
                    ToastUtils.toast(getActivity(), "获取数据失败！！");
                    break;
                // Refresh: back to page 1 with both switches set, so the reply replaces the whole
                // list.
                case 0:
                    lv_coll.onRefreshComplete();
                    myflag = true;
                    needClear = true;
                    pagNum = 1;
                    getData();
                    break;
                case 1:
                    // Load-more: the next page is requested and, with needClear false, its reply
                    // is appended.
                    lv_coll.onLoadComplete();
                    pagNum++;
                    needClear = false;
                    getData();
                    break;
            }
            // Runs after a data or error reply.
            if (progressDialog != null && (msg.what == RESULTCODE || msg.what == DEFAULTCODE)) {
                progressDialog.dismiss();
            }
        }
    };

    public class ListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Counts rows straight from stadiumDao, so the adapter may only be used once
            // stadiumDao has been set.
            return stadiumDao.stadiumFieldPage.list == null ? 0 : stadiumDao.stadiumFieldPage.list.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns null for every row; rows are read from stadiumDao by index instead.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder viewHolder = null;
            // Each new row view is inflated once and its child views are stored in a ViewHolder
            // kept as the tag; recycled views reuse that holder.
            if (view == null) {
                viewHolder = new ViewHolder();
                view = LayoutInflater.from(getActivity()).inflate(R.layout.suzhou_stadium_list_item, null, false);
                viewHolder.iv_suzhou_list_item_coupons = (ImageView) view.findViewById(R.id.iv_suzhou_list_item_coupons);
                viewHolder.iv_suzhou_list_item_img = (ImageView) view.findViewById(R.id.iv_suzhou_list_item_img);
                viewHolder.tv_suzhou_list_item_name = (TextView) view.findViewById(R.id.tv_suzhou_list_item_name);
                viewHolder.tv_suzhou_list_item_visitor = (TextView) view.findViewById(R.id.tv_suzhou_list_item_visitor);
                viewHolder.tv_suzhou_list_item_location = (TextView) view.findViewById(R.id.tv_suzhou_list_item_location);
                view.setTag(viewHolder);
                AutoUtils.autoSize(view);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }
            if (stadiumDao.stadiumFieldPage.list != null) {
                StadiumDao.StadiumFieldPageBean.ListBean listBean = stadiumDao.stadiumFieldPage.list.get(i);
                viewHolder.tv_suzhou_list_item_name.setText(listBean.name);
                viewHolder.tv_suzhou_list_item_visitor.setText("访问量：" + listBean.access_amount);
                viewHolder.tv_suzhou_list_item_location.setText(listBean.position);
                if (!StringUtils.isEmpty(listBean.imgs)) {
                    // Case-insensitive check: an image path without "http", such as "/a.jpg", gets
                    // the image host prefix in front; full URLs are loaded as given.
                    if (!listBean.imgs.toLowerCase().contains("http")) {//如果不是http就判断拼接
                        ImageLoader.getInstance().displayImage("http://img.example/file" + listBean.imgs, viewHolder.iv_suzhou_list_item_img, DataApplication.getApp().options);
                    } else {
                        ImageLoader.getInstance().displayImage(listBean.imgs, viewHolder.iv_suzhou_list_item_img, DataApplication.getApp().options);
                    }
                    viewHolder.iv_suzhou_list_item_img.setScaleType(ImageView.ScaleType.CENTER_CROP);
                } else {
                    // A recycled row may still have a load running for an earlier image;
                    // cancelling it stops that image landing on a row whose entry has none, and
                    // the placeholder is shown instead.
                    ImageLoader.getInstance().cancelDisplayTask(viewHolder.iv_suzhou_list_item_img);
                    viewHolder.iv_suzhou_list_item_img.setImageResource(R.drawable.replace);
                }
            }
            return view;
        }
    }

    /**
     * Holds one row's child views so getView does not look them up again when the row is reused.
     */
    static class ViewHolder {
        ImageView iv_suzhou_list_item_img;
        ImageView iv_suzhou_list_item_coupons;
        TextView tv_suzhou_list_item_name;
        TextView tv_suzhou_list_item_visitor;
        TextView tv_suzhou_list_item_location;
    }

    @Override
    public void onDestroy() {
        // Dismissing here keeps the dialog from outliving the fragment's screen.
        if (progressDialog != null) progressDialog.dismiss();
        super.onDestroy();
    }
}
