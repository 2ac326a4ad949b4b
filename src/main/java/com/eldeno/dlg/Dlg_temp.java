/*
 * Shows the dlg_setting layout in a window without a title bar.
 */
package com.eldeno.dlg;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.widget.Button;

import com.welvivo.business.R;

public class Dlg_temp extends Activity  {
   private Button btn_msg;
   private Button btn_user;
   private Button btn_record;
   //------------------------------------------------------------------------------
   protected void onCreate(Bundle savedInstanceState) // 程序初始化函数，生成画面
   {
       super.onCreate(savedInstanceState);
       // This must come before setContentView for the window feature to apply.
       this.requestWindowFeature(Window.FEATURE_NO_TITLE);   //设置成无标题                
       setContentView(R.layout.dlg_setting);
   }									
}
