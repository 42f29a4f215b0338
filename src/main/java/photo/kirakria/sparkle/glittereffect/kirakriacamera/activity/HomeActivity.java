/*
 * Builds the home screen in code: a settings icon, a logo, a native ad, and Camera and Edit
 * buttons that open the camera and single-photo selection screens. On creation it asks for the
 * camera, media or storage, and microphone permissions the device version needs. Denied
 * permissions lead to an explanation dialog that asks again, or to a toast pointing to Settings
 * when Android will no longer prompt. A Play Billing flow for a weekly subscription connects,
 * queries the subscription's details, launches the purchase and acknowledges it; a successful
 * purchase stores remove_ads and recreates the activity.
 */
package photo.kirakria.sparkle.glittereffect.kirakriacamera.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.miui.sdk.ads.MyNativeAd;
import com.pixplicity.easyprefs.library.Prefs;

import java.util.ArrayList;
import java.util.List;

public class HomeActivity extends Activity implements PurchasesUpdatedListener {
    private LinearLayout mainLayout;
    private TextView adTitle;
    private TextView adSubtitle;
    private FrameLayout adContainer;
    /**
     * Queried as a SUBS item in querySkuDetails. Only the first detail returned is used to launch
     * the purchase.
     */
    private static final String SUBSCRIPTION_ID = "com.brmobile.kirakira.weekly";
    private BillingClient billingClient;
    private MyNativeAd myNativeAd;
    private Handler adRefreshHandler;
    private static final long AD_REFRESH_INTERVAL = 60 * 1000; // 1 minute in milliseconds
    /**
     * Checked in onRequestPermissionsResult, so results from requests with other codes are
     * ignored.
     */
    private static final int PERMISSION_REQUEST_CODE = 123;
    /**
     * Used from Android 13 on, where the READ_MEDIA_* permissions take over from broad storage
     * reads.
     */
    private static final String[] REQUIRED_PERMISSIONS = {
            Manifest.permission.CAMERA,
            Manifest.permission.READ_MEDIA_IMAGES,
            Manifest.permission.READ_MEDIA_VIDEO,
            Manifest.permission.READ_MEDIA_AUDIO,
            Manifest.permission.RECORD_AUDIO
    };
    // Android 12 and older know no media permissions, so storage is asked for instead; writing
    // it only up to Android 9, the last version the manifest declares it for.
    private static final String[] STORAGE_PERMISSIONS = {
            Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.RECORD_AUDIO
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Prefs has to be built before setupUI, which writes to it. It uses a private preference
        // file named after the package.
        new Prefs.Builder()
                .setContext(this)
                .setMode(ContextWrapper.MODE_PRIVATE)
                .setPrefsName(getPackageName())
                .setUseDefaultSharedPreference(false)
                .build();
        setupUI();
        checkAndRequestPermissions();
    }

