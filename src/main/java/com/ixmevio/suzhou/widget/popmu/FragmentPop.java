/*
 * setData copies the choices into a list owned by the fragment. onCreateView wraps that same list
 * in an ArrayAdapter, and a row click looks its text up in that list by position before passing
 * both to the SetFlip callback.
 */
package com.ixmevio.suzhou.widget.popmu;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * One drop-down menu: a list of choices. Tapping a row reports its position and text to the
 * {@link SetFlip} set with {@link #SetOnItemClick(SetFlip)}.
 */
public class FragmentPop extends Fragment {

    private final List<String> data = new ArrayList<>();
    private SetFlip setFlip;

    public FragmentPop() {
    }

    public void setData(List<String> data) {
        // The caller's list is copied, so later changes to it do not reach the menu.
        this.data.clear();
        this.data.addAll(data);
    }

    public void SetOnItemClick(SetFlip setFlip) {
        this.setFlip = setFlip;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView listView = new ListView(getActivity());
        listView.setBackgroundColor(Color.WHITE);
        // The adapter reads the fragment's own list, so the row positions match the indexes used
        // in the click handler.
        listView.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, data));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (setFlip != null) {
                    // Does nothing when no callback has been set.
                    setFlip.onFilter(position, data.get(position));
                }
            }
        });
        return listView;
    }

    public interface SetFlip {
        void onFilter(int position, String tag);
    }
}
