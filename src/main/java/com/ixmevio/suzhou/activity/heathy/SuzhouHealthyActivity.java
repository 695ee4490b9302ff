/*
 * Shows a paged news list. Each getList page is fetched on a background thread and reaches the
 * main-thread handler as a message code. The handler parses it with Gson into suzhouHeathyDao and
 * displays it through MyAdapter2. Pull-to-refresh and load-more go through loadData, which after a
 * short delay sends code 0 or 1, so the handler resets or advances pageNumber and fetches again.
 * Two other category endpoints fill the map rows in dataitems instead and end with code 3, which
 * swaps in an adapter over those maps. pageNumber, needClear, myflag and the one progress dialog
 * are shared by all these steps.
 */
package com.ixmevio.suzhou.activity.heathy;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixmevio.com179.activity.HealthyItemActivity;
import com.ixmevio.com179.application.DataApplication;
import com.ixmevio.com179.base.SafeThread;
import com.ixmevio.com179.myview.AutoListView;
import com.ixmevio.com179.util.DrawUtils;
import com.ixmevio.com179.util.HttpUtils;
import com.ixmevio.com179.util.StringUtils;
import com.ixmevio.com179.util.ToastUtils;
import com.ixmevio.suzhou.activity.SuZhouSafeActivity;
import com.ixmevio.suzhou.autolayout.utils.AutoUtils;
import com.ixmevio.tihui.R;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 资讯列表
 */
public class SuzhouHealthyActivity extends SuZhouSafeActivity implements View.OnClickListener, AutoListView.OnRefreshListener, AutoListView.OnLoadListener {
    private AutoListView suzhou_lv;
    /**
     * Sent as pn. It is reset to 1 by refresh or a category switch, raised by one per load-more,
     * and lowered again when that load-more fails.
     */
    private int pageNumber = 1;
    /**
     * Rows for the two map-based category lists. Their loaders only append, so each button handler
     * clears it first.
     */
    private List<Map<String, Object>> dataitems = new ArrayList<>();
    private AutoListView healthy_list;
    private int height;
    private ProgressDialog progressDialog;
    private String message = "";
    /**
     * Adapter over dataitems, built for code 3.
     */
    private MyAdapter2 dAdapter;
    /**
     * Adapter over suzhouHeathyDao's news list, built for code 100.
     */
    private MyAdapter2 adapter2;
    /**
     * True when the next result must build and set a fresh adapter rather than update the current
     * one. Refresh sets it again and building an adapter clears it.
     */
    private boolean myflag = true;
    /**
     * The single dialog shown while getList loads and dismissed by the handler when a result
     * arrives.
     */
    private ProgressDialog mypdialog;
    private Handler pic_hdl;
    /**
     * Parsed getList response. Its news.list grows as pages are appended and is read live by
     * adapter2.
     */
    private SuzhouHeathyDao suzhouHeathyDao;

    @Override
    protected void onCreateSafe(Bundle savedInstanceState) {
        onCreateSuper(savedInstanceState);
        setContentView(R.layout.suzhou_news_layout);
        height = getWindowManager().getDefaultDisplay().getHeight();
        suzhou_lv = (AutoListView) findViewById(R.id.suzhou_lv);
        // The category lists share the screen's one list.
        healthy_list = suzhou_lv;
        mypdialog = DrawUtils.makeProgressDialog(this);
        suzhou_lv.setOnRefreshListener(this);
        suzhou_lv.setOnLoadListener(this);
        setBarTitle("资讯");
        // The first page loads as soon as the screen is built.
        get_healthy_List();
    }

    @Override
    public void onClick(View v) {
        // Each category button empties the map rows and restarts at page 1 before fetching that
        // category.
        switch (v.getId()) {
            case R.id.my_healthy_back:
                finish();
                break;
            case R.id.jianshenzhidao:
                dataitems.clear();
                pageNumber = 1;
                get_healthy_List();
                break;
            case R.id.yajiankang:
                dataitems.clear();
                pageNumber = 1;
                get_subhealthy_List();
                break;
            case R.id.my_xiaokan:
                dataitems.clear();
                pageNumber = 1;
                get_laughhealthy_List();
                break;
        }
    }

