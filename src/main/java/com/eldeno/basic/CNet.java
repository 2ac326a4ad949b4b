/*
 * Static helpers that send form data to a remote server over HTTP POST and turn each reply into a
 * string or boolean for the caller. Every call builds its address through url(), so one system
 * property can move all requests to another host while keeping port and path. Most form calls
 * share one pattern: UTF-8 URL-encoded fields are posted, the whole reply body is read, and only
 * the text between the last "(Start)" (or "(Star)") marker and the last "(End)" marker is
 * returned. Any exception is logged and swallowed, so callers get the method's starting default
 * instead. uploadFile sends a stored file as multipart form data, and Upload_Image sends a copied
 * image through connectWebService as a Base64 SOAP property.
 */
package com.eldeno.basic;

import android.os.Environment;
import android.util.Base64;
import android.util.Log;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class CNet {

	/**
	 * 服务器地址：设了系统属性 eldeno.server 时用它替换地址中的主机，端口和路径不变
	 */
	public static String url(String address) {
		String server = System.getProperty("eldeno.server");
		return server == null ? address : address.replaceFirst("//[^/:]+", "//" + server);
	}

	/**
	 * 支付宝支付
	 * @param auth_code
	 * @param total_amount
	 * @return
	 */
	public static String alipay(String auth_code, String total_amount)
	{
		// Returned as is when any step below throws, so "empty" tells the caller the request or
		// parsing failed.
		String resultV="empty";

		try {
			HttpPost httpPost = new HttpPost(url("https://203.0.113.10:801/default.aspx"));
			List<NameValuePair> params=new ArrayList<NameValuePair>();  
	        params.add(new BasicNameValuePair("auth_code",auth_code));  //authorization code 
	        params.add(new BasicNameValuePair("total_amount",total_amount)); //total money   	        
			httpPost.setEntity(new UrlEncodedFormEntity(params,"UTF-8"));			    
			// Each call builds a new DefaultHttpClient and opens no shared connection state, so
			// the methods in this class can be called independently and in any order.
			HttpResponse response = new DefaultHttpClient().execute(httpPost);	
			String temp= EntityUtils.toString(response.getEntity(),"UTF-8"); 
	        // "(Start)" is 7 characters long, so x1+7 is the first character after the marker. For
	        // a body "ok(Start)Y(End)", x1=2 and x2=10, so substring(9,10) returns "Y".
	        int x1 = temp.lastIndexOf("(Start)");
	        int x2 = temp.lastIndexOf("(End)"); 
	        // If either marker is missing, lastIndexOf gives -1 and substring throws, which lands
	        // in the catch block and leaves resultV at "empty".
	        resultV = temp.substring(x1+7,x2);
	        
		} 
		
		catch (Exception e) {
			Log.v("url response", "false");	
	        e.printStackTrace();  
		}
		
		return resultV;
	}
	
	/**
	 * 微信支付
	 * @param goods_detail
	 * @param fee_number
	 * @param pay_code
	 * @return
	 */
	public static String weixin_pay(String goods_detail,String fee_number,String pay_code)
	{
		String resultV="empty";

		try {
			HttpPost httpPost = new HttpPost(url("https://203.0.113.10:802/example/MicroPayPage.aspx"));
			List<NameValuePair> params=new ArrayList<NameValuePair>();  
	        params.add(new BasicNameValuePair("pay_code",pay_code));  //authorization code    
	        params.add(new BasicNameValuePair("goods_detail",goods_detail)); //goods detail
	        params.add(new BasicNameValuePair("fee_number",fee_number)); //total money         
			httpPost.setEntity(new UrlEncodedFormEntity(params,"UTF-8"));			    
			HttpResponse response = new DefaultHttpClient().execute(httpPost);	
			// Unlike the other calls, the whole reply body is returned with no marker extraction.
			resultV = EntityUtils.toString(response.getEntity(),"UTF-8");
	        
		} 
		
		catch (Exception e) {
			Log.v("url response", "false");	
	        e.printStackTrace();  
		}
		
		return resultV;
	}
	
	// 判断商户是否已经注册
	public static boolean IsReg(String thisName,String thisPw)
	{
		String resultV="";

		try {
			HttpPost httpPost = new HttpPost(url("https://203.0.113.10/app/App_IsBusinessMember.asp"));
			List<NameValuePair> params=new ArrayList<NameValuePair>();  
            params.add(new BasicNameValuePair("BName",thisName));   
            params.add(new BasicNameValuePair("PassWord",thisPw));  
       
			httpPost.setEntity(new UrlEncodedFormEntity(params,"UTF-8"));			    
			HttpResponse response = new DefaultHttpClient().execute(httpPost);	
			String temp= EntityUtils.toString(response.getEntity(),"UTF-8"); 
	        // This endpoint's reply uses the 6-character "(Star)" marker, hence x1+6 below. For
	        // "(Star)Y(End)", x1=0 and x2=7, so substring(6,7) returns "Y".
	        int x1 = temp.lastIndexOf("(Star)");
	        int x2 = temp.lastIndexOf("(End)"); 
	        resultV = temp.substring(x1+6,x2);	        
		} 
		
		catch (Exception e) {
			Log.v("url response", "false");	
	        e.printStackTrace();  
		}
		
		// Only a reply whose marked text is exactly "Y" counts as registered; failures leave
		// resultV as "", so they also return false.
		return resultV.equals("Y");
	}	
	
	
	// 判断员工是否已经注册
	public static String IsEmployee(String thisID,String thisPw)
	{
		String resultV="Empty";

		try {
			HttpPost httpPost = new HttpPost(url("https://203.0.113.10/app/App_IsEmployee.asp"));
			List<NameValuePair> params=new ArrayList<NameValuePair>();  
            params.add(new BasicNameValuePair("EID",thisID));   
            params.add(new BasicNameValuePair("Pw",thisPw));  
       
			httpPost.setEntity(new UrlEncodedFormEntity(params,"UTF-8"));			    
			HttpResponse response = new DefaultHttpClient().execute(httpPost);	
			String temp= EntityUtils.toString(response.getEntity(),"UTF-8"); 
	        int x1 = temp.lastIndexOf("(Start)");
	        int x2 = temp.lastIndexOf("(End)"); 
	        resultV = temp.substring(x1+7,x2);	        
		} 
		
		catch (Exception e) {
			Log.v("url response", "false");	
	        e.printStackTrace();  
	        // This method reports failure with "failed" from the catch block, while every
	        // successful parse returns the marked text.
	        return "failed";
		}
		
		return resultV;
	}
	
	
	
	// 更新注册信息
	public static String updown_register(String p_id,String p_name,String p_gender,String p_no,String p_tel,String p_qq,String p_weixin,
			            String p_pw, String c_id, String c_name, String c_site, String c_tel,String c_type)
	{
		// Returned when the request or the marker parsing throws; this call parses with the
		// "(Star)" marker like IsReg.
		String resultV="failed";

		try {
			HttpPost httpPost = new HttpPost(url("https://203.0.113.10/app/App_insert_business.asp"));
			List<NameValuePair> params=new ArrayList<NameValuePair>();  
            params.add(new BasicNameValuePair("p_id",p_id));  
            params.add(new BasicNameValuePair("p_name", p_name)); 
            params.add(new BasicNameValuePair("p_gender", p_gender));    
            params.add(new BasicNameValuePair("p_no",p_no));  
            params.add(new BasicNameValuePair("p_tel", p_tel)); 
            params.add(new BasicNameValuePair("p_qq", p_qq)); 
            params.add(new BasicNameValuePair("p_weixin",p_weixin));  
            params.add(new BasicNameValuePair("p_pw", p_pw)); 
            params.add(new BasicNameValuePair("c_id", c_id)); 
            params.add(new BasicNameValuePair("c_name",c_name));  
            params.add(new BasicNameValuePair("c_site", c_site)); 
            params.add(new BasicNameValuePair("c_tel", c_tel)); 
            params.add(new BasicNameValuePair("c_type", c_type)); 
			httpPost.setEntity(new UrlEncodedFormEntity(params,"UTF-8"));			    
			HttpResponse response = new DefaultHttpClient().execute(httpPost);	
			String temp= EntityUtils.toString(response.getEntity(),"UTF-8"); 
	        int x1 = temp.lastIndexOf("(Star)");
	        int x2 = temp.lastIndexOf("(End)"); 
	        resultV = temp.substring(x1+6,x2);	        
		} 
		
		catch (Exception e) {
			Log.v("url response", "false");	
	        e.printStackTrace();  
		}
		
		return resultV;
	}
	
	
	// 更新员工信息
	public static String updown_employee(String p_id,String cleck_no,String p_name,String p_gender,String p_no,String p_tel,String p_qq,String p_weixin, String p_pw,String B_id)
	{
		// Same flow as updown_register: the fields are posted as EID, CleckNo, EName, Gender and
		// so on, and the "(Star)"..."(End)" text is extracted.
		String resultV="failed";

		try {
			HttpPost httpPost = new HttpPost(url("https://203.0.113.10/app/App_insert_employee.asp"));
			List<NameValuePair> params=new ArrayList<NameValuePair>();  
            params.add(new BasicNameValuePair("EID",p_id));  
            params.add(new BasicNameValuePair("CleckNo", cleck_no)); 
            params.add(new BasicNameValuePair("EName", p_name));    
            params.add(new BasicNameValuePair("Gender",p_gender));  
            params.add(new BasicNameValuePair("p_no", p_no)); 
            params.add(new BasicNameValuePair("p_tel", p_tel)); 
            params.add(new BasicNameValuePair("p_qq",p_qq));  
            params.add(new BasicNameValuePair("p_weixin", p_weixin)); 
            params.add(new BasicNameValuePair("p_pw", p_pw)); 
            params.add(new BasicNameValuePair("B_ID",B_id));  
    
			httpPost.setEntity(new UrlEncodedFormEntity(params,"UTF-8"));			    
			HttpResponse response = new DefaultHttpClient().execute(httpPost);	
			String temp= EntityUtils.toString(response.getEntity(),"UTF-8"); 
	        int x1 = temp.lastIndexOf("(Star)");
	        int x2 = temp.lastIndexOf("(End)"); 
	        resultV = temp.substring(x1+6,x2);	        
		} 
		
		catch (Exception e) {
			Log.v("url response", "false");	
	        e.printStackTrace();  
		}
		
		return resultV;
	}
	
	
	// 分页下载
	public static String download_Business_Pageno(String pageno, String keyword)
	{
		// pageno and keyword are posted as strings unchanged, so any paging or filtering is done
		// by the server.
		String resultV="failed";

		try {
			HttpPost httpPost = new HttpPost(url("http://203.0.113.10/app/App_query_business_pageno.asp"));
			List<NameValuePair> params=new ArrayList<NameValuePair>();  
            params.add(new BasicNameValuePair("pageno",pageno));  
            params.add(new BasicNameValuePair("keyword",keyword));            
			httpPost.setEntity(new UrlEncodedFormEntity(params,"UTF-8"));			    
			HttpResponse response = new DefaultHttpClient().execute(httpPost);	
			String temp= EntityUtils.toString(response.getEntity(),"UTF-8"); 
	        int x1 = temp.lastIndexOf("(Start)");
	        int x2 = temp.lastIndexOf("(End)"); 
	        resultV = temp.substring(x1+7,x2);	        
		} 
		
		catch (Exception e) {
			Log.v("url response", "false");	
	        e.printStackTrace();  
		}
		
		return resultV;
	}	
	
	// 下载商品信息
	public static String download_goods(String BID)
	{
		String resultV="failed";

		try {
			HttpPost httpPost = new HttpPost(url("http://203.0.113.10/app/App_query_goods.asp"));
			List<NameValuePair> params=new ArrayList<NameValuePair>();  
            params.add(new BasicNameValuePair("BID", BID));  
       
			httpPost.setEntity(new UrlEncodedFormEntity(params,"UTF-8"));			    
			HttpResponse response = new DefaultHttpClient().execute(httpPost);	
			String temp= EntityUtils.toString(response.getEntity(),"UTF-8"); 
	        int x1 = temp.lastIndexOf("(Start)");
	        int x2 = temp.lastIndexOf("(End)"); 
	        resultV = temp.substring(x1+7,x2);	        
		} 
		
		catch (Exception e) {
			Log.v("url response", "false");	
	        e.printStackTrace();  
		}
		
		return resultV;
	}
	
	// 下载商户信息
	public static String download_business()
	{
		String resultV="failed";

		try {
			HttpPost httpPost = new HttpPost(url("http://203.0.113.10/app/App_query_business.asp"));
			// No fields are added, so an empty URL-encoded body is posted.
			List<NameValuePair> params=new ArrayList<NameValuePair>();  
       
			httpPost.setEntity(new UrlEncodedFormEntity(params,"UTF-8"));			    
			HttpResponse response = new DefaultHttpClient().execute(httpPost);	
			String temp= EntityUtils.toString(response.getEntity(),"UTF-8"); 
	        int x1 = temp.lastIndexOf("(Start)");
	        int x2 = temp.lastIndexOf("(End)"); 
	        resultV = temp.substring(x1+7,x2);	        
		} 
		
		catch (Exception e) {
			Log.v("url response", "false");	
	        e.printStackTrace();  
		}
		
		return resultV;
	}	
	
	
	// 下载订单信息
	public static String download_orders(String CID,String content,String remark,String EID, String Data_state,String TYear,String TMonth,String TDay,String TPage)
	{
		String resultV="failed";

		try {
			HttpPost httpPost = new HttpPost(url("http://203.0.113.10/app/App_query_orders.asp"));
			List<NameValuePair> params=new ArrayList<NameValuePair>();  
            params.add(new BasicNameValuePair("CID", CID));  
            params.add(new BasicNameValuePair("content", content));
            params.add(new BasicNameValuePair("remark",remark));  
            params.add(new BasicNameValuePair("EID", EID));
            params.add(new BasicNameValuePair("Data_state", Data_state));
            params.add(new BasicNameValuePair("TYear", TYear));
            params.add(new BasicNameValuePair("TMonth", TMonth));
            params.add(new BasicNameValuePair("TDay", TDay));
            params.add(new BasicNameValuePair("TPage", TPage));
      
			httpPost.setEntity(new UrlEncodedFormEntity(params,"UTF-8"));			    
			HttpResponse response = new DefaultHttpClient().execute(httpPost);	
			String temp= EntityUtils.toString(response.getEntity(),"UTF-8"); 
	        int x1 = temp.lastIndexOf("(Start)");
	        int x2 = temp.lastIndexOf("(End)"); 
	        resultV = temp.substring(x1+7,x2);
	        
		} 
		
		catch (Exception e) {
			Log.v("url response", "false");	
	        e.printStackTrace();  
		}
		
		return resultV;
	}	
	
	// 发送通知
	public static String up_mail(String mail_site)
	{
		// Returns the "(Start)"..."(End)" text from the reply, or "failed" on any exception.
		String resultV="failed";

		try {
			HttpPost httpPost = new HttpPost(url("http://203.0.113.10/app/mail.asp"));
			List<NameValuePair> params=new ArrayList<NameValuePair>();  
            params.add(new BasicNameValuePair("mail_site", mail_site)); 
       
			httpPost.setEntity(new UrlEncodedFormEntity(params,"UTF-8"));			    
			HttpResponse response = new DefaultHttpClient().execute(httpPost);	
			String temp= EntityUtils.toString(response.getEntity(),"UTF-8"); 
	        int x1 = temp.lastIndexOf("(Start)");
	        int x2 = temp.lastIndexOf("(End)"); 
	        resultV = temp.substring(x1+7,x2);
	        
		} 
		
		catch (Exception e) {
			Log.v("url response", "false");	
	        e.printStackTrace();  
		}
		
		return resultV;
	}	
	
	
	// 修改订单信息
	public static String modify_orders(String ONo,String CID,String content,String remark, String totalprice)
	{
		// ONo picks the order to change; the other fields carry its new values.
		String resultV="failed";

		try {
			HttpPost httpPost = new HttpPost(url("http://203.0.113.10/app/app_modify_orders.asp"));
			List<NameValuePair> params=new ArrayList<NameValuePair>();  
            params.add(new BasicNameValuePair("ONo", ONo));
            params.add(new BasicNameValuePair("CID", CID));  
            params.add(new BasicNameValuePair("content", content));
            params.add(new BasicNameValuePair("remark",remark));  
            params.add(new BasicNameValuePair("totalprice", totalprice)); 
       
			httpPost.setEntity(new UrlEncodedFormEntity(params,"UTF-8"));			    
			HttpResponse response = new DefaultHttpClient().execute(httpPost);	
			String temp= EntityUtils.toString(response.getEntity(),"UTF-8"); 
	        int x1 = temp.lastIndexOf("(Start)");
	        int x2 = temp.lastIndexOf("(End)"); 
	        resultV = temp.substring(x1+7,x2);
	        
		} 
		
		catch (Exception e) {
			Log.v("url response", "false");	
	        e.printStackTrace();  
		}
		
		return resultV;
	}
	
	// 删除订单信息
	public static String del_orders(String ONo)
	{
		// Posts only the order number and returns the marked reply text, or "failed".
		String resultV="failed";

		try {
			HttpPost httpPost = new HttpPost(url("http://203.0.113.10/app/App_del_orders.asp"));
			List<NameValuePair> params=new ArrayList<NameValuePair>();  
            params.add(new BasicNameValuePair("ONo", ONo)); 
       
			httpPost.setEntity(new UrlEncodedFormEntity(params,"UTF-8"));			    
			HttpResponse response = new DefaultHttpClient().execute(httpPost);	
			String temp= EntityUtils.toString(response.getEntity(),"UTF-8"); 
	        int x1 = temp.lastIndexOf("(Start)");
	        int x2 = temp.lastIndexOf("(End)"); 
	        resultV = temp.substring(x1+7,x2);
	        
		} 
		
		catch (Exception e) {
			Log.v("url response", "false");	
	        e.printStackTrace();  
		}
		
		return resultV;
	}
	
	// 上传订单信息
	public static String upload_orders(String BID,String EID,String CID,String Content,String remark, String totalprice)
	{
		String resultV="failed";

		try {
			HttpPost httpPost = new HttpPost(url("http://203.0.113.10/app/App_insert_orders.asp"));
			List<NameValuePair> params=new ArrayList<NameValuePair>();  
            params.add(new BasicNameValuePair("BID", BID));
            params.add(new BasicNameValuePair("EID", EID));
            params.add(new BasicNameValuePair("CID", CID));  
            params.add(new BasicNameValuePair("Content",Content));          
            params.add(new BasicNameValuePair("remark",remark));  
            params.add(new BasicNameValuePair("totalprice", totalprice)); 
       
			httpPost.setEntity(new UrlEncodedFormEntity(params,"UTF-8"));			    
			HttpResponse response = new DefaultHttpClient().execute(httpPost);	
			String temp= EntityUtils.toString(response.getEntity(),"UTF-8"); 
	        int x1 = temp.lastIndexOf("(Start)");
	        int x2 = temp.lastIndexOf("(End)"); 
	        resultV = temp.substring(x1+7,x2);
		} 
		
		catch (Exception e) {
			// This log tag differs from the other methods ("url response3"), which separates
			// upload failures in the log.
			Log.v("url response3", "false");	
	        e.printStackTrace();  
		}
		
		return resultV;
	}
		
/**
 * The request goes to uploadUrl exactly as given, without url(), so the eldeno.server property
 * does not redirect it. Returns true once the body is sent and a first reply line is read; any
 * exception returns false.
 */
public static boolean uploadFile(String uploadUrl,String file_name) { 
        
        String end = "\r\n"; 
        String twoHyphens = "--"; 
        String boundary = "******"; 
		boolean result = false;
        try { 
            URL url = new URL(uploadUrl); 
            HttpURLConnection httpURLConnection = (HttpURLConnection) url 
                    .openConnection(); 
            // Chunked streaming sends the body in 128 KB chunks instead of buffering the whole
            // file to compute a content length.
            httpURLConnection.setChunkedStreamingMode(128 * 1024);// 128K 
            // 允许输入输出流 
            httpURLConnection.setDoInput(true); 
            httpURLConnection.setDoOutput(true); 
            httpURLConnection.setUseCaches(false); 
            // 使用POST方法 
            httpURLConnection.setRequestMethod("POST"); 
            httpURLConnection.setRequestProperty("Connection", "Keep-Alive"); 
            httpURLConnection.setRequestProperty("Charset", "UTF-8"); 
            httpURLConnection.setRequestProperty("Content-Type", 
                    "multipart/form-data;boundary=" + boundary); 
            
            DataOutputStream dos = new DataOutputStream( 
                    httpURLConnection.getOutputStream()); 

                // Multipart layout: "--" + boundary opens the part, headers follow, and a blank
                // line separates them from the file bytes.
                dos.writeBytes(twoHyphens + boundary + end); 
                // The file is always read from the Eldeno folder under external storage, so
                // file_name is relative to that folder.
                String srcPath= Environment.getExternalStorageDirectory().getAbsolutePath()+"/Eldeno/"+file_name;							                	               
                
                // The filename field takes the text after the last "/" in srcPath, so a file_name
                // such as "a/b.jpg" is reported as "b.jpg".
                dos.writeBytes("Content-Disposition: form-data; name=\"uploadedfile\"; " 
                        + "filename=\""+ srcPath.substring(srcPath .lastIndexOf("/") + 1)+ "\"" + end); 
                dos.writeBytes(end); 

                FileInputStream fis = new FileInputStream(srcPath); 
                /* 设置每次写入8192bytes */ 
                int bufferSize = 8192; 
                byte[] buffer = new byte[bufferSize]; 
                int count = 0; 
                // 读取文件 
                while ((count = fis.read(buffer)) != -1) { 
                    dos.write(buffer, 0, count); 
                }             
                 fis.close(); 
                                                
            // CRLF ends the file part, and "--" + boundary + "--" marks the end of the whole
            // multipart body.
            dos.writeBytes(end); 
            dos.writeBytes(twoHyphens + boundary + twoHyphens + end); 
            dos.flush(); 
            dos.close(); 
            // Opening the input stream is what waits for the server's reply; an HTTP error status
            // throws here and the method returns false.
            InputStream is = httpURLConnection.getInputStream(); 
            InputStreamReader isr = new InputStreamReader(is, "utf-8"); 
            BufferedReader br = new BufferedReader(isr); 
            // 读取服务器响应的第一行
            br.readLine(); 
                        
            result = true;
         
            is.close();             
            
        } catch (Exception e) { 
            e.printStackTrace(); 
            result = false;
            
        }
		return result; 

    	}
		
            
    /**
     * Order matters: logo.jpg is passed with the target path to CSD.copyfile, the target is read
     * fully into memory, sent through connectWebService, and then deleted. The web service result
     * is not checked, and any exception is only printed.
     */
    public static void Upload_Image(String fileName)
    {
	   try {
		   String srcUrl= Environment.getExternalStorageDirectory().getAbsolutePath(); //文件路径 			
		   File fromFile=new File(srcUrl,"/Eldeno/logo.jpg");
		   File toFile= new File(srcUrl,"/Eldeno/"+fileName);
		   // The bytes sent below are read from toFile, so this call must leave a file at that
		   // path, or the FileInputStream throws.
		   CSD.copyfile(fromFile, toFile, true); 
		     
		  FileInputStream fis = new FileInputStream(srcUrl+"/Eldeno/"+fileName);  
		  ByteArrayOutputStream baos = new ByteArrayOutputStream();    
		  byte[] buffer = new byte[1024];     
		  int count = 0 ;    
		  // Loops until read returns -1; a 0-byte read just continues.
		  while((count = fis.read(buffer))>=0){      
		   baos.write(buffer, 0, count);    
		  }     
		  // Base64.DEFAULT inserts line breaks into the encoded text, and that text is sent
		  // unchanged apart from the "+" replacement in connectWebService.
		  String uploadBuffer =  new String(Base64.encode(baos.toByteArray(), Base64.DEFAULT));    
		  String methodName = "FileUploadImage";
		  Log.i("GG",uploadBuffer);
		  // The boolean result is ignored, so the copy is deleted whether or not the upload
		  // succeeded.
		  connectWebService(methodName, fileName, uploadBuffer);
		  Log.i("connectWebService","start");    
		  fis.close(); 
		  // This line runs only if nothing above threw; on an exception the copied file is left in
		  // place.
		  toFile.delete();
	 
	 } 
	 
	 catch (Exception e) 
	 {
		  e.printStackTrace();
	 }

    } 

	


	
	/**
	 * Sends fileName and the Base64 text as a SOAP 1.2 request to the service endpoint. Returns
	 * true only when the call and reading its response both succeed; any exception returns false.
	 */
	private static boolean  connectWebService(String methodName, String fileName, String imageBuffer) 
	{   
	 // Only the endpoint below goes through url(); the namespace, which is also used as the SOAP
	 // action, always stays as written.
	 String namespace = "http://203.0.113.10/";	 
		 
	 String url = url("http://203.0.113.10/Service.asmx");
	  
	 SoapObject soapObject = new SoapObject(namespace, methodName);   
	 soapObject.addProperty("ImagefileName", fileName);    
	 // Each "+" in the Base64 text is sent as "%2B", so the receiving side has to turn it back
	 // before decoding.
	 soapObject.addProperty("image", imageBuffer.replace("+", "%2B"));   
	 SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);   
	 // dotNet makes ksoap2 write the properties in the form an ASP.NET .asmx service expects.
	 envelope.dotNet = true;   
	 envelope.setOutputSoapObject(soapObject);   
	   
	 HttpTransportSE httpTranstation = new HttpTransportSE(url);   
	 try {       
	   httpTranstation.call(namespace, envelope); 
	   // getResponse throws if the reply has no usable body, so that case returns false instead of
	   // true.
	   Log.i("11111111111111", envelope.getResponse().toString()); 
	   return true;
	  
	 } catch (Exception e) {   
	    e.printStackTrace();   }  
	  return false;    

	}

	
}
