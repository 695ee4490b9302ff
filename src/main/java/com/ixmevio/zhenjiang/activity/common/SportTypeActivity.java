/*
 * Shows the sport types in a grid. onCreateSafe sets the layout and title, binds the GridView,
 * then gives it a SportTypeAdapter over the list held by DataApplication. bindComponents must run
 * before paintUI, which uses gridView.
 */
package com.ixmevio.zhenjiang.activity.common;

import android.os.Bundle;
import android.widget.GridView;

import com.ixmevio.com179.application.DataApplication;
import com.ixmevio.suzhou.activity.SuZhouSafeActivity;
import com.ixmevio.tihui.R;
import com.ixmevio.zhenjiang.adapter.SportTypeAdapter;

public class SportTypeActivity extends SuZhouSafeActivity {
    private GridView gridView;
    private SportTypeAdapter simpAdapter;

    @Override
    protected void onCreateSafe(Bundle savedInstanceState) {
        super.onCreateSuper(savedInstanceState);
        setContentView(R.layout.activity_sport_type);
        setBarTitle("项目类型");
        bindComponents();
        paintUI();
    }

    private void paintUI() {
        // Each cell uses sport_type_item, and the data is taken from the application rather than
        // requested here.
        simpAdapter = new SportTypeAdapter(this, R.layout.sport_type_item,
                DataApplication.getSportTypeBeans());
        gridView.setAdapter(simpAdapter);
    }

    /**
     * 绑定组件
     */
    private void bindComponents() {
        gridView = (GridView) findViewById(R.id.grid_view);
    }
}