    @Override
    public void onLoad() {
        // Code 1 makes the handler move one page forward and fetch it.
        loadData(1);
    }

    @Override
    public void onRefresh() {
        // Code 0 makes the handler start over at page 1.
        loadData(0);
    }

    private void loadData(final int what) {
        // 短暂延迟后通知刷新或加载下一页
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The pause runs on this worker thread, so the main thread stays free until
                    // the code is delivered.
                    Thread.sleep(700);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // obtainMessage reuses a pooled message already aimed at handler.
                Message msg = handler.obtainMessage();
                msg.what = what;
                handler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * Message codes: -1 request failed, 0 refresh, 1 next page, 3 map-based list ready, 100 a raw
     * getList JSON body in obj. The dialog is dismissed after every code but 0 and 1.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case -1:
                    // A failed load-more gives back the page it moved to.
                    if (!needClear && pageNumber > 1) {
                        pageNumber -= 1;
                    }
                    // The failure toast appears only when the dialog exists.
                    if (mypdialog != null) {
                        mypdialog.dismiss();
                        ToastUtils.toast(getApplicationContext(), "获取数据异常！！");
                    }
                    break;
                case 0:
                    // Ends the pull state, then marks the next result to replace the parsed data
                    // and rebuild the adapter, starting again from page 1.
                    suzhou_lv.onRefreshComplete();
                    myflag = true;
                    needClear = true;
                    pageNumber = 1;
                    get_healthy_List();
                    break;
                case 1:
                    // With needClear false, the next code 100 appends its rows to the current list
                    // instead of replacing it.
                    suzhou_lv.onLoadComplete();
                    needClear = false;
                    pageNumber += 1;
                    get_healthy_List();
                    break;
                case 3:
                    // A new adapter over dataitems replaces whatever the shared list shows,
                    // including adapter2. Later code 3 results only notify it.
                    if (myflag || dAdapter == null) {
                        dAdapter = new MyAdapter2(SuzhouHealthyActivity.this, dataitems);
                        healthy_list.setAdapter(dAdapter);
                        healthy_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
                                // Position 0 is not an item. Position p maps to entry p - 1, which
                                // exists only while p is at most the row count; for example p = 5
                                // needs at least 5 rows.
                                if (position != 0) {
                                    if (dataitems.size() >= position) {
                                        Intent intent = new Intent(SuzhouHealthyActivity.this, HealthyItemActivity.class);
                                        intent.putExtra("id", dataitems.get(position - 1).get("id").toString());
                                        startActivity(intent);
                                    }
                                }
                            }
                        });
                        myflag = false;
                    } else {
                        dAdapter.notifyDataSetChanged();
                    }
                    break;

                case 100:
                    // needClear true means refresh: the old rows are emptied and the whole parsed
                    // body becomes the new data.
                    if (needClear) {
                        if (suzhouHeathyDao != null) {
                            suzhouHeathyDao.news.list.clear();
                        }
                        // Gson fills the dao's public fields from JSON keys with the same names.
                        suzhouHeathyDao = new Gson().fromJson((String) msg.obj, SuzhouHeathyDao.class);
                    }
                    // First result only. The adapter gets a null list because MyAdapter2 reads
                    // suzhouHeathyDao.news.list when its constructor argument is null. Page size takes
                    // totalRow and result size takes the rows loaded so far, e.g. 20 of 53.
                    if (myflag) {
                        // Without a list nothing is set up, yet myflag still clears below, so the
                        // next result takes the append path.
                        if (suzhouHeathyDao.news.list != null) {
                            adapter2 = new MyAdapter2(getApplicationContext(), null);
                            suzhou_lv.setPageSize(suzhouHeathyDao.news.totalRow);
                            suzhou_lv.setResultSize(suzhouHeathyDao.news.list.size());
                            suzhou_lv.setAdapter(adapter2);
                            suzhou_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                                    Intent intent = new Intent(SuzhouHealthyActivity.this, SuzhouNewsDetilActivity.class);
                                    try {
                                        // Item i is news entry i - 1. If no such entry exists the
                                        // call throws, the empty catch drops it, and nothing
                                        // opens.
                                        intent.putExtra("id", suzhouHeathyDao.news.list.get(i - 1).id + "");
                                        startActivity(intent);
                                    } catch (Exception e) {
                                    }
                                }
                            });
                        }
                        myflag = false;
                    } else {
                        // Load-more path: the new page's rows join the existing list, and adapter2
                        // reads that list, so notify shows them. The sizes then update, for
                        // example from 20 to 40 of 53.
                        SuzhouHeathyDao nextPage = new Gson().fromJson((String) msg.obj, SuzhouHeathyDao.class);
                        suzhouHeathyDao.news.list.addAll(nextPage.news.list);
                        adapter2.notifyDataSetChanged();
                        suzhou_lv.setPageSize(suzhouHeathyDao.news.totalRow);
                        suzhou_lv.setResultSize(suzhouHeathyDao.news.list.size());
                    }
                    break;
            }
            // Codes 0 and 1 have just started a fetch that showed the dialog again, so it stays up
            // until that fetch reports 100 or -1.
            if (null != mypdialog && msg.what != 0 && msg.what != 1) {
                mypdialog.dismiss();
            }
        }
    };

    public void get_healthy_List() {
        if (mypdialog != null) {
            // Shown before the worker starts; the handler dismisses it when the result code
            // arrives.
            mypdialog.show();
        }
        new SafeThread(){
            @Override
            public void runSafe() {
                List<NameValuePair> params = new ArrayList<>();
                // Page pageNumber, 20 rows per page.
                params.add(new BasicNameValuePair("pn", pageNumber + ""));
                params.add(new BasicNameValuePair("ps", "20"));
                String urlString = HttpUtils.post("http://api.sports.example/news/getList", params, true);
                // An empty body, a statusCode other than 0, or a body that is not JSON each report
                // -1.
                if (!StringUtils.isEmpty(urlString)) {
                    try {
                        JSONObject loginjson = new JSONObject(urlString);
                        // Adding an empty string turns the value into text, so a numeric 0 and a
                        // string "0" both match.
                        if ("0".equals(loginjson.get("statusCode") + "".toString())) {
                            Message message = new Message();
                            message.what = 100;
                            // The raw body is passed to the main thread, where Gson parses it.
                            message.obj = urlString;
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

    /**
     * 获取亚健康列表
     */
    public void get_subhealthy_List() {
        // Runs without the dialog or a page number and appends its rows to dataitems.
        new Thread() {
            public void run() {
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                String urlString;
                try {
                    urlString = HttpUtils.post("http://api.sports.example/client/advice/getSubHealthList", params);
                    if (!StringUtils.isEmpty(urlString)) {
                        JSONObject loginjson = new JSONObject(urlString);
                        if (!loginjson.isNull("list")) {
                            JSONArray infoss = new JSONArray(loginjson.get("list").toString());
                            for (int i = 0; i < infoss.length(); i++) {
                                // Each array element becomes a map of string values.
                                // MyAdapter2.getView reads its title, createtime and creatorid.
                                Map<String, Object> listItem = new HashMap<String, Object>();
                                JSONObject jsono = (JSONObject) infoss.get(i);
                                listItem.put("id", jsono.get("id") + "");
                                if (!jsono.isNull("createtime")) {
                                    listItem.put("createtime", jsono.get("createtime") + "");
                                } else {
                                    listItem.put("position", "");
                                }
                                if (!jsono.isNull("title")) {
                                    listItem.put("title", jsono.get("title") + "");
                                } else {
                                    listItem.put("title", "");
                                }
                                if (!jsono.isNull("content")) {
                                    listItem.put("content", jsono.get("content") + "");
                                } else {
                                    listItem.put("content", "");
                                }
                                if (!jsono.isNull("creatorid")) {
                                    // creatorid is joined to the file base address, and getView
                                    // uses the result as the row's image address.
                                    listItem.put("creatorid", "http://www.sports.example/file" + jsono.get("creatorid") + "");
                                } else {
                                    listItem.put("creatorid", "");
                                }
                                if (!jsono.isNull("describe")) {
                                    listItem.put("describe", jsono.get("describe") + "");
                                } else {
                                    listItem.put("describe", "");
                                }
                                if (!jsono.isNull("type")) {
                                    listItem.put("type", jsono.get("type") + "");
                                } else {
                                    listItem.put("endtime", "");
                                }
                                dataitems.add(listItem);
                            }
                        }
                        if (!loginjson.isNull("pageSize")) {
                            loginjson.get("pageSize").toString();
                        }
                        // totalRow is parsed as an int and given to the list as its page size.
                        if (!loginjson.isNull("totalRow")) {
                            String totalRowText = loginjson.get("totalRow") + "";
                            int totalRow = Integer.parseInt(totalRowText);
                            healthy_list.setPageSize(totalRow);
                        }
                        // Code 3 follows success, an empty body and a JSON error alike, so the
                        // list always shows whatever dataitems then holds.
                        handler.sendEmptyMessage(3);
                    } else {
                        handler.sendEmptyMessage(3);
                    }
                } catch (JSONException e) {
                    handler.sendEmptyMessage(3);
                }
            }
        }.start();
    }

    /**
     * 获取笑看列表
     */
    public void get_laughhealthy_List() {
        // Same flow as the sub-health list against the laugh-list endpoint: map rows appended to
        // dataitems, totalRow as page size, and code 3 in every outcome.
        new Thread() {
            public void run() {
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                String urlString;
                try {
                    urlString = HttpUtils.post("http://api.sports.example/client/advice/getLaughList", params);
                    if (!StringUtils.isEmpty(urlString)) {
                        JSONObject loginjson = new JSONObject(urlString);
                        if (!loginjson.isNull("list")) {
                            JSONArray infoss = new JSONArray(loginjson.get("list").toString());
                            for (int i = 0; i < infoss.length(); i++) {
                                Map<String, Object> listItem = new HashMap<String, Object>();
                                JSONObject jsono = (JSONObject) infoss.get(i);
                                listItem.put("id", jsono.get("id") + "");
                                if (!jsono.isNull("createtime")) {
                                    listItem.put("createtime", jsono.get("createtime") + "");
                                } else {
                                    listItem.put("position", "");
                                }
                                if (!jsono.isNull("title")) {
                                    listItem.put("title", jsono.get("title") + "");
                                } else {
                                    listItem.put("title", "");
                                }
                                if (!jsono.isNull("content")) {
                                    listItem.put("content", jsono.get("content") + "");
                                } else {
                                    listItem.put("content", "");
                                }
                                if (!jsono.isNull("creatorid")) {
                                    listItem.put("creatorid", "http://www.sports.example/file" + jsono.get("creatorid") + "");
                                } else {
                                    listItem.put("creatorid", "");
                                }
                                if (!jsono.isNull("describe")) {
                                    listItem.put("describe", jsono.get("describe") + "");
                                } else {
                                    listItem.put("describe", "");
                                }
                                if (!jsono.isNull("type")) {
                                    listItem.put("type", jsono.get("type") + "");
                                } else {
                                    listItem.put("endtime", "");
                                }
                                dataitems.add(listItem);
                            }
                        }
                        if (!loginjson.isNull("pageSize")) {
                            String pageSizea = loginjson.get("pageSize") + "";
                        }
                        if (!loginjson.isNull("totalRow")) {
                            String totalRowText = loginjson.get("totalRow") + "";
                            int totalRow = Integer.parseInt(totalRowText);
                            healthy_list.setPageSize(totalRow);
                        }
                        handler.sendEmptyMessage(3);
                    } else {
                        handler.sendEmptyMessage(3);
                    }
                } catch (JSONException e) {
                    handler.sendEmptyMessage(3);
                }
            }
        }.start();
    }

    /**
     * Rows come from listItems when it is not null, otherwise from suzhouHeathyDao.news.list, read
     * at call time. Notifying therefore shows whatever that source holds at that moment.
     */
    private class MyAdapter2 extends BaseAdapter {
        /**
         * A null list selects the dao-backed mode for every method below.
         */
        private List<Map<String, Object>> listItems;
        private Context context;
        /**
         * Holder of the row being bound, reassigned on each getView call.
         */
        ViewHolder holder = null;

        public MyAdapter2(Context context, List<Map<String, Object>> listitems) {
            this.context = context;
            listItems = listitems;
        }

        /**
         * Swaps the row source; null switches the adapter to suzhouHeathyDao's list.
         */
        public void setItemList(List list) {
            listItems = list;
        }

        @Override
        public int getCount() {
            if (listItems != null) {
                return listItems.size();
            }
            // A null news list counts as zero rows.
            return suzhouHeathyDao.news.list==null?0:suzhouHeathyDao.news.list.size();
        }

        @Override
        public Object getItem(int position) {
            if (listItems != null) {
                return listItems.get(position);
            }
            return suzhouHeathyDao.news.list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Item ids are simply positions.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows keep their ViewHolder in the tag, so the view lookups and AutoUtils
            // scaling run once per inflated row.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.suzhou_heal_list_item, null, false);
                holder.title_healthy = (TextView) convertView.findViewById(R.id.tv_suzhou_list_item_name);
                holder.time_healthy = (TextView) convertView.findViewById(R.id.tv_suzhou_list_item_location);
                holder.suzhou_iv = (ImageView) convertView.findViewById(R.id.iv_suzhou_list_item_img);
                AutoUtils.auto(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            if (listItems != null) {
                Map<String, Object> item = listItems.get(position);
                holder.title_healthy.setText((String) item.get("title"));
                holder.time_healthy.setText((String) item.get("createtime"));
                String img = (String) item.get("creatorid");
                if (!StringUtils.isEmpty(img)) {
                    ImageLoader.getInstance().displayImage(img, holder.suzhou_iv, DataApplication.getApp().options);
                    holder.suzhou_iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                } else {
                    // Cancelling any pending load stops a recycled row from later showing the
                    // previous item's image over the placeholder.
                    ImageLoader.getInstance().cancelDisplayTask(holder.suzhou_iv);
                    holder.suzhou_iv.setImageResource(R.drawable.replace);
                }
                return convertView;
            }
            // Dao mode: title, post_date and img come from the news entry at this position.
            SuzhouHeathyDao.NewsBean.ListBean listBean=suzhouHeathyDao.news.list.get(position);
            holder.title_healthy.setText(listBean.title);
            holder.time_healthy.setText(listBean.post_date);
            if (!StringUtils.isEmpty(listBean.img)) {
                // Image paths without "http" (checked case-insensitively) are joined to the file
                // base address, so /a.jpg becomes the base followed by /a.jpg. Full addresses are
                // used as they are.
                if (!listBean.img.toLowerCase().contains("http")) {
                    ImageLoader.getInstance().displayImage("http://www.sports.example/file" + listBean.img, holder.suzhou_iv, DataApplication.getApp().options);
                } else {
                    ImageLoader.getInstance().displayImage(listBean.img, holder.suzhou_iv, DataApplication.getApp().options);
                }
                holder.suzhou_iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            } else {
                ImageLoader.getInstance().cancelDisplayTask(holder.suzhou_iv);
                holder.suzhou_iv.setImageResource(R.drawable.replace);
            }
            return convertView;
        }

        class ViewHolder {
            TextView title_healthy, time_healthy;
            ImageView suzhou_iv;
        }
    }

    @Override
    protected void onDestroy() {
        // Dismissed before the activity is torn down so that its window does not outlive the
        // activity.
        if (mypdialog != null) mypdialog.dismiss();
        super.onDestroy();
    }
}
