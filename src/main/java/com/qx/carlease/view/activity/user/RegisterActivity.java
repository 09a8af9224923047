/*
 * Registers a new account from a phone number, SMS code and password, then saves the returned
 * account data and opens UploadDrivingActivity. initData asks UserManager for the terms URL and
 * builds a 60-second timer. UserManager holds this activity's handler, and handlerMessage sorts
 * replies by code: ONE stores the account and moves on, TWO confirms the code SMS, and THREE saves
 * the terms URL. The get-code button is disabled and the timer started before the code request
 * goes out, and the timer's finish re-enables the button. checkRegParam validates every field in a
 * fixed order and only then calls register.
 */
package com.qx.carlease.view.activity.user;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.qx.carlease.R;
import com.qx.carlease.manager.UserManager;
import com.qx.carlease.util.MessageType;
import com.qx.carlease.util.T;
import com.qx.carlease.view.activity.BaseActivity;
import com.qx.carlease.view.activity.more.UploadDrivingActivity;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册页
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener{

    private EditText phone;
    private EditText key;
    private EditText password;
    private EditText repassword;
    /**
     * Filled only when the PROCESS_SUCCEED_THREE reply arrives; until then it is null, and the
     * protocol screen receives a null "url" extra.
     */
    private String protocalUrl;

    private Button reg;
    private TextView getKey;
    private TextView protocal;

    private CheckBox agreeProcotal;

    private UserManager userManager;

    private CountTimer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        // Stored in the app's activity map under "register", so code holding that map can reach
        // this screen by key.
        app.activityMap.put("register",this);

        initView();
        initData();
    }

    private void initView(){
        phone = (EditText)this.findViewById(R.id.phone);
        key = (EditText)this.findViewById(R.id.code);
        password = (EditText)this.findViewById(R.id.pws);
        repassword = (EditText)this.findViewById(R.id.repws);
        reg = (Button)this.findViewById(R.id.register);
        reg.setOnClickListener(this);
        getKey = (TextView)this.findViewById(R.id.send_code);
        getKey.setOnClickListener(this);

        protocal = (TextView)this.findViewById(R.id.protocol);
        protocal.setOnClickListener(this);

        agreeProcotal = (CheckBox)this.findViewById(R.id.agree_protocol);
    }

    private void initData(){
        userManager = new UserManager(handler);
        userManager.findUrl();
        timer = new CountTimer(60000,1000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops ticks that would otherwise keep updating getKey after the activity is
        // gone.
        timer.cancel();
    }

    @Override
    public void handlerMessage(Message msg) {
        super.handlerMessage(msg);
        switch (msg.what){
            case MessageType.PROCESS_SUCCEED_ONE:
                // Closes the dialog opened in checkRegParam before the register call. This
                // activity is not finished, so it stays under the upload screen.
                closeDialog();
                JSONObject json = (JSONObject)msg.obj;
                storeUserParams(json);
                Toast.makeText(RegisterActivity.this, "注册成功.", Toast.LENGTH_SHORT).show();
                Intent it = new Intent(RegisterActivity.this,UploadDrivingActivity.class);
                it.putExtra("isFrom","register");
                startActivity(it);
                break;
            case MessageType.PROCESS_SUCCEED_TWO:
                Toast.makeText(RegisterActivity.this, "验证码短信已发送.", Toast.LENGTH_SHORT).show();
                break;
            case MessageType.PROCESS_SUCCEED_THREE:
                JSONObject obj = (JSONObject)msg.obj;
                try {
                    // The URL sits under map.agreeUrl; a reply lacking either key leaves
                    // protocalUrl unchanged.
                    protocalUrl = obj.getJSONObject("map").getString("agreeUrl");
                }catch (JSONException e){
                    e.printStackTrace();
                }
                break;
        }
    }

    private void storeUserParams(JSONObject json){
        // Uses the same preferences file and keys as LoginActivity, but the response fields
        // differ: the token comes from user_token and the id from customerId at the top level,
        // with no nested user object.
        SharedPreferences share = getSharedPreferences("cn.eakay.app",MODE_PRIVATE);
        SharedPreferences.Editor editor = share.edit();
        try {
            // A new account never remembers its password: the flag is false and any stored
            // password is removed, while app.userData still keeps the password for this session.
            editor.putBoolean("remeberPwd",false);
            editor.putString("userName",phone.getEditableText().toString());
            app.userData.userName = phone.getEditableText().toString();
            editor.remove("userPwd");
            app.userData.userPwd = password.getEditableText().toString();
            editor.putString("userToken",json.getString("user_token"));
            app.userData.userToken = json.getString("user_token");
            editor.putString("userId",json.getString("customerId"));
            app.userData.userId = json.getString("customerId");
            editor.putString("applyType", json.getString("status"));
            app.userData.applyType = json.getString("status");
            editor.putString("realName","");
            app.userData.realName = "";
            editor.putBoolean("isLogin", true);
            // A JSONException on an earlier key skips commit, so preferences stay as they were
            // even though some app.userData fields are already set.
            editor.commit();
        }catch (JSONException e){
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // The phone must be non-empty, 11 characters long and all digits; for example,
        // "1380013800a" has 11 characters but fails the anchored digit pattern, since find must
        // match the whole text.
        if(v.getId()==getKey.getId()){
            if(phone.getEditableText().toString().equals("")){
                Toast.makeText(RegisterActivity.this,"请输入手机号.",Toast.LENGTH_SHORT).show();
            }else if (phone.getEditableText().toString().length()!=11){
                Toast.makeText(RegisterActivity.this,"手机号必须是11位数字",Toast.LENGTH_SHORT).show();
            }else if(phone.getEditableText().toString().length()==11){
                Pattern pattern0 = Pattern.compile("^\\d+$");
                Matcher matcher0 = pattern0.matcher(phone.getEditableText().toString());
                boolean resulet0 = matcher0.find();
                if(!resulet0){
                    Toast.makeText(RegisterActivity.this,"手机号必须是11位数字",Toast.LENGTH_SHORT).show();
                }else{
                    // The button is locked and the countdown started before the request is sent,
                    // whatever the server answers.
                    getKey.setEnabled(false);
                    getKey.setTextColor(getResources().getColor(R.color.verify_btn_txt2));
                    timer.start();
                    userManager.getKey(phone.getEditableText().toString());}
            }
        } else if(v.getId()==reg.getId()){
            checkRegParam();
        }else if(v.getId()==protocal.getId()){
            Intent it = new Intent(RegisterActivity.this, ProtocalActivity.class);
            it.putExtra("url",protocalUrl);
            startActivity(it);
        }
    }

    /**
     * Checks run in this order and stop at the first failure with a toast: phone, code, password
     * characters, password length 6 to 14, repeat non-empty, repeat equal, terms checked. For
     * example, "abc_12" passes the character and length checks, while "abc-12" fails the pattern.
     */
    private void checkRegParam(){
        if(phone.getEditableText().toString().equals("")){
            Toast.makeText(RegisterActivity.this,"手机号不能为空.",Toast.LENGTH_SHORT).show();
        }else if(phone.length()!=11){
            Toast.makeText(RegisterActivity.this,"手机号必须是11位数字",Toast.LENGTH_SHORT).show();
        }else{
            Pattern pattern0 = Pattern.compile("^\\d+$");
            Matcher matcher0 = pattern0.matcher(phone.getEditableText().toString());
            boolean resulet0 = matcher0.find();
            if(!resulet0){
                Toast.makeText(RegisterActivity.this,"手机号必须是11位数字",Toast.LENGTH_SHORT).show();
            }else{
                if(key.getEditableText().toString().equals("")){
                    Toast.makeText(RegisterActivity.this,"验证码不能为空.",Toast.LENGTH_SHORT).show();
                }else if(password.getEditableText().toString().equals("")){
                    Toast.makeText(RegisterActivity.this,"密码不能为空.",Toast.LENGTH_SHORT).show();
                }else{
                    Pattern pattern1 = Pattern.compile("^\\w+$");
                    Matcher matcher1 = pattern1.matcher(password.getEditableText().toString());
                    boolean resulet = matcher1.find();
                    // To pass, the whole password must match word characters and chineseValid must
                    // find no high byte.
                    if(!resulet||chineseValid(password.getEditableText().toString())){
                        Toast.makeText(RegisterActivity.this,"密码只能由字母数字下划线组成.",Toast.LENGTH_SHORT).show();
                    }else{
                        if(password.getEditableText().toString().length()<6||password.getEditableText().toString().length()>14){
                            Toast.makeText(RegisterActivity.this,"密码长度必须6到14位.",Toast.LENGTH_SHORT).show();
                        }else{
                            if(repassword.getEditableText().toString().equals("")){
                                Toast.makeText(RegisterActivity.this,"重复输入密码不能为空.",Toast.LENGTH_SHORT).show();
                            }else if(!password.getEditableText().toString().equals(repassword.getEditableText().toString())){
                                Toast.makeText(RegisterActivity.this,"两次输入密码不一致.",Toast.LENGTH_SHORT).show();
                            }else if(!agreeProcotal.isChecked()){
                                T.showShort(this,"请勾选我同意易开租车使用条款");
                            }else{
                                openDialog();
                                userManager.register(phone.getEditableText().toString(),key.getEditableText().toString(),password.getEditableText().toString());
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns true when any character position starts with a byte above 128 in the default
     * encoding. For each index it encodes the suffix from that index and looks at its first byte.
     * "abc" gives 97, 98, 99 and returns false, while a non-ASCII character under UTF-8 starts
     * with a byte of at least 194 and returns true. An empty string skips the loop and returns
     * false.
     */
    public static boolean chineseValid(String s){
        boolean valid = false;
        int length = s.length();
        for(int i=0;i<length;i++) {
            String tmp = s.substring(i);
            byte[] b = tmp.getBytes();
            if ((b[0] & 0xff) > 128) {
                valid = true;
                break;
            }
        }
        return valid;
    }

    class CountTimer extends CountDownTimer {
        public CountTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // The label shows whole seconds left; getKey was already disabled in onClick, so ticks
            // only change the text.
            getKey.setText((millisUntilFinished / 1000)+"秒后可重新获取");
        }

        @Override
        public void onFinish() {
            // Restores the button's enabled state, colour and label after 60 seconds, allowing a
            // new code request.
            getKey.setEnabled(true);
            getKey.setTextColor(getResources().getColor(R.color.verify_btn_txt1));
            getKey.setText("获取验证码");
        }
    }
}
