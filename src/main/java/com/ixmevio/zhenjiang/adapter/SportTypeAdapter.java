package com.ixmevio.zhenjiang.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ixmevio.tihui.R;
import com.ixmevio.zhenjiang.bean.SportTypeBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid of sport types. Tapping a cell hands its name back to the list that opened the grid
 * (RESULT_OK with the extra "type") and closes the grid.
 */
public class SportTypeAdapter extends ArrayAdapter<SportTypeBean> {

    private int resource;

    public SportTypeAdapter(Context context, int resource, List<SportTypeBean> objects) {
        // The catalogue is null until the start-up request has answered.
        super(context, resource, objects == null ? new ArrayList<SportTypeBean>() : objects);
        this.resource = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(resource, parent, false);
        }
        final SportTypeBean bean = getItem(position);
        TextView name = (TextView) convertView.findViewById(R.id.sport_type_name);
        name.setText(bean.getName());
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getContext() instanceof Activity) {
                    Activity activity = (Activity) getContext();
                    activity.setResult(Activity.RESULT_OK, new Intent().putExtra("type", bean.getName()));
                    activity.finish();
                }
            }
        });
        return convertView;
    }
}
