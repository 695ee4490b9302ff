/*
 * Shows the user's collections in five tabs, each held by its own fragment in the fra_coll
 * container. The venue fragment is added once at startup. The other four are created only the
 * first time their radio button is chosen, and an isFirstN flag records that. From then on
 * switchContent hides the current fragment and adds or shows the chosen one, so each fragment
 * stays alive and keeps its state while hidden, and mContent always points at the visible one.
 */
package com.ixmevio.suzhou.activity.mine;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.ixmevio.com179.base.SafeActivity;
import com.ixmevio.suzhou.activity.mine.base.BasePager;
import com.ixmevio.suzhou.activity.mine.collec.MatchFra;
import com.ixmevio.suzhou.activity.mine.collec.NewsFra;
import com.ixmevio.suzhou.activity.mine.collec.StadiumFra;
import com.ixmevio.suzhou.activity.mine.collec.TicketFra;
import com.ixmevio.suzhou.activity.mine.collec.TrainFra;
import com.ixmevio.tihui.R;

import java.util.List;

/**
 * <p>类描述：我的收藏界面</p>
 */
public class SuzhouMyCollectionActivity extends SafeActivity implements View.OnClickListener {

    private ListView lv_mycollection;
    private Button bt_gosomewhere;
    private RadioGroup rg_coll_type;
    private StadiumFra stadiumFra;
    private TicketFra ticketFra;
    private TrainFra trainFra;
    private NewsFra newsFra;
    private MatchFra matchFra;
    private View view;
    private FragmentManager fragmentManager;
    private Fragment mContent;
    private FragmentTransaction fragmentTransaction;
    private ProgressDialog pg;
    List<BasePager> list;


    //点击单选条目之后，会被初始化
    boolean isFirst2 = true;
    boolean isFirst3 = true;
    boolean isFirst4 = true;
    boolean isFirst5 = true;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreateSafe(Bundle savedInstanceState) {
        super.onCreateSuper(savedInstanceState);
        setContentView(R.layout.suzhou_mycpollection_layout);
        bt_gosomewhere = (Button) findViewById(R.id.bt_gosomewhere);
        rg_coll_type = (RadioGroup) findViewById(R.id.rg_coll_type);
        //初始化单选条目中的第一个fragment
        stadiumFra = new StadiumFra();
        mContent = stadiumFra;
        fragmentManager = getFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();
        // Added directly rather than through switchContent, because nothing is shown yet to hide.
        fragmentTransaction.add(R.id.fra_coll, stadiumFra).commit();
        // This runs before the listener below is set, so checking the first button does not call
        // switchContent a second time for the fragment just added.
        rg_coll_type.check(R.id.rb_01);
        setBarTitle("我的收藏");

        rg_coll_type.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    //场馆
                    case R.id.rb_01:
                        switchContent(mContent, stadiumFra);
                        break;
                    case R.id.rb_02:
                        if (isFirst2) {
                            ticketFra = new TicketFra();
                            switchContent(mContent, ticketFra);
                            isFirst2 = false;
                        } else {
                            switchContent(mContent, ticketFra);
                        }
                        break;
                    case R.id.rb_03:
                        if (isFirst3) {
                            trainFra = new TrainFra();
                            switchContent(mContent, trainFra);
                            isFirst3 = false;
                        } else {
                            switchContent(mContent, trainFra);
                        }
                        break;
                    case R.id.rb_04:
                        if (isFirst4) {
                            newsFra = new NewsFra();
                            switchContent(mContent, newsFra);
                            isFirst4 = false;
                        } else {
                            switchContent(mContent, newsFra);
                        }
                        break;
                    case R.id.rb_05:
                        if (isFirst5) {
                            matchFra = new MatchFra();
                            switchContent(mContent, matchFra);
                            isFirst5 = false;
                        } else {
                            switchContent(mContent, matchFra);
                        }
                        break;
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }
    }

    /**
     * Choosing the fragment that is already showing does nothing, because the transaction is never
     * committed. Otherwise the target is added the first time and only shown on later visits, so
     * no fragment is added twice. mContent is updated before the commit and stays in step with
     * what is visible.
     */
    public void switchContent(Fragment from, Fragment to) {
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        if (mContent != to) {
            mContent = to;
            if (!to.isAdded()) {    // 先判断是否被add过
                fragmentTransaction.hide(from).add(R.id.fra_coll, to).commit(); // 隐藏当前的fragment，add下一个到Activity中
            } else {
                fragmentTransaction.hide(from).show(to).commit(); // 隐藏当前的fragment，显示下一个
            }
        }
    }
}
