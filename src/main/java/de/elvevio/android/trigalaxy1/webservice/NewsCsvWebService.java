/*
 * Fetches news for a user in a given language and deletes single news entries. Lines from the
 * "news" call become News objects. Deletion reports success unless the server replies "error".
 */
package de.elvevio.android.trigalaxy1.webservice;

import de.elvevio.android.transport.ConnectivityException;
import de.elvevio.android.trigalaxy1.model.News;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class NewsCsvWebService extends BaseCsvWebservice {


	public List<News> findNewsForUser(String loginToken, String lang) throws ConnectivityException {
		Map<String, String> parameterMap = createLoginTokenOnlyParameters(loginToken);
		parameterMap.put("lang", lang);
		List<String> res = client.callMultiResult("csv", "news", parameterMap);		
		List<News> news = new ArrayList<News>();
		for (String line : res) {
			// A throwaway News(null) is built only to obtain the column keys.
			News n = new News(deserializer.deserialize(line, new News(null).getSerializationKeys()));
			news.add(n);			
		}
		return news;
	}

	public boolean deleteNonGlobalNews(String loginToken, int newsId) throws ConnectivityException {
		Map<String, String> parameterMap = createLoginTokenOnlyParameters(loginToken);
		parameterMap.put("newsId", String.valueOf(newsId));
		String res = client.callSingleResult("news.sc", "deleteNewsMessage", parameterMap);		
		// "error|" becomes "error" and yields false, with case ignored. Every other reply,
		// including an empty one, returns true.
		res = StringUtils.replace(res, "|","");
		if(StringUtils.equalsIgnoreCase(res, "error")) {
			return false;
		} else {
			return true;
		}
	}


}
