/*
 * Shows one order's details, taken from DataApplication.listBean: a status label, the amount, the
 * order number with its creation time, a QR code, and one row per order item. onCreateSafe does
 * all the work in one pass. It copies the shared order into listBean and closes the screen if
 * there is none. It then branches on the order type. Each type parses the items' extra_info JSON
 * with Gson into its own ExtraInfoBean class and builds rows in code, appending each to
 * myorder_place_item as a RelativeLayout with a left-aligned description and a right-aligned
 * price.
 */
package com.ixmevio.suzhou.activity.mine.myorder;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixmevio.com179.application.DataApplication;
import com.ixmevio.com179.myview.NoScrollListView;
import com.ixmevio.com179.util.Base64;
import com.ixmevio.com179.util.DensityUtil;
import com.ixmevio.com179.util.StringUtils;
import com.ixmevio.suzhou.activity.SuZhouSafeActivity;
import com.ixmevio.suzhou.activity.mine.CreatQR;
import com.ixmevio.tihui.R;
import com.google.gson.Gson;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单详情
 */
public class SuzhouOrderDetailActivity extends SuZhouSafeActivity {

    private NoScrollListView single_nsllv;
    private ImageView iv_code;
    /**
     * Order being shown. onCreateSafe sets it from DataApplication.listBean, and every branch
     * below reads it.
     */
    private SuZhouOrderEntry.OrderBean.ListBean listBean;
    /**
     * Values of listBean.getType() that choose how the item rows are built. Type 6 is handled by a
     * literal case and has no constant here.
     */
    private static final int BLOUK = 1;
    private static final int TICKSELE = 2;
    private static final int STADIUM = 3;
    private static final int TRAIN = 4;
    private static final int TICKSEAT = 5;
    private static final int MATCH = 7;
    /**
     * After a branch's loop, each of these fields holds the extra info of the last item that loop
     * parsed. Each pass of the loop overwrites them.
     */
    ExtraInfoBean2 bean2;
    ExtraInfoBean1 bean1 = null;
    ExtraInfoBean4 bean4 = null;
    ExtraInfoBean3 bean3 = null;
    ExtraInfoBean6 bean6 = null;
    List<ExtraInfoBean2> list;

