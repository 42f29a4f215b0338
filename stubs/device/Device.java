// Stand-in for the device: Android itself, which starts the app. It runs under Robolectric, starts the
// launcher activity through the manifest's launcher intent and the app's Application, as Android would,
// then follows each activity the app starts. For each screen it prints the activity's name, the texts it
// shows (and the address each of its WebViews loaded, as [web] URL) and the toasts, and saves a picture of
// it, at the app's display size, to target/screens/. It answers the camera's capture intents and the
// gallery's pick intents with a small file that it makes, grants the permissions the app asks for, and has
// a share app installed that takes ACTION_SEND of any type (the chooser is printed as other intents are).
// The upload host that com.miui.lite.ChatActivity names (tmpfiles.org) goes to its stand-in on
// 127.0.0.1:8091 (server.UploadService). tap:TEXT also finds an image by its icon's name (ic_menu_send),
// and else clicks the link (ClickableSpan) inside a text whose covered text is TEXT.
//
// Steps (system property "steps", separated by ';'): tap:TEXT, type:TEXT, back, wait:MS, start:CLASS,
// start:CLASS?key=value&key2=value2 (string extras), pref:KEY=VALUE (a string in the app's preference file),
// view:URI (a link, opened by the activity that takes it).
package device;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * Drives the app as one Robolectric test. run grants permissions, registers the share activity and
 * opens the launcher intent, then for each step calls step, settle and show. The controller stack
 * stands in for Android's back stack, and open, settle and follow keep it in step with what the
 * app starts and finishes. shots numbers the pictures and toasts counts the toasts already
 * printed. A failed test is printed and ends the process with exit code 1.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Device {
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private int shots;
    private int toasts;

    public static void main(String[] args) {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        server.UploadService.redirect(server.UploadService.PORT);
        Result result = JUnitCore.runClasses(Device.class);
        result.getFailures().forEach(f -> System.out.println("device: " + f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PackageManager pm = app.getPackageManager();
        PackageInfo info = pm.getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
        if (info.requestedPermissions != null) {
            // Every requested permission is granted before the first activity starts, so the app
            // never meets a permission prompt or a denial, unlike a phone, which asks the user for
            // runtime permissions.
            shadowOf(app).grantPermissions(info.requestedPermissions);
        }
        // A share app, as a phone has one: it takes ACTION_SEND of any type.
        ComponentName share = new ComponentName("device.share", "device.share.ShareActivity");
        shadowOf(pm).addActivityIfNotPresent(share);
        IntentFilter send = new IntentFilter(Intent.ACTION_SEND);
        send.addCategory(Intent.CATEGORY_DEFAULT);
        send.addDataType("*/*");
        shadowOf(pm).addIntentFilterForActivity(share, send);
        Intent launcher = pm.getLaunchIntentForPackage(app.getPackageName());
        open(launcher);
        String steps = System.getProperty("steps", "");
        for (String step : steps.split(";")) {
            step = step.trim();
            if (step.isEmpty()) {
                continue;
            }
            System.out.println("> " + step);
            step(step);
            settle();
            show();
        }
    }

    private void step(String step) throws Exception {
        int colon = step.indexOf(':');
        String verb = colon < 0 ? step : step.substring(0, colon);
        String arg = colon < 0 ? "" : step.substring(colon + 1);
        switch (verb) {
            case "tap": {
                View view = find(arg);
                if (view == null && !clickLink(arg)) {
                    System.out.println("device: no view shows \"" + arg + "\"");
                } else if (view != null) {
                    while (!view.isClickable() && view.getParent() instanceof View) {
                        view = (View) view.getParent();
                    }
                    view.performClick();
                }
                break;
            }
            case "type": {
                // The text is put in at once with setText, not typed key by key, so key listeners
                // and input methods see no key events.
                View focus = current() == null ? null : current().getCurrentFocus();
                EditText field = focus instanceof EditText ? (EditText) focus : firstEditText(root());
                if (field != null) {
                    field.setText(arg);
                }
                break;
            }
            case "back": {
                Dialog dialog = dialog();
                if (dialog != null) {
                    dialog.onBackPressed();
                } else if (current() != null) {
                    current().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                    current().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                }
                break;
            }
            case "wait":
                passTime(Long.parseLong(arg));
                break;
            case "start": {
                String[] parts = arg.split("\\?", 2);
                Intent intent = new Intent();
                intent.setClassName(RuntimeEnvironment.getApplication(), parts[0]);
                if (parts.length > 1) {
                    for (String pair : parts[1].split("&")) {
                        String[] kv = pair.split("=", 2);
                        intent.putExtra(kv[0], kv.length > 1 ? Uri.decode(kv[1]) : "");
                    }
                }
                open(intent);
                break;
            }
            case "pref": {
                String[] kv = arg.split("=", 2);
                Application app = RuntimeEnvironment.getApplication();
                app.getSharedPreferences(app.getPackageName(), 0).edit()
                        .putString(kv[0], kv.length > 1 ? kv[1] : "").apply();
                break;
            }
            case "view": {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(arg));
                android.content.pm.ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager()
                        .resolveActivity(intent, 0);
                if (target == null) {
                    System.out.println("device: no activity opens " + arg);
                } else {
                    intent.setClassName(target.activityInfo.packageName, target.activityInfo.name);
                    open(intent);
                }
                break;
            }
            default:
                System.out.println("device: unknown step " + step);
        }
    }

    /** Runs what is due, follows started and finished activities, until nothing changes. */
    private void settle() throws Exception {
        // Settling stops after 50 rounds even if activities are still being started or finished, a
        // limit Android itself does not have.
        for (int round = 0; round < 50; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean changed = false;
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null) {
                changed = true;
                follow(next);
            }
            while (!stack.isEmpty() && top().get().isFinishing()) {
                changed = true;
                ActivityController<? extends Activity> done = stack.remove(stack.size() - 1);
                Activity child = done.get();
                done.pause().stop().destroy();
                System.out.println("== finished " + child.getClass().getName());
                if (!stack.isEmpty()) {
                    Activity parent = top().get();
                    ShadowActivity shadowChild = shadowOf(child);
                    if (child.getCallingActivity() != null) {
                        shadowOf(parent).receiveResult(child.getIntent(), shadowChild.getResultCode(),
                                shadowChild.getResultIntent());
                    }
                    top().restart().resume();
                }
            }
            if (!changed) {
                return;
            }
        }
    }

    /**
     * Only an intent with a component opens an activity here. Implicit ones, the share chooser
     * included, are only printed. When one was started for a result, the camera and gallery
     * actions get a made-up answer and every other gets RESULT_CANCELED, whereas a phone would
     * open the matching app. A component outside the build is reported by open, not started.
     */
    private void follow(Intent intent) throws Exception {
        ComponentName component = intent.getComponent();
        if (component != null) {
            open(intent);
            return;
        }
        String action = intent.getAction();
        System.out.println("== intent " + action + (intent.getData() != null ? " " + intent.getData() : "")
                + (intent.getType() != null ? " type " + intent.getType() : "")
                + (intent.getPackage() != null ? " to " + intent.getPackage() : ""));
        if (intent.getExtras() != null) {
            for (String key : intent.getExtras().keySet()) {
                System.out.println("   " + key + " = " + intent.getExtras().get(key));
            }
        }
        Activity activity = current();
        if (activity == null) {
            return;
        }
        ShadowActivity.IntentForResult forResult = shadowOf(activity).getNextStartedActivityForResult();
        if (forResult == null) {
            return;
        }
        Intent data = answer(forResult.intent);
        shadowOf(activity).receiveResult(forResult.intent, data == null ? Activity.RESULT_CANCELED
                : Activity.RESULT_OK, data);
    }

    /** The camera and the gallery: a small picture or video file that the device makes. */
    private Intent answer(Intent request) throws IOException {
        // A capture writes into the app's EXTRA_OUTPUT URI when it gives one, else into the
        // external cache, and returns that URI as data. A pick always returns a file: URI under
        // the external files' gallery folder, never a content: URI.
        String action = request.getAction();
        Application app = RuntimeEnvironment.getApplication();
        boolean video = MediaStore.ACTION_VIDEO_CAPTURE.equals(action)
                || (request.getType() != null && request.getType().startsWith("video"));
        if (MediaStore.ACTION_IMAGE_CAPTURE.equals(action) || MediaStore.ACTION_VIDEO_CAPTURE.equals(action)) {
            Uri output = request.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            File file = new File(app.getExternalCacheDir(), "device_capture" + (video ? ".mp4" : ".jpg"));
            if (output == null) {
                output = Uri.fromFile(file);
            }
            try (OutputStream out = app.getContentResolver().openOutputStream(output)) {
                write(out, video);
            }
            System.out.println("== device " + (video ? "recorded " : "took ") + output);
            return new Intent().setData(output);
        }
        if (Intent.ACTION_PICK.equals(action) || Intent.ACTION_GET_CONTENT.equals(action)
                || Intent.ACTION_OPEN_DOCUMENT.equals(action)) {
            File dir = new File(app.getExternalFilesDir(null), "gallery");
            dir.mkdirs();
            File file = new File(dir, "picked" + (video ? ".mp4" : ".jpg"));
            try (OutputStream out = new FileOutputStream(file)) {
                write(out, video);
            }
            System.out.println("== device picked " + file);
            return new Intent().setData(Uri.fromFile(file));
        }
        return null;
    }

    /** A 640x480 scene with bright spots, or for a video a few bytes of an MP4 header. */
    private static void write(OutputStream out, boolean video) throws IOException {
        if (video) {
            out.write(new byte[] {0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2', 0, 0, 0, 0,
                    'm', 'p', '4', '2', 'i', 's', 'o', 'm'});
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.rgb(40, 60, 120));
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        canvas.drawCircle(200, 160, 30, paint);
        canvas.drawCircle(450, 300, 20, paint);
        paint.setColor(Color.rgb(240, 170, 60));
        canvas.drawRect(0, 380, 640, 480, paint);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
    }

    /**
     * Only FLAG_ACTIVITY_CLEAR_TOP and FLAG_ACTIVITY_SINGLE_TOP are honoured. Manifest launch
     * modes, tasks and other flags are ignored, so any other start puts a new instance on top.
     * CLEAR_TOP without SINGLE_TOP destroys the old instance and builds a new one.
     */
    private void open(Intent intent) throws Exception {
        String name = intent.getComponent().getClassName();
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
            for (int i = stack.size() - 1; i >= 0; i--) {
                if (stack.get(i).get().getClass().getName().equals(name)) {
                    boolean covered = stack.size() > i + 1;
                    while (stack.size() > i + 1) {
                        stack.remove(stack.size() - 1).pause().stop().destroy();
                    }
                    if ((intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0) {
                        top().newIntent(intent);
                        if (covered) {
                            top().restart().resume();
                        }
                        System.out.println("== back to " + name);
                        show();
                        settle();
                        return;
                    }
                    stack.remove(i).pause().stop().destroy();
                    break;
                }
            }
        }
        // The covered activity is paused and stopped before the new one is set up. Android instead
        // stops it only after the new activity has resumed.
        if (!stack.isEmpty() && !top().get().isFinishing()) {
            top().pause().stop();
        }
        Class<? extends Activity> type;
        try {
            type = Class.forName(name).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            System.out.println("device: " + name + " is not in the build");
            return;
        }
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
        stack.add(controller);
        controller.setup();
        System.out.println("== started " + name);
        show();
        settle();
    }

    private void passTime(long millis) throws Exception {
        // The main looper's clock moves in 100 ms steps, each with 25 ms of real sleep for other
        // threads. A wait is rounded up to whole steps, so wait:250 runs three steps, 300 ms of
        // looper time.
        for (long passed = 0; passed < millis; passed += 100) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            settle();
        }
    }

    private ActivityController<? extends Activity> top() {
        return stack.get(stack.size() - 1);
    }

    private Activity current() {
        return stack.isEmpty() ? null : top().get();
    }

    /** The dialog shown, if the current activity shows it. */
    private Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing() || dialog.getWindow() == null) {
            return null;
        }
        Context context = dialog.getContext();
        while (!(context instanceof Activity) && context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context == current() ? dialog : null;
    }

    private View root() {
        Dialog dialog = dialog();
        if (dialog != null) {
            return dialog.getWindow().getDecorView();
        }
        return current() == null ? null : current().getWindow().getDecorView();
    }

    /** The views shown under view, in drawing order. */
    private static List<View> shown(View view, List<View> views) {
        if (view != null && view.getVisibility() == View.VISIBLE) {
            views.add(view);
            if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                for (int i = 0; i < group.getChildCount(); i++) {
                    shown(group.getChildAt(i), views);
                }
            }
        }
        return views;
    }

    private View find(String text) {
        View found = find(root(), text);
        if (found == null && current() != null) {
            found = find(current().getWindow().getDecorView(), text);
        }
        return found;
    }

    private static View find(View root, String text) {
        for (View view : shown(root, new ArrayList<>())) {
            if (view instanceof TextView && text.equalsIgnoreCase(String.valueOf(((TextView) view).getText()).trim())) {
                return view;
            }
            if (view.getContentDescription() != null && text.equalsIgnoreCase(view.getContentDescription().toString())) {
                return view;
            }
            // mResource is the ImageView field that holds an image set by resource id. An image
            // set from a bitmap or drawable has none there and cannot be found by icon name.
            int icon = view instanceof ImageView ? ReflectionHelpers.getField(view, "mResource") : 0;
            if (icon != 0 && text.equalsIgnoreCase(view.getResources().getResourceEntryName(icon))) {
                return view;
            }
        }
        return null;
    }

    /** Clicks the link inside a text whose covered text is TEXT, as a finger on it would. */
    private boolean clickLink(String text) {
        for (View root : new View[] {root(), current() == null ? null : current().getWindow().getDecorView()}) {
            for (View view : shown(root, new ArrayList<>())) {
                CharSequence shown = view instanceof TextView ? ((TextView) view).getText() : null;
                if (!(shown instanceof Spanned)) {
                    continue;
                }
                Spanned spanned = (Spanned) shown;
                for (ClickableSpan link : spanned.getSpans(0, spanned.length(), ClickableSpan.class)) {
                    String covered = spanned.subSequence(spanned.getSpanStart(link), spanned.getSpanEnd(link)).toString();
                    if (text.equalsIgnoreCase(covered.trim())) {
                        link.onClick(view);
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private static EditText firstEditText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                EditText field = firstEditText(group.getChildAt(i));
                if (field != null) {
                    return field;
                }
            }
        }
        return null;
    }

    /** Prints the screen's texts and saves its picture. */
    private void show() throws Exception {
        Activity activity = current();
        if (activity == null) {
            System.out.println("== no screen");
            return;
        }
        View root = root();
        System.out.println("== screen " + activity.getClass().getName()
                + (root != activity.getWindow().getDecorView() ? " (dialog)" : ""));
        printTexts(root);
        for (WebView web : webViews(activity, root)) {
            System.out.println("   [web] " + shadowOf(web).getLastLoadedUrl());
        }
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            System.out.println("   [toast] " + ShadowToast.getTextOfLatestToast());
        }
        DisplayMetrics display = activity.getResources().getDisplayMetrics();
        int width = display.widthPixels;
        int height = display.heightPixels;
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        File file = new File(dir, String.format("%02d-%s.png", ++shots, activity.getClass().getSimpleName()));
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   picture " + file.getPath());
    }

    private static void printTexts(View root) {
        for (View view : shown(root, new ArrayList<>())) {
            if (view instanceof TextView) {
                String text = String.valueOf(((TextView) view).getText()).trim();
                if (!text.isEmpty()) {
                    System.out.println("   " + (view instanceof EditText ? "[field] " : "") + text.replace('\n', ' '));
                }
            }
        }
    }

    /**
     * The screen's WebViews: those shown, and those that the activity or a shown view holds while its
     * page loads (the app attaches a WebView only when its page has finished, which Robolectric never
     * reports).
     */
    private static Set<WebView> webViews(Activity activity, View root) throws IllegalAccessException {
        Set<WebView> found = Collections.newSetFromMap(new IdentityHashMap<>());
        List<Object> owners = new ArrayList<>(shown(root, new ArrayList<>()));
        owners.add(0, activity);
        for (Object owner : owners) {
            if (owner instanceof WebView) {
                found.add((WebView) owner);
            }
            for (Class<?> type = owner.getClass(); type != null && !type.getName().startsWith("android."); type = type.getSuperclass()) {
                for (Field field : type.getDeclaredFields()) {
                    if (WebView.class.isAssignableFrom(field.getType())
                            && !Modifier.isStatic(field.getModifiers())) {
                        field.setAccessible(true);
                        if (field.get(owner) != null) {
                            found.add((WebView) field.get(owner));
                        }
                    }
                }
            }
        }
        return found;
    }
}
