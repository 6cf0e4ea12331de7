// Stand-in for the game's server, for running and testing the app here: the world read from stubs/data/world.txt and the app's config files.
package gameserver;

import de.elvevio.trigalaxy.item.ItemTypeConfig;
import de.elvevio.trigalaxy.questrules.QuestTypeRules;
import de.elvevio.trigalaxy.rpg.TalentDependenciesConfig;
import de.elvevio.trigalaxy.utils.TriGalaxyUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The fixed part of the game: stars, bodies, NPCs, dialog scripts, offers, shops, achievements and
 * news from world.txt; item types, talents and quest types from the app's config files.
 */
public class World {

	static class Star {
		int id; String name; String classification; double[] coord; int rating; int interest; boolean showInNavi; boolean main; int x2d; int y2d;
		int sector() { return TriGalaxyUtil.determineGalacticSectorId(coord); }
	}

	static class Body {
		int id; int star; int orbit; String type; String subtype; String name; int look; int influence; int opt; boolean quarantine;
	}

	static class Npc {
		int id; String name; String race; String gender; String type; int body; int region; boolean questGiver; boolean shop; String faction; int look; String dialog;
	}

	static class Offer {
		int id; int giver; int body; String location; String type; int targetNpc; int reward; int xp; int reputation; String faction;
		String talentCondition; int reputationCondition; String itemTypeCondition;
	}

	static class ShopOffer {
		String itemType; int availability; int demand; int buyValue; int sellValue; int reputationCondition; String reputationFaction;
	}

	static class Achievement {
		int id; String key; int level; String levelKey; int amount; String counter;
	}

	static class Story {
		String type; int targetNpc; int xp; int cash; String next;
	}

	static class Talent {
		int id; String key; int maxLevel;
	}

	static class NewsEntry {
		int id; long date; String lang; String subject; String message;
	}

	static class BoardEntry {
		int station; String userName; String avatar; long date; String text;
	}

	static class Bonus {
		String code; String reward; int amount;
	}

	final Map<Integer, Star> stars = new LinkedHashMap<Integer, Star>();
	final Map<Integer, Body> bodies = new LinkedHashMap<Integer, Body>();
	final Map<Integer, Npc> npcs = new LinkedHashMap<Integer, Npc>();
	final Map<Integer, Offer> offers = new LinkedHashMap<Integer, Offer>();
	final Map<String, List<ShopOffer>> shops = new LinkedHashMap<String, List<ShopOffer>>();
	final Map<String, List<String>> dialogs = new LinkedHashMap<String, List<String>>();
	final List<Achievement> achievements = new ArrayList<Achievement>();
	final Map<String, Story> stories = new LinkedHashMap<String, Story>();
	final List<Talent> talents = new ArrayList<Talent>();
	final List<NewsEntry> news = new ArrayList<NewsEntry>();
	final List<BoardEntry> board = new ArrayList<BoardEntry>();
	final List<String[]> startItems = new ArrayList<String[]>();
	final Map<String, Bonus> bonuses = new LinkedHashMap<String, Bonus>();
	int startStar, startBody, startCash, startSkillPoints, minClientVersion;
	String firstStory;
	String welcomeSubject = "", welcomeMessage = "";

	final ItemTypeConfig items = new ItemTypeConfig();
	final TalentDependenciesConfig talentRules = new TalentDependenciesConfig();
	final QuestTypeRules questRules = new QuestTypeRules();

	static World load() throws IOException {
		World w = new World();
		w.readWorld(open("world.txt", "stubs/data/world.txt"));
		w.items.initFromStream(open("item-type-config.xml", "assets/item-type-config.xml"));
		w.talentRules.initFromStream(open("talent-dependencies-config.xml", "assets/talent-dependencies-config.xml"));
		if (!w.questRules.init()) {
			w.questRules.initFromStream(open("quest-type-rules.xml", "src/main/resources/quest-type-rules.xml"));
		}
		w.check();
		return w;
	}

