/*
 * Connects the shared payment base class to the Amazon in-app purchasing service. A lazily created
 * singleton registers itself as the purchasing listener and as an activity lifecycle observer, and
 * Amazon answers its requests asynchronously in the on...Response callbacks. A purchase runs pay,
 * then buyProduct, which fetches the SKU's product data. onProductDataResponse hands that data to
 * orderRegisterTask, which prices and registers the order; startPayFlow opens the Amazon purchase,
 * and onPurchaseResponse records the result, saves the order and starts verification. The
 * orderInfo, paymentResult and inProcess state is shared across these steps and cleared by
 * endPurchase when a purchase completes or fails.
 */
package com.welvimex.www.amazonpay;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.text.TextUtils;

import com.amazon.device.iap.PurchasingListener;
import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.ProductType;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserData;
import com.amazon.device.iap.model.UserDataResponse;
import com.welvimex.www.WELVIMEX;
import com.welvimex.www.callbacks.GetProductsCallback;
import com.welvimex.www.callbacks.GetSubsOrdersCallbackForUnity;
import com.welvimex.www.callbacks.ListVerifyCallback;
import com.welvimex.www.db.FTPDBUtil;
import com.welvimex.www.http.FTPHttpAgency;
import com.welvimex.www.logical.AFtPaySDK;
import com.welvimex.www.logical.FTPConstant;
import com.welvimex.www.logical.IabCallBack;
import com.welvimex.www.logical.PaymentResult;
import com.welvimex.www.logical.PaymentStatusCode;
import com.welvimex.www.models.FtOrder;
import com.welvimex.www.models.PayProduct;
import com.welvimex.www.utils.LogUtil;
import com.welvimex.www.utils.MD5Util;
import com.welvimex.www.utils.ThirdTrackUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 亚马逊支付的入口类和业务处理类
 */
public class AmazonPaySDK extends AFtPaySDK implements PurchasingListener, Application.ActivityLifecycleCallbacks {
	/**
	 * Single shared instance, created on the first getInstance call; the purchase flow keeps its
	 * per-purchase state in fields of this object.
	 */
	private static AmazonPaySDK instance;

	private String TAG;
	/**
	 * MD5 ids of subscription receipts, collected while reset is true; getSubsOrdersFrom sends
	 * them to the server and sets this back to null.
	 */
	private List<String> orderIds;
	/**
	 * True while an account-wide subscription lookup is paging through purchase updates; it makes
	 * onPurchaseUpdatesResponse collect ids instead of fulfilling receipts.
	 */
	private boolean reset;

	//初始化
	private AmazonPaySDK() {
		TAG = "【" + this.getClass().getSimpleName() + "】";
		this.isRealPay = false;
		this.reset = false;
	}

	//获取亚马逊支付单例类
	public static AmazonPaySDK getInstance() {
		// Created lazily; the constructor is private, so this is the only way to obtain the
		// object.
		if (instance == null) {
			instance = new AmazonPaySDK();
		}
		return instance;
	}

	/**
	 * Amazon user id and marketplace, filled in by onUserDataResponse after init asks for user
	 * data; stays null if that request fails.
	 */
	private UserIapData userIapData;

	@Override
	public void init(final Activity activity) {
		super.init(activity);
		//注册购买监听
		PurchasingService.registerListener(activity.getApplication().getApplicationContext(), this);
		//获取亚马逊用户信息
		PurchasingService.getUserData();
		//发送当前第三方SDK初始化成功
		LogUtil.sendMessageReceiver(getPlatform() + "初始化成功");
		// Lifecycle callbacks let onActivityResumed refresh stored order status and let
		// onActivityStopped release a purchase that has already been launched.
		activity.getApplication().registerActivityLifecycleCallbacks(this);
		//主动获取pending订单
		PurchasingService.getPurchaseUpdates(false);
		// Init is reported successful without waiting for the user-data or purchase-updates
		// responses, which arrive later through the listener.
		isInit = true;
		callBackInitResult(true, "");//初始化回调结果
	}

	@Override
	public String getPlatform() {
		return FTPConstant.PlatformName.Amazon.getName();
	}

	@Override
	public int getPlatformCode() {
		return FTPConstant.PlatformName.Amazon.getCode();
	}

	//标记开始支付
	private static boolean inProcess;

