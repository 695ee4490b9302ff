/*
 * Shows the user's collected training items as a paged swipe list, with pull-to-refresh, load-more
 * and swipe-to-delete. getData posts the page request on a SafeThread and reports to the handler:
 * RESULTCODE carries the JSON text, and DEFAULTCODE marks a failure. Refresh and load-more go
 * through loadData, which later sends code 0 or 1 to the handler. The handler then sets pagNum and
 * needClear and calls getData again. The shared flags needClear and myflag decide whether a result
 * replaces trainDao and builds a new adapter, or is appended to the list already shown. Swipe
 * delete drops the row locally first, then asks the server to remove it.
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
import com.ixmevio.suzhou.activity.index.train.SuZhouTrainDetailActivity;
import com.ixmevio.suzhou.activity.index.train.SuZhouTrainListActivity;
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

//培训
public class TrainFra extends Fragment implements AutoListView.OnRefreshListener, AutoListView.OnLoadListener {
    /**
     * Parsed state of all loaded pages; the adapter reads its list on every call. It is null until
     * the first successful result arrives.
     */
    private TrainDao trainDao;
    private LinearLayout line_empty;
    private SwipeMenuListView lv_coll;
    /**
     * Handler code for a successful fetch; it is distinct from the 0 and 1 codes that loadData
     * sends.
     */
    private static final int RESULTCODE = 10;
    /**
     * Handler code for a failed fetch; removeColl also uses it as the fallback when statusCode is
     * absent.
     */
    private static final int DEFAULTCODE = -1;
    private View view;
    private ProgressDialog progressDialog;
    /**
     * Page number sent as "pn"; the handler resets it to 1 on refresh, raises it on load-more and
     * lowers it again when a load-more fails.
     */
    int pagNum = 1;
    private MyAdapter myAdapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The first fetch starts before progressDialog is created, so the null check in getData
        // skips the dialog for this request.
        getData();
        view = View.inflate(getActivity(), R.layout.suzhou_coll_listview, null);
        progressDialog = DrawUtils.makeProgressDialog(getActivity());
        line_empty = (LinearLayout) view.findViewById(R.id.line_empty);
        lv_coll = (SwipeMenuListView) view.findViewById(R.id.lv_coll);
        Button bt_gosomewhere = (Button) view.findViewById(R.id.bt_gosomewhere);
        bt_gosomewhere.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Returns the main screen through the static ActivityUtil reference, opens the
                // training list, then closes the host activity.
                ActivityUtil.suZhouMainActivity.goMain();
                startActivity(new Intent(getActivity(), SuZhouTrainListActivity.class));
                getActivity().finish();
            }
        });

        lv_coll.setOnRefreshListener(this);
        lv_coll.setOnLoadListener(this);
        // step 1. create a MenuCreator
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            // Builds one menu item per row, so the click listener below only ever sees index 0,
            // which is delete.
            @Override
            public void create(SwipeMenu menu) {
                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(getActivity());
                // set item background
                deleteItem.setBackground(new ColorDrawable(Color.rgb(249, 63, 37)));
                // set item width
                deleteItem.setWidth(DensityUtil.dip2px(getActivity(), 90));
                // set a icon
                deleteItem.setIcon(R.drawable.ic_deletess);
                // add to menu
                menu.addMenuItem(deleteItem);
            }
        };
        lv_coll.setMenuCreator(creator);
        // step 2. listener item click event
        lv_coll.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(int position, SwipeMenu menu, int index) {
                switch (index) {
                    case 0:
                        removeColl(position);

                        break;
                    default:
                        break;
                }
            }
        });
        lv_coll.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), SuZhouTrainDetailActivity.class);
                // NEW_TASK lets the intent start from any context; the try below swallows
                // failures, for example a click before trainDao is loaded.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    // click positions are offset by one from the data list
                    TrainDao.StadiumTrainPageBean.ListBean listBean = trainDao.stadiumTrainPage.list.get(position - 1);
                    intent.putExtra("trainId", listBean.id + "");
                    getActivity().startActivity(intent);
                } catch (Exception e) {

                }
            }
        });
        return view;
    }

    /**
     * Removes the row from the shown list before the server replies, and switches to the empty
     * layout once the last row is gone. If the request fails, the row stays removed and the user
     * only sees a toast. The collection id is read before the removal, because the removal would
     * shift the indexes.
     */
    private void removeColl(int position) {
        List<TrainDao.StadiumTrainPageBean.ListBean> list = trainDao.stadiumTrainPage.list;
        final int collectionId = list.get(position).collectionId;
        list.remove(position);
        if (list.size() == 0) {
            lv_coll.setVisibility(View.GONE);
            line_empty.setVisibility(View.VISIBLE);
        }
        myAdapter.notifyDataSetChanged();
        new SafeThread() {
            @Override
            protected void runSafe() {
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("id", "" + collectionId));
                // The true argument selects a HttpUtils.post variant; a missing body, bad JSON or
                // a status other than ConsCode.SUCCESS all count as a failure.
                String urlString = HttpUtils.post("http://api.example/user/removeMyCollection", params, true);
                boolean removed = false;
                if (!StringUtils.isEmpty(urlString)) {
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(urlString);
                        removed = jsonObject.optInt("statusCode", DEFAULTCODE) == ConsCode.SUCCESS;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                }
                if (!removed) {
                    // The toast is posted to the handler because this code runs on the SafeThread,
                    // not on the UI thread.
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
     * Requests page pagNum with the fixed "ps" and "type" values. A reply counts as success only
     * when its statusCode text is "0"; an empty body, another status or unparsable JSON all send
     * DEFAULTCODE. The handler reads needClear to decide what to do with the result.
     */
    public void getData() {
        if (progressDialog != null) {
            progressDialog.show();
        }
        new SafeThread() {
            @Override
            public void runSafe() {
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("pn", "" + pagNum));
                params.add(new BasicNameValuePair("ps", "10"));
                params.add(new BasicNameValuePair("type", "39"));
                String urlString = HttpUtils.post("http://api.example/user/myCollection", params);
                if (!StringUtils.isEmpty(urlString)) {
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(urlString);
                        String statusCode = jsonObject.get("statusCode").toString();
                        if ("0".equals(statusCode)) {
                            Message msg = new Message();
                            msg.what = RESULTCODE;
                            msg.obj = urlString;
                            handler.sendMessage(msg);
                        } else {
                            // "获取失败"
                            handler.sendEmptyMessage(DEFAULTCODE);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        handler.sendEmptyMessage(DEFAULTCODE);
                    }
                } else {
                    // "获取失败"
                    handler.sendEmptyMessage(DEFAULTCODE);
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
     * what is 0 for refresh and 1 for load-more; the handler sends it on after 700 ms, even if the
     * sleep is interrupted.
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
     * true means the next result replaces trainDao; false means it is appended to the current
     * list.
     */
    private boolean needClear = true;
    /**
     * true means the next result rebuilds the adapter and the visibility; it goes false after the
     * first result and true again on refresh.
     */
    private boolean myflag = true;
    /**
     * A Handler made with no arguments uses the looper of the thread that creates it, so list and
     * dialog updates run on that thread.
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
                // Refresh: both flags go back to true and the page to 1, so the reply replaces
                // everything.
                case 0:
                    lv_coll.onRefreshComplete();
                    myflag = true;
                    needClear = true;
                    pagNum = 1;
                    getData();
                    break;
                // Load-more example: after the page-1 result, pagNum becomes 2 and needClear
                // false, so the reply is appended.
                case 1:
                    lv_coll.onLoadComplete();
                    pagNum++;
                    needClear = false;
                    getData();
                    break;
                case RESULTCODE:
                    if (needClear) {
                        // On the first result trainDao is null, so there is no old list to clear.
                        if (trainDao != null) {
                            trainDao.stadiumTrainPage.list.clear();
                        }
                        trainDao = new Gson().fromJson((String) msg.obj, TrainDao.class);
                    }
                    if (myflag) {
                        // An empty or missing list on the first or refreshed page shows the empty
                        // layout instead of the list.
                        if (trainDao.stadiumTrainPage.list != null && trainDao.stadiumTrainPage.list.size() > 0) {
                            lv_coll.setVisibility(View.VISIBLE);
                            line_empty.setVisibility(View.GONE);

                            // The total row count and the loaded row count are passed to
                            // AutoListView for its load-more handling.
                            lv_coll.setPageSize(trainDao.stadiumTrainPage.totalRow);
                            lv_coll.setResultSize(trainDao.stadiumTrainPage.list.size());
                            myAdapter = new MyAdapter();
                            lv_coll.setAdapter(myAdapter);
                        } else {
                            lv_coll.setVisibility(View.GONE);
                            line_empty.setVisibility(View.VISIBLE);
                        }
                        myflag = false;
                    } else {
                        // A later page is parsed on its own and only its list is kept, so totalRow
                        // still comes from the first page.
                        TrainDao c = new Gson().fromJson((String) msg.obj, TrainDao.class);

                        trainDao.stadiumTrainPage.list.addAll(c.stadiumTrainPage.list);
                        myAdapter.notifyDataSetChanged();
                        lv_coll.setPageSize(trainDao.stadiumTrainPage.totalRow);
                        lv_coll.setResultSize(trainDao.stadiumTrainPage.list.size());
                    }
                    break;
                case DEFAULTCODE:
                    // Only a failed load-more undoes the page step (for example 2 back to 1), so
                    // the next load-more asks for the same page again; after a failed refresh,
                    // pagNum stays 1.
                    if (!needClear) {
                        pagNum--;
                    }
                    ToastUtils.toast(getActivity(), "获取数据失败！！");
                    break;
                default:
                    break;
            }

            // Runs after a fetch result or failure, not after the refresh and load-more triggers.
            if (progressDialog != null && (msg.what == RESULTCODE || msg.what == DEFAULTCODE)) {
                progressDialog.dismiss();
            }
        }

    };


    /**
     * Binds each entry of trainDao's list to a reused row view; getItem returns null, so rows are
     * reached only through trainDao.
     */
    class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Returns 0 when the parsed page has no list.
            return trainDao.stadiumTrainPage.list == null ? 0 : trainDao.stadiumTrainPage.list.size();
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
            ViewHolder viewHolder;
            // Row views are inflated once and their child views cached in a ViewHolder tag, so
            // recycled rows skip the lookups.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.suzhou_sss_list_item, null, false);
                viewHolder.image = (ImageView) convertView.findViewById(R.id.iv_suzhou_list_item_img);
                viewHolder.title = (TextView) convertView.findViewById(R.id.tv_suzhou_list_item_name);
                viewHolder.price = (TextView) convertView.findViewById(R.id.tv_suzhou_list_item_visitor);
                viewHolder.tv_dealcount = (TextView) convertView.findViewById(R.id.tv_suzhou_list_item_location);

                viewHolder.suzhou_train_item_preferential = (ImageView) convertView.findViewById(R.id.suzhou_train_item_preferential);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            if (trainDao.stadiumTrainPage.list != null) {
                TrainDao.StadiumTrainPageBean.ListBean listBean = trainDao.stadiumTrainPage.list.get(position);
                if (!StringUtils.isEmpty(listBean.img)) {
                    // Image paths that contain "http" in any case are loaded as they are; any
                    // other path is appended to the file base URL.
                    if (listBean.img.toLowerCase().contains("http")) {
                        ImageLoader.getInstance().displayImage(listBean.img, viewHolder.image, DataApplication.getApp().options);
                    } else {
                        ImageLoader.getInstance().displayImage("http://www.example/file" + listBean.img, viewHolder.image, DataApplication.getApp().options);
                    }
                    viewHolder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                } else {
                    // Cancels any load still pending for this recycled ImageView, so an image from
                    // an earlier row cannot replace the placeholder.
                    ImageLoader.getInstance().cancelDisplayTask(viewHolder.image);
                    viewHolder.image.setImageResource(R.drawable.replace);
                }
                viewHolder.title.setText(listBean.name);
                viewHolder.price.setText(listBean.price + "元");
                viewHolder.tv_dealcount.setText("成交：" + listBean.volume);
            }
            return convertView;
        }
    }

    /**
     * Caches the child views of one row; the adapter stores it as the row's tag.
     */
    static class ViewHolder {
        ImageView image;
        TextView title;
        TextView price;
        TextView tv_dealcount;
        ImageView suzhou_train_item_preferential;
    }

    @Override
    public void onDestroy() {
        // Dismisses the dialog so a fetch that is still open does not leave it attached to a
        // destroyed window.
        if (progressDialog != null) progressDialog.dismiss();
        super.onDestroy();
    }
}
