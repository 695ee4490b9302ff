/*
 * Lets the user change the base URL stored by LocalUtils, either by typing it or by picking one of
 * two fixed addresses. The field starts with the current value, and each button saves through
 * SetShareURL and then shows a toast asking for a restart.
 */
package com.ixmevio.suzhou.activity.index;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.ixmevio.com179.util.LocalUtils;
import com.ixmevio.com179.util.ToastUtils;
import com.ixmevio.suzhou.activity.SuZhouSafeActivity;
import com.ixmevio.tihui.R;

public class IPChoose extends SuZhouSafeActivity{
    @Override
    protected void onCreateSafe(Bundle savedInstanceState) {
        onCreateSuper(savedInstanceState);
        setContentView(R.layout.ip_choose);

        ((EditText) findViewById(R.id.editText22234234)).setText(LocalUtils.getShareURL());

        findViewById(R.id.button212314).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only surrounding whitespace is trimmed; the text is stored as typed otherwise.
                LocalUtils.SetShareURL(((EditText) findViewById(R.id.editText22234234)).getText().toString().trim());
                toastRestart();
            }
        });
        findViewById(R.id.button201).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LocalUtils.SetShareURL("http://192.168.3.201:8086");
                toastRestart();
            }
        });
        findViewById(R.id.button133).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LocalUtils.SetShareURL("http://203.0.113.75:10000");
                toastRestart();
            }
        });
    }

    /**
     * Only shows a toast asking the user to restart; nothing is reloaded or restarted here.
     */
    void toastRestart(){
        ToastUtils.toast("成了,重启下");
    };


}
