/*
 * Builds a home screen fragment with three parts: a twelve-tile grid of shortcuts to other
 * screens, an image banner loaded from the server, and a grid of the first ten stadiums for the
 * selected area. The banner and stadium requests run on background SafeThreads. They store parsed
 * results in suzhouBannerDao and stadiumDao, then post a message code to handler, which updates
 * the views, re-enables the reload button and stops the swipe-refresh spinner. The selected area
 * id lives in the "weizhi" shared preferences and is sent with every stadium request. Changing it
 * through the switch-city dialog or the area list screen's result starts a fresh stadium load.
 */
package com.ixmevio.suzhou.activity.index;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;

import com.ixmevio.com179.application.DataApplication;
import com.ixmevio.com179.base.SafeThread;
import com.ixmevio.com179.util.HttpUtils;
import com.ixmevio.com179.util.PositionManager;
import com.ixmevio.com179.util.StringUtils;
import com.ixmevio.com179.util.ToastUtils;
import com.ixmevio.suzhou.activity.heathy.SuzhouNewsDetilActivity;
import com.ixmevio.suzhou.activity.index.train.SuZhouTrainDetailActivity;
import com.ixmevio.suzhou.activity.index.train.entry.IndexListAdapter;
import com.ixmevio.suzhou.activity.stadium.StadiumDetailActivity;
import com.ixmevio.suzhou.activity.stadium.StadiumPlaceActivity;
import com.ixmevio.suzhou.activity.stadium.SuZhouStadiumListActivity;
import com.ixmevio.suzhou.activity.stadium.SuzhouStadiumDao;
import com.ixmevio.suzhou.activity.stadium.place.SuzhouBookListActivity;
import com.ixmevio.suzhou.activity.ticket.SuzhouTicketDetailActivity;
import com.ixmevio.suzhou.activity.tihuiclub.TihuiClubListActivity;
import com.ixmevio.suzhou.activity.tihuimatch.TihuiMatchMainActivity;
import com.ixmevio.suzhou.util.ConsCode;
import com.ixmevio.suzhou.widget.banner.Banner;
import com.ixmevio.tihui.R;
import com.ixmevio.zhenjiang.activity.coach.ZhenJiangCoachActivity;
import com.ixmevio.zhenjiang.activity.equipment.ZhenJiangFitnessEquipmentActivity;
import com.ixmevio.zhenjiang.activity.exercise.ZhenJiangExerciseActivity;
import com.ixmevio.zhenjiang.activity.fitness.FitnessActivity;
import com.ixmevio.zhenjiang.activity.instructor.ZhenJiangInstructorActivity;
import com.ixmevio.zhenjiang.activity.lottery.LotteryActivity;
import com.ixmevio.zhenjiang.activity.referee.ZhenJiangRefereeActivity;
import com.ixmevio.zhenjiang.activity.repair.RepairActivity;
import com.ixmevio.zhenjiang.activity.road.ZhenJiangFitnessRoadActivity;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.x;

