/*
 * Reads the typed account and password, posts them to the SDK server through NetworkService on a
 * background thread, and reports the answer on the main thread to the OnLoginListener that
 * ValnonorSDKManager.showLogin put in ValnonorSDKAppService. On success it stores the user name in
 * ValnonorSDKAppService.userInfo and closes itself; on any failure it stays open, so the player
 * can try again.
 */
package com.valnonor.sdk.ui;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.valnonor.sdk.ValnonorSDKAppService;
import com.valnonor.sdk.domain.LoginErrorMsg;
import com.valnonor.sdk.domain.LogincallBack;
import com.valnonor.sdk.domain.OnLoginListener;
import com.valnonor.sdk.domain.ResultCode;
import com.valnonor.sdk.domain.UserInfo;
import com.valnonor.sdk.util.MResource;
import com.valnonor.sdk.util.NetworkService;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SDK's login screen: the SDK server checks the account and password.
 */
public class LoginActivity extends Activity implements View.OnClickListener {

    private EditText accountView;
    private EditText passwordView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(MResource.getIdByName(this, "layout", "valnonor_login"));
        accountView = findViewById(MResource.getIdByName(this, "id", "et_account"));
        passwordView = findViewById(MResource.getIdByName(this, "id", "et_password"));
        findViewById(MResource.getIdByName(this, "id", "btn_login")).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the account is trimmed; the password is sent exactly as typed, spaces included.
        final String account = accountView.getText().toString().trim();
        final String password = passwordView.getText().toString();
        // Empty input gets a Toast and no request, so the listener hears nothing in that case.
        if (account.length() == 0 || password.length() == 0) {
            Toast.makeText(this, "账号和密码不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        new AsyncTask<Object, Object, ResultCode>() {

            @Override
            protected ResultCode doInBackground(Object... params) {
                try {
                    return NetworkService.getInstance(LoginActivity.this).login(account, password);
                } catch (JSONException e) {
                    ResultCode code = new ResultCode();
                    code.msg = e.getMessage();
                    return code;
                }
            }

            @Override
            protected void onPostExecute(ResultCode result) {
                // The listener is read when the answer arrives, not when the button was clicked,
                // so a showLogin call made in between decides who is told.
                OnLoginListener listener = ValnonorSDKAppService.onLoginListener;
                if (result.code != 1) {
                    listener.loginError(new LoginErrorMsg(result.code, result.msg));
                    return;
                }
                try {
                    // A code-1 answer whose data is not JSON or lacks username, logintime or sign
                    // throws here and becomes loginError with code 1.
                    JSONObject data = new JSONObject(result.data);
                    UserInfo userInfo = new UserInfo();
                    userInfo.username = data.getString("username");
                    ValnonorSDKAppService.userInfo = userInfo;
                    listener.loginSuccess(new LogincallBack(userInfo.username, data.getString("logintime"), data.getString("sign")));
                    finish();
                } catch (JSONException e) {
                    listener.loginError(new LoginErrorMsg(result.code, e.getMessage()));
                }
            }
        }.execute();
    }
}
