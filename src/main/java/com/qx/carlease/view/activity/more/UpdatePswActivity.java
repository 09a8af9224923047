/*
 * A form for changing the password. A click on the update button runs checkParam, which checks the
 * old password, then the new one, then the confirmation. The first failed check shows a toast and
 * stops. When every check passes, it opens a progress dialog and sends the change through
 * UserManager. The success message closes the dialog, clears the saved login with exitAndClearPsw
 * and opens the login screen.
 */
package com.qx.carlease.view.activity.more;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.qx.carlease.R;
import com.qx.carlease.manager.UserManager;
import com.qx.carlease.util.MessageType;
import com.qx.carlease.util.UserDataUtil;
import com.qx.carlease.view.activity.BaseActivity;
import com.qx.carlease.view.activity.user.LoginActivity;
import com.qx.carlease.view.activity.user.RegisterActivity;

import java.util.regex.Pattern;

public class UpdatePswActivity extends BaseActivity implements View.OnClickListener {
    private EditText oldPsw, newPsw, rNewPsw;
    private Button update;
    private UserManager userManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update);
        app.addActivity("update", this);
        initView();
        initData();
    }

    private void initView() {
        oldPsw = (EditText) findViewById(R.id.EditText02);
        newPsw = (EditText) findViewById(R.id.edit_login_user_pwd1);
        rNewPsw = (EditText) findViewById(R.id.EditText011);
        update = (Button) findViewById(R.id.btn_login);
        update.setOnClickListener(this);
    }

    private void initData() {
        userManager = new UserManager(handler);
    }

    @Override
    public void onClick(View v) {
        // Only the update button is given this listener, so every click runs the validation.
        checkParam();
    }

    @Override
    public void handlerMessage(Message msg) {
        super.handlerMessage(msg);
        switch (msg.what) {
        case MessageType.PROCESS_SUCCEED_ONE:
            closeDialog();
            Toast.makeText(this, "密码修改成功,请重新登录!", Toast.LENGTH_SHORT).show();
            jumpLogin();
            break;
        default:
            break;
        }
    }

    private void jumpLogin() {
        UserDataUtil.exitAndClearPsw(this);
        Intent it = new Intent(this, LoginActivity.class);
        it.putExtra("isFrom", "update");
        startActivity(it);
    }

    private void checkParam() {
        // Checks run in a fixed order and only the first failure is reported. For example, an old
        // password of "abc" passes the character check but fails the length check, because 3 < 6.
        if (oldPsw.getEditableText().toString().equals("")) {
            Toast.makeText(this, "原始密码不能为空.", Toast.LENGTH_SHORT).show();
        } else if (!Pattern.compile("^\\w+$").matcher(oldPsw.getEditableText().toString()).find()
                || RegisterActivity.chineseValid(oldPsw.getEditableText().toString())) {
            Toast.makeText(this, "原始密码只能由字母数字下划线组成.", Toast.LENGTH_SHORT).show();
        } else if (oldPsw.getEditableText().toString().length() < 6 || oldPsw.getEditableText().toString().length() > 14) {
            Toast.makeText(this, "原始密码长度必须6到14位.", Toast.LENGTH_SHORT).show();
        } else if (newPsw.getEditableText().toString().equals("")) {
            Toast.makeText(this, "新密码不能为空.", Toast.LENGTH_SHORT).show();
        } else if (!Pattern.compile("^\\w+$").matcher(newPsw.getEditableText().toString()).find()
                || chineseValid(newPsw.getEditableText().toString())) {
            Toast.makeText(this, "新密码只能由字母数字下划线组成.", Toast.LENGTH_SHORT).show();
        } else if (newPsw.getEditableText().toString().length() < 6 || newPsw.getEditableText().toString().length() > 14) {
            Toast.makeText(this, "新密码长度必须6到14位.", Toast.LENGTH_SHORT).show();
        } else if (!rNewPsw.getEditableText().toString().equals(newPsw.getEditableText().toString())) {
            Toast.makeText(this, "新密码两次输入不一致.", Toast.LENGTH_SHORT).show();
        } else {
            // The dialog opened here is closed in handlerMessage when PROCESS_SUCCEED_ONE arrives.
            openDialog();
            userManager.updatePsw(oldPsw.getEditableText().toString(), newPsw.getEditableText().toString(),
                    app.userData.userId, app.userData.userToken);
        }
    }

    /**
     * For each position it encodes the rest of the string with the platform default charset and
     * tests only the first byte. It returns true at the first character whose leading encoded byte
     * is above 128, and an empty string returns false. With UTF-8, "ab中" returns true at index 2,
     * because the leading byte of that character is well above 128; ASCII bytes are at most 127
     * and never match.
     */
    public boolean chineseValid(String chinese) {
        boolean flag = false;
        int length = chinese.length();
        String oneWen;
        byte[] bs;
        for (int i = 0; i < length; ++i) {
            oneWen = chinese.substring(i);
            bs = oneWen.getBytes();
            // Masking with 255 turns the signed byte into 0..255 before the comparison.
            if ((bs[0] & 255) > 128) {
                flag = true; // true是中文
                break;
            }
        }
        return flag;
    }
}
