/*
 * Fetches a public web page in the background and pulls city, region and country out of its HTML
 * with regular expressions, then prints them to standard output on the main thread. doInBackground
 * returns the page text, which is empty if the request fails. onPostExecute passes that text to
 * three parsers, and each returns an empty string when its pattern is absent. Nothing is stored or
 * handed back to callers.
 */
package com.quateto.utils;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class IPHelper extends AsyncTask<Void, Void, String> {

    @Override
    protected String doInBackground(Void... voids) {
        StringBuilder page = new StringBuilder();

        try {
            // Reuses the platform's default HTTP agent string as the User-Agent header.
            String userAgent = System.getProperty("http.agent");
            URL url = new URL("https://whatismyipaddress.com/");
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("GET");
            connection.setRequestProperty("User-Agent", userAgent);

            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            String line;
            while ((line = reader.readLine()) != null) {
                // Lines are joined with no separator, so the patterns below cannot rely on line
                // breaks.
                page.append(line);
            }
            reader.close();
        } catch (IOException e) {
            // After a failure, whatever text was read so far is still returned, and the parsers
            // then give empty strings.
            e.printStackTrace();
        }

        return page.toString();
    }

    @Override
    protected void onPostExecute(String html) {
        super.onPostExecute(html);

        String city = getCity(html);
        String region = getRegion(html);
        String country = getCountry(html);

        System.out.println("#City: " + city);
        System.out.println("#Region: " + region);
        System.out.println("#Country: " + country);
    }

    private String getCity(String html) {
        // The lazy group stops at the first closing span, so "<span>City:</span>
        // <span>Paris</span>" gives "Paris". The single space between the spans must match
        // exactly.
        Pattern pattern = Pattern.compile("<span>City:</span> <span>(.*?)</span>");
        Matcher matcher = pattern.matcher(html);
        if (matcher.find()) {
            return matcher.group(1);
        }
        return "";
    }

    private String getRegion(String html) {
        Pattern pattern = Pattern.compile("<span>Region:</span> <span>(.*?)</span>");
        Matcher matcher = pattern.matcher(html);
        if (matcher.find()) {
            return matcher.group(1);
        }
        return "";
    }

    private String getCountry(String html) {
        Pattern pattern = Pattern.compile("<span>Country:</span> <span>(.*?)</span>");
        Matcher matcher = pattern.matcher(html);
        if (matcher.find()) {
            return matcher.group(1);
        }
        return "";
    }
}
