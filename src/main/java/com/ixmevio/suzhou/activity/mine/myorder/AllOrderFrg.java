/*
 * Shows a paged list of orders fetched from the server, filtered by the status field.
 * Pull-to-refresh and load-more both go through loadData. It waits 700 ms and posts 0 or 1 to the
 * handler, which resets or advances pageNumber and calls initData. The background request in
 * initData posts 10 with the JSON, or -1. On message 10 the handler either replaces
 * suzhouOrderItemDao and builds a new adapter, or appends the page to it, as needClear and myflag
 * decide.
 */
package com.ixmevio.suzhou.activity.mine.myorder;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;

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
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class AllOrderFrg extends Fragment implements AutoListView.OnRefreshListener,AutoListView.OnLoadListener {
   public AutoListView all_order_list;
    /**
     * Holds every loaded order; appended pages go into its list, which the adapter built from it
     * displays.
     */
    public SuZhouOrderEntry suzhouOrderItemDao;
    public OrderAdapter orderAdapter;
    LinearLayout all_order_backround;
    Gson gson;
    Button bt_gosomewhere;
    /**
     * True makes the next good response replace the held data; load-more sets it false so the
     * response is appended instead.
     */
    public boolean needClear = true;
    /**
     * Page number sent as pn, starting at 1; a refresh resets it to 1.
     */
    public int pageNumber = 1;
    /**
     * True makes the next good response build a new adapter; it is cleared once one is set.
     */
    public boolean myflag = true;
    private String orderid;
    /**
     * Sent as the status parameter; empty here, while subclasses set it in onCreate, which runs
     * before onCreateView triggers the first request.
     */
    String status = "";
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.all_order_frg,container,false);
        // Each instance, subclasses included, stores itself in this static field, so it ends up
        // holding whichever order fragment created its view last.
        ActivityUtil.allOrderFrg = this;
        all_order_list = (AutoListView) view.findViewById(R.id.all_order_list);
        all_order_backround = (LinearLayout) view.findViewById(R.id.all_order_backround);
         bt_gosomewhere = (Button) view.findViewById(R.id.bt_gosomewhere);

        all_order_list.setOnLoadListener(this);//上拉加载
        all_order_list.setOnRefreshListener(this);//下拉刷新
        // A transparent divider with a height of 10 pixels leaves a gap between rows.
        all_order_list.setDivider(new ColorDrawable(0x0));
        all_order_list.setDividerHeight(10);
        initData();
         bt_gosomewhere.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View v) {
                 // Closes this screen, then asks the statically held main activity to show its
                 // main page.
                 getActivity().finish();
                 ActivityUtil.suZhouMainActivity.goMain();
             }
         });
        all_order_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                 // The list puts one row ahead of the adapter's items, so position 0 is ignored
                 // and position n maps to item n-1; a tap at position 3 opens item 2.
                 if(position!=0){
                     SuZhouOrderEntry.OrderBean.ListBean listBean = (SuZhouOrderEntry.OrderBean.ListBean) orderAdapter.getItem(position-1);
                   // The chosen order reaches the detail screen through this static field, not
                   // through the intent.
                   DataApplication.listBean = listBean;
                     Intent intent = new Intent(getActivity(),SuzhouOrderDetailActivity.class);
                     startActivity(intent);
                 }
            }
        });
        return view;
    }

    /**
     * Built with the fragment on the main thread, so handleMessage runs there and may touch views.
     * Codes: 0 refresh, 1 load more, 10 a good page with the raw JSON in obj; -1 errors step a
     * failed load-more page back.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 0://下拉刷新
                    // Resets paging to page 1 in replace mode with a fresh adapter, then
                    // refetches.
                    all_order_list.onRefreshComplete();
                    needClear = true;
                    myflag = true;
                    pageNumber = 1;
                    initData();
                    break;
                case 1://上拉加载
                    // Moves to the next page in append mode; after page 1 this requests pn=2.
                    all_order_list.onLoadComplete();
                    pageNumber++;
                    needClear = false;
                    initData();
                    break;
                case 10:
                    if (needClear) {
                        // Gson is created only here, and the append branch reuses it. That works
                        // because needClear starts true, so the first good response always passes
                        // through here.
                        gson = new Gson();
                        if (suzhouOrderItemDao!=null){
                            // Empties the list held by the current adapter before the object is
                            // replaced.
                            suzhouOrderItemDao.getOrder().getList().clear();
                        }
                        suzhouOrderItemDao = gson.fromJson((String)msg.obj, SuZhouOrderEntry.class);
                    }
                    if (suzhouOrderItemDao!=null){
                        if (suzhouOrderItemDao.getOrder().getList()!=null){
                            // An empty result hides the list, shows the empty-state layout, and
                            // leaves the switch.
                            if (suzhouOrderItemDao.getOrder().getList().size()==0){
                                all_order_list.setVisibility(View.GONE);
                                all_order_backround.setVisibility(View.VISIBLE);
                               break; }
                            if(myflag){
                                orderAdapter = new OrderAdapter(suzhouOrderItemDao, getActivity());
                                all_order_list.setAdapter(orderAdapter);
                                // Passes the server's total row count and the number loaded so
                                // far, e.g. 23 and 10 after the first page.
                                all_order_list.setPageSize(suzhouOrderItemDao.getOrder().getTotalRow());
                                all_order_list.setResultSize(suzhouOrderItemDao.getOrder().getList().size());
                                myflag = false;
                            }else{
                                // The same body is parsed again as a separate page, and its items
                                // are appended to the held list; with pages of 10, the result size
                                // goes from 10 to 20.
                                SuZhouOrderEntry entry = gson.fromJson((String)msg.obj, SuZhouOrderEntry.class);
                                List<SuZhouOrderEntry.OrderBean.ListBean> list =entry.getOrder().getList();
                                suzhouOrderItemDao.getOrder().getList().addAll(list);
                                all_order_list.requestLayout();
                                orderAdapter.notifyDataSetChanged();
                                all_order_list.setResultSize(suzhouOrderItemDao.getOrder().getList().size());

                            }
                        }


                    }

                    break;
                case -1:
                    // A failed load-more steps back so the same page is asked for again.
                    if (!needClear) {
                        pageNumber--;
                    }
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * Runs the request on a background thread. A zero status code posts message 10 with the body,
     * a non-zero code or bad JSON posts -1, and an empty body shows a toast on the UI thread and
     * also posts -1.
     */
    public void initData() {
        new SafeThread() {
            @Override
            public void runSafe() {
                List<NameValuePair> params = new ArrayList<>();
                params.add(new BasicNameValuePair("status", status));
                // Ten orders per page.
                params.add(new BasicNameValuePair("ps", "10"));
                params.add(new BasicNameValuePair("pn", String.valueOf(pageNumber)));
                String urlString = HttpUtils.post("http://api.example/order/getMyOrder", params, true);
                if (!StringUtils.isEmpty(urlString)) {
                    try {
                        JSONObject jsonObject = new JSONObject(urlString);
                        // optInt yields 0 when the key is missing or not a number.
                        int statusCode = jsonObject.optInt(ConsCode.STATUSCODE);
                        if (statusCode == ConsCode.SUCCESS) {
                            Message message = new Message();
                            message.what = 10;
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
                    // Toasts need the UI thread, while this code runs on the background one.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.toast("服务器异常");
                        }
                    });
                    handler.sendEmptyMessage(-1);
                }
            }
        }.start();
    }

    @Override
    public void onLoad() {//上拉加载
        // Message 1 means load the next page; message 0, sent by onRefresh, means start again.
        loadData(1);
    }

    @Override
    public void onRefresh() {//下拉刷新
        loadData(0);
    }

    /**
     * Waits 700 ms on a background thread, then posts the given code to the handler, which runs
     * the matching step on the main thread.
     */
    private void loadData(final int what) {

        new SafeThread() {
            @Override
            public void runSafe() {
                try {
                    // An interrupted sleep only makes the message post early.
                    Thread.sleep(700);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // obtainMessage takes a message from the shared pool instead of allocating one.
                Message msg = handler.obtainMessage();
                msg.what = what;
                handler.sendMessage(msg);

            }
        }.start();

    }


}
