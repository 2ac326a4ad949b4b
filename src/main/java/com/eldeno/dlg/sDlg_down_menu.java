/*
 * Downloads the shop's goods menu and its pictures to external storage. onCreate reads the shop ID
 * from inf.txt. The download button fetches the menu JSON on a worker thread, saves it as menu.txt
 * and, back on the main thread, starts one downloadTask per goods picture. Every task posts to the
 * shared handler, which adds up progress across the tasks list, drives the progress bar, and
 * re-enables the button once all tasks are done. The query button just opens sDlg_menu_query.
 */
package com.eldeno.dlg;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welvivo.business.R;
import com.eldeno.basic.CNet;
import com.eldeno.basic.CSD;
import com.eldeno.basic.FileDownloadThread;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class sDlg_down_menu extends Activity implements  android.view.View.OnClickListener{
	 private RelativeLayout switchAvatar;
     private Button downloadBt,downqueryBt;
     private ImageView iv_back;
     private TextView progressMessage;
     private ProgressBar downloadProgressBar;    
     private static final int IMAGE_REQUEST_CODE = 0;
     private static final int CAMERA_REQUEST_CODE = 1;
     private static final int RESULT_REQUEST_CODE = 2;
     // 本次下载的全部图片任务，进度按它们合计
     private List<downloadTask> tasks = new ArrayList<downloadTask>();
     private ProgressDialog dialog;
     private String BID;
     private JSONObject result,inf;
     @Override
     protected void onCreate(Bundle savedInstanceState) {
           super.onCreate(savedInstanceState); 
           this.requestWindowFeature(Window.FEATURE_NO_TITLE);
           setContentView(R.layout.dlg_down_menu);
           progressMessage = (TextView) findViewById(R.id.progressMessage);
           downloadProgressBar = (ProgressBar) findViewById(R.id.downloadProgressBar); 
           //读取txt 判断创建第一次的
           try{
			   // If inf.txt is missing or lacks c_id, the exception is swallowed and BID stays
			   // null.
			   inf = new JSONObject(CSD.read_SD_code("inf.txt")); 
	           BID= inf.getString("c_id");
	
			  }
			  catch(Exception e)
				{
		    
				}
           downloadBt = (Button) findViewById(R.id.btn_down); 
           downqueryBt = (Button) findViewById(R.id.btn_query);
           iv_back = (ImageView) findViewById(R.id.imageView_back);
           downloadBt.setOnClickListener(this);
           downqueryBt.setOnClickListener(this);
           iv_back.setOnClickListener(new View.OnClickListener(){ 
  			public void onClick(View v) {
  				sDlg_down_menu.this.finish();	
  			}
  	    }); 
    }
     
     public void onClick(View v) {
    	    switch (v.getId()){
    	    case R.id.btn_down:
    	    	// 网络请求不在主线程里做，结果交回主线程
    	    	new Thread() { public void run() {
    	    	// CNet.download_goods reports errors with the string "failed"; handler.post sends
    	    	// the result to the main thread, where the UI and the tasks list are touched.
    	    	final String temp = CNet.download_goods(BID);    	    	
    	    	handler.post(new Runnable() { public void run() {
    	    	// Clearing before a new batch makes the progress bar cover only this batch's
    	    	// pictures.
    	    	tasks.clear();
				if(!temp.equals("failed"))
				{
					CSD.write_SD(temp,"menu.txt");
				    try{
			        	result = new JSONObject(temp);
			        	// rows gives the picture count, and the keys are 1-based: rows "3"
			        	// downloads GID1.jpg, GID2.jpg and GID3.jpg; a missing key ends the loop
			        	// early.
			        	int count=Integer.valueOf(result.getString("rows"));
			        	for (int ci=1;ci<count+1;ci++)
			        	{
			        		download(result.getString("GID"+ci)+".jpg");
			 
			        	}
			       }
			       catch(Exception e)
			        {
			    	
			        }
				}
				else
	    		  Toast.makeText(getBaseContext(), "下载失败", Toast.LENGTH_SHORT).show();
    	    	}});
    	    	}}.start();
    	    	 break;
    	    case R.id.btn_query:
    	    	Intent t_query = new Intent();
  	  	  		t_query.setClass(sDlg_down_menu.this,sDlg_menu_query.class);
  	  	  		startActivity(t_query);
    	    	break;    	
        }
     }
    
     private void download(String fileName) {
           String downloadDir =  Environment.getExternalStorageDirectory() + "/Eldeno/menu/";
           File file = new File(downloadDir);
           if(!file.exists()) {
                   file.mkdirs();
           }
           // Rejects names whose resolved path leaves the menu directory, such as "../x.jpg".
           if(!isInsideDir(file, fileName)) {
                   return;
           }
           int downloadTN = 1;
           String url = CNet.url("http://shop.example/business/up_pic/Goods_pic/"+fileName);
           // The button stays disabled until the handler sees every task done.
           downloadBt.setClickable(false);
           downloadProgressBar.setProgress(0);
          
           downloadTask task = new downloadTask(url, downloadTN, downloadDir+fileName);
           tasks.add(task);
           task.start();
     }
     private static boolean isInsideDir(File dir, String fileName) {
           try {
                   // The trailing separator stops a sibling such as "menu2" from matching the
                   // prefix "menu"; any IOException counts as outside.
                   String base = dir.getCanonicalPath() + File.separator;
                   return new File(dir, fileName).getCanonicalPath().startsWith(base);
           } catch (IOException e) {
                   return false;
           }
     }
	    /**
	     * Downloads one file by splitting it into threadNum byte ranges, each handled by a
	     * FileDownloadThread, and polls them once a second. Its size and state fields are volatile
	     * because the main-thread handler reads them.
	     */
	    public class downloadTask extends Thread{
	  	  	
	  	  String urlStr,fileName,threadNo; 	
		private int threadNum = 5;
		private int blockSize,downloadSizeMore;	
		private volatile int downloadedSize = 0;
		private volatile int fileSize = 0;
		private volatile boolean done = false, failed = false;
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
		    // Example: fileSize 1003 with 5 threads gives blockSize 200 and a remainder of 3, for
		    // ranges 0–199 through 800–999; with 1 thread the single range is 0–1002.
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
		     // The remainder is counted up front, so the summed total can reach fileSize.
		     downloadedSize = downloadSizeMore;
		     finished = true;
		     for(int i = 0; i < fds.length; i++){
		      downloadedSize += fds[i].getDownloadSize();
		      if(!fds[i].isFinished())
		       finished = false;
		     }
		     // Message 0 only asks the handler to recompute progress from all tasks.
		     handler.sendEmptyMessage(0);
		     Thread.sleep(1000);
		    }   
		    // getContentLength returns -1 when the length is unknown; this and a short total both
		    // mark the task failed.
		    if(fileSize <= 0 || downloadedSize < fileSize)
		     throw new IOException("download failed: " + urlStr);
		   } catch (Exception e) {
		    failed = true;
		   } finally {
		    // The finally block always sets done and posts a last update, whether the download
		    // succeeded or failed, so the handler can re-enable the button.
		    done = true;
		    handler.sendEmptyMessage(0);
		   }
		 }   
		}
	   		
	    Handler handler = new Handler(){  
	    	public void handleMessage(Message msg) {
		   	   // Totals over all tasks; done is true only if every task is done, and failed is
		   	   // true if any task failed.
		   	   int downloadedSize = 0, fileSize = 0;
		   	   boolean done = true, failed = false;
		   	   for (downloadTask t : tasks) {
		   		 downloadedSize += t.downloadedSize;
		   		 fileSize += t.fileSize;
		   		 done &= t.done;
		   		 failed |= t.failed;
		   	   }
		   	   // Example: 500 of 2000 bytes gives 25. With an empty list or zero total the
		   	   // division is NaN, and the cast yields 0.
		   	   double exact = (downloadedSize * 1.0 / fileSize)*100;
		  	   int progress = (int) exact;
		  	   // Failure is checked first, so one failed task shows failure even if the rest
		  	   // finished.
		  	   if(done && failed){
		  		 downloadBt.setClickable(true);
		  		 progressMessage.setText("下载失败");
		  	   }else if(done && progress == 100){
		  		 downloadBt.setClickable(true);
		  		progressMessage.setText("下载完成！");
		  	   }else{
		  		progressMessage.setText("正在下载...");
		  		}
		  	   downloadProgressBar.setProgress(progress);  	  
		 	}  
		};


}
