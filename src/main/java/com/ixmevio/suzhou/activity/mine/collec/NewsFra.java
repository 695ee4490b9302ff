/*
 * Shows the user's collected news items in a swipe-to-delete list with pull-to-refresh and
 * load-more paging. getData posts the current page number from a background thread and hands the
 * reply to handler, which parses it with Gson into newsDao and then either builds a fresh adapter
 * (first page after a reset) or appends the new rows. Refresh and load gestures go through
 * loadData, which after a pause sends message 0 or 1 so the handler resets or advances pagNum
 * before calling getData again. Deleting removes the row on screen at once, and a toast appears
 * only when the server call does not confirm it. MyAdapter2 reads its rows straight from newsDao.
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
import com.ixmevio.suzhou.activity.heathy.SuzhouHealthyActivity;
import com.ixmevio.suzhou.activity.heathy.SuzhouNewsDetilActivity;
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

public class NewsFra extends Fragment implements AutoListView.OnRefreshListener,AutoListView.OnLoadListener {
    private View view;
    private MyAdapter2 myAdapter2;
    private LinearLayout line_empty;
    private Button bt_gosomewhere;
    private SwipeMenuListView lv_coll;
    private NewsDao newsDao;
    private ProgressDialog progressDialog;

    /**
     * True means the next successful reply replaces newsDao; false marks a load-more, whose
     * failure steps pagNum back.
     */
    private boolean needClear = true;
    /**
     * True until the first successful reply after a reset has built the adapter; while false,
     * replies are appended to the existing list.
     */
    private boolean myflag = true;
    /**
     * One-based page number sent as "pn"; reset to 1 on refresh and increased on each load-more.
     */
    private int pagNum = 1;

    /**
     * Reads collectionId before removing the row, because after the removal index i points at the
     * next row. The row leaves the screen before the server answers. The request runs on a
     * SafeThread. A missing statusCode defaults to -1 and never counts as success; an empty reply
     * or bad JSON also counts as failure. The toast is posted through handler because it must run
     * on the UI thread.
     */
    private void removeColl(int i) {// 移除收藏
        List<NewsDao.StadiumNewsPageBean.ListBean> list = newsDao.stadiumNewsPage.list;

        final int collectionId = list.get(i).collectionId;
        list.remove(i);

        if (list.size()==0){
            lv_coll.setVisibility(View.GONE);
            line_empty.setVisibility(View.VISIBLE);
        }

        myAdapter2.notifyDataSetChanged();


        new SafeThread() {
            @Override
            protected void runSafe() {
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("id", collectionId + ""));

                String urls = "http://api.example/user/removeMyCollection";

                String s = HttpUtils.post(urls, params);
                boolean removed = false;
                if (!StringUtils.isEmpty(s)) {
                    try {
                        JSONObject jsonObject = new JSONObject(s);
                        removed = jsonObject.optInt("statusCode", -1) == ConsCode.SUCCESS;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                if (!removed) {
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
     * Inflates the layout, wires the empty-state button and the swipe menu with its single delete
     * item, and sets the row click handler. It then starts the first page load.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = View.inflate(getActivity(), R.layout.suzhou_coll_listview, null);
        progressDialog = DrawUtils.makeProgressDialog(getActivity());

        line_empty = (LinearLayout) view.findViewById(R.id.line_empty);
        lv_coll = (SwipeMenuListView) view.findViewById(R.id.lv_coll);
        bt_gosomewhere = (Button) view.findViewById(R.id.bt_gosomewhere);
        bt_gosomewhere.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Returns the app's main activity to its main tab, opens SuzhouHealthyActivity and
                // closes the host screen.
                ActivityUtil.suZhouMainActivity.goMain();
                startActivity(new Intent(getActivity(), SuzhouHealthyActivity.class));
                NewsFra.this.getActivity().finish();
            }
        });

        lv_coll.setOnRefreshListener(this);
        lv_coll.setOnLoadListener(this);

        // step 1. create a MenuCreator
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        getActivity());
                // set item background
                deleteItem
                        .setBackground(new ColorDrawable(Color.rgb(0xF9,
                                0x3F, 0x25)));
                // set item width
                deleteItem.setWidth(DensityUtil.dip2px(getActivity(), 90));
                // set a icon
                deleteItem.setIcon(R.drawable.ic_deletess);

                // add to menu
                menu.addMenuItem(deleteItem);
            }
        };
        // set creator
        lv_coll.setMenuCreator(creator);

        lv_coll.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(final int position, SwipeMenu menu, int index) {
                // Index 0 is the only item the creator adds, so it is the delete action.
                switch (index) {
                    case 0:
                        removeColl(position);
                        break;
                }

            }
        });

        lv_coll.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {


                Intent intent = new Intent(getActivity(), SuzhouNewsDetilActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                try {
                    // The click position is shifted down by one before it indexes newsDao's list.
                    // Any exception, including one from a null newsDao or an index out of range,
                    // is swallowed, and the click then does nothing.
                    intent.putExtra("id", newsDao.stadiumNewsPage.list.get(i - 1).id + "");
                    getActivity().startActivity(intent);
                }catch (Exception e){

                }

            }
        });
        getData();


        return view;
    }

    /**
     * Runs on the UI thread. Message codes: -1 is a failed load, 10 a successful load with the raw
     * JSON in obj, 0 a refresh request and 1 a load-more request.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            // A reply or a delayed reload that comes after the host screen has gone changes
            // nothing: a reload would show its progress dialog on a closed window.
            if (getActivity() == null) {
                return;
            }
            switch (msg.what) {
                case -1:
                    // A failed load-more undoes its page step so that the next load asks for the
                    // same page. For example, case 1 raises pagNum to 2; on failure it drops back
                    // to 1, and the next load-more asks for page 2 again.
                    if (!needClear) {
                        pagNum--;
                    }
                    ToastUtils.toast(getActivity(), "获取数据失败！！");
                    break;
                case 10:
                    // For page one, the old rows are cleared and newsDao is replaced by the newly
                    // parsed reply.
                    if(needClear) {
                        if (newsDao != null)
                            newsDao.stadiumNewsPage.list.clear();
                        newsDao = new Gson().fromJson((String) msg.obj, NewsDao.class);
                    }

                    if (myflag){
                        // Hands the list view the server's totalRow and the count of rows now
                        // held. A null or empty list shows the empty view instead.
                        if (newsDao.stadiumNewsPage.list != null && newsDao.stadiumNewsPage.list.size() > 0) {
                            lv_coll.setVisibility(View.VISIBLE);
                            line_empty.setVisibility(View.GONE);
                            lv_coll.setPageSize(newsDao.stadiumNewsPage.totalRow);
                            lv_coll.setResultSize(newsDao.stadiumNewsPage.list.size());
                            myAdapter2 = new MyAdapter2();
                            lv_coll.setAdapter(myAdapter2);
                        } else {
                            lv_coll.setVisibility(View.GONE);
                            line_empty.setVisibility(View.VISIBLE);
                        }

                        myflag = false ;
                    }else{
                        // The new page is parsed separately and only its rows are appended, so
                        // newsDao keeps the page header from the first reply.
                        newsDao.stadiumNewsPage.list.addAll(new Gson().fromJson((String) msg.obj, NewsDao.class).stadiumNewsPage.list);
                        myAdapter2.notifyDataSetChanged();

                        lv_coll.setPageSize(newsDao.stadiumNewsPage.totalRow);
                        lv_coll.setResultSize(newsDao.stadiumNewsPage.list.size());
                    }

                    break;
                case 0:
                    // Resets the paging state so that the reply rebuilds the adapter from page 1.
                    lv_coll.onRefreshComplete();
                    pagNum = 1 ;
                    myflag = true;
                    needClear = true;
                    getData();
                    break;

                case 1:
                    // Advances the page and marks the reply to be appended rather than to replace
                    // the list.
                    lv_coll.onLoadComplete();
                    pagNum ++ ;
                    needClear = false ;
                    getData();
                    break;
            }
            // 关闭等待框
            if (progressDialog != null && msg.what != 0 && msg.what != 1) {
                progressDialog.dismiss();
            }
        }
    };

    /**
   * 获取收藏的资讯
   */
    public void getData() {
        // Shows the progress dialog. Only handler messages -1 and 10 close it.
        if (progressDialog != null) {
            progressDialog.show();
        }

        new SafeThread() {
            @Override
            public void runSafe() {
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                // Requests page pagNum with ten rows per page.
                params.add(new BasicNameValuePair("pn", pagNum + ""));
                params.add(new BasicNameValuePair("ps", "10"));
                params.add(new BasicNameValuePair("type", "40"));

                String urls = "http://api.example/user/myCollection";
                String s = HttpUtils.post(urls, params,true);
                if (!StringUtils.isEmpty(s)) {
                    try {
                        JSONObject jsonObject = new JSONObject(s);
                        Object statusCode = jsonObject.get("statusCode");
                        // The code is compared as text, so both the number 0 and the string "0"
                        // count as success. Any other code, a missing statusCode (get throws
                        // JSONException) or an empty reply sends -1.
                        if ("0".equals(statusCode.toString())) {
                            Message message = new Message();
                            message.what = 10;
                            message.obj = s;
                            handler.sendMessage(message);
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
     * Waits 700 ms off the UI thread, then sends the code to handler: 0 for refresh, 1 for
     * load-more. An interrupt only cuts the wait short, and the message is still sent.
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

    /**
     * Reads newsDao on every call, so removals and appended pages show up after
     * notifyDataSetChanged without building a new adapter.
     */
    class MyAdapter2 extends BaseAdapter {
        @Override
        public int getCount() {
            // Reports zero rows when the parsed page has no list.
            return newsDao.stadiumNewsPage.list == null ? 0 : newsDao.stadiumNewsPage.list.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Recycled rows reuse the ViewHolder stored in their tag, which avoids repeated
            // findViewById calls.
            ViewHolder viewHolder = null;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.suzhou_heal_list_item, null, false);
                viewHolder.title_healthy = (TextView) convertView.findViewById(R.id.tv_suzhou_list_item_name);
                viewHolder.time_healthy = (TextView) convertView.findViewById(R.id.tv_suzhou_list_item_location);
                viewHolder.suzhou_iv = (ImageView) convertView.findViewById(R.id.iv_suzhou_list_item_img);
                convertView.setTag(viewHolder);
            }else{
                viewHolder = (ViewHolder) convertView.getTag();
            }

            if (newsDao.stadiumNewsPage.list != null) {
                final NewsDao.StadiumNewsPageBean.ListBean listBean = newsDao.stadiumNewsPage.list.get(position);

                viewHolder.title_healthy.setText(listBean.title);
                viewHolder.time_healthy.setText(listBean.post_date);
                if (!StringUtils.isEmpty(listBean.img)) {
                    // An image path without "http", in any letter case, is taken as relative and
                    // is given the file server prefix; otherwise it is used as it stands.
                    if(!listBean.img.toLowerCase().contains("http")) {
                        ImageLoader.getInstance().displayImage("http://files.example/file" + listBean.img, viewHolder.suzhou_iv, DataApplication.getApp().options);
                    }else{
                        ImageLoader.getInstance().displayImage(listBean.img, viewHolder.suzhou_iv, DataApplication.getApp().options);
                    }

                    viewHolder.suzhou_iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                } else {
                    // Cancels any image load still pending for a recycled view, so an earlier
                    // row's picture cannot land on this row, then shows the placeholder.
                    ImageLoader.getInstance().cancelDisplayTask(viewHolder.suzhou_iv);
                    viewHolder.suzhou_iv.setImageResource(R.drawable.replace);
                }
            }

            return convertView;
        }
    }

    /**
     * Holds the three child views of one row, stored in the row's tag.
     */
    static class ViewHolder {
        ImageView suzhou_iv;
        TextView title_healthy;
        TextView time_healthy;

    }

    /**
     * Dismisses the dialog before the fragment goes, so it is not left attached to a closing
     * window.
     */
    @Override
    public void onDestroy() {
        if (progressDialog != null) progressDialog.dismiss();
        super.onDestroy();
    }
}
