/*
 * Holds app-wide settings: a developer-mode switch, the server base address, a WeChat app id, the
 * external storage root and the full address of every server page the app calls. Each address is
 * the base url joined to a relative page path, and other classes read these statics directly
 * rather than building addresses themselves.
 */
package com.example.ejiefangandroid.util;

import android.os.Environment;

/**
 * Every *_Url constant is computed from url once, when the class is initialized, so assigning url
 * later leaves all endpoints on the old base; moving to another server means changing the url
 * initializer itself. Qupingjia_Url and OrderPingjia_Url resolve to the same page, so either name
 * reaches the same evaluation endpoint.
 */
public class Consts {
	
	/**
	 * DEVELOPER_MODE is a compile-time constant, so code branching on it is settled when the app
	 * is built and cannot be switched while running.
	 */
	public static class Config {
		// 是否开启开发者模式
			public final static boolean DEVELOPER_MODE = false;	
	}
	
//	使用服务器
		public static String url = "http://app.example/";
		
	/**
	 * Unlike the endpoint constants, APP_ID and url are not final, so any class can reassign them
	 * and later readers see the new value.
	 */
	public static String APP_ID = "YOUR_WECHAT_APP_ID";// 微信应用id
	
	/**
	 * Appending an empty string turns the directory returned for external storage into its path
	 * text; being static final, it is read once when Consts is first loaded and does not follow
	 * later storage changes.
	 */
	public static final String ROOT_SDCARD = Environment.getExternalStorageDirectory() + "";
	
	/**
	 * 登录
	 */
	public static final String Login_Url = url+ "App/User/Login.aspx";

	/**
	 * 发送验证码
	 */
	public static final String Yanam_Url = url+ "App/Code/Send.aspx";
	
	/**
	 * 注册
	 */
	public static final String Register_Url = url+ "App/User/Register.aspx";

	/**
	 * 找回密码
	 */
	public static final String FindPass_Url = url+ "App/User/FindPassword.aspx";

	/**
	 *判断用户是否注册
	 */
	public static final String IsRegister_Url = url + "App/User/IsRegister.aspx";

	/**
	 * 上传图片
	 */
	public static final String Uplod_Url = url + "App/UploadImage.aspx";
	/**
	 * 删除图片
	 */
	public static final String Delete_Url = url + "App/ImageDel.aspx";
	
	/**
	 * 更改密码
	 */
	public static final String Change_Url = url + "App/User/SetPassword.aspx";
	
	/**
	 * 保存用户信息
	 */
	public static final String PersonChange_Url = url + "App/User/UpdateInfo.aspx";
	
	/**
	 * 地址列表
	 */
	public static final String Addresslist_Url = url + "App/User/AddressList.aspx";
	
	/**
	 * 默认地址
	 */
	public static final String MorenAddress_Url = url + "App/User/AddressDefault.aspx";
	
	/**
	 * 发布地址
	 */
	public static final String FabuAddress_Url = url + "App/User/AddressPublish.aspx";
	
	/**
	 * 修改地址
	 */
	public static final String XiugaiAddress_Url = url + "App/User/AddressEdit.aspx";
	
	/**
	 * 意见反馈
	 */
	public static final String FeedBack_Url = url + "App/User/Feedback.aspx";

	
	/**
	 * 我的优惠券
	 */
	public static final String MyYouhui_Url = url + "App/Coupons.aspx";
	/**
	 * 编辑优惠券
	 */
	public static final String BJYouhui_Url = url + "App/EditCoupon.aspx";
	/**
	 * 使用优惠券
	 */
	public static final String SYYouhui_Url = url + "App/UseCoupon.aspx";
	/**
	 * 余额列表
	 */
	public static final String MyBalance_Url = url + "App/UserBalance.aspx";
	/**
	 * 账户余额明细
	 */
	public static final String ChangeBalance_Url = url + "App/Balance/Record.aspx";
	/**
	 * 创建订单
	 */
	public static final String ChanshengOrderList_Url = url + "App/Order/Create.aspx";
	/**
	 * 去评价
	 */
	public static final String Qupingjia_Url = url + "App/Evaluate/Create.aspx";
	/**
	 * 订单列表
	 */
	public static final String OrderList_Url = url + "App/Order/List.aspx";
	/**
	 * 订单详情
	 */
	public static final String OrderDetali_Url = url + "App/Order/Detail.aspx";
	/**
	 * 修改订单
	 */
	public static final String OrderXiugai_Url = url + "App/Order/Change.aspx";
	/**
	 * 取消原因
	 */
	public static final String Quxiaoyuanyin_Url = url + "App/CancelReason.aspx";
	/**
	 * 订单评价
	 */
	public static final String OrderPingjia_Url = url + "App/Evaluate/Create.aspx";
	/**
	 * 充值券
	 */
	public static final String Chongzhiquan_Url = url + "App/Balance/AddFromTicket.aspx";
	/**
	 * 分类
	 */
	public static final String Fenlei_Url = url + "App/CategoryList.aspx";
	/**
	 * 记录支付记录
	 */
	public static final String JiluZhifu_Url = url + "App/Pay/CreatePayRecord.aspx";
	/**
	 * 余额支付
	 */
	public static final String Yuemoney_Url = url + "App/Pay/BalancePay.aspx";
	/**
	 * 微信支付
	 */
	public static final String Weixin_Url = url + "App/Pay/Wxpay/Signature.aspx";
	/**
	 * 微信充值
	 */
	public static final String WeixinCZ_Url = url + "App/Balance/WxRecharge/Signature.aspx";
	/**
	 * 支付宝充值
	 */
	public static final String Baozhifu_Url = url + "App/Balance/AddFromAli.aspx";
	/**
	 * 支付宝通知
	 */
	public static final String Zhifubao_Url = url + "App/Pay/Alipay/Notify.aspx";
	/**
	 * 充值接口通知
	 */
	public static final String CZtongzhi_Url = url + "App/Balance/AddFromAliFinish.aspx";
	/**
	 * 首页广告
	 */
	public static final String Guanggao_Url = url + "App/Home/Banner.aspx";
	/**
	 * 充值优惠
	 */
	public static final String Chongzhiyouhui_Url = url + "App/DiscountList.aspx";
	/**
	 * 充值支付宝通用接口，验证充值券使用情况
	 */
	public static final String Tongyong_Url = url + "App/Pay/Coupon.aspx";

}
