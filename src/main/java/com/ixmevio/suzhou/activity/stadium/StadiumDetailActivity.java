/*
 * Shows one stadium's details. The screen first fills the address, phone and introduction from
 * intent extras, then fetches the full detail by stadium_id on a background thread. The handler
 * then draws the main image and the list of fields on the UI thread. The downloaded
 * SuzhouStadiumFieldDao is shared by the handler, the adapter, the location click and onRestart,
 * so those parts only have data once message 6 has been handled. The "flags" preferences record
 * whether the load succeeded and which field row was opened last, and onRestart uses that row
 * index to raise the row's visit count.
 */
package com.ixmevio.suzhou.activity.stadium;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.ixmevio.com179.application.DataApplication;
import com.ixmevio.com179.base.SafeActivity;
import com.ixmevio.com179.base.SafeThread;
import com.ixmevio.com179.layout.HeaderLayout;
import com.ixmevio.com179.myview.NoScrollListView;
import com.ixmevio.com179.util.DrawUtils;
import com.ixmevio.com179.util.HttpUtils;
import com.ixmevio.com179.util.StringUtils;
import com.ixmevio.com179.util.ToastUtils;
import com.ixmevio.suzhou.activity.index.train.SuZhouTrainListActivity;
import com.ixmevio.suzhou.activity.stadium.stadiumcalendar.CalendarActivity;
import com.ixmevio.suzhou.amap.PoiActivity;
import com.ixmevio.tihui.R;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnClickListener itself, so the coupon, phone, location and all-training views
 * registered in onCreateSafe share the one onClick switch.
 */
