package com.eldeno.dlg;

import android.content.Context;

import java.util.ArrayList;

/**
 * sDlg_menu_selector 用的适配器，与 MyAdapter 相同
 */
public class MyAdapter2 extends MyAdapter {

	public MyAdapter2(ArrayList<String> list, Context context) {
		super(list, context);
	}
}
