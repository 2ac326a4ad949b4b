/*
 * Shows the outcome of a payment passed in through the intent extras "paytype" and "payback", and
 * lets the user text the received amount. onCreate reads the destination number from the c_tel2
 * key of inf.txt. It then parses payback either as key=value text separated by <br> ("weixin") or
 * as JSON ("ali"), and stores an amount only on success. The SMS button depends on that stored
 * amount: while it is null, no message is sent.
 */
package com.eldeno.dlg;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.welvivo.business.R;
import com.eldeno.basic.CSD;

import org.json.JSONObject;

public class sDlg_payback extends Activity {
	private ImageView iv_back;
	private TextView tv_payback;
	private Button btn_msg;
	private Button btn_back;
	private JSONObject result;
	private String M_Tel;
	private String paytype;
	/**
	 * Raw reply text, whose format depends on paytype.
	 */
	private String payback;
	/**
	 * Set only when a success reply is parsed; a null value means nothing was received, which the
	 * SMS button checks.
	 */
	private String fee_ali;
	private String fee_weixin;
	private String smsMessage;
	
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE); // 去标题
		setContentView(R.layout.dlg_payback);

		iv_back = (ImageView)findViewById(R.id.iv_back);		
		tv_payback = (TextView)findViewById(R.id.tv_payback);
		btn_msg = (Button)findViewById(R.id.btn_msg);
		btn_back = (Button)findViewById(R.id.btn_back);
		
		Bundle extras = this.getIntent().getExtras();//得到传过来的bundle
	
		paytype = extras.getString("paytype");
		payback = extras.getString("payback");
         
		// If inf.txt cannot be read or parsed, the exception is swallowed and M_Tel stays null.
		try {
			this.result = new JSONObject(CSD.read_SD_code("inf.txt"));//读取文件内容，转换成Json对象
			
			M_Tel = result.getString("c_tel2");//获取json对象中的手机号
		} catch (Exception e) {
		}
		
		if(paytype.equals("weixin"))
		{ 
			if(payback.indexOf("result_code=FAIL") > 0)
			{
				// start+13 skips the 12-character key plus one separator, so
				// "err_code_des=xyz<br>" yields "xyz".
				int start = payback.indexOf("err_code_des");
				int end = payback.indexOf("<br>",start);
				tv_payback.setText("支付结果："+"支付失败！"+"\n"+"原因："+payback.substring(start+13,end));	
			}
			if(payback.indexOf("result_code=SUCCESS") > 0)
			{
				int start = payback.indexOf("cash_fee");
				int end = payback.indexOf("<br>",start);
				// Example: "cash_fee=150<br>" skips the key and separator with start+9, reads 150,
				// and shows 1.5; the float keeps the fraction from dividing by 100.
				float cents = Integer.valueOf(payback.substring(start+9,end));
				tv_payback.setText("支付结果："+"支付成功！"+"\n"+"支付金额："+ cents/100 );
				fee_weixin = "" + cents / 100;
			}
		}
		
		if(paytype.equals("ali"))
		{ 
			 try {
				 JSONObject reply  = new JSONObject(payback);
				 JSONObject response  = new JSONObject(reply.getString("alipay_trade_pay_response"));
				 // Only a sub_msg containing "[" is shown, cut before its last "["; a reply
				 // without sub_msg throws, is logged, and the success check below still runs.
				 int bracket = response.getString("sub_msg").lastIndexOf("[");
				 if(bracket != -1) 
				 {
					String temp =   response.getString("sub_msg").substring(0,bracket);
					tv_payback.setText("结果：支付失败"+"\n"+"原因:" + temp );	
				 }
			 } catch (Exception e) {
				 System.out.println("20151025err");
				e.printStackTrace();
			 }
			 
			 // The reply is parsed again in its own try, so a failure in the block above does not
			 // skip the success check.
			 try {
				 JSONObject reply  = new JSONObject(payback);
				 JSONObject response  = new JSONObject(reply.getString("alipay_trade_pay_response"));
					 if(response.getString("msg").equals("Success")) 
					 {
						 tv_payback.setText("支付成功"+"\n"+"金额：" + response.getString("buyer_pay_amount") );
						 fee_ali = response.getString("buyer_pay_amount");
					 }
				} catch (Exception e) {
					System.out.println("20151025err");
					e.printStackTrace();
				}			
			
		}
		

		
		iv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		

		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});	
		

		btn_msg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The null check below reads fee_ali for "ali" and fee_weixin for any other
				// paytype value.
				if(paytype.equals("ali")) smsMessage = "支付宝收款:" + fee_ali;
				if(paytype.equals("weixin")) smsMessage = "微信收款:" + fee_weixin;
				// 没有收到款项时不发短信
				if((paytype.equals("ali") ? fee_ali : fee_weixin) == null) {
					Toast.makeText(sDlg_payback.this, "没有收到款项，不发送短信", Toast.LENGTH_SHORT).show();
					return;
				}
												
                SmsManager smsManager = SmsManager.getDefault();  
                // When sendTextMessage throws, for example because no number was read, a failure
                // toast is shown and the success toast is skipped.
                try {  
                	//创建发送短息所传递的intent
                    PendingIntent mPI = PendingIntent.getBroadcast(sDlg_payback.this, 0, new Intent(), 0);  
        
                    //开始发送短息  
                    smsManager.sendTextMessage(M_Tel , null, smsMessage, mPI, null);  
                } catch (Exception e) {  
                    e.printStackTrace();  
                    Toast.makeText(sDlg_payback.this, "短信发送失败", Toast.LENGTH_SHORT).show();
                    return;
                }  
                // Shown only when sending did not fail.
                Toast.makeText(  
                		sDlg_payback.this,  
                        "已发送，请保证本机有可用的数量的短信可以使用",  
                        Toast.LENGTH_SHORT).show();  
	
				
			}
		});		
		
	}//oncreate

}