	/**
	 * Sets the flag that makes buyProduct refuse a second purchase until endPurchase clears it;
	 * the flag is static, so it is shared by the whole process rather than held per instance.
	 */
	private void startPurchase() {
		inProcess = true;
	}

	/**
	 * Set only once the Amazon purchase has been requested in startPayFlow; onActivityStopped uses
	 * it to decide whether to end the purchase.
	 */
	private boolean isRealPay;

	private void startRealPay() {
		isRealPay = true;
	}

	public boolean inPurchasing() {
		return inProcess;
	}

	//结束支付
	private void endPurchase() {
		// Clears all per-purchase state, so the next pay() starts from a fresh order and is not
		// rejected as already in progress.
		orderInfo = null;
		paymentResult = null;
		inProcess = false;
		isRealPay = false;
	}

	/**
	 * 支付流程
	 *
	 * @param productID 商品ID
	 * @param type      商品类型
	 * @param ext       第三方扩展信息
	 * @param back      支付回调
	 */
	@Override
	public void pay(Activity activity, String productID, String type, int basePrice, String ext, IabCallBack back) {

		super.pay(activity, productID, type, basePrice, ext, back);

		//创建订单信息
		orderInfo = new FtOrder();
		orderInfo.setUser_id(WELVIMEX.USER_ID);
		orderInfo.setProduct_id(productID);
		orderInfo.setBase_price(basePrice);
		orderInfo.setPayload(ext);
		orderInfo.setType(type);
		orderInfo.setChannel(getPlatform());
		// The order starts at status "2", the same value later used for failures;
		// onPurchaseResponse sets "1" for success or "9" for FAILED.
		orderInfo.setStatus("2");
		//构建支付结果信息
		paymentResult = new PaymentResult();
		paymentResult.ext = ext;
		paymentResult.productID = productID;
		paymentResult.userID = WELVIMEX.getUserId();
		paymentResult.base_price = orderInfo.getBase_price();
		paymentResult.setStatus("2");
		paymentResult.setProductType(orderInfo.getType());
		ThirdTrackUtil.getInstance().trackSuccessful("PayBegin", paymentResult);
		// buyProduct reads the SKU from orderInfo; the product type is passed along but the Amazon
		// lookup does not use it.
		buyProduct(productID, orderInfo.getProductType());
	}

	/**
	 * 第三方购买调用
	 *
	 * @param productId
	 * @param productType
	 * @note 开始支付
	 */
	protected void buyProduct(String productId, int productType) {
		// A purchase that started earlier and has not yet reached endPurchase blocks this one with
		// INAPP_INPROGRESS_ERROR.
		if (inPurchasing()) {
			LogUtil.e(TAG, "Already in precess");
			onPayResult("2", PaymentStatusCode.INAPP_INPROGRESS_ERROR, "An order already exists that is being processed.");
			return;
		}
		// Without an activity or callback the request ends silently, and inProcess stays false.
		if (activity == null || payCallback == null) {
			return;
		}
		//标记开始执行亚马逊支付
		startPurchase();
		// The set drops null and empty ids, so a missing product id leaves the product-data
		// request with no SKUs.
		Set<String> skus = new HashSet<String>();
		skus.add(orderInfo.getProduct_id());
		skus.remove(null);
		skus.remove("");
		//获取商品信息
		PurchasingService.getProductData(skus);
	}

