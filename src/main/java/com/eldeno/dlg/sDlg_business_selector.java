/*
 * Shows a list of businesses read from the JSON text file "Business_inf.txt" through CSD.read_SD,
 * lets the user pick one row, and returns that row's fields to the caller. onCreate parses the
 * file into the shared result and rows fields and builds one map per row in mList, which the inner
 * adapter draws. Tapping a row clears every row's "number" counter and sets the tapped one to 1,
 * so at most one row is marked. The OK button copies the marked row's fields into an Intent, sets
 * result code 21 and finishes.
 */
package com.eldeno.dlg;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.welvivo.business.R;
import com.eldeno.basic.CSD;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class sDlg_business_selector extends Activity {
    private ListView mListView;
    /**
     * Each map holds "serial" (the 1-based row number), "content" (the display text) and "number",
     * where a value above zero marks the selected row.
     */
    private List<HashMap<String,String>> mList = null;
    private MAdapter ma;
    /**
     * Stays 0 if the file cannot be read or parsed or lacks "rows", which leaves the list empty
     * and makes OK return an empty bundle.
     */
    private int rows;
    private JSONObject result;
    private String selecteditem;
    private Button btn_ok;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE); //去掉自带标题栏
        setContentView(R.layout.dlg_business_selector);

        selecteditem = "";
        mListView = (ListView)findViewById(R.id.lv_business);
        mList = new ArrayList<HashMap<String, String>>();
        btn_ok = (Button)findViewById(R.id.btn_ok);
        String temp = "";

        try {
            result = new JSONObject(CSD.read_SD("Business_inf.txt"));
            // "rows" is stored as a string; for example "3" gives rows 3 and the keys BID1 to BID3
            // are then read.
            rows = Integer.valueOf(result.getString("rows"));
        }
        catch (Exception e) {
        }

        for (int i = 0; i<rows; i++){
            HashMap<String,String> hashMap = new HashMap<String,String>();
            // JSON keys are 1-based, so i = 0 reads "BID1", and the phone keys add an underscore,
            // as in "BTel01_1".
            int j = i+1;
            // A missing key stops the text at that point; each row starts from an empty text.
            temp = "";
            try {
                temp = "商家编号:    "+ result.getString("BID"+j)+"\n";
                temp = temp + "商家名称:    "+ result.getString("BName"+j)+"\n";
                temp = temp + "商家地址:    "+ result.getString("BSite"+j)+"\n";
                temp = temp + "联系电话1:  "+ result.getString("BTel01_"+j)+"\n";
                temp = temp + "联系电话2:  "+ result.getString("BTel02_"+j)+"\n";
                temp = temp + "商家类型:    "+ result.getString("BType"+j);
            }
            catch (Exception e) {
            }

            hashMap.put("serial", ""+j);
            hashMap.put("content",temp);
            hashMap.put("number","0");       //iteam被选中的个数统计
            mList.add(hashMap);
        }

        ma = new MAdapter();
        mListView.setAdapter(ma);

        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle data_all = new Bundle();
                // Because item taps leave at most one row with a nonzero count, at most one row's
                // fields are copied; with nothing tapped the bundle stays empty.
                for (int i = 0; i < rows ; i++){
                    if (Integer.valueOf(mList.get(i).get("number"))>0){
                        selecteditem = mList.get(i).get("content");

                        int j = i+1;
                        try {
                            data_all.putString("BID",result.getString("BID"+j));
                            data_all.putString("BName",result.getString("BName"+j));
                            data_all.putString("BSite",result.getString("BSite"+j));
                            data_all.putString("BTel01",result.getString("BTel01_"+j));
                            data_all.putString("BTel02",result.getString("BTel02_"+j));
                            data_all.putString("BType",result.getString("BType"+j));
                        }
                        catch (Exception e){
                        }
                    }
                }
                Intent intent = new Intent();
                intent.putExtras(data_all);
                // The caller receives result code 21 with extras keyed BID, BName, BSite, BTel01,
                // BTel02 and BType, without the row suffix.
                setResult(21,intent);
                finish();
            }
        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                try {
                    // Clearing all rows first makes the selection exclusive; tapping the same row
                    // again still leaves it at 1 rather than 2.
                    for (int i = 0; i < rows; i++){
                        mList.get(i).put("number","0");  //初始化
                    }
                    // After the reset the tapped row's count is "0", so this stores "1".
                    mList.get(position).put("number",""+((Integer.parseInt(mList.get(position).get("number")))+1) );
                    // Redraws the list so getView repaints the selected and unselected
                    // backgrounds.
                    ma.notifyDataSetChanged();
                }catch (Exception e){
                }
            }
        });
    }
    private class MAdapter extends BaseAdapter{
        /**
         * Reassigned on every getView call, so it only refers to the current row's holder during
         * that call.
         */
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
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            AbsListView.LayoutParams lParams = new ListView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, 200);  //设置item高度
            // A recycled view already carries its holder in its tag, so inflation and view lookup
            // happen only for new views.
            if(convertView==null){
                holder = new ViewHolder();
                convertView = View.inflate(getApplicationContext(), R.layout.menu_item_business, null);
                holder.item_serial = (TextView) convertView.findViewById(R.id.item_serial);
                holder.item_content = (TextView) convertView.findViewById(R.id.item_content);
                convertView.setTag(holder);
            }else{
                holder=(ViewHolder) convertView.getTag();
            }

            convertView.setLayoutParams(lParams);
            holder.item_serial.setText(mList.get(position).get("serial"));
            holder.item_content.setText(mList.get(position).get("content"));

            // Stripes alternate by position: position 0 gets the grey 225 tint and position 1 the
            // white one.
            if ((position+1)%2==0){
                convertView.setBackgroundColor(Color.argb(111, 255, 255, 255));
            }
            else{
                convertView.setBackgroundColor(Color.argb(111, 225, 225, 225));
            }
            // Checked after the stripes so the blue selection color replaces the stripe color on
            // the marked row.
            if (Integer.valueOf(mList.get(position).get("number"))>0){
                convertView.setBackgroundColor(Color.argb(111, 0, 0, 225));
            }

            return convertView;
        }

    }

     /*工具类(ViewHolder)*/
    private class ViewHolder {
        TextView item_serial;
        TextView item_content;
    }

}
