/*
 * Adapter that turns a list of JSON object strings, one per business, into list rows showing
 * account, name, address and two phone numbers behind fixed labels. getView reuses row views
 * through a ViewHolder stored in each view's tag, parses the string at the row's position and
 * writes the five texts. The list is held by reference, so the owner can change it and call
 * notifyDataSetChanged. getCount follows the list size.
 */
package com.eldeno.basic;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welvivo.business.R;

import java.io.File;
import java.util.List;

import org.json.JSONObject;

public class ListViewAdapter_business extends BaseAdapter {
	private Context context;
	private List<String> list;
	private ViewHolder holder;
	private JSONObject json;
	public ListViewAdapter_business(Context context, List<String> list) {
		this.list = list;
		this.context = context;
	}
	@Override
	public int getCount() {
		return list.size();
	}
	@Override
	public Object getItem(int position) {
		return null;
	}
	@Override
	public long getItemId(int position) {
		return 0;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled view already carries its ViewHolder in its tag, so inflation and the five
		// lookups happen only for new rows.
		if (convertView == null) {
			holder = new ViewHolder();
			//通过LayoutInflater实例化布局
			convertView = LayoutInflater.from(context).inflate(R.layout.listview_item_business, null);
			holder.BID = (TextView) convertView.findViewById(R.id.tv_BID);
			holder.BName = (TextView) convertView.findViewById(R.id.tv_BName);
			holder.BSite = (TextView) convertView.findViewById(R.id.tv_BSite);
			holder.Tel1 = (TextView) convertView.findViewById(R.id.tv_tel1);
			holder.Tel2 = (TextView) convertView.findViewById(R.id.tv_tel2);
			convertView.setTag(holder);
		//通过tag找到缓存的布局
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		String BID = "";
		String BName = "";
		String BSite = "";
		String tel01 = "";
		String tel02 = "";
		
		try {
			// Keys are read in order and any missing key throws into the empty catch, so values
			// read before it keep their text and the rest stay empty. A row without BNo shows only
			// labels; a row missing only RegTime still shows all five values.
			json = new JSONObject(list.get(position));
			json.getString("BNo");
			BID = json.getString("BID");
			BName = json.getString("BName");
			BSite = json.getString("BSite");
			tel01 = json.getString("BTel01_");
			tel02 = json.getString("BTel02_");

			json.getString("BType");
			json.getString("BLevel");
			json.getString("IsReg");
			json.getString("RegTime");

		} catch (Exception e) {
		}
		
		holder.BID.setText("商家账号："+BID);
		holder.BName.setText("商家名称："+BName);
		holder.BSite.setText("商家地址："+BSite);
		holder.Tel1.setText("联系电话1："+tel01);
		holder.Tel2.setText("联系电话2："+tel02);
		return convertView;
	}
	//使用ViewHolder模式,ViewHolder优化,封装组件
	private static class ViewHolder {
		TextView BID;
		TextView BName;
		TextView BSite;
		TextView Tel1;
		TextView Tel2;
	}
	
	/**
	 * Returns null when the path does not exist, when decoding fails, or when decodeFile throws.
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
		} catch (Exception e)
		{
		}

		return bitmap;
		}

}
