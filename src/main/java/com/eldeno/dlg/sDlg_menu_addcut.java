/*
 * Builds an order screen from the menu JSON that CSD.read_SD("menu.txt") returns, with one list
 * row per menu item, and lets the user raise or lower a count on each row. The adapter's plus and
 * minus buttons edit the "number" entry in the shared mList rows and redraw the list. The OK
 * handler reads mList, rebuilds each chosen item's name and unit price from its display text,
 * totals the price, and returns three strings to the caller under result code 20. Each row's
 * picture is looked up through the same parsed JSON.
 */
package com.eldeno.dlg;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.welvivo.business.R;
import com.eldeno.basic.CSD;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class sDlg_menu_addcut extends Activity 
{
	private ListView mListView; 
	/**
	 * Each row map holds "serial", "content" (the display text) and "number" (the count as a
	 * decimal string). The adapter buttons change "number" and the OK handler reads it.
	 */
	private List<HashMap<String,String>> mList=null;
	private Button btn_ok;
	private ImageView iv_back;
	private int rows;
	/**
	 * Stays null if reading or parsing the menu fails. getView also reads it to find each row's
	 * picture key.
	 */
	private JSONObject result = null;
	/**
	 * selecteditem holds the readable receipt text, while db_selecteditem holds compact
	 * "name:count " pairs.
	 */
	private String selecteditem,db_selecteditem;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dlg_menu_addcut);
		
	    mListView = (ListView)findViewById(R.id.mList);
		mList=new ArrayList<HashMap<String,String>>();
		btn_ok = (Button)findViewById(R.id.btn_ok);
		iv_back= (ImageView)findViewById(R.id.imageView_back);
		
		try
		{
			// If the read, the parse or the "rows" lookup throws, rows stays 0 and the list is
			// empty.
			result=new JSONObject(CSD.read_SD("menu.txt"));
			rows = Integer.valueOf(result.getString("rows"));
		}
		catch(Exception e){}
		
	    String temp="";
	    db_selecteditem="";
	    
		// Menu keys are 1-based (GName1, GDetail1, GPrice1), while "serial" is the 0-based row
		// index.
		for(int i=0;i<rows;i++)
		{
			HashMap<String,String> hashMap=new HashMap<String,String>();
			hashMap.put("serial",i+"");
			
			try
			{
			 // A missing key skips the rest of this block, so temp keeps whatever it held before
			 // the throw, which may be the previous row's text.
			 temp="商品名称:"+result.getString("GName"+(i+1))+"\n";
			 temp=temp+"说明:"+result.getString("GDetail"+(i+1))+"\n";
			 temp=temp+"单价:"+result.getString("GPrice"+(i+1));
			}
			catch(Exception e){}
			hashMap.put("content",temp);
			hashMap.put("number","0");
			mList.add(hashMap);
		}

		mListView.setAdapter(new MAdapter());
		
		iv_back.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
		       sDlg_menu_addcut.this.finish();
			}
		});
		
		btn_ok.setOnClickListener(new View.OnClickListener() 
		{
		   public void onClick(View v) 
		   {
		      selecteditem="";
		      db_selecteditem="";
		      float total_price=0;
		      
		      for(int i=0;i<mList.size();i++)
		      { 
		    	 // Only rows with a positive count go into the receipt, the total and the pairs.
		    	 if(Integer.parseInt(mList.get(i).get("number"))>0)
		    	 {
					selecteditem += "\n--------------------------\n"+mList.get(i).get("content")+"\n"+"数量： "+mList.get(i).get("number");
					
					// Unit price and item name are parsed back out of the display text
					int xPos = mList.get(i).get("content").indexOf("单价:");
					int xLength = mList.get(i).get("content").length();
					// The price label is three characters long, so the price is taken from just
					// after it to the end of the text. For "单价:2.5" with number "3", perprice is
					// 2.5 and eachprice is 7.5.
					float perprice = Float.parseFloat(mList.get(i).get("content").substring(xPos+3, xLength));
					float eachprice = Integer.parseInt(mList.get(i).get("number"))*perprice;
					total_price+=eachprice;
					
					int PosName = mList.get(i).get("content").indexOf("商品名称:");
					int Posdetail = mList.get(i).get("content").indexOf("说明:");
					// The name label is five characters long, and Posdetail-1 drops the newline
					// before the description label. "商品名称:Tea\n说明:Hot\n单价:2.5" with count 3
					// appends "Tea:3 ".
					db_selecteditem += mList.get(i).get("content").substring(PosName+5, Posdetail-1)+":"+mList.get(i).get("number")+" ";
		    	 }
		      }
		      
		      selecteditem = selecteditem+"\n";
			  selecteditem =selecteditem+"---------------------------\n";
			  selecteditem =selecteditem+"总价为:";
			  
			  // The "0.00" pattern always gives two decimals, so a total of 7.5 becomes "7.50".
			  // The same string goes into both the receipt and the "totalprice" extra.
			  DecimalFormat df=new DecimalFormat("0.00");
			  String total_price_str = df.format(total_price);
			  
			  selecteditem =selecteditem+ total_price_str;
			  selecteditem =selecteditem+"  圆      ";
			  selecteditem =selecteditem+"\n\n\n";
		      
		       Bundle bundle=new Bundle();
		       bundle.putString("selecteditem",selecteditem);
		       bundle.putString("db_selecteditem",db_selecteditem);
		       bundle.putString("totalprice",total_price_str);
		       
		       Intent mIntent = new Intent();
		       mIntent.putExtras(bundle);
		       // The caller gets result code 20 with the extras "selecteditem", "db_selecteditem"
		       // and "totalprice".
		       sDlg_menu_addcut.this.setResult(20,mIntent);
		       sDlg_menu_addcut.this.finish();
		      }
		 });
	}
	
	private class MAdapter extends BaseAdapter
    {
		/**
		 * One holder field is shared by every call and reassigned on each bind. The click
		 * listeners capture position, not holder, so later binds do not change which row they
		 * edit.
		 */
		private ViewHolder holder=null;

		public int getCount() 
		{
			return mList.size();
		}

		public Object getItem(int position)
		{
			return mList.get(position);
		}

		public long getItemId(int position)
		{
			return position;
		}

		public View getView(final int position, View convertView, ViewGroup parent)
	    {
			AbsListView.LayoutParams lParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT,AbsListView.LayoutParams.FILL_PARENT);
			
			if(convertView==null)
			{
				holder=new ViewHolder();
				convertView=View.inflate(getApplicationContext(), R.layout.menu_item, null);
				holder.item_pic=(ImageView)convertView.findViewById(R.id.item_pic);
				holder.item_serial=(TextView)convertView.findViewById(R.id.item_serial);
				holder.item_content=(TextView)convertView.findViewById(R.id.item_content);
				holder.item_reduce=(Button)convertView.findViewById(R.id.item_reduce);
				holder.item_number=(TextView)convertView.findViewById(R.id.item_number);
				holder.item_increase=(Button)convertView.findViewById(R.id.item_increase);		
				convertView.setTag(holder);
			}
			else
	        {
			  holder=(ViewHolder)convertView.getTag();
			}
			
			convertView.setLayoutParams(lParams);			   
			holder.item_serial.setText(mList.get(position).get("serial"));
			holder.item_content.setText(mList.get(position).get("content"));
			holder.item_number.setText(mList.get(position).get("number"));	
			 
			  // Listeners are set again on every bind because a recycled view would otherwise keep
			  // the listener of the row it last showed. A count never goes below zero, and
			  // notifyDataSetChanged redraws both the number and the row colour.
			  holder.item_reduce.setOnClickListener(new View.OnClickListener()
              {
				public void onClick(View v) 
				{
					 if(Integer.parseInt(mList.get(position).get("number"))>0)
					 {
					    mList.get(position).put("number",
							""+(Integer.parseInt(mList.get(position).get("number"))-1));
					  notifyDataSetChanged();
					 }
				}			   
             });
			  holder.item_increase.setOnClickListener(new View.OnClickListener()
              {
				public void onClick(View v)
				{					
					mList.get(position).put("number",
							""+(Integer.parseInt(mList.get(position).get("number"))+1));
					notifyDataSetChanged();
				}			   
           });
			  
			int n=position+1;
			
			// mkdir creates only this last directory level.
			String path = Environment.getExternalStorageDirectory().getAbsolutePath()+"/Eldeno";
			File dir=new File(path);
			if (!dir.exists())
			{
				dir.mkdir();
			}
			
			String GD="GID"+n;
			
			try
			{
				// GID keys are 1-based like the other keys. The picture is read from
				// Eldeno/menu/<GID>.jpg on external storage.
				String jpg_path = result.getString(GD);
				// getDiskBitmap returns null when the file is absent. If the GID key is missing,
				// the exception skips setImageBitmap, so a recycled view keeps the picture it had.
				Bitmap icon = getDiskBitmap(Environment.getExternalStorageDirectory()+"/Eldeno/menu/"+jpg_path+".jpg");
				holder.item_pic.setImageBitmap(icon);
			}
			catch(Exception e){}
			  
			  // Rows alternate between two light shades by their 1-based index. Any row with a
			  // count above zero is then painted blue, which overrides the shade.
			  if (n%2==0)
				  convertView.setBackgroundColor(Color.argb(111, 255, 255, 255));
			     else
				  convertView.setBackgroundColor(Color.argb(111, 225, 225, 225));
			  
			  if(Integer.parseInt(mList.get(position).get("number"))>0)
				  convertView.setBackgroundColor(Color.argb(111, 0, 0, 225));
			  
			  return convertView;
        }		
	}
	
	private class ViewHolder 
    {		
		ImageView item_pic;
		TextView item_serial;
		Button item_reduce;
		TextView item_number;
		Button item_increase;
		TextView item_content;
	}
		
	/**
	 * Returns null when the file does not exist or decoding throws. Otherwise it returns whatever
	 * BitmapFactory.decodeFile gives.
	 */
	private Bitmap getDiskBitmap(String pathString)
	{
		 Bitmap bitmap = null;
		 try
		 {
			 File file = new File(pathString);
			 if(file.exists())
			 {
				 bitmap = BitmapFactory.decodeFile(pathString);
			 }
		 } 
		 catch (Exception e)
		 {
			 
		 }
		 return bitmap;
	}
	
}
