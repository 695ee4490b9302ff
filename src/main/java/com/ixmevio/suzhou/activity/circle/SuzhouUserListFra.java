/*
 * Shows the members of one circle as a paged list with pull-to-refresh and load-more, and keeps a
 * member-count TextView in step with the server's total. Requests run on background SafeThreads
 * that post the raw JSON body to the handler, which parses it with Gson on the main thread and
 * either builds a new adapter or appends to the held model. The fields myflag, needClear and
 * pageNumber are shared between the list callbacks and the handler: a refresh resets them to page
 * 1, a load-more advances the page and appends. onCreate inflates the view and fires the first
 * request, and resetData triggers a separate unpaged reload.
 */
package com.ixmevio.suzhou.activity.circle;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixmevio.com179.application.DataApplication;
import com.ixmevio.com179.base.SafeThread;
import com.ixmevio.com179.myview.AutoListView;
import com.ixmevio.com179.myview.CircularImage;
import com.ixmevio.com179.util.ActivityUtil;
import com.ixmevio.com179.util.HttpUtils;
import com.ixmevio.com179.util.StringUtils;
import com.ixmevio.com179.util.ToastUtils;
import com.ixmevio.suzhou.util.ConsCode;
import com.ixmevio.tihui.R;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.xutils.x;

public class SuzhouUserListFra extends Fragment implements AutoListView.OnRefreshListener, AutoListView.OnLoadListener {
    private View view;
    private AutoListView iv_main;
    private MyAdapter myAdapter;
    /**
     * True until a page has been shown; while true, a page reply builds a new adapter and wires
     * row clicks instead of appending.
     */
    private boolean myflag = true;
    /**
     * 1-based page sent as pn; the page size is fixed at 10 in getData.
     */
    private int pageNumber = 1;
    private CircleDetaUserDao circleDetaUserDao;
    /**
     * When true, the next page reply replaces circleDetaUserDao instead of only being appended.
     */
    private boolean needClear = true;
    String circleid;
    TextView textView;
    private LinearLayout id_circle_no;

    /**
     * Used when the framework recreates the fragment; circleid then comes from the arguments and
     * textView from the Activity.
     */
    public SuzhouUserListFra() {

    }

    /**
     * circleid also goes in the arguments, which Android hands back to the instance that it
     * recreates through the no-arg constructor; that instance finds the count's TextView in its
     * Activity when its view is asked for.
     */
    public SuzhouUserListFra(String cilrleid, TextView tv_num) {
        this.circleid = cilrleid;
        this.textView = tv_num;
        Bundle arguments = new Bundle();
        arguments.putString("circleid", cilrleid);
        setArguments(arguments);
    }

    // 0: refresh, 1: load next page, 2: page data loaded, 3: reset data loaded, -1: server error
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                // Refresh: back to page 1, with the reply marked to replace the data and rebuild
                // the adapter.
                case 0:
                    iv_main.onRefreshComplete();
                    myflag = true;
                    needClear = true;
                    pageNumber = 1;
                    getData();
                    break;
                case 1:
                    // Load more: keep the rows already held and ask for the next page, e.g. page 2
                    // after the first ten rows.
                    iv_main.onLoadComplete();
                    needClear = false;
                    pageNumber = pageNumber + 1;
                    getData();
                    break;

                case -1:
                    ToastUtils.toast("服务器异常");

