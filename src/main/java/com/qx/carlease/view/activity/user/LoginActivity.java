/*
 * Signs the user in with phone and password, prefills the form from saved preferences, and saves
 * the returned account data before moving to the main screen. onCreate registers the activity with
 * the app and closes the screens named by the "isFrom" extra, then fills the views and loads saved
 * values. A click on login checks both fields, opens a dialog and calls UserManager. When
 * handlerMessage gets PROCESS_SUCCEED_ONE, it closes the dialog, stores the user fields in
 * preferences and in app.userData, and starts MainActivity. Other clicks open the register or
 * forgot-password screens.
 */
package com.qx.carlease.view.activity.user;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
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
import com.qx.carlease.view.activity.BaseActivity;
import com.qx.carlease.view.activity.MainActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener{

    private Button login;
    private Button register;
    private EditText userName;
    private EditText userPsw;
    private CheckBox remeberPwd;
    private TextView forgetPassword;

    private UserManager userManager;

    /**
     * Set in onCreate when the activity is opened with isFrom "update"; initData then leaves the
     * password field empty instead of showing a remembered one.
     */
    private boolean isUpdatePsw = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        app.addActivity("login", this);

        String from = getIntent().getStringExtra("isFrom");
        // A missing extra or any other value closes no screens and leaves isUpdatePsw false.
        if(from!=null){
            if(from.equals("setting")){
                app.finishActivity("setting");
                app.finishActivity("main");
            }else if(from.equals("update")){
                app.finishActivity("main");
                app.finishActivity("setting");
                app.finishActivity("update");
                isUpdatePsw = true;
            }
        }

        // initView must run before initData, because initData writes into the views it looks up;
        // isUpdatePsw has already been decided above.
        initView();
        initData();
        userManager = new UserManager(handler);
    }

    @Override
    public void handlerMessage(Message msg) {
        super.handlerMessage(msg);
        switch (msg.what){
            case MessageType.PROCESS_SUCCEED_ONE:
                closeDialog();
                JSONObject obj = (JSONObject)msg.obj;
                storeUserParams(obj);
                // jumpNext finishes this activity, so Back from the main screen does not return to
                // the login form.
                jumpNext();
                break;
        }
    }

    @Override
    public void onClick(View v) {
        if(v.getId()==login.getId()){
            if(checkParams()){
                openDialog();
                userManager.login(userName.getEditableText().toString(),
                        userPsw.getEditableText().toString());
            }
        }else if(v.getId()==register.getId()){
            Intent it = new Intent(LoginActivity.this,RegisterActivity.class);
            startActivity(it);
        }else if(v.getId()==forgetPassword.getId()){
            Intent it = new Intent(LoginActivity.this,ForgetPasswordAcitvity.class);
            startActivity(it);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1 with result data is handled: the returned "phone" extra becomes the
        // user name and the password field is cleared.
        if(requestCode==1&&data!=null){
            userName.setText(data.getStringExtra("phone"));
            userPsw.setText("");
        }
    }

    public void initView(){
        login = (Button)this.findViewById(R.id.login);
        login.setOnClickListener(this);

        register = (Button)this.findViewById(R.id.register);
        register.setOnClickListener(this);

        userName = (EditText)this.findViewById(R.id.phone);
        userPsw = (EditText)this.findViewById(R.id.pws);
        remeberPwd = (CheckBox)this.findViewById(R.id.remeber_psw);

        forgetPassword = (TextView)this.findViewById(R.id.forget_psw);
        forgetPassword.setOnClickListener(this);
    }

    private void initData(){
        SharedPreferences shared = getSharedPreferences("cn.eakay.app",MODE_PRIVATE);
        userName.setText(shared.getString("userName",""));
        boolean remeber = shared.getBoolean("remeberPwd",false);
        // The saved password is shown only when the remember flag was stored as true;
        // storeUserParams removes the password otherwise.
        if(remeber){
            userPsw.setText(shared.getString("userPwd",""));
            remeberPwd.setChecked(true);
        }else{
            remeberPwd.setChecked(false);
        }

        if(isUpdatePsw){
            userPsw.setText("");
        }
    }

    /**
     * Returns true only when both fields are non-empty; otherwise a toast names the first empty
     * field, checking phone before password.
     */
    private boolean checkParams(){
        boolean paramsValid = false;
        if(userName.getEditableText().toString().equals("")){
            Toast.makeText(LoginActivity.this,"请输入手机号!",Toast.LENGTH_SHORT).show();
        }else if(userPsw.getEditableText().toString().equals("")){
            Toast.makeText(LoginActivity.this,"请输入密码!",Toast.LENGTH_SHORT).show();
        } else{
            paramsValid = true;
        }
        return paramsValid;
    }

    private void storeUserParams(JSONObject json){
        SharedPreferences share = getSharedPreferences("cn.eakay.app",MODE_PRIVATE);
        SharedPreferences.Editor editor = share.edit();
        try {
            // The nested "user" object is read first, so a response without it throws before any
            // preference or app.userData field changes.
            JSONObject obj = json.getJSONObject("user");
            if(remeberPwd.isChecked()){
                editor.putBoolean("remeberPwd",true);
                editor.putString("userPwd",userPsw.getEditableText().toString());
            }else{
                editor.putBoolean("remeberPwd",false);
                editor.remove("userPwd");
            }
            editor.putString("userName",userName.getEditableText().toString());
            app.userData.userName = userName.getEditableText().toString();
            app.userData.userPwd = userPsw.getEditableText().toString();
            editor.putString("userToken",obj.getString("userToken"));
            app.userData.userToken = obj.getString("userToken");
            editor.putString("userId",obj.getString("id"));
            app.userData.userId = obj.getString("id");
            editor.putString("realName",obj.getString("name"));
            app.userData.realName = obj.getString("name");
            editor.putString("applyType", obj.getString("status"));
            app.userData.applyType = obj.getString("status");
            editor.putBoolean("isLogin", true);
            // If any earlier getString throws, commit is skipped and nothing is written to
            // preferences, although app.userData may already hold the fields set before the
            // failure.
            editor.commit();
        }catch (JSONException e){
            e.printStackTrace();
        }
    }

    private void jumpNext(){
        Intent it = new Intent(LoginActivity.this,MainActivity.class);
        startActivity(it);
        finish();
    }

}