    private void setupUI() {
        mainLayout = new LinearLayout(this);
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        // Drawables are looked up by name at run time through getResourceIdByName, not through
        // generated R ids.
        mainLayout.setBackgroundResource(getResourceIdByName("bg", "drawable"));
        mainLayout.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));

        // 设置顶部 logo
        ImageView logo = new ImageView(this);
        logo.setImageResource(getResourceIdByName("kirakira", "drawable"));
        logo.setScaleType(ImageView.ScaleType.FIT_CENTER);

        // 创建顶部容器
        LinearLayout topContainer = new LinearLayout(this);
        topContainer.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams topContainerParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // Margins are given in dp and converted, so the spacing looks the same at any screen
        // density.
        topContainerParams.setMargins(0, dpToPx(20), 0, dpToPx(30));
        topContainer.setLayoutParams(topContainerParams);

        // 创建包含设置图标的行
        LinearLayout settingsRow = new LinearLayout(this);
        settingsRow.setGravity(Gravity.END);
        LinearLayout.LayoutParams settingsRowParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        settingsRow.setLayoutParams(settingsRowParams);

        // 创建设置图标
        ImageView settingsIcon = new ImageView(this);
        settingsIcon.setImageResource(getResourceIdByName("settings_icons", "drawable"));
        LinearLayout.LayoutParams settingsIconParams = new LinearLayout.LayoutParams(
                dpToPx(25),
                dpToPx(25));
        settingsIconParams.setMargins(0, 0, dpToPx(20), dpToPx(20));
        settingsIcon.setLayoutParams(settingsIconParams);
        settingsIcon.setContentDescription("Settings");
        // The settings screen opens on top of this one; this activity stays on the back stack.
        settingsIcon.setOnClickListener(v -> {
            startActivity(new Intent(HomeActivity.this, HomeSettingsActivity.class));
        });

        // 添加设置图标到行
        settingsRow.addView(settingsIcon);

        // 添加组件到顶部容器
        topContainer.addView(settingsRow);
        logo.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                dpToPx(40)));
        topContainer.addView(logo);

        // 将顶部容器添加到主布局
        mainLayout.addView(topContainer);

        // 添加原生广告
        MyNativeAd nativeAd = new MyNativeAd(this);
        // The ad view is tagged and told to load before it joins the layout, where it sits between
        // the header and the spacer.
        nativeAd.setTag("ad_native_home");
        nativeAd.loadAdAndShow();
        LinearLayout.LayoutParams adViewParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // The side margins are in dp, but the top and bottom values of 20 are raw pixels.
        adViewParams.setMargins(dpToPx(20), 20, dpToPx(20), 20);
        nativeAd.setLayoutParams(adViewParams);
        mainLayout.addView(nativeAd);
        View spacer = new View(this);
        // A height of zero with weight 1 makes the spacer take all leftover vertical space, which
        // pushes the button block to the bottom.
        spacer.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                0,
                1.0f));
        mainLayout.addView(spacer);

        Prefs.putBoolean("remove_ads", true);

        // 创建主按钮布局
        LinearLayout buttonLayout = new LinearLayout(this);
        buttonLayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams buttonLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        buttonLayoutParams.setMargins(dpToPx(60), dpToPx(20), dpToPx(60), dpToPx(60));
        buttonLayout.setLayoutParams(buttonLayoutParams);

        // 创建按钮并设置点击事件
        String[] buttonTexts = {"Camera", "Edit"};
        String[] buttonColors = {"#FF69B4", "#87CEEB"};
        int[] buttonIcons = {
                android.R.drawable.ic_menu_camera,
                android.R.drawable.ic_menu_edit
        };
        Class[] targetActivities = {
                StarLightCameraActivity.class,
                SinglePhotoSelectActivity.class
        };

        // The four arrays are parallel by index. Index 0 gives the pink Camera button that opens
        // StarLightCameraActivity, and index 1 the blue Edit button that opens
        // SinglePhotoSelectActivity. The loop is bounded by buttonTexts, so the other arrays must
        // be at least as long.
        for (int i = 0; i < buttonTexts.length; i++) {
            LinearLayout button = new LinearLayout(this);
            button.setOrientation(LinearLayout.HORIZONTAL);
            LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            // These margins, the corner radius, the 64 by 64 icon and the 30-wide spacer are raw
            // pixels, unlike the dp-based padding.
            buttonParams.setMargins(0, 15, 0, 15);
            button.setLayoutParams(buttonParams);
            button.setGravity(Gravity.CENTER_VERTICAL);
            button.setPadding(dpToPx(20), dpToPx(15), dpToPx(30), dpToPx(15));

            GradientDrawable drawable = new GradientDrawable();
            drawable.setColor(Color.parseColor(buttonColors[i]));
            drawable.setCornerRadius(30);
            button.setBackground(drawable);

            ImageView icon = new ImageView(this);
            icon.setImageResource(buttonIcons[i]);
            icon.setLayoutParams(new LinearLayout.LayoutParams(64, 64));
            icon.setColorFilter(Color.WHITE);
            button.addView(icon);

            View iconSpacer = new View(this);
            iconSpacer.setLayoutParams(new LinearLayout.LayoutParams(30, LinearLayout.LayoutParams.MATCH_PARENT));
            button.addView(iconSpacer);

            TextView textView = new TextView(this);
            textView.setText(buttonTexts[i]);
            textView.setTextColor(Color.WHITE);
            textView.setTextSize(18);
            textView.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
            button.addView(textView);

            // The lambda cannot capture the changing loop variable, so each button gets its own
            // final copy of the index.
            final int position = i;
            button.setOnClickListener(v -> {
                startActivity(new Intent(HomeActivity.this, targetActivities[position]));
            });

            buttonLayout.addView(button);
        }
        mainLayout.addView(buttonLayout);

        setContentView(mainLayout);
    }

    /**
     * Rounds to the nearest pixel. At a density of 2.625, 25 dp gives 65.625, which rounds to 66
     * px.
     */
    public int dpToPx(int dp) {
        float density = getResources().getDisplayMetrics().density;
        return Math.round(dp * density);
    }

    public int getResourceIdByName(String name, String type) {
        // getIdentifier returns 0 when no resource of that name and type exists in this package.
        return getResources().getIdentifier(name, type, this.getPackageName());
    }
    // 检查并请求权限
    private void checkAndRequestPermissions() {
        List<String> missingPermissions = new ArrayList<>();
        // Example: on Android 13 (API 33) all five entries of REQUIRED_PERMISSIONS are checked. On
        // API 30 the STORAGE_PERMISSIONS list is checked, and WRITE_EXTERNAL_STORAGE is filtered
        // out, leaving at most camera, storage read and audio.
        for (String permission : Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? REQUIRED_PERMISSIONS : STORAGE_PERMISSIONS) {
            // Below API 23 permissions are granted at install time, so the list stays empty and
            // nothing is requested.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED
                    && (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P || !Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission))) {
                missingPermissions.add(permission);
            }
        }
        // Only the permissions not yet granted are requested, all in one system dialog under
        // PERMISSION_REQUEST_CODE.
        if (!missingPermissions.isEmpty() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(missingPermissions.toArray(new String[0]), PERMISSION_REQUEST_CODE);
        }
    }

    // 显示权限说明对话框
    private void showPermissionRationaleDialog(String[] permissions) {
        new AlertDialog.Builder(this)
                .setTitle("Permissions Required")
                .setMessage("This app needs the following permissions:\n\n" +
                        "• Camera: to take photos and videos\n" +
                        "• Storage: to save and access photos and videos\n" +
                        "• Microphone: to record video with sound\n\n" +
                        "Please grant all permissions to use the app's features.")
                .setPositiveButton("OK", (dialog, which) -> {
                    // Asks again for exactly the permissions that were denied, and the result
                    // returns to onRequestPermissionsResult.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        requestPermissions(permissions, PERMISSION_REQUEST_CODE);
                    }
                })
                .setNegativeButton("Cancel", (dialog, which) -> {
                    Toast.makeText(this, "App requires these permissions to function properly", Toast.LENGTH_LONG).show();
                    // Declining the explanation closes the home screen.
                    finish();
                })
                .create()
                .show();
    }

    // 处理权限请求结果
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSION_REQUEST_CODE) {
            boolean allPermissionsGranted = true;
            List<String> deniedPermissions = new ArrayList<>();

            // 检查所有权限
            for (String permission : permissions) {
                // Reads the current grant state of each requested permission rather than
                // grantResults.
                if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                    allPermissionsGranted = false;
                    deniedPermissions.add(permission);
                }
            }

            if (allPermissionsGranted) {
                // 所有权限都已授予
                return;
            }

            // 检查被拒绝的权限是否需要显示说明
            boolean needRationale = false;
            boolean permanentlyDenied = false;

            for (String permission : deniedPermissions) {
                // A false answer after a denial is treated as permanent, since Android stops
                // prompting once the user has chosen not to be asked again.
                if (shouldShowRequestPermissionRationale(permission)) {
                    needRationale = true;
                } else {
                    permanentlyDenied = true;
                }
            }

            // The dialog takes priority. If even one denied permission can still be asked for, all
            // denied permissions are requested again, permanently denied ones included, and the
            // Settings toast is not shown.
            if (needRationale) {
                // 有些权限被拒绝了，但可以再次请求
                showPermissionRationaleDialog(deniedPermissions.toArray(new String[0]));
            } else if (permanentlyDenied) {
                // 有些权限被永久拒绝
                Toast.makeText(this,
                        "Please enable permissions from Settings to use this app",
                        Toast.LENGTH_LONG).show();
            }
        }
    }

    private void initiatePurchaseFlow() {
        // The client is built once and reused on later calls. Purchases go to onPurchasesUpdated
        // through setListener(this).
        if (billingClient == null) {
            billingClient = BillingClient.newBuilder(this)
                    .setListener(this)
                    .enablePendingPurchases()
                    .build();
        }

        // The connection is set up asynchronously, and subscription details are queried only after
        // setup reports OK.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    querySkuDetails();
                } else {
                    Toast.makeText(HomeActivity.this, "Billing setup failed", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                Toast.makeText(HomeActivity.this, "Billing service disconnected", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void querySkuDetails() {
        List<String> skuList = new ArrayList<>();
        skuList.add(SUBSCRIPTION_ID);

        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuList).setType(BillingClient.SkuType.SUBS);

        // Runs when the query completes. An empty or null list, or any code other than OK, shows a
        // toast instead of launching the flow.
        billingClient.querySkuDetailsAsync(params.build(), (billingResult, skuDetailsList) -> {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK &&
                    skuDetailsList != null && !skuDetailsList.isEmpty()) {

                SkuDetails skuDetails = skuDetailsList.get(0);
                BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                        .setSkuDetails(skuDetails)
                        .build();

                billingClient.launchBillingFlow(HomeActivity.this, flowParams);
            } else {
                Toast.makeText(HomeActivity.this, "Subscription details not available", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // Only an OK result with a non-null list is processed. USER_CANCELED and ERROR get their
        // own messages, and any other code gets a generic failure toast.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (Purchase purchase : purchases) {
                handlePurchase(purchase);
            }
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            Toast.makeText(this, "Purchase canceled", Toast.LENGTH_SHORT).show();
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ERROR){
            Toast.makeText(this, "Please verify your Google Play account security settings to complete the purchase", Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(this, "Purchase failed", Toast.LENGTH_SHORT).show();
        }
    }

    private void handlePurchase(Purchase purchase) {
        // Pending and other non-purchased states are skipped. Only PURCHASED entries store
        // remove_ads and are acknowledged.
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {

            Prefs.putBoolean("remove_ads", true);


            // Play Billing expects new purchases to be acknowledged, and an unacknowledged
            // purchase is eventually refunded. Already acknowledged purchases need no further
            // call.
            if (!purchase.isAcknowledged()) {
                // 确认购买
                AcknowledgePurchaseParams acknowledgePurchaseParams =
                        AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build();

                billingClient.acknowledgePurchase(acknowledgePurchaseParams, billingResult -> {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        Toast.makeText(this,
                                "Thank you for your purchase!",
                                Toast.LENGTH_SHORT).show();
                        // Recreating the activity runs onCreate again, which rebuilds the whole
                        // screen after the purchase.
                        recreate();
                    }
                });
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // The client exists only once a purchase flow has started, so the connection is closed
        // only in that case.
        if (billingClient != null) {
            billingClient.endConnection();
        }
        super.onDestroy();
    }

    /**
     * The three static helpers below forward to API 23 permission calls and must be called only on
     * Android 6.0 or later.
     */
    public static int checkPermissionApi23(HomeActivity activity, String permission) {
        return activity.checkSelfPermission(permission);
    }

    public static void requestPermissionsApi23(HomeActivity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }

    public static boolean shouldShowRationaleApi23(HomeActivity activity, String permission) {
        return activity.shouldShowRequestPermissionRationale(permission);
    }
}