                    break;
                case 2:
                    // A first or refreshed reply empties the old model's list and replaces the
                    // model with the parsed page.
                    if (needClear) {
                        if (circleDetaUserDao != null) {
                            circleDetaUserDao.page.list.clear();
                        }
                        circleDetaUserDao = new Gson().fromJson((String) msg.obj, CircleDetaUserDao.class);
                    }
                    if (myflag) {
                        myAdapter = new MyAdapter();
                        // A missing or empty list shows the id_circle_no placeholder in place of
                        // the list.
                        if (circleDetaUserDao.page.list != null && circleDetaUserDao.page.list.size() > 0) {
                            textView.setText("成员：" + circleDetaUserDao.page.totalRow + "人");
                            id_circle_no.setVisibility(View.GONE);
                            iv_main.setVisibility(View.VISIBLE);
                            iv_main.setPageSize(circleDetaUserDao.page.totalRow);
                            iv_main.setResultSize(circleDetaUserDao.page.list.size());
                            iv_main.setAdapter(myAdapter);
                            iv_main.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    try {
                                        // The click position is shifted down by one before the
                                        // list lookup; an out-of-range index or any other failure
                                        // is swallowed, so the tap does nothing.
                                        CircleDetaUserDao.PageBean.ListBean Bean = circleDetaUserDao.page.list.get(position - 1);
                                        startActivity(userCard(getActivity(), Bean));
                                    }catch (Exception e){

                                    }
                                }
                            });


                        } else {
                            id_circle_no.setVisibility(View.VISIBLE);
                            iv_main.setVisibility(View.GONE);

                        }
                        // Later page replies take the append branch until a refresh sets myflag
                        // again.
                        myflag = false;
                    } else {
                        // Append: the new page's rows are added to the held list and redrawn, e.g.
                        // 10 held rows plus a page of 10 gives a result size of 20 against
                        // totalRow.
                        CircleDetaUserDao dao = new Gson().fromJson((String) msg.obj, CircleDetaUserDao.class);

                        circleDetaUserDao.page.list.addAll(dao.page.list);

                        myAdapter.notifyDataSetChanged();
                        iv_main.setPageSize(circleDetaUserDao.page.totalRow);
                        textView.setText("成员：" + circleDetaUserDao.page.totalRow + "人");
                        iv_main.setResultSize(circleDetaUserDao.page.list.size());


                    }
                    break;
                case 3:
                    // Reset reply: replaces the model and sets a fresh adapter, or shows the
                    // placeholder when the list is empty.
                    circleDetaUserDao = new Gson().fromJson((String) msg.obj, CircleDetaUserDao.class);
                    if (circleDetaUserDao.page.list != null && circleDetaUserDao.page.list.size() > 0) {
                        id_circle_no.setVisibility(View.GONE);
                        iv_main.setVisibility(View.VISIBLE);
                        iv_main.setPageSize(circleDetaUserDao.page.totalRow);
                        textView.setText("成员：" + circleDetaUserDao.page.totalRow + "人");
                        iv_main.setResultSize(circleDetaUserDao.page.list.size());
                        myAdapter = new MyAdapter();
                        iv_main.setAdapter(myAdapter);

                    } else {
                        id_circle_no.setVisibility(View.VISIBLE);
                        iv_main.setVisibility(View.GONE);

                    }

                    break;

                default:
                    break;
            }


        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // circleid is read from the arguments, not the constructor field, so a recreated instance
        // still has it.
        circleid = getArguments().getString("circleid");
        // Inflated once here; onCreateView returns this same view object.
        view = View.inflate(getActivity(), R.layout.my_circle_fra, null);
        // Publishes this instance through a static field of ActivityUtil.
        ActivityUtil.suzhouUserListFra = this;
        Button bt_go = (Button) view.findViewById(R.id.bt_go);
        bt_go.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActivityUtil.suZhouMainActivity.goMain();
            }
        });
        id_circle_no = (LinearLayout) view.findViewById(R.id.id_circle_no);
        iv_main = (AutoListView) view.findViewById(R.id.iv_main);
        iv_main.setOnRefreshListener(this);
        iv_main.setOnLoadListener(this);
        // First request: pageNumber is 1 and needClear and myflag are true, so the reply builds
        // the list from scratch.
        getData();
    }

    /**
     * Reloads the members with one unpaged request whose reply is handled as message 3.
     */
    public void resetData() {
        getResetData();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Falls back to the Activity's tv_chengyuan view when no TextView was passed in, as after
        // recreation.
        if (textView == null) textView = (TextView) getActivity().findViewById(R.id.tv_chengyuan);
        return view;
    }

    /**
     * Posts circleId, pn and ps on a background thread and forwards the body as message 2 only
     * when statusCode equals ConsCode.SUCCESS; an empty body, another status or an exception just
     * shows a toast and leaves the list as it is.
     */
    private void getData() {
        new SafeThread() {
            @Override
            protected void runSafe() {
                List<NameValuePair> params = new ArrayList<>();
                try {
                    params.add(new BasicNameValuePair("circleId", circleid));
                    params.add(new BasicNameValuePair("pn", pageNumber + ""));
                    params.add(new BasicNameValuePair("ps", "10"));
                    final String urlString = HttpUtils.post("http://api.example/circle/getUserList", params);

                    if (!StringUtils.isEmpty(urlString)) {
                        JSONObject jsonObject = new JSONObject(urlString);
                        int statusCode = jsonObject.optInt("statusCode");
                        if (statusCode == ConsCode.SUCCESS) {
                            Message obtain = Message.obtain();
                            obtain.what = 2;
                            obtain.obj = urlString;
                            handler.sendMessage(obtain);
                        } else {
                            ToastUtils.toastOnUI(getActivity(), "加载失败");
                        }

                    } else {
                        ToastUtils.toastOnUI(getActivity(), "服务器异常");
                    }
                } catch (Exception e) {
                    ToastUtils.toastOnUI(getActivity(), "解析异常");
                }
            }
        }.start();
    }

    /**
     * Same request without pn and ps; every failure path sends -1 so the handler shows the
     * server-error toast.
     */
    private void getResetData() {
        new SafeThread() {
            @Override
            protected void runSafe() {
                List<NameValuePair> params = new ArrayList<>();
                try {
                    params.add(new BasicNameValuePair("circleId", circleid));
                    final String urlString = HttpUtils.post("http://api.example/circle/getUserList", params);

                    if (!StringUtils.isEmpty(urlString)) {
                        JSONObject jsonObject = new JSONObject(urlString);
                        int statusCode = jsonObject.optInt("statusCode");
                        if (statusCode == ConsCode.SUCCESS) {
                            Message obtain = Message.obtain();
                            obtain.what = 3;
                            obtain.obj = urlString;
                            handler.sendMessage(obtain);
                        } else {
                            handler.sendEmptyMessage(-1);
                        }

                    } else {
                        handler.sendEmptyMessage(-1);
                    }
                } catch (Exception e) {
                    handler.sendEmptyMessage(-1);
                }
            }
        }.start();
    }


    @Override
    public void onLoad() {
        loadData(1);
    }

    @Override
    public void onRefresh() {
        loadData(0);
    }

    /**
     * Waits 700 ms off the main thread, then posts what (0 refresh, 1 load more) to the handler,
     * which completes the list's refresh or load state and then starts the real request.
     */
    private void loadData(final int what) {
        new SafeThread() {
            @Override
            public void runSafe() {
                try {
                    Thread.sleep(700);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                Message msg = handler.obtainMessage();
                msg.what = what;
                handler.sendMessage(msg);
            }
        }.start();
    }


    /**
     * Reads circleDetaUserDao on each call, so replacing or appending to that model followed by
     * notifyDataSetChanged changes the rows shown.
     */
    class MyAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return circleDetaUserDao.page.list == null ? 0 : circleDetaUserDao.page.list.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return userRow(getActivity(), convertView, circleDetaUserDao.page.list.get(position));
        }
    }

    /** A user's card (SuzhouUserDetailActivity) with the fields of a user row; a missing text is sent empty. */
    public static Intent userCard(Context context, CircleDetaUserDao.PageBean.ListBean bean) {
        Intent intent = new Intent(context, SuzhouUserDetailActivity.class);
        intent.putExtra("birthday", bean.birthday == null ? "" : bean.birthday);
        intent.putExtra("nickname", bean.nickname == null ? "" : bean.nickname);
        // sex is sent as its text form made by string concatenation.
        intent.putExtra("sex", bean.sex + "");
        intent.putExtra("tel", bean.tel == null ? "" : bean.tel);
        intent.putExtra("head_img", bean.head_img == null ? "" : bean.head_img);
        return intent;
    }

    /** A user row (layout clubdetalperson): round avatar and nickname, reusing convertView when given. */
    public static View userRow(Context context, View convertView, CircleDetaUserDao.PageBean.ListBean bean) {
        ViewHolder holder;
        // A new row inflates the layout and caches its views in a ViewHolder tag; a recycled row
        // reads them back, so convertView has to come from this method.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(context, R.layout.clubdetalperson, null);
            holder.image = (CircularImage) convertView.findViewById(R.id.clubdetal_head);
            holder.nickname = (TextView) convertView.findViewById(R.id.tv_nickname);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Null is replaced by an empty string on the bean itself, so the address below becomes the
        // file prefix alone.
        if (bean.head_img == null) {
            bean.head_img = "";
        }
        // An address containing http is used as is; any other, e.g. /a.jpg, is appended to the
        // file-server prefix.
        x.image().bind(holder.image, bean.head_img.contains("http") ? bean.head_img : "http://www.example/file" + bean.head_img, DataApplication.getApp().imageOptions);
        holder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        holder.nickname.setText(bean.nickname);
        return convertView;
    }


    /**
     * Per-row cache of child views, stored as the row's tag.
     */
    static class ViewHolder {
        CircularImage image;
        TextView nickname, qianming;
    }
}
