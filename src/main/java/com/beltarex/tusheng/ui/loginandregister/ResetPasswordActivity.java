/*
 * Resets a forgotten password by the same SMS-code flow as sign-up: the user enters a phone
 * number, asks for a code, then submits the number, the new encrypted password and the code. Every
 * edit runs afterTextChanged, which enables the buttons by input length, and valited checks the
 * number against the phone pattern before each request. A code the server accepts starts the
 * 60-second countdown and clears canSendSMS until onFinish restores it. A successful reset shows
 * the server's message and closes the screen, and any other result offers a retry bar.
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

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.beltarex.tusheng.BaseActivity;
import com.beltarex.tusheng.Des3;
import com.beltarex.tusheng.R;
import com.beltarex.tusheng.bean.RegisterRet;
import com.beltarex.tusheng.bean.ResultRet;
import com.beltarex.tusheng.constance.Url;
import com.beltarex.tusheng.tool.L;
import com.beltarex.tusheng.ui.MyStringRequest;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ResetPasswordActivity extends BaseActivity implements TextWatcher {
    private Button registerBtn;
    private Button getCodeBtn;
    RequestQueue requestQueue;
    TextInputLayout userNameTextInputLayout;
    TextInputLayout passwordTextInputLayout;
    TextInputLayout codeTextInputLayout;
    EditText user;
    EditText psd;
    EditText code;
    CountDownTimer countDownTimer;
    /**
     * Cleared when a reset code is sent and set again only in the countdown's onFinish;
     * afterTextChanged ANDs it into the code button's enabled state.
     */
    boolean canSendSMS = true;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password);
        // A queue per activity; onDestroy cancels the tagged requests and stops it.
        this.requestQueue = Volley.newRequestQueue(this);
        this.initView();
    }

    public void initView() {
        Toolbar bar = (Toolbar) this.findViewById(R.id.toolbar);
        setSupportActionBar(bar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.registerBtn = (Button) this.findViewById(R.id.btn_register);
        this.getCodeBtn = (Button) this.findViewById(R.id.btn_get_code);
        this.userNameTextInputLayout = (TextInputLayout) this.findViewById(R.id.input_user);
        this.passwordTextInputLayout = (TextInputLayout) this.findViewById(R.id.input_psd);
        this.codeTextInputLayout = (TextInputLayout) this.findViewById(R.id.input_code);
        this.user = this.userNameTextInputLayout.getEditText();
        this.psd = this.passwordTextInputLayout.getEditText();
        this.code = this.codeTextInputLayout.getEditText();
        // The activity watches all three fields, so any edit re-checks every field's length.
        this.userNameTextInputLayout.getEditText().addTextChangedListener(this);
        this.passwordTextInputLayout.getEditText().addTextChangedListener(this);
        this.codeTextInputLayout.getEditText().addTextChangedListener(this);
        this.getCodeBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The number must match the phone pattern before the reset code is requested.
                if (ResetPasswordActivity.this.valited()) {
                    ResetPasswordActivity.this.getCode();
                }

            }
        });
        // 60 second cooldown before another SMS code can be requested
        this.countDownTimer = new CountDownTimer(60000L, 1000L) {
            public void onTick(long millisUntilFinished) {
                // The int cast applies before division, giving whole seconds, e.g. 15000 ms shows
                // 15.
                ResetPasswordActivity.this.getCodeBtn.setText(ResetPasswordActivity.this.getString(R.string.ts_wait_to_get_code, (int) millisUntilFinished / 1000));
            }

            public void onFinish() {
                ResetPasswordActivity.this.canSendSMS = true;
                // Turns the button on directly; the length rule applies again at the next edit.
                ResetPasswordActivity.this.getCodeBtn.setEnabled(ResetPasswordActivity.this.canSendSMS);
                ResetPasswordActivity.this.getCodeBtn.setText(ResetPasswordActivity.this.getString(R.string.ts_get_code));
            }
        };
        this.registerBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ResetPasswordActivity.this.hideSoftInput();
                // Removes an old code-field error before the new submit is checked.
                ResetPasswordActivity.this.codeTextInputLayout.setErrorEnabled(false);
                if (ResetPasswordActivity.this.valited()) {
                    ResetPasswordActivity.this.registerUser();
                }

            }
        });
    }

    private void getCode() {
        HashMap<String, String> map = new HashMap<>();
        map.put("tel", this.user.getText().toString());
        // Sends only tel to the reset-code endpoint; the tag lets onDestroy cancel it.
        this.requestQueue.add(new MyStringRequest("http://www.app-host.example/?s=api/user/sendps", map, new Response.Listener<String>() {
            public void onResponse(String response) {
                // Builds its own Gson here, while registerUser uses the inherited gson field.
                Gson gson = new Gson();
                ResultRet ret = gson.fromJson(response, ResultRet.class);
                if (ret.getRet() != 1) {
                    ResetPasswordActivity.this.userNameTextInputLayout.setError(ret.getMsg());
                    ResetPasswordActivity.this.userNameTextInputLayout.setErrorEnabled(true);
                } else {
                    // Disables the button and shows 60 at once, before the first tick, then starts
                    // the cooldown and clears the flag.
                    ResetPasswordActivity.this.getCodeBtn.setEnabled(false);
                    ResetPasswordActivity.this.getCodeBtn.setText(ResetPasswordActivity.this.getString(R.string.ts_wait_to_get_code, 60));
                    ResetPasswordActivity.this.countDownTimer.start();
                    ResetPasswordActivity.this.canSendSMS = false;
                }

            }
        }, new Response.ErrorListener() {
            public void onErrorResponse(VolleyError error) {
                // Network errors only show a toast and no cooldown starts, so the user can ask
                // again at once.
                Toast.makeText(ResetPasswordActivity.this, ResetPasswordActivity.this.getString(R.string.wrong_net_please_retry, "获取验证码"), Toast.LENGTH_SHORT).show();
            }
        })).setTag(this);
    }

    private void hideSoftInput() {
        InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(this.getWindow().getDecorView().getWindowToken(), 0);
        }

    }

    protected void onDestroy() {
        super.onDestroy();
        // Stops timer callbacks and drops pending requests so nothing updates views after destroy.
        this.countDownTimer.cancel();
        this.requestQueue.cancelAll(this);
        this.requestQueue.stop();
    }

    private void registerUser() {
        HashMap<String, String> map = new HashMap<>();
        map.put("tel", this.user.getText().toString());
        try {
            // If encoding throws, the trace is printed and the request is sent with no newpass
            // entry.
            String pwd=Des3.encode(this.psd.getText().toString());
            map.put("newpass", pwd);
        }catch (Exception e){
            e.printStackTrace();
        }
        map.put("code", this.code.getText().toString());
        // Posts tel, newpass and code with no progress dialog, so the screen stays usable while
        // the request runs.
        this.requestQueue.add(new MyStringRequest(Url.RESET_PASSWORD, map, new Response.Listener<String>() {
            public void onResponse(String response) {
                L.d(response);
                RegisterRet ret = ResetPasswordActivity.this.gson.fromJson(response, RegisterRet.class);
                // Only ret 1 counts as success: the server's message is shown and the screen
                // closes without setting a result.
                if (ret.getRet() == 1) {
                    Toast.makeText(ResetPasswordActivity.this, ret.getMsg(), Toast.LENGTH_SHORT).show();
                    ResetPasswordActivity.this.finish();
                } else {
                    // Turns the submit button on for a resubmit whatever the current field
                    // lengths; the next edit applies the length rule again.
                    registerBtn.setEnabled(true);
                    Snackbar snackbar = Snackbar.make(ResetPasswordActivity.this.registerBtn, ret.getMsg(), Snackbar.LENGTH_LONG);
                    snackbar.getView().setBackgroundResource(R.color.ts_text_color_red);
                    // Retry runs registerUser again with whatever the fields now hold.
                    snackbar.setAction("重试", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            registerUser();
                        }
                    });
                    snackbar.show();
                }
            }
        }, new Response.ErrorListener() {
            public void onErrorResponse(VolleyError error) {
                // A transport failure is handled like a refused reset: the button is on again and
                // a red bar offers a retry.
                registerBtn.setEnabled(true);
                Snackbar snackbar = Snackbar.make(ResetPasswordActivity.this.registerBtn, "重设密码失败，因网络错误", Snackbar.LENGTH_LONG);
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

    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            this.onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Allows exactly 11 digits starting with 1 and then 3 to 9, e.g. 15912345678 passes and
     * 10012345678 fails, and shows or clears the phone error to match.
     */
    private boolean valited() {
        String phone = this.user.getText().toString();
        String phonePattern = "^[1][3-9][0-9]{9}$";
        Pattern p = Pattern.compile(phonePattern);
        Matcher m = p.matcher(phone);
        if (!m.matches()) {
            this.userNameTextInputLayout.setErrorEnabled(true);
            this.userNameTextInputLayout.setError("请输入正确的手机号码");
        } else {
            this.userNameTextInputLayout.setErrorEnabled(false);
        }

        return m.matches();
    }

    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    public void afterTextChanged(Editable s) {
        // Length checks only: a phone of at least 11 characters enables the code button, and a
        // code of at least 4 and a password of at least 6 characters also enable submit.
        if (this.user.getText().toString().length() < 11) {
            this.getCodeBtn.setEnabled(false);
            this.registerBtn.setEnabled(false);
        } else {
            this.getCodeBtn.setEnabled(true);
            if (this.code.getText().length() < 4) {
                this.registerBtn.setEnabled(false);
            } else if (this.psd.getText().toString().length() < 6) {
                this.registerBtn.setEnabled(false);
            } else {
                this.registerBtn.setEnabled(true);
            }
        }

        // Applied last so the cooldown keeps the code button off even when the lengths would allow
        // it.
        this.getCodeBtn.setEnabled(this.canSendSMS && this.getCodeBtn.isEnabled());
    }
}
