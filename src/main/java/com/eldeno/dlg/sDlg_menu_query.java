/*
 * Shows the menu from CSD.read_SD("menu.txt") as a checkable list and keeps three views of the
 * selection in step. These are the position-keyed map behind MyAdapter.getIsSelected(), the si
 * list of selected positions as strings, and the checkNum counter. Select-all, invert and
 * clear-all update all three and then call dataChanged to redraw. A row tap toggles that row's
 * checkbox and also rewrites the selected-positions text.
 */
package com.eldeno.dlg;

import android.app.Activity;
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

public class sDlg_menu_query extends Activity
{
	private Button bt_selectall,bt_cancel,bt_deselectall;
	private TextView tv_show,tv_selectitem;
	private ImageView iv_back;
	private ListView lv;
	private MyAdapter mAdapter;
	private ArrayList<String> list;
	/**
	 * Each handler adjusts this by hand. Select-all sets it to the row count, and the others add
	 * or subtract one per row they change.
	 */
	private int checkNum;
	private String selecteditem;
	private JSONObject result = null;
	
	/**
	 * Holds selected positions as decimal strings, in the order they were picked.
	 */
	ArrayList<String> si= new ArrayList<String>();
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dlg_query_menu);
		lv = (ListView) findViewById(R.id.lv);
		bt_selectall = (Button) findViewById(R.id.bt_selectall);
		bt_cancel = (Button)findViewById(R.id.bt_cancleselectall);
		bt_deselectall = (Button) findViewById(R.id.bt_deselectall);
		tv_show = (TextView) findViewById(R.id.tv);
		tv_selectitem = (TextView) findViewById(R.id.textView_selecteditem);
		iv_back= (ImageView)findViewById(R.id.imageView_back);
		si.clear();
		list = new ArrayList<String>();
        selecteditem="";
		
		initData();
		mAdapter = new MyAdapter(list, this);
		lv.setAdapter(mAdapter);		
		
		iv_back.setOnClickListener(new View.OnClickListener() 
        {
		    public void onClick(View v) 
		    {
		      sDlg_menu_query.this.finish();
		    }
		});
		
		// 全选and反选
		bt_selectall.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				for (int i = 0; i < list.size(); i++)
				{
					// The contains check keeps a position from being added twice to si when it is
					// already selected.
					MyAdapter.getIsSelected().put(i, true);
					if (!si.contains(String.valueOf(i))) si.add(String.valueOf(i));
				}
				checkNum = list.size();
				dataChanged();
			}
		});

		bt_cancel.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Inverts every row. With three rows and only row 1 selected, rows 0 and 2 become
				// selected, si drops "1" and adds "0" and "2", and checkNum goes from 1 to 2.
				for (int i = 0; i < list.size(); i++)
				{
					if (MyAdapter.getIsSelected().get(i))
					{
						MyAdapter.getIsSelected().put(i, false);
						si.remove(String.valueOf(i));
						checkNum--;
					} else
					{
						MyAdapter.getIsSelected().put(i, true);
						si.add(String.valueOf(i));
						checkNum++;
					}
				}
				dataChanged();
			}
		});
		// 全不选
		bt_deselectall.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Only rows that are currently selected are cleared, so checkNum drops once for
				// each of them.
				for (int i = 0; i < list.size(); i++)
				{
					if (MyAdapter.getIsSelected().get(i))
					{
						MyAdapter.getIsSelected().put(i, false);
						si.remove(String.valueOf(i));
						checkNum--;
					}
				}
				dataChanged();
			}

		});
		
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// The tag is the holder that MyAdapter set on the row view. The removal loop runs
				// backwards so that removing an entry does not shift entries not yet checked.
				MyAdapter.ViewHolder holder = (MyAdapter.ViewHolder) view.getTag();
				holder.cb.toggle();
				MyAdapter. getIsSelected().put(position, holder.cb.isChecked());
				if (holder.cb.isChecked() == false)
				{
					for(int j=si.size()-1;j>=0;j--)
					{
						if(si.get(j).equals(String.valueOf(position)))
						{
							si.remove(j);
						}
					}
					
					checkNum--;
				} else
				{
					si.add(String.valueOf(position));
					checkNum++;
				}
				
				// Positions are joined with no separator, so picking 2 and then 0 shows "20".
				selecteditem ="";
				for(int i=0;i<si.size();i++)
				{
					selecteditem += si.get(i);
				}
				
				tv_selectitem.setText(selecteditem);
				tv_show.setText("已选" + checkNum + "项");
			}
		});
	}
	
	/**
	 * A row whose name, detail, price or unit key is missing is skipped, so list can be shorter
	 * than rows. A failed read or parse leaves rows at 0 and the list empty.
	 */
	private void initData()
	{
	  int rows=0;
	  try
	  {
	  result=new JSONObject(CSD.read_SD("menu.txt"));
	  rows = Integer.valueOf(result.getString("rows"));
	  }
	  catch(Exception e){}
	  
	  for (int i = 0; i < rows; i++)
	  {
		 try
		 {	  
		  String temp= "商品名称： "+result.getString("GName"+(i+1))+"\n";
		  temp = temp+"说明： "+result.getString("GDetail"+(i+1))+"\n";
		  temp = temp+"价格:"+result.getString("GPrice"+(i+1))+"\n";
		  temp = temp+"单位："+result.getString("GUnit"+(i+1));
		  list.add(temp);
		 }
		 catch(Exception e){}
	  }
	 }
	
	/**
	 * Refreshes the checkboxes and the count label. It does not touch the selected-positions text.
	 */
	private void dataChanged()
	{
		mAdapter.notifyDataSetChanged();
		tv_show.setText("已选" + checkNum + "项");
	}
}
