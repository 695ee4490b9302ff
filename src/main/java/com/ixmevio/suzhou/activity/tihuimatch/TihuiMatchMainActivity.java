/*
 * Shows the match home screen: a banner carousel and a list of matches fetched in one POST, plus
 * two header entries that open the preview and offline-match screens. onCreateSafe reads the
 * stored area and current position, wires the views and calls initData, which posts on a
 * background thread and parses the reply into tihuiHomeDao. The worker then sends a code to
 * handler on the main thread. The handler fills the banner and list from tihuiHomeDao, shows a
 * toast on failure or an empty result, and closes the loading dialog. Clicks on a banner or a row
 * open TihuiMatchDetailActivity with that match's id.
 */
package com.ixmevio.suzhou.activity.tihuimatch;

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

import com.ixmevio.com179.application.DataApplication;
import com.ixmevio.com179.base.SafeThread;
import com.ixmevio.com179.myview.NoScrollListView;
import com.ixmevio.com179.util.DrawUtils;
import com.ixmevio.com179.util.HttpUtils;
import com.ixmevio.com179.util.PositionManager;
import com.ixmevio.com179.util.ToastUtils;
import com.ixmevio.suzhou.activity.SuZhouSafeActivity;
import com.ixmevio.suzhou.autolayout.AutoLinearLayout;
import com.ixmevio.suzhou.autolayout.utils.AutoUtils;
import com.ixmevio.suzhou.util.ConsCode;
import com.ixmevio.suzhou.widget.banner.Banner;
import com.ixmevio.tihui.R;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.x;

/**
 * 这里是赛事的主页面
 */
public class TihuiMatchMainActivity extends SuZhouSafeActivity implements View.OnClickListener {


    private AutoLinearLayout li_match_yugao;
    private AutoLinearLayout li_match_outline;
    private Banner banner;
    private NoScrollListView lv_main;
    private String latitude;
    private String longitude;
    private String area_id;
    private ProgressDialog progressDialog;
    /**
     * Set by the worker thread just before it sends message 2. The handler and MyAdapter read it
     * only after that message arrives.
     */
    private TihuiHomeDao tihuiHomeDao;

    @Override
    protected void onCreateSafe(Bundle savedInstanceState) {
        onCreateSuper(savedInstanceState);
        setContentView(R.layout.tihui_match_layout);
        setBarTitle("赛事");

        // "-1" is the fallback when no area has been saved; initData turns it into "99" for the
        // request.
        area_id = getSharedPreferences("weizhi", Context.MODE_PRIVATE).getString("area_id", "-1");
        // Position is read once here and turned into strings by concatenation, so a later move is
        // not picked up by initData.
        latitude = "" + PositionManager.getInstance().getLatitude();
        longitude = "" + PositionManager.getInstance().getLongitude();

        progressDialog = DrawUtils.makeProgressDialog(this, "加载中...");
        li_match_yugao = (AutoLinearLayout) findViewById(R.id.li_match_yugao);
        li_match_outline = (AutoLinearLayout) findViewById(R.id.li_match_outline);
        banner = (Banner) findViewById(R.id.match_banner);
        banner.setBannerStyle(1);
        banner.setIndicatorGravity(6);
        banner.setDelayTime(5000);
        lv_main = (NoScrollListView) findViewById(R.id.lv_main);

        li_match_yugao.setOnClickListener(this);
        li_match_outline.setOnClickListener(this);


        initData();
    }

