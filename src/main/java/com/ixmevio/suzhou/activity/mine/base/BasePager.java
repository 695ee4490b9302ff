/*
 * Abstract base for a pager. The constructor stores the caller's context, activity, type string
 * and progress dialog, then builds the layout by calling initView. Subclass field initializers
 * have not run yet when initView is called.
 */
package com.ixmevio.suzhou.activity.mine.base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.view.View;

public abstract class BasePager {
    public Context context;
    public Activity activity;
    public View view;
    public String type;
    public ProgressDialog progressDialog;

    /**
     * 构造函数 外界只需要传递数据，构造函数里面帮我们执行 <br/>
     * 在构造函数的时候直接初始化布局
     */
    public BasePager(Context context, Activity activity, String type,ProgressDialog progressDialog) {
        this.context = context;
        this.activity = activity;
        this.type = type;
        this.progressDialog = progressDialog;

        view = initView();
    }

    /**
     * 获取数据
     */
    public void getData() {}
    /**
     * 初始化视图
     * @return 布局
     */
    public abstract View initView();
}
