/*
 * Fragment that shows the user's collected matches as a list, with swipe-to-delete,
 * pull-to-refresh and load-more. getData posts the page number and a page size of 10 to the
 * collection endpoint on a worker thread. It then passes the raw JSON, or a failure code, to the
 * main-thread handler. The handler either replaces or appends to matchDao, depending on needClear
 * and myflag. Refresh and load-more go through loadData, which waits 700 ms and then sends message
 * 0 or 1 to the same handler. That handler resets or advances pagNum and fetches again. A delete
 * removes the row on screen at once, then asks the server to drop the saved record.
 */
package com.ixmevio.suzhou.activity.mine.collec;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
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
import com.ixmevio.com179.util.ActivityUtil;
import com.ixmevio.com179.util.DensityUtil;
import com.ixmevio.com179.util.DrawUtils;
import com.ixmevio.com179.util.HttpUtils;
import com.ixmevio.com179.util.StringUtils;
import com.ixmevio.com179.util.ToastUtils;
import com.ixmevio.suzhou.activity.match.SuzhouMatchDetailActivity;
import com.ixmevio.suzhou.activity.match.SuzhouMatchListActivity;
import com.ixmevio.suzhou.autolayout.utils.AutoUtils;
import com.ixmevio.suzhou.swipemenulistview.SwipeMenu;
import com.ixmevio.suzhou.swipemenulistview.SwipeMenuCreator;
import com.ixmevio.suzhou.swipemenulistview.SwipeMenuItem;
import com.ixmevio.suzhou.swipemenulistview.SwipeMenuListView;
import com.ixmevio.suzhou.util.ConsCode;
import com.ixmevio.tihui.R;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class MatchFra extends Fragment implements AutoListView.OnRefreshListener, AutoListView.OnLoadListener{
    private View view;
    private ProgressDialog progressDialog;
    private LinearLayout line_empty;
    private SwipeMenuListView lv_coll;
    private ListAdapter listAdapter;
    /**
     * Handler message for a failed fetch: an empty reply, a non-zero statusCode, or JSON that
     * cannot be parsed.
     */
    private static final int DEFAULTCODE = -1;
    /**
     * Handler message for a successful fetch; the reply's raw JSON travels in obj.
     */
    private static final int RESULTCODE = 10;
    /**
     * Holds every row shown. Later pages are appended to its list, so adapter positions index into
     * it directly.
     */
    private MatchDao matchDao;
    /**
     * Page sent as pn by the next getData, starting at 1. Load-more increments it before fetching,
     * and a failed load-more decrements it again.
     */
    int pagNum = 1;
    /**
     * True when the next successful reply should replace matchDao rather than be appended. Refresh
     * sets it and load-more clears it.
     */
    private boolean needClear = true;
    /**
     * True until the first reply after creation or a refresh has been shown. That reply builds a
     * fresh adapter and picks between the list and the empty view.
     */
    private boolean myflag = true;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // On the first creation progressDialog is still null here, so the initial fetch shows no
        // dialog. Its reply is handled on the main thread only after this method returns, so
        // lv_coll and line_empty are set by then.
        getData();
        view = View.inflate(getActivity(), R.layout.suzhou_coll_listview, null);
        progressDialog = DrawUtils.makeProgressDialog(getActivity());
        line_empty = (LinearLayout) view.findViewById(R.id.line_empty);
        lv_coll = (SwipeMenuListView) view.findViewById(R.id.lv_coll);
        Button bt_gosomewhere = (Button) view.findViewById(R.id.bt_gosomewhere);

        bt_gosomewhere.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Calls goMain on the main activity kept in ActivityUtil, opens the match list,
                // then finishes this fragment's host activity.
                ActivityUtil.suZhouMainActivity.goMain();
                startActivity(new Intent(getActivity(), SuzhouMatchListActivity.class));
                //结束当前页面
                getActivity().finish();
            }
        });

        lv_coll.setOnRefreshListener(this);
        lv_coll.setOnLoadListener(this);
        // Each row gets one swipe item, a 90 dp red delete button, so the menu index for delete is
        // 0.
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem deleteItem = new SwipeMenuItem(getActivity());
                deleteItem.setBackground(new ColorDrawable(
                        Color.rgb(0xF9, 0x3F, 0x25)));
                deleteItem.setWidth(DensityUtil.dip2px(getActivity(), 90));
                deleteItem.setIcon(R.drawable.ic_deletess);
                menu.addMenuItem(deleteItem);
            }
        };
        lv_coll.setMenuCreator(creator);

        lv_coll.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(int position, SwipeMenu menu, int index) {
                switch (index) {
                    case 0:
                        // The row position is used directly as an index into matchDao's list.
                        removeColl(position);
                        break;
                }
            }
        });

        lv_coll.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Clicked position i is read as data index i - 1; for example, position 1 opens
                // list item 0. Any exception, such as an out-of-range index, is swallowed and
                // nothing opens.
                List<MatchDao.StadiumNewsPageBean.ListBean> list = matchDao.stadiumNewsPage.list;
                Intent intent = new Intent(getActivity(),SuzhouMatchDetailActivity.class);
                try {
                    // The detail screen receives the match id as a string extra named id.
                    intent.putExtra("id", "" + list.get(i - 1).id);
                    startActivity(intent);
                } catch (Exception e) {
                }
            }
        });
        return view;
    }
    /*
        * 获取数据
        */
    public void getData() {
        // The dialog is shown only once it exists. The handler dismisses it on a DEFAULTCODE or
        // RESULTCODE reply.
        if (progressDialog!=null){
            progressDialog.show();
        }
        new SafeThread() {

            @Override
            public void runSafe() {
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                // pn is read on the worker thread when it runs, so it reflects any pagNum change
                // the handler made before calling getData.
                params.add(new BasicNameValuePair("pn", "" + pagNum));
                params.add(new BasicNameValuePair("ps", "10"));
                params.add(new BasicNameValuePair("type", "41"));
                String result = HttpUtils.post("http://app.sports.example/user/myCollection", params, true);
                if (!StringUtils.isEmpty(result)) {
                    try {
                        JSONObject json = new JSONObject(result);
                        // Only a statusCode of "0" counts as success; toString makes a numeric 0
                        // and a string "0" match alike. A missing statusCode makes get throw
                        // JSONException, which is reported as DEFAULTCODE.
                        if ("0".equals(json.get("statusCode").toString())) {
                            Message msg = new Message();
                            msg.what = RESULTCODE;
                            msg.obj = result;
                            handler.sendMessage(msg);
                        } else {
                            handler.sendEmptyMessage(DEFAULTCODE);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        handler.sendEmptyMessage(DEFAULTCODE);
                    }
                } else {
                    handler.sendEmptyMessage(DEFAULTCODE);
                }
            }
        }.start();
    }

    /**
     * Built with the constructing thread's looper, which for a fragment is the main thread. Worker
     * threads only post here, and all view and paging state changes happen in handleMessage.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // A reply or a delayed reload that comes after the host screen has gone changes
            // nothing: a reload would show its progress dialog on a closed window.
            if (getActivity() == null) {
                return;
            }
            switch (msg.what) {
                // Message 0 comes from onRefresh. It resets to page 1 and marks the next reply to
                // replace the list and rebuild the adapter.
                case 0:
                    lv_coll.onRefreshComplete();
                    myflag = true;
                    needClear = true;
                    pagNum = 1;
                    getData();
                    break;

                // Message 1 comes from onLoad. It advances the page and marks the reply to be
                // appended; after page 1, for example, pagNum becomes 2.
                case 1:
                    lv_coll.onLoadComplete();
                    pagNum++;
                    needClear = false;
                    getData();
                    break;
                case DEFAULTCODE:
                    // Only a failed load-more rolls pagNum back, so the next load-more requests
                    // the same page again. For example, a failed fetch of page 3 returns pagNum to
                    // 2. A failed refresh stays on page 1.
                    if (!needClear) {
                        pagNum--;
                    }
                    ToastUtils.toast(getActivity(), "获取数据失败！！");
                    break;
                case RESULTCODE:
                    if (needClear) {
                        if (matchDao != null) {
                            matchDao.stadiumNewsPage.list.clear();
                        }
                        // A replacing reply is parsed once into matchDao. An appending reply is
                        // parsed separately below, and only its list is kept.
                        matchDao = new Gson().fromJson((String) msg.obj, MatchDao.class);
                    }
                    if (myflag) {
                        // A non-empty first page shows the list. It passes totalRow as the page
                        // size and the loaded row count as the result size, then binds a new
                        // adapter.
                        if (matchDao.stadiumNewsPage.list!=null&& matchDao.stadiumNewsPage.list.size() > 0) {
                            lv_coll.setVisibility(View.VISIBLE);
                            line_empty.setVisibility(View.GONE);
                            lv_coll.setPageSize(matchDao.stadiumNewsPage.totalRow);
                            lv_coll.setResultSize(matchDao.stadiumNewsPage.list.size());
                            listAdapter = new ListAdapter();
                            lv_coll.setAdapter(listAdapter);
                        } else {
                            lv_coll.setVisibility(View.GONE);
                            line_empty.setVisibility(View.VISIBLE);
                        }

                        // From here on, replies are appended until a refresh sets myflag again.
                        myflag = false;
                    } else {
                        // Appends the new page to the list the adapter already reads, then updates
                        // the counts. For example, with two pages of ten loaded, the result size
                        // becomes 20.
                        List<MatchDao.StadiumNewsPageBean.ListBean> list2 = new Gson().fromJson((String) msg.obj, MatchDao.class).stadiumNewsPage.list;
                        matchDao.stadiumNewsPage.list.addAll(list2);
                        listAdapter.notifyDataSetChanged();
                        lv_coll.setPageSize(matchDao.stadiumNewsPage.totalRow);
                        lv_coll.setResultSize(matchDao.stadiumNewsPage.list.size());
                    }
                    break;
            }
            // Messages 0 and 1 leave the dialog alone because they start another getData, whose
            // reply dismisses it.
            if (progressDialog!=null && (msg.what == DEFAULTCODE || msg.what == RESULTCODE)){
                progressDialog.dismiss();
            }
        }

    };

    /**
     * The row disappears from the screen before the server is asked. If the server call fails, the
     * row stays removed locally and only a toast reports it.
     */
    private void removeColl(int position) {
        List<MatchDao.StadiumNewsPageBean.ListBean> list = matchDao.stadiumNewsPage.list;
        // collectionId, not the match id, names the saved record on the server. It is read before
        // the row is removed.
        final int collectionId = list.get(position).collectionId;
        list.remove(position);
        // Deleting the last row switches to the empty view.
        if (list.size()==0){
            lv_coll.setVisibility(View.GONE);
            line_empty.setVisibility(View.VISIBLE);
        }
        listAdapter.notifyDataSetChanged();

        new SafeThread() {
            @Override
            protected void runSafe() {
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("id", ""+collectionId));
                String result = HttpUtils.post("http://app.sports.example/user/removeMyCollection", params);
                boolean removed = false;
                if (!StringUtils.isEmpty(result)) {
                    try {
                        JSONObject json = new JSONObject(result);
                        // Success needs statusCode equal to ConsCode.SUCCESS. A missing field
                        // reads as -1, and JSON that cannot be parsed leaves removed false.
                        removed = json.optInt("statusCode", -1) == ConsCode.SUCCESS;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                if (!removed) {
                    // The toast runs on the main thread as a posted Runnable, so none of
                    // handleMessage's what cases are involved.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.toast(getActivity(), "删除失败！！");
                        }
                    });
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
     * Sleeps 700 ms on a new thread, then sends what (0 for refresh, 1 for load-more) to the
     * handler. An interrupted sleep still sends the message.
     */
    private void loadData(final int what) {
        // 延迟后通知handler刷新或加载下一页
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(700);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                Message msg = handler.obtainMessage();
                msg.what = what;
                handler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * 收藏赛事ListView  Adapter
     */
    public class ListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // The row count follows matchDao's list directly. Changing that list and calling
            // notifyDataSetChanged is all the adapter needs.
            return matchDao.stadiumNewsPage.list == null ? 0 : matchDao.stadiumNewsPage.list.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            if (view == null) {
                //缓存view
                holder = new ViewHolder();
                view = LayoutInflater.from(getActivity()).inflate(R.layout.suzhou_sss_list_item, null, false);
                holder.iv_suzhou_list_item_coupons = (ImageView) view.findViewById(R.id.iv_suzhou_list_item_coupons);
                holder.iv_suzhou_list_item_img = (ImageView) view.findViewById(R.id.iv_suzhou_list_item_img);
                holder.tv_suzhou_list_item_name = (TextView) view.findViewById(R.id.tv_suzhou_list_item_name);
                holder.tv_suzhou_list_item_visitor = (TextView) view.findViewById(R.id.tv_suzhou_list_item_visitor);
                holder.tv_suzhou_list_item_location = (TextView) view.findViewById(R.id.tv_suzhou_list_item_location);
                view.setTag(holder);
                // Sizes are scaled only when a row is inflated, so recycled rows are not scaled
                // again.
                AutoUtils.autoSize(view);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            if (matchDao.stadiumNewsPage.list != null) {
                MatchDao.StadiumNewsPageBean.ListBean listBean = matchDao.stadiumNewsPage.list.get(i);
                holder.tv_suzhou_list_item_name.setText(listBean.title);
                holder.tv_suzhou_list_item_visitor.setText(listBean.price + "元"); //价格
                holder.tv_suzhou_list_item_location.setText(listBean.date); //举办时间

                if (!StringUtils.isEmpty(listBean.img)) {
                    // Image values containing http in any case are loaded as given. All others are
                    // prefixed with the file host path.
                    if (listBean.img.toLowerCase().contains("http")) {
                        ImageLoader.getInstance().displayImage(listBean.img, holder.iv_suzhou_list_item_img, DataApplication.getApp().options);
                    } else {
                        ImageLoader.getInstance().displayImage("http://www.sports.example/file" + listBean.img, holder.iv_suzhou_list_item_img, DataApplication.getApp().options);
                    }
                    holder.iv_suzhou_list_item_img.setScaleType(ImageView.ScaleType.CENTER_CROP);
                } else {
                    // Cancelling a pending load on a recycled view keeps an earlier row's image
                    // from replacing the placeholder.
                    ImageLoader.getInstance().cancelDisplayTask(holder.iv_suzhou_list_item_img);
                    holder.iv_suzhou_list_item_img.setImageResource(R.drawable.replace);
                }

            }
            return view;
        }

    }

    static class ViewHolder {
        ImageView iv_suzhou_list_item_coupons; //优惠券
        ImageView iv_suzhou_list_item_img;
        TextView tv_suzhou_list_item_name;     //赛事名字
        TextView tv_suzhou_list_item_visitor;  //价格
        TextView tv_suzhou_list_item_location; //举办时间
    }

    @Override
    public void onDestroy() {
        // Dismisses a dialog that may still be showing from a fetch in progress.
        if (progressDialog != null) progressDialog.dismiss();
        super.onDestroy();
    }
}
