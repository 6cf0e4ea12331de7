/*
 * Reads the user's talent statuses from the "talent.sc" service and buys a talent by key, sending
 * only the login token plus, for buying, the talent key.
 */
package de.elvevio.android.trigalaxy1.webservice;

import android.util.Log;

import de.elvevio.android.transport.ConnectivityException;
import de.elvevio.android.trigalaxy1.model.TalentUserStatus;
import de.elvevio.trigalaxy.utils.CommonUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class TalentCsvWebservice extends BaseCsvWebservice {


	public List<TalentUserStatus> findTalentUserStatusForUser(String loginToken) throws ConnectivityException {
		Map<String, String> parameterMap = createLoginTokenOnlyParameters(loginToken);
		List<TalentUserStatus> talentList = new ArrayList<TalentUserStatus>();
		
		List<String> res = client.callMultiResult("talent.sc", "csv", parameterMap);
		for (String line : res) {
			// The key list comes from a throwaway TalentUserStatus built with null; each line
			// becomes one status, in reply order.
			TalentUserStatus tus = new TalentUserStatus(deserializer.deserialize(line, new TalentUserStatus(null).getSerializationKeys()));
			talentList.add(tus);
		}
		return talentList;
	}
	
	public boolean buyTalent(String loginToken, String talentKey) throws ConnectivityException {
		Map<String, String> parameterMap = createLoginTokenOnlyParameters(loginToken);
		parameterMap.put("talentKey", talentKey);
		
		String res = client.callSingleResult("talent.sc", "buyTalent", parameterMap );
		Log.d("TriGalaxy", "Result of buyTalent was: "+res);
		// Every "|" is removed before the boolean conversion, so a reply such as "true|" is read
		// as true.
		return CommonUtil.getAsBoolean(StringUtils.replace(res, "|", ""));
	}
}
