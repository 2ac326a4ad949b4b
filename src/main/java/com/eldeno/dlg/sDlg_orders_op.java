/*
 * Lists a customer's orders twenty at a time and lets the user pick one to pass on to
 * sDlg_orders_opup. onCreate reads the filter values from the intent extras and starts the
 * download of page 0. MyOnScrollListener asks for each further page when the last row comes into
 * view. Both run DataService.getData on a worker thread, which fills mList with each record's
 * fields and returns display strings, and mHandler adds those strings to data on the main thread.
 * The finish and failed flags are shared by the listener and the handler, so that one page
 * download runs at a time.
 */
package com.eldeno.dlg;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.welvivo.business.R;
import com.eldeno.basic.CNet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class sDlg_orders_op extends Activity {
	/**
	 * 进行和页面相关的对象的创建
	 */
	private JSONObject r;

	private ListView listview;

	private View footer;

	private ArrayAdapter<String> adapter;

	/**
	 * Backs the adapter with one display string per record, plus an end-marker row after a short
	 * or empty page; it is only added to in mHandler on the main thread.
	 */
	private List<String> data;

	private DataService service;

	/**
	 * 标志，用于判断是否加载完成
	 */
	private boolean finish = true;
	/**
	 * 标志，上一页下载失败，用户再滑动时重新加载
	 */
	private boolean failed = false;
	private Button btn_op;
	private ImageView iv_back;// 返回按钮
	private String CID;// 客户号
	private String T_content;// 购买内容
	private String T_remark;// 购买备注
	private String EID;// 员工号
	private String Data_state;// Data_state
	private String T_year;// 年份
	private String T_month;// 月份
	private String T_day;// 日

	/**
	 * Empty until a row is tapped, then the row's list position as text. btn_op checks it against
	 * mList, which holds only real records, so a tap on the marker row is refused: with 5 records
	 * the marker sits at position 5, and 5 >= 5 shows the toast.
	 */
	private String sel_position;// 用户选中的list的item 的id
	private List<HashMap<String, String>> mList = null;// 用于存储list item里的值

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);//去除标题
		setContentView(R.layout.dlg_orders_op);
		// 获取复选按键
		btn_op = (Button) this.findViewById(R.id.btn_op);
		// 获取关闭按钮
		iv_back = (ImageView) this.findViewById(R.id.iv_back);

		// getData does not take Data_state as an argument; it reads it from the field set here.
		Bundle extras = this.getIntent().getExtras();
		CID = extras.getString("CID");
		T_content = extras.getString("content");
		T_remark = extras.getString("remark");
		EID = extras.getString("EID");
		Data_state = extras.getString("Data_state");
		T_year = extras.getString("T_year");
		T_month = extras.getString("T_month");
		T_day = extras.getString("T_day");

		sel_position = "";

		iv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// 什么也不做，直接关闭
				sDlg_orders_op.this.finish();
			}
		});

		// 对复选按钮绑定方法
		btn_op.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// 判断用户是否选择了一条销售记录
				if (sel_position.equals("")
						|| Integer.valueOf(sel_position) >= mList.size()) {
					Toast.makeText(
							sDlg_orders_op.this.getBaseContext(), "请选择您要操作的销售记录",
							Toast.LENGTH_SHORT).show();
				} else {
					// 将选中记录的信息传给操作页面
					int i = Integer.valueOf(sel_position);

					Intent temp = new Intent();
					temp.setClass(sDlg_orders_op.this, sDlg_orders_opup.class);
					Bundle bundle = new Bundle();
					// These keys are the ones sDlg_orders_opup reads; the remark travels under
					// "remark" although mList stores it as ORemark.
					bundle.putString("ONo", mList.get(i).get("ONo"));
					bundle.putString("CID", mList.get(i).get("CID"));
					bundle.putString("Content", mList.get(i).get("Content"));
					bundle.putString("remark", mList.get(i).get("ORemark"));
					bundle.putString("totalprice", mList.get(i).get("totalprice"));
					bundle.putString("data_state", mList.get(i).get("data_state"));
					bundle.putString("OTime", mList.get(i).get("OTime"));
					temp.putExtras(bundle);
					startActivity(temp);
				}
			}
		});

		listview = (ListView) findViewById(R.id.listview);

		service = new DataService();

		data = new ArrayList<String>();
		// 加载线程与主线程都会用到
		mList = Collections.synchronizedList(new ArrayList<HashMap<String, String>>());
		
		// Page 0 is loaded on a worker thread and handed to mHandler like the later pages, which
		// come from MyOnScrollListener starting at page 1; finish blocks them until page 0 is in.
		finish = false;
		new Thread() {
			public void run() {
				List<String> result = service.getData(CID, T_content, T_remark, EID,
						T_year, T_month, T_day, 0);
				mHandler.sendMessage(mHandler.obtainMessage(
						result == null ? FAIL_GET_DATA : SUCCESS_GET_DATA, result));
			}
		}.start();
		adapter = new ArrayAdapter<String>(this, R.layout.item_orders_op,
				R.id.tv_info, data);
		footer = View.inflate(this, R.layout.footer_orders_op, null);
		/*
		 * 加载更多数据时显示的底部视图
		 */
		listview.addFooterView(footer); // 必须写在setAdapter前面
		// The footer is added before setAdapter and removed right after, so the list can take the
		// footer again each time a page load starts.
		listview.setAdapter(adapter);

		/*
		 * 底部视图只在加载更多数据时显示，这里先移除
		 */
		listview.removeFooterView(footer);

		// 添加滚动监听
		listview.setOnScrollListener(new MyOnScrollListener());

		// 为item设置点击监听器。
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				try {
					// 获取选中item的位置
					sel_position = "" + position;
				} catch (Exception e) {

				}
				// 清除其他控件的背景，再标记选中的控件
				for (int i = 0; i < data.size(); i++) {
					// getChildAt returns null past the last child on screen, so the null check
					// skips indexes beyond the visible rows.
					View v = parent.getChildAt(i);
					if (v != null) {
						v.setBackgroundColor(Color.TRANSPARENT);
					}
				}
				view.setBackgroundColor(Color.argb(111, 111, 11, 11));
				return;
			}
		});
	}

	/**
	 * 从服务器获取订单数据
	 */
	public class DataService {

		/**
		 * Fetches page TPage and returns one display string per record. As a side effect it
		 * appends each record's fields to mList. The JSON holds "rows", "total_rows" and
		 * per-record keys suffixed 1..rows. If the download fails or does not parse, null is
		 * returned: that is no end of the data.
		 */
		public List<String> getData(String T_CID, String Content, String Remark,
				String search_EID, String T_year, String T_month,
				String T_day, int TPage) {
			
			int rows = 0;
			List<String> data = new ArrayList<String>();

			String temp_order = CNet.download_orders(T_CID, Content, Remark,
					search_EID, Data_state, T_year, T_month, T_day, TPage + "");
			try {
				r = new JSONObject(temp_order);
				rows = Integer.valueOf(r.getString("rows"));
			} catch (Exception e) {
				return null;
			}
			
			if (rows != 0) {
				// 用于显示内容
				for (int i = 1; i < rows + 1; i++) {
					// An exception while reading any key ends the work on that record, and the
					// loop goes on with the next one.
					try {
						// The counter numbers records across pages: on page 1, record 3 shows as
						// number 23, since 3 + 1 * 20.
						String c = "第" + (i + TPage * 20) + "条,共"
								+ r.getString("total_rows") + "条\n";
						c += "     客户编号:    " + r.getString("CID" + i) + "\n";
						c += "     购买内容:    " + r.getString("Content" + i) + "\n";
						c += "     备注:    " + r.getString("ORemark" + i) + "\n";
						c += "     购买金额:    " + "¥"
								+ r.getString("totalprice" + i) + "圆\n";
						c += "     购买时间:   " + r.getString("OTime" + i)
								+ "\n";
						c += "-----数据状态："
								+ r.getString("state" + i);
						c += "--------";
						// 把数据加到data里
						data.add(c);

						// 用于保存订单信息
						HashMap<String, String> hashMap = new HashMap<String, String>();
						// 为每一条记录设置唯一标志
						hashMap.put("ONo", r.getString("ONo" + i));
						hashMap.put("BID", r.getString("BID" + i));
						hashMap.put("EID", r.getString("EID" + i));
						hashMap.put("CID", r.getString("CID" + i));
						hashMap.put("Content", r.getString("Content" + i));
						hashMap.put("ORemark", r.getString("ORemark" + i));
						hashMap.put("totalprice", r.getString("totalprice" + i));
						hashMap.put("data_state", r.getString("state" + i));
						hashMap.put("OTime", r.getString("OTime" + i));
						// 把信息添加到List
						mList.add(hashMap);
					} catch (Exception e) {
					}
				}
				// 不满20条时表示已取完全部数据
				if (rows != 20) {
					// A page with 7 records returns 8 strings with the marker last; a full page of
					// 20 gets no marker, so another page is still asked for.
					data.add("已显示全部数据");
				}
			} else {
				// An empty page returns only the marker, the one case where the marker is the
				// first element; the scroll listener tests for this to send SUCCESS_END.
				data.add("已显示全部数据");

			}
			return data;
		}
	}

	/**
	 * listview的滚动监听器
	 */
	private final class MyOnScrollListener implements
			AbsListView.OnScrollListener {

		private int countPage = 2;
		private int pageSize = 20;
		/**
		 * Starts at 1 because onCreate already fetches page 0. It advances only after a download
		 * returns a result, so after a failure the retry asks for the same page.
		 */
		private int nextPage = 1;

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			Log.i("i", " scrollState " + scrollState);
			// 下载失败后，用户再次滑动时重新加载
			if (failed && scrollState == SCROLL_STATE_TOUCH_SCROLL) {
				// Clearing failed and setting finish lets the onScroll calls that follow this
				// touch start the retry, if the last row is in view.
				failed = false;
				finish = true;
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {

			// Example: with firstVisibleItem 15 and 6 rows visible, lastItem is 21, which matches
			// a list of 21 items, so the bottom has been reached.
			final int lastItem = firstVisibleItem + visibleItemCount;

			if (lastItem == totalItemCount) { // 如果滚动的最后一个条目可见的时候

				// finish blocks overlapping loads. It is set back to true on SUCCESS_GET_DATA,
				// and after FAIL_GET_DATA by the user's next scroll, so after SUCCESS_END no
				// further page is ever requested.
				if (finish) { //
					finish = false;

					listview.addFooterView(footer);
					// 重新从服务器获取数据
					new Thread() {
						public void run() {

							// 延时300毫秒
							SystemClock.sleep(300);
							// 从服务器获取数据

							List<String> result = service.getData(CID,
									T_content, T_remark, EID, T_year, T_month,
									T_day, nextPage);
							if (result == null) {
								mHandler.sendEmptyMessage(FAIL_GET_DATA);
								return;
							}
							// A short page that holds records still goes out as SUCCESS_GET_DATA
							// and resets finish. The next time the bottom is reached, the empty
							// page after it is fetched and ends here.
							if (!(result.get(0).equals("已显示全部数据"))) {
								nextPage++;
								Message msg = new Message();
								msg.what = SUCCESS_GET_DATA;
								msg.obj = result;
								mHandler.sendMessage(msg);
							} else {
								nextPage++;
								Message msg = new Message();
								msg.what = SUCCESS_END;
								msg.obj = result;
								mHandler.sendMessage(msg);
							}
						}
					}.start();
				}
			}
		}
	}

	// 消息类型：数据已全部加载 / 获取到新数据
	protected static final int SUCCESS_END = 1;
	/**
	 * These message codes are shared by both load threads and mHandler; the page 0 thread sends
	 * only SUCCESS_GET_DATA or FAIL_GET_DATA.
	 */
	protected static final int SUCCESS_GET_DATA = 0;
	protected static final int FAIL_GET_DATA = 2;

	/**
	 * Built during field initialization on the main thread, so handleMessage runs there and can
	 * touch data, the adapter and the list views.
	 */
	private Handler mHandler = new Handler() {

		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case SUCCESS_GET_DATA:
				ArrayList<String> result = (ArrayList<String>) msg.obj;
				// The new rows are appended below the old ones. finish is set back to true only
				// here, which lets the next page be asked for.
				data.addAll(result);
				adapter.notifyDataSetChanged();
				finish = true;
				// 有底部视图时将其移除
				if (listview.getFooterViewsCount() > 0) {
					listview.removeFooterView(footer);
				}
				break;
			case SUCCESS_END:
				// Only the footer is removed; this result's marker string is not added to data.
				listview.removeFooterView(footer); // 移除底部的视图
				break;
			// A failed page is not the end: the next scroll by the user asks for it again.
			case FAIL_GET_DATA:
				listview.removeFooterView(footer);
				// onScrollStateChanged reads this flag and frees finish on the next touch scroll.
				failed = true;
				Toast.makeText(getBaseContext(), "订单下载失败，请滑动重试",
						Toast.LENGTH_SHORT).show();
				break;

			}

		};

	};

}
