/*
 * A dialog listing the given strings; tapping a row records its position and string and dismisses
 * the dialog, so callers read getPosition and getType once it is dismissed. onCreate turns the
 * strings into one-key maps for a SimpleAdapter, which binds each one to the row's text view.
 */
package com.example.ejiefangandroid.util;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.example.ejiefangandroid.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**命令优先级*/
public class PriorityDlg extends Dialog {
	
	private List<String> str;
	
	/**
	 * Stays 0, and type stays null, if the dialog closes without a tap.
	 */
	private int position;  //显示list的选中的position
	
	private String type; // 显示下拉列表中选中的类型信息
	
	private Context context;
	
	private ListView  dlg_grid;

	public  PriorityDlg(Context context) {
		super(context);
		this.context =context;
	}
	
	public PriorityDlg(Context context, int theme,List<String> str) {
		super(context, theme);
		this.context=context;
		this.str=str;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gridlayout);
		dlg_grid=(ListView) findViewById(R.id.gridview);
		/* 创建一个SimpleAdapter */  
		SimpleAdapter adapter = new SimpleAdapter(context,
				 getPriorityList(str),R.layout.grid_item,  
			 new String[]  
			{"list_value" }, new int[]  
			{R.id.itemText });  
		dlg_grid.setAdapter(adapter);
		dlg_grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				PriorityDlg.this.position=position;
				// Rows follow str's order one to one, so the tapped position indexes str directly.
				PriorityDlg.this.type=str.get(position);
				PriorityDlg.this.dismiss();
			}
		});
	}
	
	public int getPosition() {
		return position;
	}

	public String getType() {
		return type;
	}
	
	/**
	 * Wraps each string under "list_value", the key the adapter maps to R.id.itemText.
	 */
	private  List<HashMap<String, Object>> getPriorityList(List<String> str){
		List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
		for (int i = 0; i < str.size(); i++) {  
            HashMap<String, Object> map = new HashMap<String, Object>();  
            map.put("list_value", str.get(i));
            list.add(map);  
        }  
		return list;
	}
}
