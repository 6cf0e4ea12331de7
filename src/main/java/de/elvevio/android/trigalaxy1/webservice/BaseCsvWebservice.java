/*
 * Shared base for the CSV web service classes. It builds the HTTP client against the game server
 * URL and offers helpers for token parameters and pipe-delimited integer replies. Subclasses add
 * their request parameters to the map it returns.
 */
package de.elvevio.android.trigalaxy1.webservice;

import de.elvevio.android.transport.StringListHttpClient;
import de.elvevio.trigalaxy.utils.CommonUtil;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BaseCsvWebservice {
	protected final Logger log = LoggerFactory.getLogger(getClass());

	/**
	 * The game server; the system property "trigalaxy.backend" points it elsewhere.
	 */
	private static final String BASE_URL = System.getProperty("trigalaxy.backend", "http://game.example/trigalaxy-backend/");
	
	protected StringListHttpClient client;

	protected CsvDeserializer deserializer = new CsvDeserializer('|');

	
	public BaseCsvWebservice() {
		super();
		// Subclasses may replace this client after this constructor runs, as PurchaseWebservice
		// does.
		client = new StringListHttpClient(BASE_URL);
	}

	/**
	 * Returns a new mutable map on each call, so callers can add more parameters without affecting
	 * other requests.
	 */
	protected Map<String, String> createLoginTokenOnlyParameters(String loginToken) {
		Map<String, String> m = new HashMap<String, String>();
		m.put("token", loginToken);
		return m;
	}

	protected int getIntResult(String res) {
		// Removes every pipe before conversion, so "42|" becomes "42".
		return CommonUtil.getAsInt(res.replace("|", ""));
	}

	
}
