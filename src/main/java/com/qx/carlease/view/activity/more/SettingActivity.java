/*
 * Shows the signed-in user's name, account, apply type and app version, and links to the licence
 * upload, password change, about, update check and guide screens. It first fills the labels from
 * the static UserDataUtil fields, then queries the server on every resume and refreshes them from
 * the JSON reply. The UserManager and VersionManager replies come back as Messages through the
 * shared handler into handlerMessage. That method logs out, refills the labels, or offers an
 * update depending on msg.what. URLs taken from the query reply are kept in fields and passed to
 * the screens opened by later clicks.
 */
package com.qx.carlease.view.activity.more;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.qx.carlease.R;
import com.qx.carlease.manager.UserManager;
import com.qx.carlease.manager.VersionManager;
import com.qx.carlease.util.MessageType;
import com.qx.carlease.util.UserDataUtil;
import com.qx.carlease.util.Version;
import com.qx.carlease.view.activity.BaseActivity;
import com.qx.carlease.view.activity.user.LoginActivity;
import com.qx.carlease.view.service.AppUpdateService;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingActivity extends BaseActivity implements View.OnClickListener {

    private TextView realName, phone, applyType, version;
    private Button exit;
    private RelativeLayout driving, updatePsw, aboutMe, checkUpdate, guide;
    private UserManager userManager;
    private String realNameStr;
    private String phoneStr;
    private String picUrl;
    private String applyTypeStr;
    private VersionManager versionManager;
    private String uploadUrl;
    private String operatorPath;
    private String aboutUsPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        app.addActivity("setting", this);
        initView();
        initData();
    }

    @Override
    protected void onResume() {
        // The progress dialog opened here is closed when the PROCESS_SUCCEED_TWO reply arrives.
        // Querying on every resume also refreshes the labels after returning from a child screen.
        openDialog();
        // userManager exists by now because onCreate, which calls initData, always runs before
        // onResume.
        userManager.queryUser(app.userData.userId, app.userData.userToken);
        super.onResume();
    }

    private void initView() {
        realName = (TextView) findViewById(R.id.textView2);
        phone = (TextView) findViewById(R.id.textView3);
        applyType = (TextView) findViewById(R.id.TextView01);
        version = (TextView) findViewById(R.id.textView1);
        exit = (Button) findViewById(R.id.button1);
        exit.setOnClickListener(this);
        driving = (RelativeLayout) findViewById(R.id.RelativeLayout01);
        driving.setOnClickListener(this);
        updatePsw = (RelativeLayout) findViewById(R.id.lelativeLayout4);
        updatePsw.setOnClickListener(this);
        checkUpdate = (RelativeLayout) findViewById(R.id.RelativeLayout03);
        checkUpdate.setOnClickListener(this);
        aboutMe = (RelativeLayout) findViewById(R.id.RelativeLayout02);
        aboutMe.setOnClickListener(this);
        guide = (RelativeLayout) findViewById(R.id.RelativeLayout04);
        guide.setOnClickListener(this);
    }

    private void initData() {
        // An empty stored name shows a prompt to complete the profile instead of a blank name.
        if (UserDataUtil.realName.equals("")) {
            realName.setText("姓名: 请完善我的资料");
        } else {
            realName.setText("姓名: " + UserDataUtil.realName);
        }
        phone.setText("帐号: " + UserDataUtil.userName);
        applyType.setText(UserDataUtil.applyType);

        version.setText(Version.getVersionName(this));
        // Both managers get this activity's handler, so their replies arrive in handlerMessage.
        userManager = new UserManager(handler);
        versionManager = new VersionManager(handler);
    }

    @Override
    public void handlerMessage(Message msg) {
        super.handlerMessage(msg);
        switch (msg.what) {
        // Treated as a logout success: shows a toast, then clears local data and opens the login
        // screen.
        case MessageType.PROCESS_SUCCEED_ONE:
            Toast.makeText(this, "退出登录成功.", Toast.LENGTH_SHORT).show();
            jumpLogin();
            break;
        case MessageType.PROCESS_SUCCEED_TWO:
            closeDialog();
            // Fills the fields and labels from the user query reply once the dialog is closed.
            inflat((JSONObject) msg.obj);
            break;
        case MessageType.PROCESS_SUCCEED_SIXTEEN:
            closeDialog();
            showDownAppDoalog((JSONObject) msg.obj);
            break;
        default:
            break;
        }
    }

    /**
     * All values are read before any label changes, so a missing key throws a JSONException and
     * leaves the labels untouched. For example, a reply without "aboutUsPath" still sets
     * uploadUrl, picUrl and operatorPath, but the name, account and apply-type labels keep their
     * old text.
     */
    private void inflat(JSONObject json) {
        try {
            uploadUrl = json.getString("uploadPath");
            realNameStr = json.getJSONObject("user").getString("name");
            phoneStr = json.getJSONObject("user").getString("phone");
            picUrl = json.getString("driverCard");
            applyTypeStr = json.getJSONObject("user").getString("applyType");
            operatorPath = json.getString("handlePath");
            aboutUsPath = json.getString("aboutUsPath");
            if (realNameStr.equals("")) {
                realName.setText("姓名: 请完善我的资料");
            } else {
                realName.setText("姓名: " + realNameStr);
            }
            phone.setText("帐号: " + phoneStr);
            applyType.setText(applyTypeStr);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void showDownAppDoalog(JSONObject json) {
        try {
            // Expects the reply to hold a "map" object containing "downAddress" and "version".
            final JSONObject obj = json.getJSONObject("map");
            final String downAddress = obj.getString("downAddress");
            String version = obj.getString("version");
            // Any difference in the version string prompts, not only a newer one; a server value
            // of "1.2" against an installed "1.3" still shows the dialog.
            if (!version.equals(Version.getVersionName(this))) {
                AlertDialog.Builder dialog = new AlertDialog.Builder(this);
                dialog.setMessage("最新版本V" + version + "已发布.");
                // The negative button starts the download, using the final downAddress captured
                // from the reply.
                dialog.setNegativeButton("更新", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        downApp(downAddress);
                    }
                });
                dialog.setNeutralButton("取消", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
            } else {
                Toast.makeText(this, "您当前安装的是最新版本", Toast.LENGTH_LONG).show();
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Hands the download to AppUpdateService under the keys "titleId", "appname" and "downurl".
     */
    private final void downApp(String downUrl) {
        Intent updateIntent = new Intent(this, AppUpdateService.class);
        updateIntent.putExtra("titleId", "car");
        updateIntent.putExtra("appname", "演示应用");
        updateIntent.putExtra("downurl", downUrl);
        startService(updateIntent);
    }

    private void jumpLogin() {
        // Stored user data is cleared before the login screen opens, and "isFrom" marks this
        // screen as the caller.
        UserDataUtil.clearDate(this);
        Intent it = new Intent(this, LoginActivity.class);
        it.putExtra("isFrom", "setting");
        startActivity(it);
    }

    @Override
    public void onClick(View v) {
        // The exit button only sends the logout request; navigation happens when the success
        // message reaches handlerMessage.
        if (v.getId() == R.id.button1) {
            // 退出
            userManager.logout(app.userData.userId, app.userData.userToken);
        } else if (v.getId() == R.id.RelativeLayout01) {
            Intent it = new Intent(this, UploadDrivingActivity.class);
            // These values come from inflat, so they stay null until the first user query reply
            // has been handled.
            it.putExtra("picUrl", picUrl);
            it.putExtra("uploadUrl", uploadUrl);
            it.putExtra("apply", applyTypeStr);
            it.putExtra("isFrom", "setting");
            startActivity(it);
        } else if (v.getId() == R.id.lelativeLayout4) {
            Intent it = new Intent(this, UpdatePswActivity.class);
            startActivity(it);
        } else if (v.getId() == R.id.RelativeLayout02) {
            Intent it = new Intent(this, AboutActivity.class);
            it.putExtra("url", aboutUsPath);
            startActivity(it);
        } else if (v.getId() == R.id.RelativeLayout03) {
            // The dialog opened here is closed when the PROCESS_SUCCEED_SIXTEEN reply arrives.
            openDialog();
            versionManager.checkVersion(Version.getVersionName(this), app.userData.userId, app.userData.userToken);
        } else if (v.getId() == guide.getId()) {
            Intent it = new Intent(this, OperatorActivity.class);
            it.putExtra("url", operatorPath);
            startActivity(it);
        }
    }
}
