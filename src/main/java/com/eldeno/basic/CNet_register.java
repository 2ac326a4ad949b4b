/*
 * One instance method checks a merchant name and password against the backend and returns "Y", "N"
 * or "failed". The address goes through CNet.url, so the eldeno.server property moves it to
 * another host as well.
 */
package com.eldeno.basic;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class CNet_register {

	// 判断商户是否已经注册
	public String IsReg(String thisName,String thisPw)
	{
		String resultV="";

		try {
			HttpPost httpPost = new HttpPost(CNet.url("https://shop-backend.example/backstage/App_IsBusinessMember.asp"));
			List<NameValuePair> params=new ArrayList<NameValuePair>();  
            params.add(new BasicNameValuePair("BName",thisName));   
            params.add(new BasicNameValuePair("PassWord",thisPw));  
       
			httpPost.setEntity(new UrlEncodedFormEntity(params,"UTF-8"));			    
			HttpResponse response = new DefaultHttpClient().execute(httpPost);	
			String temp= EntityUtils.toString(response.getEntity(),"UTF-8"); 
	        // The reply is parsed with the 6-character "(Star)" marker. For example,
	        // "(Star)Y(End)" gives substring(6,7), which is "Y".
	        int x1 = temp.lastIndexOf("(Star)");
	        int x2 = temp.lastIndexOf("(End)"); 
	        resultV = temp.substring(x1+6,x2);	        
		} 
		
		catch (Exception e) {
			Log.v("url response", "false");	
	        e.printStackTrace();  
	        // Any exception, including missing markers making substring throw, gives "failed",
	        // unlike CNet.IsReg, which gives false.
	        return "failed";
		}
		
		// Every marked text other than exactly "Y" is reported as "N".
		return resultV.equals("Y")? "Y": "N";
	}	
}
