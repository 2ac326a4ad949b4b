/*
 * Shows a list of strings as rows with a text and a checkbox. Each row's checked state is kept in
 * a static map from row position to Boolean. Each constructor call replaces that map with
 * all-false entries for the list's size, so the latest adapter owns the shared state. Other code
 * changes rows through getIsSelected() and then redraws, while getView only reads the map to set
 * each checkbox.
 */
package com.eldeno.dlg;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.welvivo.business.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 带复选框的菜单列表适配器，getIsSelected() 记录每一行是否选中
 */
public class MyAdapter extends BaseAdapter {
	// 每一行的选中状态
	private static HashMap<Integer, Boolean> isSelected;
	private ArrayList<String> list;
	private Context context;

	public MyAdapter(ArrayList<String> list, Context context) {
		this.list = list;
		this.context = context;
		// The map is static, so building a second adapter throws away the first one's selections.
		isSelected = new HashMap<Integer, Boolean>();
		// 初始化：全部不选
		for (int i = 0; i < list.size(); i++) {
			// Keys run from 0 to size-1, and getView unboxes the value, so it needs an entry for
			// every position it shows.
			isSelected.put(i, false);
		}
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			// A row is inflated only when no recycled view is passed in. The holder kept in the
			// view's tag saves the findViewById calls when the view is reused.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_menu_check, null);
			holder.tv = (TextView) convertView.findViewById(R.id.item_content);
			holder.cb = (CheckBox) convertView.findViewById(R.id.cb);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tv.setText(list.get(position));
		// The checkbox is set from the map every time a row is bound, so a recycled view never
		// keeps the previous row's check.
		holder.cb.setChecked(getIsSelected().get(position));
		return convertView;
	}

	public static HashMap<Integer, Boolean> getIsSelected() {
		return isSelected;
	}

	public static class ViewHolder {
		TextView tv;
		CheckBox cb;
	}
}
