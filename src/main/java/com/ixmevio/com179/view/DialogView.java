/*
 * Wraps an AlertDialog whose window content is replaced by an inflated delete_dialog layout, with
 * setters for its title and message text and click listeners for its two buttons. The dialog is
 * already showing when the constructor returns, so callers wire the buttons afterwards and close
 * it with dismiss.
 */
package com.ixmevio.com179.view;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.ixmevio.tihui.R;

public class DialogView {

    AlertDialog ad ;
    Context context ;
TextView  messageView ;
    TextView  titleView ;
    Button  tv_can ;
    public DialogView(Context context) {
        ad = new AlertDialog.Builder(context).create();
        // show() comes before the custom view is set, because an AlertDialog installs its own
        // layout when first shown and would otherwise replace it.
        ad.show();
        this.context = context;
        Window window = ad.getWindow();
        View  v = View.inflate(context, R.layout.delete_dialog,null);
        titleView = (TextView) v.findViewById(R.id.title);
        messageView = (TextView) v.findViewById(R.id.message);
        bt_can = (Button) v.findViewById(R.id.bt_can);
        bt_enter = (Button) v.findViewById(R.id.bt_enter);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        // Integer division happens first: a 1080-pixel display gives 1080/8 = 135, times 7 = 945.
        params.width = window.getWindowManager().getDefaultDisplay().getWidth()/8*7;
        window.setContentView(v,params);
    }
    public void setTitle(int v){
        titleView.setText(v);
    }
    public void setTitle(String v){
        titleView.setText(v);
    }
    public void setMessage(int v){
        messageView.setText(v);
    }
private final Button bt_can;

    public void setPositiveButton(View.OnClickListener l){

        bt_enter.setOnClickListener(l);
    }
    public void setNegativeButton(View.OnClickListener l){

        bt_can.setOnClickListener(l);
    }
    private final Button bt_enter;

    public void dismiss() {
        ad.dismiss();
    }
}