public class StadiumDetailActivity extends SafeActivity implements View.OnClickListener {
    private Button bt_all_train;
    private ImageView iv_main;
    private TextView tv_jianjie;
    private NoScrollListView nslv_suzhou_stadium_list;
    private String name;
    private LinearLayout ll_suzhou_stadium_phone;
    private TextView tv_suzhou_stadium_coupons;
    private TextView tv_suzhou_stadium_phone;
    private LinearLayout rt_suzhou_train_detail_location;
    private TextView tv_suzhou_stadium_location;
    private String stadium_id;
    private MyAdapter adapter;
    private SharedPreferences flags;
    private SuzhouStadiumFieldDao suzhouStadiumFieldDao;
    private ProgressDialog pg;
    /**
     * Created on the main thread, so its messages run on the UI thread where views may be touched;
     * the worker thread sends message codes here instead of updating views itself.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Marks the load as failed in the shared preferences and tells the user.
                case -1:
                    flags.edit().putBoolean("flag", false).apply();
                    ToastUtils.toast(getApplicationContext(), "获取数据失败！");
                    break;
                case 6:
                    //设置场馆主图
                    if (!StringUtils.isEmpty(suzhouStadiumFieldDao.stadium.img)) {
                        // Image paths without "http" in any letter case count as relative and get
                        // the file base address prepended, so "/upload/a.jpg" is loaded from that
                        // base plus "/upload/a.jpg".
                        if (!suzhouStadiumFieldDao.stadium.img.toLowerCase().contains("http")) {
                            ImageLoader.getInstance().displayImage("http://www.sportsite.example/file" + suzhouStadiumFieldDao.stadium.img, iv_main, DataApplication.getApp().options);
                        } else {
                            ImageLoader.getInstance().displayImage(suzhouStadiumFieldDao.stadium.img, iv_main, DataApplication.getApp().options);
                        }
                        iv_main.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    } else {
                        iv_main.setImageResource(R.drawable.replace);
                    }
                    // Server values replace the header text only when the caller passed no name;
                    // when a name came with the intent, the intent's address, phone and
                    // introduction stay on screen.
                    if (name.equals("")) {
                        tv_suzhou_stadium_location.setText(suzhouStadiumFieldDao.stadium.address);
                        tv_suzhou_stadium_phone.setText(suzhouStadiumFieldDao.stadium.phone);
                        tv_jianjie.setText("简介：" + suzhouStadiumFieldDao.stadium.introduce);
                        setBarTitle(suzhouStadiumFieldDao.stadium.name);

                    }
                    // The adapter is built only after the detail is stored, because each of its
                    // methods reads suzhouStadiumFieldDao.
                    adapter = new MyAdapter();
                    nslv_suzhou_stadium_list.setAdapter(adapter);
                    nslv_suzhou_stadium_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            Intent intent = new Intent(StadiumDetailActivity.this, StadiumPlaceActivity.class);
                            // The clicked position indexes stadiumField directly, which matches
                            // the order getItem and getView use.
                            SuzhouStadiumFieldDao.StadiumFieldBean stadiumFieldBean = suzhouStadiumFieldDao.stadiumField.get(position);
                            intent.putExtra("id", "" + stadiumFieldBean.id);
                            intent.putExtra("stadium_id", "" + stadiumFieldBean.stadium_id);
                            intent.putExtra("position", stadiumFieldBean.position);
                            intent.putExtra("phone", stadiumFieldBean.phone);
                            intent.putExtra("name", stadiumFieldBean.name);
                            // Saves the tapped row index so onRestart can increase that row's
                            // visit count when the user comes back.
                            flags.edit().putInt("ids", position).apply();
                            startActivity(intent);
                        }
                    });
                    flags.edit().putBoolean("flag", true).apply();
                    break;
            }
            if (pg != null)
                pg.dismiss();
        }
    };

    @Override
    protected void onCreateSafe(Bundle savedInstanceState) {
        onCreateSuper(savedInstanceState);
        setContentView(R.layout.suzhou_stadum_detail);
        // Mode 0 is MODE_PRIVATE; the same preferences file is written by the handler, the worker
        // thread and onRestart.
        flags = getSharedPreferences("flags", 0);
        bt_all_train = (Button) findViewById(R.id.bt_all_train);
        iv_main = (ImageView) findViewById(R.id.iv_main);
        tv_jianjie = (TextView) findViewById(R.id.tv_jianjie);
        nslv_suzhou_stadium_list = (NoScrollListView) findViewById(R.id.nslv_suzhou_stadium_list);
        tv_suzhou_stadium_coupons = (TextView) findViewById(R.id.tv_suzhou_stadium_coupons);
        ll_suzhou_stadium_phone = (LinearLayout) findViewById(R.id.ll_suzhou_stadium_phone);
        tv_suzhou_stadium_phone = (TextView) findViewById(R.id.tv_suzhou_stadium_phone);
        rt_suzhou_train_detail_location = (LinearLayout) findViewById(R.id.rt_suzhou_train_detail_location);
        tv_suzhou_stadium_location = (TextView) findViewById(R.id.tv_suzhou_stadium_location);
        ll_suzhou_stadium_phone.setOnClickListener(this);
        bt_all_train.setOnClickListener(this);
        rt_suzhou_train_detail_location.setOnClickListener(this);
        tv_suzhou_stadium_coupons.setOnClickListener(this);
        // mHeaderLayout must be found before initRightImage below adds the calendar button to it.
        mHeaderLayout = (HeaderLayout) findViewById(getBarHead());
        // The dialog is created here and shown by getStadiumDetailsO once loading starts.
        pg= DrawUtils.makeProgressDialog(this);

        mHeaderLayout.initRightImage(R.drawable.cand_01, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // stadium_id is read from the intent further down, but a click can only arrive
                // after onCreateSafe has finished, so the field is set by then.
                Intent intent = new Intent(StadiumDetailActivity.this, CalendarActivity.class);
                intent.putExtra("id", stadium_id);
                startActivity(intent);
            }
        });
        //获取传递过来的数据
        Intent intent = getIntent();
        stadium_id = intent.getStringExtra("stadium_id");
        String phone = intent.getStringExtra("phone");
        name = intent.getStringExtra("name");
        String introduce = intent.getStringExtra("introduce");
        String position = intent.getStringExtra("position");
        int couponStatus = intent.getIntExtra("couponStatus", 0);
        if (("" + couponStatus).equals("")) {
            couponStatus = 0;
        }
        // Missing extras become empty strings so setText and the name.equals check in the handler
        // never see null; an empty name also lets the server data fill the header later.
        if (position == null){
            position="";
        }
        if (phone == null) {
            phone = "";
        }
        if (stadium_id == null) {
            stadium_id = "";
        }
        if (name == null) {
            name = "";
        }
        if (introduce == null) {
            introduce = "";
        }
        // setOnClickListener above makes the view clickable, so disabling must come after it; a
        // zero or absent couponStatus greys the coupon entry and blocks its click.
        if (couponStatus == 0) {
            tv_suzhou_stadium_coupons.setTextColor(getResources().getColor(R.color.gray));
            tv_suzhou_stadium_coupons.setClickable(false);
        }
        tv_suzhou_stadium_location.setText(position);
        tv_suzhou_stadium_phone.setText(phone);
        tv_jianjie.setText("简介：" + introduce);
        findViewById(R.id.arrow_relat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the introduction between one collapsed line and unlimited lines,
                // swapping the arrow icon to match.
                if (tv_jianjie.getMaxLines()==1){
                    tv_jianjie.setMaxLines(Integer.MAX_VALUE);
                    ((ImageView)findViewById(R.id.arrow_buttom)).setImageDrawable(getResources().getDrawable(R.drawable.top_arrow));
                }else{
                    ((ImageView)findViewById(R.id.arrow_buttom)).setImageDrawable(getResources().getDrawable(R.drawable.buttom_arrow));
                    tv_jianjie.setMaxLines(1);
                }
            }
        });
        // The title starts as the passed name; the handler replaces it with the server name only
        // when this is empty.
        setBarTitle(name);
        // Started last, after every view and extra is set, because the handler writes to these
        // views.
        getStadiumDetailsO();
    }

    //获取场馆详情
    private void getStadiumDetailsO() {
        // Shown before the thread starts; the handler dismisses it whichever message arrives.
        if (pg!=null)
        pg.show();
        // The network call runs off the UI thread. The success path posts 6 to the handler.
        // Failures toast through toastOnUI and post 0 so the handler still dismisses the dialog.
        new SafeThread() {
            @Override
            protected void runSafe() {
                try {
                    List<NameValuePair> params = new ArrayList<NameValuePair>();
                    params.add(new BasicNameValuePair("stadium_id", stadium_id));
                    String urlString = HttpUtils.post("http://app.sportsite.example/stadium/getDetail", params, true);
                    if (!StringUtils.isEmpty(urlString)) {
                        // statusCode is compared as text, so a JSON value of 0 or "0" both count
                        // as success.
                        if ("0".equals(new JSONObject(urlString).get("statusCode").toString())) {
                            Gson gson = new Gson();
                            // The field is assigned before message 6 is sent, so the handler reads
                            // the new object.
                            suzhouStadiumFieldDao = gson.fromJson(urlString, SuzhouStadiumFieldDao.class);
                            handler.sendEmptyMessage(6);
                        } else {
                            flags.edit().putBoolean("flag", false).apply();
                            ToastUtils.toastOnUI(StadiumDetailActivity.this, "服务器返回为空");
                            handler.sendEmptyMessage(0);
                        }
                    } else {
                        flags.edit().putBoolean("flag", false).apply();
                        ToastUtils.toastOnUI(StadiumDetailActivity.this, "服务器异常");
                        handler.sendEmptyMessage(0);
                    }
                } catch (JSONException e) {
                    flags.edit().putBoolean("flag", false).apply();
                    ToastUtils.toastOnUI(StadiumDetailActivity.this, "解析异常");
                    handler.sendEmptyMessage(0);
                }
            }
        }.start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_suzhou_stadium_coupons://优惠券
                Intent intent2 = new Intent(StadiumDetailActivity.this, SuZhouReceivedCoupons.class);
                intent2.putExtra("id", stadium_id);
                startActivity(intent2);
                break;
            case R.id.ll_suzhou_stadium_phone://电话
                // Strips dashes, keeps the part before the first "/", then splits on spaces:
                // "0512-1234 5678/9" becomes ["05121234", "5678"], two numbers, so a chooser
                // opens; "0512-12345678" becomes one entry and is dialled directly.
                final String[] numbers = tv_suzhou_stadium_phone.getText().toString().replace("-", "").split("/")[0].split(" ");
                if (numbers.length > 1) {
                    final List<Map<String, Object>> list = new ArrayList<>();
                    for (int i = 0; i < numbers.length; i++) {
                        // Fragments shorter than three characters, such as the empty strings left
                        // by double spaces, are kept out of the chooser.
                        if (numbers[i].length() >= 3) {
                            Map<String, Object> map = new HashMap<>();
                            map.put("phone", numbers[i]);
                            list.add(map);
                        }
                    }
                    // A cancel entry is always appended last, and the dialog listener treats the
                    // final index as cancel and dials nothing.
                    Map<String, Object> map = new HashMap<>();
                    map.put("phone", "取消");
                    list.add(map);
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setIcon(R.drawable.ic_launcher);
                    builder.setTitle("请选择要拨打的号码：");
                    SimpleAdapter adapter = new SimpleAdapter(this, list, R.layout.simple_phone_list_item, new String[]{"phone"}, new int[]{R.id.phone_item});
                    builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (which != list.size() - 1) {
                                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + list.get(which).get("phone")));
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                            }
                        }
                    });
                    builder.show();
                } else {
                    // One entry, including an empty phone text that splits to [""], opens the
                    // dialer straight away without a chooser.
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + numbers[0]));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }

                break;
            case R.id.rt_suzhou_train_detail_location://地址

                Intent intent = new Intent(this, PoiActivity.class);
                // Nothing happens until the detail has loaded; a latitude of exactly 0 shows a
                // toast about bad coordinates instead of opening the map.
                if (suzhouStadiumFieldDao!=null&&suzhouStadiumFieldDao.stadium!=null){
                    if (suzhouStadiumFieldDao.stadium.latitude!=0d){
                        intent.putExtra("latitude",suzhouStadiumFieldDao.stadium.latitude);
                        intent.putExtra("longitude",suzhouStadiumFieldDao.stadium.longitude);
                        intent.putExtra("name", suzhouStadiumFieldDao.stadium.name);
                        startActivity(intent);
                    }else {
                        ToastUtils.toast("服务器数据异常，经纬度不正确");
                    }
                }

                break;
            case R.id.bt_all_train://查看全部培训

                Intent intent1 = new Intent(StadiumDetailActivity.this, SuZhouTrainListActivity.class);
                intent1.putExtra("stadiumId", stadium_id);
                intent1.putExtra("flag", 0);
                startActivity(intent1);
                break;
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Reads the key "flags" and the row index saved by the item click, increments that row's
        // in-memory visit count, refreshes the list, then clears the key so one return counts
        // once.
        boolean flag = flags.getBoolean("flags", false);
        if (flag) {
            int id = flags.getInt("ids", 0);
            suzhouStadiumFieldDao.stadiumField.get(id).access_amount++;
            adapter.notifyDataSetChanged();
            flags.edit().putBoolean("flags", false).apply();
        }
    }

    class MyAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // A null stadiumField counts as an empty list.
            return suzhouStadiumFieldDao.stadiumField == null ? 0 : suzhouStadiumFieldDao.stadiumField.size();
        }

        @Override
        public Object getItem(int position) {
            return suzhouStadiumFieldDao.stadiumField.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // ViewHolder caches the child views on first inflation so recycled rows skip the
            // findViewById lookups.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.suzhou_sss_list_item, null, false);
                holder.iv_suzhou_list_item_coupons = (ImageView) convertView.findViewById(R.id.iv_suzhou_list_item_coupons);
                holder.iv_suzhou_list_item_img = (ImageView) convertView.findViewById(R.id.iv_suzhou_list_item_img);
                holder.tv_suzhou_list_item_name = (TextView) convertView.findViewById(R.id.tv_suzhou_list_item_name);
                holder.tv_suzhou_list_item_visitor = (TextView) convertView.findViewById(R.id.tv_suzhou_list_item_visitor);
                holder.tv_suzhou_list_item_location = (TextView) convertView.findViewById(R.id.tv_suzhou_list_item_location);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            SuzhouStadiumFieldDao.StadiumFieldBean stadiumFieldBean = suzhouStadiumFieldDao.stadiumField.get(position);
            holder.tv_suzhou_list_item_name.setText(stadiumFieldBean.name);
            if (("" + stadiumFieldBean.price).equals("")) {
                holder.tv_suzhou_list_item_visitor.setText("0.00元起");
            } else {
                holder.tv_suzhou_list_item_visitor.setText(stadiumFieldBean.price + "元起");
            }
            // Shows access_amount, the value onRestart increments.
            holder.tv_suzhou_list_item_location.setText("访问量：" + stadiumFieldBean.access_amount);
            if (!StringUtils.isEmpty(stadiumFieldBean.imgs)) {
                if (!stadiumFieldBean.imgs.toLowerCase().contains("http"))
                    ImageLoader.getInstance().displayImage("http://www.sportsite.example/file" + stadiumFieldBean.imgs, holder.iv_suzhou_list_item_img, DataApplication.getApp().options);
                else {
                    ImageLoader.getInstance().displayImage(stadiumFieldBean.imgs, holder.iv_suzhou_list_item_img, DataApplication.getApp().options);
                }
                holder.iv_suzhou_list_item_img.setScaleType(ImageView.ScaleType.CENTER_CROP);
            } else {
                // Cancels any load still pending for a recycled view, so an earlier row's image
                // cannot overwrite the placeholder.
                ImageLoader.getInstance().cancelDisplayTask(holder.iv_suzhou_list_item_img);
                holder.iv_suzhou_list_item_img.setImageResource(R.drawable.replace);
            }
            return convertView;
        }

        class ViewHolder {
            ImageView iv_suzhou_list_item_img, iv_suzhou_list_item_coupons;
            TextView tv_suzhou_list_item_name;
            TextView tv_suzhou_list_item_visitor;
            TextView tv_suzhou_list_item_location;
        }
    }

}
