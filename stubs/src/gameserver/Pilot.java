// Stand-in for the game's server, for running and testing the app here: the in-memory state of one pilot.
package gameserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * One registered pilot: the character, inventory, quest log, talents, pending events and
 * everything else the server remembers between calls.
 */
public class Pilot {

	static class Item {
		int id; String type; int amount; int charge; int questId; int containerRef; int durability;
	}

	static class Quest {
		int id; String type; int offerId; int targetNpc; int targetStar; int targetBody; int targetRegion; int amount; String itemType = "";
		int giver; int xp; int cash; int reputation; String faction = ""; String status = "START"; int delivered;
		String starName = "", bodyName = "", npcName = "";
	}

	static class News {
		int id; long date; String subject; String message;
	}

	int id;
	String token;
	String name, avatar, gender, race, faction, language, device, email = "", password;
	int xp, level = 1, cash, skillPoints, inspiration;
	int star, body = -1, region = -1;
	String regionType = "";
	final int[] rep = new int[3];
	final List<Item> items = new ArrayList<Item>();
	final Map<Integer, Quest> quests = new LinkedHashMap<Integer, Quest>();
	final Map<String, Integer> talents = new HashMap<String, Integer>();
	final List<String[]> events = new ArrayList<String[]>();
	final Map<String, Integer> counters = new HashMap<String, Integer>();
	final Set<Integer> achievements = new HashSet<Integer>();
	final Set<String> collected = new HashSet<String>();
	final Set<String> storiesDone = new HashSet<String>();
	final List<News> news = new ArrayList<News>();
	boolean storyStarted;
	String lastShop = "";

	int talent(String key) {
		Integer l = talents.get(key);
		return l == null ? 0 : l;
	}

	static int factionIndex(String faction) {
		if ("CELINEA".equalsIgnoreCase(faction)) {
			return 0;
		}
		if ("MUTOR".equalsIgnoreCase(faction)) {
			return 1;
		}
		if ("TSHAKONA".equalsIgnoreCase(faction)) {
			return 2;
		}
		return -1;
	}

	int reputation(String faction) {
		int i = factionIndex(faction);
		return i < 0 ? 0 : rep[i];
	}

	void event(String subject, String message, String data) {
		events.add(new String[] { subject, message, data });
	}

	Item item(int id) {
		for (Item i : items) {
			if (i.id == id) {
				return i;
			}
		}
		return null;
	}

	List<Item> itemsOfType(String type) {
		List<Item> res = new ArrayList<Item>();
		for (Item i : items) {
			if (i.type.equalsIgnoreCase(type)) {
				res.add(i);
			}
		}
		return res;
	}

	int count(String type) {
		int c = 0;
		for (Item i : itemsOfType(type)) {
			c += i.amount;
		}
		return c;
	}

	Quest questOfOffer(int offerId) {
		for (Quest q : quests.values()) {
			if (q.offerId == offerId) {
				return q;
			}
		}
		return null;
	}
}
