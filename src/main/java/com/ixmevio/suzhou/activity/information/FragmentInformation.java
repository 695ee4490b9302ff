/*
 * Shows a three-page ViewPager of news lists under a group of three radio buttons. initView must
 * run before initAction, because the listener reads the buttons and the pager that initView looks
 * up. Checking a button moves the pager to page 0, 1 or 2. Nothing here checks a button when the
 * pager is swiped.
 */
package com.ixmevio.suzhou.activity.information;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.ixmevio.tihui.R;

public class FragmentInformation extends Fragment {

    private RadioGroup radio_group;
    private RadioButton radioButton1;
    private RadioButton radioButton2;
    private RadioButton radioButton3;
    private ViewPager viewPager;
    private FragmentPagerAdapter adapter;

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them after a
     * configuration change or process restart.
     */
    public FragmentInformation() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_information, container, false);
        initView(view);
        initAction();
        return view;
    }

    private void initView(View view) {
        radio_group = (RadioGroup) view.findViewById(R.id.radio_group);
        radioButton1 = (RadioButton) view.findViewById(R.id.radioButton1);
        radioButton2 = (RadioButton) view.findViewById(R.id.radioButton2);
        radioButton3 = (RadioButton) view.findViewById(R.id.radioButton3);
        viewPager = (ViewPager) view.findViewById(R.id.view_pager);
        // The child fragment manager makes the page fragments belong to this fragment, so they
        // follow its lifecycle rather than the activity's.
        adapter = new InformationPageAdapter(getChildFragmentManager());
        viewPager.setAdapter(adapter);
    }

    private void initAction() {
        radio_group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // These are three separate checks on the checked id; an id that matches none of
                // them, such as -1 after the group is cleared, leaves the pager where it is.
                if (radioButton1.getId() == checkedId) {
                    viewPager.setCurrentItem(0);
                }
                if (radioButton2.getId() == checkedId) {
                    viewPager.setCurrentItem(1);
                }
                if (radioButton3.getId() == checkedId) {
                    viewPager.setCurrentItem(2);
                }
            }
        });
    }
}
