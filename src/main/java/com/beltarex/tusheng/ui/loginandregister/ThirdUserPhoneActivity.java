/*
 * Lets a user who signed in through a third-party account bind a mobile number. The launching
 * intent supplies the account type and a UserInfo; the user types a phone number and an SMS code,
 * and the activity posts them to the login endpoint matching that type. The text watcher, the
 * shared canSendSMS flag and a 60-second CountDownTimer together decide when the two buttons are
 * enabled. getCode and registerUser send Volley requests tagged with the activity, so onDestroy
 * can cancel any that are still pending. On success the user is stored on the app, RESULT_OK is
 * set and the screen closes.
 */
package com.beltarex.tusheng.ui.loginandregister;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.beltarex.tusheng.BaseActivity;
import com.beltarex.tusheng.Params;
import com.beltarex.tusheng.R;
import com.beltarex.tusheng.bean.ResultRet;
import com.beltarex.tusheng.bean.ThirdBindPhoneRet;
import com.beltarex.tusheng.bean.UserInfo;
import com.beltarex.tusheng.tool.L;
import com.beltarex.tusheng.ui.MyStringRequest;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ThirdUserPhoneActivity extends BaseActivity implements TextWatcher {
    EditText user, code;
    TextInputLayout userNameTextInputLayout, codeTextInputLayout;
    private Button registerBtn, getCodeBtn;
    CountDownTimer countDownTimer;
    RequestQueue requestQueue;
    /**
     * Cast from the "user" serializable extra. registerUser reads its uid and, on success,
     * overwrites its name with the phone number.
     */
    UserInfo userInfo;
    /**
     * Selects the bind endpoint in registerUser and must be 0, 1 or 2. It is -1 when the intent
     * carries no "type" extra.
     */
    int type;
    /**
     * False from the moment a code request is sent until the countdown finishes or the request
     * fails. afterTextChanged ANDs it into the code button's enabled state, so typing cannot
     * re-enable the button mid-countdown.
     */
    boolean canSendSMS = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_third_user_phone);
        type = getIntent().getIntExtra("type", -1);
        userInfo = (UserInfo) getIntent().getSerializableExtra("user");
        requestQueue = Volley.newRequestQueue(this);
        initView();
    }

    public void initView() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        registerBtn = (Button) findViewById(R.id.btn_register);
        getCodeBtn = (Button) findViewById(R.id.btn_get_code);

        userNameTextInputLayout = (TextInputLayout) findViewById(R.id.input_user);
        codeTextInputLayout = (TextInputLayout) findViewById(R.id.input_code);

        user = userNameTextInputLayout.getEditText();
        code = codeTextInputLayout.getEditText();


        // Both fields share this activity as watcher, so afterTextChanged re-evaluates both
        // buttons whenever either text changes.
        userNameTextInputLayout.getEditText().addTextChangedListener(this);
        codeTextInputLayout.getEditText().addTextChangedListener(this);

        // This listener uses countDownTimer, which is only assigned further down. That works
        // because no click can arrive before initView has finished.
        getCodeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                    // A malformed number only shows the error on the phone field: the button stays
                    // enabled, no countdown starts and no request is made.
                    if (valited()){
                        getCodeBtn.setEnabled(false);
                        getCodeBtn.setText(getString(R.string.ts_wait_to_get_code, 60));
                        countDownTimer.start();
                        getCode();
                        canSendSMS = false;
                    }
            }
        });

        // Counts down 60 000 ms in 1 000 ms steps. For example, with 42 500 ms left the label
        // shows 42, because integer division drops the fraction.
        countDownTimer = new CountDownTimer(60 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                getCodeBtn.setText(getString(R.string.ts_wait_to_get_code, (int)millisUntilFinished/1000));
            }

            @Override
            public void onFinish() {
                // Also called directly by getCode when the request fails, which restores the
                // button at once instead of waiting out the minute.
                canSendSMS = true;
                getCodeBtn.setEnabled(canSendSMS);
                getCodeBtn.setText(getString(R.string.ts_get_code));
            }
        };

        registerBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideSoftInput();
                // Clears any code error left by an earlier server reply before validating again.
                codeTextInputLayout.setErrorEnabled(false);
                if (valited()){
                    registerUser();
                }
            }
        });


    }


    private void hideSoftInput() {
        InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the timer so onTick no longer updates the button, and cancels requests tagged with
        // this activity before stopping the queue, so their listeners are not delivered after
        // destruction.
        countDownTimer.cancel();
        requestQueue.cancelAll(this);
        requestQueue.stop();
    }

    /**
     * Sends the uid, the phone, an empty pwd and the SMS code. The endpoint is chosen by type, and
     * any type other than 0, 1 or 2 throws before a request is built.
     */
    private void registerUser() {
        Params params = new Params();
        params.put("uid", userInfo.getUid());
        params.put("tel", user.getText().toString());
        params.put("pwd", "");
        params.put("code", code.getText().toString());

        String url;
        switch (type){
            case 0:
                url = "http://www.api-host.example/?s=api/user/QQlogin";
                break;
            case 1:
                url = "http://www.api-host.example/?s=api/user/WEIXINlogin";
                break;
            case 2:
                url = "http://www.api-host.example/?s=api/user/WEIBOlogin";
                break;
            default:
                throw new NullPointerException("type没有设定值");
        }

        requestQueue.add(new MyStringRequest(url, params, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {

                L.d(s);

                ThirdBindPhoneRet ret = gson.fromJson(s, ThirdBindPhoneRet.class);
                // Server codes handled: 1 is success; 1000 puts an error on the phone field; 1001
                // shows a long snackbar whose retry action resends by calling registerUser again;
                // 1003 puts an error on the code field. Any other code leaves the screen
                // unchanged.
                if (ret.getRet() == 1){

                    Toast.makeText(ThirdUserPhoneActivity.this, ret.getMsg(), Toast.LENGTH_SHORT).show();
                    // The bound phone number becomes the user name before the user is stored on
                    // the app.
                    userInfo.setuName(user.getText().toString());
                    JPushInterface.resumePush(getApplicationContext());
                    app.setUserInfo(userInfo);
                    setResult(RESULT_OK);
                    finish();
                } else if (ret.getRet() == 1000){
                    userNameTextInputLayout.setErrorEnabled(true);
                    userNameTextInputLayout.setError(ret.getMsg());
                } else if (ret.getRet() == 1001){
                    Snackbar snackbar = Snackbar.make(registerBtn, ret.getMsg(), Snackbar.LENGTH_LONG);
                    snackbar.getView().setBackgroundResource(R.color.ts_text_color_red);
                    snackbar.setAction("重试", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            registerUser();

                        }
                    });
                    snackbar.show();

                } else if (ret.getRet() == 1003){
                    codeTextInputLayout.setErrorEnabled(true);
                    codeTextInputLayout.setError(ret.getMsg());

                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // A transport failure offers the same retry action as code 1001.
                Snackbar snackbar = Snackbar.make(registerBtn, "绑定手机失败，因网络错误", Snackbar.LENGTH_LONG);
                snackbar.getView().setBackgroundResource(R.color.ts_text_color_red);
                snackbar.setAction("重试", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        registerUser();

                    }
                });
                snackbar.show();
            }
        })).setTag(this);
    }

    /**
     * Asks the server to send an SMS code to the typed number. The click handler has already
     * started the countdown, so both failure paths cancel it and call onFinish directly, which
     * re-enables the button and resets canSendSMS.
     */
    private void getCode(){
        HashMap<String, String> params = new HashMap<>();
        params.put("tel", user.getText().toString());

        requestQueue.add(new MyStringRequest("http://www.api-host.example/?s=api/user/sendSms", params, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                ResultRet ret = gson.fromJson(s, ResultRet.class);
                // Only a ret other than 1 needs handling here; on success the countdown keeps
                // running.
                if (ret.getRet() != 1) {
                    userNameTextInputLayout.setError(ret.getMsg());
                    userNameTextInputLayout.setErrorEnabled(true);
                    countDownTimer.cancel();
                    countDownTimer.onFinish();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Toast.makeText(ThirdUserPhoneActivity.this, getString(R.string.wrong_net_please_retry, "获取验证码"), Toast.LENGTH_SHORT).show();
                countDownTimer.cancel();
                countDownTimer.onFinish();
            }
        })).setTag(this);
    }

    /**
     * Checks for exactly 11 digits: a 1, then 3-9, then nine more digits. "13812345678" passes,
     * while "12345678901" fails at the second digit. Shows or clears the phone field error to
     * match, and returns the same match result.
     */
    private boolean valited(){
        String phone = user.getText().toString();
        String phonePattern = "^[1][3-9][0-9]{9}$";
        Pattern p = Pattern.compile(phonePattern);
        Matcher m = p.matcher(phone);

        if (!m.matches()){
            userNameTextInputLayout.setErrorEnabled(true);
            userNameTextInputLayout.setError("请输入正确的手机号码");
        } else {
            userNameTextInputLayout.setErrorEnabled(false);
        }

        return m.matches();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home)
            onBackPressed();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Length gates only: under 11 characters disables both buttons, and register also needs at
        // least 4 characters of code. The format is checked by valited on click, so an
        // 11-character value that fails the pattern still enables the code button here.
        if (user.getText().toString().length() < 11) {
            getCodeBtn.setEnabled(false);

            registerBtn.setEnabled(false);
        } else {
            getCodeBtn.setEnabled(true);
            if (code.getText().length() < 4){
                registerBtn.setEnabled(false);
            } else {
                registerBtn.setEnabled(true);

            }
        }

        // the countdown keeps the code button disabled
        getCodeBtn.setEnabled(canSendSMS && getCodeBtn.isEnabled());

    }
}
