/*
 * Offers one login button. onResume closes the screen as soon as the user is logged in, which
 * covers coming back from the login screen.
 */
package com.rallerel.mglive.ui.user.upload;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.rallerel.mglive.R;
import com.rallerel.mglive.common.BaseActionActivity;

/**
 * Shown to a logged-out user who wants to publish a video: asks them to log in or register first,
 * and goes back to the publish screen once they are logged in.
 */
public class UploadRegisterActivity extends BaseActionActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_register);
        setTitle(getString(R.string.upload_register_title));
        Button btnLogin = (Button) findViewById(R.id.btn_upload_register_login);
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tip string is passed on to the login flow along with the jump.
                jumpToLogin(getString(R.string.upload_register_tip));
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Also runs on the first show, so a user who is already logged in sees the screen close at
        // once.
        if (isLogin()) {
            finish();
        }
    }
}
