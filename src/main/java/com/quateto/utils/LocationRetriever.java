/*
 * Runs in the background. It finds the device's public IP on one geolocation page, fetches that
 * IP's detail page and scrapes country, region and city from it. It saves all four values in
 * Prefs, then sends a prompt built from the location to a chat service and returns the message it
 * generates. The requests must run in order, because the second URL needs the IP and the prompt
 * needs the location. Any network error or reply of an unexpected shape ends in the catch, and the
 * task then yields null.
 */
package com.quateto.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.pixplicity.easyprefs.library.Prefs;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LocationRetriever extends AsyncTask<Void, Void, String> {

    public Context mContext;

    public LocationRetriever(Context context){
        mContext = context;
    }
    @Override
    protected String doInBackground(Void... voids) {
        // Slots: 0 holds the IP, 1 the country, 2 the region and 3 the city.
        String[] info = new String[4];
        String aiResponse = null;
        try {
            URL url = new URL("https://www.geoiptool.de/");
            URLConnection connection = url.openConnection();
            BufferedReader reader = new BufferedReader(
                    new InputStreamReader(connection.getInputStream())
            );
            String line;

            StringBuilder response = new StringBuilder();
            while ((line = reader.readLine()) != null) {
                response.append(line);
            }
            reader.close();
            // Takes the first dotted number group on the page; if there is none, it gets "" and
            // the next URL ends in "/ip/".
            info[0] = getIP(String.valueOf(response));


            URL locationUrl = new URL("https://www.geoiptool.de/ip/" + info[0]);
            URLConnection locationConnection = locationUrl.openConnection();

            BufferedReader locationReader = new BufferedReader(
                    new InputStreamReader(locationConnection.getInputStream())
            );
            String locationLine;

            StringBuilder locationPage = new StringBuilder();
            while ((locationLine = locationReader.readLine()) != null) {
                locationPage.append(locationLine);
            }
            locationReader.close();
            String htmlContent = locationPage.toString();
            info[1] = getCountry(htmlContent);
            info[2] = getRegion(htmlContent);
            info[3] = getCity(htmlContent);
            String country = info[1];
            String region = info[2];

            // The parsers return "" rather than null, so these checks always pass and a failed
            // match stores an empty string.
            if (info[0] != null) Prefs.putString("ip", info[0]);
            if (country != null) Prefs.putString("country", country);
            if (region != null) Prefs.putString("region", region);
            String city = info[3];
            if (city != null) Prefs.putString("city", city);


            // cette option lui permet de demander la question en fonction des informations trouvées.
            if (info[3] != null){
                // For city "Lyon", region "Rhone" and country "France", this gives "Lyon,Rhone,
                // France", with no space after the first comma.
                String location = info[3] + "," + info[2] + ", " + info[1];
                URL chatUrl = new URL("https://www.freegpt.me/get_response");
                HttpURLConnection chatConnection = (HttpURLConnection) chatUrl.openConnection();
                chatConnection.setRequestMethod("POST");
                chatConnection.setRequestProperty("content-type", "application/json");
                chatConnection.setRequestProperty("authority", "www.freegpt.me");

                // The Java literal \\n puts a backslash and n into the JSON text, which a JSON
                // parser reads as a newline escape.
                String inputData = "{\"user_input\":\"Based on location: " + location + " get weather and from there " +
                        "generate a random message with a young and funny voice " +
                        "in " + country + " language [for vintage photography app, Notification condition: [if today " +
                        "If the weather is nice, encourage users to take photos outdoors or if the weather is bad, " +
                        "encourage users to take photos indoors] use one of the 2 conditions in the message. " +
                        "Let''s decorate with some emoji to make it more lively, " +
                        "Use \\n for a newline.]" +
                        "\"}";

                // Try-with-resources closes the request body before the status is read.
                try(OutputStream os = chatConnection.getOutputStream()) {
                    byte[] input = inputData.getBytes("utf-8");
                    os.write(input, 0, input.length);
                }


                // The return value is ignored. The call sends the request and waits for the
                // status, and an error status makes the getInputStream call below throw
                // IOException.
                chatConnection.getResponseCode();

                BufferedReader chatReader = new BufferedReader(new InputStreamReader(chatConnection.getInputStream()));
                StringBuffer chatResponse = new StringBuffer();
                String responseLine;
                while ((responseLine = chatReader.readLine()) != null) {
                    chatResponse.append(responseLine);
                }
                chatReader.close();

                chatConnection.disconnect();
                JsonObject jsonObject = new Gson().fromJson(chatResponse.toString(), JsonObject.class);
                // Expects a JSON object with a string field "response". Other shapes (an empty body,
                // no such field, not JSON) throw unchecked exceptions that end in the catch below.
                aiResponse = jsonObject.get("response").getAsString();
                // Swaps the full location string in the reply for the country alone, but only
                // where the reply repeats it exactly.
                return aiResponse.replace(location, country);
            }

        } catch (IOException | RuntimeException e) {
            // An IOException from any of the three requests lands here, and so does a reply of
            // another shape.
            e.printStackTrace();
        }

        // Reached only after an exception, so null here means no message.
        return aiResponse;
    }

    public static String getIP(String html) {
        Pattern pattern = Pattern.compile("(\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}\\.\\d{1,3})");
        Matcher matcher = pattern.matcher(html);
        if (matcher.find()) {
            return matcher.group();
        }
        return "";
    }

    public static String getCountry(String html) {
        // \\s* allows any whitespace, or none, between the header and the cell. (.*?)< stops at
        // the next tag, so "<td>France</td>" gives "France", but a value wrapped in another tag
        // gives "".
        Pattern pattern = Pattern.compile("<th scope=\"row\">Country</th>\\s*<td>(.*?)<");
        Matcher matcher = pattern.matcher(html);
        if (matcher.find()) {
            return matcher.group(1);
        }
        return "";
    }

    public static String getRegion(String html) {
        Pattern pattern = Pattern.compile("<th scope=\"row\">Region</th>\\s*<td>(.*?)<");
        Matcher matcher = pattern.matcher(html);
        if (matcher.find()) {
            return matcher.group(1);
        }
        return "";
    }

    public static String getCity(String html) {
        Pattern pattern = Pattern.compile("<th scope=\"row\">City</th>\\s*<td>(.*?)<");
        Matcher matcher = pattern.matcher(html);
        if (matcher.find()) {
            return matcher.group(1);
        }
        return "";
    }

    /**
     * Ignores the message, so the result can only be reached through AsyncTask.get() or a subclass
     * that overrides this method.
     */
    @Override
    protected void onPostExecute(String aiResponse) {
        super.onPostExecute(aiResponse);
    }
}
