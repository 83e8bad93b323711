/*
 * Drives one end-to-end pass through the tracking, login and payment SDKs, all started from
 * onCreate. Tracking and guest login run side by side and only print their results. Payment init
 * gates the rest of the run: it leads to the product list and then the purchase, and each step is
 * posted as a fresh main-thread task. The volatile finished flag is the only state read from
 * outside; it is set when init fails or when the order verification answer arrives, and
 * ExampleMain polls it from its own thread. Purchase screens report back through onActivityResult,
 * which must forward them to the payment SDK.
 */
package example.host;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.jalmenex.www.FTAConfigOptions;
import com.jalmenex.www.JalmeNex;
import com.sysaro.login.android.FTLoginSDK;
import com.sysaro.login.android.config.FTLoginConst;
import com.sysaro.login.android.ways.bean.FTLoginUserBean;
import com.sysaro.login.android.ways.listener.FTLoginUserListener;
import com.welvimex.www.WELVIMEX;
import com.welvimex.www.callbacks.GetProductsCallback;
import com.welvimex.www.callbacks.PaymentCallback;
import com.welvimex.www.logical.PaymentResult;
import com.welvimex.www.models.PayProduct;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * The host app's one Activity: it starts tracking and sends one event, logs in as a guest, inits
 * payment for the channel, lists the products, buys one, and prints every callback's result.
 */
public class ExampleActivity extends Activity {
    static final String APP_ID = "demo_app";
    static final String USER_ID = "demo_user";

    /** google, huawei or amazon; and the app's store public key for it. */
    static String channel = "google";
    /**
     * Both are set by the runner before the activity is built, because WELVIMEX.init reads them
     * during onCreate.
     */
    static String storePublicKey = "";

    /**
     * Written on the main thread and polled by the runner's thread, so volatile makes each write
     * visible there without a lock.
     */
    volatile boolean finished;
    /** Each next step runs as its own main-thread task, as a user's tap would. */
    private final Handler ui = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        JalmeNex.startWithConfigOptions(this, new FTAConfigOptions().isDebug(true));
        JalmeNex.sharedInstance().startSDKWithAppId(APP_ID);
        Map<String, Object> properties = new HashMap<>();
        properties.put("channel", channel);
        JalmeNex.sharedInstance().trackEvent("example_start", properties);
        print("tracking: event example_start sent, anonymous id " + JalmeNex.sharedInstance().getAnonymousId());
        JalmeNex.sharedInstance().getUserIdIni(userIdIni -> print("tracking: unified user id " + userIdIni));

        FTLoginSDK.getInstance().init(this, true);
        FTLoginSDK.getInstance().setAPIEnvironment(FTLoginConst.EnvironmentType.LOCAL);
        FTLoginSDK.getInstance().login(FTLoginConst.LoginType.GUEST, "", new FTLoginUserListener() {
            @Override
            public void onSuccess(FTLoginUserBean bean) {
                print("login: guest user " + bean.getUserId());
            }

            @Override
            public void onFailed(FTLoginUserBean bean) {
                print("login failed: " + bean.getCode() + " " + bean.getDesc());
            }
        });

        WELVIMEX.init(this, channel, APP_ID, storePublicKey, USER_ID, true, result -> {
            print("payment init (" + channel + "): " + result);
            // Only the result "1" goes on to list products. Any other value ends the run at once,
            // with no product list and no purchase.
            if ("1".equals(result)) {
                ui.post(this::listProducts);
            } else {
                finished = true;
            }
        });
    }

    private String productType() {
        // The huawei channel takes product type "1", and google and amazon take "inapp". Listing
        // and buying both call this, so they always agree.
        return "huawei".equals(channel) ? "1" : "inapp";
    }

    private void listProducts() {
        WELVIMEX.getSDKApi(channel).getProductItems(this, Arrays.asList("coins_100", "coins_500"), productType(), new GetProductsCallback() {
            @Override
            public void onProductsInfo(Map<String, PayProduct> products) {
                for (PayProduct product : products.values()) {
                    print("product: " + product.getProductId() + " " + product.getPrice() + " " + product.getCurrency() + " " + product.getTitle());
                }
                // The purchase is tried whether the list succeeds or fails, so a failed product
                // query does not stop the run.
                ui.post(ExampleActivity.this::buy);
            }

            @Override
            public void onFailed() {
                print("products: failed");
                ui.post(ExampleActivity.this::buy);
            }
        });
    }

    private void buy() {
        WELVIMEX.getSDKApi(channel).pay(this, "coins_100", productType(), 99, "example", new PaymentCallback() {
            // This answer is only printed. The run counts as finished only when
            // onOrderVerifyResult arrives.
            @Override
            public void onPaymentResult(PaymentResult result) {
                print("pay: " + result.toJSONObject());
            }

            @Override
            public void onOrderVerifyResult(PaymentResult result) {
                print("verify: " + result.toJSONObject());
                // This is the normal end of the run. The runner's loop sees the flag on its next
                // round.
                finished = true;
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // super runs first, and then the result is handed on so the payment SDK can finish a
        // purchase whose store screen returned here.
        WELVIMEX.onActivityResult(this, requestCode, resultCode, data);
    }

    static void print(String line) {
        // Goes to System.out rather than Android's log, so the runner's console shows every step
        // under one prefix.
        System.out.println("[example] " + line);
    }
}
