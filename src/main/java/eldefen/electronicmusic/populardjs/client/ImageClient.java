/*
 * Fetches a URL's body as one string on Android, after checking connectivity. isInternetOnline
 * reports true when the Wi‑Fi or mobile network is available and CONNECTED. getHttpResponse calls
 * it first and opens an HttpURLConnection only when the network is up and the URL parsed. Errors
 * are logged, and the result keeps whatever was read before the failure. No network yields "No
 * Connection".
 */
package eldefen.electronicmusic.populardjs.client;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class ImageClient {
    /**
     * Wi‑Fi is checked before mobile, and any other network type gives false. getNetworkInfo can
     * return null when the device lacks that network type, hence the null checks.
     */
    public static Boolean isInternetOnline(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo datac = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if ((wifi != null) && (wifi.isAvailable()) && (wifi.getDetailedState() == NetworkInfo.DetailedState.CONNECTED))
        {
            return true;
        }
        else if ((datac != null) && (datac.isAvailable()) && (datac.getDetailedState() == NetworkInfo.DetailedState.CONNECTED)) {
            return true;
        }
        else
        {
            return false;
        }
    }

    public static String getHttpResponse(String url,Context context) {
        Boolean success = true;
        Boolean networkAvailable = isInternetOnline(context);

        String line;
        String result = "";

        URL urlToCall = null;

        try {
            urlToCall = new URL(url);
        } catch (Exception e) {
            Log.i("INFO", "Error creating URL -> " + url);
        }

        // A malformed URL with the network up skips both branches and returns "".
        if ((urlToCall != null) && (networkAvailable == true)) {
            HttpURLConnection connection = null;
            try {

                connection = (HttpURLConnection) urlToCall.openConnection();
                connection.setUseCaches(true);

                // readLine strips line terminators, so a body of "a\nb" comes back as "ab". The
                // try-with-resources closes the reader even when reading throws.
                try (BufferedReader rd = new BufferedReader(new InputStreamReader(connection.getInputStream()))) {
                    while ((line = rd.readLine()) != null) {
                        result += line;
                    }
                }
            } catch(Exception e) {
                Log.i("INFO","Error connecting to " + url + e.toString());
            } finally {
                // Runs after both success and failure, so the connection is released either way.
                if (connection != null) connection.disconnect();
            }
        } else if (networkAvailable == false) {
            // Callers can tell this sentinel apart from the "" that a failed request or bad URL
            // produces.
            result = "No Connection";
            Log.i("Error","Internet connection not available");
        }

        return result;
    }

}
