/*
 * Sends a password-reset request for the entered phone number, then locks the send button for a
 * 60-second countdown. A click with a non-empty number goes to UserManager, which holds this
 * activity's handler. When handlerMessage receives PROCESS_SUCCEED_ONE, it starts the timer and
 * shows a toast that the password was sent by SMS. The inner timer's ticks and finish drive the
 * button's enabled state and label.
 */
package com.qx.carlease.view.activity.user;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.qx.carlease.R;
import com.qx.carlease.manager.UserManager;
import com.qx.carlease.util.MessageType;
import com.qx.carlease.util.T;
import com.qx.carlease.view.activity.BaseActivity;

public class ForgetPasswordAcitvity extends BaseActivity implements View.OnClickListener {

    private EditText phone;
    private Button send;

    private CountTimer timer;

    private UserManager userManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password_acitvity);

        initView();
        initData();
    }

    private void initView(){
        phone = (EditText) findViewById(R.id.edit_login_user_name);
        send = (Button) findViewById(R.id.btn_login1);
        send.setOnClickListener(this);
    }

    private void initData(){
        userManager = new UserManager(handler);
        // 60000 ms in total with a tick every 1000 ms, so the label counts down from about 59
        // seconds.
        timer = new CountTimer(60000,1000);
    }

    @Override
    public void handlerMessage(Message msg) {
        super.handlerMessage(msg);
        switch (msg.what){
            case MessageType.PROCESS_SUCCEED_ONE:
                // The countdown starts only after a success reply, so a request with no success
                // reply leaves the button usable.
                timer.start();
                T.showShort(this,"密码已通过短信发送到您的手机");
                break;
        }
    }

    @Override
    public void onClick(View v) {
        if(v.getId()==R.id.btn_login1){
            if(phone.getEditableText().toString().equals("")){
                Toast.makeText(ForgetPasswordAcitvity.this,"手机号不能为空.",Toast.LENGTH_SHORT).show();
            }else{
                userManager.forgetPassword(phone.getEditableText().toString());
            }
        }
    }

    class CountTimer extends CountDownTimer {
        public CountTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Disabling on every tick keeps the button locked for the whole countdown; integer
            // division turns, for example, 45300 ms left into 45.
            send.setEnabled(false);
            send.setText((millisUntilFinished / 1000)+"秒后可重新发送");
        }

        @Override
        public void onFinish() {
            send.setEnabled(true);
            send.setText("发送密码到手机短信");
        }
    }
}
