/*
 * Runs the sign-in screen: a phone number and password login against the app's HTTP API, plus
 * third-party sign-in through QQ (Tencent SDK), and Wechat and SinaWeibo (ShareSDK). Text watchers
 * enable the login button, a regex check gates `signIn`, and the server reply is stored in the app
 * object and in shared preferences before the activity finishes. ShareSDK callbacks are forwarded
 * as messages to `handleMessage`. QQ results go straight from `BaseUiListener`. Both routes end in
 * `saveQQUser`, which registers the platform id with the server and then finishes or opens a
 * phone-binding screen.
 */
package com.beltarex.tusheng.ui.loginandregister;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.wechat.friends.Wechat;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.widget.LoginButton;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.beltarex.tusheng.BaseActivity;
import com.beltarex.tusheng.Des3;
import com.beltarex.tusheng.Params;
import com.beltarex.tusheng.R;
import com.beltarex.tusheng.bean.LoginRet;
import com.beltarex.tusheng.bean.QQUser;
import com.beltarex.tusheng.bean.QQUserInfo;
import com.beltarex.tusheng.bean.ThirdLoginRet;
import com.beltarex.tusheng.bean.UserInfo;
import com.beltarex.tusheng.tool.L;
import com.beltarex.tusheng.ui.MyStringRequest;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * Serves as its own click listener, text watcher for both input fields, and `Handler.Callback` for
 * the third-party auth results.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener, TextWatcher, Handler.Callback {
    /**
     * Message codes posted by the ShareSDK listeners and switched on in `handleMessage`.
     */
    private static final int MSG_AUTH_CANCEL = 2;
    private static final int MSG_AUTH_COMPLETE = 4;
    private static final int MSG_AUTH_ERROR = 3;
    CheckBox autoSignInCheckBox;
    ProgressDialog dialog;
    private Handler handler;
    /**
     * Read from the "tag" extra, defaulting to -1. Only a value of 0 makes successful logins call
     * `setResult(RESULT_OK)` before finishing.
     */
    private int intentCode;

    /**
     * 用户名
     */
    TextInputLayout userNameTextInputLayout;
    TextInputLayout passwordTextInputLayout;
    EditText userEdt;
    EditText psd;
    RequestQueue requestQueue;

    private Button loginButton;

    private Tencent mTencent;
    /**
     * Set by `BaseUiListener.onComplete`; its openid is read later, once the QQ profile request
     * succeeds.
     */
    QQUser user;

    private LoginButton wbLogin;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestQueue = Volley.newRequestQueue(this);
        // Bound to the thread running `onCreate`, so auth results posted from the ShareSDK
        // listeners are handled there.
        handler=new Handler(this);
        setContentView(R.layout.activity_login);
        dialog = new ProgressDialog(this);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);//设置进度条是否可以按退回键取消

        dialog.setMessage("登陆中，请稍等……");
        this.initView();
        // Read after `initView`; only the login callbacks use it.
        this.intentCode = getIntent().getIntExtra("tag", -1);

    }


    /**
     * 初始化控件
     */
    public void initView() {
        //Toolbar
        Toolbar bar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(bar);
        // Shows the up arrow, which `onOptionsItemSelected` turns into a back press.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        userNameTextInputLayout = (TextInputLayout) findViewById(R.id.input_user);
        passwordTextInputLayout = (TextInputLayout) findViewById(R.id.input_psd);
        //获取输入框
        userEdt = userNameTextInputLayout.getEditText();
        psd = passwordTextInputLayout.getEditText();

        // Both fields share one watcher, so `afterTextChanged` re-checks the two lengths whichever
        // field changed.
        userEdt.addTextChangedListener(this);
        psd.addTextChangedListener(this);

        loginButton = (Button) findViewById(R.id.btn_login);
        Button GotoRegister = (Button) findViewById(R.id.btn_goto_register);
        TextView forgetPasswordTextView = (TextView) findViewById(R.id.tv_forget_password);
        View qqLogin = findViewById(R.id.qq_login);
        View wxLogin = findViewById(R.id.wx_login);
        autoSignInCheckBox = (CheckBox) findViewById(R.id.chb_auto_sign_in);
        wbLogin= (LoginButton) findViewById(R.id.wb_login);


        new AuthInfo(this, "YOUR_WEIBO_APP_KEY", "https://api.weibo.com/oauth2/default.html",
                "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
        wbLogin.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        GotoRegister.setOnClickListener(this);
        forgetPasswordTextView.setOnClickListener(this);
        qqLogin.setOnClickListener(this);
        wxLogin.setOnClickListener(this);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * 控件点击事件回调
     *
     * @param view
     */
    @Override
    public void onClick(View view) {
        int vId = view.getId();
        if (vId == R.id.btn_login) {
            this.hideSoftInput();
            // The button can be enabled with any 11-character username, so the phone-number format
            // is checked again here before any request goes out.
            if (valited()) {
                this.signIn();

            }



        } else if (vId == R.id.btn_goto_register) {
            Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
            // Request code 0 is matched in `onActivityResult`, which closes this screen once
            // registration returns `RESULT_OK`.
            this.startActivityForResult(intent, 0);

        } else if (vId == R.id.tv_forget_password) {
            Intent intent = new Intent(LoginActivity.this, ResetPasswordActivity.class);
            this.startActivity(intent);
        }else if(vId == R.id.qq_login){
            qqLogin();
        }else if(vId==R.id.wx_login){
            wxLogin();
        }else if(vId==R.id.wb_login){
            wbLogin();
        }
    }

    /**
     * 微信登录
     */
    private void wxLogin(){
       final Platform wechat= ShareSDK.getPlatform(this, Wechat.NAME);
        wechat.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                L.d(hashMap.toString());
                platform.removeAccount(true);

                UserInfo user=new UserInfo();
                user.setHeadImgUrl((String) hashMap.get("headimgurl"));
                user.setNikeName((String) hashMap.get("nickname"));
                user.setLoginType(UserInfo.LoginType.WEIXIN);

                Message msg=new Message();
                msg.what=MSG_AUTH_COMPLETE;
                // Array layout read by `handleMessage`: {platform type, UserInfo, id}. Type 1
                // selects the WEIXIN endpoint in `saveQQUser`.
                msg.obj=new Object[]{1,user, (String) hashMap.get("openid")};

                handler.sendMessage(msg);
            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                handler.sendEmptyMessage(MSG_AUTH_ERROR);
            }

            @Override
            public void onCancel(Platform platform, int i) {
                handler.sendEmptyMessage(MSG_AUTH_CANCEL);
            }
        });
        wechat.SSOSetting(true);
        wechat.showUser(null);//授权并获取用户信息
        wechat.authorize();
    }

    /**
     * 微博登录
     */
    private void wbLogin() {
        L.d("微博登录！！");

        Platform weibo=ShareSDK.getPlatform(this,SinaWeibo.NAME);
        weibo.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                L.d(hashMap.toString());
                platform.removeAccount(true);
                UserInfo info=new UserInfo();
                info.setHeadImgUrl((String) hashMap.get("avatar_hd"));
                info.setNikeName((String) hashMap.get("name"));
                info.setLoginType(UserInfo.LoginType.WEIBO);

                // The id sent for this platform is taken from the "mid" entry of the nested
                // "status" map, not from the top level.
                HashMap<String, String> status= (HashMap<String, String>) hashMap.get("status");

                Message msg=new Message();
                msg.what=MSG_AUTH_COMPLETE;
                // Type 2 makes `saveQQUser` use the WEIBO endpoint.
                msg.obj=new Object[]{2,info,status.get("mid")};
                handler.sendMessage(msg);
            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                handler.sendEmptyMessage(MSG_AUTH_ERROR);
            }

            @Override
            public void onCancel(Platform platform, int i) {
                handler.sendEmptyMessage(MSG_AUTH_CANCEL);
            }
        });
        weibo.SSOSetting(true);
        weibo.showUser(null);//授权并获取用户信息
        weibo.authorize();

    }

    /**
     * QQ登录
     */
    private void qqLogin() {


        mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", this.getApplicationContext());

        // When the session is already valid, no login is started and nothing more happens on this
        // click.
        if (!mTencent.isSessionValid()) {
            mTencent.login(this, this.getString(R.string.app_name), new BaseUiListener());
        }
    }

    /**
     * 用户登录
     */
    private void signIn() {

        //显示进度条
        this.dialog.show();
        HashMap<String, String> p = new HashMap<>();
        p.put("tel", userEdt.getText().toString());
        try {
            // The password is sent DES3-encoded. If encoding throws, the request goes out with no
            // "pwd" entry.
            String psdStr=Des3.encode(psd.getText().toString());
            p.put("pwd", psdStr);
        } catch (Exception e) {
            e.printStackTrace();
        }
        MyStringRequest request = new MyStringRequest("http://api.sample.example/?s=api/user/login", p, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                LoginRet loginRet = gson.fromJson(response, LoginRet.class);

                // The server code chooses the branch: 1 is success, 1000 shows the message under
                // the username field, and anything else shows a red Snackbar with a retry action.
                if (loginRet.getRet() == 1) {

                    //登陆成功
                    dialog.dismiss();
                    Toast.makeText(LoginActivity.this, "登录成功", Toast.LENGTH_SHORT).show();
                    UserInfo info = loginRet.getData();
                    info.setLoginType(UserInfo.LoginType.TUSHENG);
                    // Hands the logged-in user to the application object shared with other
                    // screens.
                    app.setUserInfo(info);
                    /**
                     * 存储用户自动登录信息
                     */
                    SharedPreferences pref = LoginActivity.this.getSharedPreferences("auto_sign_in", Context.MODE_APPEND);
                    SharedPreferences.Editor editor = pref.edit();
                    editor.putBoolean("auto_sign_in", true);
                    //储存userInfo信息
                    editor.putString("user", LoginActivity.this.gson.toJson(info, UserInfo.class));
                    editor.putString("tel", userEdt.getText().toString());
                    editor.putString("psd", p.get("pwd"));


                    editor.commit();
                    // Resumes push delivery once a user is signed in; `saveQQUser` does the same
                    // for third-party logins.
                    JPushInterface.resumePush(getApplicationContext());

                    // For example, when launched with tag 0 the caller receives `RESULT_OK`; with
                    // the default -1 the result is left unset.
                    if (LoginActivity.this.intentCode == 0) {
                        LoginActivity.this.setResult(RESULT_OK);
                    }
                    LoginActivity.this.finish();


                } else if (loginRet.getRet() == 1000) {
                    //登陆失败,服务端无此用户
                    dialog.dismiss();
                    userNameTextInputLayout.setErrorEnabled(true);
                    userNameTextInputLayout.setError(loginRet.getMsg());

                } else {
                    dialog.dismiss();
                    //弹出Snackbar底部提示栏
                    Snackbar snackbar = Snackbar.make(loginButton, loginRet.getMsg(), Snackbar.LENGTH_LONG);
                    snackbar.getView().setBackgroundResource(R.color.ts_text_color_red);
                    snackbar.setAction("重试", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Retry re-runs the whole request, including showing the progress
                            // dialog again.
                            signIn();
                        }
                    });
                    snackbar.show();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dialog.dismiss();
                Snackbar snackbar = Snackbar.make(loginButton, "登录失败，因网络错误", Snackbar.LENGTH_LONG);
                snackbar.setActionTextColor(getResources().getColor(R.color.ts_text_color_red));
                snackbar.setAction("重试", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        signIn();
                    }
                });
                snackbar.show();

            }
        });

        // Tagging with the activity lets `onDestroy` cancel every request still pending from this
        // screen.
        requestQueue.add(request).setTag(this);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 0 is the register screen, and code 1 is the phone-binding screen started by
        // `saveQQUser`. Both close this screen on `RESULT_OK`, passing the result on under the
        // same tag rule as a normal login.
        if (requestCode == 0 && resultCode == RESULT_OK) {
            //跳转到注册activity，注册结束，返回main界面
            if (LoginActivity.this.intentCode == 0) {
                LoginActivity.this.setResult(RESULT_OK);
            }

            this.onBackPressed();
        } else if (requestCode == 1 && resultCode == RESULT_OK) {
            //第三方登录账号没有绑定手机号

            if (LoginActivity.this.intentCode == 0) {
                LoginActivity.this.setResult(RESULT_OK);
            }

            this.onBackPressed();
        } else if (wbLogin!=null) {
            wbLogin.onActivityResult(requestCode,resultCode,data);
        }
    }

    /**
     * 隐藏软键盘
     */
    private void hideSoftInput() {
        //隐藏软键盘
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Hides the keyboard from whichever view owns the window, using the decor view's token.
        if (imm != null)
            imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        return;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        return;
    }

    @Override
    public void afterTextChanged(Editable s) {
        //如果输入框的内容都符合要求,激活按钮
        if (userEdt.getText().toString().length() >= 11 && psd.getText().length() >= 6) {
            loginButton.setEnabled(true);
        } else {
            loginButton.setEnabled(false);
        }
    }

    /**
     * 手机号码的有效性验证
     */
    private boolean valited() {
        //获取用户输入的手机号码
        String phone = userEdt.getText().toString();
        //手机号码得到正则表达式
        String phonePattern = "^[1][3-9][0-9]{9}$";
        Pattern p = Pattern.compile(phonePattern);
        Matcher m = p.matcher(phone);
        if (!m.matches()) {
            //设置提示信息
            userNameTextInputLayout.setErrorEnabled(true);
            userNameTextInputLayout.setError("请输入正确的手机号码");
        } else {
            //取消警告
            userNameTextInputLayout.setErrorEnabled(false);
        }
        // The same matcher is tested again, so the result agrees with the error state set above.
        return m.matches();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling by tag first drops pending callbacks, which would otherwise touch the
        // destroyed activity, before the queue is stopped.
        this.requestQueue.cancelAll(this);
        this.requestQueue.stop();
    }

    /**
     * Handles the QQ login result. On success it makes a second request for the profile, and only
     * that reply triggers `saveQQUser`.
     */
    private class BaseUiListener implements IUiListener {

        @Override
        public void onComplete(Object o) {
            // The login reply is parsed through `toString` and kept in the `user` field so the
            // nested callback can read its openid.
            user = gson.fromJson(o.toString(), QQUser.class);
            //登录成功回调，向用户请求获取用户信息
            dialog.show();
            // Uses the token obtained by the login just completed on `mTencent`.
            com.tencent.connect.UserInfo info = new com.tencent.connect.UserInfo(LoginActivity.this, mTencent.getQQToken());
            info.getUserInfo(new IUiListener() {
                @Override
                public void onComplete(Object o) {
                    String result=((JSONObject)o).toString();
                    L.d(result);
                    QQUserInfo userInfo = gson.fromJson(result, QQUserInfo.class);
                    dialog.dismiss();
                    // A ret of 0 means the profile was returned; any other value only shows a
                    // toast.
                    if (userInfo.getRet() == 0) {

                        UserInfo info=new UserInfo();
                        info.setNikeName(userInfo.getNickname());
                        info.setHeadImgUrl(userInfo.getFigureurl_qq_1());
                        // Type 0 selects the QQ endpoint and sets the QQ login type, and the
                        // openid is sent as the access token.
                        saveQQUser(user.getOpenid(),0,info);

                    } else {
                        Toast.makeText(LoginActivity.this, "QQ登录发生未知错误,请重试", Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onError(UiError uiError) {
                    Toast.makeText(LoginActivity.this, "QQ登录发生错误,请重试", Toast.LENGTH_SHORT).show();
                    dialog.dismiss();
                }

                @Override
                public void onCancel() {
                    Toast.makeText(LoginActivity.this, "QQ登录取消", Toast.LENGTH_SHORT).show();
                    dialog.dismiss();
                }
            });

        }

        @Override
        public void onError(UiError e) {
            Toast.makeText(LoginActivity.this, "onError:" + "code:" + e.errorCode + ", msg:"
                    + e.errorMessage + ", detail:" + e.errorDetail, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel() {
            Toast.makeText(LoginActivity.this, "onCancel", Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Shared by all three platforms. `type` picks the endpoint and login type (0 QQ, 1 WEIXIN, 2
     * WEIBO), and the same value is passed on to the phone-binding screen.
     */
    private void saveQQUser(String token, final int type, final UserInfo userInfo) {
        Toast.makeText(LoginActivity.this, R.string.auth_complete, Toast.LENGTH_SHORT).show();
        String url=null;
        final Params params=new Params();
        params.put("accesstoken",token);

        switch (type){
            case 0:
                url= "http://api.sample.example/?s=api/user/saveQQaccesstoken";
                userInfo.setLoginType(UserInfo.LoginType.QQ);
                break;
            case 1:
                url= "http://api.sample.example/?s=api/user/saveWEIXINaccesstoken";
                userInfo.setLoginType(UserInfo.LoginType.WEIXIN);
                break;
            case 2:
                url= "http://api.sample.example/?s=api/user/saveWEIBOaccesstoken";
                userInfo.setLoginType(UserInfo.LoginType.WEIBO);
                break;
        }

        requestQueue.add(new MyStringRequest(url,params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                L.d(response);
                ThirdLoginRet loginRet = gson.fromJson(response, ThirdLoginRet.class);
                // Ret 1 and 2 are both accepted. Whether the account already has a phone number is
                // decided by a non-empty `uName`, not by the code.
                if(loginRet.getRet()==1||loginRet.getRet()==2){
                    //有或者没有图声手机号
                    if(loginRet.getData().getuName()!=null&&!loginRet.getData().getuName().isEmpty()){
                        //有图声手机号
                        userInfo.setUid(loginRet.getData().getUid());
                        userInfo.setuName(loginRet.getData().getuName());

                        // With a bound phone number the login ends here, in the same way as the
                        // password login's success path.
                        app.setUserInfo(userInfo);
                        JPushInterface.resumePush(getApplicationContext());

                        if (LoginActivity.this.intentCode == 0) {
                            LoginActivity.this.setResult(RESULT_OK);
                        }

                        LoginActivity.this.finish();
                    }else{
                        //无图声手机号
                        userInfo.setUid(loginRet.getData().getUid());

                        // Without a bound phone number the user is sent to bind one, under request
                        // code 1. A `RESULT_OK` from that screen closes this one in
                        // `onActivityResult`.
                        Intent intent=new Intent(LoginActivity.this,ThirdUserPhoneActivity.class);
                        intent.putExtra("type",type);
                        intent.putExtra("user",userInfo);
                        startActivityForResult(intent,1);
                    }

                }else {
                    // Any other server code is shown only as the bare number.
                    Toast.makeText(LoginActivity.this,loginRet.getRet()+"",Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(LoginActivity.this,"因网络错误，登录失败",Toast.LENGTH_SHORT).show();
            }
        })).setTag(this);
    }

    @Override
    public boolean handleMessage(Message msg) {
        // The `break` statements sit after each case block, so no case falls through into the
        // next.
        switch (msg.what) {
            case MSG_AUTH_CANCEL: {
                Toast.makeText(this, R.string.auth_cancel, Toast.LENGTH_SHORT).show();
            }
            break;

            case MSG_AUTH_ERROR: {
                Toast.makeText(this, R.string.auth_error, Toast.LENGTH_SHORT).show();
            }
            break;

            case MSG_AUTH_COMPLETE: {
                //第三方登录，保存信息
                Toast.makeText(this, R.string.auth_complete, Toast.LENGTH_SHORT).show();

                Object[] objs = (Object[]) msg.obj;
                // Unpacks the array built by the Wechat and Weibo listeners in the same order:
                // type, UserInfo, id.
                int type=(int)objs[0];
                UserInfo userInfo= (UserInfo) objs[1];
                String accesstoken=(String)objs[2];
                saveQQUser(accesstoken,type,userInfo);
            }
            break;
        }
        // Returning false from `Handler.Callback` lets the Handler's own `handleMessage` also run
        // for the message.
        return false;
    }




}
