package com.eldeno.dlg;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.welvivo.business.R;
import com.eldeno.basic.ToDoDB;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/*
 * 显示本地数据库中的订单信息
 */
public class sDlg_orders_query extends Activity {

	/**
	 * Filled once in onCreate; after that, only the delete buttons change it.
	 */
	private List<HashMap<String, String>> mList = null;// 列表每一行的数据
	private ToDoDB myToDoDB;
	private ListView mListView;
	private Cursor myCursor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);//去除标题
		setContentView(R.layout.dlg_orders_query);
		myToDoDB = new ToDoDB(this);//获得数据库对象
		myCursor = myToDoDB.select();//获得查询结果的游标
		mListView = (ListView) findViewById(R.id.listView_orders);//获得listview
		mList = new ArrayList<HashMap<String, String>>();
		String temp = "";
		String temp_n = "";
		//移到第一条记录
		myCursor.moveToFirst();
		// 用于显示内容
		for (int i = 0; i < myCursor.getCount(); i++) {
			// 用于保存光标信息
			HashMap<String, String> hashMap = new HashMap<String, String>();
			// 为每一条记录设置序号
			hashMap.put("serial", (i + 1) + "");
			// Column 0 is the value later parsed as the row id for deletion; columns 1 to 3 give
			// the customer, the content and the purchase time.
			try {
				temp_n = myCursor.getString(0);
				temp = "编号" + myCursor.getString(0) + "\n";
				temp += "客户名：" + myCursor.getString(1) + "\n";
				temp += "购买内容:" + myCursor.getString(2) + "\n";
				temp += "购买时间:" + myCursor.getString(3) + "\n";
			} catch (Exception e) {
			}
			// 光标下移
			myCursor.moveToNext();

			// 把数据加到hashMap里
			hashMap.put("content", temp);
			// 用于删除对应信息的编号
			hashMap.put("number", temp_n);
			// 把信息添加到List
			mList.add(hashMap);
		}
		mListView.setAdapter(new MAdapter());
	}

	@Override
	protected void onDestroy() {
		// The cursor is closed before the database it came from.
		myCursor.close();
		myToDoDB.close();
		super.onDestroy();
	}

	// 删除记录
	private void deleteTodo(int rowId) {
		// rowId is the value read from column 0. The requery refreshes the cursor, but the list on
		// screen is drawn from mList.
		myToDoDB.delete(rowId);
		// 更新游标对象
		myCursor.requery();

	}

	// 自定义适配器
	private class MAdapter extends BaseAdapter {

		private ViewHolder holder = null;

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int id) {
			// The position itself serves as the id.
			return id;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			if (convertView == null) {
				// A row is inflated and its children looked up only when there is no view to
				// reuse; the holder kept as the view's tag spares those lookups for recycled rows.
				holder = new ViewHolder();
				convertView = View.inflate(getApplicationContext(),
						R.layout.menu_item_orders, null);

				holder.item_serial = (TextView) convertView
						.findViewById(R.id.item_serial);
				holder.item_content = (TextView) convertView
						.findViewById(R.id.item_content);
				holder.item_delete = (Button) convertView
						.findViewById(R.id.item_delete);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Serials are fixed when mList is built, so after deleting the second of three rows
			// the remaining rows still read 1 and 3.
			holder.item_serial.setText(mList.get(position).get("serial"));
			holder.item_content.setText(mList.get(position).get("content"));
			// The listener is replaced on every bind, so its captured position matches the row now
			// shown; after a delete, notifyDataSetChanged rebinds the rows at their new positions.
			holder.item_delete
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							// number中存放着索引值。
							deleteTodo(Integer.parseInt(mList.get(position)
									.get("number")));
							// 改变list
							mList.remove(position);

							// 数据变动后要更新myCursor对象
							myCursor.requery();
							MAdapter.this.notifyDataSetChanged();

						}
					});
			//背景色的处理
			if (((position+1) % 2) == 0) {
				// Odd positions such as 1, where (1+1) % 2 == 0, get the lighter 255 tint; even
				// positions get 225.
				convertView.setBackgroundColor(Color.argb(111, 255, 255, 255));
			} else {
				convertView.setBackgroundColor(Color.argb(111, 225, 225, 225));
			}
			return convertView;
		}
	}

	private class ViewHolder {
		TextView item_serial, item_content;
		Button item_delete;
	}

}
