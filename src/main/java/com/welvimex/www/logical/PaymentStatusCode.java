/*
 * Holds the numeric status codes the payment flow reports, grouped by leading digit: 1xxx setup
 * and inventory, 2xxx order creation, 3xxx payment result, 4xxx consumption and Amazon, 5xxx
 * verification and 6xxx user or extension checks. Each field is public static but not final. Any
 * code can reassign them, and they are not compile-time constants, so they cannot serve as switch
 * case labels.
 */
package com.welvimex.www.logical;

/**
 * 支付流程回调的状态码
 */
public class PaymentStatusCode {

	/**支付初始化异常码*/
	public static int INIT_ERROR = 1002;

	/**本地商品信息查询失败*/
	public static int INVENTORY_FAILED = 1005;

	/**平台没有找到sku详情*/
	public static int INVENTORY_SKU_NOTFOUND = 1006;

	/**调用接口重复*/
	public static int INAPP_INPROGRESS_ERROR = 1007;

	/**订单创建请求失败*/
	public static int CLIENT_REQUEST_ERROR = 2004;
	/**
	 * ORDER_VERIFY_SUCCESS, below, has no initializer and so reads 0 unless assigned.
	 */
	public static int CLIENT_ORDERREGIST_ERROR = 2005;

	/**订单线上校验成功*/
	public static int ORDER_VERIFY_SUCCESS;
	/**订单校验异常*/
	public static int ORDER_VERIFY_EXCEPTION = 5002;
	/**订单校验-服务器错误*/
	public static int ORDER_VERIFY_SERVER_ERROR = 5003;
	/**测试环境不能下单*/
	public static int TEST_MISSORDER = 5004;
	/**订单校验-签名错误*/
	public static int ORDER_VERIFY_SIGNATURE_ERROR = 5005;
	/**订单校验-订单号错误*/
	public static int ORDER_VERIFY_ORDERID_ERROR = 5006;
	public static int PAYMENT_SUCCESS = 3000;

	public static int PAYMENT_FAILED = 3001;

	public static int PAYMENT_VERIFY_SKU_FAILED = 3003;

	public static int PAYMENT_PENDING = 3004;

	public static int PAYMENT_PURCHASE_ISNULL = 3005;	
	/**主动取消*/
	public static int PAYMENT_CANCEL = 3006;

	
	/**
	 * Belongs with the 1xxx setup codes even though it is declared here.
	 */
	public static int FEATURE_NOT_SUPPORTED = 1009;

	/**
	 * These two sit just below the order creation codes 2004 and 2005.
	 */
	public static int PRE_ORDER_EXCEPTION = 2002;
	public static int PRE_ORDER_SERVER_ERROR = 2003;

	/************** AmazonPlatform erro *****************/

	@Deprecated
	public static int ORDER_FAILED_AMAZON = 4008;
	/**
	 * The Amazon codes count down from 4008 to 4006, while 4005 for consumption is still current.
	 */
	@Deprecated
	public static int ORDER_INVALID_SKU_AMAZON = 4007;
	@Deprecated
	public static int ORDER_ALREADY_PURCHASED_AMAZON = 4006;

	/**
	 * 订单消耗失败
	 */
	public static int ORDER_CONSUME_FAILED = 4005;

	public static int PAYMENT_EXIST_SUBS = 3101;
	
	/**用户ID校验异常*/
	public static int ERROR_USERID = 6001;

	/**扩展字段异常*/
	public static int ERROR_EXT = 6002;

	/**扩展字段基础价格异常*/
	public static int ERROR_EXT_BASEPRICE = 6003;
	
}