    public void initData() {

        // The dialog is closed in handler after whichever result code arrives.
        if (null != progressDialog)
            progressDialog.show();
        new SafeThread() {
            @Override
            public void runSafe() {
                try {
                    List<NameValuePair> params = new ArrayList<NameValuePair>();
                    params.add(new BasicNameValuePair("longitude", longitude));
                    params.add(new BasicNameValuePair("latitude", latitude));
                    // Example: nothing stored gives "-1", which is sent as "99"; a stored "12" is
                    // sent unchanged.
                    params.add(new BasicNameValuePair("area_id", "-1".equals(area_id) ? "99" : area_id));
                    String res = HttpUtils.post("http://api.server.example/match/mainPage", params, true);
                    if (res != null) {
                        try {
                            JSONObject jsonObject = new JSONObject(res);
                            // Status SUCCESS parses the whole reply and sends 2. Status -19 still
                            // sends 2 when matchList is present and non-null, else -1000. Any
                            // other status sends -1.
                            if (jsonObject.optInt(ConsCode.STATUSCODE,-1) == ConsCode.SUCCESS) {
                                Gson gson = new Gson();
                                tihuiHomeDao = gson.fromJson(res, TihuiHomeDao.class);
                                handler.sendEmptyMessage(2);
                            } else if(jsonObject.optInt(ConsCode.STATUSCODE,-1)==-19){
                                if (jsonObject.isNull("matchList")) {
                                    handler.sendEmptyMessage(-1000);
                                } else {
                                    Gson gson = new Gson();
                                    tihuiHomeDao = gson.fromJson(res, TihuiHomeDao.class);
                                    handler.sendEmptyMessage(2);
                                }
                            }else {
                                handler.sendEmptyMessage(-1);
                            }
                        } catch (JSONException e) {
                            handler.sendEmptyMessage(-1);

                        }
                    } else {
                        handler.sendEmptyMessage(-1);
                    }
                } catch (Exception e) {
                    // Null responses, malformed JSON and any other exception in the request or
                    // parsing also end as -1, so handler still closes the dialog.
                    handler.sendEmptyMessage(-1);
                }


            }
        }.start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.li_match_yugao:
                startActivity(new Intent(TihuiMatchMainActivity.this, TihuiMatchReportActivity.class));
                break;
            case R.id.li_match_outline:
                startActivity(new Intent(TihuiMatchMainActivity.this, TihuiMatchOutLineActivity.class));
                break;
        }
    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2:
                    // Banner and list are filled independently: a missing or empty banner list
                    // leaves the carousel untouched while matches can still be shown.
                    if (tihuiHomeDao.matche_banners != null) {
                        int sizes = tihuiHomeDao.matche_banners.size();
                        if (sizes > 0) {
                            banner.setImages(tihuiHomeDao.matche_banners, new Banner.OnLoadImageListener() {
                                @SuppressWarnings("unchecked")
                                @Override
                                public void OnLoadImage(ImageView view, Object path) {
                                    TihuiHomeDao.MatcheBannersBean listBean = (TihuiHomeDao.MatcheBannersBean) path;
                                    String img = listBean.banner_img;
                                    // Paths without "http" are prefixed with the file server base.
                                    // The check is case-insensitive and matches anywhere in the
                                    // string, so both http and https URLs pass as they are.
                                    // Example: "/img/a.jpg" becomes base + "/img/a.jpg".
                                    if (!img.toLowerCase().contains("http")) {
                                        img = "http://www.server.example/file" + img;
                                    }

                                    x.image().bind(view, img, DataApplication.getApp().imageOptions);

                                }
                            });
                            banner.setOnBannerClickListener(new Banner.OnBannerClickListener() {
                                @Override
                                public void OnBannerClick(View view, int position) {
                                     // Position is shifted down by one before indexing, so a click
                                     // reported as position 1 opens matche_banners.get(0).
                                     TihuiHomeDao.MatcheBannersBean matcheBannersBean = tihuiHomeDao.matche_banners.get(position - 1);
                                     Intent intent = new Intent(TihuiMatchMainActivity.this, TihuiMatchDetailActivity.class);
                                     intent.putExtra("id", matcheBannersBean.match_id);
                                     startActivity(intent);
                                }
                            });

                        }
                    }
                    // With no matches the list keeps whatever adapter it had; only the -1000 path
                    // clears it.
                    if (tihuiHomeDao.matchList != null && tihuiHomeDao.matchList.size() > 0) {
                        lv_main.setAdapter(new MyAdapter());
                        lv_main.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                // Row position indexes matchList directly, the same list MyAdapter
                                // draws from.
                                TihuiHomeDao.MatchListBean matchListBean = tihuiHomeDao.matchList.get(position);
                                Intent intent =new Intent(TihuiMatchMainActivity.this,TihuiMatchDetailActivity.class);
                                intent.putExtra("id",matchListBean.id);
                                startActivity(intent);
                            }
                        });
                    }
                    break;
                case -1:
                    ToastUtils.toast("加载失败，请稍后重试");
                    break;
                case -1000:
                    // -1000 comes only from status -19 without a matchList. The adapter is dropped
                    // so no stale rows stay on screen.
                    ToastUtils.toast("暂无数据");
                    if (lv_main != null) {
                        lv_main.setAdapter(null);
                    }
                    break;
            }
            // This also runs for -1, so a failure closes the dialog after its toast.
            if (null != progressDialog)
                progressDialog.dismiss();
        }
    };

    /**
     * Draws rows straight from tihuiHomeDao.matchList. It is created only after that list is known
     * to be non-null and non-empty, so getCount does not meet a null list.
     */
    class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return tihuiHomeDao.matchList.size();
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
            ViewHolder holder;
            // Rows are inflated once and their child views cached in a ViewHolder on the tag, so
            // recycled rows skip the inflate and lookups.
            if (convertView == null) {
                holder = new ViewHolder();

                convertView = LayoutInflater.from(TihuiMatchMainActivity.this).inflate(R.layout.tihui_match_list_item, parent, false);
                holder.iv_main = (ImageView) convertView.findViewById(R.id.iv_main);
                holder.tv_match_name = (TextView) convertView.findViewById(R.id.tv_match_name);
                holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
                holder.tv_num = (TextView) convertView.findViewById(R.id.tv_num);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            TihuiHomeDao.MatchListBean matchListBean = tihuiHomeDao.matchList.get(position);
            // Unlike the banner, row images get no base prefix, so banner_img is passed to the
            // loader as received.
            x.image().bind(holder.iv_main, matchListBean.banner_img, DataApplication.getApp().imageOptions);
            holder.tv_match_name.setText(matchListBean.title);
            holder.tv_time.setText(matchListBean.start_time);
            // Concatenated to a String because setText with an int would be taken as a string
            // resource id.
            holder.tv_num.setText("" + matchListBean.sign_num);

            // Runs on every bind, for recycled rows as well as new ones.
            AutoUtils.auto(convertView);

            return convertView;
        }
    }


    static class ViewHolder {
        ImageView iv_main;
        TextView tv_match_name;
        TextView tv_time;
        TextView tv_num;

    }

    @Override
    protected void onDestroy() {
        // Closes the loading dialog if the screen goes away before a result reaches handler.
        if (progressDialog != null) progressDialog.dismiss();
        super.onDestroy();
    }

}
