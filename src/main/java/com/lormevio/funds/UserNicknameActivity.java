/*
 * Edits the user's nickname: the field opens filled from the intent, and the save button trims the
 * text, refuses an empty result with a toast, or else posts a NicknameChangedEvent and closes the
 * screen. Nothing is stored here; whoever listens on the bus takes the new value.
 */
package com.lormevio.funds;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.lormevio.busevents.NicknameChangedEvent;
import com.lormevio.common.BusProvider;

/**
 * 修改昵称：保存时把新昵称发到总线上（UserInfoActivity 存储并显示）并关闭。
 */
public class UserNicknameActivity extends BaseActivity implements View.OnClickListener {

    public static final String EXTRA_NICKNAME = "EXTRA_NICKNAME";

    private EditText mNicknameEdit;

    /**
     * Adds no NEW_TASK flag, unlike WebActivity.startWebActivity, so the caller needs to pass an
     * Activity context.
     */
    public static void startNicknamePage(Context context, String nickname) {
        Intent intent = new Intent(context, UserNicknameActivity.class);
        intent.putExtra(EXTRA_NICKNAME, nickname);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_nickname);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.gjj_user_nickname_title);
        setSupportActionBar(toolbar);
        mNicknameEdit = (EditText) findViewById(R.id.nickname_edit);
        // A missing extra leaves the field empty.
        mNicknameEdit.setText(getIntent().getStringExtra(EXTRA_NICKNAME));
        findViewById(R.id.nickname_save).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Trimming means input of only spaces becomes empty and is refused.
        String nickname = mNicknameEdit.getText().toString().trim();
        if (TextUtils.isEmpty(nickname)) {
            showToast(R.string.gjj_user_nickname_empty);
            return;
        }
        // The event goes out before finish, so listeners have the new name when this screen
        // closes.
        BusProvider.getEventBus().post(new NicknameChangedEvent(nickname));
        finish();
    }
}
