/*
 * Shows a five-column grid of members, of either a club or a topic depending on the flag extra,
 * and opens a user detail screen for the tapped member. The members are not passed in the intent.
 * Each branch reads a static list on ActivityUtil and indexes that same list on click, so the grid
 * and the click lookup stay aligned only while that list is unchanged.
 */
package com.ixmevio.suzhou.activity.tihuiclub;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ixmevio.com179.util.ActivityUtil;
import com.ixmevio.suzhou.activity.SuZhouSafeActivity;
import com.ixmevio.suzhou.activity.circle.SuzhouUserDetailActivity;
import com.ixmevio.suzhou.activity.tihuiclub.adapter.TihuiClubActionPlayerAdapter;
import com.ixmevio.suzhou.activity.tihuiclub.adapter.TihuiClubPlayerAdapter;
import com.ixmevio.tihui.R;

public class TihuiClubPlayerListActivity extends SuZhouSafeActivity {
    private RecyclerView rc_main;

    @Override
    protected void onCreateSafe(Bundle savedInstanceState) {
        onCreateSuper(savedInstanceState);
        setContentView(R.layout.tihui_club_player_list_layout);
        // Without a flag extra, 0 is used. The title tests for 0 but the branch below tests for 1,
        // so any other value gives the topic title with the club member list.
        int flag = getIntent().getIntExtra("flag", 0);
        setBarTitle(flag == 0 ? "俱乐部成员" : "话题成员");
        rc_main = (RecyclerView) findViewById(R.id.rc_main);
        // Five cells per row, scrolling vertically.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 5, GridLayoutManager.VERTICAL, false);
        rc_main.setLayoutManager(gridLayoutManager);
        if (flag == 1) {
            TihuiClubActionPlayerAdapter tihuiClubActionPlayerAdapter = new TihuiClubActionPlayerAdapter(this, ActivityUtil.actionusers);
            rc_main.setAdapter(tihuiClubActionPlayerAdapter);
            tihuiClubActionPlayerAdapter.setItemClickListener(new TihuiClubActionPlayerAdapter.OnclickListener() {
                @Override
                public void click(View v) {
                    // The adapter position of the tapped cell is used directly as an index into
                    // actionusers.
                    int position = rc_main.getChildAdapterPosition(v);
                    TihuiClubActionDetailDao.UsersBean usersBean = ActivityUtil.actionusers.get(position);
                    Intent intent = new Intent(TihuiClubPlayerListActivity.this, SuzhouUserDetailActivity.class);
                    // Null strings are sent as "", so the detail screen never receives a null
                    // extra. sex goes as text, as the detail screen reads it.
                    intent.putExtra("birthday", usersBean.birthday == null ? "" : usersBean.birthday);
                    intent.putExtra("nickname", usersBean.nickname == null ? "" : usersBean.nickname);
                    intent.putExtra("sex", usersBean.sex + "");
                    intent.putExtra("tel", usersBean.tel == null ? "" : usersBean.tel);
                    intent.putExtra("head_img", usersBean.head_img == null ? "" : usersBean.head_img);
                    startActivity(intent);
                }
            });
        } else {
            // Club members come from ActivityUtil.users, whose entries are
            // TihuiClubDetailDao.UsersBean rather than the action detail type.
            TihuiClubPlayerAdapter tihuiClubPlayerAdapter = new TihuiClubPlayerAdapter(this, ActivityUtil.users);
            rc_main.setAdapter(tihuiClubPlayerAdapter);
            tihuiClubPlayerAdapter.setItemClickListener(new TihuiClubPlayerAdapter.OnclickListener() {
                @Override
                public void click(View v) {
                    int position = rc_main.getChildAdapterPosition(v);
                    TihuiClubDetailDao.UsersBean usersBean = ActivityUtil.users.get(position);
                    Intent intent = new Intent(TihuiClubPlayerListActivity.this, SuzhouUserDetailActivity.class);
                    // Same extras and null handling as the topic branch, so the detail screen
                    // reads both alike.
                    intent.putExtra("birthday", usersBean.birthday == null ? "" : usersBean.birthday);
                    intent.putExtra("nickname", usersBean.nickname == null ? "" : usersBean.nickname);
                    intent.putExtra("sex", usersBean.sex + "");
                    intent.putExtra("tel", usersBean.tel == null ? "" : usersBean.tel);
                    intent.putExtra("head_img", usersBean.head_img == null ? "" : usersBean.head_img);
                    startActivity(intent);
                }
            });
        }
    }
}
