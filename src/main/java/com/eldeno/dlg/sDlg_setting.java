/*
 * Shows the settings layout with three buttons for user information, balance and balance query.
 * onCreate removes the title bar, inflates dlg_setting and attaches a separate click listener to
 * each button.
 */
package com.eldeno.dlg;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.welvivo.business.R;

/**
 * Plain Activity with no state beyond the three button references, which are set in onCreate.
 */
public class sDlg_setting extends Activity {
    private Button btn_user, btn_record, btn_msg;//用户信息，我的余额，余额查询

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dlg_setting);
        /*
         * btn_user：用户信息
         * btn_record:我的余额
         * btn_msg:余额查询
         */
        btn_user = (Button) findViewById(R.id.btn_user);
        btn_record = (Button) findViewById(R.id.btn_record);
        btn_msg = (Button) findViewById(R.id.btn_msg);
        btn_user.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        btn_record.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });
        btn_msg.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

            }
        });
    }
}
