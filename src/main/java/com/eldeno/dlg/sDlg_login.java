package com.eldeno.dlg;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.welvivo.business.R;
import com.eldeno.basic.CNet;
import com.eldeno.basic.CSD;
import com.eldeno.basic.FileDownloadThread;
import com.eldeno.basic.ToDoDB;
import com.eldeno.main.MainActivity;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;

import org.json.JSONObject;

public class sDlg_login extends Activity {
     private Button btnlogin,btnRegister;	
     /**
      * A Handler created without a Looper binds to the looper of the thread that initialises the
      * class, so the posts at 528 run on that looper.
      */
     private static Handler handler_login=new Handler();
     private EditText editName,editPW;
     private ProgressDialog dialog_login;
     private String BID,BName,BPW;
     private ToDoDB myToDoDB;
 	 private Cursor myCursor;
 	 private JSONObject result,goods;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
           super.onCreate(savedInstanceState); 
           this.requestWindowFeature(Window.FEATURE_NO_TITLE);
           setContentView(R.layout.dlg_login);
           btnlogin = (Button) findViewById(R.id.main_login_btn);
           btnRegister = (Button) findViewById(R.id.main_reg_btn);
           editName= (EditText) findViewById(R.id.editName);
           editPW = (EditText) findViewById(R.id.editPW);
           
		   dialog_login = new ProgressDialog(this);
		   dialog_login.setTitle("提示");
		   dialog_login.setMessage("正在登录，请稍后...");
		   dialog_login.setCancelable(false);
		   
