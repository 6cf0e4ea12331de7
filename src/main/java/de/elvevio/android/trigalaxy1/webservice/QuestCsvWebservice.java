/*
 * Reads and changes a user's quests on the "quest.sc" endpoint, and lists quests and quest offers
 * from multi-line replies. The state changes (end, abort, fail) share one pattern: send the quest
 * id as "qid", strip pipes, and treat anything but "error" as success. acceptQuest instead returns
 * the accepted quest parsed from the reply, or null on "error". makeMovie succeeds only when the
 * reply starts with "ok".
 */
package de.elvevio.android.trigalaxy1.webservice;

import de.elvevio.android.transport.ConnectivityException;
import de.elvevio.android.trigalaxy1.model.Quest;
import de.elvevio.android.trigalaxy1.model.QuestOffer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class QuestCsvWebservice extends BaseCsvWebservice {
	/**
	 * Hides the base class logger; both are created for the concrete class.
	 */
	protected final Logger log = LoggerFactory.getLogger(getClass());

	public List<Quest> findQuestsForUser(String loginToken) throws ConnectivityException {
		Map<String, String> parameterMap = createLoginTokenOnlyParameters(loginToken);
		List<Quest> quests = new ArrayList<Quest>();
		// Each line becomes one Quest, kept in server order.
		List<String> res = client.callMultiResult("csv", "quests", parameterMap);
		for (String line : res) {
			Quest quest = new Quest(deserializer.deserialize(line, Quest.findSerializationKeys()));
			quests.add(quest);			
		}		
		return quests;		
	}

    public boolean endQuest(String loginToken, int questId) throws ConnectivityException {
        Map<String, String> parameterMap = createLoginTokenOnlyParameters(loginToken);
        parameterMap.put("qid",String.valueOf(questId));
        // Example: "error|" becomes "error" and returns false, while "ok|" or an empty reply
        // returns true. The comparison ignores case.
        String res = client.callSingleResult("quest.sc", "endQuest", parameterMap).replace("|","");
        return !"error".equalsIgnoreCase(res);
    }

    public boolean abortQuest(String loginToken, int questId) throws ConnectivityException {
        Map<String, String> parameterMap = createLoginTokenOnlyParameters(loginToken);
        parameterMap.put("qid",String.valueOf(questId));
        // Same rule as endQuest; only the function name differs.
        String res = client.callSingleResult("quest.sc", "abortQuest", parameterMap).replace("|","");
        return !"error".equalsIgnoreCase(res);
    }

    public boolean failQuest(String loginToken, int questId) throws ConnectivityException {
        Map<String, String> parameterMap = createLoginTokenOnlyParameters(loginToken);
        parameterMap.put("qid",String.valueOf(questId));
        // Same rule as endQuest; only the function name differs.
        String res = client.callSingleResult("quest.sc", "failQuest", parameterMap).replace("|","");
        return !"error".equalsIgnoreCase(res);
    }

    public Quest acceptQuest(String loginToken, int questOfferId) throws ConnectivityException {
        Map<String, String> parameterMap = createLoginTokenOnlyParameters(loginToken);
        // Takes a quest offer id, sent as "oid", not a quest id.
        parameterMap.put("oid",String.valueOf(questOfferId));
        String res = client.callSingleResult("quest.sc", "acceptQuest", parameterMap);
        // The pipe-free copy is used only for the "error" test. The original reply is the one
        // parsed, because its pipes separate the fields.
        return "error".equalsIgnoreCase(res.replace("|","")) ? null : new Quest(deserializer.deserialize(res, Quest.findSerializationKeys()));
    }

	
	public List<QuestOffer> findQuestOffersForUser(String loginToken, int celestialBodyId, int npcId, String location) throws ConnectivityException {
		Map<String, String> parameterMap = createLoginTokenOnlyParameters(loginToken);
		List<QuestOffer> offers = new ArrayList<QuestOffer>();
		parameterMap.put("npc", String.valueOf(npcId));
		parameterMap.put("celestialBody", String.valueOf(celestialBodyId));
		// The location is passed through as a string, not converted like the ids.
		parameterMap.put("location", location);
		List<String> res = client.callMultiResult("quest.sc", "questOffers", parameterMap);
		for (String line : res) {
			QuestOffer quest = new QuestOffer(deserializer.deserialize(line, QuestOffer.findSerializationKeys()));
			offers.add(quest);			
		}		
		return offers;
	}

	public boolean makeMovie(String loginToken, String movieType, int actors) throws ConnectivityException {
		Map<String, String> parameterMap = createLoginTokenOnlyParameters(loginToken);				
		parameterMap.put("actors", String.valueOf(actors));
		parameterMap.put("movieType", movieType);
		
		String res = client.callSingleResult("quest.sc", "makeMovie", parameterMap);		
		log.debug("ws result for makeMovie: {}", res);
		
		boolean success;
		
		// Example: "OK|12" counts as success, while a reply of "error" or a null reply fails.
		if(StringUtils.startsWithIgnoreCase(res, "ok")) {
			success = true;
		} else {
			log.debug("Unable to makeMovie. Check server-logs for details!");
			success = false;
		}		

		return success;
	}

}
