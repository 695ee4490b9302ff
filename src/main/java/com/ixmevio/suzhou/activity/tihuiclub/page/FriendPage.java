/*
 * Builds a friends screen: a header titled 好友 (friends) with its icon hidden, a search field, and
 * two rows that open the club list and the circle list. Submitting the search field from the
 * keyboard starts a search activity with the trimmed query, while both rows route their taps
 * through the shared onClick.
 */
package com.ixmevio.suzhou.activity.tihuiclub.page;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.ixmevio.com179.layout.HeaderLayout;
import com.ixmevio.com179.myview.ClearEditText;
import com.ixmevio.com179.util.StringUtils;
import com.ixmevio.com179.util.ToastUtils;
import com.ixmevio.suzhou.activity.circle.TihuiCircleListActivity;
import com.ixmevio.suzhou.activity.tihuiclub.FriendSearchListActivity;
import com.ixmevio.suzhou.activity.tihuiclub.TihuiClubListActivity;
import com.ixmevio.suzhou.autolayout.AutoLinearLayout;
import com.ixmevio.tihui.R;

public class FriendPage extends Fragment implements View.OnClickListener
{
    /**
     * Kept as a field so the editor-action listener can read the current query when the search key
     * is pressed.
     */
    private ClearEditText et_search;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        View view = View.inflate(getActivity(), R.layout.tihui_friend_page, null);
        HeaderLayout default_header = (HeaderLayout) view.findViewById(R.id.default_header);
        default_header.setBarTitle("好友");
        // INVISIBLE rather than GONE keeps the icon's space in the header layout.
        default_header.getIv().setVisibility(View.INVISIBLE);
        AutoLinearLayout ll_circle = (AutoLinearLayout) view.findViewById(R.id.ll_circle);
        AutoLinearLayout ll_club = (AutoLinearLayout) view.findViewById(R.id.ll_club);
        et_search = (ClearEditText) view.findViewById(R.id.et_search);
        et_search.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                // Only the keyboard search action is handled. A query that is empty after trimming
                // shows a prompt toast instead of opening the search; otherwise the trimmed text
                // goes to FriendSearchListActivity as the filter extra.
                if (actionId == EditorInfo.IME_ACTION_SEARCH)
                {//点击了搜索
                    if (StringUtils.isEmpty(et_search.getText().toString().trim()))
                        ToastUtils.toast("请输入搜索内容");
                    else
                    {
                        Intent intent = new Intent(getActivity(), FriendSearchListActivity.class);
                        intent.putExtra("filter", et_search.getText().toString().trim());
                        startActivity(intent);
                    }
                }
                // Returns false on every path, including a handled search, so the event is not
                // marked consumed and the editor's default handling still runs.
                return false;
            }
        });
        ll_circle.setOnClickListener(this);
        ll_club.setOnClickListener(this);
        return view;

    }


    @Override
    public void onClick(View v)
    {
        // Routes by view id; only the club and circle rows are registered with this listener, and
        // each opens its own list activity.
        switch (v.getId())
        {
            case R.id.ll_club:
                startActivity(new Intent(getActivity(), TihuiClubListActivity.class));
                break;
            case R.id.ll_circle:
                startActivity(new Intent(getActivity(), TihuiCircleListActivity.class));

                break;
        }
    }

}