		   // "Empty" is a sentinel that survives only if inf.txt cannot be read or lacks
		   // waiter_id, and it triggers the not-registered hint.
		   BName="Empty";
		   BID="";
           myToDoDB = new ToDoDB(this);
           // The login thread uses this cursor's row count to decide whether orders must be
           // downloaded.
           myCursor = myToDoDB.select();		  	   
		  try
		  {//读取txt 判断创建第一次的
			result = new JSONObject(CSD.read_SD_code("inf.txt")); 
	        BName= result.getString("waiter_id");
	        BPW=result.getString("waiter_p_pw1");
	        BID= result.getString("c_id");
		  }
		  catch(Exception e)
			{
			}
		  if(BName.equals("Empty"))
		  {
			  editName.setText("亲，还没有注册哦！"); 
			 		 
		  }
		  else
		  {
			  editName.setText(BName);	   
		  }
		  btnlogin.setOnClickListener(new View.OnClickListener() {      	   
	    	   public void onClick(View v) {
			    		
			    		new Thread(new MyThread_login()).start();
			    		dialog_login.show();
			    	  }
			    	});
    	   btnRegister.setOnClickListener(new View.OnClickListener() {      	   
       	   public void onClick(View v) {
       		
       		Intent temp_register = new Intent();
   				temp_register.setClass(sDlg_login.this,sDlg_register.class);
   				startActivity(temp_register);		    		
		    	  }
		    	});
          
    }
    public class MyThread_login implements Runnable {	
 		String result;
 		String EID,BID;
 		JSONObject e_inf;
   	    @Override
        public void run() {
   	    	result="";
   	    	try
   	    	{
   	    		// IsEmployee returns "Empty" for an unknown account or wrong password, "failed"
   	    		// for network errors, and otherwise employee JSON whose keys end in 1.
   	    		result= CNet.IsEmployee(editName.getText().toString(),editPW.getText().toString());
   	    		//本地还没有订单时下载本员工的订单
   	    		if(!result.equals("Empty") && !result.equals("failed") && myCursor.getCount()==0)
   	    		{
   	    			download_orders(editName.getText().toString());
   	    		}
   	    		
   	    	 
   	    		if(!result.equals("Empty") && !result.equals("failed"))
   	    		{
            		   try { 
            			   // A parse failure is swallowed and leaves BID and EID null for the
            			   // calls below.
            			   e_inf = new JSONObject(result);   
            			   BID = e_inf.getString("BID1");
            			   EID = e_inf.getString("EID1");
            		   }catch(Exception e){
        	   
            		   	}  
            		   String temp = CNet.download_goods(BID);    	    	
        				if(!temp.equals("failed"))
        				{
        					CSD.write_SD(temp,"menu.txt");
        					//下载LOGO
        					
        					 String logoPath=Environment.getExternalStorageDirectory()+"/Eldeno/"+EID+".jpg";
        					 File logo=new File(logoPath);
        					 // The logo is requested only when no file exists at this path.
        					 if(!logo.exists())
        					 {
        						 download_logo(editName.getText()+".jpg");        						 
        					 }
 
        					//下载菜单
						    try{
					        	goods = new JSONObject(temp);
					        	int count=Integer.valueOf(goods.getString("rows"));
					        	// Keys are GID1 to GIDn as in the menu screen; pictures already on
					        	// disk are skipped, so repeated logins fetch only new ones.
					        	for (int ci=1;ci<count+1;ci++)
					        	{
					        		String picPath=Environment.getExternalStorageDirectory()+"/Eldeno/menu/"+goods.getString("GID"+ci)+".jpg";
					        		File file=new File(picPath);
					        		if(!file.exists())
					        		{
					        		    download(goods.getString("GID"+ci)+".jpg");
					        		}
					        	 
					        	}
					       }
					       catch(Exception e)
					        {
					    	
					        }           		   
        				}
   	    		}
              // Toasts, file writing and starting activities happen on the handler's thread, not
              // on this worker.
              handler_login.post(new Runnable() {
              public void run(){
          	
            	   if(result.equals("Empty"))
        	      Toast.makeText(sDlg_login.this.getBaseContext(), "没有注册这个账户或者密码出错", Toast.LENGTH_SHORT).show();
            	   else if(result.equals("failed"))
            	      Toast.makeText(sDlg_login.this.getBaseContext(), "登录失败，请检查网络后重试", Toast.LENGTH_SHORT).show();
            	   else
            	   {
            		   //创建本地缓存文件
            		   try
            		   {
            				// Builds the JSON that onCreate and sDlg_down_menu later read back
            				// from inf.txt, including waiter_id, waiter_p_pw1 and c_id. A missing
            				// key throws, and then no file is written.
            				String inf="{"+"\"waiter_id\":"+ "\""+e_inf.getString("EID1")+"\""+","+
            				"\"waiter_name\":"+ "\""+e_inf.getString("EName1")+"\""+","+"\"waiter_gender\":"+
            				"\""+e_inf.getString("Gender1")+"\""+","+"\"waiter_p_no\":"+"\""+e_inf.getString("p_no1")+
            				"\""+","+"\"waiter_p_tel\":"+ "\""+e_inf.getString("tel1")+"\""+","+"\"waiter_p_qq\":"+
            				"\""+e_inf.getString("QQ1")+"\""+","+"\"waiter_p_weixin\":"+"\""+e_inf.getString("weixin1")
            				+"\""+","+"\"waiter_p_pw1\":"+ "\""+e_inf.getString("PW1")+"\""+","+"\"c_id\":"+"\""+e_inf.getString("BID1")
            				+"\""+","+"\"c_name\":"+ "\""+e_inf.getString("BName1")+
            				"\""+","+"\"c_site\":"+"\""+e_inf.getString("BSite1")+
            				"\""+","+"\"c_tel\":"+"\""+e_inf.getString("BTel01_1")+"\""+","+"\"c_tel2\":"
            				+"\""+e_inf.getString("BTel02_1")+
           				"\""+","+"\"c_type\":"+"\""+e_inf.getString("BType1")+"\"}";
            			CSD.CodeStringToTXT(inf,"inf.txt");
            		   }catch(Exception e)
            		   {
            			   
            		   }
            		   
            		   //登录
            		  Intent main_intent = new Intent(); 
					  main_intent.setClass(sDlg_login.this,MainActivity.class);
					  startActivity(main_intent);			
					  // Finishing removes the login screen, so Back from MainActivity does not
					  // return to it.
					  sDlg_login.this.finish();
            	   }
            	   	  System.out.print("err00026");
              }

              });
           

   	    	// Runs after the post is queued, once the login work has finished.
   	    	dialog_login.dismiss();
   	    	}catch(Exception e) {
   	    		e.printStackTrace();
   	            
   	    	}
			
        }
    }
    /**
     * Same path check and single-thread task as the menu screen, but with no progress reporting;
     * tasks run independently.
     */
    private void download(String fileName) {
        String downloadDir =  Environment.getExternalStorageDirectory() + "/Eldeno/menu/";
        File file = new File(downloadDir);
        if(!file.exists()) {
                file.mkdirs();
        }
        if(!isInsideDir(file, fileName)) {
                return;
        }
        int downloadTN = 1;
        String url = CNet.url("http://203.0.113.10/business/up_pic/Goods_Pic/"+fileName);
        
        new downloadTask(url, downloadTN, downloadDir+fileName).start();
    }  
    private void download_logo(String fileName) {
        String downloadDir =  Environment.getExternalStorageDirectory() + "/Eldeno/";
        File file = new File(downloadDir);
        if(!file.exists()) {
                file.mkdirs();
        }
        if(!isInsideDir(file, fileName)) {
                return;
        }
        int downloadTN = 1;
        String url = CNet.url("http://203.0.113.10/Employee_logo/"+fileName);
        
        new downloadTask(url, downloadTN, downloadDir+fileName).start();
    }
    private static boolean isInsideDir(File dir, String fileName) {
        try {
                String base = dir.getCanonicalPath() + File.separator;
                return new File(dir, fileName).getCanonicalPath().startsWith(base);
        } catch (IOException e) {
                return false;
        }
    }
    /**
     * Same range-splitting downloader as in sDlg_down_menu, but with no progress messages; any
     * exception just ends the thread.
     */
    public class downloadTask extends Thread{
	  	  	
  	  String urlStr,fileName,threadNo; 	
	private int threadNum = 5;
	private int blockSize,downloadSizeMore;	
	private int downloadedSize = 0;
	private int fileSize = 0;
		  public downloadTask(String urlStr, int threadNum, String fileName){
		   this.urlStr = urlStr;
		   this.threadNum = threadNum;
		   this.fileName = fileName;
		  }
	 @Override
	 public void run() {	   
	   FileDownloadThread[] fds = new FileDownloadThread[threadNum];
	   try {
	    URL url = new URL(urlStr);	    
	    URLConnection conn = url.openConnection();	    	    
	    fileSize = conn.getContentLength();
	    blockSize = (fileSize / threadNum);
	    downloadSizeMore = (fileSize % threadNum);	    
	    File file = new File(fileName);		   
	    for(int i = 0; i < threadNum; i++){
	     FileDownloadThread fdt = new FileDownloadThread(url, file, blockSize*i,(i+1)*blockSize-1);
	     fdt.setName("Thread"+i);
	     fdt.start();
	     fds[i] = fdt;
	    }
	    
	    boolean finished = false;
	    while(!finished){
	     downloadedSize = downloadSizeMore;
	     finished = true;
	     for(int i = 0; i < fds.length; i++){
	      downloadedSize += fds[i].getDownloadSize();
	      if(!fds[i].isFinished())
	       finished = false;
	     }
	     Thread.sleep(1000);
	    }   
	    
	   } catch (Exception e) {
	   }
	 }   
	}
    @Override
    protected void onDestroy() {
    	// The cursor is closed before the database that backs it.
    	myCursor.close();
    	myToDoDB.close();
    	super.onDestroy();
    }
    private void download_orders(String EID)
    {
    	//按页下载本员工的订单，存入本地数据库
    	try
    	{
    		// Pages of 20: the loop continues while a page comes back full. For example, 45 orders
    		// means pages 0, 1 and 2 return 20, 20 and 5 rows; exactly 40 ends on an empty page 2.
    		int rows=20;
    		for(int page=0;rows==20;page++)
    		{
    			// The typed login name is passed as the employee filter and the page number as the
    			// last argument; the other filters are empty.
    			JSONObject orders = new JSONObject(CNet.download_orders("","","",EID,"","","","",""+page));
    			rows=Integer.valueOf(orders.getString("rows"));
    			for(int i=1;i<rows+1;i++)
    			{
    				// Any missing key or parse error stops paging, but rows already inserted stay
    				// in the database.
    				addTodo(orders.getString("CID"+i),orders.getString("Content"+i),orders.getString("OTime"+i));
    			}
    		}
    	}
    	catch(Exception e)
    	{
    	}
    }
    private void addTodo(String CName,String content,String CDate) {
		myToDoDB.insert(CName,content,CDate);		
		// Requery refreshes the shared cursor so its count reflects the inserted rows.
		myCursor.requery();
	}  
}
