/*
 * Edits a nickname. The current value arrives in the "nickname" extra and is placed in the text
 * field. There are three exits: the btn_add button, a tap on the header layout, and the back key.
 * Each one puts the trimmed text back under "nickname" with result code 1 and closes the screen,
 * so the caller receives the edited value however the user leaves.
 */
package com.ixmevio.suzhou.activity.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.ixmevio.com179.base.SafeActivity;
import com.ixmevio.com179.layout.HeaderLayout;
import com.ixmevio.com179.myview.ClearEditText;
import com.ixmevio.tihui.R;

public class SuzhouNickNameActivity extends SafeActivity implements View.OnClickListener {
    private ClearEditText editText;
    private Button btn_add;
    private String nickname;

    @Override
    protected void onCreateSafe(Bundle savedInstanceState) {
        super.onCreateSuper(savedInstanceState);
        setContentView(R.layout.suzhou_nickname_layout);

        editText = (ClearEditText) findViewById(R.id.nickname_et);
        btn_add = (Button) findViewById(R.id.btn_add);
        btn_add.setOnClickListener(this);
        Intent intent = getIntent();
        // getExtras() is read directly, so this screen must be started with extras present.
        nickname = intent.getExtras().getString("nickname");

        editText.setText(nickname);

        HeaderLayout headerLayout = (HeaderLayout) findViewById(R.id.default_header);
        headerLayout.setBarTitle("修改昵称");
        // The listener is on the whole header view, so any tap on it saves and closes like the
        // button does.
        headerLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SuzhouNickNameActivity.this, SuzhouPersonIntroActivity.class);
                String nickname = editText.getText().toString().trim();
                intent.putExtra("nickname", nickname);
                setResult(1, intent);
                finish();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_add:
                // The class set on the intent does not route it. setResult hands it back to
                // whichever activity started this one.
                Intent intent = new Intent(this, SuzhouPersonIntroActivity.class);
                String nickname = editText.getText().toString().trim();
                intent.putExtra("nickname", nickname);
                setResult(1, intent);
                finish();
                break;

            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent(this, SuzhouPersonIntroActivity.class);
        String nickname = editText.getText().toString().trim();
        intent.putExtra("nickname", nickname);
        // setResult must come before super.onBackPressed, which finishes the activity. A result
        // set after that point would not be delivered.
        setResult(1, intent);
        super.onBackPressed();
    }


}
