/*
 * A background task that fills the app's SharedPreferences with remote config values.
 * doInBackground first seeds them from the bundled remote_config_defaults.json, unless
 * "sdk_time_open" holds a nonzero int. It then identifies the install, using the Firebase
 * Analytics instance id or else the Android ID. Next it POSTs to the Firebase Remote Config REST
 * fetch endpoint, using project values read from string resources. Each entry of a 200 response is
 * stored as a boolean, int or string preference. onPostExecute then notifies the callback on the
 * main thread and drops the context when a callback is set. The task's result is always null.
 */
package com.miui.lite;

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
    
    /**
     * Resolved at runtime to this class's simple name.
     */
    private String TAG = getClass().getSimpleName();
    private Context context;
    private FetchConfigCallback callback;
    private static final String DEVICE_ID_KEY = "device_unique_id";


    public FetchRemoteConfigTask(Context context, FetchConfigCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    protected String doInBackground(Void... voids) {
        // Defaults are written first, so remote entries with the same key written later replace
        // them.
        readDefaultFile();
        String instanceId = "";
        try {
            // If the Firebase Analytics class is absent at runtime, this throws
            // ClassNotFoundException and the Android ID is used instead.
            Class.forName("com.google.firebase.analytics.FirebaseAnalytics");
            instanceId = FirebaseAnalytics.getInstance(context).getFirebaseInstanceId();
        } catch (ClassNotFoundException e) {
            // Fall back to the Android ID
            instanceId = getDeviceId();
        }

        HttpURLConnection conn = null;
        try {
            String userAgent = System.getProperty("http.agent");
            // The country of the configured locale, for example "US"; it can be empty.
            String countryCode = context.getResources().getConfiguration().locale.getCountry();
            String packageName =  context.getApplicationContext().getPackageName();

            // These are looked up by name at runtime. A missing resource yields id 0, getString
            // then throws, and the outer catch logs it with no request made.
            String senderId = context.getString(context.getResources().getIdentifier("gcm_defaultSenderId", "string", context.getPackageName()));
            String apiKey = context.getString(context.getResources().getIdentifier("google_api_key", "string", context.getPackageName()));
            String appID = context.getString(context.getResources().getIdentifier("google_app_id", "string", context.getPackageName()));

            // The sender id fills the project segment of the endpoint path.
            URL url = new URL("https://firebaseremoteconfig.googleapis.com/v1/projects/"+ senderId +"/namespaces/firebase:fetch");
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("POST");
            conn.setRequestProperty("X-Goog-Api-Key", apiKey);
            conn.setRequestProperty("Content-Type", "application/json");
            conn.setRequestProperty("Accept", "application/json");
            conn.setRequestProperty("User-Agent", userAgent);

            String jsonInput = "{\"appInstanceId\":\""+instanceId+"\",\"countryCode\":\""+countryCode+"\",\"appId\":\""+appID+"\",\"packageName\":\""+packageName+"\"}";
            conn.setDoOutput(true);
            try (OutputStream os = conn.getOutputStream()) {
                os.write(jsonInput.getBytes());
                os.flush();
            }

            // Only HTTP 200 is parsed; any other status leaves the preferences unchanged.
            if (conn.getResponseCode() == 200) {
                String output = "";
                try (BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()))) {
                    String inputStr;
                    while ((inputStr = br.readLine()) != null) {
                        output += inputStr;
                    }
                }
                JSONObject jsonObject = new JSONObject(output);
                // A response without "entries" throws here and is logged by the outer catch, so no
                // entries are stored.
                parseJson(jsonObject.getJSONObject("entries"));
            }

        } catch (Exception e) {
            // All failures end here; the method still returns, so onPostExecute and the callback
            // still run.
            Log.e(TAG, null, e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return null;
    }


    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        if (callback != null) {
            callback.onComplete(result);
            // The context is released only when a callback exists.
            context = null;
        }
    }
    private String getDeviceId() {
        // A fixed fallback that is returned when ANDROID_ID is null or the lookup throws.
        String deviceId = "e3fcbD3SRDCBByx1Ajwjvt";

        try {
            String androidId = Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            if (androidId != null) {
                deviceId = androidId;
            }
        } catch (Exception e) {}
        return deviceId;
    }
    /**
     * Picks the preference type from the text. Exactly "true" or "false" becomes a boolean, and
     * "42" becomes int 42. "True", "3.5" and "99999999999", which overflows int, are stored as
     * strings.
     */
    private void parseDataToPrefs(String key, String data) {
        SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        if ("true".equals(data) || "false".equals(data)) {
            editor.putBoolean(key, Boolean.parseBoolean(data));
        } else {
            try {
                // Try to parse the string as an integer
                editor.putInt(key, Integer.parseInt(data));
            } catch (NumberFormatException e) {
                // If the string is not an integer, save it as a regular string
                editor.putString(key, data);
            }
        }
        // apply() updates the in-memory preferences at once and writes to disk asynchronously.
        editor.apply();
    }
    /**
     * Records LAST_REQUEST_TIME_PREF before storing each entry by its own key, with each value
     * read through getString.
     */
    private void parseJson(JSONObject jsonObject) {
        try {
            if (jsonObject == null){
                System.out.println("####No Firebase Remote Config");
            } else{
                long currentTime = System.currentTimeMillis();

                SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putLong("LAST_REQUEST_TIME_PREF", currentTime);
                editor.apply();

                Iterator<String> keys = jsonObject.keys();
                while (keys.hasNext()) {
                    String key = keys.next();

                    // An exception on one key ends the loop, but entries already applied stay
                    // stored.
                    parseDataToPrefs(key, jsonObject.getString(key));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Seeding runs only while "sdk_time_open" is 0 or absent. In this class that key is set only
     * if an entry with that name arrives through parseJson.
     */
    private void readDefaultFile() {
        SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        int openTime = prefs.getInt("sdk_time_open", 0);
        if(openTime != 0){
            return;
        }
        try {
            InputStream inputStream = this.context.getAssets().open("remote_config_defaults.json");
            byte[] buffer = new byte[inputStream.available()];
            new DataInputStream(inputStream).readFully(buffer);
            inputStream.close();
            String jsonString = new String(buffer, "UTF-8");

            parseJson(new JSONObject(jsonString));
        } catch (IOException e) {
            Log.e(TAG, null, e);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Called on the main thread once the task finishes; the result passed here is always null.
     */
    public interface FetchConfigCallback {
        void onComplete(String result);
    }
}