	/**
	 * @param productDataResponse
	 * @note 商品信息回调
	 */
	@Override
	public void onProductDataResponse(ProductDataResponse productDataResponse) {

		// Serves both product-list queries and purchases: one response may feed
		// mGetProductsCallback and, when a purchase is in progress, the order registration.
		final Map<String, PayProduct> payProductMap = new HashMap<>();
		final ProductDataResponse.RequestStatus status = productDataResponse.getRequestStatus();
		Map<String, Product> products = null;
		LogUtil.d(TAG, "产品详情: RequestStatus (" + status + ")");
		switch (status) {
			case SUCCESSFUL:
				//获取产品详情是成功的
				//记录埋点
				ThirdTrackUtil.getInstance().trackSuccessful("PayProductList", paymentResult);
				//获取并遍历不可用SKUs
				final Set<String> unavailableSkus = productDataResponse.getUnavailableSkus();
				for (final String sku : unavailableSkus) {
					LogUtil.d(TAG, "不可用SKU：" + sku);
				}
				//获取并遍历产品
				final Map<String, Product> productMap = productDataResponse.getProductData();
				products = productMap;
				for (final String key : productMap.keySet()) {
					final Product product = productMap.get(key);
					LogUtil.d(TAG, String.format("产品：%s\n 类型：%s\n SKU：%s\n 价格：%s\n 描述：%s\n",
							product.getTitle(), product.getProductType(), product.getSku(), product.getPrice(), product.getDescription()));
					PayProduct payProduct = new PayProduct();
					payProduct.setProductId(product.getSku());
					// Price and currency are split out of Amazon's formatted price string: digits
					// and dots give the amount and uppercase letters give the currency, so "USD
					// 4.99" becomes "4.99" and "USD", while "$4.99" yields an empty currency.
					payProduct.setPrice(product.getPrice().replaceAll("[^0-9\\.]", ""));
					payProduct.setCurrency(product.getPrice().replaceAll("[^A-Z]", ""));
					payProduct.setDesc(product.getDescription());
					payProduct.setTitle(product.getTitle());
					payProductMap.put(payProduct.getProductId(), payProduct);
				}
				//存在产品信息回调时先回调商品信息
				if (mGetProductsCallback != null) {
					// The callback is cleared in finally, so each product request gets one answer
					// and a later purchase-driven response does not invoke it again.
					try {
						if (productMap != null) {
							activity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									mGetProductsCallback.onProductsInfo(payProductMap);
								}
							});
						} else {
							activity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									mGetProductsCallback.onFailed();
								}
							});
							return;
						}
					} catch (Exception e) {
						e.printStackTrace();
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								mGetProductsCallback.onFailed();
							}
						});
					} finally {
						mGetProductsCallback = null;
					}
				}
				//正在支付时注册订单，继续支付
				if (inPurchasing()) {
					// Continues a pending purchase with the fetched products; orderRegisterTask
					// checks the SKU and price before the order is registered.
					orderRegisterTask(products, true);
				}
				break;
			case FAILED:
			case NOT_SUPPORTED:
				ThirdTrackUtil.getInstance().trackFailed("PayProductList", paymentResult, "", "amazon getProductItems is failed ");
				// Service告诉我们以后再试一次。
				LogUtil.d(TAG, "onProductDataResponse: failed, should retry request");
				// On this path onFailed is called on the current thread, while the success path
				// posts to the UI thread.
				if (mGetProductsCallback != null) {
					mGetProductsCallback.onFailed();
					mGetProductsCallback = null;
				}
				if (inPurchasing()) {
					// products is still null here, and pull_ok being false makes orderRegisterTask
					// fail the purchase with INVENTORY_FAILED.
					orderRegisterTask(products, false);
				}
				break;
		}
		//更新订单状态
		updateStatusByDb();
	}

	/**
	 * @param products
	 * @param pull_ok
	 * @note 创建订单
	 */
	private void orderRegisterTask(Map<String, Product> products, boolean pull_ok) {
		// If the order was already cleared by endPurchase before this response arrived, the
		// purchase state is simply reset.
		if (orderInfo == null||paymentResult==null) {
			endPurchase();
			return;
		}
		if (!pull_ok) {
			onPayFailed(PaymentStatusCode.INVENTORY_FAILED, "ProductDataRequestStatus: FAILED");
			return;
		}
		if (products == null || products.size() == 0) {
			onPayFailed(PaymentStatusCode.INVENTORY_SKU_NOTFOUND, "Query inventory failed.");
			return;
		}
		Product product = null;
		// Every product is scanned and the one whose SKU equals the ordered id is kept; with no
		// match the purchase fails as SKU not found.
		for (String key : products.keySet()) {
			Product prod = products.get(key);
			String skuProd = prod.getSku();
			LogUtil.print("sku >> " + skuProd);
			if (orderInfo.getProduct_id().equals(skuProd)) {
				product = prod;
			}
		}
		if (product == null) {
			LogUtil.i(TAG, "Amazon sku not found. Payment cancelled.");
			onPayFailed(PaymentStatusCode.INVENTORY_SKU_NOTFOUND, "Amazon sku not found. Payment cancelled.");
			return;
		}
		String priceVal = product.getPrice().replaceAll("[^0-9\\.]", "");
		if (TextUtils.isEmpty(priceVal)) {
			LogUtil.i(TAG, "Amazon price is null. Payment cancelled.");
			onPayFailed(PaymentStatusCode.PRE_ORDER_EXCEPTION, "Amazon price is null. Payment cancelled.");
			return;
		}
		// The amount is converted to minor units: "4.99" times 100 gives 499, and intValue drops
		// any further fraction, so "0.995" gives 99.
		BigDecimal bigDecimal = new BigDecimal(priceVal).multiply(new BigDecimal(Float.toString(100)));
		int price = bigDecimal.intValue();
		// Currency keeps only the uppercase letters, the same rule the product list uses.
		String currencyCode = product.getPrice().replaceAll("[^A-Z]", "");
		orderInfo.setPrice(price);
		orderInfo.setCurrency_code(currencyCode);
		paymentResult.price = price;
		paymentResult.currency = currencyCode;
		// Amount and currency are stored on both objects before orderRegist runs, so the
		// registered order carries the Amazon price; if orderRegist reports it did not run, the
		// purchase fails with CLIENT_REQUEST_ERROR.
		if (!orderRegist()) {
			onPayFailed(PaymentStatusCode.CLIENT_REQUEST_ERROR, "order register not execute");
		}
	}

	/**
	 * @note 请求第三方去支付
	 */
	@Override
	protected void startPayFlow(Activity activity, String productID, int productType, String extra) {

		// Marked before the purchase call, so onActivityStopped can clear the purchase state once
		// the Amazon purchase is under way.
		startRealPay();
		PurchasingService.purchase(productID);
	}

	/**
	 * @param receiptId
	 * @param productType
	 * @note 第三方订单确认
	 */
	@Override
	protected void thirdPartyOrderFulfillment(String receiptId, String productType) {
		// Tells Amazon the receipt is fulfilled; productType is not used, so every product type is
		// confirmed the same way.
		PurchasingService.notifyFulfillment(receiptId, FulfillmentResult.FULFILLED);
	}

	/**
	 * @param receipt    回执数据
	 * @param userData   获取当前用户信息
	 * @note 处理支付成功返回的回执
	 */
	public void handleReceipt(Receipt receipt, UserData userData) {
		//记录回执的标识
		paymentResult.setGooglePurchaseToken(receipt.getReceiptId());
		// The order id is the MD5 of the receipt id, the same derivation onPurchaseUpdatesResponse
		// uses for subscription ids. The order is saved with the receipt id as its token, which is
		// the key onPurchaseUpdatesResponse uses to find it later.
		paymentResult.orderID = MD5Util.toMD5(receipt.getReceiptId());
		orderInfo.setC_order_id(paymentResult.orderID);
		String originJSON = receipt.toJSON().toString();
		orderInfo.setC_original_json(originJSON);
		orderInfo.setC_token(receipt.getReceiptId());
		orderInfo.save2db();
		payCallback.onPaymentResult(paymentResult);
		//支付成功后验证
		verifyPurchase();
	}

	//标识订阅商品用到的回调
	private GetSubsOrdersCallbackForUnity mGetSubOrdersCallback;

	/**
	 * @param response
	 * @note 第三方支付回调
	 */
	@Override
	public void onPurchaseResponse(PurchaseResponse response) {
		//获取RequestId，用于记录返回信息
		final String requestId = response.getRequestId().toString();
		//获取回执返回的用户对应的UserId
		final String userId = response.getUserData().getUserId();
		//获取订单的状态
		final PurchaseResponse.RequestStatus status = response.getRequestStatus();
		LogUtil.d(TAG, "确定购买状态: requestId (" + requestId + ") userId (" + userId + ") purchaseRequestStatus (" + status + ")");
		//记录亚马逊用户ID
		orderInfo.setAmazonUserId(userId);
		//判断第三方的购买状态，如果是成功的话需要获取回执标识符
		switch (status) {
			// Status codes: "1" for success; "2" for invalid SKU, already purchased and not
			// supported; "9" for FAILED, reported as a cancel. Each branch saves the order and
			// notifies payCallback; the success branch does this inside handleReceipt.
			case SUCCESSFUL:
				paymentResult.setErrorCode(PaymentStatusCode.PAYMENT_SUCCESS + "");
				paymentResult.setErrorDesc("Amazon  Purchase successful.");
				paymentResult.status = "1";
				paymentResult.setAmazonUserId(userId);
				orderInfo.setStatus("1");
				handleReceipt(response.getReceipt(), response.getUserData());
				break;
			case INVALID_SKU:
				// productId 不正确
				LogUtil.d(TAG, "onPurchaseResponse: invalid SKU!");
				paymentResult.status = "2";
				paymentResult.setErrorCode(PaymentStatusCode.PAYMENT_FAILED + "");
				paymentResult.setErrorDesc("Amazon  Purchase state error ：" + status + " invalid SKU!");
				orderInfo.setStatus("2");
				orderInfo.save2db();
				payCallback.onPaymentResult(paymentResult);
				break;
			case FAILED:
				// Payment failed, and we don't know what to do!
				LogUtil.d(TAG, "onPurchaseResponse: failed");
				paymentResult.status = "9";
				paymentResult.setErrorCode(PaymentStatusCode.PAYMENT_CANCEL + "");
				paymentResult.setErrorDesc("Amazon  Purchase state error ：" + status + " user cancel!");
				orderInfo.setStatus("9");
				orderInfo.save2db();
				payCallback.onPaymentResult(paymentResult);
				break;
			case ALREADY_PURCHASED:
				LogUtil.d(TAG, "onPurchaseResponse: already purchased.");
				paymentResult.status = "2";
				paymentResult.setErrorCode(PaymentStatusCode.PAYMENT_FAILED + "");
				paymentResult.setErrorDesc("Amazon Purchase state error ：" + status + " already purchased.");
				orderInfo.setStatus("2");
				orderInfo.save2db();
				payCallback.onPaymentResult(paymentResult);
				break;
			case NOT_SUPPORTED:
				paymentResult.status = "2";
				paymentResult.setErrorCode(PaymentStatusCode.PAYMENT_FAILED + "");
				paymentResult.setErrorDesc("Amazon Purchase fail:" + status + " Indicates this call is not supported.");
				orderInfo.setStatus("2");
				orderInfo.save2db();
				payCallback.onPaymentResult(paymentResult);
				break;
		}
		// Purchase state is cleared whatever the status, including success after verification has
		// started. Purchase updates are then requested again with false, so any receipt left
		// unfulfilled is picked up by onPurchaseUpdatesResponse.
		endPurchase();
		//更新数据库状态
		updateStatusByDb();
		//再次校验有没有没确认的订单
		PurchasingService.getPurchaseUpdates(false);
		ThirdTrackUtil.getInstance().trackSuccessful("PayResult", paymentResult);
	}

	/**
	 * @note 获取当前订单订阅得id
	 */
	private void getSubsOrdersFrom() {
		// The ids are copied before orderIds is nulled and reset is cleared, so the server request
		// uses the copy. With reset false, later purchase-updates responses fulfill receipts
		// instead of collecting ids.
		List<String> subsOrderIds = new ArrayList<>(orderIds);
		reset = false;
		orderIds = null;
		FTPHttpAgency.getInstance().getSubsOrdersByOrderIds(subsOrderIds, String.valueOf(getPlatformCode()), mGetSubOrdersCallback);
	}

	/**
	 * @param response
	 * @note 订单更新回调
	 */
	@Override
	public void onPurchaseUpdatesResponse(PurchaseUpdatesResponse response) {
		LogUtil.d(TAG, "订单状态: requestId (" + response.getRequestId() + ") purchaseUpdatesResponseStatus (" + response.getRequestStatus() + ") userId (" + response.getUserData().getUserId() + ")");
		PurchaseUpdatesResponse.RequestStatus purchaseUpdatesResponseStatus = response.getRequestStatus();
		// 循环请求更新直到全部被收回
		switch (purchaseUpdatesResponseStatus) {
			case SUCCESSFUL:
				// Canceled receipts are ignored in both modes.
				for (final Receipt receipt : response.getReceipts()) {
					if (!receipt.isCanceled()) {
						// During a subscription lookup, only subscription receipts are collected,
						// each as the MD5 of its receipt id so it matches the order ids made in
						// handleReceipt.
						if (reset) {
							// 只复位订阅商品类型。
							if (ProductType.SUBSCRIPTION == receipt.getProductType()) {
								if (orderIds == null) {
									orderIds = new ArrayList<String>();
								}
								orderIds.add(MD5Util.toMD5(receipt.getReceiptId()));
							}
						} else {
							// Outside a lookup, a receipt whose stored order has no server order
							// id is confirmed to Amazon at once; receipts that already have one
							// are left alone.
							String dbOrderId = FTPDBUtil.getInstance().selectOrderByCToken(receipt.getReceiptId()).getP_order_id();
							if (TextUtils.isEmpty(dbOrderId)) {
								PurchasingService.notifyFulfillment(receipt.getReceiptId(), FulfillmentResult.FULFILLED);
							}
						}
					}
				}

				// Further pages are requested with the same reset flag; a lookup sends its
				// collected ids to the server only after the last page.
				if (response.hasMore()) {
					PurchasingService.getPurchaseUpdates(reset);
				} else {
					if (reset) {
						getSubsOrdersFrom();
					}
				}
				break;
			case FAILED:
			case NOT_SUPPORTED:
				// Service告诉我们以后再试一次。
				LogUtil.d(TAG, "onProductDataResponse: failed, should retry request");
				break;
		}
	}

	/**
	 * @param payProducts
	 * @param subProducts
	 * @param getProductsCallback
	 * @note 获取商品信息
	 */
	public void getProductInfo(final List<String> payProducts, final List<String> subProducts, final GetProductsCallback getProductsCallback) {

		// Unlike the overload below, this one does not check initialization, the activity or an
		// empty id set, and posts through whichever activity was stored earlier.
		try {
			LogUtil.print("getProductItemsInfo >> inappItemIds: \n" + new JSONArray(payProducts).toString(4));
			LogUtil.print("getProductItemsInfo >> subsItemIds: \n" + new JSONArray(subProducts).toString(4));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Both lists are merged into a set, so an id present in both lists is requested only once.
		Set<String> allProductId = new HashSet<String>();
		allProductId.addAll(payProducts);
		allProductId.addAll(subProducts);
		allProductId.remove(null);
		allProductId.remove("");
		mGetProductsCallback = getProductsCallback;
		PurchasingService.getProductData(allProductId);
	}

	/**
	 * Pending product-list callback; onProductDataResponse answers it once and clears it.
	 */
	private GetProductsCallback mGetProductsCallback;

	/**
	 * Requests product data for the given ids and answers through the callback. Returns silently
	 * if the SDK is not initialized or if the activity or callback is null, and fails at once when
	 * no usable id remains.
	 */
	public void getProductInfo(Activity activity, List<String> payList, GetProductsCallback getProductsCallback) {
		if(!isInit()){
			return;
		}
		if (activity == null || getProductsCallback == null) {
			return;
		}
		// The activity is kept because onProductDataResponse posts the callback through its
		// runOnUiThread.
		this.activity = activity;
		try {
			LogUtil.print("getProductItemsInfo >> inappItemIds: \n" + new JSONArray(payList).toString(4));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Set<String> allProductId = new HashSet<String>();
		allProductId.addAll(payList);
		allProductId.remove(null);
		allProductId.remove("");
		if (allProductId.isEmpty()) {
			getProductsCallback.onFailed();
			return;
		}
		mGetProductsCallback = getProductsCallback;
		PurchasingService.getProductData(allProductId);
	}


	/**
	 * @note 获取用户信息
	 */
	@Override
	public void onUserDataResponse(final UserDataResponse response) {
		final UserDataResponse.RequestStatus status = response.getRequestStatus();
		LogUtil.d(TAG, "用户数据: requestId (" + response.getRequestId()
				+ ") userIdRequestStatus: " + status + ")");

		switch (status) {
			case SUCCESSFUL:
				// 获得亚马逊客户ID后存储起来
				LogUtil.d(TAG, "onUserDataResponse: get user id (" + response.getUserData().getUserId()
						+ ", marketplace (" + response.getUserData().getMarketplace() + ") ");
				// Stored for later use; FAILED and NOT_SUPPORTED only log and leave userIapData
				// unchanged.
				userIapData = new UserIapData(response.getUserData().getUserId(), response.getUserData().getMarketplace());
				break;

			case FAILED:
			case NOT_SUPPORTED:
				LogUtil.d(TAG, "onUserDataResponse failed, status code is " + status);
				break;
		}
	}

	//验证过程发生错误时处理
	@Override
	protected void onVerifyFailed(int errStatus, String errMsg) {
		// Each failure hook below runs the base handling first and then endPurchase, so a failed
		// purchase does not block the next one with an in-progress error.
		super.onVerifyFailed(errStatus, errMsg);
		endPurchase();
	}

	//验证失败后的处理
	@Override
	protected void onVerifyFailed(PaymentResult result) {
		super.onVerifyFailed(result);
		endPurchase();
	}

	//校验失败后的处理（List list）
	@Override
	protected void verifyFailed(ArrayList<PaymentResult> results, String code, String errMsg, ListVerifyCallback verifyCallback) {
		super.verifyFailed(results, code, errMsg, verifyCallback);
		endPurchase();
	}

	//第三方支付失败的时候
	@Override
	protected void onPayFailed(int resultCode, String msg) {
		super.onPayFailed(resultCode, msg);
		endPurchase();
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
		LogUtil.print(TAG + " onActivityCreated=" + activity.getLocalClassName());
	}

	@Override
	public void onActivityStarted(Activity activity) {
		LogUtil.print(TAG + " onActivityStarted=" + activity.getLocalClassName());
	}

	@Override
	public void onActivityResumed(Activity activity) {
		LogUtil.print(TAG + " onActivityResumed=" + activity.getLocalClassName());
		// Refreshes stored order status each time an activity comes to the foreground.
		updateStatusByDb();
	}

	@Override
	public void onActivityPaused(Activity activity) {
		LogUtil.print(TAG + "onActivityPaused=" + activity.getLocalClassName());
	}

	@Override
	public void onActivityStopped(Activity activity) {
		// Once the purchase has been launched, stopping any activity clears the purchase state, so
		// inPurchasing no longer blocks a new pay().
		if (isRealPay) {
			endPurchase();
		}

		LogUtil.print(TAG + " onActivityStopped=" + activity.getLocalClassName());
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
		LogUtil.print(TAG + " onActivitySaveInstanceState=" + activity.getLocalClassName());
	}

	@Override
	public void getSubsOrdersInAccount(Activity activity, GetSubsOrdersCallbackForUnity getSubsOrdersCallback) {
		super.getSubsOrdersInAccount(activity, getSubsOrdersCallback);
		if(!isInit()){
			return;
		}
		// Switches purchase updates into collection mode. Passing true asks Amazon for the full
		// receipt history rather than only the changes since the last call, and the result reaches
		// mGetSubOrdersCallback through getSubsOrdersFrom.
		reset = true;
		orderIds = new ArrayList<>();
		mGetSubOrdersCallback = getSubsOrdersCallback;
		PurchasingService.getPurchaseUpdates(reset);
	}

	@Override
	public void getProductItemsInfo(Activity activity, List<String> inappItemIds, List<String> subsItemIds, GetProductsCallback getProductsCallback) {
		super.getProductItemsInfo(activity, inappItemIds, subsItemIds, getProductsCallback);
		if(!isInit()){
			return;
		}
		// Uses the same merge as the three-argument getProductInfo, but only after the init and
		// null checks; an empty id set is not rejected here.
		if (activity == null || getProductsCallback == null) {
			return;
		}

		try {
			LogUtil.print("getProductItemsInfo >> inappItemIds: \n" + new JSONArray(inappItemIds).toString(4));
			LogUtil.print("getProductItemsInfo >> subsItemIds: \n" + new JSONArray(subsItemIds).toString(4));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Set<String> allProductId = new HashSet<String>();
		allProductId.addAll(inappItemIds);
		allProductId.addAll(subsItemIds);
		allProductId.remove(null);
		allProductId.remove("");
		mGetProductsCallback = getProductsCallback;
		PurchasingService.getProductData(allProductId);
	}

	@Override
	public void getProductItems(Activity activity, List<String> listItemIds, String type, GetProductsCallback getProductsCallback) {
		super.getProductItems(activity, listItemIds, type, getProductsCallback);
		// The type is not used here; all ids go through the single-list getProductInfo.
		getProductInfo(activity, listItemIds, getProductsCallback);
	}

	private void revokePurchase(Receipt receipt, final UserData userData) {
	}

	@Override
	public void onActivityDestroyed(Activity activity) {

	}
}
