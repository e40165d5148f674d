/*
 * Checks the page bridge's links to outside services: Google sign-in and sign-out, the in-app
 * review flow, immediate app updates, notification topic subscription and Razorpay checkout. Each
 * test opens a WebPage and calls a bridge method. It then either feeds a result back into the
 * activity or polls with WebPage.until for work that finishes on other threads. What reached the
 * page is read from its evaluated scripts or from the service's own stored state. The review and
 * update managers come from the host shadow factories.
 */
package com.gardanex.ingenium.yourcoaching;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.gardanex.ingenium.yourcoaching.host.ShadowAppUpdateManagerFactory;
import com.gardanex.ingenium.yourcoaching.host.ShadowReviewManagerFactory;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.internal.Storage;
import com.google.android.gms.common.api.Status;
import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.reflect.TypeToken;
import com.razorpay.PaymentData;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ServicesTest {
    final Application app = RuntimeEnvironment.getApplication();
    /**
     * Sign-in and sign-out requests carry the web client id under clientId.
     */
    static final String CLIENT = "{\"clientId\":\"123-web.apps.example\"}";

    /**
     * A signed-in account with an id, an id token, an email, a display name holding quotes to test
     * escaping, given and family names and a photo URL.
     */
    static GoogleSignInAccount account() {
        return GoogleSignInAccount.zaa("10769", "id-token-1", "asha@mail.example", "Asha \"Ash\" Rao", "Asha", "Rao",
                Uri.parse("https://photos.example/asha.jpg"), 4102444800L, "10769", Collections.emptySet());
    }

    @Test
    public void googleSignInLaunchesItsIntentAndSendsTheAccountOrTheFailureToThePage() throws Exception {
        WebPage page = new WebPage();
        page.android.signInWithGoogle(CLIENT);
        ShadowActivity.IntentForResult started = shadowOf(page.activity).getNextStartedActivityForResult();
        // Sign-in starts the Google sign-in hub activity for a result.
        assertEquals("com.google.android.gms.auth.api.signin.internal.SignInHubActivity", started.intent.getComponent().getClassName());

        // The result intent carries the account and a success status under the keys the sign-in
        // client reads.
        Intent signedIn = new Intent().putExtra("googleSignInAccount", account()).putExtra("googleSignInStatus", Status.RESULT_SUCCESS);
        shadowOf(page.activity).receiveResult(started.intent, Activity.RESULT_OK, signedIn);
        // The account reaches sendGoogleSignInDataToWeb as a map: display name → full_name, id →
        // google_id and id token → access_token, with the quoted name arriving intact.
        Map<String, String> data = page.argument("sendGoogleSignInDataToWeb", new TypeToken<Map<String, String>>() {});
        assertEquals("Asha \"Ash\" Rao", data.get("full_name"));
        assertEquals("asha@mail.example", data.get("email"));
        assertEquals("10769", data.get("google_id"));
        assertEquals("id-token-1", data.get("access_token"));
        assertEquals("https://photos.example/asha.jpg", data.get("photo_url"));

        page.android.signInWithGoogle(CLIENT);
        started = shadowOf(page.activity).getNextStartedActivityForResult();
        // A result with no account ends in the failure callback, called with a JSON argument.
        shadowOf(page.activity).receiveResult(started.intent, Activity.RESULT_OK, new Intent());
        assertTrue(page.scripts().get(page.scripts().size() - 1).startsWith("window.googleSingInFailed('{"));
    }

    @Test
    public void signOutForgetsTheSignedInAccount() throws Exception {
        WebPage page = new WebPage();
        // Storing an account first makes getLastSignedInAccount non-null, so sign-out has
        // something to clear; the clearing happens asynchronously, hence the polling.
        Storage.getInstance(app).saveDefaultGoogleSignInAccount(account(), GoogleSignInOptions.DEFAULT_SIGN_IN);
        assertNotNull(GoogleSignIn.getLastSignedInAccount(app));
        page.android.signOutFromGoogle(CLIENT);
        WebPage.until(() -> GoogleSignIn.getLastSignedInAccount(app) == null);
    }

    @Test
    public void askForAppReviewRunsTheReviewFlow() throws Exception {
        WebPage page = new WebPage();
        page.android.askForAppReview();
        // The review flow counts as run once the fake manager has launched exactly once.
        WebPage.until(() -> ShadowReviewManagerFactory.last.launches == 1);
    }

    @Test
    public void anUpdateMadeAvailableStartsTheImmediateFlowOnStart() {
        new WebPage();
        // The default fake manager offers no update, so starting a page shows no flow.
        assertFalse(ShadowAppUpdateManagerFactory.manager.isImmediateFlowVisible());

        FakeAppUpdateManager store = new FakeAppUpdateManager(app);
        // An update one version code above this build, allowed as IMMEDIATE, becomes the manager
        // before the next page starts, and that start launches the immediate flow.
        store.setUpdateAvailable(BuildConfig.VERSION_CODE + 1, AppUpdateType.IMMEDIATE);
        ShadowAppUpdateManagerFactory.manager = store;
        new WebPage();
        WebPage.idle();
        assertTrue(store.isImmediateFlowVisible());
    }

    @Test
    public void topicsAreSubscribedAfterTheTokenIsDeleted() throws Exception {
        // Firebase keeps its app and stores in statics: start them anew on this test's application.
        FirebaseApp.clearInstancesForTest();
        ReflectionHelpers.setStaticField(FirebaseMessaging.class, "store", null);
        ReflectionHelpers.setStaticField(Class.forName("com.google.firebase.messaging.TopicsStore"), "topicsStoreWeakReference", null);
        WebPage page = new WebPage();
        // Each topic in the JSON array is queued in Firebase's topic_operation_queue as an S!
        // entry; the polling waits for the last one, physics.
        page.android.subscribeForNotification("[\"maths\",\"physics\"]");
        WebPage.until(() -> app.getSharedPreferences("com.google.android.gms.appid", Context.MODE_PRIVATE)
                .getString("topic_operation_queue", "").contains("S!physics"));
        assertTrue(app.getSharedPreferences("com.google.android.gms.appid", Context.MODE_PRIVATE).getString("topic_operation_queue", "").contains("S!maths"));
        page.android.unsubscribeForNotification();
        WebPage.idle();
        // After unsubscribing, the queue holds exactly the two subscribe entries in their order,
        // with nothing added.
        assertEquals("S!maths,S!physics,", app.getSharedPreferences("com.google.android.gms.appid", Context.MODE_PRIVATE).getString("topic_operation_queue", ""));
    }

    @Test
    public void razorpayOpensCheckoutAndItsResultsReachThePage() throws Exception {
        WebPage page = new WebPage();
        page.android.startRazorpayPayment("{\"user_fee_id\":\"fee-9\",\"which_app\":\"ingenium\",\"key_id\":\"rzp_test_1\",\"amount\":\"499.5\",\"currency_code\":\"INR\",\"description\":\"Term fee\",\"order_id\":\"order_7\",\"fee_account_id\":\"acc_3\"}");
        WebPage.idle();
        Intent checkout = shadowOf(page.activity).getNextStartedActivityForResult().intent;
        assertEquals("com.razorpay.CheckoutActivity", checkout.getComponent().getClassName());
        JSONObject options = new JSONObject(checkout.getStringExtra("OPTIONS"));
        assertEquals("rzp_test_1", options.getString("key"));
        // The amount string is multiplied by 100, so 499.5 becomes 49950.
        assertEquals(49950, options.getInt("amount"));
        assertEquals("INR", options.getString("currency"));
        // name is the app name, and account_id is copied from fee_account_id.
        assertEquals(app.getString(R.string.app_name), options.getString("name"));
        assertEquals("Term fee", options.getString("description"));
        assertEquals("order_7", options.getString("order_id"));
        assertEquals("acc_3", options.getString("account_id"));

        PaymentData payment = new PaymentData();
        // The PaymentData is built empty, so its id fields are set by reflection.
        ReflectionHelpers.setField(payment, "paymentId", "pay_11");
        ReflectionHelpers.setField(payment, "orderId", "order_7");
        // Success passes the payment data to razorpaySuccess, and the script's last argument is
        // the request's user_fee_id, fee-9.
        page.activity.onPaymentSuccess("pay_11", payment);
        Map<String, Object> paid = page.argument("razorpaySuccess", new TypeToken<Map<String, Object>>() {});
        assertEquals("pay_11", paid.get("paymentId"));
        assertTrue(page.scripts().get(page.scripts().size() - 1).endsWith("', 'fee-9'); "));
        // An error passes the payment's order id to razorpayFailure.
        page.activity.onPaymentError(2, "cancelled", payment);
        assertEquals("order_7", page.argument("razorpayFailure", new TypeToken<Map<String, Object>>() {}).get("orderId"));
    }
}
