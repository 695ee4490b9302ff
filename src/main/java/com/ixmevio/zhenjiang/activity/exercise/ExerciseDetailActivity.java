/*
 * Shows the details of one exercise place that arrives as a Parcelable Intent extra, and offers
 * two actions: dialing the instructor and navigating to the place. Callers build the Intent with
 * generateIntent, which stores the bean under EXERCISE_DETAIL. onCreateSafe reads the bean back
 * before it binds the views and fills them. Tapping the location row asks for a single location
 * fix. On success it passes the current position and the place's coordinates to NavUtil.nav.
 */
package com.ixmevio.zhenjiang.activity.exercise;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.ixmevio.com179.base.SafeActivity;
import com.ixmevio.com179.util.ToastUtils;
import com.ixmevio.suzhou.util.MyLocation;
import com.ixmevio.suzhou.util.NavUtil;
import com.ixmevio.tihui.R;
import com.ixmevio.zhenjiang.bean.ExercisePlaceBean;
import com.ixmevio.zhenjiang.utils.ImageLoadUtil;

public class ExerciseDetailActivity extends SafeActivity {
    /**
     * Extra key used by both generateIntent (writer) and getIntentData (reader), so the two always
     * agree on where the bean is stored.
     */
    private static final String EXERCISE_DETAIL = "EXERCISE_DETAIL";
    /**
     * The place shown on this screen; set once from the launching Intent and read again by both
     * click handlers at the moment of the tap.
     */
    private ExercisePlaceBean bean;
    private ImageView avatar;
    private TextView name;
    private TextView location;
    private LinearLayout locationContainer;
    private TextView manager;
    private TextView phone;
    private LinearLayout phoneContainer;
    private TextView introduction;

    @Override
    protected void onCreateSafe(Bundle savedInstanceState) {
        onCreateSuper(savedInstanceState);
        setContentView(R.layout.activity_exercise_detail);
        // Must run before loadExerciseDetail, which reads bean directly; bindComponents must also
        // come first, because loadExerciseDetail writes into the bound views.
        getIntentData();
        setBarTitle("晨晚练点");
        bindComponents();
        loadExerciseDetail();
    }

    /**
     * 绑定视图组件
     */
    private void bindComponents() {
        avatar = (ImageView) findViewById(R.id.exercise_avatar);
        name = (TextView) findViewById(R.id.exercise_name);
        location = (TextView) findViewById(R.id.exercise_location);
        locationContainer = (LinearLayout) findViewById(R.id.location_container);
        manager = (TextView) findViewById(R.id.exercise_manager);
        phone = (TextView) findViewById(R.id.manager_phone);
        phoneContainer = (LinearLayout) findViewById(R.id.phone_container);
        introduction = (TextView) findViewById(R.id.exercise_intro);
    }

    /**
     * 初化详情信息
     */
    private void loadExerciseDetail() {
        // Fills every view from the bean, then wires the two rows; the listeners read bean when
        // tapped rather than copying values now.
        ImageLoadUtil.loadImage(bean.getHead_image_url(), avatar);
        name.setText(bean.getTitle());
        location.setText(bean.getLocation());
        manager.setText(bean.getInstructor_name());
        phone.setText(bean.getInstructor_phone());
        introduction.setText(bean.getShop_describe());

        phoneContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_DIAL opens the dialer with the number filled in but does not place the
                // call itself.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + bean.getInstructor_phone()));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });

        locationContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A fresh client is made on each tap, and setOnceLocation(true) asks it for a
                // single fix rather than continuous updates.
                final AMapLocationClient mLocationClient = new AMapLocationClient(ExerciseDetailActivity.this);
                AMapLocationClientOption option = new AMapLocationClientOption()
                        .setOnceLocation(true);
                mLocationClient.setLocationOption(option);
                mLocationClient.setLocationListener(new AMapLocationListener() {
                    @Override
                    public void onLocationChanged(AMapLocation aMapLocation) {
                        // The client is stopped and destroyed on its first callback, success or
                        // failure, so each tap's client lives for exactly one result.
                        mLocationClient.stopLocation();
                        mLocationClient.onDestroy();
                        // An AMap error code of 0 means a valid fix; a null location or any other
                        // code only shows the failure toast.
                        if (aMapLocation != null && aMapLocation.getErrorCode() == 0) {
                            // MyLocation takes longitude before latitude, then a label and a
                            // second string left empty here.
                            MyLocation start = new MyLocation(aMapLocation.getLongitude(),
                                    aMapLocation.getLatitude(),
                                    "我的位置","");
                            MyLocation end = new MyLocation(bean.getLongitude(),
                                    bean.getLatitude(), bean.getTitle(), "");
                            NavUtil.nav(ExerciseDetailActivity.this, start, end);
                        } else {
                            ToastUtils.toast("定位失败");
                        }
                    }
                });
                mLocationClient.startLocation();
            }
        });
    }

    /**
     * 解析意图数据
     */
    private void getIntentData() {
        // Expects the Activity to be started with an Intent from generateIntent, since
        // loadExerciseDetail dereferences bean without a check.
        bean = getIntent().getParcelableExtra(EXERCISE_DETAIL);
    }

    /**
     * 生成意图，启动此活动
     */
    public static Intent generateIntent(Context context, ExercisePlaceBean bean) {
        // The bean travels as a Parcelable extra and is read back with getParcelableExtra under
        // the same key.
        Intent intent = new Intent(context, ExerciseDetailActivity.class);
        intent.putExtra(EXERCISE_DETAIL, bean);
        return intent;
    }
}
