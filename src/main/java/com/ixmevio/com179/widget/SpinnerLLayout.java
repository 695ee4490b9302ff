/*
 * Turns a LinearLayout into a tap target that opens a choice dialog over a fixed string array and
 * reports the picked entries as one comma-joined string. initContent installs the click listener.
 * The single, title and city fields, set by initContent or its overloads, are read only when the
 * dialog is opened or clicked, so setting them right after the listener is installed still takes
 * effect. Item clicks record positions in list. The dialog's confirm button turns those positions
 * into text, stores it in selectTexts and passes it to DoSelect.select with the caller's what
 * code.
 */
package com.ixmevio.com179.widget;

import android.app.Dialog;
import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixmevio.com179.activity.social.DoSelect;
import com.ixmevio.tihui.R;

import java.util.ArrayList;
import java.util.List;

public class SpinnerLLayout  extends LinearLayout {
    /**
     * Positions of the checked items, in the order they were clicked. Each click on an item
     * toggles its position; in single-choice mode it replaces the earlier one.
     */
    private List<Integer> list = new ArrayList<>();
    /**
     * Last confirmed selection as comma-joined item text, or empty when the dialog was confirmed
     * with nothing checked.
     */
    public String selectTexts = "";
    /**
     * Selects single-choice rows with replace-on-click behaviour instead of multi-choice toggling.
     */
    private boolean single = false ;
    int city = 0;
    String title = "";

    public SpinnerLLayout(Context context) {
        super(context);
    }

    public SpinnerLLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SpinnerLLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Any call through this overload forces single-choice mode, whatever the city value.
     */
    public void initContent(String[]items,int city, DoSelect select,int what){
        this.city = city ;
        initContent(items,true,select,what);
    }
        public void initContent(String[]items,boolean single, DoSelect select,int what){
        initContent(items,select,what);
        this.single = single;
    }
    public void initContent(String[]items,boolean single, DoSelect select,int what,String title){
        initContent(items,select,what);
        this.single = single;
        this.title = title ;
    }


    public void initContent(String[]items, DoSelect select,int what) {

        super.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Starts each opening of the dialog with no positions recorded, matching the
                // freshly built list view.
                list = new ArrayList<>();
                final SpinnerDialog dialog = new SpinnerDialog(getContext());
                TextView button = (TextView) dialog.findViewById(R.id.my_spinner_button);
                button.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(list.size()==0){
                            selectTexts = "";
                        }else{
                            StringBuffer sb = new StringBuffer();
                            int size = list.size();
                            for(int i=0;i<size;i++){
                                // Text follows click order, not item order: with items {A, B, C}
                                // and clicks on C then A, this builds "C,A," and the substring
                                // below trims it to "C,A".
                                sb.append(items[list.get(i)]+",");
                            }
                            selectTexts = sb.toString().substring(0,sb.length()-1);
                            // select runs only for a non-empty choice; confirming with nothing
                            // checked clears selectTexts without a callback.
                            select.select(selectTexts,what);
                        }
                        dialog.cancel();

                            list = new ArrayList<>();

                    }
                });
                dialog.show();
                ListView spinnerListView = (ListView) dialog
                        .findViewById(R.id.spinner_listview);
                ArrayAdapter adapter ;
                if(single){
                    spinnerListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
                    adapter = new ArrayAdapter(getContext(),
                            android.R.layout.simple_list_item_single_choice,
                            items);
                }else{
                    spinnerListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
                    adapter = new ArrayAdapter(getContext(),
                            android.R.layout.simple_list_item_multiple_choice,
                            items);
                }
                spinnerListView.setAdapter(adapter);
                spinnerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView<?> arg0, View arg1,
                                            int arg2, long arg3) {

                        // Boxing to Integer makes list.remove below remove the matching value
                        // rather than the element at index arg2.
                        Integer val = arg2;
                        if(single){
                            list.clear();
                            list.add(val);
                        }else if(list.contains(val)){
                            list.remove(val);
                        }else{
                            list.add(val);
                        }

                        if(city>0){

                        }

                    }
                });
                dialog.show();
            }
        });
    }
    public class SpinnerDialog extends Dialog {
        public SpinnerDialog(Context context) {
            super(context, R.style.Theme_dialog);
            setContentView(R.layout.spinner);
            TextView over_text = (TextView) findViewById(R.id.over_text);


            // An empty title leaves whatever text the spinner layout already gives over_text.
            if(!title.equals("")){
                over_text.setText(title);
            }


            Window window = this.getWindow();
            WindowManager.LayoutParams wl = window.getAttributes();
            wl.width = -1;
            wl.height = -2;
            wl.gravity = Gravity.CENTER;
            // 设置对话框大小
            DisplayMetrics dm = new DisplayMetrics();
            getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);
            int screenWidth = dm.widthPixels;
            int screenHeigh = dm.heightPixels;
            // The window ends up at 80% of each screen dimension, truncated: a 1080x1920 screen
            // gives 864 wide and 1536 high.
            wl.height =(int)( screenHeigh*0.8) ;
            wl.width = (int)(screenWidth*0.8) ;
            window.setAttributes(wl);



        }
    }
}
