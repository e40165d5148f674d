/*
 * Hosts the app's web front end in a WebView and connects it to native features. onCreate sends
 * any notification URL through handleNotificationUrl into init, which configures the WebView,
 * registers the bridge object as window.Android and loads the page. Page scripts call
 * WebAppInterface methods, and native results go back through evaluateJavascript calls on window
 * functions. Several instance fields carry a request across a permission prompt: a bridge method
 * stores its JSON or download parameters, asks for permission under a request code, and
 * onRequestPermissionsResult resumes the matching action from those fields. Downloads from S3 or
 * Azure storage, CSV and PDF export, payments, sign-in and offline-file expiry start from bridge
 * calls, while file choosing and full-screen video arrive through MyWebChromeClient.
 */
package com.gardanex.ingenium.yourcoaching;

import static android.content.ContentValues.TAG;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.PermissionRequest;
import android.webkit.ServiceWorkerClient;
import android.webkit.ServiceWorkerController;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.amazonaws.ClientConfiguration;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.mobile.client.AWSMobileClient;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtilityOptions;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.s3.AmazonS3Client;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.appupdate.AppUpdateOptions;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.android.play.core.review.ReviewException;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Chunk;
import com.itextpdf.text.Document;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.pdf.ColumnText;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfPageEventHelper;
import com.itextpdf.text.pdf.PdfWriter;
import com.opencsv.CSVWriter;
import com.razorpay.Checkout;
import com.razorpay.PaymentData;
import com.razorpay.PaymentResultWithDataListener;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * Implementing PaymentResultWithDataListener lets Razorpay Checkout, which is opened with this
 * activity, report its outcome to onPaymentSuccess or onPaymentError here.
 */
public class MainActivity extends AppCompatActivity implements PaymentResultWithDataListener {
    /**
     * Download parameters saved by downloadFile and downloadFileAZ, so that
     * onRequestPermissionsResult (codes 123 and 124) can start the same download after the storage
     * prompt. Only one pending download is held, so a second request overwrites the first.
     */
    Map awsCredentialsWithBucketConfig_global;
    String original_file_name_global;
    /**
     * Compared with "true" in any letter case; when it matches, both download methods also write
     * course_id_global as a key with course_name_global as its value into the preferences.
     */
    String is_course_global;
    String course_id_global;
    String course_name_global;
    Map azureCredentials_global;
    String file_name_global;
    String download_type_global;
    SharedPreferences sharedPreferences;
    /**
     * Mirrors the "client_user_id" preference. The literal string "null" marks that no user is
     * logged in, and every offline path is built under getFilesDir()/<this value>/.
     */
    String client_user_id;
    DatabaseAdapter databaseAdapter;
    Gson gson = new Gson();
    /**
     * Last JSON payload from an export bridge call. It is parsed again by
     * downloadCSVAfterPermission, createPdf, createTableWithHeaders and doWebViewPrint, so it must
     * be set before any of them runs, including when they run after a permission round trip.
     */
    String createCSVAndDownloadObject;
    private static final int RESULT_PICK_CONTACT = 101;
    GoogleSignInClient mGoogleSignInClient;
    /**
     * Static, so every instance of the activity shares it; init reassigns it each time it runs.
     */
    private static WebView mWebView;
    String user_fee_id;
    /**
     * Rewritten by hasReadPermissions and requestReadAndWritePermissions so that it matches the
     * running API level before each storage permission check.
     */
    String[] PERMISSIONS = { Manifest.permission.READ_EXTERNAL_STORAGE };
    /**
     * Set by the page through setIsRedirectExternal. While it is true, MyWebViewClient hands each
     * navigation it is asked about to another app instead of loading it in the WebView.
     */
    static boolean isExternalRedirect = true;
    AppUpdateManager appUpdateManager;
    ActivityResultLauncher<Intent> signInResultLauncher;
    /**
     * The camera and video output locations as "file:" URI strings, plus the page's pending
     * chooser callback. onShowFileChooser sets them and onActivityResult reads them, so both ends
     * rely on these static fields.
     */
    private static String cam_file_data;
    private static String vid_file_data;
    private static ValueCallback<Uri> file_data;
    private static ValueCallback<Uri[]> file_path;
    private static LinearLayout ll_offline;
    Button button_retry;
    CardView cv_library;
    CardView cv_course;
    static String ShowOrHideWebViewInitialUse = "show";
    private static String file_type = "*/*";
    /**
     * Request code that ties the chooser launched by onShowFileChooser to its branch in
     * onActivityResult.
     */
    private static int file_req_code = 1;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Call handleNotificationUrl here as well
        handleNotificationUrl(getIntent());

        // Checked on every creation. An available update that allows the immediate type starts the
        // blocking Play update flow.
        checkForAppUpdate();

        // registerForActivityResult must be called before the activity reaches STARTED, so the
        // sign-in launcher is registered here rather than when the page asks to sign in.
        setRegisterForActivityResult();

