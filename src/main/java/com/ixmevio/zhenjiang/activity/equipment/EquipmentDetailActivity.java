/*
 * Shows one piece of equipment passed in through the Intent and loads the items at that site.
 * generateIntent packs an EquipmentBean that onCreateSafe reads back; loadEquipmentDetail fills
 * the header from it, makes the location row start a one-shot location fix followed by navigation,
 * and fetches the item list on a background thread. That thread posts its outcome to handler,
 * which builds a horizontal RecyclerView from the parsed list and closes the progress dialog.
 * dataitems is shared by handler and adapter and is replaced only inside handler.
 */
package com.ixmevio.zhenjiang.activity.equipment;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.ixmevio.com179.base.SafeActivity;
import com.ixmevio.com179.base.SafeHandler;
import com.ixmevio.com179.base.SafeThread;
import com.ixmevio.com179.util.DrawUtils;
import com.ixmevio.com179.util.HttpUtils;
import com.ixmevio.com179.util.StringUtils;
import com.ixmevio.com179.util.ToastUtils;
import com.ixmevio.suzhou.util.ConsCode;
import com.ixmevio.suzhou.util.MyLocation;
import com.ixmevio.suzhou.util.NavUtil;
import com.ixmevio.tihui.R;
import com.ixmevio.zhenjiang.bean.EquipmentBean;
import com.ixmevio.zhenjiang.bean.ExerciseEquipmentBean;
import com.ixmevio.zhenjiang.utils.GsonUtil;
import com.ixmevio.zhenjiang.utils.ImageLoadUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class EquipmentDetailActivity extends SafeActivity {
    /**
     * The extra key shared by generateIntent and getIntentData; both must use the same key for the
     * bean to arrive.
     */
    private static final String EQUIPMENT_DETAIL = "EQUIPMENT_DETAIL";
    private EquipmentBean bean;
    private ImageView avatar;
    private TextView name,location;
    private LinearLayout locationContainer;
    private TextView introduction;
    private RecyclerView equipmentList;
    private EquipmentItemAdapter adapter;
    /**
     * Starts empty, so the adapter would report 0 items until a successful reply replaces it.
     */
    private List<ExerciseEquipmentBean> dataitems = new ArrayList<>();//数据集合
    private ProgressDialog mypdialog;//加载中对话框

    /**
     * what 250 carries the raw JSON of a successful reply. what -1 marks an empty reply, a failure
     * status or unparsable JSON and only closes the dialog.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new SafeHandler() {
        @Override
        public void handleMessageSafe(Message msg) {
            switch (msg.what) {
                case 250:
                    // The raw reply is parsed here, on the handler side, into a response wrapper
                    // whose list becomes the adapter's data.
                    dataitems = GsonUtil.GsonToResponseBean(ExerciseEquipmentBean.class, ((String) msg.obj)).getList();
                    adapter = new EquipmentItemAdapter();
                    // Each success sets a new horizontal layout manager and a fresh adapter,
                    // replacing whatever a previous reply installed.
                    equipmentList.setLayoutManager(new LinearLayoutManager(EquipmentDetailActivity.this, LinearLayoutManager.HORIZONTAL, false));
                    equipmentList.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                    break;
            }
            // This sits outside the switch, so it runs for every message and closes the dialog on
            // both outcomes.
            if (mypdialog != null) {
                mypdialog.dismiss();
            }
        }
    };

    /**
     * getIntentData must run before loadEquipmentDetail, which reads bean. The dialog is created
     * before loading so it can be shown.
     */
    @Override
    protected void onCreateSafe(Bundle savedInstanceState) {
        onCreateSuper(savedInstanceState);
        setContentView(R.layout.activity_equipment_detail);
        getIntentData();
        setBarTitle("健身器材");
        bindComponents();
        mypdialog = DrawUtils.makeProgressDialog(this);
        loadEquipmentDetail();

    }

    private void bindComponents() {
        avatar = (ImageView) findViewById(R.id.equipment_avatar);
        name = (TextView) findViewById(R.id.equipment_name);
        location = (TextView) findViewById(R.id.equipment_location);
        locationContainer = (LinearLayout) findViewById(R.id.location_container);
        introduction = (TextView) findViewById(R.id.equipment_intro);
        equipmentList = (RecyclerView) findViewById(R.id.equipment_list);
    }

    private void loadEquipmentDetail() {
        if (null != mypdialog) {
            mypdialog.show();
        }
        // The header comes straight from the Intent bean; only the item list waits for the
        // network.
        ImageLoadUtil.loadImage(bean.getHead_image_url(), avatar);
        name.setText(bean.getEquipment_title());
        location.setText(bean.getLocation());
        introduction.setText(bean.getEquipment_describe());
        locationContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //定位然后跳转高德
                final AMapLocationClient locationClient = new AMapLocationClient(EquipmentDetailActivity.this);
                AMapLocationClientOption locationOption = new AMapLocationClientOption();
                //获取一次定位结果：该方法默认为false。
                locationOption.setOnceLocation(true);
                locationClient.setLocationOption(locationOption);
                locationClient.setLocationListener(new AMapLocationListener() {
                    @Override
                    public void onLocationChanged(AMapLocation aMapLocation) {
                        // The client is stopped and released on its first callback, whether or not
                        // the fix worked, so each tap creates and disposes of its own client.
                        locationClient.stopLocation();
                        locationClient.onDestroy();
                        // Error code 0 marks a usable fix. The destination coordinates are stored
                        // as strings on the bean, and Double.parseDouble throws on null or
                        // non-numeric text.
                        if (aMapLocation != null && aMapLocation.getErrorCode() == 0) {
                            NavUtil.nav(EquipmentDetailActivity.this, new MyLocation(aMapLocation.getLongitude(), aMapLocation.getLatitude(), "我的位置", ""),
                                    new MyLocation(Double.parseDouble(bean.getLongitude()), Double.parseDouble(bean.getLatitude()), bean.getEquipment_title(), ""));
                        } else {
                            ToastUtils.toast("定位失败");
                        }
                    }
                });
                locationClient.startLocation();
            }
        });
        new SafeThread() {
            @Override
            public void runSafe() {

                // The path ends in "/1-1000-" followed by the bean id, e.g. id 42 gives
                // ".../equipment/getListByPath/1-1000-42".
                String result = HttpUtils
                        .get("http://api.sports-portal.example" + "/equipment/getListByPath" + "/1-1000-" + bean.getId(), true);

                if (StringUtils.isEmpty(result)) {
                    handler.sendEmptyMessage(-1);
                } else {
                    try {
                        JSONObject obj = new JSONObject(result);
                        // optInt yields 0 when statusCode is absent, so such a reply takes the
                        // failure branch unless SUCCESS is 0.
                        int statusCode = obj.optInt("statusCode");
                        if (statusCode == ConsCode.SUCCESS) {
                            Message msg = new Message();
                            msg.what = 250;
                            // The unparsed text is passed on, so the JSON is parsed twice: once
                            // here for the status, once in handler for the list.
                            msg.obj = result;
                            handler.sendMessage(msg);
                        } else {
                            handler.sendEmptyMessage(-1);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        handler.sendEmptyMessage(-1);
                    }
                }
            }
        }.start();
    }

    private void getIntentData() {
        // If the activity starts without this extra, bean is null and loadEquipmentDetail fails on
        // its first use of it.
        bean = getIntent().getParcelableExtra(EQUIPMENT_DETAIL);

    }

    /**
     * Builds the only Intent shape this activity reads: the bean under EQUIPMENT_DETAIL.
     */
    public static Intent generateIntent(Context context, EquipmentBean bean) {
        Intent intent = new Intent(context, EquipmentDetailActivity.class);
        intent.putExtra(EQUIPMENT_DETAIL, bean);
        return intent;
    }

    public class EquipmentItemVH extends RecyclerView.ViewHolder {
        TextView name, number;

        public EquipmentItemVH(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.name);
            number = (TextView) itemView.findViewById(R.id.number);
        }
    }

    public class EquipmentItemAdapter extends RecyclerView.Adapter<EquipmentItemVH> {
        @Override
        public EquipmentItemVH onCreateViewHolder(ViewGroup parent, int viewType) {
            return new EquipmentItemVH(LayoutInflater.from(EquipmentDetailActivity.this).inflate(R.layout.equipment_detail_item, parent, false));
        }

        @Override
        public void onBindViewHolder(EquipmentItemVH holder, int position) {
            holder.name.setText(dataitems.get(position).getEquipment_name());
            // Concatenation with an empty string turns the count into text before it is passed to
            // setText.
            holder.number.setText("" + dataitems.get(position).getSum());
        }

        @Override
        public int getItemCount() {
            // Reports 0 for a null list so the RecyclerView asks for no rows.
            return dataitems == null ? 0 : dataitems.size();
        }
    }

}
