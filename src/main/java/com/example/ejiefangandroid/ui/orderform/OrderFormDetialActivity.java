/*
 * Displays one order, whose id comes from the launching intent, and lets the user act on it
 * according to its state. onCreate binds the views, then getlist posts to the detail URL and fills
 * the text fields, the item grid and orderState from the JSON reply. orderState then drives the
 * two button labels and their visibility, and it selects what each click handler does: open the
 * cancel, pay or review screen, show a call dialog, or post an update. Until the reply arrives
 * orderState is 0, which matches no branch, so clicks do nothing. Updates that succeed finish the
 * activity.
 */
package com.example.ejiefangandroid.ui.orderform;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.ejiefangandroid.R;
import com.example.ejiefangandroid.adapter.OrderDetailAdapter;
import com.example.ejiefangandroid.model.OrderFormDetailModel;
import com.example.ejiefangandroid.navbar.NavBar;
import com.example.ejiefangandroid.ui.money.FukuanStypeActivity;
import com.example.ejiefangandroid.util.AlertDialogUtil;
import com.example.ejiefangandroid.util.Consts;
import com.example.ejiefangandroid.util.DateTimeUtils;
import com.example.ejiefangandroid.util.MyGridView;
import com.example.ejiefangandroid.util.ToastUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @see 我的订单详情
 */
