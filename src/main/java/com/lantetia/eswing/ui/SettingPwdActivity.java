/*
 * Changes the Bluetooth password of the connected device. Three fields take the old, new and
 * confirmed password, and the text button in the top bar checks them against the password held in
 * the application's shared preferences. On success the new password is sent to the device as an
 * SC+ command through the LFBluetootService instance, then saved locally, and the screen closes.
 * Tapping any field shows the save button; the top-bar switch leaves without saving.
 */
package com.lantetia.eswing.ui;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lantetia.eswing.R;
import com.lantetia.eswing.bluetoothcore.LFBluetootService;
import com.lantetia.eswing.util.Constants;
import com.lantetia.eswing.util.MyApplication;

/**
 * Des:蓝牙密码设置
 *
 *
 */

public class SettingPwdActivity extends Activity implements View.OnClickListener {

    private EditText oldPwdEt;
    private EditText newPwdEt;
    private EditText confirmPwdEt;
    private String oldPwdStr;
    private String newPwdStr;
    private String confirmPwdStr;
    private Button  topBarBtn;
    private SharedPreferences preferences;
    /**
     * Editor over the shared preferences from MyApplication, created once in init and reused for
     * the save.
     */
    private SharedPreferences.Editor editor;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ble_pwd);
        init();
    }

    private void init() {
        TextView title = (TextView) findViewById(R.id.top_actionbar_title_text);
        title.setText(getText(R.string.setting_bluetooth_setpwd));

        preferences = MyApplication.preferences;
        editor = preferences.edit();

        oldPwdEt = (EditText) findViewById(R.id.ble_pwd_old_input);
        newPwdEt = (EditText) findViewById(R.id.ble_pwd_new_input);
        confirmPwdEt = (EditText) findViewById(R.id.ble_pwd_confirm_input);
        topBarBtn = (Button) findViewById(R.id.top_bar_text_button);
        topBarBtn.setText(getText(R.string.ble_pwd_save));

        // Clicking any of the three fields makes the save button visible; nothing on this screen
        // hides it again.
        oldPwdEt.setOnClickListener(this);
        newPwdEt.setOnClickListener(this);
        confirmPwdEt.setOnClickListener(this);
        topBarBtn.setOnClickListener(this);
        findViewById(R.id.top_actionbar_switch).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ble_pwd_old_input:
                topBarBtn.setVisibility(View.VISIBLE);
                break;
            case R.id.ble_pwd_new_input:
                topBarBtn.setVisibility(View.VISIBLE);
                break;
            case R.id.ble_pwd_confirm_input:
                topBarBtn.setVisibility(View.VISIBLE);
                break;
            case R.id.top_actionbar_switch:
                finish();
                break;
            case R.id.top_bar_text_button:
                // Inputs are trimmed, so leading or trailing spaces never become part of a
                // password, and a field holding only spaces counts as empty.
                oldPwdStr = oldPwdEt.getText().toString().trim();
                newPwdStr = newPwdEt.getText().toString().trim();
                confirmPwdStr = confirmPwdEt.getText().toString().trim();

                // Any empty field stops the save with a toast; nothing is sent or stored.
                if (TextUtils.isEmpty(oldPwdStr) || TextUtils.isEmpty(newPwdStr) || TextUtils.isEmpty(confirmPwdStr)) {
                    Toast.makeText(SettingPwdActivity.this, getText(R.string.ble_pwd_empty), Toast.LENGTH_SHORT).show();
                } else if (preferences.getString(Constants.PREFERENCES_BLE_PWD,"666666").equals(oldPwdStr)) {
                    // Reached only when the old password equals the stored one, or a built-in
                    // default if none has been stored yet.
                    if (newPwdStr.equals(confirmPwdStr)) {
                        // The device gets the command before the local copy changes; for example,
                        // new password 123456 sends SC+123456 and stores 123456.
                        LFBluetootService.getInstent().sendString("SC+" + newPwdStr);
                        editor.putString(Constants.PREFERENCES_BLE_PWD,newPwdStr).commit();
                        Toast.makeText(SettingPwdActivity.this,getText(R.string.ble_pwd_succeed),Toast.LENGTH_SHORT).show();
                        finish();
                    } else {
                        // New and confirmed passwords differ: a toast is shown and the screen
                        // stays open for another try.
                        Toast.makeText(SettingPwdActivity.this, getText(R.string.ble_pwd_new_error), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(SettingPwdActivity.this, getText(R.string.ble_pwd_old_error), Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }
}