    /**
     * Order of work: bind views, resolve the order, fill the fixed fields, then build the item
     * rows. Nothing here runs again after creation, so a later change to DataApplication.listBean
     * does not reach this screen.
     */
    @Override
    protected void onCreateSafe(Bundle savedInstanceState) {
        onCreateSuper(savedInstanceState);
        setContentView(R.layout.ticket_order_layout);
        // Container that every item row below is appended to, in item order.
        LinearLayout myorder_place_item = (LinearLayout) findViewById(R.id.myorder_place_item);
        iv_code = (ImageView) findViewById(R.id.iv_code);
        setBarTitle("订单详情");
        TextView tv_titel = (TextView) findViewById(R.id.tv_titel);
        TextView tv_deta = (TextView) findViewById(R.id.tv_deta);
        TextView tv_add = (TextView) findViewById(R.id.tv_add);
        TextView tv_mon = (TextView) findViewById(R.id.tv_mon);
        TextView tv_state = (TextView) findViewById(R.id.tv_state);
        // When DataApplication.listBean is null the field keeps its current value. A screen that
        // has no order (one restored after its process ended) closes, as it has nothing to show.
        if (DataApplication.listBean != null) {
            listBean = DataApplication.listBean;
        }
        if (listBean == null) {
            finish();
            return;
        }
        // Maps status codes to labels: 10 awaiting payment, 20 paid, 30 consumed, 40 reviewed, 50
        // refunded, 60 revoked. Any other code leaves tv_state with its layout text.
        switch (listBean.getStatus()) {
            case 10:
                tv_state.setText("待支付");
                break;
            case 20:
                tv_state.setText("已支付");
                break;
            case 30:
                tv_state.setText("已消费");
                break;
            case 40:
                tv_state.setText("已评价");
                break;
            case 50:
                tv_state.setText("已退款");
                break;
            case 60:
                tv_state.setText("已撤销");
                break;
        }
        // Shows the amount as stored, without the rounding applied for the QR code below.
        tv_mon.setText(listBean.getMoney() + "元");
        tv_deta.setText(listBean.getOrder_no() + "  " + listBean.getCreate_time());
        // Rounds half up to two decimals for the QR payload. BigDecimal.valueOf works from the
        // decimal string form, so 12.345 becomes 12.35. A whole 7 becomes 7.00 and then 7.0 once
        // turned back into a double.
        BigDecimal b = BigDecimal.valueOf(listBean.getMoney());
        double mon = b.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
        // The QR encodes a URL whose tro and mon parameters are the Base64 of a fixed prefix
        // joined to the order number and to the rounded amount. The image is 190 dp square,
        // converted to pixels for this screen's density.
        Bitmap bitMap = CreatQR.createQRImage("http://203.0.113.10:44433/wx/android_index.html?tro=" + Base64.encode(("SALT_PLACEHOLDER" + listBean.getOrder_no()).getBytes()) + "&mon=" + Base64.encode(("SALT_PLACEHOLDER" + mon).getBytes()), DensityUtil.dip2px(this, 190), DensityUtil.dip2px(this, 190));
        iv_code.setImageBitmap(bitMap);
        // Every case reads item 0 for the header, so the order needs at least one item. A type
        // with no case leaves the title, the address and the item area as the layout defines them.
        switch (listBean.getType()) {
            case BLOUK:
                // The header title is the stadium name followed by item 0's title, or empty when
                // the stadium name is null. The address line is the stadium name alone.
                String str1 = listBean.getItem().get(0).getExtra_info();
                ExtraInfoBean1 extraInfoBean1 = new Gson().fromJson(str1, ExtraInfoBean1.class);
                tv_titel.setText(extraInfoBean1.getStadiumName() == null ? "" : (extraInfoBean1.getStadiumName() + (listBean.getItem().get(0).getTitle() == null ? "" : listBean.getItem().get(0).getTitle())));
                tv_add.setText(extraInfoBean1.getStadiumName() == null ? "" : extraInfoBean1.getStadiumName());
                // Builds one row per item, in list order, each parsed from that item's own
                // extra_info.
                for (int i = 0; i < listBean.getItem().size(); i++) {
                    String string = listBean.getItem().get(i).getExtra_info();
                    bean1 = new Gson().fromJson(string, ExtraInfoBean1.class);
                    RelativeLayout relativeLayout = new RelativeLayout(SuzhouOrderDetailActivity.this);
                    relativeLayout.setPadding(5, 5, 5, 5);
                    // Both children fill the same RelativeLayout with no positioning rules, so
                    // they overlap. The description sits left by its gravity and the price sits
                    // right by its own.
                    RelativeLayout.LayoutParams testparam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
                    relativeLayout.setLayoutParams(testparam);
                    TextView tv_the_ticket_cost = new TextView(this);
                    tv_the_ticket_cost.setTextColor(Color.parseColor("#777878"));
                    // The time part appears only when a date is present: str gets the label and
                    // date, and time gets getTime(). With an empty date both are empty and the
                    // line ends in two spaces.
                    String str = StringUtils.isEmpty(bean1.getDate())?"":"时间："+bean1.getDate();
                    String time = StringUtils.isEmpty(bean1.getDate())?"":""+bean1.getTime();
                    tv_the_ticket_cost.setText("场地：" + bean1.getStadiumBlockName()+"\n\n"+str+"  "+time);
                    // Rows from index 2 on get a leading newline, while rows 0 and 1 do not. For
                    // example, the third item (i = 2) starts one line lower.
                    if (i > 1) {
                        tv_the_ticket_cost.setText("\n场地：" + bean1.getStadiumBlockName()+"\n\n"+str+"  "+time);
                    }
                    RelativeLayout.LayoutParams testparam1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
                    tv_the_ticket_cost.setLayoutParams(testparam1);
                    // LTR direction with LEFT gravity here, and RTL with RIGHT gravity on the
                    // price, keep the two overlapping texts at opposite edges of the row.
                    tv_the_ticket_cost.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
                    tv_the_ticket_cost.setGravity(Gravity.LEFT);
                    TextView tv_ites = new TextView(this);
                    // Uses the per-item price, unlike types 6 and 7, which show the order total.
                    tv_ites.setText(listBean.getItem().get(i).getPrice() + "元");
                    relativeLayout.addView(tv_the_ticket_cost);
                    RelativeLayout.LayoutParams testparam2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    tv_ites.setLayoutParams(testparam2);
                    tv_ites.setTextColor(Color.parseColor("#777878"));
                    tv_ites.setGravity(Gravity.RIGHT);
                    tv_ites.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
                    relativeLayout.addView(tv_ites);
                    myorder_place_item.addView(relativeLayout);

                }
                break;
            case TICKSELE:
                // The title is item 0's own title. The address is the stadium name parsed from
                // item 0's extra info.
                String str2 = listBean.getItem().get(0).getExtra_info();
                ExtraInfoBean2 extraInfoBean2 = new Gson().fromJson(str2, ExtraInfoBean2.class);
                tv_titel.setText(listBean.getItem().get(0).getTitle() == null ? "" : listBean.getItem().get(0).getTitle());
                tv_add.setText(extraInfoBean2.getStadiumName() == null ? "" : extraInfoBean2.getStadiumName());
                // Walks all items, including item 0, which was already used for the header.
                for (int i = 0; i < listBean.getItem().size(); i++) {
                    try {
                        // Each item's extra_info is first read with JSONObject only to test for a
                        // non-empty area. Items without one get no row. A JSON parse error prints
                        // its stack trace and skips that item while the loop goes on.
                        JSONObject json = new JSONObject(listBean.getItem().get(i).getExtra_info());
                        String str3 = json.optString("area", "");
                        if (!str3.equals("")) {
                            bean2 = new Gson().fromJson(listBean.getItem().get(i).getExtra_info(), ExtraInfoBean2.class);
                            RelativeLayout sub_stadium_layout = new RelativeLayout(this);
                            sub_stadium_layout.setPadding(5, 5, 5, 5);
                            // The row params are LinearLayout.LayoutParams, the type of the
                            // myorder_place_item parent the row is added to.
                            LinearLayout.LayoutParams layout_param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
                            sub_stadium_layout.setLayoutParams(layout_param);
                            TextView tv_the_ticket_cost = new TextView(this);
                            tv_the_ticket_cost.setTextColor(Color.parseColor("#777878"));
                            // Seat text joins area, row and column. For example, area A, row 3,
                            // column 5 gives "A 3排 5列".
                            tv_the_ticket_cost.setText(bean2.getArea() + " " + bean2.getRow() + "排 " + bean2.getColumn() + "列");
                            RelativeLayout.LayoutParams layout_param1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
                            tv_the_ticket_cost.setLayoutParams(layout_param1);
                            tv_the_ticket_cost.setGravity(Gravity.LEFT);
                            tv_the_ticket_cost.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
                            TextView tv_ites = new TextView(this);
                            tv_ites.setText(listBean.getItem().get(i).getPrice() + "元");
                            sub_stadium_layout.addView(tv_the_ticket_cost);
                            RelativeLayout.LayoutParams layout_param2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                            tv_ites.setLayoutParams(layout_param2);
                            tv_ites.setGravity(Gravity.RIGHT);
                            tv_ites.setTextColor(Color.parseColor("#777878"));
                            tv_ites.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
                            sub_stadium_layout.addView(tv_ites);
                            myorder_place_item.addView(sub_stadium_layout);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
            case STADIUM:
                // The title joins the stadium name and item 0's title, treating each as empty when
                // null.
                String str4 = listBean.getItem().get(0).getExtra_info();
                ExtraInfoBean3 extraInfoBean3 = new Gson().fromJson(str4, ExtraInfoBean3.class);
                tv_titel.setText((extraInfoBean3.getStadiumName() == null ? "" : extraInfoBean3.getStadiumName()) + (listBean.getItem().get(0).getTitle() == null ? "" : listBean.getItem().get(0).getTitle()));
                tv_add.setText(extraInfoBean3.getStadiumName() == null ? "" : extraInfoBean3.getStadiumName());
                if (listBean.getItem().get(0) != null) {
                    for (int i = 0; i < listBean.getItem().size(); i++) {
                        String str5 = listBean.getItem().get(i).getExtra_info();
                        bean3 = new Gson().fromJson(str5, ExtraInfoBean3.class);
                        RelativeLayout test_layout = new RelativeLayout(this);
                        test_layout.setPadding(5, 5, 5, 5);
                        RelativeLayout.LayoutParams layout_param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
                        test_layout.setLayoutParams(layout_param);
                        TextView tv_test = new TextView(this);
                        tv_test.setTextColor(Color.parseColor("#777878"));
                        // Empty when the item title is empty. Otherwise it shows the title, the
                        // days left from expiry_date and the total uses from times; expiry_date 30
                        // and times 10 read "还剩30天到期" and "共可用10次".
                        String str6 = StringUtils.isEmpty(listBean.getItem().get(i).getTitle())?"":(listBean.getItem().get(i).getTitle() + "\n\n还剩" + bean3.getExpiry_date() + "天到期\n\n共可用" + bean3.getTimes() + "次");
                        tv_test.setText(str6);
                        RelativeLayout.LayoutParams test_param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
                        tv_test.setLayoutParams(test_param);
                        tv_test.setGravity(Gravity.LEFT);
                        tv_test.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
                        test_layout.addView(tv_test);
                        TextView tv_test1 = new TextView(this);
                        tv_test1.setText(listBean.getItem().get(i).getPrice() + "元");
                        RelativeLayout.LayoutParams test_param1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        tv_test1.setLayoutParams(test_param1);
                        tv_test1.setTextColor(Color.parseColor("#777878"));
                        tv_test1.setGravity(Gravity.RIGHT);
                        tv_test1.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
                        test_layout.addView(tv_test1);
                        myorder_place_item.addView(test_layout);
                    }
                }
                break;
            case TRAIN:
                String extra_info = listBean.getItem().get(0).getExtra_info();
                ExtraInfoBean4 extraInfoBean4 = new Gson().fromJson(extra_info, ExtraInfoBean4.class);
                // Passed without a null check. TextView shows a null text as empty.
                tv_titel.setText(listBean.getItem().get(0).getTitle());
                tv_add.setText(extraInfoBean4.getStadiumName() == null ? "" : extraInfoBean4.getStadiumName());
                if (listBean.getItem().get(0) != null) {
                    for (int i = 0; i < listBean.getItem().size(); i++) {
                        String str5 = listBean.getItem().get(i).getExtra_info();
                        bean4 = new Gson().fromJson(str5, ExtraInfoBean4.class);
                        RelativeLayout train_layout = new RelativeLayout(this);
                        train_layout.setPadding(5, 5, 5, 5);
                        RelativeLayout.LayoutParams layout_param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
                        train_layout.setLayoutParams(layout_param);
                        TextView tv_test = new TextView(this);
                        // Empty when the item title is empty. Otherwise it shows the title, the
                        // start time and the end time, each as its own paragraph.
                        String str6 = StringUtils.isEmpty(listBean.getItem().get(i).getTitle())?"":(listBean.getItem().get(i).getTitle() + "\n\n开始时间：" + bean4.getStartTime() + "\n\n截止时间：" + bean4.getEndTime());
                        tv_test.setText(str6);
                        RelativeLayout.LayoutParams test_param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
                        tv_test.setLayoutParams(test_param);
                        tv_test.setGravity(Gravity.LEFT);
                        tv_test.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
                        tv_test.setTextColor(Color.parseColor("#777878"));
                        train_layout.addView(tv_test);
                        TextView tv_test1 = new TextView(this);
                        tv_test1.setText(listBean.getItem().get(i).getPrice() + "元");
                        RelativeLayout.LayoutParams test_param1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        tv_test1.setLayoutParams(test_param1);
                        tv_test1.setTextColor(Color.parseColor("#777878"));
                        tv_test1.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
                        tv_test1.setGravity(Gravity.RIGHT);
                        train_layout.addView(tv_test1);
                        myorder_place_item.addView(train_layout);
                    }
                }

                break;
            case TICKSEAT:
                String str6 = listBean.getItem().get(0).getExtra_info();
                ExtraInfoBean6 extraInfoBean6 = new Gson().fromJson(str6, ExtraInfoBean6.class);
                // This type takes the header title from item 0's extra info rather than from the
                // item title.
                tv_titel.setText(extraInfoBean6.getTitle() == null ? "" : extraInfoBean6.getTitle());
                tv_add.setText(extraInfoBean6.getStadiumName() == null ? "" : extraInfoBean6.getStadiumName());
                if (listBean.getItem().get(0) != null) {
                    for (int i = 0; i < listBean.getItem().size(); i++) {
                        String str5 = listBean.getItem().get(i).getExtra_info();
                        // Reparsed for each item, because each row's text depends on that item's
                        // own itemTitle.
                        bean6 = new Gson().fromJson(str5, ExtraInfoBean6.class);
                        RelativeLayout BALL_ST = new RelativeLayout(this);
                        BALL_ST.setPadding(5, 5, 5, 5);
                        RelativeLayout.LayoutParams layout_param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
                        BALL_ST.setLayoutParams(layout_param);
                        TextView tv_test = new TextView(this);
                        tv_test.setTextColor(Color.parseColor("#777878"));
                        // Falls back to the item's own title when itemTitle is empty. Otherwise it
                        // shows itemTitle with the date on the next line.
                        String str7 = StringUtils.isEmpty(bean6.getItemTitle())?(listBean.getItem().get(i).getTitle()):(bean6.getItemTitle() + "\n时间：" + bean6.getDate());
                        tv_test.setText(str7);
                        RelativeLayout.LayoutParams test_param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
                        tv_test.setLayoutParams(test_param);
                        tv_test.setGravity(Gravity.LEFT);
                        tv_test.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
                        BALL_ST.addView(tv_test);
                        TextView tv_test1 = new TextView(this);
                        tv_test1.setText(listBean.getItem().get(i).getPrice() + "元");
                        RelativeLayout.LayoutParams test_param1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        tv_test1.setLayoutParams(test_param1);
                        tv_test1.setTextColor(Color.parseColor("#777878"));
                        tv_test1.setGravity(Gravity.RIGHT);
                        tv_test1.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
                        BALL_ST.addView(tv_test1);
                        myorder_place_item.addView(BALL_ST);
                    }
                }
                break;
            // Builds a single row, however many items there are, from item 0's extra info. It
            // prices that row with the order total rather than an item price.
            case 6: {
                String str9 = listBean.getItem().get(0).getExtra_info();
                ExtraInfoBean7 extraInfoBean7 = new Gson().fromJson(str9, ExtraInfoBean7.class);
                tv_titel.setText(extraInfoBean7.getMatch_title() == null ? "" : extraInfoBean7.getMatch_title());
                // The address line repeats the match title, so the title and address show the same
                // text.
                tv_add.setText(extraInfoBean7.getMatch_title() == null ? "" : extraInfoBean7.getMatch_title());
                RelativeLayout match_layout = new RelativeLayout(this);
                match_layout.setPadding(5, 5, 5, 5);
                RelativeLayout.LayoutParams match_param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
                match_layout.setLayoutParams(match_param);
                TextView tv_match = new TextView(this);
                // Long.valueOf yields a Long, which SimpleDateFormat formats as epoch milliseconds
                // in the device's default time zone; 0 gives 1970-01-01 08:00 on a UTC+8 device.
                // The match title appears twice, followed by the start time.
                String str10 = StringUtils.isEmpty(extraInfoBean7.getMatch_title())?"":(extraInfoBean7.getMatch_title() + "\n\n" + extraInfoBean7.getMatch_title() + "\n\n开始时间：" + new SimpleDateFormat("yyyy-MM-dd HH:mm").format(Long.valueOf(extraInfoBean7.getMatch_startDate())));
                tv_match.setText(str10);
                RelativeLayout.LayoutParams match_text_param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
                tv_match.setLayoutParams(match_text_param);
                tv_match.setGravity(Gravity.LEFT);
                tv_match.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
                tv_match.setTextColor(Color.parseColor("#777878"));
                match_layout.addView(tv_match);
                TextView tv_match_price = new TextView(this);
                // Order total as stored, unrounded, the same value as in tv_mon.
                tv_match_price.setText(listBean.getMoney() + "元");
                RelativeLayout.LayoutParams match_price_param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                tv_match_price.setLayoutParams(match_price_param);
                tv_match_price.setTextColor(Color.parseColor("#777878"));
                tv_match_price.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
                tv_match_price.setGravity(Gravity.RIGHT);
                match_layout.addView(tv_match_price);
                myorder_place_item.addView(match_layout);
                break;
            }
            // Mirrors type 6 using the club activity title and start time: one row priced at the
            // order total, with the title used for the header, the address and twice in the row.
            case MATCH:
                String str7 = listBean.getItem().get(0).getExtra_info();
                ExtraInfoBean8 extraInfoBean8 = new Gson().fromJson(str7, ExtraInfoBean8.class);
                tv_titel.setText(extraInfoBean8.getClubActivityTitle() == null ? "" : extraInfoBean8.getClubActivityTitle());
                tv_add.setText(extraInfoBean8.getClubActivityTitle() == null ? "" : extraInfoBean8.getClubActivityTitle());
                RelativeLayout sm_so_ba = new RelativeLayout(this);
                sm_so_ba.setPadding(5, 5, 5, 5);
                RelativeLayout.LayoutParams layout_param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
                sm_so_ba.setLayoutParams(layout_param);
                TextView tv_test = new TextView(this);
                // Empty when the activity title is empty. Otherwise the start time is formatted as
                // in type 6, from epoch milliseconds to yyyy-MM-dd HH:mm.
                String str8 = StringUtils.isEmpty(extraInfoBean8.getClubActivityTitle())?"":(extraInfoBean8.getClubActivityTitle() + "\n\n" + extraInfoBean8.getClubActivityTitle() + "\n\n开始时间：" + new SimpleDateFormat("yyyy-MM-dd HH:mm").format(Long.valueOf(extraInfoBean8.getClubActivityStartTime())));
                tv_test.setText(str8);
                RelativeLayout.LayoutParams test_param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
                tv_test.setLayoutParams(test_param);
                tv_test.setGravity(Gravity.LEFT);
                tv_test.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
                tv_test.setTextColor(Color.parseColor("#777878"));
                sm_so_ba.addView(tv_test);
                TextView tv_test1 = new TextView(this);
                tv_test1.setText(listBean.getMoney() + "元");
                RelativeLayout.LayoutParams test_param1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                tv_test1.setLayoutParams(test_param1);
                tv_test1.setTextColor(Color.parseColor("#777878"));
                tv_test1.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
                tv_test1.setGravity(Gravity.RIGHT);
                sm_so_ba.addView(tv_test1);
                myorder_place_item.addView(sm_so_ba);
                break;
        }

    }
}
