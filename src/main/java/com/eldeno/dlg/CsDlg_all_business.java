/*
 * Lists businesses page by page in a refreshable list and returns the one the user taps to the
 * calling activity. The first load, refresh, load-more and the query dialog all go through
 * loadData, which runs getData or getNextPage on a new thread and posts the rows to handler on the
 * main thread. The handler, the adapter and the item click listener share one list of JSON
 * strings, while pageno and keyword carry the paging position and search text between fetches. A
 * tap sets result code 21 with the row's fields and finishes.
 */
package com.eldeno.dlg;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.welvivo.business.R;
import com.eldeno.basic.AutoListView;
import com.eldeno.basic.CNet;
import com.eldeno.basic.FileDownloadThread;
import com.eldeno.basic.ListViewAdapter_business;
import com.eldeno.basic.ToDoDB;

import java.io.File;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class CsDlg_all_business extends Activity implements 
							AutoListView.OnRefreshListener,AutoListView.OnLoadListener{
	/**
	 * Both are written by downloadTask's thread: the connection's reported length and the running
	 * progress sum.
	 */
	private int downloadedSize = 0;
	private int fileSize = 0;
	/**
	 * Index of the next page to request. getData resets it to 0, each successful fetch adds one,
	 * and the query dialog sets it to 0 on the main thread.
	 */
	private int pageno = 0;
	private String keyword = "";
	private Cursor myCursor;	

	private ToDoDB myToDoDB;
	private ListViewAdapter_business adapter;
	/**
	 * Passed by reference to the adapter, so the handler's changes show once notifyDataSetChanged
	 * is called.
	 */
	private List<String> list = new ArrayList<String>();
	private ImageView iv_back ; //向左上箭头按钮—返回按钮
	private ImageView iv_query ; //查询按钮
	private AutoListView lstv;
	//------------------------------------------------------------------------------
	
	private Handler handler = new Handler()//创建一个handler处理消息ListResult;
	{
		// The Handler was built during activity construction, so this runs on the main thread.
		// what 0 replaces the rows with a fresh first page and what 1 appends the next page. Both
		// pass the page's row count to setResultSize and redraw.
		public void handleMessage(Message msg) 
		{
			List<String> result = (List<String>) msg.obj; //获得传来的消息对象list
			switch (msg.what) 
			{
				case 0://刷新
					lstv.onRefreshComplete();
					// Clearing first makes a refresh or a new search replace the rows rather than
					// extend them.
					list.clear();
					list.addAll(result);
					break;
				case 1://加载
					lstv.onLoadComplete();
					list.addAll(result);
					break;
			}
			lstv.setResultSize(result.size());
			adapter.notifyDataSetChanged();
		};
	};
	//------------------------------------------------------------------------------
	protected void onCreate(Bundle savedInstanceState) // 程序初始化函数，生成画面
	{
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView adds content.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);   //设置成无标题					
		setContentView(R.layout.dlg_all_business);
		//----------------------------------------------------------------------------
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_query = (ImageView) findViewById(R.id.iv_query);
		//----------------------------------------------------------------------------
		
		lstv = (AutoListView) findViewById(R.id.main_list);
		adapter = new ListViewAdapter_business(this,list);
		lstv.setAdapter(adapter);
		lstv.setOnRefreshListener(this);
		lstv.setOnLoadListener(this);
		
	
		//----------------------------------------------------------------------------
		myToDoDB = new ToDoDB(this);
		

		initData();	
		
		
		iv_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				CsDlg_all_business.this.finish();
				
			}
		});
		iv_query.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AlertDialog.Builder customDia = new AlertDialog.Builder(CsDlg_all_business.this);  //创建一个装载定制对话框的容器
				final View viewDia = LayoutInflater.from(CsDlg_all_business.this).inflate(R.layout.txt_query_business, null);//加载定制的布局文件
				customDia.setTitle("查询");  //设置标题
				customDia.setView(viewDia);
				customDia.setPositiveButton("查询",new DialogInterface.OnClickListener() //设置确认按钮消息并注册确认按钮事件
				{
					public void onClick(DialogInterface dialog, int which) 
					{
						EditText diaInput = (EditText)viewDia.findViewById(R.id.txt);
						// pageno is reset and keyword stored before onRefresh, so the fetch starts
						// from page 0 with the new filter. setSelection runs right away, before
						// the worker thread returns.
						keyword = diaInput.getText().toString();
						pageno = 0;
						onRefresh();
						lstv.setSelection(0); //定位到第一行
						
					}
				});
				customDia.setNegativeButton("取消",new DialogInterface.OnClickListener()    //设置取消按钮消息并注册取消按钮事件
				{
					public void onClick(DialogInterface dialog, int which) 
					{
					}
									
				});
				AlertDialog dlg = customDia.create();
				dlg.show();//显示定制对话框
			}
		});
		
		lstv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
					try{
						// The clicked position is one past the list index: position 1 reads
						// list.get(0). A bad index or missing key is caught and the tap does
						// nothing.
						JSONObject sp = new JSONObject(list.get(position-1));
						Bundle bundle = new Bundle();
						bundle.putString("BNo", sp.getString("BNo"));
						bundle.putString("BID", sp.getString("BID"));		
						bundle.putString("BName", sp.getString("BName"));		

						bundle.putString("BManager", sp.getString("BManager"));		
						bundle.putString("BSite", sp.getString("BSite"));

						// The bundle keys match the JSON keys except tel1 and tel2, which carry
						// BTel01_ and BTel02_.
						bundle.putString("tel1", sp.getString("BTel01_"));

						bundle.putString("tel2", sp.getString("BTel02_"));		
						bundle.putString("BType", sp.getString("BType"));		
						bundle.putString("BLevel", sp.getString("BLevel"));
						bundle.putString("IsReg", sp.getString("IsReg"));		
						bundle.putString("RegTime", sp.getString("RegTime"));
						Intent data=new Intent();
						data.putExtras(bundle);
						setResult(21, data);
						
							CsDlg_all_business.this.finish();						
			
						// finish does not stop this method, so the toast still appears.
						Toast.makeText(getBaseContext(), "已选择", Toast.LENGTH_SHORT).show();	
						
					}catch(Exception exp){}
			}
		});
	}									
	
	private void initData() {
		loadData(0);
	}
	
	@Override
	public void onRefresh() {
		loadData(0);
	}
	
	@Override
	public void onLoad() {
		loadData(1);
	}
	
	/**
	 * what (0 for the first page, 1 for the next) becomes msg.what, which tells the handler to
	 * replace or to append. Each call starts its own thread.
	 */
	private void loadData(final int what) {
		new Thread(new Runnable() 
		{
					@Override
					public void run() 
					{
						Message msg = handler.obtainMessage();//声明消息
						msg.what = what;//设置What值
						if(msg.what == 0)
						{
							try {
								Thread.sleep(0);
								msg.obj = getData();
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
						if(msg.what == 1)
						{
							try {
								Thread.sleep(0);
								msg.obj = getNextPage();
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
						handler.sendMessage(msg);// 发送消息给主线程
					}
				}).start();
	}
	
	/**
	 * Always fetches page 0. On success pageno becomes 1, so the next getNextPage asks for page 1 and
	 * leaves pageno at 2.
	 */
	public List<String> getData() {
		int i=0;
		List<String> result = new ArrayList<String>();
		// Reset so a refresh always asks for the first page.
		pageno = 0;
		String net_back = CNet.download_Business_Pageno("" + pageno,keyword);
		// An Empty reply returns an empty list and leaves pageno at 0.
		if (!net_back.equals("Empty")) 
		{
			try {
				JSONObject sp = new JSONObject(net_back); // 将字符串转换为JSON
				// The reply is flat: rows holds the count, and each field of row i is stored under
				// its name plus i, such as BName1 and BName2.
				int rows = Integer.valueOf(sp.getString("rows"));
				
				// With rows = 2 the loop reads the eleven keys for i = 1 and then i = 2 and adds
				// two strings. JSONObject.quote escapes each value so the adapter can parse the
				// rebuilt object.
				for (i = 1; i < (rows + 1); i++) {
					String temp = "{\"BNo\":"+ JSONObject.quote(sp.getString("BNo" + i))
								+ ",\"BID\":"+ JSONObject.quote(sp.getString("BID" + i))
								+ ",\"BName\":"+ JSONObject.quote(sp.getString("BName" + i))
								+ ",\"BManager\":" + JSONObject.quote(sp.getString("BManager" + i)) 
								+ ",\"BSite\":"+ JSONObject.quote(sp.getString("BSite" + i)) 
								+ ",\"BTel01_\":" + JSONObject.quote(sp.getString("BTel01_" + i)) 
								+ ",\"BTel02_\":"+ JSONObject.quote(sp.getString("BTel02_" + i)) 
								+ ",\"BType\":"+ JSONObject.quote(sp.getString("BType" + i))
								+ ",\"BLevel\":"+ JSONObject.quote(sp.getString("BLevel" + i))
								+ ",\"IsReg\":"+ JSONObject.quote(sp.getString("IsReg" + i))
								+ ",\"RegTime\":"+ JSONObject.quote(sp.getString("RegTime" + i)) + "}";
					result.add(temp);
				
				}
				pageno = pageno + 1;
				
				return result;

			} catch (Exception e) {
				// Rows built before the error are still returned, but pageno does not advance.
				System.out.println("f01_err");
				e.printStackTrace();
			}

		}
		return result;
	}
	
	/**
	 * Requests page pageno without resetting it and parses the reply like getData. After getData
	 * leaves pageno at 1, loads ask for pages 1, 2, 3 in turn. An Empty or failed page leaves
	 * pageno unchanged, so the next load asks for it again.
	 */
	public List<String> getNextPage() {
		int i=0;
		List<String> result = new ArrayList<String>();
				
		String net_back = CNet.download_Business_Pageno("" + pageno,keyword);
		if (!net_back.equals("Empty")) 
		{
			try {
				JSONObject sp = new JSONObject(net_back); // 将字符串转换为JSON
				int rows = Integer.valueOf(sp.getString("rows"));
				
				for (i = 1; i < (rows + 1); i++) {
					String temp = "{\"BNo\":"+ JSONObject.quote(sp.getString("BNo" + i))
							+ ",\"BID\":"+ JSONObject.quote(sp.getString("BID" + i))
							+ ",\"BName\":"+ JSONObject.quote(sp.getString("BName" + i))
							+ ",\"BManager\":" + JSONObject.quote(sp.getString("BManager" + i)) 
							+ ",\"BSite\":"+ JSONObject.quote(sp.getString("BSite" + i)) 
							+ ",\"BTel01_\":" + JSONObject.quote(sp.getString("BTel01_" + i)) 
							+ ",\"BTel02_\":"+ JSONObject.quote(sp.getString("BTel02_" + i)) 
							+ ",\"BType\":"+ JSONObject.quote(sp.getString("BType" + i))
							+ ",\"BLevel\":"+ JSONObject.quote(sp.getString("BLevel" + i))
							+ ",\"IsReg\":"+ JSONObject.quote(sp.getString("IsReg" + i))
							+ ",\"RegTime\":"+ JSONObject.quote(sp.getString("RegTime" + i)) + "}";
					result.add(temp);
				
				}
				pageno = pageno + 1;
				
				return result;

			} catch (Exception e) {
				System.out.println("f01_err");
				e.printStackTrace();
			}

		}
		return result;
	}
	//---------------------------
	private boolean Card_data_first(String Card_Type) {
		return true;
	}
	
	private boolean Card_data_next(String Card_Type, String minno) {
		return true;
	}
	
	/**
	 * Creates the card folder on external storage if it is absent, then starts one downloadTask
	 * with a single range saved as fileName there.
	 */
	private void download_card(String fileName){
		int downloadTN = 1;

		String downloadDir = Environment.getExternalStorageDirectory()
				+ "/Mor_customer/card/";
		File file = new File(downloadDir);
		if (!file.exists()) {
			file.mkdirs();
		}
		String url = CNet.url("http://203.0.113.10/business/up_pic_card/pic/" + fileName);							
		downloadTask task = new downloadTask(url, downloadTN,
				(downloadDir + fileName));
		task.start();// 启动下载线程		
	}
	
	// 下载线程
	public class downloadTask extends Thread {
		String urlStr; // 地址字符串
		private int threadNum = 5; // 下载线程的数量
		String fileName; // 下载文件的地址字符串
		String threadNo;
		private int blockSize; // 每个线程的下载量
		private int downloadSizeMore;

		// 构造方法，初始化下载线程的数量和下载地址
		public downloadTask(String urlStr, int threadNum, String fileName) {
			this.urlStr = urlStr;
			this.threadNum = threadNum;
			this.fileName = fileName;
		}

		@Override
		public void run() {
			FileDownloadThread[] fds = new FileDownloadThread[threadNum];
			try {
				URL url = new URL(urlStr); // 创建URL资源

				/**
				 * 根据URL创建连接，并获取下载文件的总大小
				 */
				URLConnection conn = url.openConnection();
				fileSize = conn.getContentLength();

				/**
				 * 计算每个线程要下载的数据量,以及未下载数据
				 */
				blockSize = fileSize / threadNum; // 每个线程的下载量
				downloadSizeMore = (fileSize % threadNum); // 未下载数据
				File file = new File(fileName); // 根据指定文件名创建文件对象

				/**
				 * 为每个线程开辟一个下载线程进行下载
				 */
				for (int i = 0; i < threadNum; i++) {
					// Thread i covers bytes blockSize * i through (i + 1) * blockSize - 1. With
					// fileSize 1001 and threadNum 2, blockSize is 500 and the leftover 1: thread 0
					// takes 0-499 and thread 1 takes 500-999.
					FileDownloadThread fdt = new FileDownloadThread(url, file,
							blockSize * i, (i + 1) * blockSize - 1);
					fdt.setName("Thread" + i);
					fdt.start();
					fds[i] = fdt;
				}

				/**
				 * 等待所有线程下载完成
				 */
				boolean finished = false;
				// Once a second the sum restarts at the leftover and adds each thread's reported
				// size. The loop ends when all threads report finished.
				while (!finished) {
					// 先把未下载的数据计入
					downloadedSize = downloadSizeMore;
					// 假定全部线程下载完成
					finished = true;
					for (int i = 0; i < fds.length; i++) {
						// 累计每个线程完成的下载量
						downloadedSize += fds[i].getDownloadSize();
						// 只要有一个线程没完成，就重新计算
						if (!fds[i].isFinished()) {
							finished = false;
						}
					}
					sleep(1000);// 休眠1s
				}
			} catch (Exception e) {
			}
		}
	}
}