public class indexFrg extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    View view = null;
    /**
     * Grid showing the loaded stadiums; it is bound to a new adapter each time a successful list
     * message is handled.
     */
    GridView nslv_suzhou_index_list;
    /**
     * Shortcut grid whose tile positions map one to one onto the cases in onItemClick.
     */
    private GridView gview;
    /**
     * No-network panel, shown on a list load failure and hidden on a success or an empty
     * recommended response.
     */
    private LinearLayout ll_nonet;
    /**
     * Written by the stadium-list worker thread and read by handler and the item click listeners;
     * it stays null until the first successful parse.
     */
    private SuzhouStadiumDao stadiumDao;
    /**
     * Sent as the orderBy, type, region and desc request parameters; onCreateView sets all four to
     * empty strings and nothing else in this class changes them.
     */
    private String orderBy;
    private String type;
    private String region;
    private String desc;
    /**
     * Coordinates are read once in onCreateView from PositionManager and turned into strings by
     * concatenation, so later position changes are not sent until the view is created again.
     */
    private String longitude;
    private String latitude;
    private Banner banner;
    /**
     * Written by the banner worker thread before it posts message 2; the banner click listener
     * reads it again at click time, so it reflects the latest successful load.
     */
    private SuzhouBannerDao suzhouBannerDao;
    /**
     * Made unclickable when pressed; every handled message makes it clickable again, so it stays
     * disabled only while a request is outstanding.
     */
    Button bt_load;
    private SharedPreferences mySharedPreferences;
    /**
     * Area id sent as area_id with each stadium request; it is "-1" when the preference has never
     * been written and is updated by the switch dialog or the area list result.
     */
    private String select_area_id;
    /**
     * Area id and name read from preferences; the dialog offers them as the city to switch to.
     */
    private String location_area_id;
    private String location_area_name;
    private SwipeRefreshLayout srl_index_refresh;
    //添加的gridview
    private SimpleAdapter sim_adapter;
    /**
     * Area name returned by the area list screen; it stays null until such a result arrives and
     * picks which recommendation toast is shown.
     */
    private String name;
    /**
     * Worker threads report by message code only; the data itself travels through the shared dao
     * fields, which must be assigned before the message is sent.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case LIST_LODING_SUCESS:// 数据加载成功
                    ll_nonet.setVisibility(View.GONE);

                    // Both the response wrapper and its list may be absent after parsing, in which
                    // case the grid keeps whatever it showed before.
                    if (stadiumDao.stadium != null && stadiumDao.stadium.list != null) {
                        final IndexListAdapter stadiumAdapter = new IndexListAdapter(DataApplication.getApp().getApplicationContext(), stadiumDao.stadium.list);
                        nslv_suzhou_index_list.setAdapter(stadiumAdapter);
                        // Captures this particular list, so a click still indexes the rows on
                        // screen even if a later load replaces stadiumDao.
                        final List<SuzhouStadiumDao.StadiumBean.ListBean> list = stadiumDao.stadium.list;
                        // Replaces the listener set in onCreateView, so once data has loaded, taps
                        // open StadiumDetailActivity with these extras.
                        nslv_suzhou_index_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                                Intent intent = new Intent(DataApplication.getApp(), StadiumDetailActivity.class);
                                // Concatenating with an empty string sends the id as a String
                                // extra whatever its declared type.
                                intent.putExtra("stadium_id", "" + list.get(i).id);
                                intent.putExtra("position", list.get(i).address);
                                intent.putExtra("phone", list.get(i).phone);
                                intent.putExtra("introduce", list.get(i).introduce);
                                intent.putExtra("name", list.get(i).name);
                                intent.putExtra("couponStatus", list.get(i).couponStatus);
                                startActivity(intent);
                            }
                        });
                    }
                    break;
                case LIST_LODING_FAIL:
                    ll_nonet.setVisibility(View.VISIBLE);
                    break;

                // Sent when a -19 response carries no "stadium" object; clearing the adapter
                // empties the grid without showing the no-network panel.
                case -1000:

                    ll_nonet.setVisibility(View.GONE);
                    if (nslv_suzhou_index_list != null) {
                        nslv_suzhou_index_list.setAdapter(null);
                    }
                    break;
                // Banner data parsed successfully; an empty or null list leaves the banner
                // untouched.
                case 2:
                    if (suzhouBannerDao.list != null) {
                        int sizes = suzhouBannerDao.list.size();
                        if (sizes > 0) {
                            // The loader receives each list element as an Object and casts it back
                            // to a banner entry to read its image path.
                            banner.setImages(suzhouBannerDao.list, new Banner.OnLoadImageListener() {
                                @Override
                                public void OnLoadImage(ImageView view, Object url) {
                                    SuzhouBannerDao.ListBean listBean = (SuzhouBannerDao.ListBean) url;
                                    String img = listBean.img;
                                    if (!img.toLowerCase().contains("http")) {
                                        img = "http://www.example/file" + img;
                                    }
                                    x.image().bind(view, img, DataApplication.getApp().imageOptions);
                                }
                            });

                            banner.setOnBannerClickListener(new Banner.OnBannerClickListener() {
                                @Override
                                public void OnBannerClick(View view, int position) {
                                    // The banner reports a position that the code treats as
                                    // one-based, so it subtracts one; position 1 selects the first
                                    // entry.
                                    SuzhouBannerDao.ListBean listBean = suzhouBannerDao.list.get((position - 1));

                                    // Entry types 35 to 39 each choose a destination; any other
                                    // type ignores the click.
                                    switch (listBean.type) {
                                        case 35:// 跳转到指定网页
                                            if (listBean.url != null) {
                                                // Uri parsing or a missing handler for the link is
                                                // caught and only printed, so a bad URL does not
                                                // crash the fragment.
                                                try {
                                                    Uri uri = Uri.parse(listBean.url);
                                                    Intent intent5 = new Intent(Intent.ACTION_VIEW, uri);
                                                    startActivity(intent5);
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                            break;
                                        case 36:// 跳转到新闻详情

                                            Intent intent = new Intent(DataApplication.getApp(), SuzhouNewsDetilActivity.class);
                                            intent.putExtra("id", "" + listBean.entry_id);
                                            startActivity(intent);
                                            break;

                                        case 37:// 跳转到体育场馆详情
                                            Intent intent2 = new Intent(DataApplication.getApp(), StadiumDetailActivity.class);
                                            intent2.putExtra("stadium_id", "" + listBean.entry_id);
                                            startActivity(intent2);
                                            break;
                                        case 38:// 跳转到赛事门票详情
                                            Intent intent3 = new Intent(DataApplication.getApp(), SuzhouTicketDetailActivity.class);
                                            intent3.putExtra("id", "" + listBean.entry_id);
                                            startActivity(intent3);
                                            break;
                                        case 39:// 跳转到课程详情
                                            Intent intent4 = new Intent(DataApplication.getApp(), SuZhouTrainDetailActivity.class);
                                            intent4.putExtra("trainId", "" + listBean.entry_id);
                                            startActivity(intent4);
                                            break;
                                        default:
                                            break;

                                    }


                                }
                            });

                        }
                    }
                    break;
                default:
                    break;
            }

            // Runs after every message code, including BANNER_LODING_FAIL which has no case of its
            // own, so the reload button and spinner are always reset.
            bt_load.setClickable(true);
            if (srl_index_refresh.isRefreshing()) {
                srl_index_refresh.setRefreshing(false);
            }

        }
    };
    /**
     * Tile labels, parallel to icon: index i of both arrays forms tile i, and both hold twelve
     * entries.
     */
    private String[] iconName = new String[]{"体育场馆", "健身器材", "晨晚练点", "健身步道", "赛事信息", "体质监测", "彩票站点", "网络报修", "体育社团", "指导员", "教练员", "裁判员"};
    private int[] icon = new int[]{R.drawable.stadium, R.drawable.gym_equiment, R.drawable.fitness_place,
            R.drawable.gym_footpath, R.drawable.match, R.drawable.body_test, R.drawable.lottery_site, R.drawable.lottery_site,
            R.drawable.sports_association, R.drawable.coachers, R.drawable.coach, R.drawable.referee};

    /**
     * Builds one map per icon with the keys "image" and "text" that the SimpleAdapter binds; it
     * loops over icon.length, so iconName must be at least as long.
     */
    public List<Map<String, Object>> initList() {
        List<Map<String, Object>> list = new ArrayList<>();
        for (int i = 0; i < icon.length; i++) {
            Map<String, Object> map = new HashMap<>();
            map.put("image", icon[i]);
            map.put("text", iconName[i]);
            list.add(map);
        }
        return list;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (position) {
            case 0:
                Intent stymore = new Intent(DataApplication.getApp(), SuZhouStadiumListActivity.class);
                startActivity(stymore);
                break;
            case 1:
                Intent fitnessEquipment = new Intent(DataApplication.getApp(), ZhenJiangFitnessEquipmentActivity.class);
                startActivity(fitnessEquipment);
                break;
            case 2:
                Intent fitnessField = new Intent(DataApplication.getApp(), ZhenJiangExerciseActivity.class);
                startActivity(fitnessField);
                break;
            case 3:
                Intent fitnessRoad = new Intent(DataApplication.getApp(), ZhenJiangFitnessRoadActivity.class);
                startActivity(fitnessRoad);
                break;

            case 4:
                Intent matchIntent = new Intent(DataApplication.getApp(), TihuiMatchMainActivity.class);
                startActivity(matchIntent);
                break;
            case 5:
                Intent physicalmonitoring = new Intent(DataApplication.getApp(), FitnessActivity.class);
                startActivity(physicalmonitoring);
                break;
            case 6:
                startActivity(new Intent(DataApplication.getApp(), LotteryActivity.class));
                break;
            case 7:
                startActivity(new Intent(DataApplication.getApp(), RepairActivity.class));
                break;

            case 8:
                Intent tihuiclub = new Intent(DataApplication.getApp(), TihuiClubListActivity.class);
                startActivity(tihuiclub);
                break;

            case 9:
                Intent instructor = new Intent(DataApplication.getApp(), ZhenJiangInstructorActivity.class);
                startActivity(instructor);
                break;

            case 10:
                Intent coach = new Intent(DataApplication.getApp(), ZhenJiangCoachActivity.class);
                startActivity(coach);
                break;

            case 11:
                Intent referee = new Intent(DataApplication.getApp(), ZhenJiangRefereeActivity.class);
                startActivity(referee);
                break;


            default:
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The shortcut grid is filled from local drawables and needs no network.
        view = inflater.inflate(R.layout.frg_index_suzhou, container, false);
        gview = (GridView) view.findViewById(R.id.gv_home_page);
        final List<Map<String, Object>> fb_list = initList();
        String[] from = {"image", "text"};

        //从应用中获取图片
        sim_adapter = new SimpleAdapter(getActivity(), fb_list, R.layout.item_gv_homepage, from, new int[]{R.id.gv_item_img, R.id.gv_item_tv});
        gview.setAdapter(sim_adapter);
        gview.setOnItemClickListener(this);

        // Reads the stored area choice before any request, since getStadiumList sends
        // select_area_id.
        mySharedPreferences = getActivity().getSharedPreferences("weizhi", getActivity().MODE_PRIVATE);
        select_area_id = mySharedPreferences.getString("area_id", "-1");
        location_area_id = mySharedPreferences.getString("location_area_id", "-1");

        latitude = PositionManager.getInstance().getLatitude() + "";
        longitude = PositionManager.getInstance().getLongitude() + "";
        location_area_name = mySharedPreferences.getString("location_area_name", "选择地址");
        // The dialog is offered only when a location name has been stored, so it differs from the
        // placeholder, and the needChange flag is set.
        boolean needChange = mySharedPreferences.getBoolean("needChange", false);
        if (!location_area_name.equals("选择地址") && needChange) {
            showDialog();
        }

        // Must be set before getStadiumList below, which reads these fields on its worker thread.
        orderBy = "";
        region = "";
        type = "";
        desc = "";

        banner = (Banner) view.findViewById(R.id.banner);
        banner.setBannerStyle(1);
        banner.setIndicatorGravity(6);
        banner.setDelayTime(3000);

        ViewPager viewPager = banner.getViewPager();
        // The views must be looked up here before getStadiumList and the handler use them, since
        // the handler dereferences them without null checks.
        srl_index_refresh = (SwipeRefreshLayout) view.findViewById(R.id.srl_index_refresh);
        nslv_suzhou_index_list = (GridView) view.findViewById(R.id.nslv_suzhou_index_list);
        ll_nonet = (LinearLayout) view.findViewById(R.id.ll_nonet);
        bt_load = (Button) view.findViewById(R.id.bt_reload);
        srl_index_refresh.setSize(SwipeRefreshLayout.DEFAULT);
        srl_index_refresh.setProgressBackgroundColor(R.color.white);
        srl_index_refresh.setProgressViewEndTarget(true, 200);
        srl_index_refresh.setColorSchemeResources(R.color.round_corner_filter_green, R.color.btn_login_normal, R.color.btn_green_noraml, R.color.btn_answer_pressed);
        // A pull reloads both banner and stadiums; the spinner stops when the handler processes
        // the first result message.
        srl_index_refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                initImages();
                getStadiumList();
            }
        });
        // 轮播图滑动时禁用下拉刷新
        viewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Returning false below leaves the event unconsumed, so the ViewPager still
                // scrolls; only the refresh gesture is switched off between a move and the
                // following up or cancel.
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_MOVE:
                        srl_index_refresh.setEnabled(false);
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        srl_index_refresh.setEnabled(true);
                        break;
                    case MotionEvent.ACTION_UP:
                        srl_index_refresh.setEnabled(true);
                        break;
                }

                return false;
            }
        });

        bt_load.setOnClickListener(this);
        view.findViewById(R.id.ll_address).setOnClickListener(this);
        view.findViewById(R.id.tv_suzhou_index_more).setOnClickListener(this);
        view.findViewById(R.id.tv_index_search).setOnClickListener(this);
        view.findViewById(R.id.tv_index_book).setOnClickListener(this);

        // Starts the first loads once every view and listener above is in place.
        getStadiumList();
        initImages();
        // Active only until a successful load replaces it in the handler; a tap before then reads
        // stadiumDao, which is null until the first successful parse.
        nslv_suzhou_index_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SuzhouStadiumDao.StadiumBean.ListBean listBean = stadiumDao.stadium.list.get(position);
                Intent intent = new Intent(DataApplication.getApp(), StadiumPlaceActivity.class);
                intent.putExtra("phone", listBean.phone);
                intent.putExtra("position",listBean.address);
                intent.putExtra("stadiumid",listBean.id);
                intent.putExtra("introduce",listBean.introduce);
                startActivity(intent);
            }
        });

        return view;
    }
    /**
     * Confirming writes the location's id and name into the same preference keys that the area
     * list result uses, then reloads stadiums for the new id; cancelling changes nothing.
     */
    private void showDialog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.change_city_dialog, null);
        dialog.setTitle("您当前位置在" + location_area_name + ",是否切换？");
        dialog.setPositiveButton("切换", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                mySharedPreferences.edit().putString("area_id", location_area_id).apply();
                mySharedPreferences.edit().putString("select_area_name", location_area_name).apply();
                select_area_id = location_area_id;

                getStadiumList();
                dialogInterface.dismiss();
            }
        });
        dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialog.setView(view);
        dialog.show();
    }

    /**
     * Message codes shared by the workers and the handler; -1000 and 2 are also used as literals
     * in the same way.
     */
    public static final int LIST_LODING_SUCESS = 0;
    public static final int LIST_LODING_FAIL = -1;
    public static final int BANNER_LODING_FAIL = -2;

    /**
     * Posts 2 after a parsed success and BANNER_LODING_FAIL for a null body, a non-success status,
     * unparsable JSON or any other exception; the handler only resets the button and spinner for a
     * failure.
     */
    public void initImages() {

        new SafeThread() {
            @Override
            public void runSafe() {
                try {
                    // 请求 banner 的数据
                    String result = HttpUtils.post("http://api.example/appbanner/getList", true);
                    if (result != null) {
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            // A missing status field defaults to -1 and so takes the failure
                            // branch.
                            int statusCode = jsonObject.optInt(ConsCode.STATUSCODE, -1);
                            if (statusCode == ConsCode.SUCCESS) {
                                // 成功,解析数据
                                Gson gson = new Gson();
                                suzhouBannerDao = gson.fromJson(result, SuzhouBannerDao.class);
                                handler.sendEmptyMessage(2);
                            } else {
                                // 失败
                                handler.sendEmptyMessage(BANNER_LODING_FAIL);
                            }
                        } catch (JSONException e) {
                            handler.sendEmptyMessage(BANNER_LODING_FAIL);
                        }

                    } else {
                        handler.sendEmptyMessage(BANNER_LODING_FAIL);
                    }
                } catch (Exception e) {
                    handler.sendEmptyMessage(BANNER_LODING_FAIL);
                }

            }
        }.start();
    }


    /**
     * Shows the spinner at once, then requests page 1 with 10 items; the handler hides the spinner
     * for whichever message the worker posts.
     */
    public void getStadiumList() {
        if (srl_index_refresh != null) {
            srl_index_refresh.setRefreshing(true);
        }


        new SafeThread() {
            @Override
            public void runSafe() {
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("pn", "1"));
                params.add(new BasicNameValuePair("ps", "10"));
                params.add(new BasicNameValuePair("orderBy", orderBy));
                params.add(new BasicNameValuePair("type", type));
                params.add(new BasicNameValuePair("region", region));
                params.add(new BasicNameValuePair("longitude", longitude));
                params.add(new BasicNameValuePair("latitude", latitude));
                params.add(new BasicNameValuePair("desc", desc));
                // Carries the area id read from preferences or set by a later area choice.
                params.add(new BasicNameValuePair("area_id", select_area_id));

                String urlString = HttpUtils.post("http://api.example/stadium/getList", params, false);

                // 请求数据为空
                if (StringUtils.isEmpty(urlString)) {
                    handler.sendEmptyMessage(LIST_LODING_FAIL);
                } else {
                    try {
                        // 获取状态码，如果是0为成功
                        JSONObject jsonObject = new JSONObject(urlString);
                        int statusCode = jsonObject.optInt(ConsCode.STATUSCODE, -1);

                        // Success parses the whole body into stadiumDao; -19 marks recommended
                        // data in place of data for the chosen area; any other status counts as
                        // failure.
                        if (statusCode == ConsCode.SUCCESS) {
                            // 返回数据成功,解析数据
                            Gson gson = new Gson();
                            stadiumDao = gson.fromJson(urlString, SuzhouStadiumDao.class);
                            handler.sendEmptyMessage(LIST_LODING_SUCESS);

                        } else if (statusCode == -19) { //   -19 需要把 stadium 里面 取出来

                            // 表示服务器不能够 根据专属的用户城市请求特定城市的数据,服务器返回推荐的数据
                            JSONObject jsonObject2 = jsonObject.optJSONObject("stadium");

                            // Without a "stadium" object there is nothing to show, so the grid is
                            // cleared with -1000.
                            if (jsonObject2 == null) {
                                handler.sendEmptyMessage(-1000);
                            } else {


                                // The SafeThread is used here only as a Runnable handed to
                                // runOnUiThread, because the toast must be shown on the main
                                // thread.
                                getActivity().runOnUiThread(new SafeThread() {
                                    @Override
                                    protected void runSafe() {
                                        // Name is null until an area has been picked from the list
                                        // screen; only then does the toast mention it.
                                        if (name == null) {
                                            ToastUtils.toast(getActivity(), "为您展示推荐数据！");
                                        } else {
                                            ToastUtils.toast(getActivity(), "暂无" + name + "的数据,为您展示推荐数据！");

                                        }
                                    }
                                });


                                // 成功,解析数据
                                Gson gson = new Gson();
                                // The whole response is parsed, the same way as on plain success,
                                // so the handler finds the recommended list in the same place.
                                stadiumDao = gson.fromJson(urlString, SuzhouStadiumDao.class);
                                handler.sendEmptyMessage(LIST_LODING_SUCESS);
                            }

                        } else {
                            // 失败
                            handler.sendEmptyMessage(LIST_LODING_FAIL);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        handler.sendEmptyMessage(LIST_LODING_FAIL);
                    }
                }
            }
        }.start();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_reload:
                getStadiumList();
                initImages();
                // Disabled until the handler processes a message; two requests start, and the
                // first message to arrive re-enables it.
                bt_load.setClickable(false);
                break;
            case R.id.tv_suzhou_index_more:
                        Intent stymore = new Intent(DataApplication.getApp(), SuZhouStadiumListActivity.class);
                        startActivity(stymore);
                break;
            case R.id.ll_address:
                Intent cityxia = new Intent(getActivity(), TihuiAreaListActivity.class);
                // The reply arrives in onActivityResult, which checks only the result code and
                // ignores this request code.
                startActivityForResult(cityxia, 14);
                break;
            case R.id.tv_index_search:
                startActivity(new Intent(getActivity(), SuZhouIndexSearch.class).putExtra("flag", "index"));
                break;
            case R.id.tv_index_book:
                startActivity(new Intent(getActivity(), SuzhouBookListActivity.class));
                break;

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // 1005 is the only result code acted on; the returned name is kept even when the id
        // matches the current area.
        if (resultCode == 1005) {
            if (data != null) {
                name = data.getStringExtra("name");
                String id = data.getStringExtra("id");
                // Reloads only when the chosen id differs from the current one, so picking the
                // same area again sends no request.
                if (!id.equals(select_area_id)) {
                    mySharedPreferences.edit().putString("area_id", id).apply();
                    mySharedPreferences.edit().putString("select_area_name", name).apply();
                    select_area_id = id;
                    getStadiumList();
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