        // POST_NOTIFICATIONS is a runtime permission only from API 33; below that level
        // notifications need no request.
        if (Build.VERSION.SDK_INT >= 33) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.POST_NOTIFICATIONS}, 1);
            }
        }
    }

    // To offload actual webview work onto init method.
    @SuppressLint("SetJavaScriptEnabled")
    public void init(String NewUrl) {

        // Runs from handleNotificationUrl on creation and again for each new intent, so every
        // setup step below repeats then. Firebase and the payment Checkout are prepared first so
        // that later bridge calls can use them.
        FirebaseApp.initializeApp(getApplicationContext());

        Checkout.preload(getApplicationContext());

        databaseAdapter = new DatabaseAdapter(getApplicationContext());

        // The "Mydata" file is the shared store for client_user_id, offline_data_validity and the
        // name mappings written by the download methods.
        sharedPreferences = getSharedPreferences("Mydata", Context.MODE_PRIVATE);

        // The default is the string "null", not Java null, so the equalsIgnoreCase checks
        // elsewhere don't throw on a fresh install.
        client_user_id = sharedPreferences.getString("client_user_id", "null");

        mWebView = findViewById(R.id.activity_main_webview);

        ll_offline = findViewById(R.id.ll_offline);

        mWebView.setBackgroundColor(getResources().getColor(R.color.white));

        WebSettings webSettings = mWebView.getSettings();

        // Presents a desktop Linux Chrome user-agent string to servers in place of the WebView
        // default.
        webSettings.setUserAgentString("Mozilla/5.0 (X11; Linux x86_64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/85.0.4183.83 Safari/537.36");

        webSettings.setJavaScriptEnabled(true);

        webSettings.setSupportMultipleWindows(true);

        // Enable file access in the WebView settings
        webSettings.setAllowFileAccess(true); // Allow access to files from the local file system
        webSettings.setAllowContentAccess(true); // Allow access to content providers
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true); // Allow JavaScript to open windows

        // Access WebView settings and enable necessary features
        webSettings.setAllowFileAccessFromFileURLs(true); // Enable file access from file URLs
        webSettings.setAllowUniversalAccessFromFileURLs(true); // Allow universal access from file URLs
        webSettings.setMediaPlaybackRequiresUserGesture(false); // Allow media playback without user gesture

        // DOM storage (localStorage and sessionStorage) is off by default in WebView, and any page
        // state kept there depends on this setting.
        webSettings.setDomStorageEnabled(true);

        webSettings.setLoadWithOverviewMode(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setMediaPlaybackRequiresUserGesture(false);

        mWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);

        // The chrome client handles file choosing, page permission requests and full-screen video.
        // The view client handles load errors and redirects. Only the bridge methods marked
        // @JavascriptInterface are callable from scripts as window.Android.
        mWebView.setWebChromeClient(new MyWebChromeClient(this));

        mWebView.setWebViewClient(new MyWebViewClient(this));

        mWebView.addJavascriptInterface(new WebAppInterface(this), "Android");

        mWebView.loadUrl("about:blank");

        mWebView.loadUrl(NewUrl);

        // The offline panel is styled up front so it is ready whenever showOfflineData reveals it.
        offlineCards();

        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setDatabaseEnabled(true);

        if (!isNetworkAvailable()) {
            // No internet connection; Load from cache
            webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }
        else {
            // Internet connection available; Load from network
            webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        }

        CookieManager cookieManager = CookieManager.getInstance();
        // Third-party cookies are off by default, and this turns them on for this one WebView.
        cookieManager.setAcceptThirdPartyCookies(mWebView, true);

        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);

        // With this mode, a secure page never loads plain-http subresources.
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);

        // Returning null from shouldInterceptRequest lets every service-worker request go ahead
        // normally.
        ServiceWorkerController.getInstance().setServiceWorkerClient(new ServiceWorkerClient() {
            @Override
            public WebResourceResponse shouldInterceptRequest(WebResourceRequest request) {
                return null;
            }
        });

        // Registered with this activity as lifecycle owner, so the callback is active only while
        // the activity is at least started.
        this.getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {

                if (mWebView.canGoBack()) {
                    mWebView.goBack();
                }
                else {
                    // Disabling the callback before dispatching again lets the dispatcher fall
                    // through to the default action, which finishes the activity. Enabling it
                    // again afterwards keeps later presses going to WebView history.
                    setEnabled(false);
                    getOnBackPressedDispatcher().onBackPressed();
                    setEnabled(true);
                }
            }
        });

    }

    /** Whether the file lies inside the user's offline folder: a name with "../" reaches no other file. */
    private boolean isInOfflineFolder(File file, String client_user_id) {
        try {
            // Canonical paths resolve ".." and symbolic links. The added separator stops a sibling
            // folder such as <files>/12x from passing as inside <files>/12. A failure to
            // canonicalise counts as outside.
            return file.getCanonicalPath().startsWith(new File(getFilesDir(), client_user_id).getCanonicalPath() + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    private boolean isNetworkAvailable() {
        // Reports a connection only when an active network exists and says it is connected; a
        // missing ConnectivityManager also counts as offline.
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            return networkInfo != null && networkInfo.isConnected();
        }
        return false;
    }

    public void setRegisterForActivityResult() {
        signInResultLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        // Only RESULT_OK is handled, so a cancelled or failed sign-in screen makes
                        // no call to the page.
                        if (result.getResultCode() == Activity.RESULT_OK) {
                            Intent data = result.getData();

                            // getSignedInAccountFromIntent wraps the returned intent in a
                            // completed Task, which handleSignInResult unwraps.
                            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);

                            handleSignInResult(task);

                        }
                    }
                });
    }

    /**
     * Lists the files in <files>/<user>/Library and passes them, with the course id "null", to
     * createFilesArrayToCheck for the expiry check. A missing folder gives an empty list, which
     * ends the check before any call to the page.
     */
    public void checkOfflineDataAvailabilityLibrary() {

        File filesDir = new File(getFilesDir() + "/" + client_user_id + "/Library/");

        ArrayList<String> result_files = new ArrayList<String>();

        if (filesDir.exists()) {
            // Get a list of all files in the directory
            List<String> fileList = new ArrayList<>(Arrays.asList(Objects.requireNonNull(filesDir.list())));
            // list() returns null when the path isn't a readable directory, and requireNonNull
            // turns that into a NullPointerException. The cast holds because fileList is built as
            // an ArrayList.
            result_files = (ArrayList<String>) fileList;
        }

        createFilesArrayToCheck(result_files, "Library", "null");
    }

    /**
     * For each folder under <files>/<user>/Course/, lists its files and checks them separately.
     * The folder name is passed as the course id, so expired names can be resolved back to that
     * folder.
     */
    public void checkOfflineDataAvailabilityCourse() {

        File filesDir = new File(getFilesDir() + "/" + client_user_id + "/Course/");

        ArrayList<String> result_courses = new ArrayList<String>();
        ArrayList<String> result_files = new ArrayList<String>();

        if (filesDir.exists()) {
            // Get a list of all files in the directory
            List<String> fileList = new ArrayList<>(Arrays.asList(Objects.requireNonNull(filesDir.list())));
            result_courses = (ArrayList<String>) fileList;
        }

        for (int i = 0; i < result_courses.size(); i++) {

            File courseFilesDir = new File(getFilesDir() + "/" + client_user_id + "/Course/" + result_courses.get(i) + "/");

            if (courseFilesDir.exists()) {
                // Get a list of all files in the directory
                List<String> fileList = new ArrayList<>(Arrays.asList(Objects.requireNonNull(courseFilesDir.list())));
                result_files = (ArrayList<String>) fileList;
            }

            createFilesArrayToCheck(result_files, "Course", result_courses.get(i));
        }

    }

    /**
     * Collects the names of files whose last-modified time is older than the offline_data_validity
     * preference, counted in days with 15 as default. Example: 15 days is 1,296,000,000 ms, so a
     * file last touched 16 days ago is listed and one touched 14 days ago is not. Only a non-empty
     * list goes on to the page.
     */
    public void createFilesArrayToCheck(ArrayList<String> offlineFilesArray, String feature, String course_id) {

        ArrayList<String> content_array = new ArrayList<String>();

        for (int i = 0; i < offlineFilesArray.size(); i++) {

            String file_name = offlineFilesArray.get(i);

            File file;

            if (feature.equalsIgnoreCase("Course")) {

                file = new File(getFilesDir() + "/" + client_user_id + "/Course/" + course_id + "/" + file_name);
            }
            else {

                file = new File(getFilesDir() + "/" + client_user_id + "/Library/" + file_name);
            }

            Long currentTime = System.currentTimeMillis();

            // lastModified gives 0 for a file that doesn't exist, so such a name always counts as
            // expired.
            Date date = new Date(file.lastModified());
            Long lastModifiedDateMilliseconds = date.getTime();

            String offline_data_validity = sharedPreferences.getString("offline_data_validity", "15");

            // Long.parseLong throws NumberFormatException if the stored preference isn't a plain
            // integer string.
            Long offlineDataValidityMilliseconds = TimeUnit.DAYS.toMillis(Long.parseLong(offline_data_validity));

            if (currentTime - lastModifiedDateMilliseconds > offlineDataValidityMilliseconds) {
                //delete file.
                content_array.add(file_name);
            }
        }

        if (content_array.size() > 0) {
            getFilesFromBackendToRemove(content_array, feature, course_id);
        }

    }

    /**
     * Asks the page which expired names to remove and which to keep. The script result must be an
     * object with "to_remove" and "to_retain" arrays. Removed names are deleted only when
     * isInOfflineFolder accepts them, and kept names get their modification time reset to now.
     */
    public void getFilesFromBackendToRemove(ArrayList<String> content_array, String feature, String course_id) {

        // evaluateJavascript has to run on the UI thread, so the call is posted to the WebView's
        // queue.
        mWebView.post(new Runnable() {
            @Override
            public void run() {
                // The name list is embedded as JSON text inside a single-quoted JavaScript string,
                // followed by the user id.
                mWebView.evaluateJavascript("window.getFilesFromBackendToRemove('" + gson.toJson(content_array) + "', '" + client_user_id + "');", new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String filesToRemoveObj) {

                        Toast.makeText(MainActivity.this, filesToRemoveObj, Toast.LENGTH_SHORT).show();

                        // evaluateJavascript hands back the script's value as JSON text. Gson maps
                        // that object to a Map whose arrays become ArrayList values, which is why
                        // the casts below succeed.
                        Map map_object = gson.fromJson(filesToRemoveObj, new TypeToken<Map>() {
                        }.getType());

                        ArrayList<String> content_array_to_remove = (ArrayList<String>) map_object.get("to_remove");

                        Toast.makeText(MainActivity.this, "content_array_to_remove: " + content_array_to_remove.size(), Toast.LENGTH_SHORT).show();

                        for (int i = 0; i < content_array_to_remove.size(); i++) {

                            File file = null;

                            if (feature.equalsIgnoreCase("Course")) {

                                file = new File(getFilesDir() + "/" + client_user_id + "/Course/" + course_id + "/" + content_array_to_remove.get(i));
                            }
                            else {

                                file = new File(getFilesDir() + "/" + client_user_id + "/Library/" + content_array_to_remove.get(i));
                            }

                            if (isInOfflineFolder(file, client_user_id)) {
                                file.delete();
                            }
                        }

                        ArrayList<String> content_array_to_retain = (ArrayList<String>) map_object.get("to_retain");

                        Toast.makeText(MainActivity.this, "content_array_to_retain: " + content_array_to_retain.size(), Toast.LENGTH_SHORT).show();

                        Long currentTime = System.currentTimeMillis();

                        for (int i = 0; i < content_array_to_retain.size(); i++) {

                            File file = null;

                            if (feature.equalsIgnoreCase("Course")) {

                                file = new File(getFilesDir() + "/" + client_user_id + "/Course/" + course_id + "/" + content_array_to_retain.get(i));
                            }
                            else {
                                file = new File(getFilesDir() + "/" + client_user_id + "/Library/" + content_array_to_retain.get(i));
                            }
                            // Resetting the time restarts the validity period, so
                            // createFilesArrayToCheck won't list this file again until a full
                            // period has passed.
                            file.setLastModified(currentTime);

                        }
                    }
                });

            }
        });

    }

    /**
     * Loads the two card logos asynchronously with Picasso and gives each feature row a
     * left-to-right gradient, yellow for Library and blue for Course.
     */
    public void offlineCards() {

        ImageView iv_library_logo = findViewById(R.id.iv_library);

        ImageView iv_course_logo = findViewById(R.id.iv_course);

        LinearLayout ll_feature_library = findViewById(R.id.ll_feature_library);

        LinearLayout ll_feature_course = findViewById(R.id.ll_feature_course);

        Picasso.get().load("https://cdn.example/studyBin.png").into(iv_library_logo);

        Picasso.get().load("https://cdn.example/courses.png").into(iv_course_logo);

        int color_light_yellow = Color.parseColor("#fbf2e1");

        int color_darker_yellow = Color.parseColor("#fac042");

        int color_light_blue = Color.parseColor("#deebf1");

        int color_darker_blue = Color.parseColor("#1e465f");

        GradientDrawable gd_feature_library = new GradientDrawable(
                GradientDrawable.Orientation.LEFT_RIGHT,
                new int[] {color_light_yellow, color_darker_yellow});

        GradientDrawable gd_feature_course = new GradientDrawable(
                GradientDrawable.Orientation.LEFT_RIGHT,
                new int[] {color_light_blue,color_darker_blue});

        // A zero radius keeps the gradient backgrounds square-cornered.
        int radius = 0;

        gd_feature_library.setCornerRadius(radius);

        gd_feature_course.setCornerRadius(radius);

        ll_feature_library.setBackground(gd_feature_library);

        ll_feature_course.setBackground(gd_feature_course);

    }

    /**
     * Swaps the WebView for the offline panel and shows the error text, logo and retry button
     * while hiding both content cards. The card listeners are still attached, so a visible card
     * opens ActivityOfflineContent with its feature name and "individual_course" set to "false".
     */
    public void showOfflineData() {

        mWebView.setVisibility(View.GONE);

        ll_offline.setVisibility(View.VISIBLE);

        TextView tv_error_message = findViewById(R.id.tv_error_message);

        ImageView iv_logo = findViewById(R.id.imageView1);

        cv_course = findViewById(R.id.cv_course);

        cv_library = findViewById(R.id.cv_library);

        button_retry = findViewById(R.id.button_retry);

        tv_error_message.setVisibility(View.VISIBLE);

        cv_course.setVisibility(View.GONE);

        cv_library.setVisibility(View.GONE);

        button_retry.setVisibility(View.VISIBLE);

        iv_logo.setVisibility(View.VISIBLE);

        tv_error_message.setText("There seems to be a problem right now, please try again later.");

        cv_course.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(MainActivity.this, ActivityOfflineContent.class);

                intent.putExtra("feature_name", "Course");

                intent.putExtra("individual_course", "false");

                startActivity(intent);
            }
        });

        cv_library.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                Intent intent = new Intent(MainActivity.this, ActivityOfflineContent.class);

                intent.putExtra("feature_name", "Library");

                intent.putExtra("individual_course", "false");

                startActivity(intent);
            }
        });

        button_retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Reloading fires onPageStarted, which hides the offline panel and shows the
                // WebView again; a new failure brings the panel back through onReceivedError.
                mWebView.reload();

            }

        });

    }

    public class MyWebViewClient extends WebViewClient {
        private Activity activity;
        public MyWebViewClient(Activity activity) {
            this.activity = activity;
        }

        /**
         * Every page start, including a retry, returns the screen to the WebView in case an
         * earlier error had shown the offline panel.
         */
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // You can handle the start of page loading here

            ll_offline.setVisibility(View.GONE);

            view.setVisibility(View.VISIBLE);

        }

        /**
         * This overload reports errors for the main page load. The offline panel is shown through
         * a post so the view changes run on the UI thread after the callback returns.
         */
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

            mWebView.post(new Runnable() {
                @Override
                public void run() {

                    showOfflineData();

                }
            });

        }

        /**
         * Returning true cancels the WebView's own load after the URL goes to an ACTION_VIEW
         * intent; returning false lets the WebView load it. Example: after the page calls
         * setIsRedirectExternal("false"), links open inside the app.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            if (isExternalRedirect) {
                Intent intent = new Intent(Intent.ACTION_VIEW, request.getUrl());
                startActivity(intent);
                return true; } else { return false; }
        }
    }

    /**
     * Returns true when every listed permission is granted, and also when the context or list is
     * null or the list is empty, since then nothing is checked. The loop stops at the first
     * missing permission.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        if (context != null && permissions != null) {
            for (String permission: permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Delivers the chooser's outcome to the page's pending file callback. On success the result
     * is, in order of precedence: the camera or video file when the intent carries no data, every
     * item of a multi-selection, or a single URI from the intent data or from a saved camera
     * thumbnail.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        Uri[] results = null;

        if (requestCode == file_req_code) {
            // Passing null is how a chooser request is cancelled, so the page's file input isn't
            // left waiting.
            if (resultCode == RESULT_CANCELED) {
                file_path.onReceiveValue(null);
                return;
            }
            if (resultCode == Activity.RESULT_OK) {
                if (null == file_path) {
                    return;
                }
                ClipData clipData;
                String stringData;
                // getClipData holds a multi-selection and getDataString a single pick; both are
                // null when a capture app wrote straight to EXTRA_OUTPUT. A null intent lands in
                // the catch and is handled like that capture case.
                try {
                    clipData = intent.getClipData();
                    stringData = intent.getDataString();
                } catch (Exception e) {
                    clipData = null;
                    stringData = null;
                }
                // The camera wrote either the photo or the video: with no photo written, the video is the result.
                if (clipData == null && stringData == null && vid_file_data != null
                        && (cam_file_data == null || new File(Uri.parse(cam_file_data).getPath()).length() == 0)) {
                    // Example: with both capture entries offered and the user recording a video,
                    // the photo temp file is still 0 bytes, so the video path takes its place.
                    cam_file_data = vid_file_data;
                }
                if (clipData == null && stringData == null && cam_file_data != null) {
                    results = new Uri[]{Uri.parse(cam_file_data)};
                } else if (clipData != null) {
                    final int numSelectedFiles = clipData.getItemCount();
                    results = new Uri[numSelectedFiles];
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        results[i] = clipData.getItemAt(i).getUri();
                    }
                } else {
                    try {
                        // For a plain pick the extras hold no "data" bitmap, so this throws and
                        // the catch leaves stringData as the picked URI. When a capture app
                        // returns only a thumbnail bitmap, it is inserted into MediaStore and that
                        // new URI is used.
                        Bitmap cam_photo = (Bitmap) intent.getExtras().get("data");
                        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                        cam_photo.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
                        stringData = MediaStore.Images.Media.insertImage(MainActivity.this.getContentResolver(), cam_photo, null, null);
                    } catch (Exception e) {
                    }
                    results = new Uri[]{Uri.parse(stringData)};
                }
            }
            file_path.onReceiveValue(results);
            // Clearing the callback means each chooser request is answered exactly once.
            file_path = null;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Resumes whichever action asked for the permission, chosen by request code: 34 notifications,
     * 12 PDF, 13 print, 101 contacts, 11 CSV, 123 S3 download, 124 Azure download and 43 scanner
     * camera. Each case reads only grantResults[0], so the action goes ahead when the first
     * permission in that request was granted.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {

            case 34:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(getApplicationContext(), "Notification permission allowed", Toast.LENGTH_SHORT).show();

                    mWebView.post(new Runnable() {
                        @Override
                        public void run() {
                            mWebView.evaluateJavascript("window.setNotificationAllowed(); ", null);
                        }
                    });

                } else {

                    // shouldShowRequestPermissionRationale is false after a permanent denial, so
                    // the user is sent to the app's settings page to grant it there; otherwise the
                    // denial is only reported.
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(MainActivity.this, Manifest.permission.POST_NOTIFICATIONS)) {

                        openAppSettings();

                    } else {
                        Toast.makeText(getApplicationContext(), "Notification permission denied", Toast.LENGTH_SHORT).show();
                    }
                }

                return;

            case 12:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    createPdf();

                } else {

                    Toast.makeText(getApplicationContext(), "Storage permission denied", Toast.LENGTH_SHORT).show();

                }

                return;

            case 13:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    doWebViewPrint();

                } else {
                    Toast.makeText(getApplicationContext(), "Storage permission denied", Toast.LENGTH_SHORT).show();
                }

                return;

            case RESULT_PICK_CONTACT:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    mWebView.post(new Runnable() {
                        @Override
                        public void run() {
                            mWebView.evaluateJavascript("window.openSyncLoader(); ", null);
                        }
                    });

                    // Contacts are read from DatabaseAdapter off the UI thread and sent to the
                    // page in onPostExecute, after the loader shown just above.
                    ContactLoader contactLoader = new ContactLoader();

                    contactLoader.execute();

                } else {

                    Toast.makeText(this, getString(R.string.access_denied), Toast.LENGTH_SHORT).show();

                }
                break;

            case 11:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    downloadCSVAfterPermission();

                } else {

                    Toast.makeText(getApplicationContext(), "Storage permission denied", Toast.LENGTH_SHORT).show();

                }

                return;

            case 123:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // A fresh bridge object works here because the download methods rely on
                    // outer-class fields and this activity as mContext; the stored globals supply
                    // the request that was waiting for the prompt.
                    WebAppInterface webInterface = new WebAppInterface(MainActivity.this);

                    webInterface.openProgressDialog(file_name_global, download_type_global, awsCredentialsWithBucketConfig_global, original_file_name_global);

                } else {

                    Toast.makeText(getApplicationContext(), "Storage permission denied", Toast.LENGTH_SHORT).show();

                }

                return;

            case 124:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    WebAppInterface webInterface = new WebAppInterface(MainActivity.this);

                    webInterface.openProgressDialogAZ(file_name_global, download_type_global, azureCredentials_global, original_file_name_global);

                } else {

                    Toast.makeText(getApplicationContext(), "Storage permission denied", Toast.LENGTH_SHORT).show();

                }

                return;

            case 43:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    mWebView.post(new Runnable() {
                        @Override
                        public void run() {
                            mWebView.evaluateJavascript("window.showScanner(); ", null);
                        }
                    });
                } else {

                    Toast.makeText(this, getString(R.string.access_denied_camera), Toast.LENGTH_SHORT).show();
                }

                break;
        }
    }

    /**
     * Opens this app's system details screen, where permissions can be changed by hand.
     */
    public void openAppSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", getPackageName(), null));
        startActivity(intent);
    }

    /**
     * Returns true at once when read and write storage are both granted. Otherwise it requests the
     * set that suits the API level under REQUEST_CODE and returns false, leaving the caller's
     * action to onRequestPermissionsResult.
     */
    private boolean requestReadAndWritePermissions(int REQUEST_CODE) {
        boolean readPermissionsGranted = hasReadPermissions();
        boolean writePermissionGranted = hasWritePermissions();

        if (!readPermissionsGranted || !writePermissionGranted) {

            if (Build.VERSION.SDK_INT >= 33) {

                PERMISSIONS = new String[] {
                        Manifest.permission.READ_MEDIA_IMAGES,
                        Manifest.permission.READ_MEDIA_VIDEO,
                        Manifest.permission.READ_MEDIA_AUDIO,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                };

            } else {

                PERMISSIONS = new String[] {
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                };
            }

            ActivityCompat.requestPermissions(this, PERMISSIONS, REQUEST_CODE);

            return false;

        } else {

            return true;

        }
    }

    /**
     * From API 33 read access is split into image, video and audio permissions; earlier levels use
     * READ_EXTERNAL_STORAGE. The chosen array also replaces the PERMISSIONS field.
     */
    private boolean hasReadPermissions() {

        if (Build.VERSION.SDK_INT >= 33) {

            PERMISSIONS = new String[] {
                    Manifest.permission.READ_MEDIA_IMAGES,
                    Manifest.permission.READ_MEDIA_VIDEO,
                    Manifest.permission.READ_MEDIA_AUDIO
            };

        } else {

            PERMISSIONS = new String[] {
                    Manifest.permission.READ_EXTERNAL_STORAGE
            };

        }

        return hasPermissions(getApplicationContext(), PERMISSIONS);
    }

    private boolean hasWritePermissions() {
        return ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Writes the "array" rows of the stored export JSON to a CSV file named by "fileName" in the
     * public Downloads folder. Example:
     * {"fileName":"marks.csv","array":[["Name","Score"],["A","9"]]} gives two String[] rows,
     * written as "Name","Score" and "A","9", since CSVWriter quotes every field by default.
     */
    public void downloadCSVAfterPermission() {

        Map map_object = gson.fromJson(createCSVAndDownloadObject, new TypeToken<Map>() {
        }.getType());

        String fileName = (String) map_object.get("fileName");

        ArrayList<ArrayList<String>> data_array = (ArrayList<ArrayList<String>>) map_object.get("array");

        String tempLocation = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).toString() + "/" + fileName;

        // try-with-resources closes the writer, which flushes the rows, even when writing fails.
        try (CSVWriter writer = new CSVWriter((new FileWriter(tempLocation)))) {

            List<String[]> data = new ArrayList<String[]>();

            // requireNonNull throws if the JSON has no "array" member; an empty array writes an
            // empty file.
            for (int i = 0; i < Objects.requireNonNull(data_array).size(); i++) {

                String[] stringArray = new String[data_array.get(i).size()];

                data.add(data_array.get(i).toArray(stringArray));

            }

            Toast.makeText(this, fileName + " is downloaded in you downloads directory.", Toast.LENGTH_SHORT).show();

            writer.writeAll(data);

        } catch (IOException e) {

            e.printStackTrace();

            Toast.makeText(this, "Error downloading file." + e.getMessage(), Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Builds a PDF in public Downloads from the stored export JSON: a blank line, the file name as
     * a bold title, then the table from createTableWithHeaders, with the Watermark event drawing
     * on each page. The document must be opened before content is added and closed to finish
     * writing. The file is then registered with DownloadManager, and any failure is shown as a
     * toast.
     */
    public void createPdf() {

        Document document = new Document();

        try {

            File pdfDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "");

            // mkdirs covers devices on which the Downloads folder doesn't exist yet.
            if (!pdfDir.exists()) {
                pdfDir.mkdirs(); // Create directory if it doesn't exist
            }

            Map map_object = gson.fromJson(createCSVAndDownloadObject, new TypeToken<Map>() {
            }.getType());

            String fileName = (String) map_object.get("fileName");

            File pdfFile = new File(pdfDir, fileName);
            PdfWriter writer = PdfWriter.getInstance(document, new FileOutputStream(pdfFile));

            writer.setPageEvent(new Watermark());

            document.open();

            // Add title and space
            Paragraph space = new Paragraph("\n");

            document.add(space);

            PdfPTable table = createTableWithHeaders();

            Chunk title = new Chunk(fileName + "\n\n\n", new Font(Font.FontFamily.HELVETICA, 14, Font.BOLD, BaseColor.BLACK));

            document.add(title);

            document.add(table);

            document.close();

            notifyDownload(pdfFile, fileName);

        } catch (Exception e) {
            e.printStackTrace();

            Toast.makeText(MainActivity.this, e.toString(), Toast.LENGTH_SHORT).show();

        }
    }

    /**
     * Registers the finished file with DownloadManager so it appears among downloads, is marked
     * for the media scanner and gets a completion notification (the final true).
     */
    private void notifyDownload(File pdfFile, String fileName) {

        DownloadManager downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);

        downloadManager.addCompletedDownload(pdfFile.getName(), pdfFile.getName(), true, "application/pdf", pdfFile.getAbsolutePath(), pdfFile.length(), true);

        Toast.makeText(MainActivity.this, fileName + " is downloaded in your downloads directory.", Toast.LENGTH_SHORT).show();
    }

    /**
     * Takes the column count from the first row and adds every value, row by row, as a centered
     * 12-point cell. The first row is marked as a header, so it repeats at the top of each new
     * page. Example: rows [[Name,Score],[A,9]] give a 2-column table headed Name and Score. An
     * empty array makes get(0) throw, which createPdf reports as a toast.
     */
    private PdfPTable createTableWithHeaders() {

        Map map_object = gson.fromJson(createCSVAndDownloadObject, new TypeToken<Map>() {
        }.getType());

        ArrayList<ArrayList<String>> data_array = (ArrayList<ArrayList<String>>) map_object.get("array");

        int col_length = data_array.get(0).size();

        PdfPTable table = new PdfPTable(col_length);

        Font fontHeader = new Font(Font.FontFamily.HELVETICA, 14, Font.BOLD, BaseColor.BLACK);

        Font fontColumn = new Font(Font.FontFamily.HELVETICA, 12, Font.NORMAL, BaseColor.BLACK);

        Font fontColumnBold = new Font(Font.FontFamily.HELVETICA, 12, Font.BOLD, BaseColor.BLACK);

        for (int i = 0; i < Objects.requireNonNull(data_array).size(); i++) {

            String[] stringArray = new String[data_array.get(i).size()];

            stringArray = data_array.get(i).toArray(stringArray);

            for (String s : stringArray) {
                addCellToTable(table, s, fontColumn);
            }
        }

        table.setHeaderRows(1);

        return table;
    }

    private void addCellToTable(PdfPTable table, String text, Font font) {

        PdfPCell cell = new PdfPCell(new Phrase(text, font));

        cell.setHorizontalAlignment(Element.ALIGN_CENTER);

        table.addCell(cell);

    }

    /**
     * Writes the app name in 60-point light gray, rotated 45 degrees at fixed page coordinates, at
     * the end of every page. getDirectContentUnder draws beneath the page content, so the table
     * text stays on top of it.
     */
    public class Watermark extends PdfPageEventHelper {

        BaseColor customLighterGray = new BaseColor(214, 212, 212);

        protected Phrase watermark = new Phrase(getString(R.string.app_name), new Font(Font.FontFamily.HELVETICA, 60, Font.NORMAL, customLighterGray));

        @Override
        public void onEndPage(PdfWriter writer, Document document) {
            super.onEndPage(writer, document);

            ColumnText.showTextAligned(writer.getDirectContentUnder(), Element.ALIGN_CENTER, watermark, 298, 421, 45);

        }
    }

    /**
     * Renders the stored "htmlDocument" string in an offscreen WebView and, once it has loaded,
     * hands it to the print service under "fileName". The WebView must be created on the UI
     * thread, hence runOnUiThread, and printing waits for onPageFinished because the print adapter
     * needs the loaded content.
     */
    private void doWebViewPrint() {

        Map map_object = gson.fromJson(createCSVAndDownloadObject, new TypeToken<Map>(){}.getType());

        final String fileName = (String) map_object.get("fileName");

        final String htmlDocument = (String) map_object.get("htmlDocument");

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                WebView webView = new WebView(MainActivity.this);
                webView.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        return false;
                    }

                    public void onPageFinished(WebView view, String url) {
                        Log.i(TAG, "page finished loading " + url);
                        createWebPrintJob(view, fileName);
                    }

                });

                // With a null base URL the document loads with about:blank as its base.
                webView.loadDataWithBaseURL(null, htmlDocument, "text/HTML", "UTF-8", null);

            }
        });

    }

    /**
     * PrintManager opens the system print dialog, where the user can save as PDF; default
     * attributes leave page size and margins to that dialog.
     */
    private void createWebPrintJob(WebView webView, String fileName) {

        PrintManager printManager = (PrintManager) getSystemService(Context.PRINT_SERVICE);

        PrintDocumentAdapter printAdapter = webView.createPrintDocumentAdapter(fileName);

        PrintAttributes.Builder builder = new PrintAttributes.Builder();

        printManager.print(fileName, printAdapter, builder.build());
    }

    public class WebAppInterface {

        TextView tvUpload, tvValue;

        Button btnClose;

        Context mContext;

        /**
         * Shows a full-screen, non-cancellable progress dialog for one file, then starts the S3
         * download. Downloads kept in the app need a logged-in user, since the stored id names
         * their folder. When client_user_id is "null" and the type isn't "external", the dialog
         * closes with a session message instead.
         */
        public void openProgressDialog(final String file_name, String downloadType, final Map map, final String original_file_name) {

            final Dialog dialog = new Dialog(MainActivity.this, R.style.AppTheme);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(false);
            dialog.setContentView(R.layout.layout_upload_dialog);

            tvUpload = dialog.findViewById(R.id.tvUpload);

            tvUpload.setText("Downloading File...");

            btnClose = dialog.findViewById(R.id.btnClose);

            //////////////////////////////// Create UI
            LinearLayout llMain = dialog.findViewById(R.id.llMain);

            View fileRowView = LayoutInflater.from(MainActivity.this).inflate(R.layout.layout_text_view, llMain, false);

            AppCompatTextView tvFileName = fileRowView.findViewById(R.id.tvFileName);

            tvValue = fileRowView.findViewById(R.id.tvValue);

            llMain.addView(fileRowView);

            tvFileName.setText(original_file_name);

            // Because the dialog isn't cancellable, this button is its only way to close.
            btnClose.setOnClickListener(view -> dialog.dismiss());

            dialog.show();

            // Read again from preferences rather than the outer field, so a login since init is
            // seen.
            String client_user_id = sharedPreferences.getString("client_user_id", "null");

            if (client_user_id.equalsIgnoreCase("null") && !downloadType.equalsIgnoreCase("external")) {

                showToast("Your session has expired, please login again to download offline." );

                dialog.dismiss();

            } else {

                downloadFromS3(file_name, map, downloadType, original_file_name);
            }
        }
        /**
         * Same flow as openProgressDialog, but the dialog drives downloadFromAzure with the Azure
         * credentials map.
         */
        public  void openProgressDialogAZ(final String file_name, String downloadType, final Map azure_credentials, final String original_file_name) {

            final Dialog dialog = new Dialog(MainActivity.this, R.style.AppTheme);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(false);
            dialog.setContentView(R.layout.layout_upload_dialog);

            tvUpload = dialog.findViewById(R.id.tvUpload);

            tvUpload.setText("Downloading File...");

            btnClose = dialog.findViewById(R.id.btnClose);

            //////////////////////////////// Create UI
            LinearLayout llMain = dialog.findViewById(R.id.llMain);

            View fileRowView = LayoutInflater.from(MainActivity.this).inflate(R.layout.layout_text_view, llMain, false);

            AppCompatTextView tvFileName = fileRowView.findViewById(R.id.tvFileName);

            tvValue = fileRowView.findViewById(R.id.tvValue);

            llMain.addView(fileRowView);

            tvFileName.setText(original_file_name);

            btnClose.setOnClickListener(view -> dialog.dismiss());

            dialog.show();

            String client_user_id = sharedPreferences.getString("client_user_id", "null");

            if (client_user_id.equalsIgnoreCase("null") && !downloadType.equalsIgnoreCase("external")) {

                showToast("Your session has expired, please login again to download offline." );

                dialog.dismiss();

            } else {

                downloadFromAzure(file_name, azure_credentials, downloadType, original_file_name);

            }

        }

        /**
         * Builds an S3 client from the page's map (key, secret, region, retry count and timeouts)
         * and downloads the object at "path" in "bucket" with TransferUtility, reporting progress
         * to the dialog. The numeric settings must arrive as JSON strings such as "3", because
         * Gson reads JSON numbers as Double and the String cast would then fail.
         */
        public void downloadFromS3(String file_name, Map map_object, String download_type, String original_file_name) {

            AWSMobileClient.getInstance().initialize(MainActivity.this).execute();

            String bucket = (String) map_object.get("bucket");

            String path = (String) map_object.get("path");
            // Decodes in a fixed order: "+" becomes a space first, then "%2B" becomes a literal
            // "+". Example: "Unit+1%2B2.pdf" becomes "Unit 1+2.pdf"; in the other order the
            // restored "+" would also turn into a space.
            path = path.replace("+", " ").replace("%2B", "+");

            String key_s3 = (String) map_object.get("key");
            String secret_key_s3 = (String) map_object.get("secret");
            String region = (String) map_object.get("region");

            int max_error_retry = Integer.parseInt((String) Objects.requireNonNull(map_object.get("max_error_retry")));
            int connection_timeout = Integer.parseInt((String) Objects.requireNonNull(map_object.get("connection_timeout")));
            int socket_timeout = Integer.parseInt((String) Objects.requireNonNull(map_object.get("socket_timeout")));

            ClientConfiguration clientConfig = new ClientConfiguration();

            // ClientConfiguration takes both timeouts in milliseconds.
            clientConfig.setMaxErrorRetry(max_error_retry);
            clientConfig.setConnectionTimeout(connection_timeout);
            clientConfig.setSocketTimeout(socket_timeout);

            // The key and secret sent by the page are used directly as static credentials for this
            // client.
            BasicAWSCredentials credentials = new BasicAWSCredentials(key_s3, secret_key_s3);

            AmazonS3Client s3Client = new AmazonS3Client(credentials, clientConfig);

            // Regions.fromName needs a region name such as "ap-south-1" and throws
            // IllegalArgumentException for anything else.
            s3Client.setRegion(Region.getRegion(Regions.fromName(region)));

            final TransferUtilityOptions options = new TransferUtilityOptions();

            // One transfer thread runs downloads one at a time; 30000 ms is how often the transfer
            // service checks whether it still has work.
            options.setTransferThreadPoolSize(1);

            options.setTransferServiceCheckTimeInterval(30000);

            // Create an instance of TransferUtility

            TransferUtility transferUtility = TransferUtility.builder()
                    .context(getApplicationContext())
                    .s3Client(s3Client)
                    .transferUtilityOptions(options)
                    .defaultBucket(bucket)
                    .build();

            // Before the transfer starts, records the display name under the stored file name, and
            // the course name under the course id, in the shared preferences file.
            SharedPreferences.Editor editor = sharedPreferences.edit();

            editor.putString(file_name, original_file_name);

            if (is_course_global.equalsIgnoreCase("true")) {

                editor.putString(course_id_global, course_name_global);
            }

            editor.apply();

            String client_user_id = sharedPreferences.getString("client_user_id", "null");

            final TransferObserver observer;

            if (download_type.equalsIgnoreCase("inapp")) {

                // In-app downloads go to <files>/<user>/<file_name>. External ones go to public
                // Downloads, named by the cleaned display name followed by file_name. Example:
                // "notes/Ch1.pdf?v=2" and "abc" give "Ch1.pdfabc".
                File file = new File(mContext.getFilesDir() + "/" + client_user_id + "/");

                // download returns its observer at once; the transfer itself runs in the
                // TransferUtility service.
                observer = transferUtility.download(path,new File(file, file_name));

            } else if (download_type.equalsIgnoreCase("external")) {

                File pdfDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "");

                String original_file_name_safe = getSafeFileNameFromUrl(original_file_name);

                observer = transferUtility.download(path, new File(pdfDir, original_file_name_safe + file_name));

            } else {

                observer = null;
            }

            observer.setTransferListener(new TransferListener() {
                @Override
                public void onStateChanged(int id, TransferState state) {
                    // Only COMPLETED changes the dialog; other states such as WAITING or
                    // IN_PROGRESS are ignored here.
                    if (TransferState.COMPLETED == state) {

                        btnClose.setVisibility(View.VISIBLE);
                        tvUpload.setText("Download Completed");
                        Toast.makeText(mContext, "Download Complete", Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {

                    // The percentage is truncated: 512 of 2048 bytes shows "25%", and 2047 of 2048
                    // shows "99%" rather than rounding up.
                    float percentDonef = ((float) bytesCurrent / (float) bytesTotal) * 100;
                    int percentDone = (int) percentDonef;

                    tvValue.setText(percentDone + "%");

                }

                @Override
                public void onError(int id, Exception ex) {

                    btnClose.setVisibility(View.VISIBLE);
                    Toast.makeText(mContext, ex.toString(),Toast.LENGTH_LONG).show();

                    Log.d("download_url", ex.toString());
                }

            });
        }

        /**
         * Keeps the same preference records as downloadFromS3, then downloads blob "blobPath" from
         * "containerName" with the connection string through AzureBlobDownloader. Its progress,
         * completion and error callbacks update the dialog.
         */
        public void downloadFromAzure(String file_name, Map map_object, String download_type, String original_file_name) {

            SharedPreferences.Editor editor = sharedPreferences.edit();

            editor.putString(file_name, original_file_name);

            if (is_course_global.equalsIgnoreCase("true")) {

                editor.putString(course_id_global, course_name_global);
            }

            editor.apply();

            Log.d("original_file_name" , file_name);
            Log.d("original_file_name" , original_file_name);

            File file = null;

            String client_user_id = sharedPreferences.getString("client_user_id", "null");

            if (download_type.equalsIgnoreCase("inapp")) {

                file = new File(mContext.getFilesDir() + "/" + client_user_id + "/");

            } else if (download_type.equalsIgnoreCase("external")) {

                file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "");
            }

            String connection_string = (String) map_object.get("connectionString");
            String container_name = (String) map_object.get("containerName");
            String blob_file_name = (String) map_object.get("blobPath");

            AzureBlobDownloader downloader = new AzureBlobDownloader(
                    connection_string,
                    new AzureBlobDownloader.DownloadProgressCallback() {
                        @Override
                        public void onProgressChanged(long bytesCurrent, long bytesTotal) {
                            // Print values for debugging
                            Log.d("DownloadProgress", "Current bytes: " + bytesCurrent + ", Total bytes: " + bytesTotal);

                            if (bytesTotal <= 0) {
                                Log.e("DownloadProgress", "Total bytes is 0 or negative!");
                                return; // Prevent division by zero
                            }

                            // Example: 1 of 3 bytes rounds 33.3 to 33, 2 of 3 rounds 66.7 to 67,
                            // and any count at or past the total shows 100.
                            int percentDone;
                            if (bytesCurrent >= bytesTotal) {
                                percentDone = 100; // If bytesCurrent is greater than or equal to bytesTotal, set to 100%
                            } else {
                                // Calculate percentage normally if bytesCurrent is less than bytesTotal
                                double percentDoubleHigh = (bytesCurrent * 100.0) / bytesTotal;
                                percentDone = (int) Math.round(percentDoubleHigh);
                            }

                            Log.d("DownloadProgress", "Calculated percentage: " + percentDone);


                            // Views may only be changed on the UI thread, so the text update is
                            // posted there.
                            MainActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    tvValue.setText(percentDone + "%"); // Update UI with percentage
                                }
                            });
                        }
                    },
                    new AzureBlobDownloader.DownloadCompletionCallback() {
                        @Override
                        public void onDownloadComplete() {

                            MainActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    btnClose.setVisibility(View.VISIBLE);
                                    tvUpload.setText("Download Completed");
                                    Toast.makeText(mContext, "Download Complete", Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    },
                    new AzureBlobDownloader.DownloadErrorCallback() {
                        @Override
                        public void onError(Exception ex) {

                            MainActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    btnClose.setVisibility(View.VISIBLE);
                                    Toast.makeText(mContext, ex.toString(),Toast.LENGTH_LONG).show();
                                    Log.d("download_url", ex.toString());
                                }
                            });
                        }
                    }
            );

            // Only "inapp" and "external" start a transfer; any other type builds the downloader
            // but downloads nothing.
            if (download_type.equalsIgnoreCase("inapp")) {

                downloader.downloadFile(container_name, blob_file_name, new File(file, file_name));

            } else if (download_type.equalsIgnoreCase("external")) {

                String original_file_name_safe = getSafeFileNameFromUrl(original_file_name);

                downloader.downloadFile(container_name, blob_file_name, new File(file, original_file_name_safe + file_name));
            }
        }

        /**
         * Reduces a path or URL to a usable file name: the last path segment without its query,
         * cleaned by sanitizeFilename. A null or empty input falls back to "download".
         */
        public String getSafeFileNameFromUrl(String fileUrl) {
            // Extract the filename from the URL
            String filename = extractFilename(fileUrl);

            if (filename == null) {
                return "download"; // Default name if extraction fails
            }

            // Sanitize the filename to remove illegal characters
            return sanitizeFilename(filename);
        }

        /**
         * Returns the text after the last "/" up to the first "?". Example:
         * "dir/sub/report.pdf?v=2" gives "report.pdf". Input with no slash is kept whole apart
         * from its query, and input ending in "/" gives an empty string.
         */
        public String extractFilename(String urlString) {
            if (urlString == null || urlString.isEmpty()) {
                return null;
            }

            // Keep only the part after the last slash
            int protocolIndex = urlString.lastIndexOf('/');
            if (protocolIndex >= 0) {
                urlString = urlString.substring(protocolIndex + 1);
            }

            // Remove query parameters
            int queryIndex = urlString.indexOf('?');
            if (queryIndex >= 0) {
                urlString = urlString.substring(0, queryIndex);
            }
            return urlString;
        }

        /**
         * Replaces \ / : * ? " < > | with underscores, strips leading and trailing dots and
         * surrounding spaces, and caps the length at 255. Example: "..my:file?.pdf.." becomes
         * "..my_file_.pdf.." and then "my_file_.pdf". A result that ends up empty becomes
         * "download".
         */
        public String sanitizeFilename(String filename) {
            if (filename == null || filename.isEmpty()) {
                return "download"; // Default name for empty or null filenames
            }

            // Define illegal characters for cross-platform compatibility (excluding space)
            String illegalCharsRegex = "[\\\\/:*?\"<>|]"; // No space here

            // Replace illegal characters with an underscore
            String sanitized = filename.replaceAll(illegalCharsRegex, "_");

            // Strip leading/trailing dots, then trim spaces
            sanitized = sanitized.replaceAll("^\\.+", "").replaceAll("\\.+$", "").trim();

            // Trim leading and trailing spaces *after* replacing illegal characters
            sanitized = sanitized.trim();

            // Truncate if necessary
            int maxLength = 255;
            // The cap counts UTF-16 characters, not bytes.
            if (sanitized.length() > maxLength) {
                sanitized = sanitized.substring(0, maxLength);
            }

            // Check for names made only of dots after sanitization
            if (sanitized.isEmpty() || Pattern.matches("^\\.*$", sanitized)) {
                return "download"; // Return default name again if necessary
            }


            return sanitized;
        }

        /**
         * mContext serves toasts, file directories and permission requests;
         * askContactPermissionAndFetch casts it to Activity, so it must be one.
         */
        WebAppInterface(Context mContext) {

            this.mContext = mContext;

        }

        @JavascriptInterface
        public void showToast(String toast) {

            Toast.makeText(mContext, toast, Toast.LENGTH_SHORT).show();
        }

        @JavascriptInterface
        public void signInWithGoogle(String GoogleSignInData) {

            // Expects {"clientId": ...}; a missing clientId makes requireNonNull throw
            // NullPointerException before any screen opens.
            Map map_object = gson.fromJson(GoogleSignInData, new TypeToken<Map>() {}.getType());

            String clientId = (String) map_object.get("clientId");

            // Asks for email, profile, account id and an ID token for the page's client id. The
            // sign-in screen's result returns through signInResultLauncher to handleSignInResult.
            GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestEmail()
                    .requestProfile()
                    .requestId()
                    .requestIdToken(Objects.requireNonNull(clientId))
                    .build();

            mGoogleSignInClient = GoogleSignIn.getClient(mContext, gso);

            Intent signInIntent = mGoogleSignInClient.getSignInIntent();

            signInResultLauncher.launch(signInIntent);
        }

        @JavascriptInterface
        public void signOutFromGoogle(String GoogleSignInData) {

            Map map_object = gson.fromJson(GoogleSignInData, new TypeToken<Map>() {}.getType());

            String clientId = (String) map_object.get("clientId");

            GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestEmail()
                    .requestProfile()
                    .requestId()
                    .requestIdToken(Objects.requireNonNull(clientId))
                    .build();

            // A client built with the same options signs out the account that signInWithGoogle
            // signed in; the page gets no callback.
            mGoogleSignInClient = GoogleSignIn.getClient(mContext, gso);

            mGoogleSignInClient.signOut()
                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {

                        }
                    });
        }

        @JavascriptInterface
        public void askForAppReview() {

            // Requests a ReviewInfo, then launches the in-app rating flow with it. Play decides
            // whether the prompt actually appears, and the page gets no result either way.
            ReviewManager manager = ReviewManagerFactory.create(mContext);

            Task<ReviewInfo> request = manager.requestReviewFlow();

            request.addOnCompleteListener(task -> {

                if (task.isSuccessful()) {

                    // We got the ReviewInfo object
                    ReviewInfo reviewInfo = task.getResult();

                    Task<Void> flow = manager.launchReviewFlow(MainActivity.this, reviewInfo);

                    flow.addOnCompleteListener(task2 -> {

                    });

                } else {

                    // There was some problem, read the error code.
                    ((ReviewException) task.getException()).getErrorCode();

                }
            });

        }

        @JavascriptInterface
        public void fetchContact()  {

            // Runs the same ContactLoader that a grant of request code 101 runs, without checking
            // READ_CONTACTS here.
            ContactLoader  contactLoader =  new ContactLoader();

            contactLoader.execute();
        }

        @JavascriptInterface
        public String checkContactPermission()  {

            String READ_CONTACTS = Manifest.permission.READ_CONTACTS;

            String[] PERMISSIONS = {READ_CONTACTS};

            // Returns "true" or "false" as text, since bridge methods hand strings back to the
            // page.
            Boolean allowed = hasPermissions(mContext, PERMISSIONS);

            if (allowed) {

                return "true";

            } else {

                return "false";

            }

        }

        @JavascriptInterface
        public void askContactPermissionAndFetch()  {

            String READ_CONTACTS = Manifest.permission.READ_CONTACTS;

            String[] PERMISSIONS = {READ_CONTACTS};

            // The grant or denial comes back to onRequestPermissionsResult under
            // RESULT_PICK_CONTACT (101), where a grant opens the page's loader and starts
            // ContactLoader.
            ActivityCompat.requestPermissions((Activity) mContext, PERMISSIONS, RESULT_PICK_CONTACT);

        }

        @JavascriptInterface
        public void startRazorpayPayment(String rzrpayPaymentData) {

            Map map_object = gson.fromJson(rzrpayPaymentData, new TypeToken<Map>() {
            }.getType());

            // Kept on the activity so onPaymentSuccess can tell the page which fee was paid.
            user_fee_id = (String) map_object.get("user_fee_id");

            String which_app = (String) map_object.get("which_app");

            Checkout checkout = new Checkout();

            checkout.setKeyID((String) map_object.get("key_id"));

            checkout.setImage(R.drawable.app_icon);

            String app_name = getResources().getString(R.string.app_name);

            // amount is a decimal string in the main currency unit. Multiplying by 100 gives the
            // smallest unit that Checkout expects: "499.50" becomes 49950.0.
            float price = Float.parseFloat((String) Objects.requireNonNull(map_object.get("amount")));

            try {

                JSONObject options = new JSONObject();

                options.put("amount", price * 100);

                options.put("currency", (String) map_object.get("currency_code"));

                options.put("name", app_name);

                options.put("contact", "0000000000");

                options.put("description", (String) map_object.get("description"));

                options.put("order_id", (String) map_object.get("order_id"));

                // account_id, taken from "fee_account_id", is added only when which_app matches
                // the literal here.
                if (which_app.equalsIgnoreCase("ingenium")) {

                    options.put("account_id", (String) map_object.get("fee_account_id"));
                }

                // Checkout opens with this activity, so the payment result goes to its listener
                // methods. A JSONException from building the options or an open failure is only
                // logged.
                checkout.open(MainActivity.this, options);

            } catch (Exception e) {
                Log.e("TAG", "Error in starting Razorpay Checkout", e);
            }

        }

        @JavascriptInterface
        public void viewOfflineData(final String ShowOrHideWebView) {

            // Posted to the WebView so the view changes in showOfflineData run on the UI thread.
            mWebView.post(new Runnable() {
                @Override
                public void run() {

                    showOfflineData();

                }
            });
        }

        @JavascriptInterface
        public void setIsRedirectExternal(String isRedirectExternal) {

            // Any value other than "false", in any letter case, turns external redirects back on.
            if (isRedirectExternal.equalsIgnoreCase("false")) {

                isExternalRedirect = false;

            } else {

                isExternalRedirect = true;

            }
        }

        @JavascriptInterface
        public String checkNotificationAllowed() {

            int notificationManagerCompat = ContextCompat.checkSelfPermission(mContext, Manifest.permission.POST_NOTIFICATIONS);

            if (notificationManagerCompat == PackageManager.PERMISSION_GRANTED) {

                return "true";

            } else {

                return "false";

            }
        }

        @JavascriptInterface
        public void getNotificationPermission() {

            // Below API 33 notifications need no runtime permission, so the app's settings page
            // opens instead, where they can be turned off or on.
            if (Build.VERSION.SDK_INT > 32) {

                if (!MainActivity.this.shouldShowRequestPermissionRationale("112")) {

                    try {

                        if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {

                            ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.POST_NOTIFICATIONS}, 34);

                        }

                    } catch (Exception e) {

                    }
                }

            } else {

                openAppSettings();
            }
        }

        @JavascriptInterface
        public void getScannerPermission() {

            // The scanner opens at once when CAMERA is granted. Otherwise the request goes out
            // under code 43, and a grant there calls the same window.showScanner.
            if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {

                mWebView.post(new Runnable() {
                    @Override
                    public void run() {
                        mWebView.evaluateJavascript("window.showScanner(); ", null);
                    }
                });

            } else {

                ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.CAMERA}, 43);
            }
        }

        @JavascriptInterface
        public void setScreenOrientation(final String orientation) {

            // Applies the orientation after 500 ms on the main thread. "portrait" and "landscape",
            // in any case, follow the sensor within that orientation, and anything else releases
            // the lock.
            Handler m_handler = new Handler(Looper.getMainLooper());

            m_handler.postDelayed(() -> {

                if (orientation.equalsIgnoreCase("portrait")) {

                    setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);

                } else if (orientation.equalsIgnoreCase("landscape")) {

                    setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);

                } else {

                    setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                }

            }, 500);
        }

        @JavascriptInterface
        public void saveClientUserId(String client_user_id) {

            SharedPreferences.Editor editor = sharedPreferences.edit();

            editor.putString("client_user_id", client_user_id);

            // apply writes to disk asynchronously, but reads through the same SharedPreferences
            // object see the new value at once.
            editor.apply();

        }

        @JavascriptInterface
        public void removeClientUserId() {

            SharedPreferences.Editor editor = sharedPreferences.edit();

            // Stores the same "null" marker that the default read gives, so downloads kept in the
            // app are refused until the next login.
            editor.putString("client_user_id", "null");

            editor.apply();

        }

        @JavascriptInterface
        public void share(String title, String stringToShare) {

            Intent shareIntent = new Intent(Intent.ACTION_SEND);

            shareIntent.setType("text/plain");

            shareIntent.putExtra(Intent.EXTRA_SUBJECT, title);

            shareIntent.putExtra(Intent.EXTRA_TEXT, stringToShare);

            // The plain-text ACTION_SEND goes through a chooser titled with the same title.
            startActivity(Intent.createChooser(shareIntent, title));
        }

        @JavascriptInterface
        public void copyToClipboard(String stringToCopy) {

            ClipboardManager clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);

            clipboardManager.setPrimaryClip(ClipData.newPlainText("Copy", stringToCopy));

        }

        @JavascriptInterface
        public void subscribeForNotification(String topics_stringified) {

            // Deletes the messaging token first, and subscribes to each topic in the page's JSON
            // array only after that completes, whether or not deletion succeeded. Example:
            // ["news","batch7"] subscribes to both topics.
            FirebaseMessaging.getInstance().deleteToken().addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(@NonNull Task<Void> task) {

                    ArrayList<String> topics_array = gson.fromJson(topics_stringified, new TypeToken<ArrayList<String>>() {
                    }.getType());

                    for (int i = 0; i < topics_array.size(); i++) {

                        FirebaseMessaging.getInstance().subscribeToTopic(topics_array.get(i));
                    }
                }
            });
        }

        @JavascriptInterface
        public void unsubscribeForNotification() {

            // Deleting the token is the only step; topics are not unsubscribed one by one.
            FirebaseMessaging.getInstance().deleteToken().addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(@NonNull Task<Void> task) {

                }
            });
        }

        @JavascriptInterface
        public void disableScreenshot() {

            // FLAG_SECURE blocks screenshots and screen recording of this window. Window flags
            // must change on the UI thread, hence the main-looper Handler.
            Handler mHandler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {

                    getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                            WindowManager.LayoutParams.FLAG_SECURE);
                }
            };

            mHandler.sendEmptyMessage(1);
        }

        @JavascriptInterface
        public void enableScreenshot() {

            Handler mHandler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {

                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
                }
            };

            mHandler.sendEmptyMessage(1);
        }

        @JavascriptInterface
        public void askAndroidToCheckOfflineAvailability(String filesArray_stringified) {

            // Refreshes the outer client_user_id first, because both expiry checks build their
            // paths from it.
            client_user_id = sharedPreferences.getString("client_user_id", "null");

            checkOfflineDataAvailabilityLibrary();

            checkOfflineDataAvailabilityCourse();

        }

        @JavascriptInterface
        public String checkOfflineAvailability(String filesArray) {

            Log.d("filesArray_stringified", filesArray);

            // Returns, as a JSON array, the names from the page's list that exist under
            // <files>/<user>/. Example: ["a.mp4","b.pdf"] with only a.mp4 present returns
            // ["a.mp4"].
            ArrayList<String> filesArrayArrayList = gson.fromJson(filesArray, new TypeToken<ArrayList<String>>() {
            }.getType());

            ArrayList<String> searchedFiles = new ArrayList<String>();

            String client_user_id = sharedPreferences.getString("client_user_id", "null");

            for (int i = 0; i < filesArrayArrayList.size(); i++) {

                // Names are joined to the user folder as given, so they may include subfolder
                // segments such as Library/.
                File fileToSearch = new File(mContext.getFilesDir() + "/" + client_user_id + "/" + filesArrayArrayList.get(i));

                if (fileToSearch.exists()) {

                    searchedFiles.add(filesArrayArrayList.get(i));

                }
            }

            return gson.toJson(searchedFiles);

        }

        @JavascriptInterface
        public void deleteOfflineFile(String fileName) {

            String client_user_id = sharedPreferences.getString("client_user_id", "null");

            File fileToDelete = new File(mContext.getFilesDir() + "/" + client_user_id + "/" + fileName);

            // Names that resolve outside the user's offline folder are ignored, and only an
            // existing file triggers the confirmation toast.
            if (!isInOfflineFolder(fileToDelete, client_user_id)) {
                return;
            }

            if (fileToDelete.exists()) {

                fileToDelete.delete();

                Toast.makeText(mContext, "Offline file deleted.", Toast.LENGTH_SHORT).show();

            } else {

                fileToDelete.delete();

            }

        }

        @JavascriptInterface
        public void playOfflineFile(String fileName) {

            String client_user_id = sharedPreferences.getString("client_user_id", "null");

            // An existing file is opened in ActivityExoPlayerLatest by absolute path with the tag
            // "studybin"; otherwise the user is told it is missing.
            File fileToPlay = new File(mContext.getFilesDir() + "/" + client_user_id + "/" + fileName);

            if (fileToPlay.exists()) {

                Toast.makeText(mContext, "Playing offline", Toast.LENGTH_SHORT).show();

                Intent i = ActivityExoPlayerLatest.getStartIntent(mContext, fileToPlay.getAbsolutePath(), "studybin");

                startActivity(i);

            } else {

                Toast.makeText(mContext, "File does not exist.", Toast.LENGTH_SHORT).show();

            }

        }

        @JavascriptInterface
        public void convertHtmlToPDFAndDownload(String createCSVAndDownloadObj) {

            createCSVAndDownloadObject = createCSVAndDownloadObj;

            // From API 33 the print starts at once. Earlier levels go through
            // requestReadAndWritePermissions with code 13, and a grant resumes doWebViewPrint from
            // onRequestPermissionsResult.
            if (Build.VERSION.SDK_INT >= 33) {

                doWebViewPrint();

            } else {

                if (requestReadAndWritePermissions(13)) {

                    doWebViewPrint();
                }

            }

        }

        @JavascriptInterface
        public void createCSVAndDownload(String createCSVAndDownloadObj) {

            createCSVAndDownloadObject = createCSVAndDownloadObj;

            // Same pattern with code 11: the CSV is written now if storage access is already
            // granted, or after the prompt otherwise.
            if (Build.VERSION.SDK_INT >= 33) {

                downloadCSVAfterPermission();

            } else {

                if (requestReadAndWritePermissions(11)) {

                    downloadCSVAfterPermission();

                }
            }

        }

        @JavascriptInterface
        public void convertCSVToPdfAndDownload(String createCSVAndDownloadObj) {

            createCSVAndDownloadObject = createCSVAndDownloadObj;

            // Same pattern with code 12 for the table PDF built by createPdf.
            if (Build.VERSION.SDK_INT >= 33) {

                createPdf();

            } else {

                if (requestReadAndWritePermissions(12)) {

                    createPdf();
                }

            }

        }

        @JavascriptInterface
        public void downloadFile(String download_url) {

            // Parses the page's download request into the *_global fields, then asks the user to
            // confirm on the main thread. "isCourse" must be present, since equalsIgnoreCase is
            // called on it directly.
            final Map map_object = gson.fromJson(download_url, new TypeToken<Map>() {
            }.getType());

            is_course_global = (String) map_object.get("isCourse");

            if (is_course_global.equalsIgnoreCase("true")) {

                course_id_global = (String) map_object.get("courseId");
                course_name_global = (String) map_object.get("courseName");

            }

            file_name_global = (String) map_object.get("fileName");

            original_file_name_global = (String) map_object.get("originalFileName");

            download_type_global = (String) map_object.get("downloadType");

            // Dialogs must be built on the main thread and bridge calls don't run there, so the
            // work goes through a main-looper Handler message.
            Handler m_handler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {

                    // The nested "awsCredentials" object arrives from Gson as a Map and is stored
                    // for openProgressDialog or the code-123 resume.
                    awsCredentialsWithBucketConfig_global = (Map) map_object.get("awsCredentials");

                    AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);

                    if (download_type_global.equalsIgnoreCase("inapp")) {

                        builder.setMessage("File will be downloaded internally, you can view it offline form application. Are you sure?");

                    } else {

                        builder.setMessage("File will be downloaded in your downloads directory. Are you sure?");
                    }

                    builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                            int permissionCheck = ContextCompat.checkSelfPermission(mContext,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE);

                            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {

                                // From API 33 WRITE_EXTERNAL_STORAGE is no longer granted, so the
                                // download starts without asking for it.
                                if (Build.VERSION.SDK_INT >= 33) {

                                    openProgressDialog(file_name_global, download_type_global, awsCredentialsWithBucketConfig_global, original_file_name_global);

                                } else {

                                    // Below API 33 the download waits for request code 123, and
                                    // onRequestPermissionsResult restarts it from the stored
                                    // globals.
                                    ActivityCompat.requestPermissions((MainActivity) mContext,
                                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                            123);

                                }

                            } else {

                                openProgressDialog(file_name_global, download_type_global, awsCredentialsWithBucketConfig_global, original_file_name_global);

                            }

                            dialog.dismiss();
                        }
                    });

                    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });

                    final AlertDialog dialog = builder.create();

                    dialog.setOnShowListener( new DialogInterface.OnShowListener() {
                        @Override
                        public void onShow(DialogInterface arg0) {
                            // getButton returns null until the dialog is shown, so the button
                            // colors are set in the show listener.
                            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(mContext.getResources().getColor(R.color.colorAccent));
                            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(mContext.getResources().getColor(R.color.colorAccent));
                        }
                    });

                    dialog.show();

                }
            };

            m_handler.sendEmptyMessage(1);

        }

        /**
         * Azure version of downloadFile: the same globals and confirmation, with
         * "azureCredentials" and request code 124 leading to openProgressDialogAZ.
         */
        @JavascriptInterface
        public void downloadFileAZ(String download_url) {

            Log.d("download_url", download_url);

            final Map map_object = gson.fromJson(download_url, new TypeToken<Map>() {}.getType());

            is_course_global = (String) map_object.get("isCourse");

            if (is_course_global.equalsIgnoreCase("true")) {

                course_id_global = (String) map_object.get("courseId");
                course_name_global = (String) map_object.get("courseName");

            }

            file_name_global = (String) map_object.get("fileName");

            original_file_name_global = (String) map_object.get("originalFileName");

            download_type_global = (String) map_object.get("downloadType");

            Handler m_handler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {

                    azureCredentials_global = (Map) map_object.get("azureCredentials");

                    AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);

                    if (download_type_global.equalsIgnoreCase("inapp")) {

                        builder.setMessage("File will be downloaded internally, you can view it offline form application. Are you sure?");

                    } else {

                        builder.setMessage("File will be downloaded in your downloads directory. Are you sure?");
                    }

                    builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                            int permissionCheck = ContextCompat.checkSelfPermission(mContext,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE);

                            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {

                                if (Build.VERSION.SDK_INT >= 33) {

                                    openProgressDialogAZ(file_name_global, download_type_global, azureCredentials_global, original_file_name_global);

                                } else {

                                    ActivityCompat.requestPermissions((MainActivity) mContext,
                                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                            124);

                                }

                            } else {

                                openProgressDialogAZ(file_name_global, download_type_global, azureCredentials_global, original_file_name_global);

                            }

                            dialog.dismiss();
                        }
                    });

                    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });

                    final AlertDialog dialog = builder.create();

                    dialog.setOnShowListener( new DialogInterface.OnShowListener() {
                        @Override
                        public void onShow(DialogInterface arg0) {
                            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(mContext.getResources().getColor(R.color.colorAccent));
                            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(mContext.getResources().getColor(R.color.colorAccent));
                        }
                    });

                    dialog.show();

                }
            };

            m_handler.sendEmptyMessage(1);

        }
    }

    /**
     * Reads contacts with DatabaseAdapter.getData in the background and, in onPostExecute on the
     * UI thread, passes them to window.updateContact. The list is JSON-encoded twice: the first
     * pass gives JSON text, and the second wraps it as a quoted JavaScript string literal, so the
     * page receives a string to parse.
     */
    public class ContactLoader extends AsyncTask<Void, Void, List<SelectUserModel>> {

        @Override
        protected List<SelectUserModel> doInBackground(Void... params) {

            return databaseAdapter.getData();
        }

        @Override
        protected void onPostExecute(List<SelectUserModel> list) {

            // An empty list sends nothing, so the page gets no update call.
            if (!list.isEmpty()) {

                String listString = new Gson().toJson(list);

                Log.d("contacts.example", listString);

                mWebView.post(new Runnable() {
                    @Override
                    public void run() {

                        mWebView.evaluateJavascript("window.updateContact(" + gson.toJson(listString) + "); ", null);

                    }
                });

            }

        }
    }

    /**
     * Asks Play whether an update exists and, when one is available and the immediate type is
     * allowed, starts the full-screen update flow under request code 56. That code differs from
     * file_req_code, so onActivityResult ignores its result.
     */
    public void checkForAppUpdate() {

        appUpdateManager = AppUpdateManagerFactory.create(MainActivity.this);

        Task<AppUpdateInfo> appUpdateInfoTask = appUpdateManager.getAppUpdateInfo();

        int APP_UPDATE_REQ_CODE =56;

        // The listener runs only on success; a failed lookup starts nothing.
        appUpdateInfoTask.addOnSuccessListener(appUpdateInfo -> {

            if(appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
                    && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {

                try {

                    AppUpdateOptions immediateAppUpdateOptions = AppUpdateOptions.newBuilder(AppUpdateType.IMMEDIATE).build();

                    // startUpdateFlowForResult throws SendIntentException when the flow can't be
                    // started, and that is only logged.
                    appUpdateManager.startUpdateFlowForResult(appUpdateInfo, MainActivity.this, immediateAppUpdateOptions, APP_UPDATE_REQ_CODE);

                }
                catch(IntentSender.SendIntentException e) {
                    e.printStackTrace();
                }
            }

        });
    }

    @Override
    public void onPaymentSuccess(String s, PaymentData paymentData) {

        mWebView.post(new Runnable() {
            @Override
            public void run() {

                // Razorpay's payment data is sent as JSON, with the saved user_fee_id, as
                // single-quoted string arguments to window.razorpaySuccess.
                mWebView.evaluateJavascript("window.razorpaySuccess('" + gson.toJson(paymentData) + "', '" + user_fee_id + "'); ", null);

            }
        });
    }

    @Override
    public void onPaymentError(int i, String s, PaymentData paymentData) {

        mWebView.post(new Runnable() {
            @Override
            public void run() {

                // Only the payment data reaches window.razorpayFailure; the error code and
                // description parameters are not passed on.
                mWebView.evaluateJavascript("window.razorpayFailure('" + gson.toJson(paymentData) + "'); ", null);

            }
        });

    }

    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            // getResult throws ApiException for a failed sign-in, which the catch reports to
            // window.googleSingInFailed.
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            // Signed in successfully, show authenticated UI.

            Map map_object = new HashMap();

            // The account fields go into a map, with an empty string for a missing photo URL and
            // the ID token stored under access_token.
            map_object.put("full_name", account.getDisplayName());

            map_object.put("email", account.getEmail());

            map_object.put("google_id", account.getId());

            map_object.put("access_token", account.getIdToken());

            map_object.put("photo_url", account.getPhotoUrl() != null ? account.getPhotoUrl().toString() : "");

            mWebView.post(new Runnable() {
                @Override
                public void run() {

                    // The double encoding makes the argument a JavaScript string:
                    // {"google_id":"7"} becomes "{\"google_id\":\"7\"}", which the page parses
                    // itself.
                    mWebView.evaluateJavascript("window.sendGoogleSignInDataToWeb(" + gson.toJson(gson.toJson(map_object)) + "); ", null);

                }
            });

        }

        catch (ApiException e) {

            // The status code is logged, and the whole exception is serialized by Gson for the
            // page.
            Log.w(TAG, "signInResult:failed code=" + e.getStatusCode());

            mWebView.post(new Runnable() {
                @Override
                public void run() {

                    mWebView.evaluateJavascript("window.googleSingInFailed('" + gson.toJson(e) + "'); ", null);

                }
            });

        }
    }

    /**
     * Handles full-screen video, page permission requests and file choosing. The custom-view
     * fields hold the state to restore when full screen ends.
     */
    public class MyWebChromeClient extends WebChromeClient {

        private int originalSystemVisibility;

        private int originalOrientation;

        private CustomViewCallback customViewCallback;

        private View customView;

        Activity myActivity;

        public MyWebChromeClient(Activity myActivity) {

            this.myActivity = myActivity;
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            // A second show while one view is already up ends full screen instead. Otherwise the
            // system UI flags and requested orientation are saved for onHideCustomView to restore.
            if (this.customView != null) {

                onHideCustomView();

                return;

            } else {

                this.customView = view;

                this.originalSystemVisibility = MainActivity.this.getWindow().getDecorView().getSystemUiVisibility();

                this.originalOrientation = MainActivity.this.getRequestedOrientation();

                this.customViewCallback = callback;

                ((FrameLayout) MainActivity.this.getWindow().getDecorView()).addView(this.customView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

                // These flags hide the status and navigation bars and lay content out behind them;
                // IMMERSIVE lets a swipe bring the bars back.
                MainActivity.this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE);

            }
        }

        @Override
        public void onHideCustomView() {

            ((FrameLayout) MainActivity.this.getWindow().getDecorView()).removeView(this.customView);

            // Clearing customView lets the next onShowCustomView enter full screen again;
            // onCustomViewHidden tells WebView that the video has left full screen.
            this.customView = null;

            MainActivity.this.getWindow().getDecorView().setSystemUiVisibility(this.originalSystemVisibility);

            MainActivity.this.setRequestedOrientation(this.originalOrientation);

            this.customViewCallback.onCustomViewHidden();

            this.customViewCallback = null;

        }

        @Override
        public void onPermissionRequest(PermissionRequest request) {

            MainActivity.this.runOnUiThread(new Runnable() {

                @Override
                public void run() {

                    // Only the app's own page gets the camera and microphone.
                    if (isAppUrl(request.getOrigin().toString())) {
                        // Requests such as camera or microphone are decided on the UI thread.
                        // Every requested resource is granted to the app's own origin, and all are
                        // refused for any other origin.
                        request.grant(request.getResources());
                    } else {
                        request.deny();
                    }

                }

            });

        }

        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {

            // Opens a system chooser for the page's file input: a picker for any type, plus photo
            // and video capture entries depending on the accepted types. The callback is stored in
            // file_path and answered in onActivityResult under file_req_code. Returning true tells
            // WebView the request is being handled.
            if (file_permission()) {

                file_path = filePathCallback;

                cam_file_data = null;

                vid_file_data = null;

                boolean allowMultiple = false;

                boolean capture = false;

                Intent videoIntent = null;

                String[] acceptTypes = fileChooserParams.getAcceptTypes();

                // Decide which capture intents to offer from the accepted types
                for (String acceptType : acceptTypes) {

                    for (String type : acceptType.split(", ?+")) {

                        switch (type) {

                            case "*/*":

                                allowMultiple = true;

                                capture = true;

                                break;

                            case "image/*":

                                allowMultiple = true;

                                break;

                            case "video/*":

                                capture = true;

                                break;

                            default:
                                break;
                        }

                    }

                }

                // An empty accept list offers both capture entries.
                if (fileChooserParams.getAcceptTypes().length == 0) {

                    allowMultiple = true;

                    capture = true;
                }

                Intent cameraIntent = null;

                if (allowMultiple) {

                    cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                    // The photo entry is offered only if some app handles image capture, and it is
                    // dropped if its temp file can't be made.
                    if (cameraIntent.resolveActivity(myActivity.getPackageManager()) != null) {

                        File photoFile = null;

                        try {

                            photoFile = create_image();

                            cameraIntent.putExtra("PhotoPath", cam_file_data);

                        } catch (IOException ex) {

                            Log.e(TAG, "Image file creation failed", ex);
                        }

                        if (photoFile != null) {

                            // The "file:" form lets onActivityResult parse it back into a URI and
                            // find the file by path, while the camera app gets a FileProvider URI
                            // under <package>.provider to write to.
                            cam_file_data = "file:" + photoFile.getAbsolutePath();

                            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(myActivity, myActivity.getPackageName() + ".provider", photoFile));

                        } else {

                            cam_file_data = null;

                            cameraIntent = null;

                        }
                    }
                }

                if (capture) {

                    videoIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);

                    // The video entry follows the same rules as the photo entry, with its own temp
                    // file.
                    if (videoIntent.resolveActivity(myActivity.getPackageManager()) != null) {

                        File videoFile = null;

                        try {

                            videoFile = create_video();

                        } catch (IOException ex) {

                            Log.e(TAG, "Video file creation failed", ex);
                        }
                        if (videoFile != null) {

                            vid_file_data = "file:" + videoFile.getAbsolutePath();

                            videoIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(myActivity, myActivity.getPackageName() + ".provider", videoFile));

                        } else {

                            vid_file_data = null;

                            videoIntent = null;

                        }
                    }
                }

                Intent fileIntent = new Intent(Intent.ACTION_GET_CONTENT);

                fileIntent.addCategory(Intent.CATEGORY_OPENABLE);

                fileIntent.setType(file_type);

                Intent[] intentArray;

                if (cameraIntent != null && videoIntent != null) {

                    intentArray = new Intent[]{cameraIntent, videoIntent};

                } else if (cameraIntent != null) {

                    intentArray = new Intent[]{cameraIntent};

                } else if (videoIntent != null) {

                    intentArray = new Intent[]{videoIntent};

                } else {

                    // With no capture entries, the chooser shows only the picker.
                    intentArray = new Intent[0];

                }

                Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);

                chooserIntent.putExtra(Intent.EXTRA_INTENT, fileIntent);

                chooserIntent.putExtra(Intent.EXTRA_TITLE, "File chooser");

                // Capture intents appear as extra chooser entries beside the picker.
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);

                // Started from MainActivity, so the result arrives in its onActivityResult.
                myActivity.startActivityForResult(chooserIntent, file_req_code);

                return true;

            }else {

                return false;
            }
        }

        public boolean file_permission() {

            if (myActivity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_DENIED
                    && myActivity.checkSelfPermission(Manifest.permission_group.CAMERA) != PackageManager.PERMISSION_DENIED) {

                return false;
            }

            ActivityCompat.requestPermissions(myActivity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission_group.CAMERA}, 1);

            return true;
        }

        /**
         * Creates an empty, uniquely named JPEG in the app's external Pictures folder;
         * createTempFile inserts a random part after the prefix. Its zero length is how
         * onActivityResult tells that no photo was taken.
         */
        private File create_image() throws IOException {

            @SuppressLint("SimpleDateFormat") String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());

            String imageFileName = "img_" + timeStamp + "_";

            File storageDir = myActivity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);

            return File.createTempFile(imageFileName, ".jpg", storageDir);

        }

        /**
         * Creates the empty .3gp target for video capture in the same folder.
         */
        private File create_video() throws IOException {

            @SuppressLint("SimpleDateFormat") String timeStamp = new SimpleDateFormat("yyyy_mm_ss").format(new Date());

            String videoFileName = "file_" + timeStamp + "_";

            File storageDir = myActivity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);

            return File.createTempFile(videoFileName, ".3gp", storageDir);

        }

    }

    @Override
    public void onNewIntent(Intent intent) {

        super.onNewIntent(intent);

        // With the activity already running, a notification tap arrives here and runs init again
        // with its URL.
        handleNotificationUrl(intent);
    }

    private void handleNotificationUrl(Intent intent) {

        if (intent != null && intent.hasExtra("url")) {

            String notificationUrl = intent.getStringExtra("url");

            // Loads the "url" extra only when it is non-empty and on the app's own scheme and
            // host; anything else, or no extra at all, loads the app_url string resource.
            if (notificationUrl != null && !notificationUrl.isEmpty() && isAppUrl(notificationUrl)) {

                // Notification clicked, open its url
                init(notificationUrl);

            } else {
                // No valid URL in notification
                init(getString(R.string.app_url));
            }

        } else {
            // No notification or no URL in notification
            init(getString(R.string.app_url));
        }
    }

    private boolean isAppUrl(String url) {

        Uri appUri = Uri.parse(getString(R.string.app_url));

        Uri uri = Uri.parse(url);

        // Compares scheme and host with app_url, ignoring letter case; port, path and query are
        // ignored. Example: a URL that differs only by path or capitals matches, while one on
        // another subdomain or scheme does not. A relative URL has no scheme or host, so it never
        // matches.
        return uri.getScheme() != null && uri.getHost() != null
                && uri.getScheme().equalsIgnoreCase(appUri.getScheme())
                && uri.getHost().equalsIgnoreCase(appUri.getHost());
    }
}
