/*
 * Checks, off the main thread, whether the calling activity is this app's launcher entry and
 * whether its version code is below the remote "version" value from AppConfig; if both hold, it
 * opens UpdateAppActivity on the main thread. That activity draws a centered card over a dimmed
 * full-screen layout built in code. AppConfig's force-update setting decides whether back, an
 * outside tap or the first button can close it, and when the update is forced that button kills
 * the process instead. The Update button opens the configured link or the Play Store page for this
 * package.
 */
package com.facebook.adx.update;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.adx.commons.AppConfig;
import com.facebook.adx.commons.Convert;
import com.facebook.adx.commons.DeviceUtils;
import com.facebook.adx.commons.LogUtils;

import java.util.Collections;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class UpdateAppActivity extends Activity {

    private static final String TAG = "UpdateAppActivity";

    /**
     * Only the launcher activity triggers the check, and from any other activity the source
     * returns without emitting, so nothing happens. With versionCode 5, a remote "6" emits true
     * and starts the update screen, while "5" or the default "1" emits false.
     */
    public static void launchIfMatchCondition(final Activity activity) {
        Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(Subscriber<? super Boolean> subscriber) {
                try {
                    AppConfig appConfig = AppConfig.getInstance(activity);
                    String className = getLaunchActivity(activity);
                    if (className == null || !className.equals(activity.getClass().getName())) {
                        return;
                    }
                    int currentVersion = DeviceUtils.getInstance(activity).getVersionCode();
                    int remoteVersion = Integer.parseInt(appConfig.getString("version", "1"));
                    LogUtils.log(currentVersion + " " + remoteVersion);
                    subscriber.onNext(currentVersion < remoteVersion);
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtils.log(e);
                    // A non-numeric remote version, or any other failure, is routed here and
                    // ignored by the empty error action, which also keeps RxJava from throwing
                    // OnErrorNotImplementedException.
                    subscriber.onError(e);
                }
            }
        })
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean needUpdate) {
                        // startActivity runs on the main thread because observeOn moves delivery
                        // there, while the config and package queries run on a new thread.
                        if (needUpdate) {
                            Intent intent = new Intent(activity, UpdateAppActivity.class);
                            activity.startActivity(intent);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {

                    }
                });
    }

    /**
     * Queries every launcher activity on the device, sorts them by display label and returns the
     * first one that belongs to this package. If the app has several launcher entries, the
     * alphabetically first label wins; the result is null when the package has none.
     */
    private static String getLaunchActivity(Activity activity) {
        PackageManager pm = activity.getPackageManager();
        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> pkgAppsList = pm.queryIntentActivities(mainIntent, 0);
        Collections.sort(pkgAppsList, new ResolveInfo.DisplayNameComparator(pm));
        for (ResolveInfo info : pkgAppsList) {
            if (info.activityInfo.packageName.equals(activity.getPackageName())) {
                return info.activityInfo.name;
            }
        }
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The whole UI is built in code by LayoutUpdate, and no layout resource is used.
        setContentView(new LayoutUpdate(this));

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // When the update is forced, back is swallowed and the screen stays.
        if (!AppConfig.getInstance(this).isForceUpdate()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Disables the transition animation when leaving this screen.
        overridePendingTransition(0, 0);
    }

    /**
     * Full-screen overlay whose context must be an Activity, since its click handlers cast it to
     * one in order to finish it.
     */
    static class LayoutUpdate extends FrameLayout {

        private AppConfig appConfig;

        public LayoutUpdate(Context context) {
            super(context);
            initial();
        }

        private void initial() {
            appConfig = AppConfig.getInstance(getContext());

            // A tap on the dimmed area outside the card closes the screen unless the update is
            // forced.
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!appConfig.isForceUpdate()) {
                        ((Activity) getContext()).finish();
                    }
                }
            });
            // Black with alpha 0x90, about 56% opaque, dims whatever lies behind the card.
            setBackgroundColor(Color.parseColor("#90000000"));
            addView(createUpdateNotifyView());
        }

        private View createUpdateNotifyView() {
            LinearLayout linearLayout = new LinearLayout(getContext());
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // The card sits 32 dp from each side, and its padding reuses that value except at the
            // bottom, which gets half of it (16 dp).
            int margin = Convert.dpToPx(getContext(), 32);
            layoutParams.rightMargin = margin;
            layoutParams.leftMargin = margin;
            layoutParams.gravity = Gravity.CENTER;
            linearLayout.setLayoutParams(layoutParams);
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            linearLayout.setPadding(margin, margin, margin, margin / 2);
            linearLayout.setBackground(createBg());

            TextView textView = new TextView(getContext());
            textView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            textView.setTypeface(null, Typeface.BOLD);
            textView.setTextColor(Color.BLACK);
            textView.setText("New version available");
            linearLayout.addView(textView);

            TextView contentTv = new TextView(getContext());
            LinearLayout.LayoutParams contentLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            contentLayoutParams.topMargin = Convert.dpToPx(getContext(), 16);
            contentTv.setLayoutParams(contentLayoutParams);
            contentTv.setTextColor(Color.BLACK);
            contentTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            contentTv.setText("Please, update app to new version");
            linearLayout.addView(contentTv);

            // The buttons line up at the right edge: the dismiss button first with 32 dp after it,
            // then Update.
            LinearLayout buttonRow = new LinearLayout(getContext());
            LinearLayout.LayoutParams buttonRowParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            buttonRowParams.topMargin = Convert.dpToPx(getContext(), 8);
            buttonRow.setLayoutParams(buttonRowParams);
            buttonRow.setOrientation(LinearLayout.HORIZONTAL);
            buttonRow.setGravity(Gravity.RIGHT);
            linearLayout.addView(buttonRow);

            Button no = new Button(getContext());
            LinearLayout.LayoutParams noParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            noParams.rightMargin = Convert.dpToPx(getContext(), 32);
            no.setLayoutParams(noParams);
            no.setTypeface(null, Typeface.BOLD);
            no.setTextColor(Color.parseColor("#009688"));
            // The label is FINISH when the update is forced, since the button then ends the
            // process, and NO, THANKS otherwise.
            no.setText((appConfig.isForceUpdate() ? "Finish" : "No, Thanks").toUpperCase());
            no.setBackgroundColor(Color.TRANSPARENT);
            no.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            buttonRow.addView(no);


            Button update = new Button(getContext());
            update.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            update.setTextColor(Color.parseColor("#009688"));
            update.setText("Update".toUpperCase());
            update.setTypeface(null, Typeface.BOLD);
            update.setBackgroundColor(Color.TRANSPARENT);
            update.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            buttonRow.addView(update);


            no.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A forced update leaves no way back into the app, so the whole process is
                    // killed rather than only this activity being finished.
                    if (appConfig.isForceUpdate()) {
                        android.os.Process.killProcess(android.os.Process.myPid());
                    } else {
                        ((Activity) getContext()).finish();
                    }

                }
            });

            update.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Intent intent = new Intent();
                        // Uses the "update_link" config value and falls back to the Play Store
                        // details page for this package. getContext() is the activity here, so no
                        // new-task flag is needed, and an exception such as no app being able to
                        // view the URI is only printed.
                        intent.setData(Uri.parse(appConfig.getString("update_link", "https://play.google.com/store/apps/details?id=" + getContext().getPackageName())));
                        intent.setAction(Intent.ACTION_VIEW);
                        getContext().startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // Consumes clicks so that tapping the dialog does not dismiss it
            linearLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });

            return linearLayout;
        }

        private Drawable createBg() {
            GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setColor(Color.WHITE);
            // Gives the card a white background with 4 dp rounded corners.
            gradientDrawable.setCornerRadius(Convert.dpToPx(getContext(), 4));
            return gradientDrawable;
        }
    }
}
