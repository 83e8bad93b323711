/*
 * Runs the single test through JUnitCore from a plain main and turns its outcome into the exit
 * code. The test starts three local servers, points the payment and tracking SDKs at them, and
 * sets the channel and a fresh key on ExampleActivity's statics. It then pumps the main looper
 * every 20 ms and answers purchase screens until the activity sets finished or 60 seconds pass.
 * The servers are stopped in finally whether or not the run finished.
 */
package example.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.os.Looper;
import android.util.Base64;

import com.android.billingclient.api.ProxyBillingActivity;
import com.huawei.hms.iap.Iap;
import com.jalmenex.www.model.APiConfig;
import com.welvimex.www.http.FTPHttpAgency;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.security.KeyPairGenerator;

import stubs.LoginServer;
import stubs.PaymentServer;
import stubs.TrackingConfigServer;

/**
 * Starts the example under Robolectric, the host here: the stand-in servers on loopback, the SDKs
 * pointed at them through their own settings, then ExampleActivity for the channel given as
 * -Dchannel (google, huawei or amazon). It plays the device around the activity: runs its main
 * looper, runs the Google billing screen through its lifecycle and answers the Huawei purchase
 * screen, until the payment is verified.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleMain {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(ExampleMain.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        // Exit status 1 on any failure lets a calling script tell a failed run from a good one.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        // Port 0 lets the payment and tracking servers take any free port, and their baseUrl is
        // then handed to their SDK. The login server gets no URL setting here, so it takes the
        // fixed port 50500.
        PaymentServer payment = PaymentServer.start(0);
        TrackingConfigServer tracking = TrackingConfigServer.start(0);
        LoginServer login = LoginServer.start(50500);
        try {
            FTPHttpAgency.setTmp_httpUrl(payment.baseUrl());
            APiConfig.setApiHost(tracking.baseUrl());
            // Must be set before buildActivity, since setup() runs onCreate, which reads these
            // statics.
            ExampleActivity.channel = System.getProperty("channel", "google");
            // The app's store public key, made anew for this demo app.
            ExampleActivity.storePublicKey = Base64.encodeToString(
                    KeyPairGenerator.getInstance("RSA").generateKeyPair().getPublic().getEncoded(), Base64.NO_WRAP);

            ExampleActivity activity = Robolectric.buildActivity(ExampleActivity.class).setup().get();
            ShadowActivity shadow = shadowOf(activity);
            // The wall-clock limit is 60 seconds; the loop leaves earlier as soon as finished is
            // seen.
            long deadline = System.currentTimeMillis() + 60_000;
            while (!activity.finished && System.currentTimeMillis() < deadline) {
                // idle runs every task queued on the main looper, including callbacks that SDK
                // threads posted since the last round.
                shadowOf(Looper.getMainLooper()).idle();
                ShadowActivity.IntentForResult screen = shadow.getNextStartedActivityForResult();
                // The Google billing screen is built from the captured intent and set up. If it
                // finishes during setup, the runner takes it through pause, stop and destroy so
                // its lifecycle completes.
                if (screen != null && new ComponentName(activity, ProxyBillingActivity.class).equals(screen.intent.getComponent())) {
                    ActivityController<ProxyBillingActivity> billing = Robolectric.buildActivity(ProxyBillingActivity.class, screen.intent).setup();
                    if (billing.get().isFinishing()) {
                        billing.pause().stop().destroy();
                    }
                } else if (screen != null) {
                    // Any other screen gets RESULT_OK with the data that Iap.answerPurchaseScreen
                    // builds from its intent. The data is delivered to the activity's
                    // onActivityResult.
                    shadow.receiveResult(screen.intent, Activity.RESULT_OK, Iap.answerPurchaseScreen(screen.intent));
                }
                // The pause lets network and worker threads make progress between looper rounds.
                Thread.sleep(20);
            }
            // let the last posted work and the status sync finish
            for (int i = 0; i < 50; i++) {
                // Fifty more rounds of 20 ms, about one second, run after the loop whether it
                // finished or timed out.
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            ExampleActivity.print(activity.finished ? "done" : "timed out");
        } finally {
            payment.stop();
            tracking.stop();
            login.stop();
        }
    }
}
