/*
 * Builds booking grids of ToggleButton cells inside this scroll container. There are three
 * builders: initStadium groups PlaceBean blocks into one column per name, init lays out labelled
 * rows against titled columns read from maps, and initTicket draws a numbered row-by-column seat
 * grid. Every price cell stores its price, time, title and id as view tags, takes its starting
 * background colour from its state, and reports toggles to the caller's OnCheckedChangeListener.
 * Cell sizes come from the screen width. initStadium also sorts selectable cells into timelist and
 * notimelist according to their field_ways.
 */
package com.ixmevio.suzhou.activity.stadium;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.ixmevio.com179.application.DataApplication;
import com.ixmevio.suzhou.activity.stadium.bean.PlaceBean;
import com.ixmevio.suzhou.autolayout.AutoFrameLayout;
import com.ixmevio.tihui.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Tick extends CustomScrollView {

    /**
     * This Tick's own list. initStadium clears it, then fills it with selectable blocks whose
     * field_ways is 1.
     */
    public List<ToggleButton> timelist = new ArrayList<ToggleButton>();
    /**
     * Filled by initStadium with cells whose field_ways is 0 and status is 0, the counterpart of
     * timelist; cleared at the start of each initStadium call.
     */
    public List<ToggleButton> notimelist = new ArrayList<ToggleButton>();


    private int width;


    /**
     * Taken from the application rather than from the constructor argument, so every view created
     * below is built with the application context. Only the WindowManager lookups use this view's
     * own getContext().
     */
    Context context = DataApplication.getApp();

    /**
     * Indexed by setClass's color argument, so only 0, 1 and 2 are valid; any other index throws
     * ArrayIndexOutOfBoundsException.
     */
    private int colors[] = new int[]{Color.rgb(238, 255, 255), Color.rgb(240, 150, 9), Color.rgb(140, 191, 38)};

    public Tick(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Tick(Context context) {
        super(context);
    }

    /**
     * Converts dp to pixels by scaling with the display density and adding 0.5 before truncating,
     * which rounds positive values. For example, 48dp at density 2.0 gives 96.5, which becomes 96;
     * at density 1.5 it gives 72.5, which becomes 72.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }


    /**
     * Appends a 48dp coloured bar and its title to ll. Only color 1 receives the click listener;
     * bars of colors 0 and 2 ignore clicks.
     */
    public void setClass(LinearLayout ll, String title, int color, OnClickListener onClickListener) {
        View view = new View(context);
        view.setMinimumHeight(dip2px(context, 48));
        view.setBackgroundColor(colors[color]);
        TextView textView = new TextView(context);
        textView.setText(title);
        if (color == 1) {
            view.setOnClickListener(onClickListener);
        }
        ll.addView(view);
        ll.addView(textView);
    }


    /**
     * Rebuilds the grid from scratch: the lists are cleared and all children removed, so
     * repeated calls do not stack. There is one column per distinct block name, in first-seen
     * order, and each column is followed by a 10px spacer.
     */
    public void initStadium(PlaceBean placeBeen, CompoundButton.OnCheckedChangeListener onclick) {

        // Distinct block names in the order they first appear; each entry becomes one column
        // below. If there are no blocks, the list stays empty and only the empty outer row is
        // added.
        List<String> list = new ArrayList<String>();
        timelist.clear();
        notimelist.clear();
        removeAllViews();
        for (int i = 0; i < placeBeen.getBlocks().size(); i++) {
            String name = placeBeen.getBlocks().get(i).getName();
            if (!list.contains(name)) {
                list.add(name);
            }
        }


        WindowManager wm = (WindowManager) getContext()
                .getSystemService(Context.WINDOW_SERVICE);

        // Physical screen width in pixels; the cell heights further down are derived from it.
        int width = wm.getDefaultDisplay().getWidth();

        LinearLayout all = new LinearLayout(context);
        AutoFrameLayout.LayoutParams allpa = new AutoFrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        all.setLayoutParams(allpa);
        all.setOrientation(LinearLayout.HORIZONTAL);

        addView(all);

        // Every block is scanned once per column and only those whose name matches the column
        // title are kept, so a block appears exactly once, in its own column, while keeping its
        // original relative order.
        for (int setCount = 0; setCount < list.size(); setCount++) {

            LinearLayout timell = new LinearLayout(context);
            LinearLayout.LayoutParams timep = new LinearLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            timell.setLayoutParams(timep);
            timell.setOrientation(LinearLayout.VERTICAL);
            all.addView(timell);

            // The 10px-wide spacer, added right after each column so columns sit apart.
            LinearLayout timell2 = new LinearLayout(context);
            LinearLayout.LayoutParams timep2 = new LinearLayout.LayoutParams(
                    10, LayoutParams.MATCH_PARENT);
            timell2.setLayoutParams(timep2);
            all.addView(timell2);

            for (int placecount = 0; placecount < placeBeen.getBlocks().size(); placecount++) {

                String blocktitle = list.get(setCount);
                // The header is added on the first pass of the inner loop whatever block 0 is
                // named, so it is always the first child of the column, above all of its cells.
                if (placecount == 0) {
                    ToggleButton blockName = new ToggleButton(context);
                    blockName.setText(blocktitle);
                    blockName.setSingleLine(true);
                    // Not clickable and with no background, the header acts as a plain label that
                    // only shares the cells' ToggleButton look.
                    blockName.setClickable(false);
                    blockName.setBackground(null);
                    blockName.setTextColor(Color.BLACK);

                    timell.addView(blockName);
                }

                if (placeBeen.getBlocks().get(placecount).getName().equals(blocktitle)) {
                    final PlaceBean.BlocksBean blocksBean = placeBeen.getBlocks().get(placecount);
                    ToggleButton blockprice = new ToggleButton(context);
                    // The label is the price followed by the "元" suffix, then a line break and a
                    // start-end range. For example, a price of 50 with time "09:00:00" and a
                    // two-hour block gives "50元" and "09:00-11:00". time must be at least five
                    // characters long, or substring throws.
                    final String showText = blocksBean.getPrice() + "元" + "\n" +
                            blocksBean.getTime().substring(0, 5) + "-" + endTime(blocksBean);
                    blockprice.setText(showText);
                    blockprice.setGravity(Gravity.CENTER);
                    blockprice.setTextColor(Color.BLACK);
                    // textOn and textOff are set to the same label, so checking or unchecking does
                    // not swap the text for the ToggleButton's default on/off captions.
                    blockprice.setTextOff(showText);
                    blockprice.setTextSize(10);
                    blockprice.setTextOn(showText);
                    //可选的必要数据标记
                    blockprice.setTag(R.id.item_price, blocksBean.getPrice());
                    blockprice.setTag(R.id.item_id, blocksBean.getId());
                    blockprice.setTag(R.id.item_time, blocksBean.getTime().substring(0, 5) + "-" + endTime(blocksBean));
                    blockprice.setTag(R.id.item_title, blocksBean.getName());
                    // item_type records the cell's category for whoever reads the tags: 1 or 0 for
                    // a free cell with field_ways 1 or 0, and 3 for a taken one (status not 0). A
                    // block with any other field_ways gets no item_type tag, keeps the default
                    // background and joins neither list.
                    if (blocksBean.getField_ways() == 1) {
                        blockprice.setTag(R.id.item_type, 1);
                        if (blocksBean.getStatus() == 0) {
                            timelist.add(blockprice);
                            // A freshly built ToggleButton is unchecked, so the placeuncheck
                            // colour is what shows at first. Nothing in this method changes the
                            // colour when the button is toggled later.
                            if (blockprice.isChecked()) {
                                blockprice.setBackgroundColor(getResources().getColor(R.color.placecheck));
                                blockprice.setChecked(true);
                            } else if (!blockprice.isChecked()) {
                                blockprice.setBackgroundColor(getResources().getColor(R.color.placeuncheck));
                                blockprice.setChecked(false);
                            }
                        } else {
                            // This overwrites the item_type of 1 set just above, and the cell is
                            // kept out of timelist.
                            blockprice.setTag(R.id.item_type, 3);
                            blockprice.setBackgroundColor(getResources().getColor(R.color.text_grey_light));
                        }

                    } else if (blocksBean.getField_ways() == 0) {
                        blockprice.setTag(R.id.item_type, 0);
                        if (blocksBean.getStatus() == 0) {
                            notimelist.add(blockprice);
                            if (blockprice.isChecked()) {
                                blockprice.setBackgroundColor(getResources().getColor(R.color.common_botton_bar_blue));
                                blockprice.setChecked(true);
                            } else if (!blockprice.isChecked()) {
                                blockprice.setBackgroundColor(getResources().getColor(R.color.accent));
                                blockprice.setChecked(false);
                            }
                        } else {
                            // As in the field_ways 1 branch, a taken block is tagged 3 and greyed,
                            // but it stays clickable because setClickable is never turned off
                            // here.
                            blockprice.setTag(R.id.item_type, 3);
                            blockprice.setBackgroundColor(getResources().getColor(R.color.text_grey_light));
                        }

                    }

                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                            1);
                    // One hour of block height is an eighth of the screen width. For example,
                    // width 1080 gives 135px.
                    int hight= width / 8;

                    // block height grows with its hours (capped at 5 rows) plus the margins between rows
                    int hights=(blocksBean.getMin_hour()>5?5:blocksBean.getMin_hour())*hight+(blocksBean.getMin_hour()-1)*5;
                    // Continuing that example, min_hour 2 gives 2*135 + 1*5 = 275px: two hour rows
                    // plus the 5px gap that would separate them.
                    params.height = hights;
                    params.bottomMargin = 5;
                    params.gravity = Gravity.CENTER;
                    blockprice.setLayoutParams(params);
                    // The same caller-supplied listener is shared by all cells; it can tell cells
                    // apart only through the tags set above.
                    blockprice.setOnCheckedChangeListener(onclick);

                    timell.addView(blockprice);
                }
            }
        }
    }

    /**
     * Produces the "HH:mm" end of a block. It prefers the first five characters of end_time and
     * otherwise adds min_hour to the start hour.
     */
    public String endTime(PlaceBean.BlocksBean blocksBean) {
        String end_time = blocksBean.getEnd_time();
        if (end_time != null) {
            return end_time.substring(0, 5);
        }

        // Assumes time is laid out as "HH:mm...": characters 0-1 are the hour and 3-4 are the
        // minute. A non-numeric hour makes parseInt throw NumberFormatException.
        String hour = blocksBean.getTime().substring(0, 2);
        String minute = blocksBean.getTime().substring(3, 5);
        int newTime = Integer.parseInt(hour) + blocksBean.getMin_hour();
        // Pads the hour back to two digits. For example, "08:30" with min_hour 1 gives 9, which is
        // returned as "09:30"; "10:15" with min_hour 2 gives "12:15".
        if (newTime < 10) {
            return "0" + newTime + ":" + minute;
        } else {
            return newTime + ":" + minute;
        }
    }


    /**
     * time labels the rows, title names the columns, and price.get(i) holds the cell maps for
     * column i, each read for the keys state, price, time, title and id. price must have at least
     * title.length entries, and a missing key makes toString throw NullPointerException.
     */
    public void init(String[] time, String[] title, final List<List<Map>> price,
                     final CompoundButton.OnCheckedChangeListener onTick) {

        WindowManager wm = (WindowManager) getContext()
                .getSystemService(Context.WINDOW_SERVICE);

        int width = wm.getDefaultDisplay().getWidth();

        // Unlike initStadium, existing children are not removed first, so each call adds another
        // grid to this view.
        LinearLayout all = new LinearLayout(context);
        AutoFrameLayout.LayoutParams allpa = new AutoFrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        all.setLayoutParams(allpa);
        all.setOrientation(LinearLayout.HORIZONTAL);

        addView(all);
        LinearLayout timell = new LinearLayout(context);
        android.widget.LinearLayout.LayoutParams timep = new android.widget.LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        timell.setLayoutParams(timep);
        // One weight unit per time label plus one for the blank cell that lines up with the column
        // titles.
        timell.setWeightSum(time.length + 1);

        timell.setOrientation(LinearLayout.VERTICAL);
        all.addView(timell);

        LinearLayout hole = new LinearLayout(context);

        hole.setWeightSum(price.size());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        hole.setLayoutParams(layoutParams);
        hole.setOrientation(LinearLayout.HORIZONTAL);

        all.addView(hole);

        for (int k = 0; k < time.length; k++) {
            ToggleButton textView;
            // The blank first cell is added only once, before the first label, so the row labels
            // start level with the cells under the title row.
            if (k == 0) {
                textView = new ToggleButton(context);
                textView.setTextColor(Color.BLACK);
                textView.setClickable(false);
                textView.setBackground(null);
                textView.setText("");
                textView.setTextOff("");
                textView.setTextOn("");
                textView.setGravity(Gravity.CENTER);
                timell.addView(textView);
                android.widget.LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                        1);
                params.bottomMargin = 5;
                params.gravity = Gravity.CENTER;
                textView.setLayoutParams(params);
            }

            textView = new ToggleButton(context);
            textView.setText(time[k]);
            textView.setClickable(false);
            textView.setBackground(null);
            textView.setTextColor(Color.BLACK);
            timell.addView(textView);
            android.widget.LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                    1);
            // Row label height is 60% of a quarter of the screen width, matching the cells. For
            // example, width 1080 gives 270 * 0.6 = 162px.
            params.height = (int) ((width / 4) * 0.6);
            params.bottomMargin = 5;
            params.gravity = Gravity.CENTER;
            textView.setLayoutParams(params);
        }

        for (int i = 0; i < title.length; i++) {
            LinearLayout columnLayout = new LinearLayout(context);
            android.widget.LinearLayout.LayoutParams columnParams = new LinearLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                    1);
            columnLayout.setWeightSum(price.size() + 2);
            columnLayout.setOrientation(LinearLayout.VERTICAL);
            final TextView place_title = new TextView(context);
            android.widget.LinearLayout.LayoutParams titlepr = new LinearLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                    1);
            // Titles and cells share the same 162-by-270px footprint (at width 1080), so each
            // column is one quarter of the screen wide plus 5px side margins.
            titlepr.height = (int) ((width / 4) * 0.6);
            titlepr.width = (width / 4);
            titlepr.leftMargin = 5;
            titlepr.rightMargin = 5;
            titlepr.bottomMargin = 5;
            titlepr.gravity = Gravity.CENTER;
            place_title.setGravity(Gravity.CENTER);
            place_title.setLayoutParams(titlepr);
            place_title.setTextColor(Color.BLACK);
            place_title.setText(title[i]);
            columnLayout.setLayoutParams(columnParams);
            columnLayout.addView(place_title);
            for (int j = 0; j < price.get(i).size(); j++) {
                // state must parse as an integer, or NumberFormatException escapes from this
                // method; there is no fallback here.
                int sta = Integer.parseInt(price.get(i).get(j).get("state").toString());
                // Any state outside 0-3 is treated as 1, which falls into the unavailable branch
                // below.
                if (sta > 3 || sta < 0) {
                    sta = 1;
                }

                ToggleButton toggleButton = new ToggleButton(context);
                // Resource ids serve here only as distinct tag keys for price, time and title,
                // while the id goes into the untagged slot read by getTag(). The listener has to
                // use these same keys.
                toggleButton.setTag(R.id.action_bar, price.get(i).get(j).get("price").toString());
                toggleButton.setTag(R.id.about1792, price.get(i).get(j).get("time").toString());
                toggleButton.setTag(R.id.action0, price.get(i).get(j).get("title").toString());
                toggleButton.setTag(price.get(i).get(j).get("id").toString());
                // Only state 0 is selectable; states 1, 2 and 3 all become non-clickable cannotpay
                // cells.
                if (sta == 0) {

                    if (toggleButton.isChecked()) {
                        toggleButton.setBackgroundColor(getResources().getColor(R.color.placecheck));
                        toggleButton.setChecked(true);
                    } else if (!toggleButton.isChecked()) {
                        toggleButton.setBackgroundColor(getResources().getColor(R.color.placeuncheck));
                        toggleButton.setChecked(false);
                    }
                } else {
                    toggleButton.setClickable(false);
                    toggleButton.setBackgroundColor(getResources().getColor(R.color.cannotpay));

                }
                LinearLayout.LayoutParams text = new LinearLayout.LayoutParams(
                        LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                        1);
                // Cells get the same size as the column titles, so the rows stay aligned with the
                // time labels on the left.
                text.height = (int) ((width / 4) * 0.6);
                text.width = (width / 4);
                text.leftMargin = 5;
                text.rightMargin = 5;
                text.bottomMargin = 5;
                text.gravity = Gravity.CENTER;
                toggleButton.setLayoutParams(text);
                toggleButton.setGravity(Gravity.CENTER);
                toggleButton.setTextColor(Color.WHITE);
                // The "¥" prefix is repeated in textOn, textOff and text so the label stays the
                // same whether the cell is checked or not.
                toggleButton.setTextOn("¥" + price.get(i).get(j).get("price").toString());
                toggleButton.setTextOff("¥" + price.get(i).get(j).get("price").toString());
                toggleButton.setText("¥" + price.get(i).get(j).get("price").toString());
                toggleButton.setMinHeight(48);
                toggleButton.setOnCheckedChangeListener(onTick);
                columnLayout.addView(toggleButton);
            }
            // Columns sit side by side in hole, each with weight 1.
            hole.addView(columnLayout);
        }
    }

    /**
     * Builds a seat map with row rows and column columns. price.get(i).get(j) describes the seat
     * in column i, row j, with the same map keys as init.
     */
    public void initTicket(int row, int column, final List<List<Map>> price, CompoundButton.OnCheckedChangeListener ismyPressedListsner) {
        WindowManager wm = (WindowManager) getContext()
                .getSystemService(Context.WINDOW_SERVICE);

        int width = wm.getDefaultDisplay().getWidth();

        LinearLayout all = new LinearLayout(context);
        AutoFrameLayout.LayoutParams allpa = new AutoFrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        all.setLayoutParams(allpa);
        all.setOrientation(LinearLayout.HORIZONTAL);

        // As in init, nothing is removed beforehand, so repeated calls append further grids.
        addView(all);
        LinearLayout timell = new LinearLayout(context);
        android.widget.LinearLayout.LayoutParams timep = new android.widget.LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        timell.setLayoutParams(timep);
        // Holds row labels plus one blank header cell.
        timell.setWeightSum(row + 1);

        timell.setOrientation(LinearLayout.VERTICAL);
        all.addView(timell);

        LinearLayout hole = new LinearLayout(context);

        hole.setWeightSum(price.size());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        hole.setLayoutParams(layoutParams);
        hole.setOrientation(LinearLayout.HORIZONTAL);

        all.addView(hole);

        // Row labels read "第n排", numbered from 1, and the blank cell is placed before the first
        // one.
        for (int k = 0; k < row; k++) {
            ToggleButton textView;
            if (k == 0) {
                textView = new ToggleButton(context);
                textView.setTextColor(Color.BLACK);
                textView.setGravity(Gravity.CENTER);
                timell.addView(textView);
                textView.setText("");
                textView.setBackground(null);
                textView.setTextOn("");
                textView.setTextOff("");
                android.widget.LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1);
                params.bottomMargin = 5;
                params.gravity = Gravity.CENTER;
                textView.setLayoutParams(params);
            }

            textView = new ToggleButton(context);
            textView.setText("第" + (k + 1) + "排");
            // textOn and textOff match the label, so the text does not change if the label is
            // toggled; unlike in init, these labels are not marked non-clickable.
            textView.setTextOn("第" + (k + 1) + "排");
            textView.setTextOff("第" + (k + 1) + "排");
            textView.setBackground(null);
            textView.setTextColor(Color.BLACK);
            timell.addView(textView);
            android.widget.LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                    1);
            params.height = (int) ((width / 4) * 0.6);
            params.bottomMargin = 5;
            params.gravity = Gravity.CENTER;
            textView.setLayoutParams(params);
        }

        for (int i = 0; i < column; i++) {
            LinearLayout columnLayout = new LinearLayout(context);
            android.widget.LinearLayout.LayoutParams columnParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1);
            columnLayout.setWeightSum(price.size() + 2);
            columnLayout.setOrientation(LinearLayout.VERTICAL);
            final TextView place_title = new TextView(context);
            android.widget.LinearLayout.LayoutParams titlepr = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1);
            titlepr.height = (int) ((width / 4) * 0.6);
            titlepr.width = (width / 4);
            titlepr.leftMargin = 5;
            titlepr.rightMargin = 5;
            titlepr.bottomMargin = 5;
            titlepr.gravity = Gravity.CENTER;
            place_title.setGravity(Gravity.CENTER);
            place_title.setLayoutParams(titlepr);
            place_title.setTextColor(Color.BLACK);
            // Column headers are numbered "第n列" from 1 rather than taken from the data.
            place_title.setText("第" + (i + 1) + "列");

            columnLayout.setLayoutParams(columnParams);
            columnLayout.addView(place_title);
            for (int j = 0; j < row; j++) {
                // Defaults to 2 so that any failure to read the seat, such as a missing column,
                // row or key or a non-numeric state, leaves the position invisible instead of
                // stopping the build.
                int sta = 2;
                try {
                    sta = Integer.parseInt(price.get(i).get(j).get("state").toString());
                } catch (Exception e) {
                }
                // Out-of-range states become 1 (unavailable); 2 and 3 keep their values and end up
                // invisible.
                if (sta > 3 || sta < 0) {
                    sta = 1;
                }

                ToggleButton toggleButton = new ToggleButton(context);
                // If any field is missing, the tags and texts after that point are left unset. The
                // cell is still added, so the grid keeps its shape.
                try {
                    toggleButton.setTag(R.id.action_bar, price.get(i).get(j).get("price").toString());
                    toggleButton.setTag(R.id.about1792, price.get(i).get(j).get("time").toString());
                    toggleButton.setTag(R.id.action0, price.get(i).get(j).get("title").toString());
                    toggleButton.setTag(price.get(i).get(j).get("id").toString());
                    toggleButton.setTextOn(price.get(i).get(j).get("price").toString());
                    toggleButton.setTextOff(price.get(i).get(j).get("price").toString());
                    toggleButton.setText(price.get(i).get(j).get("price").toString());
                } catch (Exception e) {
                }

                // State 0 gives a selectable seat, shown in placeuncheck first because the new
                // button is unchecked.
                if (sta == 0) {

                    if (toggleButton.isChecked()) {
                        toggleButton.setBackgroundColor(getResources().getColor(R.color.placecheck));
                        toggleButton.setChecked(true);
                    } else if (!toggleButton.isChecked()) {
                        toggleButton.setBackgroundColor(getResources().getColor(R.color.placeuncheck));
                        toggleButton.setChecked(false);
                    }
                } else if (sta == 1) {
                    // State 1 gives a visible but non-clickable seat shown in the cannotpay
                    // colour.
                    toggleButton.setClickable(false);
                    toggleButton.setBackgroundColor(getResources().getColor(R.color.cannotpay));
                } else {
                    // States 2 and 3, and any seat that could not be read, become INVISIBLE. The
                    // view still takes up its slot, which keeps the rows and columns aligned.
                    toggleButton.setVisibility(View.INVISIBLE);
                }

                LinearLayout.LayoutParams text = new LinearLayout.LayoutParams(
                        LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                        1);
                // Seats use the same size rule as init: for example, at width 1080 each seat is
                // 270px wide and 162px tall.
                text.height = (int) ((width / 4) * 0.6);
                text.width = (width / 4);
                text.leftMargin = 5;
                text.rightMargin = 5;
                text.bottomMargin = 5;
                text.gravity = Gravity.CENTER;
                toggleButton.setLayoutParams(text);
                toggleButton.setGravity(Gravity.CENTER);
                toggleButton.setTextColor(Color.WHITE);
                toggleButton.setMinHeight(48);
                // The listener is attached to every seat, including invisible and non-clickable
                // ones; only state 0 seats remain clickable.
                toggleButton.setOnCheckedChangeListener(ismyPressedListsner);
                columnLayout.addView(toggleButton);
            }
            // Each finished column joins hole, to the right of the row labels.
            hole.addView(columnLayout);
        }
    }

}
