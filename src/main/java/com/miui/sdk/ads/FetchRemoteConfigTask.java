/*
 * Fetches Firebase Remote Config values through the REST fetch endpoint on a background thread and
 * copies each entry into the app's private SharedPreferences as a boolean, an int or a string.
 * Before the request, readDefaultFile seeds the same preferences from the bundled
 * remote_config_defaults.json while the int "sdk_time_open" is still 0. The request identifies the
 * install by the Firebase Analytics instance id when that class is present, otherwise by the
 * Android ID, and adds the country, app id and package name. onPostExecute always passes null to
 * the callback, because doInBackground returns null whether or not the fetch worked.
 */
package com.miui.sdk.ads;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.provider.Settings;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;

import org.json.JSONObject;

public class FetchRemoteConfigTask extends AsyncTask<Void, Void, String> {
    private static final String DEVICE_ID_KEY = "device_unique_id";
    private FetchConfigCallback callback;
    private Context context;
    private String TAG = getClass().getSimpleName();

    public FetchRemoteConfigTask(Context context, FetchConfigCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    protected String doInBackground(Void... voids) {
        // Đọc cấu hình mặc định từ file json hoặc SharedPreferences để tham chiếu
        readDefaultFile();

        String deviceId;
        try {
            // Class.forName checks that Firebase Analytics is on the classpath; without it the
            // catch falls back to getDeviceId.
            Class.forName("com.google.firebase.analytics.FirebaseAnalytics");
            var analytics = FirebaseAnalytics.getInstance(context);
            deviceId = analytics.getFirebaseInstanceId();
        } catch (java.lang.ClassNotFoundException e) {
            deviceId = getDeviceId();
        }

        Logger.printC("Device Id: " + deviceId);

        HttpURLConnection conn = null;
        try {
            String userAgent = System.getProperty("http.agent");
            String countryCode = context.getResources().getConfiguration().locale.getCountry();

            String packageName = context.getApplicationContext().getPackageName();

            // Resolved by name at runtime from the host app's resources. If a name is missing,
            // getIdentifier returns 0, getString throws, and the outer catch logs it without
            // sending a request. The sender id value is used as the project segment of the URL.
            String projectId = context.getString(context.getResources().getIdentifier("gcm_defaultSenderId", "string", context.getPackageName()));
            String apiKey = context.getString(context.getResources().getIdentifier("google_api_key", "string", context.getPackageName()));
            String appId = context.getString(context.getResources().getIdentifier("google_app_id", "string", context.getPackageName()));

            // Firebase Remote Config API endpoint
            String urlString = "https://firebaseremoteconfig.googleapis.com/v1/projects/" + projectId + "/namespaces/firebase:fetch";

            URL url = new URL(urlString);
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("POST");

            conn.setRequestProperty("X-Goog-Api-Key", apiKey);
            conn.setRequestProperty("Content-Type", "application/json");
            conn.setRequestProperty("Accept", "application/json");
            conn.setRequestProperty("User-Agent", userAgent);

            // Prepare the JSON body
            String jsonInputString = "{\"appInstanceId\":\"" + deviceId + "\",\"countryCode\":\"" + countryCode + "\",\"appId\":\"" + appId + "\",\"packageName\":\"" + packageName + "\"}";

            conn.setDoOutput(true);
            OutputStream os = conn.getOutputStream();
            // getBytes uses the platform default charset, which is UTF-8 on Android.
            byte[] input = jsonInputString.getBytes();
            os.write(input, 0, input.length);
            os.flush();
            os.close();

            // Any response other than 200 skips parsing, so the preferences keep their earlier
            // values.
            int responseCode = conn.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                StringBuilder response = new StringBuilder();
                try (BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()))) {
                    String responseLine;
                    while ((responseLine = br.readLine()) != null) {
                        response.append(responseLine);
                    }
                }
                JSONObject jsonResponse = new JSONObject(response.toString());
                // Throws if the response has no "entries" object; the catch below logs it and
                // nothing is written.
                JSONObject jsonEntries = jsonResponse.getJSONObject("entries");

                parseJson(jsonEntries);
            }
        } catch (Exception e) {
            Log.e(TAG, null, e);
        } finally {
            if (conn != null) conn.disconnect();
        }

        return null;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        // The Context is released only after the callback runs; an AsyncTask cannot be executed a
        // second time.
        if (callback != null) {
            callback.onComplete(result);
            context = null;
        }
    }

    public interface FetchConfigCallback {
        void onComplete(String status);
    }

    private String getDeviceId() {
        // Returned as is when the Android ID is null or reading it throws.
        String deviceId = "e3fcbD3SRDCBByx1Ajwjvt";
        try {
            var androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            deviceId = (androidId != null ? androidId : deviceId);
        } catch (Exception ex) {
            Logger.e("getDeviceId got error: " + ex.getMessage());
        }

        return deviceId;
    }

    private void parseDataToPrefs(String key, String data) {
        SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        // Only exact lowercase "true" or "false" become booleans. Otherwise "10000" is stored as
        // an int, while "2.5", "True" or "99999999999" (past the int range) fail parseInt and are
        // stored as strings.
        if ("true".equals(data) || "false".equals(data)) {
            edit.putBoolean(key, Boolean.parseBoolean(data));
        } else {
            try {
                // Thử chuyển đổi thành int
                edit.putInt(key, Integer.parseInt(data));
            } catch (NumberFormatException e1) {
                // Nếu không phải số, lưu như một chuỗi
                edit.putString(key, data);
            }
        }
        // Each key opens and applies its own editor; apply writes to disk asynchronously.
        edit.apply();
    }

    private void parseJson(JSONObject jsonObject) {
        try {
            if (jsonObject == null) {
                System.out.println("####No Firebase Remote Config");
                return;
            }

            long timestamp = System.currentTimeMillis();
            SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            // The timestamp is written whenever a non-null object is parsed, including the bundled
            // defaults, and before any entry is copied.
            editor.putLong("LAST_REQUEST_TIME_PREF", timestamp);
            editor.apply();

            // Duyệt qua tất cả các key trong JSON
            Iterator<String> keys = jsonObject.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // getString turns non-string values into their text, so nested objects or arrays
                // are stored as JSON strings.
                String value = jsonObject.getString(key);
                parseDataToPrefs(key, value);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Đọc và parse file JSON mặc định
    private void readDefaultFile() {
        SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        var sdkTimeOpen = prefs.getInt("sdk_time_open", 0);
        // Once "sdk_time_open" holds a nonzero int, the defaults are no longer loaded, so they
        // cannot overwrite fetched values.
        if (sdkTimeOpen != 0) {
            return;
        }
        try {
            InputStream inputStream = context.getAssets().open("remote_config_defaults.json");
            // available() is taken as the whole asset size, and readFully fills exactly that many
            // bytes.
            int size = inputStream.available();
            byte[] buffer = new byte[size];
            new DataInputStream(inputStream).readFully(buffer);
            inputStream.close();
            String json = new String(buffer, "UTF-8");
            JSONObject jsonObject = new JSONObject(json);
            parseJson(jsonObject);
        } catch (IOException ex) {
            Log.e(TAG, null, ex);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
