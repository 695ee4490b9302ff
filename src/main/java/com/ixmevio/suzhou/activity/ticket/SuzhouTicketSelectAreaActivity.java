/*
 * Shows the areas of one ticket and lets the user pick one before choosing seats. onCreateSafe
 * reads the "cardId", "data" and "title" extras and calls getDetail, which posts the id on a
 * SafeThread and reports to the handler as message 2 (reply parsed into suzhouTicketSeleAreaDao)
 * or -1. On 2 the handler installs a grid adapter; a tap stores the position in curremtPos and
 * redraws, and getView records the highlighted cell's areaId. The select button opens
 * TicketSeatChooseActivity with id and areaId, but only after some cell has been drawn as
 * selected.
 */
package com.ixmevio.suzhou.activity.ticket;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixmevio.com179.application.DataApplication;
import com.ixmevio.com179.base.SafeActivity;
import com.ixmevio.com179.base.SafeThread;
import com.ixmevio.com179.util.DrawUtils;
import com.ixmevio.com179.util.HttpUtils;
import com.ixmevio.com179.util.StringUtils;
import com.ixmevio.com179.util.ToastUtils;
import com.ixmevio.suzhou.activity.index.ticket.TicketSeatChooseActivity;
import com.ixmevio.tihui.R;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class SuzhouTicketSelectAreaActivity extends SafeActivity {

    private ImageView iv_main;
    private GridView suzhou_gv;
    private TextView tv_title;
    private TextView tv_data;
    private String id;
    private String data;
    private String title;
    private MyAdapter adapter;
    /**
     * Written by the worker thread before message 2 is sent; the adapter that reads it is only
     * created when the handler receives 2, so the adapter never sees it unset.
     */
    private SuzhouTicketSeleAreaDao suzhouTicketSeleAreaDao;
    private ProgressDialog progressDialog;
    public boolean isShowing = false;
    /**
     * -1 means no cell is highlighted; otherwise it holds the grid position last tapped.
     */
    int curremtPos = -1;
    int perPos = 0;
    private Button bt_select;
    /**
     * Set only as a side effect of getView drawing the selected cell, so it stays null until the
     * user taps an area and the grid redraws.
     */
    private String areaId;

    @Override
    protected void onCreateSafe(Bundle savedInstanceState) {
        onCreateSuper(savedInstanceState);


        setContentView(R.layout.suzhou_ticket_selectarea_layout);
        DataApplication.getApp().getActivityList().add(this);

        progressDialog = DrawUtils.makeProgressDialog(this, "加载中");

        iv_main = (ImageView) findViewById(R.id.iv_main);
        suzhou_gv = (GridView) findViewById(R.id.suzhou_gv);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_data = (TextView) findViewById(R.id.tv_data);
        bt_select = (Button) findViewById(R.id.bt_select);

        // Each missing or empty extra becomes "", so setText and the request parameter never
        // receive null; id is therefore never null below.
        Intent intent=getIntent();
        id = intent.getStringExtra("cardId");
        if (TextUtils.isEmpty(id)){
            id="";
        }
        data = intent.getStringExtra("data");
        if (TextUtils.isEmpty(data)){
            data="";
        }
        title = intent.getStringExtra("title");
        if (TextUtils.isEmpty(title)){
            title="";
        }

        tv_title.setText(title);
        tv_data.setText(data);
        setBarTitle("票务选座");

        // The request starts before the button listener is attached, with the progress dialog
        // showing until the handler runs.
        getDetail();


        bt_select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(SuzhouTicketSelectAreaActivity.this,TicketSeatChooseActivity.class);
                intent.putExtra("id",id);
                intent.putExtra("areaId",areaId);

                // Because id is at worst "", this check in effect only waits for areaId, so taps
                // before any area is chosen do nothing.
                if(id!=null&&areaId!=null){
                    startActivity(intent);
                }

            }
        });
    }

    private void getDetail() {
        if (progressDialog != null)
            progressDialog.show();
        new SafeThread() {
            @Override
            public void runSafe() {

                List<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("id", id));
                String url = "http://sports-app.example/ticket/selectArea";
                // The blocking post runs on this worker thread; an empty result goes straight to
                // message -1.
                String SYNC_pagegetTicket = HttpUtils.post(url, params);
                if (!StringUtils.isEmpty(SYNC_pagegetTicket)) {
                    try {
                        JSONObject jsontemp = new JSONObject(SYNC_pagegetTicket);
                        // "".toString() binds before the concatenation, so the statusCode value
                        // becomes a string: numeric 0 and string "0" both pass. A missing key
                        // makes get throw JSONException, which the catch turns into -1.
                        if ("0".equals(jsontemp.get("statusCode") + "".toString())) {
                            Gson gson = new Gson();
                            // The whole body is parsed a second time, now into the typed holder
                            // the adapter reads.
                            suzhouTicketSeleAreaDao = gson.fromJson(SYNC_pagegetTicket, SuzhouTicketSeleAreaDao.class);
                            handler.sendEmptyMessage(2);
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
     * Created during field initialisation on the main thread, so messages from the worker are
     * handled there: -1 shows an error toast and 2 builds the grid.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case -1:
                    ToastUtils.toast(getApplicationContext(), "服务器异常！");
                    break;

                case 2:
                    adapter=new MyAdapter();
                    suzhou_gv.setAdapter(adapter);
                    // The listener's id parameter shadows the field id; only position is used.
                    suzhou_gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // Storing the position and calling notifyDataSetChanged makes getView
                            // redraw the visible cells, which is where both the highlight and
                            // areaId are updated.
                            curremtPos=position;
                            adapter.notifyDataSetChanged();
                        }
                    });
                    break;


            }


            // Runs after both outcomes, so the dialog closes whether loading worked or not.
            if (progressDialog != null)
                progressDialog.dismiss();
        }
    };


    class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // A null area list counts as zero cells.
            return suzhouTicketSeleAreaDao.ticketArea == null ? 0 : suzhouTicketSeleAreaDao.ticketArea.size();
        }

        @Override
        public Object getItem(int position) {
            return suzhouTicketSeleAreaDao.ticketArea.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder viewHolder=null;
            // A fresh cell is inflated only when no recycled view is offered; the ViewHolder tag
            // saves the findViewById on reuse.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = View.inflate(getApplicationContext(), R.layout.sele_gv_item, null);
                viewHolder.tv_area = (TextView) convertView.findViewById(R.id.tv_area);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            viewHolder.tv_area.setText(suzhouTicketSeleAreaDao.ticketArea.get(position).area);

            // Example: after tapping position 3, curremtPos is 3, so cell 3 turns orange with
            // white text and areaId becomes entry 3's areaId, while every other cell is reset to
            // gray with black text.
            if (position==curremtPos){
                viewHolder.tv_area.setBackgroundColor(Color.parseColor("#F2941A"));
                viewHolder.tv_area.setTextColor(Color.WHITE);
                // Appending "" turns the value into a string whatever its type.
                areaId=suzhouTicketSeleAreaDao.ticketArea.get(position).areaId+"";
            }else {
                viewHolder.tv_area.setBackgroundColor(getResources().getColor(R.color.bg_gray));
                viewHolder.tv_area.setTextColor(Color.BLACK);
            }

            return convertView;
        }
    }


    static class ViewHolder {
        TextView tv_area;
    }

    @Override
    protected void onDestroy() {
        // Dismisses the dialog first, so it does not outlive the window if a request is still
        // running.
        if (progressDialog != null) progressDialog.dismiss();
        super.onDestroy();
    }

}
