/*
 * Lists the user's membership cards. initData posts an empty parameter list to the card endpoint
 * on a worker thread, parses a status-0 response into suzhouMyVipDao and sends message 2; any
 * other status, an empty body or a JSON error sends -1. Handling 2 on the main thread decodes each
 * card's extra_info JSON into a parallel list that matches stadiumCard index for index, then sends
 * 0, which attaches the adapter and an item listener that opens the detail screen with that card's
 * orderItemId. Message -1 or an empty card list shows the empty layout instead.
 */
package com.ixmevio.suzhou.activity.mine;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixmevio.com179.base.SafeActivity;
import com.ixmevio.com179.base.SafeThread;
import com.ixmevio.com179.util.ActivityUtil;
import com.ixmevio.com179.util.DrawUtils;
import com.ixmevio.com179.util.HttpUtils;
import com.ixmevio.com179.util.StringUtils;
import com.ixmevio.tihui.R;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class SuzhouMyVipActivity extends SafeActivity implements View.OnClickListener {
    private Button bt_gosomewhere;
    private ListView lv_myvip;
    private SuzhouMyVipDao suzhouMyVipDao;
    private SuzhouMyVipExtraInfoDao suzhouMyVipExtraInfoDao;
    private ProgressDialog mypdialog;
    private LinearLayout line_empty;
    /**
     * Decoded extra_info for each card, in the same order and of the same length as
     * suzhouMyVipDao.stadiumCard; the adapter reads both lists at the same position.
     */
    private List<SuzhouMyVipExtraInfoDao> list;
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Sent from case 2 only after list is filled, so getView never reads list before
                // it holds an entry for every card.
                case 0:
                    MyAdapter adapter = new MyAdapter();
                    lv_myvip.setAdapter(adapter);
                    lv_myvip.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                            // Position i maps straight to stadiumCard because the list has no
                            // header rows; the id is passed on as a string extra.
                            int orderItemId = suzhouMyVipDao.stadiumCard.get(i).orderItemId;
                            Intent intent = new Intent(SuzhouMyVipActivity.this, SuzhouMyVipDetailActivity.class);
                            intent.putExtra("orderItemId", orderItemId + "");
                            startActivity(intent);
                        }
                    });
                    break;
                case 2:
                    // Rebuilt on each message 2, so a repeated load does not append duplicates to
                    // the previous entries.
                    list = new ArrayList<>();
                    if (suzhouMyVipDao.stadiumCard == null || suzhouMyVipDao.stadiumCard.size() <= 0) {
                        lv_myvip.setVisibility(View.GONE);
                        line_empty.setVisibility(View.VISIBLE);
                        break;
                    }
                    lv_myvip.setVisibility(View.VISIBLE);
                    lv_myvip.setDivider(getResources().getDrawable(R.drawable.transparent));
                    line_empty.setVisibility(View.GONE);
                    Gson gson = new Gson();
                    for (int i = 0; i < suzhouMyVipDao.stadiumCard.size(); i++) {
                        String extra_info = suzhouMyVipDao.stadiumCard.get(i).extra_info;
                        suzhouMyVipExtraInfoDao = gson.fromJson(extra_info, SuzhouMyVipExtraInfoDao.class);
                        list.add(suzhouMyVipExtraInfoDao);
                    }
                    // Adapter setup is deferred to message 0, which is queued behind this one.
                    handler.sendEmptyMessage(0);
                    break;
                case -1:
                    lv_myvip.setVisibility(View.GONE);
                    line_empty.setVisibility(View.VISIBLE);
                    break;
            }
            // Runs for every message code, so the dialog closes once any outcome arrives.
            if (mypdialog != null) {
                mypdialog.dismiss();
            }
        }
    };

    @Override
    protected void onCreateSafe(Bundle savedInstanceState) {
        super.onCreateSuper(savedInstanceState);
        setContentView(R.layout.suzhou_myvip);
        bt_gosomewhere = (Button) findViewById(R.id.bt_gosomewhere);
        lv_myvip = (ListView) findViewById(R.id.lv_myvip);
        line_empty = (LinearLayout) findViewById(R.id.line_empty);
        bt_gosomewhere.setOnClickListener(this);
        mypdialog = DrawUtils.makeProgressDialog(this);
        setBarTitle("我的会员卡");
        initData();
    }

    private void initData() {
        if (mypdialog != null) {
            mypdialog.show();
        }
        new SafeThread() {

            public void runSafe() {
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                try {
                    String urlString = HttpUtils.post("http://app.example/card/getMy", params, true);
                    if (!StringUtils.isEmpty(urlString)) {
                        JSONObject loginjson = new JSONObject(urlString);
                        // String concatenation turns the statusCode value into text, so a numeric
                        // 0 and a string "0" both match.
                        if ("0".equals(loginjson.get("statusCode") + "".toString())) {
                            Gson gson = new Gson();
                            // Written on the worker thread before message 2 is sent; the handler
                            // reads it only after the message arrives.
                            suzhouMyVipDao = gson.fromJson(urlString, SuzhouMyVipDao.class);
                            handler.sendEmptyMessage(2);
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
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_gosomewhere:
                ActivityUtil.suZhouMainActivity.goMain();
                finish();
                break;
        }
    }

    /**
     * The row count comes from stadiumCard and item ids are simply positions; getView also indexes
     * list, which case 2 fills to the same length.
     */
    class MyAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return suzhouMyVipDao.stadiumCard.size();
        }

        @Override
        public Object getItem(int i) {
            return suzhouMyVipDao.stadiumCard.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder viewHolder = null;
            if (view == null) {
                viewHolder = new ViewHolder();
                view = View.inflate(getApplicationContext(), R.layout.suzhou_my_vip_item, null);
                viewHolder.tv_title = (TextView) view.findViewById(R.id.tv_title);
                viewHolder.tv_name = (TextView) view.findViewById(R.id.tv_name);
                viewHolder.tv_no = (TextView) view.findViewById(R.id.tv_no);
                viewHolder.tv_data_limit = (TextView) view.findViewById(R.id.tv_data_limit);
                viewHolder.tv_details = (TextView) view.findViewById(R.id.tv_details);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }
            SuzhouMyVipDao.StadiumCardBean stadiumCardBean = suzhouMyVipDao.stadiumCard.get(i);
            SuzhouMyVipExtraInfoDao suzhouMyVipExtraInfoDao = list.get(i);
            // time_limit is compared as text: a value of 1 titles the card with its visit count,
            // for example times 10 gives "<stadiumName> 10次卡", and any other value gives the
            // unlimited-visits label.
            if ((suzhouMyVipExtraInfoDao.time_limit + "").equals("1")) {
                viewHolder.tv_title.setText(suzhouMyVipExtraInfoDao.stadiumName + " " + suzhouMyVipExtraInfoDao.times + "次卡");
            } else {
                viewHolder.tv_title.setText(suzhouMyVipExtraInfoDao.stadiumName + " " + "不限次卡");
            }
            viewHolder.tv_name.setText(stadiumCardBean.title == null ? "" : stadiumCardBean.title);
            // expiry_date is shown as a day count with a suffix, for example 30 gives "30天
            // (开卡日算起)".
            viewHolder.tv_data_limit.setText((suzhouMyVipExtraInfoDao.expiry_date + "") == null ? "" : suzhouMyVipExtraInfoDao.expiry_date + "天 (开卡日算起)");
            return view;
        }
    }

    static class ViewHolder {
        TextView tv_title;
        TextView tv_name;
        TextView tv_no;
        TextView tv_data_limit;
        TextView tv_details;
    }

    @Override
    protected void onDestroy() {
        // Dismissed before destruction so that the dialog does not outlive this activity's window.
        if (mypdialog != null) mypdialog.dismiss();
        super.onDestroy();
    }
}
