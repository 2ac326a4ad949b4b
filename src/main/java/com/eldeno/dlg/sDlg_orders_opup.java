/*
 * Shows one order handed over from sDlg_orders_op in editable fields and sends changes for it to
 * the server. The order number is kept in oNo. The menu button opens sDlg_menu_addcut, and its
 * result rewrites the content and price fields. The delete and modify buttons each ask for
 * confirmation, then run a Runnable on a new thread that calls CNet, posts a toast through its
 * Handler and dismisses its progress dialog.
 */
package com.eldeno.dlg;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.welvivo.business.R;
import com.eldeno.basic.CNet;

public class sDlg_orders_opup extends Activity {

	private Button btn_del;// 注销操作
	private Button btn_menu, btn_modify;// 修改菜单、修改信息
	private EditText et_CID, et_content, et_remark, et_totalprice, et_data_state,
			et_date;
	/**
	 * Set from the ONo extra. It is the only value the delete call sends; modify sends it with the
	 * edited field texts.
	 */
	private String oNo;// 当前订单号

	/**
	 * Created when this class is initialized; the worker threads post their toasts through these
	 * rather than showing them directly.
	 */
	private static Handler handler_del = new Handler();
	private static Handler handler_modify = new Handler();
	// 友情提示框对象
	private ProgressDialog dialog_del, dialog_modify;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);//去除标题
		setContentView(R.layout.dlg_orders_opup);
		//注销按钮
		btn_del = (Button) this.findViewById(R.id.btn_del);
		//添加更新销售信息
		btn_menu = (Button) this.findViewById(R.id.btn_menu);
		//销售信息修改
		btn_modify = (Button) this.findViewById(R.id.btn_modify);
		//初始化当前编号
		oNo = "";
		//订单内容
		et_CID = (EditText) this.findViewById(R.id.et_CID);
		et_content = (EditText) this.findViewById(R.id.et_content);
		et_remark = (EditText) this.findViewById(R.id.et_remark);
		et_totalprice = (EditText) this.findViewById(R.id.et_totalprice);
		et_data_state = (EditText) this.findViewById(R.id.et_data_state);
		et_date = (EditText) this.findViewById(R.id.et_date);

		//获取来自上层的参数
		Bundle extras = this.getIntent().getExtras();
		oNo = extras.getString("ONo");
		et_CID.setText(extras.getString("CID"));
		et_content.setText(extras.getString("Content"));
		et_remark.setText(extras.getString("remark"));
		et_totalprice.setText(extras.getString("totalprice"));
		// 数据状态
		et_data_state.setText(extras.getString("data_state"));
		// 购买时间
		et_date.setText(extras.getString("OTime"));
		// 初始化注销信息提示框
		dialog_del = new ProgressDialog(this);
		dialog_del.setTitle("提示");
		dialog_del.setMessage("正在上传数据，请稍后...");
		// The dialog is not cancelable, so the wait lasts until the worker thread dismisses it.
		dialog_del.setCancelable(false);
		// 初始化修改信息提示框
		dialog_modify = new ProgressDialog(this);
		dialog_modify.setTitle("提示");
		dialog_modify.setMessage("正在上传数据，请稍后...");
		dialog_modify.setCancelable(false);
		//编辑菜单
		btn_menu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent temp = new Intent();
				// 启动修改页面
				temp.setClass(sDlg_orders_opup.this, sDlg_menu_addcut.class);
				// onActivityResult checks the result code against 20 and ignores requestCode, so
				// any child result with code 20 updates the fields.
				startActivityForResult(temp, 20);
			}
		});
		//删除按钮
		btn_del.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Dialog alertDialog = new AlertDialog.Builder(
						sDlg_orders_opup.this)
						.setTitle("注销销售信息")
						.setMessage("您确定注销该条信息吗？\n（注：操作后上传注销本条销售信息，由商家审核后正式注销。）")
						.setIcon(R.drawable.ic_launcher)
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {

									// The thread starts before the wait dialog is shown; the
									// thread dismisses the dialog once the server call returns or
									// throws.
									@SuppressWarnings("static-access")
									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										//启动线程上传注销信息
										new Thread(new MyThread_del()).start();
										// 开启提示等待框
										dialog_del.show();
									}
								})
						.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {
									}
								}).create();// 创建按钮
				// 显示对话框
				alertDialog.show();
			}
		});
		//修改基础信息
		btn_modify.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Dialog alertDialog = new AlertDialog.Builder(
						sDlg_orders_opup.this)
						.setTitle("修改销售信息")
						.setMessage("您确定修改该条信息吗？")
						.setIcon(R.drawable.ic_launcher)
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {

									@SuppressWarnings("static-access")
									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										//启动线程进行客户端修改
										new Thread(new MyThread_modify()).start();
										// 开启提示等待框
										dialog_modify.show();
									}
								})
						.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {
									}
								}).create();// 创建按钮
				// 显示对话框
				alertDialog.show();
			}
		});
	}
	
	//当从其他Dialog页面中返回时调用这个函数
	@Override
	public void onActivityResult(int requestCode, int resultCode,Intent data){
	     // Only result code 20 carries the selected items and the total price; any other result
	     // leaves the fields unchanged. data must be non-null here, since getExtras is called on
	     // it.
	     if(20 == resultCode){
	         Bundle bundle=data.getExtras(); //获取intent里面的bundle对象
	         //购买的菜单内容
	         String db_selecteditem = bundle.getString("db_selecteditem");
	         //订单总价格
	         String totalprice = bundle.getString("totalprice");
	         //更新信息
	         et_content.setText(db_selecteditem);
	         et_totalprice.setText(totalprice);
	     }
	     super.onActivityResult(requestCode, resultCode, data);
	}
	
	//注销线程
	public class MyThread_del implements Runnable {
		@Override
		public void run() {
			try {
				// The reply "failed" gives the failure toast; any other reply gives the success
				// toast.
				final String back = CNet.del_orders(oNo);
				// 提示
				handler_del.post(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(sDlg_orders_opup.this
								.getBaseContext(), back.equals("failed") ? "注销信息上传失败，请重试！" : "已上传注销信息",
								Toast.LENGTH_SHORT).show();
					}
				});
				// 关闭等待框
				dialog_del.dismiss();
			} catch (Exception e) {
				// If the call throws, the dialog is still dismissed but no toast is posted.
				e.printStackTrace();
				dialog_del.dismiss();
			}
		}
	}

	//修改基础信息线程
	public class MyThread_modify implements Runnable {
		@Override
		public void run() {
			try {
				// The field texts are read at upload time, so the server gets the content and
				// price as last set by the menu result or by typing.
				final String back = CNet.modify_orders(oNo, et_CID.getText().toString(),
						et_content.getText().toString(), et_remark.getText()
								.toString(), et_totalprice.getText().toString());
				// 提示
				handler_modify.post(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(sDlg_orders_opup.this
								.getBaseContext(), back.equals("failed") ? "修改信息上传失败，请重试！" : "已上传修改信息",
								Toast.LENGTH_SHORT).show();
					}
				});
				// 关闭等待框
				dialog_modify.dismiss();
			} catch (Exception e) {
				// Any exception from the upload ends the wait without a toast.
				e.printStackTrace();
				dialog_modify.dismiss();
			}
		}
	}

}
