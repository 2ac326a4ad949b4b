/*
 * Shows a checklist of menu items read from a JSON menu file and returns a text summary of the
 * chosen items with their total price. onCreate loads the JSON into result, builds one display
 * string per row, hands the strings to MyAdapter, then wires up the buttons and row taps. Each
 * selection path updates three things together: the adapter's position-to-checked map, si, and
 * checkNum for the counter label. The OK button looks up item details in result for each position
 * in si, sums the prices, and returns the text in an Intent with result code 20 before finishing.
 */
package com.eldeno.dlg;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.welvivo.business.R;
import com.eldeno.basic.CSD;

import java.util.ArrayList;

import org.json.JSONObject;

//此Activity作用计算消费项目及价格
//返回值为bundle
public class sDlg_menu_selector extends Activity
{
private ListView lv;
private Button bt_selectall,bt_cancel,btn_ok,bt_deselectall;
private TextView tv_show,tv_selectitem;
private ImageView iv_back;
private MyAdapter mAdapter;

private ArrayList<String>list;
/**
 * Not assigned or read anywhere in this class.
 */
private ArrayList<String> list_num;

private String selecteditem;
private int checkNum; // 记录选中的条目数量
/**
 * Parsed menu JSON, filled by initData and read again by the OK handler; it stays null if loading
 * fails.
 */
private JSONObject result;

/**
 * Chosen list positions, stored as decimal strings, for example "0" and "2" for the first and
 * third rows.
 */
ArrayList<String> si = new ArrayList<String>();

@Override
public void onCreate(Bundle savedInstanceState)
{
   
  super.onCreate(savedInstanceState);
  requestWindowFeature(Window.FEATURE_NO_TITLE);//去掉标题栏,这个方法要写在setContentView之前否则会报错
  setContentView(R.layout.dlg_menu_selector);
  lv=(ListView)findViewById(R.id.lv);
  bt_selectall=(Button)findViewById(R.id.bt_selectall);
  bt_cancel=(Button)findViewById(R.id.bt_cancleselectall);
  btn_ok=(Button)findViewById(R.id.btn_ok);
  bt_deselectall=(Button)findViewById(R.id.bt_deselectall);
  tv_show=(TextView)findViewById(R.id.tv);
  tv_selectitem=(TextView)findViewById(R.id.textView_selecteditem);
  iv_back=(ImageView)findViewById(R.id.imageView_back);
  si.clear();
  list=new ArrayList<String>();
  selecteditem="";
  initData();
  mAdapter=new MyAdapter(list,this);
  lv.setAdapter(mAdapter);
 
  iv_back.setOnClickListener(new View.OnClickListener()
  
  {
	@Override
	public void onClick(View v)
	{
		sDlg_menu_selector.this.finish();
	}
	  
  });
  
  // Returns the summary under the key "selecteditem" with result code 20; the back arrow finishes
  // without setting a result.
  btn_ok.setOnClickListener(new View.OnClickListener()
  
  {
	@Override
	public void onClick(View v)
	{
//		GName表示商品号,GCall表示商品名称,GUnit表示单位,GPrice表示价格
		selecteditem="";
		float total_price=0;
		for (int i = 0; i < si.size(); i++) 
		{     
			try 
		    {  
		       // List position x maps to the 1-based JSON suffix x+1, so "2" reads GName3, GCall3,
		       // GPrice3 and GUnit3. Any failure for an entry is swallowed, and that entry is
		       // skipped.
		       int x= Integer.valueOf(si.get(i));  
		  	   String selecteditemJ="\n-------------\n商品号： "+ result.getString("GName"+((x+1)))+"\n商品名称： "+ result.getString("GCall"+((x+1)))+"\n价格:"+ result.getString("GPrice"+((x+1)))+"\n单位："+result.getString("GUnit"+((x+1)))+"\n数量： ";
		  	   	
		  	 total_price+=Float.parseFloat(result.getString("GPrice"+((x+1))));
		  	   
		  	   tv_selectitem.setText(selecteditem);
		  	   selecteditem+=selecteditemJ;
		  	   tv_show.setText("已选" + checkNum + "项");
		  	 
		    }  
		    catch (Exception e) 
		    {  
		    }  
		 }
		selecteditem+="\n";
		selecteditem+="--------------";
		selecteditem+="总价为:\n";
		String temp=String.valueOf(total_price);
		int lastIndex = temp.indexOf(".");   
		// Keeps one digit after the point: a total of 12.75 gives "12.75", the dot is at index 2,
		// and substring(0,4) yields "12.7".
		selecteditem+=temp.substring(0,lastIndex+2);
		selecteditem+="  圆      ";
		
		 Bundle bundle = new Bundle();
		 bundle.putString("selecteditem",selecteditem);  //参数为 key - value
	  		
		 Intent data = new Intent();
		 data.putExtras(bundle); 
		 sDlg_menu_selector.this.setResult(20, data);//参数为响应码和包含返回值的Intent
		 sDlg_menu_selector.this.finish();
	}
	  
  });
  
  
  bt_selectall.setOnClickListener(new View.OnClickListener() 
  {
	@Override
	public void onClick(View v)
	{
		 for (int i = 0; i < list.size(); i++) 
		 {
				 MyAdapter.getIsSelected().put(i, true); // 遍历list的长度
				 // The contains check stops rows that were already chosen from being added to si
				 // twice.
				 if (!si.contains(String.valueOf(i))) si.add(String.valueOf(i));
		 }
			 
	            checkNum = list.size(); // 数量为list的长度
	            dataChanged(); // 视图更新
	}
});

 bt_cancel.setOnClickListener(new View.OnClickListener() 
{
@Override
public void onClick(View v)
{
	 // Inverts every row: checked rows are cleared and removed from si, unchecked rows are set and
	 // added, with checkNum moved by one for each.
	 for (int i = 0; i < list.size(); i++) 
	 {
         if (MyAdapter.getIsSelected().get(i)) 
         {
             MyAdapter.getIsSelected().put(i, false);
             si.remove(String.valueOf(i));
             checkNum--; // 数量减1
         } else 
         {
             MyAdapter.getIsSelected().put(i, true);
             si.add(String.valueOf(i));
             checkNum++; // 数量加1
         }
     }
     dataChanged(); // 视图更新
}
});	
 
 bt_deselectall.setOnClickListener(new View.OnClickListener() 
 {
 @Override
 public void onClick(View v)
 {
	 // Clears only the rows that are checked, so checkNum falls by exactly the number that were
	 // selected.
	 for (int i = 0; i < list.size(); i++) 
	 {
        if (MyAdapter.getIsSelected().get(i)) 
        {
            MyAdapter.getIsSelected().put(i, false);
            si.remove(String.valueOf(i));
            checkNum--; // 数量减1
        } 
	 }
	 
	 dataChanged(); // 视图更新
 }
 });	
  
  lv.setOnItemClickListener(new AdapterView.OnItemClickListener() 
  {
       @Override
		   
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) 
			{
           //判断checkbox状态，进而对其进行操作
			MyAdapter.ViewHolder holder = (MyAdapter.ViewHolder) view.getTag();
			
           holder.cb.toggle();
            // The checkbox state after the toggle decides which branch runs, and the map is
            // updated to match it.
            MyAdapter.getIsSelected().put(position, holder.cb.isChecked());
            
            if(!holder.cb.isChecked())
            {
            	// Walks backwards so that removing an element does not shift the next index to be
            	// checked; every copy of this position is removed.
            	for (int i = si.size() - 1; i >= 0; i--) 
            	{     
            		if (si.get(i).equals(String.valueOf(position))) 
                    {
                    	si.remove(i);
                    }  
                 }
            	checkNum--; // 数量减1  已经选择的商品种类的数量
            }
            else
            {
            	// Row taps and the select-all, invert and deselect buttons keep si in step with the
            	// checkboxes; the OK handler builds its text from si.
            	si.add(String.valueOf(position));
            	checkNum++; // 数量加1  已经选择的商品种类的数量
            }
        }
    });	
  
}

