/*
 * Lists the stadium fields matching a search and opens StadiumPlaceActivity for the tapped one.
 * onCreateSafe reads the search words and type from the intent and calls getList. getList posts
 * them to the field list service on a worker thread and parses the reply into placeListEntry. Back
 * on the UI thread it sets ListAdapter, which builds its rows from placeListEntry, and then shows
 * either the list with a click handler or the empty view. An empty reply or unparsable JSON leaves
 * the screen with no adapter set.
 */
package com.ixmevio.suzhou.activity.stadium.place;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixmevio.com179.application.DataApplication;
import com.ixmevio.com179.base.SafeActivity;
import com.ixmevio.com179.util.HttpUtils;
import com.ixmevio.com179.util.StringUtils;
import com.ixmevio.suzhou.activity.stadium.StadiumPlaceActivity;
import com.ixmevio.suzhou.autolayout.utils.AutoUtils;
import com.ixmevio.tihui.R;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class SuzhouBookItemSearchListActivity extends SafeActivity
{

    private ListView lv_main;
    /**
     * Parsed search reply. It is written on the worker thread before the UI runnable is posted,
     * then read by ListAdapter and the click handler.
     */
    private PlaceListEntry placeListEntry;
    private String words, id;
    private LinearLayout tv_empty;

    @Override
    protected void onCreateSafe(Bundle savedInstanceState)
    {
        onCreateSuper(savedInstanceState);
        setContentView(R.layout.suzhou_filed_search_layout);
        lv_main = (ListView) findViewById(R.id.lv_main);
        tv_empty = (LinearLayout) findViewById(R.id.line_empty);

        Intent intewnt = getIntent();
        words = intewnt.getStringExtra("words");
        id = intewnt.getStringExtra("type");
        // A missing type is sent to the service as an empty string.
        if (id == null)
        {
            id = "";
        }
        setBarTitle("搜索结果");
        getList();
    }

    public void getList()
    {

        new Thread()
        {
            @Override
            public void run()
            {
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("type", id));
                params.add(new BasicNameValuePair("words", words));

                String urlString = HttpUtils.post("http://booking.example/stadium/getFieldList", params);
                if (!StringUtils.isEmpty(urlString))
                {
                    Gson gson = new Gson();
                    try
                    {
                        placeListEntry = gson.fromJson(urlString, PlaceListEntry.class);
                    } catch (JsonParseException e)
                    {
                        // Unparsable JSON ends the thread with no change to the screen.
                        return;
                    }

                    // Views may only be changed on the UI thread, so binding happens in this
                    // runnable.
                    runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            // The adapter is set before the emptiness check, so an empty result
                            // still gets an adapter with zero rows.
                            lv_main.setAdapter(new ListAdapter());

                            if (placeListEntry.getStadiumField().getList() != null
                                    && placeListEntry.getStadiumField().getList().size() > 0)
                            {
                                tv_empty.setVisibility(View.GONE);
                                lv_main.setVisibility(View.VISIBLE);
                                lv_main.setOnItemClickListener(new AdapterView.OnItemClickListener()
                                {
                                    @Override
                                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l)
                                    {
                                        Intent intent = new Intent(SuzhouBookItemSearchListActivity.this, StadiumPlaceActivity.class);
                                        // Row i matches list entry i, because getView binds entry
                                        // i at position i.
                                        PlaceListEntry.StadiumFieldBean.ListBean listBean = placeListEntry.getStadiumField()
                                                .getList().get(i);
                                        // Ids are passed as strings, e.g. id 12 becomes "12".
                                        intent.putExtra("id", listBean.getId() + "");
                                        intent.putExtra("stadium_id", listBean.getStadium_id() + "");
                                        startActivity(intent);
                                    }
                                });
                            }else{
                                tv_empty.setVisibility(View.VISIBLE);
                                lv_main.setVisibility(View.GONE);
                            }
                        }
                    });

                }
            }
        }.start();
    }


    class ListAdapter extends BaseAdapter
    {
        @Override
        public int getCount()
        {
            // Zero rows while nothing has loaded or when the reply holds no list.
            return placeListEntry == null || placeListEntry.getStadiumField().getList() == null ? 0 : placeListEntry.getStadiumField()
                    .getList().size();
        }

        @Override
        public Object getItem(int i)
        {
            // The position stands in for both the item and its id.
            return i;
        }

        @Override
        public long getItemId(int i)
        {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup)
        {
            ViewHolder holder;
            if (view == null)
            {
                holder = new ViewHolder();
                view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.suzhou_sss_list_item, null, false);
                holder.iv_suzhou_list_item_coupons = (ImageView) view.findViewById(R.id.iv_suzhou_list_item_coupons);
                holder.iv_suzhou_list_item_img = (ImageView) view.findViewById(R.id.iv_suzhou_list_item_img);
                holder.tv_suzhou_list_item_name = (TextView) view.findViewById(R.id.tv_suzhou_list_item_name);
                holder.tv_suzhou_list_item_visitor = (TextView) view.findViewById(R.id.tv_suzhou_list_item_visitor);
                holder.tv_suzhou_list_item_location = (TextView) view.findViewById(R.id.tv_suzhou_list_item_location);

                // AutoUtils is applied only when a row is first inflated; recycled rows were
                // already passed through it.
                AutoUtils.auto(view);

                view.setTag(holder);
            } else
            {
                holder = (ViewHolder) view.getTag();
            }

            PlaceListEntry.StadiumFieldBean.ListBean listBean = placeListEntry.getStadiumField()
                    .getList().get(i);
            // A price that StringUtils reports as empty shows 0.00元起, and the null check below
            // does the same for null. Any other price gets the 元起 suffix, e.g. "25" shows 25元起.
            if (StringUtils.isEmpty(listBean.getPrice()))
            {
                holder.tv_suzhou_list_item_visitor.setText("0.00" + "元起");
            } else
            {
                holder.tv_suzhou_list_item_visitor.setText(listBean.getPrice() == null ? "0.00元起" : listBean.getPrice() + "元起");
            }
            holder.tv_suzhou_list_item_name.setText(listBean.getName());
            holder.tv_suzhou_list_item_location.setText(listBean.getPosition());
            // Loads the image through the shared ImageLoader with the application's display
            // options.
            ImageLoader.getInstance().displayImage(listBean.getImgs(), holder.iv_suzhou_list_item_img,
                    DataApplication.getApp().options);
            return view;
        }
    }

    /**
     * Holds a row's views so findViewById runs only once per inflated row.
     */
    static class ViewHolder
    {
        ImageView iv_suzhou_list_item_coupons, iv_suzhou_list_item_img;
        TextView tv_suzhou_list_item_name, tv_suzhou_list_item_visitor, tv_suzhou_list_item_location;
    }
}
