/*
 * Builds the single HTTP client used by all payment requests and wraps the service calls: order
 * registration, purchase verification, subscription queries and batch status updates. getInstance
 * wires the headers, the sign scheme and two common-parameter providers into the client, so every
 * request carries the device and app fields plus a sign. WELVIMEX.appContext must be set before
 * the first call. The host is tmp_httpUrl when it is non-empty, otherwise httpUrl.
 * GetSubsOrdersResponse turns subscription replies into a JSON string or an error code.
 */
package com.welvimex.www.http;

import android.text.TextUtils;

import com.welvimex.www.WELVIMEX;
import com.welvimex.www.callbacks.GetSubsOrdersCallbackForUnity;
import com.welvimex.www.httpcenter.FtRequest;
import com.welvimex.www.httpcenter.FtResponse;
import com.welvimex.www.httpcenter.FtRetrofit;
import com.welvimex.www.httpcenter.IFtHttpCallBack;
import com.welvimex.www.models.FTPConfig;
import com.welvimex.www.models.FtOrder;
import com.welvimex.www.utils.JSONUtil;
import com.welvimex.www.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FTPHttpAgency {
    private static FtRetrofit mFTRetrofit;
    private static WELVIMEXServiceApi api;
    public static String httpUrl = "https://payment.vendor.example";
    private static FTPHttpAgency mFTPHttpAgency;
    public static long timeDif = 0;
    private static String tmp_httpUrl;

    public static String getTmp_httpUrl() {
        return tmp_httpUrl;
    }

    /**
     * Also retargets a client that is already built. If called before getInstance, the value is
     * instead picked up as the host when the client is first built.
     */
    public static void setTmp_httpUrl(String url) {
        tmp_httpUrl = url;
        if (mFTRetrofit != null) {
            mFTRetrofit.setBaseUrl(tmp_httpUrl);
        }

    }


    private FTPHttpAgency() {

    }

    /**
     * Returns null while WELVIMEX.appContext is unset. It also returns null if the build throws
     * NumberFormatException, because the singleton is assigned only after the service is created.
     * Callers must check for null.
     */
    public static synchronized FTPHttpAgency getInstance() {
        if (WELVIMEX.appContext == null) {
            LogUtil.e("SDK还未初始化");
            return null;
        }
        if (mFTPHttpAgency == null) {
            try {
                String host;
                if (!TextUtils.isEmpty(tmp_httpUrl)) {
                    host = tmp_httpUrl;
                } else {
                    host = httpUrl;
                }

                LogUtil.sendMessageReceiver("SDK环境: " + host);
                // Connect and read timeouts are both 10000 ms. The device provider is registered
                // under the name "device" and the common provider without a name.
                mFTRetrofit = FtRetrofit.getConnection(host)
                        .setConnectTimeoutMills(10000)
                        .setReadTimeoutMills(10000)
                        .addHttpHeader(HttpServiceHeader.getInstance())
                        .setHeaderSign(new HeaderSignWay())
                        .addCommonparams("device", FTDeviceParams.getInstance(WELVIMEX.appContext))
                        .addCommonparams(FTPCommParams.getInstance(WELVIMEX.appContext))
                        .setmAspectResponse(null);

                api = mFTRetrofit.creatService(WELVIMEXServiceApi.class);
                mFTPHttpAgency = new FTPHttpAgency();
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return mFTPHttpAgency;
    }

    /**
     * Any exception thrown while sending is printed and then swallowed. productType is sent as
     * String.valueOf of the order's type.
     */
    public void payOrderRegist(FtOrder order, IFtHttpCallBack callBack) {
        try {
            api.payOrderRegist(order.getUser_id(), order.getProduct_id(), String.valueOf(order.getProductType()),
                    order.getPrice(), order.getBase_price(), order.getCurrency_code(), order.getPayload(), callBack);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void verifyOrder(ArrayList<String> preOrderIds, ArrayList<String> storeOrderIds, ArrayList<String> purchaseTokens,
                            List<String> userIds, String paymentType, IFtHttpCallBack callBack) {
        // All three id lists must be non-empty; otherwise nothing is sent and callBack is never
        // invoked. userIds alone may be null, and is then sent as an empty JSON array.
        if (preOrderIds != null && !preOrderIds.isEmpty() && storeOrderIds != null && !storeOrderIds.isEmpty() && purchaseTokens != null && !purchaseTokens.isEmpty()) {
            try {
                JSONArray ids = new JSONArray(preOrderIds);
                JSONArray orderIdArray = new JSONArray(storeOrderIds);
                JSONArray tokenArray = new JSONArray(purchaseTokens);
                JSONArray userIdArray = userIds == null ? new JSONArray() : new JSONArray(userIds);
                api.verifyOrder(ids, orderIdArray, tokenArray, userIdArray, paymentType, callBack);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * 获取订阅商品
     *
     * @param paymentType
     * @param callback
     */
    public void getSubsOrders(String paymentType, final GetSubsOrdersCallbackForUnity callback) {

        if (WELVIMEX.appContext == null) {
            LogUtil.e("<getSubsOrders> SDK还未初始化");
            return;
        }
        // Sends the configured app id and the current WELVIMEX.USER_ID. On the uninitialised path
        // above, callback is never invoked.
        api.getSubOrders(FTPConfig.getInstance(WELVIMEX.appContext).getFTP().getAppId(), WELVIMEX.USER_ID, paymentType, new GetSubsOrdersResponse(callback));
    }

    /**
     * 获取绑定了OrderId的订阅商品
     *
     * @param orderIds
     * @param paymentType
     * @param callback
     */
    public void getSubsOrdersByOrderIds(List<String> orderIds, String paymentType, final GetSubsOrdersCallbackForUnity callback) {
        if (WELVIMEX.appContext == null) {
            LogUtil.e("<getSubsOrdersByOrderIds> SDK还未初始化");
            return;
        }
        // A null or empty id list is reported as onSuccess with an empty string, not as a failure,
        // so callers must handle an empty result.
        if (orderIds == null || orderIds.isEmpty()) {
            LogUtil.e("<getSubsOrdersByOrderIds> 必要参数不可为空");
            callback.onSuccess("");
            return;
        }
        JSONArray orderIdArray = new JSONArray();
        for (String item : orderIds) {
            orderIdArray.put(item);
        }
        api.getSubOrdersByOrderIds(orderIdArray, paymentType, new GetSubsOrdersResponse(callback));
    }

    /**
     * 更新后台订单信息
     *
     * @param callBack
     */
    public void updateStatus(JSONArray updateJson, IFtHttpCallBack callBack) {
        // Null or empty input returns without invoking callBack, and no request is sent.
        if (updateJson == null || updateJson.length() < 1) {
            LogUtil.i("<updateStatus> 没有可更新的订单状态");
            return;
        }
        api.updateStatusOrders(updateJson, callBack);
    }

    /**
     * Maps the raw HTTP result to the ForUnity callback as follows. A non-200 code is passed as
     * text, a null response gives "-102" and an empty body "-103". A body with status false gives
     * its error_code, and any exception gives "-3000".
     */
    class GetSubsOrdersResponse implements IFtHttpCallBack {

        public GetSubsOrdersResponse(GetSubsOrdersCallbackForUnity getSubOrdersCallback) {
            this.getSubOrdersCallback = getSubOrdersCallback;
        }

        GetSubsOrdersCallbackForUnity getSubOrdersCallback;

        @Override
        public void onResponse(int httpCode, FtRequest request, FtResponse response, String localErrorMessage) {
            if (getSubOrdersCallback == null) {
                return;
            }
            try {
                if (httpCode != 200) {
                    getSubOrdersCallback.onFailed("" + httpCode);
                    return;
                }
                if (response == null) {
                    getSubOrdersCallback.onFailed("-102");
                    return;
                }

                String body = response.getBody();
                if (TextUtils.isEmpty(body)) {
                    getSubOrdersCallback.onFailed("-103");
                    return;
                }
                JSONObject resultVal = new JSONObject(body);

                // error_code is read before status is checked. A body without it therefore fails
                // with "-3000" even when status is true.
                boolean status = resultVal.getBoolean("status");
                String errCode = resultVal.getString("error_code");
                if (status) {
                    // Keys of the data array go through JSONUtil.lineToHump first, and the result
                    // is then wrapped as {"target": data}.
                    JSONArray data = JSONUtil.lineToHump(resultVal.getJSONArray("data"));
                    JSONObject result = new JSONObject().put("target", data);
                    String resultJson = result.toString();
                    LogUtil.i("<CallBack> <订阅> = " + resultJson);
                    getSubOrdersCallback.onSuccess(resultJson);
                } else {
                    getSubOrdersCallback.onFailed(errCode);
                }
            } catch (Exception e) {
                e.printStackTrace();
                getSubOrdersCallback.onFailed("-3000");
            }
        }
    }


}