public class OrderFormDetialActivity extends Activity {
	private LinearLayout time_linear;
	private TextView closetime,form_num, form_state, create_time, name, phone,
			detail_address, sumvalue,starttime_form,endtime_form;
	private Button fukuan, quxiao;
	private HttpUtils http = null;
	/**
	 * Filled with one entry per element of categoryInfo in getlist and handed to the grid adapter.
	 */
	private ArrayList<OrderFormDetailModel> model = new ArrayList<>();
	private String id;
	private MyGridView gridview;
	OrderDetailAdapter adapter;
	NavBar navbar;
	/**
	 * Treated as minutes elapsed since creation; it only matters for state 1.
	 */
	private int shengyushijian;
	/**
	 * Set from the reply's orderState; both click handlers branch on it.
	 */
	private int orderState;
	/**
	 * The raw totalPrice string without the currency sign, forwarded to the payment screen.
	 */
	private String summoney;
	private String createdata;
     /**
      * Created only for state 1 while time remains; it is cancelled in onDestroy.
      */
     MyCount mc;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.activity_formdetail);
		id = getIntent().getStringExtra("id");
		navbar = new NavBar(this);
		navbar.setTitle("订单详情");
		inites();
		getlist();
	}
	@Override
	protected void onStart() {
		super.onStart();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops further ticks from writing to closetime after the activity is destroyed.
		if (mc != null) {
			mc.cancel();
		}
	}
	private void inites() {
		time_linear = (LinearLayout) findViewById(R.id.time_linear);
		closetime = (TextView) findViewById(R.id.closetime);
		form_num = (TextView) findViewById(R.id.form_num);
		form_state = (TextView) findViewById(R.id.form_state);
		create_time = (TextView) findViewById(R.id.create_time);
		name = (TextView) findViewById(R.id.name);
		phone = (TextView) findViewById(R.id.phone);
		detail_address = (TextView) findViewById(R.id.detail_address);
		sumvalue = (TextView) findViewById(R.id.sumvalue);
		starttime_form = (TextView) findViewById(R.id.starttime_form);
		endtime_form = (TextView) findViewById(R.id.endtime_form);
		fukuan = (Button) findViewById(R.id.fukuan);
		quxiao = (Button) findViewById(R.id.quxiao);
		gridview = (MyGridView) findViewById(R.id.gridview);
		quxiao.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only states 1, 2 and 4 are handled here. getlist hides this button in states 3,
				// 5, 6, 7 and 8.
				if(orderState==1){//待付款 去取消订单
					Intent intent=new Intent(OrderFormDetialActivity.this,CancelFormActivity.class);
					intent.putExtra("id", id);
					startActivity(intent);
				}else if(orderState==4){//待评价 删除订单
					detelelist();
				}else if(orderState==2){//联系客服
					phonecall();
				}
				
			}
		});
		fukuan.setOnClickListener(new View.OnClickListener() {//付款

			@Override
			public void onClick(View v) {
				// State to action for this button: 1 pay, 2 refund dialog, 3 and 7 call support, 4
				// review, 5, 6 and 8 delete. Any other value does nothing.
				if(orderState==1){
					//待付款
					Intent intent=new Intent(OrderFormDetialActivity.this,FukuanStypeActivity.class);
					intent.putExtra("id", id);
					intent.putExtra("sumvalue", summoney);
					// Passes the CharSequence currently displayed, which getlist filled from
					// orderNumber.
					intent.putExtra("orderNumber", form_num.getText());
					startActivity(intent);
				}else if(orderState==2){
					//待取货 有客服
					new AlertDialog.Builder(OrderFormDetialActivity.this).setTitle("申请退款").setMessage("我们将在24小时内给您处理，如有疑问请联系客服")
					.setNegativeButton("申请退款",new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									
									// Posts state 7, which getlist labels as refund in progress.
									// On success the activity finishes.
									getQuxiao(7);
								}
							}).setPositiveButton("放弃", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
									dialog.dismiss();
								}
							}).show();
				}else if(orderState==3){
					//待送货联系客服
					phonecall();
				}else if(orderState==4){
					//待评价
					Intent intent=new Intent(OrderFormDetialActivity.this,OrderPingjiaActivity.class);
					intent.putExtra("id", id);
					startActivity(intent);
				}else if(orderState==5||orderState==6||orderState==8){
					//已评价 已取消 已退款
					detelelist();
				}else if(orderState==7){
					//已经申请退款 联系客服
					phonecall();
				}
				
			}
		});
	}
	private void phonecall() {
		new AlertDialog.Builder(this).setTitle("确认联系客服").setMessage(R.string.kefuphone)
			.setNegativeButton("呼叫",new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// ACTION_CALL places the call directly instead of opening the dialer,
							// which needs the CALL_PHONE permission.
							Intent intent = new Intent(Intent.ACTION_CALL,Uri.parse("tel:" + getString(R.string.kefuphone)));
							startActivity(intent);
							dialog.dismiss();
						}
					}).setPositiveButton("取消", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							dialog.dismiss();
						}
					}).show();
	}
	private void getlist() {
		if (http == null) {
			http = new HttpUtils();
		}
		new AlertDialogUtil(this).show();
		// The order id is the only parameter. The reply carries result, message and, on success,
		// an info object as a string.
		final String url = Consts.OrderDetali_Url + "?id=" + id;
		http.send(HttpRequest.HttpMethod.POST, url, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {
				new AlertDialogUtil(OrderFormDetialActivity.this).hide();
				ToastUtil.show(OrderFormDetialActivity.this, R.string.http);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				new AlertDialogUtil(OrderFormDetialActivity.this).hide();
				try {
					JSONObject json = new JSONObject(responseInfo.result);
					String success = json.getString("result");
					String message = json.getString("message");
					if ("success".equals(success)) {
						String info = json.getString("info");
						// info is itself a JSON string, so it is parsed a second time.
						JSONObject object = new JSONObject(info);
						form_num.setText(object.getString("orderNumber"));//订单编号
						createdata = object.getString("createDate");
						create_time.setText(createdata);//创建时间
						name.setText(object.getString("name"));
						phone.setText(object.getString("phone"));
						// The four address parts are joined with no separator.
						detail_address.setText(object.getString("province")+ object.getString("city")+ object.getString("district")+ object.getString("detailAddress"));
						starttime_form.setText(object.getString("takeTime"));
						endtime_form.setText(object.getString("sendTime"));
						sumvalue.setText("￥" + object.getString("totalPrice"));
						summoney=object.getString("totalPrice");
						orderState=Integer.valueOf(object.getString("orderState"));
						
						if(orderState==1){//待付款
							time_linear.setVisibility(View.VISIBLE);
							form_state.setText("待付款");
							// Example: 45 minutes elapsed gives in = 15, so the timer runs
							// 15*60*1000 = 900000 ms and ticks every 1000 ms. At 60 or more the
							// timeout text is shown at once.
							shengyushijian=DateTimeUtils.shijiancha(createdata);
							if(shengyushijian<60){//判断是否在60分钟内
								int in=(60-shengyushijian);
								mc=new MyCount(in*60*1000,1000);
					            mc.start();
							}else{
								closetime.setText("订单超时自动关闭");
							}
							
						}else if (orderState==2) {//待取货
							form_state.setText("待取货");
							quxiao.setText("联系客服");
							fukuan.setText("申请退款");
							closetime.setText("付款已完成，等待取货");
						}else if(orderState==3){//待送货
							form_state.setText("待送货");
							quxiao.setVisibility(View.GONE);
							closetime.setText("衣服正在送还");
							fukuan.setText("联系客服");
						}else if(orderState==4){//待评价
							form_state.setText("待评价");
							quxiao.setText("删除订单");
							fukuan.setText("去评价");
						}else if(orderState==5){//已评价
							form_state.setText("已评价");
							quxiao.setVisibility(View.GONE);
							fukuan.setText("删除订单");
						}else if(orderState==6){//已取消
							form_state.setText("已取消");
							closetime.setText("订单取消");
							quxiao.setVisibility(View.GONE);
							fukuan.setText("删除订单");
						}else if(orderState==7){//退款中
							form_state.setText("退款中");
							quxiao.setVisibility(View.GONE);
							fukuan.setText("联系客服");
							closetime.setText("正在退款中");
						}else if(orderState==8){//已退款
							form_state.setText("已退款");
							quxiao.setVisibility(View.GONE);
							fukuan.setText("删除订单");
							closetime.setText("退款完成");
						}

						// categoryInfo is a JSON array encoded as a string. Each element becomes
						// one model entry.
						String kind = object.getString("categoryInfo");
						JSONArray jsonArray = new JSONArray(kind);
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject js = (JSONObject) jsonArray.get(i);
							OrderFormDetailModel m = new OrderFormDetailModel();
							// An empty count or price leaves that model field at its default.
							if (js.getString("count") != null&& !js.getString("count").equals("")) {
								m.setCount(Integer.valueOf(js.getString("count")));
							}
							if (js.getString("price") != null&& !js.getString("price").equals("")) {
								m.setPrice(Float.valueOf(js.getString("price")));
							}
							m.setName(js.getString("name"));
							model.add(m);
						}
						// The adapter is built only after every item has been added.
						adapter = new OrderDetailAdapter(OrderFormDetialActivity.this, model);
						gridview.setAdapter(adapter);
					} else {
						ToastUtil.show(OrderFormDetialActivity.this, message);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * Posts a new orderState for this order. A success message finishes the activity; any other
	 * result only shows the message.
	 */
	private void getQuxiao(final int state) {
		   if(http==null){
			   http=new HttpUtils();
		   }
		   String url=Consts.OrderXiugai_Url+"?id="+id+"&orderState="+state;
		   new AlertDialogUtil(this).show();
		   http.send(HttpRequest.HttpMethod.POST, url, new RequestCallBack<String>() {
			   
			   @Override
			   public void onFailure(HttpException error, String msg) {
			    new AlertDialogUtil(OrderFormDetialActivity.this).hide();
				ToastUtil.show(OrderFormDetialActivity.this, R.string.http);
			   }
			   
			   @Override
			   public void onSuccess(ResponseInfo<String> responseInfo) {
			    new AlertDialogUtil(OrderFormDetialActivity.this).hide();
				try {
					JSONObject jsonObject=new JSONObject(responseInfo.result);
					String result=jsonObject.getString("result");
					String message=jsonObject.getString("message");
					if("success".equals(result)){
						Toast.makeText(OrderFormDetialActivity.this,message,Toast.LENGTH_LONG).show();
						OrderFormDetialActivity.this.finish();
					}else{
						Toast.makeText(OrderFormDetialActivity.this,message,Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			   }
			  });
	  }
	/**
	 * Uses the same update URL as getQuxiao with isDelete=1, and handles the reply the same way.
	 */
	private void detelelist() {
		if (http == null) {
			http = new HttpUtils();
		}
		String url = Consts.OrderXiugai_Url + "?id=" + id + "&isDelete="+ 1;
		new AlertDialogUtil(this).show();
		http.send(HttpRequest.HttpMethod.POST, url, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				new AlertDialogUtil(OrderFormDetialActivity.this).hide();
				ToastUtil.show(OrderFormDetialActivity.this, R.string.http);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				new AlertDialogUtil(OrderFormDetialActivity.this).hide();
				try {
					JSONObject jsonObject = new JSONObject(responseInfo.result);
					String result = jsonObject.getString("result");
					String message = jsonObject.getString("message");
					if ("success".equals(result)) {
						Toast.makeText(OrderFormDetialActivity.this, message,Toast.LENGTH_LONG).show();
						OrderFormDetialActivity.this.finish();
					} else {
						Toast.makeText(OrderFormDetialActivity.this, message,Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	/**
	 * Drives the closing countdown shown in closetime.
	 */
	class MyCount extends CountDownTimer {
		
		public MyCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
			
		}

		@Override
		public void onFinish() {
			closetime.setText("订单超时自动关闭");
		}

		@Override
		public void onTick(long millisUntilFinished) {
			long myminute=millisUntilFinished/1000/60;
			// Example: 754000 ms gives 12 minutes and 754 - 720 = 34 seconds.
			long mysecond=millisUntilFinished/1000-myminute*60;
			closetime.setText("距交易关闭还剩:"+myminute+"分"+mysecond+"秒");
		}

	}
}
