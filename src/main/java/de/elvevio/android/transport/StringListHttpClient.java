package de.elvevio.android.transport;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Posts form-encoded requests to baseUrl plus controller and returns the response body as lines.
 */
public class StringListHttpClient {

	private static final String USERAGENT = "TriGalaxy";

	private static final int RETRY_COUNT = 3;

	private String charset = "UTF-8";

	private int connection_Timeout = 17000;

	private String baseUrl;

	private String functionIdentifier = "m";

	/**
	 * Constructor with base URL.
	 * @param _baseUrl
	 * base URL to be used for every subsequent call.
	 */
	public StringListHttpClient(String _baseUrl) {
		this.baseUrl = _baseUrl;
	}

	/**
	 * Accessor.
	 * @return charset to be used.
	 */
	public String getCharset() {
		return this.charset;
	}

	/**
	 * Charset setter.
	 * @param charset
	 */
	public void setCharset(String charset) {
		this.charset = charset;
	}

	/**
	 * Static method for reading lines of given Reader.
	 * @param input
	 *            reader.
	 * @return list of all lines that have been read.
	 * @throws IOException
	 */
	public static List<String> readLines(Reader input) throws IOException {

		// readLine strips line terminators, and an empty reader yields an empty list. The reader
		// is not closed here.
		BufferedReader reader = new BufferedReader(input, 2000);
		List<String> list = new ArrayList<String>();
		String line = reader.readLine();
		while (line != null) {
			list.add(line);
			line = reader.readLine();
		}
		return list;
	}

	/**
	 * Calls one function and returns one line as the result.
	 * @param controller
	 * @param method
	 * @param parameters
	 * @return first line of result or the string "null" if nothing found.
	 * @throws ConnectivityException
	 */
	public String callSingleResult(String controller, String method, Map<String, String> parameters)
			throws ConnectivityException {
		List<String> res = callMultiResult(controller, method, parameters);
		// An empty response yields the literal string "null", not a null reference.
		return res.size() == 0 ? "null" : res.get(0);
	}

	public String callSingleResultWithTimeout(String controller, String method, Map<String, String> parameters,
			int timeout) throws ConnectivityException {
		// callMultiResult reads the timeout from this field, so it is set for this call and put
		// back afterwards.
		int st = this.connection_Timeout;

		this.connection_Timeout = timeout;
		List<String> res = callMultiResult(controller, method, parameters);
		this.connection_Timeout = st;
		return res.size() == 0 ? "null" : res.get(0);
	}

	/**
	 * Calls single function and returns all lines.
	 * @param controller
	 *            name of controller servlet.
	 * @param functionId
	 *            function on the server to be called.
	 * @param parameters
	 *            parameters to be passed.
	 * @return a List with all result lines or an empty list for no result.
	 * @throws ConnectivityException
	 *             whenever anything goes wrong.
	 */
	public List<String> callMultiResult(String controller, String functionId, Map<String, String> parameters)
			throws ConnectivityException {

		List<String> result = new ArrayList<String>();
		int retry = 0;

		while (true) {

			try {
				// A new client is built on every attempt, and the same timeout applies to both
				// connecting and socket reads.
				HttpParams my_httpParams = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(my_httpParams, connection_Timeout);
				HttpConnectionParams.setSoTimeout(my_httpParams, connection_Timeout);

				HttpClient httpclient = new DefaultHttpClient(my_httpParams);
				HttpPost post = new HttpPost(new URI(this.baseUrl + controller));
				post.addHeader("User-Agent", USERAGENT);
				List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
				// The function id goes first under functionIdentifier ("m" by default); a
				// parameter with the same name is sent as a second pair.
				nameValuePairs.add(new BasicNameValuePair(functionIdentifier, functionId));
				for (String k : parameters.keySet()) {
					nameValuePairs.add(new BasicNameValuePair(k, parameters.get(k)));
				}
				post.setEntity(new UrlEncodedFormEntity(nameValuePairs, this.charset));

				long t = System.currentTimeMillis();
				HttpResponse response = httpclient.execute(post);
				int code = response.getStatusLine().getStatusCode();
				// A non-200 status is thrown as a plain Exception, not an IOException, so it is
				// never retried.
				if (code != HttpStatus.SC_OK) {
					Log.e("httpclient", "resultCode: " + code + " for URL " + post.getURI().toString());
					throw new Exception("HTTP status code: " + code);
				}
				HttpEntity entity = response.getEntity();
				// With no entity, the empty list created above is returned.
				if (entity != null) {
					result = readLines(new InputStreamReader(entity.getContent(), this.charset));
				}

				Log.d(USERAGENT, "HTTP request " + functionId + " took "
						+ Long.toString((System.currentTimeMillis() - t)) + " ms");
				return result;
			} catch (Exception e) {
				// Only IOExceptions are retried, at most RETRY_COUNT times, so up to four attempts
				// in all. Anything else, including a bad URI, fails at once.
				if ((retry < RETRY_COUNT) && (e instanceof IOException)) {
					Log.d(USERAGENT, "connectivity problem for attempt " + Integer.toString(retry + 1) + ", retrying...",
							e);
					retry++;
				} else {
					Log.e(USERAGENT, "connectivity exception, giving up after retrying", e);
					throw new ConnectivityException("httpclient exception: " + e.getMessage());
				}
			}
		}

	}

	/**
	 * Setter for the name of the identifier which functions on the web service
	 * identify themselves with.
	 * @param functionIdentifier
	 *            variable name identifying the function.
	 */
	public void setFunctionIdentifier(String functionIdentifier) {
		this.functionIdentifier = functionIdentifier;
	}

}
