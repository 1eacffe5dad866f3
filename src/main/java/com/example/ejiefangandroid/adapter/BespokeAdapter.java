/*
 * Backs a list of order rows in which each BesModel row stores its category, unit price, quantity
 * and row total as strings. Minus and plus buttons change a row's quantity and total, delete
 * removes a row, and touching the category field opens a bottom dialog with two linked wheels
 * built from ClothesKindsModel entries. Each action adjusts the running total in sumprice and
 * writes it into the hosting BespokeActivity's sumvalue view, so the context must be that
 * activity. Entries with parentid 0 fill the first wheel and their children fill the second; on
 * Done, the chosen child's price becomes the row's unit price and total.
 */
package com.example.ejiefangandroid.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.example.ejiefangandroid.R;
import com.example.ejiefangandroid.model.BesModel;
import com.example.ejiefangandroid.model.ClothesKindsModel;
import com.example.ejiefangandroid.ui.measure.BespokeActivity;
import com.example.ejiefangandroid.util.OnWheelScrollListener;
import com.example.ejiefangandroid.util.ToastUtil;
import com.example.ejiefangandroid.util.WheelView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The list field is the caller's ArrayList itself, so every edit below writes straight into the
 * BesModel objects the activity holds.
 */
public class BespokeAdapter extends BaseAdapter{
	private ArrayList<BesModel> list;
	private Context context;
	/**
	 * The constructor replaces this with its argument; it mixes parent and child kinds, linked by
	 * parentid to a parent's id.
	 */
	ArrayList<ClothesKindsModel> allmodel = new ArrayList<ClothesKindsModel>();
	ArrayList<ClothesKindsModel> patientmodel = new ArrayList<ClothesKindsModel>();
	ArrayList<ClothesKindsModel> childmodel = new ArrayList<ClothesKindsModel>();
	 /**
	  * Keyed by parent name and child name joined with no separator; the value is the child's
	  * price as a string.
	  */
	 private HashMap<String, String> proviceCity2id = new HashMap<String, String>();
	    private HashMap<String, String[]> provice2city = new HashMap<String, String[]>();
	    /**
	     * For each parent, the child prices in the same order as the names in provice2city, so
	     * position k in both arrays refers to the same child.
	     */
	    private HashMap<String, String[]> provice2code = new HashMap<String, String[]>();
	    /**
	     * Holds the pair of allmodel positions {parent, child} for each joined name key.
	     */
	    private HashMap<String, Integer[]> proviceCity2index = new HashMap<String, Integer[]>();
	    private String[] provice_array;
	    private String[] city_array;
	    /**
	     * 两级联动的省份/城市滚轮
	     */
	    private WheelView wv_two_wheels;
	    private WheelView wv2_two_wheels;
	    private TextView wv_texyprice;
	    private String province_selected;
	    private String city_selected;
	    /**
	     * 两级联动，判断省份/城市string数组是否在滚动时
	     */
	    private boolean is_wv_two_wheels_scrolling;
	    private AlertDialog dlg;
	    protected WindowManager mWindowManager;
	    /**
	     * Screen dpi, used to scale wheel text as 12 * density / 160; at 480 dpi the text size is
	     * 36.
	     */
	    public int density;
	/**
	 * Scratch value shared by the click handlers; each click re-reads the count from the model
	 * before using it.
	 */
	private int number = 0; 
	private double price = 0;
	private double sumprice = 0;
	/**
	 * Price string of the child currently selected in the dialog, as shown in wv_texyprice; Done
	 * parses it as a double.
	 */
	private String index = "";
	/**
	 * sumprice is the starting total. The adapter adjusts it on each change and writes it to the
	 * activity's sumvalue.
	 */
	public BespokeAdapter(Context context, ArrayList<BesModel> list,
			ArrayList<ClothesKindsModel> allmodel,double sumprice) {
		super();
		this.context = context;
		this.list = list;
		this.allmodel = allmodel;
		this.sumprice = sumprice;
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
	public long getItemId(int arg0) {
		return 0;
	}
	
	/**
	 * Recycled rows reuse the Holder stored in the view tag, so the row views are looked up only
	 * when a row is first inflated.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_bespoke, null);
			holder = new Holder();
			holder.pinlei_et = (EditText) convertView.findViewById(R.id.pinlei_et);
			holder.danjia = (TextView) convertView.findViewById(R.id.danjia);
			holder.zongjia = (TextView) convertView.findViewById(R.id.zongjia);
			holder.reduce_num = (TextView) convertView.findViewById(R.id.reduce_num);
			holder.real_num = (TextView) convertView.findViewById(R.id.real_num);
			holder.add_num = (TextView) convertView.findViewById(R.id.add_num);
			holder.delete = (TextView) convertView.findViewById(R.id.delete);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		holder.pinlei_et.setText(list.get(position).getCategory());
		holder.danjia.setText(list.get(position).getDanjia());
		holder.real_num.setText(list.get(position).getProductCount());
		holder.zongjia.setText(list.get(position).getZongjia());
	    // Listeners are attached again on every bind so each one captures this call's position and
	    // holder, not those of the row the view last showed.
	    listen(holder, position);
		return convertView;
	}
	
	private void listen(final Holder holder, final int position) {
		holder.reduce_num.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Integer.valueOf throws if the stored count is not a whole number.
				number = Integer.valueOf(list.get(position).getProductCount());
				// The count never drops below 1. Example: count 3, unit price "50", total "150"
				// becomes count 2, total "100.0", and sumprice falls by 50.
				if(number > 1 ){
					number --;	
					holder.real_num.setText(String.valueOf(number));
					// When no unit price has been chosen yet, only the count changes; the totals
					// stay as they are.
					if(list.get(position).getDanjia() != null && !list.get(position).getDanjia().equals("")){
						price = Double.valueOf(list.get(position).getDanjia());
						double dangezongjia = Double.valueOf(list.get(position).getZongjia());
						holder.zongjia.setText(String.valueOf((dangezongjia - price)));
						list.get(position).setZongjia(String.valueOf((dangezongjia - price)));
						sumprice  = sumprice  - price;
					}
					list.get(position).setProductCount(String.valueOf(number));
					((BespokeActivity) context).sumvalue.setText(String.valueOf(sumprice));
				}else{
					// At 1 the count is written back as 1 and a toast is shown instead.
					holder.real_num.setText("1");
					list.get(position).setProductCount("1");
					ToastUtil.show(context,"数量不可以在减少了");
				}
			}
		});
		holder.add_num.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// There is no upper limit; each click adds exactly one unit price to the row total
				// and to sumprice.
				number = Integer.valueOf(list.get(position).getProductCount());
				number ++;	
				holder.real_num.setText(String.valueOf(number));
				list.get(position).setProductCount(String.valueOf(number));
				if(list.get(position).getDanjia() != null && !list.get(position).getDanjia().equals("")){
					price = Double.valueOf(list.get(position).getDanjia());
					double dangezongjia = Double.valueOf(list.get(position).getZongjia());
					holder.zongjia.setText(String.valueOf((price + dangezongjia)));
					list.get(position).setZongjia(String.valueOf((price + dangezongjia)));
					sumprice  = sumprice  + price;
				}
				((BespokeActivity) context).sumvalue.setText(String.valueOf(sumprice));
			}
		});
		holder.delete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// At least one row always remains.
				if(list.size() > 1){
					String sdd =  list.get(position).getZongjia();
					double dangezongjia = Double.valueOf(sdd);
					// The whole row total is taken off sumprice, so the row's zongjia must hold a
					// number.
					sumprice  = sumprice - dangezongjia;
					((BespokeActivity) context).sumvalue.setText(String.valueOf(sumprice));
					list.remove(position);
					// Rebinding gives the rows after the removed one their shifted positions in
					// fresh listeners.
					BespokeAdapter.this.notifyDataSetChanged();
				}else{
					ToastUtil.show(context,"亲，不可以在减少了");
				}
			}
		});
		holder.pinlei_et .setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The dialog opens on the press only, and false is returned so the EditText still
				// handles the touch itself.
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					 showTwoWheelsDialog(holder,position);
				}
				return false;
			}
		});
	}
	/**
	 * Caches a row's views so rebinding skips the findViewById lookups.
	 */
	static class Holder{
		EditText pinlei_et ;
		TextView danjia,zongjia,reduce_num,real_num,add_num,delete;
	}
	

	 /**
     * 对Dialog的各个控件进行初始化
     */
    private void initDialog(int layout_id) {
        // Reads the screen dpi into density, which the wheels use for their text size.
        mWindowManager = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        mWindowManager.getDefaultDisplay().getMetrics(dm);
        density = dm.densityDpi;
        dlg = new AlertDialog.Builder(context).create();
        // The dialog is shown before its window is sized and given the layout, so the layout
        // replaces the default alert content; callers then find views through dlg.getWindow().
        dlg.show();
        Window window = dlg.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // Makes the dialog a full-width sheet anchored to the bottom of the screen.
        lp.gravity = Gravity.BOTTOM;
        window.setAttributes(lp);

        window.setContentView(layout_id);
        window.setWindowAnimations(R.style.mydialogstyle);
        dlg.setCanceledOnTouchOutside(true);
    }
    
    /**
     * 弹出两级联动
     */
    private void showTwoWheelsDialog(final Holder holder, final int position) {
        // 设置可选省份/城市string数组
        ArrayList<String> p_list = new ArrayList<String>();
        // Rebuilds the lookup maps each time the dialog opens by scanning allmodel once per
        // parent. Example: a parent "A" with id 1 and a child "B" with parentid 1 give p_list
        // ["A"], provice2city A to ["B"], and provice2code A to the child's price as a string.
        for(int i=0;i<allmodel.size();i++){
        	if(allmodel.get(i).getParentid() == 0){
        		   String province = allmodel.get(i).getName();
        		   p_list.add(province);
        		   ArrayList<String> c_list = new ArrayList<String>();
        		   ArrayList<String> c_code = new ArrayList<String>();
        		   for(int j=0;j<allmodel.size();j++){
        			   if(allmodel.get(j).getParentid() == allmodel.get(i).getId()){
        				   String city = allmodel.get(j).getName();
        				   c_list.add(city);
        				   String code = String.valueOf(allmodel.get(j).getPrice());
        				   c_code.add(code);
        				    proviceCity2id.put(province + city, code);
                            Integer[] index = {i, j};
                            proviceCity2index.put(province + city, index);
        			   }
        		   }
        		   provice2city.put(province, c_list.toArray(new String[c_list.size()]));
        		   provice2code.put(province, c_code.toArray(new String[c_code.size()]));
        	}
        }
        provice_array = p_list.toArray(new String[p_list.size()]);
      
        if(provice_array != null){
      
        initDialog(R.layout.dialog_content_two_wheels_user_settings);
        Window window = dlg.getWindow();
        wv_two_wheels = (WheelView) window.findViewById(R.id.wheelview);
        wv_two_wheels.setTextSize(12 * density / DisplayMetrics.DENSITY_DEFAULT);
        wv_two_wheels.setVisibleItems(5);
        wv_two_wheels.setAdapter(new ArrayWheelAdapter<String>(provice_array));
        // While the first wheel moves, the flag stops the second wheel's finish handler from
        // changing city_selected.
        wv_two_wheels.addScrollingListener(new OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(WheelView wheel) {
                is_wv_two_wheels_scrolling = true;
            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
                // After a parent is chosen, the second wheel is refilled with that parent's
                // children and reset to the first child, and its price becomes index.
                if (wv2_two_wheels != null) {
                    wv2_two_wheels.setAdapter(new ArrayWheelAdapter<String>(
                            provice2city.get(provice_array[wv_two_wheels.getCurrentItem()])
                    ));
                    wv2_two_wheels
                            .setCurrentItem(0);
                    city_selected = provice2city.get(provice_array[wv_two_wheels.getCurrentItem()])[0];
                    index = provice2code.get(provice_array[wv_two_wheels.getCurrentItem()])[0];
                    wv_texyprice.setText(index);
                }
                province_selected = provice_array[wheel.getCurrentItem()];
                is_wv_two_wheels_scrolling = false;
            }
        });
        wv2_two_wheels = (WheelView) window.findViewById(R.id.wheelview2);
        wv2_two_wheels.setTextSize(12 * density / DisplayMetrics.DENSITY_DEFAULT);
        wv2_two_wheels.setVisibleItems(5);
        wv_texyprice = (TextView) window.findViewById(R.id.wheelview3);
        // Both wheels start on their first item, so province_selected, city_selected and index are
        // already set if Done is pressed without any scrolling.
        wv_two_wheels.setCurrentItem(0);
        wv2_two_wheels.setAdapter(new ArrayWheelAdapter<String>(
                                                                       provice2city.get(provice_array[wv_two_wheels.getCurrentItem()])
                ));
        wv2_two_wheels
                .setCurrentItem(0);
        province_selected = provice_array[wv_two_wheels.getCurrentItem()];
        city_selected = provice2city.get(provice_array[wv_two_wheels.getCurrentItem()])[wv2_two_wheels.getCurrentItem()];
        index = provice2code.get(provice_array[wv_two_wheels.getCurrentItem()])[wv2_two_wheels.getCurrentItem()];
        wv_texyprice.setText(index);
        wv2_two_wheels.addScrollingListener(new OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(WheelView wheel) {
            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
                // index is still updated while the first wheel is scrolling; only city_selected
                // waits for that scroll to end.
                if (is_wv_two_wheels_scrolling == false) {
                    city_selected = provice2city.get(provice_array[wv_two_wheels.getCurrentItem()])[wheel.getCurrentItem()];
                }
                index = provice2code.get(provice_array[wv_two_wheels.getCurrentItem()])[wheel.getCurrentItem()];
                wv_texyprice.setText(index);
            }
        });

        View tv_done = window.findViewById(R.id.tv_done);
        tv_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
                // If the category field already has text, the row's old total is replaced in
                // sumprice: 300 with an old total of 100 and a new price of 80 gives 280. An empty
                // field means the row held nothing, so the price is simply added.
                double dl = Double.valueOf(index);
                if(!(holder.pinlei_et.getText() == null || holder.pinlei_et.getText().toString().equals(""))){
              		 double oldprice = Double.valueOf(holder.zongjia.getText().toString());
                	sumprice = (sumprice  + dl - oldprice);
               		 ((BespokeActivity) context).sumvalue.setText(String.valueOf(sumprice));
                }else{
                	 sumprice = (sumprice  + dl);
                	 ((BespokeActivity) context).sumvalue.setText(String.valueOf(sumprice));
                }
               
                // A new category resets the row to quantity 1, so its unit price and total both
                // become the new price.
                holder.real_num.setText("1");
                holder.pinlei_et.setText(city_selected);
                holder.danjia.setText(index);
                list.get(position).setCategory(city_selected);
                list.get(position).setDanjia(index);
                list.get(position).setZongjia(index);
                list.get(position).setProductCount("1");
                holder.zongjia.setText(index);
                // The category id is found by name; if names repeat, the last match wins, and if
                // none matches, the id is left as it was.
                for(int i=0;i<allmodel.size();i++){
                	if(city_selected.equals(allmodel.get(i).getName())){
                		  list.get(position).setCategoryId(String.valueOf(allmodel.get(i).getId()));
                	}
                }
            }
        });

        // Closes the dialog without changing the row or the total.
        View tv_dismiss = window.findViewById(R.id.tv_dismiss);
        tv_dismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
            }
        });
      }
    }
}
