package com.welvimex.www.logical;

/**
 * Constants shared by the payment SDK. Every field here is static, so its value is global to the
 * process.
 */
public class FTPConstant {
	
	/**
	 * 用户ID
	 */
	public static String id = "";
	
	/**
	 * 支付埋点事件名称
	 */
	public static class Track {
		//SDK pay begin pending.
		public final static String EventName_SDK_PAY_BEGIN_PENDING = "SdkPayBeginPending";
        //SDK pay begin PendingToFinish.
        public final static String EventName_SDK_PAY_BEGIN_PENDINGTOFINISH = "SdkPayBeginPendingToFinish";
        //SDK pay begin reissue.
        public final static String EventName_SDK_PAY_BEGIN_REISSUE = "SdkPayBeginReissue";
        //SDK关联支付UserId
        public static final String EventName_SDK_PAY_UPDATE_USERID = "SdkPayUpdateUserId";
        //SDK更新支付
        public static final String EventName_SDK_PAY_BUY_UPDATEORDER = "SdkPayBuyUpdateOrder";
		//SDK支付客户端完成回调
		public final static String EventName_SDK_PAY_CLIENT_FINISH = "SdkPayClientFinish";
		//SDK pay check request no finish.
		public final static String EventName_SDK_PAY_CHECK_REQUEST_NOFINISH = "SdkPayCheckRequestNoFinish";
        //SDK pay end consume.
        public final static String EventName_SDK_PAY_END_CONSUME = "SdkPayEndConsume";
        //SDK pay consume no.
        public final static String EventName_SDK_PAY_CONSUME_NO = "SdkPayConsumeNo";
        //SDK pay consume no exist Order.
        public final static String EventName_SDK_PAY_CONSUME_NOEXISTORDER = "SdkPayConsumeNoExistOrder";
		//SDK product list response
		public final static String EventName_SDK_PAY_PRODUCT_LIST_RESPONSE = "SdkPayProductListResponse";
		//SDK pay google services
		public final static String EventName_SDK_PAY_GOOGLESERVICES = "SdkGoogleServives";
		//SDK pay result google unequal
		public final static String EventName_SDK_PAY_RESULT_GOOGLE_UNEQUAL = "SdkPayResultGoogleUnequal";
		//支付模式校验结果
		public final static String EventName_PAY_MODE_SUPPORT = "PayModeSupport";
		//支付SDK初始化
		public final static String EventName_PAY_SDK_INI = "PaySdkIni";
		//支付服务连接
		public final static String EventName_PAY_SERVICE_CONNECT = "PayServiceConnect";
		//支付产品列表
		public final static String EventName_PAY_PRODUCT_LIST = "PayProductList";
		//支付购买
		public final static String EventName_PAY_BUY = "PayBuy";
		//本地补单开始
		public final static String EventName_PAY_REISSUE_BEGIN = "PayReissueBegin";
		//本地补单结束
		public final static String EventName_PAY_REISSUE_LOCAL = "PayReissueLocal";
		//支付结果及服务器校验结果
		public final static String EventName_PAY_RESULT = "PayResult";
		//支付结果发送至服务器
		public final static String EventName_PAY_RESULT_SENT = "PayResultSent";
		//本地检查开始
		public final static String EventName_PAY_CHECK_REQUEST = "PayCheckRequest";
		//本地检查发送服务器
		public final static String EventName_PAY_CHECK_SENT = "PayCheckSent";
		//本地检查请求服务器结果响应
		public final static String EventName_PAY_CHECK_RESPONSE = "PayCheckResponse";
		//请求产品列表
		public final static String EventName_PAY_PRODUCT_REQUEST = "PayProductRequest";
		//请求产品列表结果响应
		public final static String EventName_PAY_PRODUCT_RESPONSE = "PayProductResponse";
		//支付订单创建
		public final static String EventName_PAY_ORDER_REQUEST = "PayOrderRequest";
		//支付订单结果
		public final static String EventName_PAY_ORDER_RESPONSE = "PayOrderResponse";
		//支付渠道调用开始
		public final static String EventName_PAY_BEGIN = "PayBegin";
		//支付渠道调用结束
		public final static String EventName_PAY_END = "PayEnd";
		
	}
	/**
	 * 支付渠道名称
	 *
	 */
	public enum PlatformName {
		Google("Google",1),
		Huawei("Huawei",2),
		Amazon("Amazon",3);
		private String name;
		private int code;
		private PlatformName(String name,int code) {
			this.name = name;
			this.code = code;
		}
		public String getName() {
			return name;
		}
		public int getCode() {
			return code;
		}
	}
	/** 支付状态
	 *
	 */
	public enum PayStatus 
	{ 
		finish, 
		cancel,
		fail,
	    complete
	};
}
