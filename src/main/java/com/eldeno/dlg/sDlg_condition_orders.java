/*
 * Collects search conditions for orders and hands them to sDlg_orders_op. The order ID, content
 * and remark come from text fields, the data state from a single-choice dialog, and the date from
 * sDlg_date through onActivityResult. The state and date fields start empty and are filled only by
 * those two callbacks. The OK handler refuses to continue until a date has been returned, then
 * copies all values, plus the EID this activity was launched with, into the next activity's
 * extras.
 */
package com.eldeno.dlg;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.welvivo.business.R;

public class sDlg_condition_orders extends Activity {
	private final int SING_CHOICE_DIALOG = 1;
	private Button btn_time,btn_state,btn_ok;
	private TextView tv_time,tv_state;
	private EditText et_CID,et_content,et_remark;
	private ImageView btn_back;
	/**
	 * Initialised to empty strings in onCreate so the OK check and the bundle never see null
	 * before the user picks anything.
	 */
	String CID,CContent,CRemark,Data_state,EID,T_year,T_month,T_day;
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dlg_condition_orders);
		CID="";
		CContent="";
		CRemark="";
		Data_state="";
		T_year="";
		T_month="";
		T_day="";
		// EID must be supplied by the launching intent; it is passed on unchanged at the OK step.
		EID=getIntent().getExtras().getString("EID");
		btn_back = (ImageView) findViewById(R.id.iv_back);
		btn_time = (Button) findViewById(R.id.btn_time);
		btn_state = (Button) findViewById(R.id.btn_state);
		btn_ok = (Button) findViewById(R.id.btn_ok);
		
		tv_time = (TextView) findViewById(R.id.tv_time);
		tv_state= (TextView) findViewById(R.id.tv_state);
		et_CID = (EditText) findViewById(R.id.et_CID);
		et_content= (EditText) findViewById(R.id.et_content);
		et_remark= (EditText) findViewById(R.id.et_remark);
		
			
		btn_back.setOnClickListener(new View.OnClickListener(){ 
			public void onClick(View v) {
				sDlg_condition_orders.this.finish();	
			}
	    }); 		
		btn_state.setOnClickListener(new View.OnClickListener(){ 
			public void onClick(View v) {
			showDialog(SING_CHOICE_DIALOG);
				
			}
	    }); 
		btn_ok.setOnClickListener(new View.OnClickListener(){ 
			public void onClick(View v) {
			   // The three date parts are always set together from one result, so any accepted
			   // date passes this check.
			   if(T_year.equals("")&&T_month.equals("")&&T_day.equals(""))
			   {
				   Toast.makeText(sDlg_condition_orders.this.getBaseContext(),"请选择查询日期" , Toast.LENGTH_SHORT).show();
			   }
			   else
			   {
				    Intent t_intent = new Intent(); 
					t_intent.setClass(sDlg_condition_orders.this,sDlg_orders_op.class);
					Bundle mBundle = new Bundle();  
					mBundle.putString("CID",et_CID.getText().toString());
					mBundle.putString("content",et_content.getText().toString());
					mBundle.putString("remark",et_remark.getText().toString());
					mBundle.putString("EID",EID);
					mBundle.putString("Data_state",Data_state);
					mBundle.putString("T_year",T_year);
					mBundle.putString("T_month",T_month);
					mBundle.putString("T_day",T_day);
					
					t_intent.putExtras(mBundle); 
					startActivity(t_intent);
			   }				
			}
	    }); 
		btn_time.setOnClickListener(new View.OnClickListener(){ 
			public void onClick(View v) {
				Intent temp = new Intent(); 
				temp.setClass(sDlg_condition_orders.this,sDlg_date.class);
				// The request code 20 is sent, but onActivityResult filters on the result code
				// instead.
				startActivityForResult(temp, 20);
				 				
			}
	    });		
		
	}
	@Override 
    public void onActivityResult (int requestCode,int resultCode,Intent data) {
 
        // A date is accepted only when sDlg_date returns result code 20; requestCode is not
        // checked, and other result codes leave the old date in place.
        if(20 == resultCode) {
            Bundle bundle = data.getExtras();
            T_year=bundle.getString("T_year");
            T_month=bundle.getString("T_month");
            T_day=bundle.getString("T_day");
            tv_time.setText(T_year+"-"+T_month+"-"+T_day);
        }
 
        super.onActivityResult(requestCode, resultCode, data);
    }
	/** 添加select dialog **/
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case SING_CHOICE_DIALOG:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("数据状态");
			//设置需要绑定的Dialog
			ChoiceOnClickListener choiceListener = new ChoiceOnClickListener();
			//setSingleChoiceItems加载数据，并绑定响应事件
		
			builder.setSingleChoiceItems(R.array.data_state, 0, choiceListener);
			//对话框确定按钮点击之后 的监听器
			DialogInterface.OnClickListener btnListener = new DialogInterface.OnClickListener() {
				
				public void onClick(DialogInterface dialog, int which) {
					 
					//获取选中的选项所在的索引
					int choiceWhich = choiceListener.getWhich();
					// The stored index points into the same array resource the dialog was filled
					// from, so it is always in range.
					String sel_str = getResources().getStringArray(R.array.data_state)[choiceWhich];
					tv_state.setText(sel_str);
					Data_state=sel_str;
				}
			};
			//设置一个确定按钮
			builder.setPositiveButton("确定", btnListener);
			dialog = builder.create();
			break;
		
		}
		return dialog;
	}
	/**
	 * Records the index of the most recently tapped item until OK reads it.
	 */
	private class ChoiceOnClickListener implements
			DialogInterface.OnClickListener {
		private int which=0;
		public void onClick(DialogInterface dialogInterface, int which) {
		this.which = which;}
		public int getWhich() {
			return which;
		}
	} 
}
