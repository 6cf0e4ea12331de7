package de.elvevio.android.trigalaxy1.webservice;

import android.util.Log;

import de.elvevio.android.transport.ConnectivityException;

import java.util.Map;

public class ItemCsvWebservice extends BaseCsvWebservice {

	private CsvDeserializer deserializer = new CsvDeserializer('|');

	/**
	 * Should activate the defined item.
	 * 
	 * @param loginToken
	 * @param itemId
	 * @return true, if activation was successfull 
	 * @throws ConnectivityException 
	 */	
	public boolean activateItem(String loginToken, int itemId) throws ConnectivityException {		
		Map<String, String> parameterMap = createLoginTokenOnlyParameters(loginToken);
		parameterMap.put("item", Integer.toString(itemId));
		String res = client.callSingleResult("ucr.sc", "activate", parameterMap).replace("|", " ").trim();
		Log.d("TriGalaxy", "activate item returned "+res);
		int i = Integer.parseInt(res);
		return i>0;
	}	

	/**
	 * Should try to recharge the defined item.
	 * 
	 * @param loginToken
	 * @param itemId
	 * @return true when recharge was successfull 
	 * @throws ConnectivityException 
	 */	
	public boolean rechargeItem(String loginToken, int itemId) throws ConnectivityException {
		Map<String, String> parameterMap = createLoginTokenOnlyParameters(loginToken);
		parameterMap.put("item", Integer.toString(itemId));
		String res = client.callSingleResult("ucr.sc", "charge", parameterMap).replace("|", " ").trim();
		Log.d("TriGalaxy", "recharge item returned "+res);
		int i = Integer.parseInt(res);
		return i>0;		
	}
	
	/**
	 * Should collect an item from the specified location
	 * 
	 * @param loginToken
	 * @returns true when collecting was successfull, false otherwise 
	 * @throws ConnectivityException 
	 */	
	public boolean collectLoot(String loginToken, int celestialBodyId, int location, String region) throws ConnectivityException {
		Map<String, String> parameterMap = createLoginTokenOnlyParameters(loginToken);
		parameterMap.put("celestialBody", Integer.toString(celestialBodyId));
		parameterMap.put("location", Integer.toString(location));
		parameterMap.put("region", region);
		String res = client.callSingleResult("ucr.sc", "collect", parameterMap).replace("|", " ").trim();
		int i = Integer.parseInt(res);
		return i>0;
	}

}