private void initData()
  {
	  int rows=0;
	
	  try 
	 		{
	 			// If the file text is not valid JSON or has no "rows" key, rows stays 0 and the
	 			// list is empty.
	 			result = new JSONObject(CSD.read_SD("menu.txt"));
	 			rows=Integer.valueOf(result.getString("rows"));
	 		} 
	 	
	 		catch (Exception e) 
	 		{
	 		
	 		} 
	
	  for (int i = 0; i <rows ; i++) 
	  {
		  String name="";
		  String unit="";
		  String price = "";
		  String call ="";
		  
		  // A row missing any of its four keys is left out of the list.
		  try 
			{
			  name=result.getString("GName"+(i+1));
			  call=result.getString("GCall"+(i+1));
			  price=result.getString("GPrice"+(i+1));
			  unit=result.getString("GUnit"+(i+1));

			  String task="商品号： "+ name+"\n";
			  task+= "商品名称： "+ call+"\n";
			  task+="价格:"+price+"\n";
			  task+="单位："+unit+"\n";
			  task+="数量：  "+"0";
		
	          list.add(task);
			} 
			catch (Exception e) 
			{

			}
      }
  }

/**
 * Must run after the map and checkNum change, so the rows and the counter show the new state.
 */
private void dataChanged() 
{
	 // 通知listView刷新
   mAdapter.notifyDataSetChanged();
           // TextView显示最新的选中数目
   tv_show.setText("已选" + checkNum + "项");
}

}