	/** From the class path if there, else the file below the working folder (the project root). */
	static InputStream open(String resource, String file) throws IOException {
		InputStream in = World.class.getResourceAsStream("/" + resource);
		if (in != null) {
			return in;
		}
		String base = System.getProperty("trigalaxy.home", ".");
		return new FileInputStream(new File(base, file));
	}

	private void readWorld(InputStream in) throws IOException {
		BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
		String line;
		List<String> dialog = null;
		while ((line = r.readLine()) != null) {
			if (dialog != null) {
				if (line.trim().equals("END")) {
					dialog = null;
				} else {
					dialog.add(line);
				}
				continue;
			}
			line = line.trim();
			if (line.isEmpty() || line.startsWith("#")) {
				continue;
			}
			String[] f = line.split("\\|", -1);
			switch (f[0]) {
			case "START":
				startStar = i(f[1]); startBody = i(f[2]); startCash = i(f[3]); startSkillPoints = i(f[4]); firstStory = f[5];
				break;
			case "VERSION":
				minClientVersion = i(f[1]);
				break;
			case "WELCOME":
				welcomeSubject = f[1]; welcomeMessage = f[2];
				break;
			case "STARTITEM":
				startItems.add(new String[] { f[1], f[2] });
				break;
			case "BONUS": {
				Bonus b = new Bonus();
				b.code = f[1]; b.reward = f[2]; b.amount = i(f[3]);
				bonuses.put(b.code.toUpperCase(Locale.ROOT), b);
				break;
			}
			case "TALENT": {
				Talent t = new Talent();
				t.id = i(f[1]); t.key = f[2]; t.maxLevel = i(f[3]);
				talents.add(t);
				break;
			}
			case "STAR": {
				Star s = new Star();
				s.id = i(f[1]); s.name = f[2]; s.classification = f[3];
				String[] c = f[4].split(";");
				s.coord = new double[] { Double.parseDouble(c[0]), Double.parseDouble(c[1]), Double.parseDouble(c[2]) };
				s.rating = i(f[5]); s.interest = i(f[6]); s.showInNavi = Boolean.parseBoolean(f[7]); s.main = Boolean.parseBoolean(f[8]);
				s.x2d = i(f[9]); s.y2d = i(f[10]);
				stars.put(s.id, s);
				break;
			}
			case "BODY": {
				Body b = new Body();
				b.id = i(f[1]); b.star = i(f[2]); b.orbit = i(f[3]); b.type = f[4]; b.subtype = f[5]; b.name = f[6];
				b.look = i(f[7]); b.influence = i(f[8]); b.opt = i(f[9]); b.quarantine = Boolean.parseBoolean(f[10]);
				bodies.put(b.id, b);
				break;
			}
			case "NPC": {
				Npc n = new Npc();
				n.id = i(f[1]); n.name = f[2]; n.race = f[3]; n.gender = f[4]; n.type = f[5]; n.body = i(f[6]); n.region = i(f[7]);
				n.questGiver = Boolean.parseBoolean(f[8]); n.shop = Boolean.parseBoolean(f[9]); n.faction = f[10]; n.look = i(f[11]); n.dialog = f[12];
				npcs.put(n.id, n);
				break;
			}
			case "OFFER": {
				Offer o = new Offer();
				o.id = i(f[1]); o.giver = i(f[2]); o.body = i(f[3]); o.location = f[4]; o.type = f[5]; o.targetNpc = i(f[6]);
				o.reward = i(f[7]); o.xp = i(f[8]); o.reputation = i(f[9]); o.faction = f[10];
				o.talentCondition = f[11]; o.reputationCondition = i(f[12]); o.itemTypeCondition = f[13];
				offers.put(o.id, o);
				break;
			}
			case "SHOP": {
				ShopOffer s = new ShopOffer();
				s.itemType = f[2]; s.availability = i(f[3]); s.demand = i(f[4]);
				s.buyValue = f[5].isEmpty() ? -1 : i(f[5]); s.sellValue = f[6].isEmpty() ? -1 : i(f[6]);
				s.reputationCondition = i(f[7]); s.reputationFaction = f[8];
				List<ShopOffer> list = shops.get(f[1]);
				if (list == null) {
					list = new ArrayList<ShopOffer>();
					shops.put(f[1], list);
				}
				list.add(s);
				break;
			}
			case "ACM": {
				Achievement a = new Achievement();
				a.id = i(f[1]); a.key = f[2]; a.level = i(f[3]); a.levelKey = f[4]; a.amount = i(f[5]); a.counter = f[6];
				achievements.add(a);
				break;
			}
			case "STORY": {
				Story s = new Story();
				s.type = f[1]; s.targetNpc = i(f[2]); s.xp = i(f[3]); s.cash = i(f[4]); s.next = f[5];
				stories.put(s.type, s);
				break;
			}
			case "NEWS": {
				NewsEntry n = new NewsEntry();
				n.id = i(f[1]); n.date = System.currentTimeMillis() - i(f[2]) * 3600000L; n.lang = f[3]; n.subject = f[4]; n.message = f[5];
				news.add(n);
				break;
			}
			case "BOARD": {
				BoardEntry b = new BoardEntry();
				b.station = i(f[1]); b.userName = f[2]; b.avatar = f[3]; b.date = System.currentTimeMillis() - i(f[4]) * 3600000L; b.text = f[5];
				board.add(b);
				break;
			}
			case "DIALOG":
				dialog = new ArrayList<String>();
				dialogs.put(f[1], dialog);
				break;
			default:
				throw new IOException("world.txt: unknown record " + line);
			}
		}
		r.close();
	}

