/*
 * Hosts five order-list fragments in one frame and switches which one is visible from a radio
 * group. On first creation it adds all five under fixed tags and shows only allOrderFrg. On
 * recreation it looks them up by those tags instead. Each tab change shows one fragment and hides
 * the rest, so none is ever removed. The tag strings used when adding must match those used in the
 * lookups, or the casts and hide calls get null.
 */
package com.ixmevio.suzhou.activity.mine.myorder;

import android.os.Bundle;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.ixmevio.suzhou.activity.SuZhouSafeActivity;
import com.ixmevio.tihui.R;

public class SuZhouOrderActivity extends SuZhouSafeActivity {
    private RadioGroup rg_order_type;
    AllOrderFrg allOrderFrg;
    NotPayFrg notPayFrg;
    NotSpendFrg notSpendFrg;
    ToEvaluateFrg toEvaluateFrg;
    UnsubscribeFrg unsubscribeFrg ;

    @Override
    protected void onCreateSafe(Bundle savedInstanceState) {
        // The base setup runs before the layout is set.
        onCreateSuper(savedInstanceState);
        setContentView(R.layout.suzhou_myorder);
        rg_order_type = (RadioGroup) findViewById(R.id.rg_order_type);
        RadioButton rb_01 = (RadioButton) findViewById(R.id.rb_01);

        // Checked before the listener below is attached, so this does not trigger a fragment
        // switch.
        rb_01.setChecked(true);
        // After recreation the fragment manager has already re-added the fragments, so they are
        // found by tag rather than created again, which would stack duplicates in the frame.
        if (savedInstanceState!=null){
            allOrderFrg =(AllOrderFrg)getSupportFragmentManager().findFragmentByTag("allOrderFrg");
            notPayFrg = (NotPayFrg)getSupportFragmentManager().findFragmentByTag("notPayFrg");
            notSpendFrg =(NotSpendFrg)getSupportFragmentManager().findFragmentByTag("notSpendFrg");
            toEvaluateFrg =(ToEvaluateFrg)getSupportFragmentManager().findFragmentByTag("toEvaluateFrg");
            unsubscribeFrg = (UnsubscribeFrg)getSupportFragmentManager().findFragmentByTag("unsubscribeFrg");
            // The restored screen always shows allOrderFrg, matching rb_01 being checked above;
            // commitAllowingStateLoss does not throw if state was already saved.
            getSupportFragmentManager().beginTransaction().hide(toEvaluateFrg).hide(unsubscribeFrg).hide(notPayFrg).hide(notSpendFrg).show(allOrderFrg).commitAllowingStateLoss();

        }else {
            allOrderFrg =new AllOrderFrg();
            notPayFrg =new NotPayFrg();
            notSpendFrg = new NotSpendFrg();
            toEvaluateFrg = new ToEvaluateFrg();
            unsubscribeFrg =new UnsubscribeFrg();
            // All five are added at once and four are hidden. Hidden fragments still create their
            // views, so each starts its first request here, not when its tab is first shown.
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.suzhou_order_frame,allOrderFrg,"allOrderFrg")
                    .add(R.id.suzhou_order_frame,notPayFrg,"notPayFrg")
                    .add(R.id.suzhou_order_frame,toEvaluateFrg,"toEvaluateFrg")
                    .add(R.id.suzhou_order_frame,notSpendFrg,"notSpendFrg")
                    .add(R.id.suzhou_order_frame,unsubscribeFrg,"unsubscribeFrg")
                    .hide(toEvaluateFrg)
                    .hide(notPayFrg)
                    .hide(notSpendFrg)
                    .hide(unsubscribeFrg)
                    .show(allOrderFrg).commitAllowingStateLoss();


        }

        rg_order_type.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId){
                    case R.id.rb_01:
                        // Showing one fragment and hiding the other four keeps every list's loaded
                        // pages and scroll position between tab switches.
                        getSupportFragmentManager().beginTransaction()
                                .show(allOrderFrg).hide(notPayFrg).hide(notSpendFrg).hide(toEvaluateFrg).hide(unsubscribeFrg).commitAllowingStateLoss();
                        break;
                    case R.id.rb_02:
                        getSupportFragmentManager().beginTransaction()
                                .hide(allOrderFrg).show(notPayFrg).hide(notSpendFrg).hide(toEvaluateFrg).hide(unsubscribeFrg).commitAllowingStateLoss();
                        break;
                    case R.id.rb_03:
                        getSupportFragmentManager().beginTransaction()
                                .hide(allOrderFrg).hide(notPayFrg).show(notSpendFrg).hide(toEvaluateFrg).hide(unsubscribeFrg).commitAllowingStateLoss();
                        break;
                    case R.id.rb_04:
                        getSupportFragmentManager().beginTransaction()
                                .hide(allOrderFrg).hide(notPayFrg).hide(notSpendFrg).show(toEvaluateFrg).hide(unsubscribeFrg).commitAllowingStateLoss();
                        break;
                    case R.id.rb_05:
                        getSupportFragmentManager().beginTransaction()
                                .hide(allOrderFrg).hide(notPayFrg).hide(notSpendFrg).hide(toEvaluateFrg).show(unsubscribeFrg).commitAllowingStateLoss();
                        break;
                    default:
                        break;
                }
            }
        });
    }
}
