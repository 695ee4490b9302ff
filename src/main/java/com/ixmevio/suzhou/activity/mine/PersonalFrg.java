/*
 * Personal-center fragment with three entries: a settings text that opens the logout settings
 * screen, a register button and a login button. Each launch is followed by the same slide
 * animation on the main activity. Registration is started for a result with request code 100. A
 * 101 result carries a phone number that onActivityResult keeps, and the login screen receives it
 * as the phone extra.
 */
package com.ixmevio.suzhou.activity.mine;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.ixmevio.com179.activity.system.LoginoutSetActivity;
import com.ixmevio.com179.util.ActivityUtil;
import com.ixmevio.tihui.R;

public class PersonalFrg extends Fragment implements View.OnClickListener {
    private TextView tv_loginoutset;
    Button bt_person_regi, bt_person_log;
    private String phoneNum;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.personcenter_activity, container, false);
        bt_person_regi = (Button) view.findViewById(R.id.bt_person_regi);
        bt_person_log = (Button) view.findViewById(R.id.bt_person_log);
        tv_loginoutset = (TextView) view.findViewById(R.id.tv_loginoutset);

        tv_loginoutset.setOnClickListener(this);
        bt_person_log.setOnClickListener(this);
        bt_person_regi.setOnClickListener(this);
        return view;

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_loginoutset:
                getActivity().startActivity(new Intent(getActivity(), LoginoutSetActivity.class));
                // The transition is set right after the launch so it applies to that launch; it is
                // called on the stored main activity, not on getActivity().
                ActivityUtil.suZhouMainActivity.overridePendingTransition(R.anim.login_in, R.anim.login_out);
                break;
            //注册跳转到注册界面
            case R.id.bt_person_regi:
                Intent intent = new Intent(getActivity(), SuZhouRegisterActivity.class);
                getActivity().startActivityForResult(intent, 100);

                ActivityUtil.suZhouMainActivity.overridePendingTransition(R.anim.login_in, R.anim.login_out);

                break;
            case R.id.bt_person_log:
                Intent intent2 = new Intent(getActivity(), SuzhouLoginActivity.class);
                // Before any 101 result phoneNum is null, so an empty string is sent.
                intent2.putExtra("phone", phoneNum == null ? "" : phoneNum);
                getActivity().startActivity(intent2);
                ActivityUtil.suZhouMainActivity.overridePendingTransition(R.anim.login_in, R.anim.login_out);
                break;
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only result code 101 updates the phone; any other code keeps the previous value.
        if (resultCode == 101) {
            phoneNum = data.getStringExtra("phone");
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