	/** Logs the world entries that the config files do not know. */
	private void check() {
		for (String[] s : startItems) {
			checkItem(s[0], "STARTITEM");
		}
		for (Map.Entry<String, List<ShopOffer>> e : shops.entrySet()) {
			for (ShopOffer o : e.getValue()) {
				checkItem(o.itemType, "SHOP " + e.getKey());
			}
		}
		for (Offer o : offers.values()) {
			if (questRules.findBaseTypeForQuestTypeKey(o.type) == null) {
				System.out.println("gameserver: quest type " + o.type + " of offer " + o.id + " is not in quest-type-rules.xml");
			}
		}
	}

	private void checkItem(String type, String where) {
		if (baseType(type) == null) {
			System.out.println("gameserver: item type " + type + " (" + where + ") is not in item-type-config.xml");
		}
	}

	static int i(String s) {
		s = s.trim();
		return s.isEmpty() ? 0 : Integer.parseInt(s);
	}

	// ---- item type data, all through ItemTypeConfig

	String baseType(String type) {
		return items.findBaseTypeForItemTypeKey(type);
	}

	int itemInt(String type, String setting) {
		return items.findSettingForItemTypeKey(type, setting, Integer.class, 0);
	}

	boolean itemFlag(String type, String setting) {
		return Boolean.TRUE.equals(items.findSettingForItemTypeKey(type, setting, Boolean.class, Boolean.FALSE));
	}

	String itemText(String type, String setting) {
		return items.findSettingForItemTypeKey(type, setting, String.class, "");
	}

	// ---- lookups

	Star star(int id) {
		return stars.get(id);
	}

	Body body(int id) {
		return bodies.get(id);
	}

	List<Body> bodiesOf(int star) {
		List<Body> res = new ArrayList<Body>();
		for (Body b : bodies.values()) {
			if (b.star == star) {
				res.add(b);
			}
		}
		return res;
	}

	/** The bonus of a code given at registration, or null for an unknown code. */
	Bonus bonus(String code) {
		return code == null ? null : bonuses.get(code.trim().toUpperCase(Locale.ROOT));
	}

	Talent talent(String key) {
		for (Talent t : talents) {
			if (t.key.equalsIgnoreCase(key)) {
				return t;
			}
		}
		return null;
	}
}
