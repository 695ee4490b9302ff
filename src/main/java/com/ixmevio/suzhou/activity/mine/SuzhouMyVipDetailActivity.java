/*
 * Shows the detail of one member card. On create it reads an order item id from the intent and
 * posts it from a background SafeThread, which parses a status-0 reply into suzhouVipDetailDao.
 * The thread then sends 1 or -1 to the handler, and the handler updates the views on the UI
 * thread, either from the first stadiumCardDetail entry's extra_info or by toasting a server
 * error. The progress dialog is shown before the request and dismissed after every handler
 * message, and again in onDestroy. The dao field is the only state passed from thread to handler,
 * so it must be assigned before message 1 is sent.
 */
package com.ixmevio.suzhou.activity.mine;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixmevio.com179.base.SafeActivity;
import com.ixmevio.com179.base.SafeThread;
import com.ixmevio.com179.util.DrawUtils;
import com.ixmevio.com179.util.HttpUtils;
import com.ixmevio.com179.util.StringUtils;
import com.ixmevio.com179.util.ToastUtils;
import com.ixmevio.tihui.R;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class SuzhouMyVipDetailActivity extends SafeActivity implements View.OnClickListener {

    private ImageView my_vip_qr_code;
    private LinearLayout ll_limit;
    private TextView tv_title, tv_no, hasTime, totalTime, openTime, can_use_day;
    private ProgressDialog mypdialog;
    private String id;
    private SuzhouVipDetailDao suzhouVipDetailDao;
    private SuzhouVipDetailItemDao suzhouVipDetailItemDao;

    /**
     * Message 1 means suzhouVipDetailDao was just assigned. Message -1 covers an empty reply, a
     * non-zero statusCode or a JSON error. The dialog is dismissed after any message, including
     * unknown codes.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    Gson gson = new Gson();
                    // Falls to null when the detail list is missing or empty, or when its first
                    // entry has no extra_info, so those cases take the error toast instead of
                    // throwing. Only index 0 is read. extra_info is turned back into text with
                    // toString and parsed a second time into the item type.
                    suzhouVipDetailItemDao = (suzhouVipDetailDao.stadiumCardDetail == null || suzhouVipDetailDao.stadiumCardDetail.isEmpty() || suzhouVipDetailDao.stadiumCardDetail.get(0).extra_info == null) ? null
                            : gson.fromJson(suzhouVipDetailDao.stadiumCardDetail.get(0).extra_info.toString(), SuzhouVipDetailItemDao.class);
                    if (suzhouVipDetailItemDao != null) {
                        // The QR bitmap is built from the same extra_info text that was just
                        // parsed, not from the individual fields.
                        Bitmap qrImage = CreatQR.createQRImage(suzhouVipDetailDao.stadiumCardDetail.get(0).extra_info.toString(), 400, 400);

                        my_vip_qr_code.setImageBitmap(qrImage);

                        // time_limit 1 marks a counted card: times 10 gives the title stadiumName
                        // + "10次卡", and both hasTime and totalTime read "10次". Any other value is
                        // treated as unlimited, and the whole ll_limit row is hidden.
                        if (suzhouVipDetailItemDao.time_limit == 1) {
                            tv_title.setText(suzhouVipDetailItemDao.stadiumName + suzhouVipDetailItemDao.times + "次卡");
                            hasTime.setText(suzhouVipDetailItemDao.times + "次");
                            totalTime.setText(suzhouVipDetailItemDao.times + "次");
                        } else {
                            tv_title.setText(suzhouVipDetailItemDao.stadiumName + "不限次卡");
                            ll_limit.setVisibility(View.GONE);
                        }
                        tv_no.setText(suzhouVipDetailItemDao.cardId + "");
                        // A null active date is shown as empty rather than the text "null" that
                        // concatenation would produce.
                        openTime.setText(suzhouVipDetailItemDao.active_date == null ? "" : suzhouVipDetailItemDao.active_date);
                        // The int is shown with a 天 suffix, so 30 becomes "30天".
                        can_use_day.setText(suzhouVipDetailItemDao.expiry_date + "天");


                    } else {
                        ToastUtils.toast(getApplicationContext(), "服务器异常！！");
                    }


                    break;
                case -1:
                    ToastUtils.toast(getApplicationContext(), "服务器异常！！");
                    break;
                default:
                    break;
            }
            if (mypdialog != null) {
                mypdialog.dismiss();
            }
        }
    };

    @Override
    protected void onCreateSafe(Bundle savedInstanceState) {
        onCreateSuper(savedInstanceState);
        setContentView(R.layout.suzhou_myvipdetail_layout);

        // A missing extra becomes the empty string, so the request parameter is never null.
        id = getIntent().getStringExtra("orderItemId");
        if (id == null) {
            id = "";
        }


        my_vip_qr_code = (ImageView) findViewById(R.id.my_vip_qr_code);
        ll_limit = (LinearLayout) findViewById(R.id.ll_limit);


        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_no = (TextView) findViewById(R.id.tv_no);

        hasTime = (TextView) findViewById(R.id.hasTime);
        totalTime = (TextView) findViewById(R.id.totalTime);
        openTime = (TextView) findViewById(R.id.openTime);
        can_use_day = (TextView) findViewById(R.id.can_use_day);
        mypdialog = DrawUtils.makeProgressDialog(this);
        setBarTitle("会员卡详情");

        initData();
    }

    /**
     * Shows the dialog, then runs the network call off the UI thread. Results come back only
     * through handler messages.
     */
    private void initData() {
        if (mypdialog != null) {
            mypdialog.show();
        }

        new SafeThread() {

            @Override
            public void runSafe() {

                List<NameValuePair> params = new ArrayList<NameValuePair>();

                params.add(new BasicNameValuePair("orderItemId", id));

                try {
                    String urlString = HttpUtils.post("http://app.example/card/getMyDetail", params);
                    Log.e("TAG", "成功：" + urlString);
                    if (!StringUtils.isEmpty(urlString)) {

                        // statusCode is compared as text, so both a numeric 0 and a string "0"
                        // pass. A missing key throws JSONException and is reported as -1.
                        if ("0".equals(new JSONObject(urlString).get("statusCode").toString())) {

                            Gson gson = new Gson();
                            // The whole reply is parsed again, now into the typed dao. It must be
                            // stored before message 1 is sent, because the handler reads it.
                            suzhouVipDetailDao = gson.fromJson(urlString, SuzhouVipDetailDao.class);
                            handler.sendEmptyMessage(1);

                        } else {
                            handler.sendEmptyMessage(-1);
                        }


                    } else handler.sendEmptyMessage(-1);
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

            default:
                break;
        }
    }

    /**
     * Dismisses the dialog in case the activity closes while the request is still running.
     */
    @Override
    protected void onDestroy() {
        if (mypdialog != null) mypdialog.dismiss();
        super.onDestroy();
    }

}
