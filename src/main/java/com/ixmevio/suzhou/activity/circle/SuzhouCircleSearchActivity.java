package com.ixmevio.suzhou.activity.circle;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.ixmevio.com179.base.SafeActivity;
import com.ixmevio.com179.myview.ClearEditText;
import com.ixmevio.com179.util.ActivityUtil;
import com.ixmevio.com179.util.StringUtils;
import com.ixmevio.com179.util.ToastUtils;
import com.ixmevio.tihui.R;

/**
 * Circle search: the user types part of a circle's name, and the matching circles are listed by
 * SuzhouSearchListActivity (extras filter, ctype and mytype). This screen stays underneath while
 * the results are open and is registered in ActivityUtil, because the circle detail reports its
 * changes to it.
 */
public class SuzhouCircleSearchActivity extends SafeActivity {

    private ClearEditText search_cet;

    @Override
    protected void onCreateSafe(Bundle savedInstanceState) {
        onCreateSuper(savedInstanceState);
        setContentView(R.layout.suzhou_circle_search);
        ActivityUtil.suzhouCircleSearchActivity = this;
        setBarTitle("搜索圈子");

        search_cet = (ClearEditText) findViewById(R.id.search_cet);
        search_cet.setHintTextColor(Color.GRAY);
        search_cet.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    search();
                    return true;
                }
                return false;
            }
        });
        findViewById(R.id.tv_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search();
            }
        });
    }

    private void search() {
        String words = search_cet.getText().toString().trim();
        if (StringUtils.isEmpty(words)) {
            ToastUtils.toast("请输入圈子名称");
            return;
        }
        Intent intent = new Intent(this, SuzhouSearchListActivity.class);
        intent.putExtra("filter", words);
        intent.putExtra("ctype", "");
        intent.putExtra("mytype", words);
        startActivity(intent);
    }

    /**
     * Called by the circle detail after a join, exit or dissolve. This screen keeps no circle rows
     * of its own (the results list updates itself), so there is nothing to change here.
     */
    public void OnDataChange(int flag, String thing, String from) {
    }

    @Override
    protected void onDestroy() {
        if (ActivityUtil.suzhouCircleSearchActivity == this) {
            ActivityUtil.suzhouCircleSearchActivity = null;
        }
        super.onDestroy();
    }
}
