/*
 * Talks to a separate sales server for in-app purchases. getPaymentKey requests a key for a user,
 * article and device, and notifyPayment reports a completed order with a pay key and reads back a
 * number. Both use the client built in the constructor, and a shared instance is created when the
 * class loads.
 */
package de.elvevio.android.trigalaxy1.webservice;

import android.text.TextUtils;
import android.util.Log;

import de.elvevio.android.transport.ConnectivityException;
import de.elvevio.android.transport.StringListHttpClient;

import java.util.HashMap;
import java.util.Map;

/**
 * uses a separate sales backend for in-app-purchases
 *
 */
public class PurchaseWebservice extends BaseCsvWebservice {
    private static final String BASE_URL = "http://account.example:8080/sales/csv";
    /**
     * product-id sent with every purchase call
     */
    private static final String PRODUCTID = "3";

    /**
     * Created during class initialization; BASE_URL and PRODUCTID are compile-time constants, so
     * they are already set when the constructor runs.
     */
    private static PurchaseWebservice instance = new PurchaseWebservice();

    public static PurchaseWebservice getInstance() {
        return instance;
    }

    public PurchaseWebservice() {
        // Replaces the client that the superclass constructor built for the game server, so calls
        // go to the sales URL instead.
        client= new StringListHttpClient(BASE_URL);
        client.setFunctionIdentifier("f");
    }

    /**
     * returns the number of added crystals
     *
     * @param username
     * @param paykey
     * @param articleId
     * @param orderId
     * @param androidId
     * @return
     * @throws ConnectivityException
     */
    public int notifyPayment(String username, String paykey, String articleId, String orderId, String androidId) throws ConnectivityException {
        Map<String, String> parameterMap = new HashMap<String, String>();
        parameterMap.put("user", username);
        parameterMap.put("device", androidId);
        parameterMap.put("paykey", paykey);
        parameterMap.put("external", orderId);
        parameterMap.put("article", articleId);
        parameterMap.put("product", PRODUCTID);

        // The function argument is empty, and the order id travels as "external". Unlike
        // getPaymentKey, this call passes an explicit timeout.
        String result = client.callSingleResultWithTimeout("", "payment", parameterMap, 60000);
        TextUtils.SimpleStringSplitter splitter = new TextUtils.SimpleStringSplitter('|');
        splitter.setString(result);
        // Only the first field is used, so "250|x" returns 250. A non-numeric first field throws
        // NumberFormatException.
        return Integer.parseInt(splitter.next());
    }

    /**
     * returns the key
     *
     * @param username
     * @param articleId
     * @param androidId
     * @return
     * @throws ConnectivityException
     */
    public String getPaymentKey(String username, int articleId, String androidId) throws ConnectivityException {
        Map<String, String> parameterMap = new HashMap<String, String>();
        parameterMap.put("user",username);
        parameterMap.put("article", Integer.toString(articleId));
        parameterMap.put("product", PRODUCTID);
        parameterMap.put("device", androidId);
        // All pipes are removed, so the reply "abc|" yields "abc". The key itself is not written
        // to the log below.
        String result = client.callSingleResult("", "getpaykey", parameterMap).replace("|", "");
        Log.d("TriGalaxy", "created payment key");
        return result;
    }
}
