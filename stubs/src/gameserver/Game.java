// Stand-in for the game's server, for running and testing the app here: every function the app calls, computed from the request, the world and the pilot's state.
package gameserver;

import de.elvevio.trigalaxy.model.RequiredItem;
import de.elvevio.trigalaxy.npc.DialogParser;
import de.elvevio.trigalaxy.npc.DialogSerializer;
import de.elvevio.trigalaxy.npc.model.DialogStructure;
import de.elvevio.trigalaxy.npc.model.KeyValuePair;
import de.elvevio.trigalaxy.position.PositionHandler;
import de.elvevio.trigalaxy.position.ShopTypeProvider;
import de.elvevio.trigalaxy.position.model.Position;
import de.elvevio.trigalaxy.rpg.LootFactory;
import de.elvevio.trigalaxy.rpg.TalentAndLevel;
import de.elvevio.trigalaxy.rpg.UserRules;
import de.elvevio.trigalaxy.rpg.model.Loot;
import de.elvevio.trigalaxy.utils.MovieStudioUtil;
import de.elvevio.trigalaxy.utils.TriGalaxyUtil;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.apache.commons.math.random.MersenneTwister;
import org.apache.commons.validator.routines.EmailValidator;

/**
 * The game functions. Each answer is computed from the request, the world and the state of the
 * pilot that the token names. Answer tokens are the ones the app's webservice classes compare.
 */
public class Game {

	/** Quest base types whose items the pilot gets on accepting and hands over at the end. */
	static final Set<String> CARRIED = new HashSet<String>(Arrays.asList("DELIVERY", "PICKUP", "TRANSPORT", "SECRET-DELIVERY"));
	/** Quest base types whose items the pilot has to bring. */
	static final Set<String> BROUGHT = new HashSet<String>(Arrays.asList("TRADE", "DEPOLLUTION"));
	static final List<String> ORES = Arrays.asList("NEODYM-ORE", "GERMANIUM-ORE", "PLATINUM-ORE", "CURIUM-ORE");

	static class BoardMessage {
		int id; int station; int userId; String userName; String avatar; long date; String text;
	}

	final World w;
	final Map<String, Pilot> byToken = new HashMap<String, Pilot>();
	final Map<Integer, Pilot> byId = new HashMap<Integer, Pilot>();
	final List<BoardMessage> board = new ArrayList<BoardMessage>();
	int nextPilotId = 1001, nextItemId = 5001, nextQuestId = 7001, nextNewsId = 1, nextBoardId = 1;
	final SecureRandom random = new SecureRandom();

	public Game(World w) {
		this.w = w;
		for (World.NewsEntry n : w.news) {
			nextNewsId = Math.max(nextNewsId, n.id + 1);
		}
		for (World.BoardEntry b : w.board) {
			BoardMessage m = new BoardMessage();
			m.id = nextBoardId++; m.station = b.station; m.userName = b.userName; m.avatar = b.avatar; m.date = b.date; m.text = b.text;
			board.add(m);
		}
	}

	/** The answer lines, or null for a function this server does not know. */
	public synchronized List<String> call(String controller, String m, Map<String, String> p) {
		String f = controller + "/" + m;
		// calls without a login token
		if (f.equals("up.sc/minClientVersion")) {
			return one(line(Integer.getInteger("trigalaxy.minClientVersion", w.minClientVersion)));
		}
		if (f.equals("up.sc/login")) {
			return one(login(p.get("username"), p.get("password")));
		}
		if (f.equals("ucr.sc/registerUser") || f.equals("ucr.sc/register")) {
			return one(register(p));
		}
		Pilot u = byToken.get(p.get("token"));
		switch (f) {
		case "up.sc/sendPasswordMail": return one(u == null ? "ERROR UNKNOWN_TOKEN" : sendPasswordMail(u, p.get("email"), p.get("storeMail")));
		case "ucr.sc/startStoryQuest": return one(u == null ? "error" : startStoryQuest(u));
		case "ucr.sc/events": return u == null ? none() : events(u);
		case "ucr.sc/items": return u == null ? none() : items(u);
		case "ucr.sc/dropItem": return one(u == null ? "error" : dropItem(u, num(p, "item"), num(p, "amount")));
		case "ucr.sc/reduceCash": return one(u == null ? "error" : reduceCash(u, num(p, "amount")));
		case "ucr.sc/activate": return one(line(u == null ? 0 : activate(u, num(p, "item"))));
		case "ucr.sc/charge": return one(line(u == null ? 0 : charge(u, num(p, "item"))));
		case "ucr.sc/collect": return one(line(u == null ? 0 : collect(u, num(p, "celestialBody"), num(p, "location"), p.get("region"))));
		case "csv/user": return one(u == null ? "" : userLine(u));
		case "csv/quests": return u == null ? none() : quests(u);
		case "csv/news": return u == null ? none() : news(u, p.get("lang"));
		case "csv/messages": return u == null ? none() : messages(u, num(p, "limit"), num(p, "offset"), p.get("lastUpdate"));
		case "csv/npc": {
			World.Npc n = w.npcs.get(num(p, "npc"));
			return one(n == null ? "" : npcLine(n));
		}
		case "navi.sc/starSystem": {
			World.Star s = w.star(num(p, "star"));
			return one(s == null ? "" : starLine(s));
		}
		case "navi.sc/celestialBodies": return celestialBodies(num(p, "star"));
		case "navi.sc/relevantStarsInSector": return u == null ? none() : starsInSector(u, num(p, "sector"));
		case "navi.sc/stars": return u == null ? none() : allStars(u);
		case "navi.sc/travel": return one(u == null ? "error" : travel(u, num(p, "starSystem"), num(p, "celestialBody"), num(p, "region"), "true".equals(p.get("turbo"))));
		case "navi.sc/switchSector": return one(u == null ? "error" : switchSector(u, num(p, "sector")));
		case "navi.sc/enterWormhole": return one(u == null ? "error" : enterWormhole(u));
		case "npc.sc/npcAtPosition": return npcsAt(num(p, "celestialBody"), num(p, "region"));
		case "npc.sc/startDialog": return u == null ? none() : dialog(u, num(p, "npc"));
		case "quest.sc/questOffers": return u == null ? none() : questOffers(u, num(p, "npc"), num(p, "celestialBody"), p.get("location"));
		case "quest.sc/acceptQuest": return one(u == null ? "error" : acceptQuest(u, num(p, "oid")));
		case "quest.sc/endQuest": return one(u == null ? "error" : endQuest(u, num(p, "qid")));
		case "quest.sc/abortQuest": return one(u == null ? "error" : abortQuest(u, num(p, "qid")));
		case "quest.sc/failQuest": return one(u == null ? "error" : failQuest(u, num(p, "qid")));
		case "quest.sc/makeMovie": return one(u == null ? "error" : makeMovie(u, p.get("movieType"), num(p, "actors")));
		case "shop.sc/csv": return u == null ? none() : shop(u, p);
		case "shop.sc/buyItem": return one(u == null ? "ERROR UNKNOWN_TOKEN" : buyItem(u, num(p, "npc"), num(p, "celestialBody"), p.get("itemType"), num(p, "amount")));
		case "shop.sc/sellItems": return one(u == null ? "ERROR UNKNOWN_TOKEN" : sellItems(u, num(p, "npc"), num(p, "celestialBody"), p.get("itemType"), num(p, "amount"), num(p, "price"), p.get("tradeType")));
		case "shop.sc/sellItem": return one(u == null ? "ERROR UNKNOWN_TOKEN" : sellItem(u, num(p, "npc"), num(p, "celestialBody"), num(p, "itemId"), num(p, "amount")));
		case "talent.sc/csv": return u == null ? none() : talents(u);
		case "talent.sc/buyTalent": return one(line(u != null && buyTalent(u, p.get("talentKey"))));
		case "acm.sc/csv": return u == null ? none() : userAchievements(u);
		case "acm.sc/achievementsOfUser": return u == null ? none() : achievements(u, true);
		case "acm.sc/achievementsNotYetEarned": return u == null ? none() : achievements(u, false);
		case "news.sc/deleteNewsMessage": return one(u == null ? "error" : deleteNews(u, num(p, "newsId")));
		case "msg.sc/saveMessage": return one(u == null ? "error" : saveMessage(u, p.get("msg")));
		default: return null;
		}
	}

	// ------------------------------------------------------------------ account

	String register(Map<String, String> p) {
		String name = p.get("name") == null ? "" : p.get("name").trim();
		if (!name.matches("[A-Za-z0-9 ]{2,}")) {
			return "ERROR INVALID_NAME";
		}
		if (pilotNamed(name) != null) {
			return "ERROR USERNAME_ALREADY_IN_USE";
		}
		Pilot u = new Pilot();
		u.id = nextPilotId++;
		u.token = UUID.randomUUID().toString().replace("-", "");
		u.name = name;
		u.avatar = blank(p.get("avatarType")) ? "human_m_01" : p.get("avatarType");
		u.gender = blank(p.get("gender")) ? "m" : p.get("gender");
		u.race = blank(p.get("race")) ? "HUMAN" : p.get("race").toUpperCase(Locale.ROOT);
		u.faction = p.get("faction") == null ? "" : p.get("faction");
		u.language = blank(p.get("lang")) ? "en" : p.get("lang");
		u.device = p.get("device");
		u.star = w.startStar;
		u.body = w.startBody;
		u.cash = w.startCash;
		u.skillPoints = w.startSkillPoints;
		for (World.Talent t : w.talents) {
			u.talents.put(t.key, 0);
		}
		for (String[] s : w.startItems) {
			give(u, s[0], Integer.parseInt(s[1]), 0, true);
		}
		Pilot.News welcome = new Pilot.News();
		welcome.id = nextNewsId++;
		welcome.date = System.currentTimeMillis();
		welcome.subject = w.welcomeSubject.replace("$name", name);
		welcome.message = w.welcomeMessage.replace("$name", name);
		u.news.add(welcome);
		byToken.put(u.token, u);
		byId.put(u.id, u);
		setCounter(u, "level", u.level);
		World.Bonus bonus = w.bonus(p.get("bonuscode"));
		if (bonus != null && "xp".equalsIgnoreCase(bonus.reward)) {
			addXp(u, bonus.amount);
		}
		u.events.clear();
		return u.token;
	}

	Pilot pilotNamed(String name) {
		for (Pilot u : byId.values()) {
			if (u.name.equalsIgnoreCase(name)) {
				return u;
			}
		}
		return null;
	}

	/** Another pilot than u who has stored this address, or null. */
	Pilot pilotWithEmail(String email, Pilot u) {
		for (Pilot o : byId.values()) {
			if (o != u && o.email.equalsIgnoreCase(email)) {
				return o;
			}
		}
		return null;
	}

	String login(String name, String password) {
		Pilot u = name == null ? null : pilotNamed(name.trim());
		if (u == null) {
			return "ERROR UNKNOWN_USER";
		}
		if (u.password == null || password == null || !u.password.equals(password.trim())) {
			return "ERROR WRONG_PASSWORD";
		}
		return u.token;
	}

	String sendPasswordMail(Pilot u, String email, String storeMail) {
		if (email == null || !EmailValidator.getInstance().isValid(email.trim())) {
			return "ERROR INVALID_EMAIL";
		}
		boolean store = "true".equalsIgnoreCase(storeMail);
		if (store && pilotWithEmail(email.trim(), u) != null) {
			return "ERROR EMAIL_IN_USE";
		}
		StringBuilder pw = new StringBuilder();
		String chars = "abcdefghkmnpqrstuvwxyz23456789";
		for (int i = 0; i < 8; i++) {
			pw.append(chars.charAt(random.nextInt(chars.length())));
		}
		u.password = pw.toString();
		if (store) {
			u.email = email.trim();
		}
		System.out.println("---- mail (printed, not sent) ----\nTo: " + email.trim() + "\nSubject: your pilot password\n\nHello " + u.name
				+ ",\nlog in with your pilot name and the password " + u.password + "\n----");
		return "ok";
	}

	String startStoryQuest(Pilot u) {
		if (!u.storyStarted) {
			u.storyStarted = true;
			startStory(u, w.firstStory);
		}
		return "ok";
	}

	String userLine(Pilot u) {
		Pilot.Item ship = ship(u);
		return line(u.id, u.name, u.avatar, u.gender, u.xp, u.level, u.race, u.cash, ship == null ? "" : ship.type, u.star, u.body, u.region,
				u.regionType, u.skillPoints, u.language, u.rep[0], u.rep[1], u.rep[2], u.inspiration, u.email);
	}

	List<String> events(Pilot u) {
		List<String> res = new ArrayList<String>();
		for (String[] e : u.events) {
			res.add(line(e[0], e[1], e[2]));
		}
		u.events.clear();
		return res;
	}

	// ------------------------------------------------------------------ items

	List<String> items(Pilot u) {
		List<String> res = new ArrayList<String>();
		for (Pilot.Item i : u.items) {
			res.add(line(i.id, i.type, u.id, i.type, w.itemInt(i.type, "sellValue"), w.itemInt(i.type, "buyValueCredits"), i.charge, 0, i.questId,
					i.amount, 0, i.containerRef, w.itemInt(i.type, "capacity"), i.durability));
		}
		return res;
	}

	Pilot.Item ship(Pilot u) {
		for (Pilot.Item i : u.items) {
			if ("SHIP".equals(w.baseType(i.type))) {
				return i;
			}
		}
		return null;
	}

	/** The containers an item of this type may go into, as the app's TrigalaxyGameEngine finds them. */
	List<Pilot.Item> containersFor(Pilot u, String type) {
		Set<Pilot.Item> res = new LinkedHashSet<Pilot.Item>();
		String bt = w.baseType(type);
		if ("CONTAINER".equals(bt) || "SHIPTECH".equals(bt)) {
			if (ship(u) != null) {
				res.add(ship(u));
			}
		} else {
			for (String c : w.items.findCompatibleContainersForItemType(type)) {
				for (Pilot.Item i : u.items) {
					if (i.type.equalsIgnoreCase(c) || c.equalsIgnoreCase(w.baseType(i.type))) {
						res.add(i);
					}
				}
			}
		}
		return new ArrayList<Pilot.Item>(res);
	}

	int contentOf(Pilot u, Pilot.Item container) {
		int c = 0;
		for (Pilot.Item i : u.items) {
			if (i.containerRef == container.id) {
				c += i.amount;
			}
		}
		return c;
	}

	int space(Pilot u, Pilot.Item container, String type) {
		if ("SHIP".equals(w.baseType(container.type)) && "CONTAINER".equals(w.baseType(type))) {
			int containers = 0;
			for (Pilot.Item i : u.items) {
				if ("CONTAINER".equals(w.baseType(i.type))) {
					containers++;
				}
			}
			return w.itemInt(container.type, "maxContainerAmount") - containers;
		}
		return w.itemInt(container.type, "capacity") - contentOf(u, container);
	}

	/**
	 * Puts amount items of type into the pilot's containers. Returns the first item touched, or null
	 * (and changes nothing) when they do not fit. force puts what does not fit into the ship.
	 */
	Pilot.Item give(Pilot u, String type, int amount, int questId, boolean force) {
		String bt = w.baseType(type);
		if (bt == null || amount < 1) {
			return null;
		}
		if ("SHIP".equals(bt)) {
			Pilot.Item s = newItem(u, type, 1, questId, 0);
			s.durability = 100;
			return s;
		}
		List<Pilot.Item> containers = containersFor(u, type);
		int[] free = new int[containers.size()];
		int total = 0;
		for (int k = 0; k < free.length; k++) {
			free[k] = "SHIPTECH".equals(bt) ? amount : Math.max(0, space(u, containers.get(k), type));
			total += free[k];
		}
		if (total < amount && !force) {
			return null;
		}
		Pilot.Item first = null;
		int left = amount;
		for (int k = 0; k < free.length && left > 0; k++) {
			int n = Math.min(free[k], left);
			if (n > 0) {
				Pilot.Item it = stack(u, type, n, questId, containers.get(k).id);
				first = first == null ? it : first;
				left -= n;
			}
		}
		if (left > 0) {
			Pilot.Item s = ship(u);
			Pilot.Item it = stack(u, type, left, questId, s == null ? 0 : s.id);
			first = first == null ? it : first;
		}
		return first;
	}

	private Pilot.Item stack(Pilot u, String type, int n, int questId, int container) {
		if (w.itemFlag(type, "stackable")) {
			for (Pilot.Item i : u.items) {
				if (i.type.equals(type) && i.containerRef == container && i.questId == questId) {
					i.amount += n;
					return i;
				}
			}
			return newItem(u, type, n, questId, container);
		}
		Pilot.Item first = null;
		for (int k = 0; k < n; k++) {
			Pilot.Item it = newItem(u, type, 1, questId, container);
			first = first == null ? it : first;
		}
		return first;
	}

	private Pilot.Item newItem(Pilot u, String type, int n, int questId, int container) {
		Pilot.Item i = new Pilot.Item();
		i.id = nextItemId++;
		i.type = type;
		i.amount = n;
		i.questId = questId;
		i.containerRef = container;
		i.charge = w.itemInt(type, "defaultcharge");
		u.items.add(i);
		return i;
	}

	/** Removes up to amount items of type, those of quest preferQuest first, then free ones. */
	int take(Pilot u, String type, int amount, int preferQuest) {
		int left = amount;
		for (int pass = 0; pass < 3 && left > 0; pass++) {
			for (Pilot.Item i : new ArrayList<Pilot.Item>(u.itemsOfType(type))) {
				boolean match = pass == 0 ? (preferQuest != 0 && i.questId == preferQuest) : pass == 1 ? i.questId == 0 : true;
				if (match && left > 0) {
					int n = Math.min(left, i.amount);
					reduce(u, i, n);
					left -= n;
				}
			}
		}
		return amount - left;
	}

	void reduce(Pilot u, Pilot.Item i, int n) {
		i.amount -= n;
		if (i.amount <= 0) {
			u.items.remove(i);
		}
	}

	String dropItem(Pilot u, int itemId, int amount) {
		Pilot.Item i = u.item(itemId);
		if (i == null || amount < 1 || amount > i.amount || i == ship(u) || contentOf(u, i) > 0) {
			return "error";
		}
		reduce(u, i, amount);
		if ("WASTE".equals(w.baseType(i.type))) {
			bump(u, "depollution", amount);
		}
		u.event("NEW_ITEMS", "", "");
		return "ok";
	}

	String reduceCash(Pilot u, int amount) {
		if (amount < 1 || u.cash < amount) {
			return "error";
		}
		u.cash -= amount;
		return "ok";
	}

	boolean hasTalents(Pilot u, Set<TalentAndLevel> needed) {
		for (TalentAndLevel t : needed) {
			if (u.talent(t.talent) < t.level) {
				return false;
			}
		}
		return true;
	}

	int activate(Pilot u, int itemId) {
		Pilot.Item i = u.item(itemId);
		if (i == null) {
			return 0;
		}
		String type = i.type;
		String bt = w.baseType(type);
		World.Body at = w.body(u.body);
		String atType = at == null ? "" : at.type;
		boolean talentsOk = hasTalents(u, w.items.findTransformTalentPreconditions(type));
		if ("ENERGY".equals(bt)) {
			// an energy cell is used up, e.g. to enter a wreck
			reduce(u, i, 1);
			return 1;
		}
		if ("MINING-EQUIPMENT".equals(type)) {
			if (!"ASTEROID".equals(atType) || !talentsOk || i.charge < 1) {
				return 0;
			}
			// only the ores the pilot holds a container for are found
			List<String> ores = new ArrayList<String>();
			for (String o : ORES) {
				if (!containersFor(u, o).isEmpty()) {
					ores.add(o);
				}
			}
			if (ores.isEmpty()) {
				return 0;
			}
			MersenneTwister rnd = new MersenneTwister(at.id * 1000 + counter(u, "mining"));
			String ore = ores.get(rnd.nextInt(ores.size()));
			Pilot.Item got = give(u, ore, 1 + rnd.nextInt(3), 0, false);
			if (got == null) {
				return 0;
			}
			i.charge--;
			bump(u, "mining", 1);
			u.event("NEW_ITEMS", String.valueOf(got.id), "");
			return 1;
		}
		if ("BLUEPRINT".equals(bt)) {
			String product = type.substring(0, type.length() - "-BLUEPRINT".length());
			Set<RequiredItem> needed = w.items.findRequiredItemsForBlueprintActivation(type);
			if (!talentsOk || w.baseType(product) == null || u.count(product) > 0) {
				return 0;
			}
			for (RequiredItem r : needed) {
				if (u.count(r.getKey()) < r.getAmount()) {
					return 0;
				}
			}
			for (RequiredItem r : needed) {
				take(u, r.getKey(), r.getAmount(), 0);
			}
			reduce(u, i, 1);
			Pilot.Item got = give(u, product, 1, 0, true);
			u.event("NEW_ITEMS", String.valueOf(got.id), "");
			return 1;
		}
		if ("GENE-MANIPULATION-INCUBATOR".equals(type)) {
			if (!talentsOk || contentOf(u, i) > 0 || u.count("HYBRID-EGG") < 1) {
				return 0;
			}
			take(u, "HYBRID-EGG", 1, 0);
			Pilot.Item got = give(u, "HYBRID-PET", 1, 0, false);
			if (got == null) {
				give(u, "HYBRID-EGG", 1, 0, true);
				return 0;
			}
			bump(u, "pets", 1);
			u.event("NEW_ITEMS", String.valueOf(got.id), "");
			return 1;
		}
		if ("DWELLING-EQUIPMENT".equals(type)) {
			if (!"ASTEROID".equals(atType) || !talentsOk) {
				return 0;
			}
			reduce(u, i, 1);
			return 1;
		}
		if ("SCIENTIFIC-PROBE".equals(type)) {
			if (!"PLANET".equals(atType) || !talentsOk) {
				return 0;
			}
			Pilot.Item got = give(u, "DATA", 1, 0, false);
			if (got == null) {
				return 0;
			}
			reduce(u, i, 1);
			bump(u, "scan_planet", 1);
			u.event("NEW_ITEMS", String.valueOf(got.id), "");
			return 1;
		}
		if (w.itemFlag(type, "usable")) {
			if (w.itemFlag(type, "rechargeable") && i.charge < 1) {
				return 0;
			}
			if ("SCROLL-OF-RECALL".equals(type)) {
				u.star = w.startStar;
				u.body = w.startBody;
				u.region = -1;
				u.regionType = "";
				u.event("RELOAD_USER_AND_POSITION", "", "");
			} else {
				int gain = Math.max(1, w.itemInt(type, "inspiration"));
				u.inspiration += gain;
				u.event("INSPIRED", String.valueOf(gain), "");
			}
			if (w.itemFlag(type, "rechargeable")) {
				i.charge--;
			} else {
				reduce(u, i, 1);
			}
			return 1;
		}
		return 0;
	}

	int charge(Pilot u, int itemId) {
		Pilot.Item i = u.item(itemId);
		if (i == null || !w.itemFlag(i.type, "rechargeable") || i.charge >= w.itemInt(i.type, "defaultcharge") || u.count("ENERGYCELL") < 1) {
			return 0;
		}
		take(u, "ENERGYCELL", 1, 0);
		i.charge = w.itemInt(i.type, "defaultcharge");
		return 1;
	}

	/** Grants the loot LootFactory puts at that place of the wreck, the same the app shows. */
	int collect(Pilot u, int bodyId, int location, String region) {
		World.Body b = w.body(bodyId);
		Position.RegionType rt = Position.findRegionTypeForString(region);
		if (b == null || u.body != bodyId || !"WRECK".equals(b.type) || rt != Position.RegionType.WRECK || location < 0 || location > 7
				|| u.collected.contains(bodyId + ":" + location)) {
			return 0;
		}
		if ("UNKNOWN".equalsIgnoreCase(b.subtype) && u.talent("XENOGRAPHY") < 1) {
			return 0;
		}
		Loot loot = LootFactory.createLoot(rt, b.subtype, b.look, location, u.talent("HISTORY"));
		Pilot.Item got = give(u, loot.getItemType(), loot.getAmount(), 0, false);
		if (got == null) {
			return 0;
		}
		u.collected.add(bodyId + ":" + location);
		bump(u, "wreck", 1);
		if (loot.getItemType().startsWith("ALIEN-ARTIFACT")) {
			bump(u, "artifacts", loot.getAmount());
		}
		u.event("NEW_ITEMS", String.valueOf(got.id), "");
		return 1;
	}

	// ------------------------------------------------------------------ navigation

	String starLine(World.Star s) {
		return line(s.id, s.name, s.classification, coord(s), s.rating, s.sector(), s.interest, s.showInNavi, s.main, s.x2d, s.y2d);
	}

	List<String> celestialBodies(int star) {
		List<String> res = new ArrayList<String>();
		for (World.Body b : w.bodiesOf(star)) {
			res.add(line(b.id, b.star, b.orbit, b.type, b.subtype, b.name, b.look, b.influence, b.opt, b.quarantine));
		}
		return res;
	}

	List<String> starsInSector(Pilot u, int sector) {
		if (sector <= 0) {
			sector = w.star(u.star).sector();
		}
		List<String> res = new ArrayList<String>();
		for (World.Star s : w.stars.values()) {
			if (s.sector() == sector) {
				res.add(starmapLine(u, s));
			}
		}
		return res;
	}

	List<String> allStars(Pilot u) {
		List<String> res = new ArrayList<String>();
		for (World.Star s : w.stars.values()) {
			res.add(starmapLine(u, s));
		}
		return res;
	}

	String starmapLine(Pilot u, World.Star s) {
		double[] here = w.star(u.star).coord;
		Double[] sph = TriGalaxyUtil.cartesianToSpherical(s.coord[0] - here[0], s.coord[1] - here[1], s.coord[2] - here[2]);
		boolean same = sph[2] == 0;
		return line(s.id, s.name, s.classification, coord(s), fmt(same ? 0 : sph[0]), fmt(same ? 90 : sph[1]), fmt(sph[2]), s.rating, s.sector(),
				s.interest, s.showInNavi, s.main, s.x2d, s.y2d);
	}

	static String coord(World.Star s) {
		return "[" + fmt(s.coord[0]) + ";" + fmt(s.coord[1]) + ";" + fmt(s.coord[2]) + "]";
	}

	static String fmt(double d) {
		return String.format(Locale.ROOT, "%.1f", d);
	}

	static double distance2d(World.Star a, World.Star b) {
		return Math.sqrt((a.x2d - b.x2d) * (double) (a.x2d - b.x2d) + (a.y2d - b.y2d) * (double) (a.y2d - b.y2d));
	}

	Pilot.Item firstEndingWith(Pilot u, String suffix) {
		for (Pilot.Item i : u.items) {
			if (i.type.endsWith(suffix)) {
				return i;
			}
		}
		return null;
	}

	String travel(Pilot u, int starId, int bodyId, int region, boolean turbo) {
		World.Star target = w.star(starId);
		if (target == null || (bodyId != -1 && (w.body(bodyId) == null || w.body(bodyId).star != starId))) {
			return "error";
		}
		if (firstEndingWith(u, "IMPULSE-DRIVE") == null) {
			return "error";
		}
		if (starId != u.star) {
			Pilot.Item drive = firstEndingWith(u, "HYPER-DRIVE");
			if (drive == null) {
				return "error";
			}
			if (target.sector() != w.star(u.star).sector()) {
				// other sectors are reached with switchSector
				return "error";
			}
			double dist = distance2d(w.star(u.star), target);
			float range = TriGalaxyUtil.calcMaxHyperdriveDistance(u.talent("SPACETECH"), w.itemInt(drive.type, "range"));
			int cells = TriGalaxyUtil.determineEnergyCellAmountForHyperdriveDistance(dist);
			if (dist > range || u.count("ENERGYCELL") < cells) {
				return "error";
			}
			if (turbo) {
				Pilot.Item xl = null;
				int full = w.itemInt("XL-ENERGYCELL", "defaultcharge");
				for (Pilot.Item i : u.itemsOfType("XL-ENERGYCELL")) {
					if (i.charge >= (full > 0 ? full : 5)) {
						xl = i;
					}
				}
				if (xl == null) {
					return "error";
				}
				xl.charge = 0;
			}
			take(u, "ENERGYCELL", cells, 0);
			if (drive.charge > 0 && w.itemFlag(drive.type, "rechargeable")) {
				drive.charge--;
			}
			bump(u, "hyperspace", 1);
		} else if (bodyId != u.body) {
			Pilot.Item drive = firstEndingWith(u, "IMPULSE-DRIVE");
			if (drive.charge > 0 && w.itemFlag(drive.type, "rechargeable")) {
				drive.charge--;
			}
		}
		u.star = starId;
		u.body = bodyId;
		u.region = region;
		u.regionType = "";
		if (bodyId != -1 && region >= 0) {
			World.Body b = w.body(bodyId);
			Position.RegionType rt = Position.findRegionTypeForString(new PositionHandler(b.id, b.type).findRegionType(region));
			u.regionType = rt == null ? "" : rt.name();
		}
		return "ok";
	}

	String switchSector(Pilot u, int sector) {
		World.Star to = null;
		for (World.Star s : w.stars.values()) {
			if (s.sector() == sector && (to == null || (s.main && !to.main))) {
				to = s;
			}
		}
		if (to == null || u.count("ENERGYCELL") < 1) {
			return "error";
		}
		take(u, "ENERGYCELL", 1, 0);
		u.star = to.id;
		u.body = -1;
		u.region = -1;
		u.regionType = "";
		return "ok";
	}

	String enterWormhole(Pilot u) {
		World.Body b = w.body(u.body);
		if (b == null || !"WORMHOLE".equals(b.type) || w.star(b.opt) == null) {
			return "error";
		}
		u.star = b.opt;
		u.body = -1;
		for (World.Body far : w.bodiesOf(b.opt)) {
			if ("WORMHOLE".equals(far.type) && far.opt == b.star) {
				u.body = far.id;
			}
		}
		u.region = -1;
		u.regionType = "";
		bump(u, "wormhole", 1);
		return "ok";
	}

	// ------------------------------------------------------------------ NPCs and dialogs

	String npcLine(World.Npc n) {
		World.Body b = w.body(n.body);
		return line(n.id, n.name, n.race, n.gender, n.type, b == null ? 0 : b.star, n.body, n.region, n.questGiver, n.shop, false, 0, n.faction,
				n.look);
	}

	/** The NPCs of that region, at most as many as PositionHandler allows there. */
	List<String> npcsAt(int bodyId, int region) {
		List<String> res = new ArrayList<String>();
		World.Body b = w.body(bodyId);
		if (b == null) {
			return res;
		}
		PositionHandler ph = new PositionHandler(b.id, b.type);
		int max = ph.findMaxNPCsCount(ph.findRegionType(region), b.subtype);
		for (World.Npc n : w.npcs.values()) {
			if (n.body == bodyId && n.region == region && res.size() < max) {
				res.add(npcLine(n));
			}
		}
		return res;
	}

	/**
	 * The NPC's script from world.txt, with {QUEST:type} and {OFFER:id} in trigger lines put in
	 * for this pilot (an answer whose placeholder does not apply is left out), parsed with
	 * DialogParser, completed with this pilot's offers and deliveries for the NPC and written back
	 * with DialogSerializer.
	 */
	List<String> dialog(Pilot u, int npcId) {
		World.Npc n = w.npcs.get(npcId);
		List<String> script = n == null ? null : w.dialogs.get(n.dialog);
		if (script == null) {
			script = w.dialogs.get("default");
		}
		Set<String> hidden = new HashSet<String>();
		Set<Integer> usedOffers = new HashSet<Integer>();
		Set<Integer> usedQuests = new HashSet<Integer>();
		List<String> lines = new ArrayList<String>();
		for (String l : script) {
			int a = l.indexOf('{');
			int z = l.indexOf('}');
			if (a >= 0 && z > a) {
				String[] ph = l.substring(a + 1, z).split(":", 2);
				int ref = 0;
				if (ph[0].equals("QUEST")) {
					for (Pilot.Quest q : u.quests.values()) {
						if (q.type.equals(ph[1]) && (n == null || q.targetNpc == n.id)) {
							ref = q.id;
						}
					}
					usedQuests.add(ref);
				} else if (ph[0].equals("OFFER")) {
					World.Offer o = w.offers.get(Integer.parseInt(ph[1]));
					OfferView v = o == null ? null : offerView(u, o);
					ref = v != null && v.useable ? o.id : 0;
					usedOffers.add(ref);
				}
				if (ref == 0) {
					hidden.add(l.substring(0, l.indexOf('|')).trim());
					continue;
				}
				l = l.substring(0, a) + ref + l.substring(z + 1);
			}
			lines.add(l);
		}
		DialogStructure ds = new DialogParser().parseDialog(lines);
		for (String id : hidden) {
			if (ds.getDataMap() != null) {
				ds.getDataMap().remove(Integer.valueOf(id));
			}
			if (ds.getAnswerMap() != null) {
				for (List<String> answers : ds.getAnswerMap().values()) {
					answers.remove(id);
				}
			}
		}
		if (ds.getTriggerMap() != null) {
			ds.getTriggerMap().values().removeIf(a -> "CONDITION".equals(a.getKey()));
		}
		List<String> start = ds.getAnswerMap() == null ? null : ds.getAnswerMap().get("START");
		if (n != null && start != null) {
			int next = 900;
			for (World.Offer o : w.offers.values()) {
				OfferView v = o.giver == n.id ? offerView(u, o) : null;
				if (v != null && v.useable && !usedOffers.contains(o.id)) {
					addChoice(ds, start, next++, "questoffer_accept", "questoffer_start", o.id, null);
				}
			}
			for (Pilot.Quest q : u.quests.values()) {
				if (q.targetNpc == n.id && !usedQuests.contains(q.id)) {
					addChoice(ds, start, next++, "deliver_items", "end_quest", q.id, "deliver_items_reply");
				}
			}
		}
		return new DialogSerializer().serialize(ds);
	}

	private void addChoice(DialogStructure ds, List<String> start, int id, String key, String action, int ref, String reply) {
		de.elvevio.trigalaxy.npc.model.DialogData d = new de.elvevio.trigalaxy.npc.model.DialogData();
		d.setId(id);
		d.setKey(key);
		d.setDefaultText("-");
		ds.appendData(id, d);
		de.elvevio.trigalaxy.npc.model.DialogAction a = new de.elvevio.trigalaxy.npc.model.DialogAction();
		a.setKey(action);
		a.setReferenceId(ref);
		ds.appendTrigger(String.valueOf(id), a);
		if (reply == null || start.isEmpty()) {
			ds.appendAnswer(String.valueOf(id), new ArrayList<String>(Collections.singletonList("END")));
		} else {
			de.elvevio.trigalaxy.npc.model.DialogData r = new de.elvevio.trigalaxy.npc.model.DialogData();
			r.setKey(reply);
			r.setDefaultText("-");
			ds.appendReply(String.valueOf(id), r);
			ds.appendAnswer(String.valueOf(id), new ArrayList<String>(Collections.singletonList(start.get(start.size() - 1))));
		}
		// before the last choice of START, which the scripts keep for good-bye
		start.add(Math.max(0, start.size() - 1), String.valueOf(id));
	}

	// ------------------------------------------------------------------ quests

	static class OfferView {
		World.Offer offer; String itemType = ""; int amount; World.Npc target; World.Body body; World.Star star; boolean useable; String regionType = "";
	}

	int engine(Pilot u) {
		return u.count("HIGH-RANGE-HYPER-DRIVE") > 0 ? 3 : u.count("MID-RANGE-HYPER-DRIVE") > 0 ? 2 : u.count("LOW-RANGE-HYPER-DRIVE") > 0 ? 1 : 0;
	}

	/** The offer as this pilot sees it; null while the pilot works on it or if its type is unknown. */
	OfferView offerView(Pilot u, World.Offer o) {
		if (u.questOfOffer(o.id) != null || w.questRules.findBaseTypeForQuestTypeKey(o.type) == null) {
			return null;
		}
		OfferView v = new OfferView();
		v.offer = o;
		List<KeyValuePair<String, Integer>> items = w.questRules.findPossibleQuestItemsForQuestType(o.type);
		if (!items.isEmpty()) {
			KeyValuePair<String, Integer> it = items.get(o.id % items.size());
			v.itemType = it.getKey().trim();
			v.amount = it.getValue();
		}
		v.target = w.npcs.get(o.targetNpc);
		v.body = v.target == null ? null : w.body(v.target.body);
		v.star = v.body == null ? null : w.star(v.body.star);
		if (v.body != null) {
			String rt = new PositionHandler(v.body.id, v.body.type).findRegionType(v.target.region);
			v.regionType = Position.findRegionTypeForString(rt) == null ? "" : rt;
		}
		boolean ok = w.questRules.findValidQuestTypesForUserLevelAndShipEngineAndLocationType(u.level, engine(u), o.location).contains(o.type);
		ok &= v.target != null && u.reputation(o.faction) >= o.reputationCondition;
		for (String t : o.talentCondition.split(";")) {
			String[] tl = t.split(",");
			if (tl.length == 2 && u.talent(tl[0].trim()) < Integer.parseInt(tl[1].trim())) {
				ok = false;
			}
		}
		for (String c : o.itemTypeCondition.split(";")) {
			if (!c.trim().isEmpty() && u.count(c.trim()) == 0 && !hasBaseType(u, c.trim())) {
				ok = false;
			}
		}
		for (KeyValuePair<String, Integer> e : w.questRules.findItemExpensesForQuestType(o.type)) {
			if (u.count(e.getKey().trim()) < e.getValue()) {
				ok = false;
			}
		}
		v.useable = ok;
		return v;
	}

	boolean hasBaseType(Pilot u, String bt) {
		for (Pilot.Item i : u.items) {
			if (bt.equalsIgnoreCase(w.baseType(i.type))) {
				return true;
			}
		}
		return false;
	}

	List<String> questOffers(Pilot u, int npcId, int bodyId, String location) {
		if (blank(location)) {
			// the app sends no location for the headquarter's commander; the pilot is there
			location = u.regionType;
		}
		List<String> res = new ArrayList<String>();
		for (World.Offer o : w.offers.values()) {
			boolean here = npcId > 0 ? o.giver == npcId : o.giver == 0 && o.body == bodyId && o.location.equals(location);
			OfferView v = here ? offerView(u, o) : null;
			if (v != null) {
				res.add(line(o.id, o.type, v.itemType, v.amount, o.reputation, o.faction, o.reward, o.xp, v.star == null ? 0 : v.star.id,
						v.star == null ? "" : v.star.name, v.body == null ? 0 : v.body.id, v.body == null ? "" : bodyName(v.body),
						v.target == null ? 0 : v.target.region, v.regionType, o.targetNpc, v.target == null ? "" : v.target.name, v.useable,
						o.itemTypeCondition, o.reputationCondition, o.talentCondition));
			}
		}
		return res;
	}

	String bodyName(World.Body b) {
		return "null".equals(b.name) ? w.star(b.star).name + " " + b.orbit : b.name;
	}

	String acceptQuest(Pilot u, int offerId) {
		World.Offer o = w.offers.get(offerId);
		OfferView v = o == null ? null : offerView(u, o);
		if (v == null || !v.useable) {
			return "error";
		}
		Pilot.Quest q = newQuest(u, o.type, v.target);
		q.offerId = o.id;
		q.itemType = v.itemType;
		q.amount = v.amount;
		q.giver = o.giver;
		q.xp = o.xp;
		q.cash = o.reward;
		q.reputation = o.reputation;
		q.faction = o.faction;
		if (CARRIED.contains(w.questRules.findBaseTypeForQuestTypeKey(o.type)) && q.amount > 0) {
			Pilot.Item got = give(u, q.itemType, q.amount, q.id, false);
			if (got == null) {
				return "error";
			}
			u.event("NEW_ITEMS", String.valueOf(got.id), "");
		}
		for (KeyValuePair<String, Integer> e : w.questRules.findItemExpensesForQuestType(o.type)) {
			take(u, e.getKey().trim(), e.getValue(), 0);
		}
		u.quests.put(q.id, q);
		u.event("REFRESH_QUESTS", "", "");
		return questLine(u, q);
	}

	Pilot.Quest newQuest(Pilot u, String type, World.Npc target) {
		Pilot.Quest q = new Pilot.Quest();
		q.id = nextQuestId++;
		q.type = type;
		if (target != null) {
			World.Body b = w.body(target.body);
			q.targetNpc = target.id;
			q.npcName = target.name;
			q.targetBody = b.id;
			q.bodyName = bodyName(b);
			q.targetStar = b.star;
			q.starName = w.star(b.star).name;
			q.targetRegion = target.region;
		}
		return q;
	}

	void startStory(Pilot u, String type) {
		World.Story s = type == null ? null : w.stories.get(type);
		if (s == null || u.storiesDone.contains(type)) {
			return;
		}
		Pilot.Quest q = newQuest(u, s.type, w.npcs.get(s.targetNpc));
		q.xp = s.xp;
		q.cash = s.cash;
		u.quests.put(q.id, q);
		u.event("REFRESH_QUESTS", "", "");
	}

	String questLine(Pilot u, Pilot.Quest q) {
		int[] rep = new int[3];
		int fi = Pilot.factionIndex(q.faction);
		if (fi >= 0) {
			rep[fi] = q.reputation;
		}
		return line(q.id, q.type, u.id, q.type, "", q.targetNpc, q.targetStar, q.targetBody, q.targetRegion, q.amount, q.giver, q.giver, 0, q.xp,
				rep[0], rep[1], rep[2], false, false, q.cash, q.starName, q.bodyName, q.npcName, q.itemType, q.status);
	}

	List<String> quests(Pilot u) {
		List<String> res = new ArrayList<String>();
		for (Pilot.Quest q : u.quests.values()) {
			res.add(questLine(u, q));
		}
		return res;
	}

	String endQuest(Pilot u, int qid) {
		Pilot.Quest q = u.quests.get(qid);
		if (q == null || u.body != q.targetBody) {
			return "error";
		}
		String bt = w.questRules.findBaseTypeForQuestTypeKey(q.type);
		int needed = (CARRIED.contains(bt) || BROUGHT.contains(bt)) && !q.itemType.isEmpty() ? q.amount - q.delivered : 0;
		if (needed > 0 && u.count(q.itemType) < needed) {
			return "error";
		}
		take(u, q.itemType, needed, q.id);
		u.quests.remove(qid);
		u.cash += q.cash;
		int fi = Pilot.factionIndex(q.faction);
		if (fi >= 0) {
			u.rep[fi] += q.reputation;
			setCounter(u, "reputation_" + q.faction.toLowerCase(Locale.ROOT), u.rep[fi]);
		}
		u.event("QUEST_ENDED", "", String.valueOf(qid));
		addXp(u, q.xp);
		bump(u, "quests", 1);
		bump(u, "credits", q.cash);
		if ("DEPOLLUTION".equals(q.type)) {
			bump(u, "depollution", 1);
		}
		if ("STORY".equals(bt)) {
			u.storiesDone.add(q.type);
			startStory(u, w.stories.get(q.type).next);
		}
		return "ok";
	}

	void dropQuest(Pilot u, Pilot.Quest q) {
		u.quests.remove(q.id);
		for (Pilot.Item i : new ArrayList<Pilot.Item>(u.items)) {
			if (i.questId == q.id) {
				u.items.remove(i);
			}
		}
	}

	String failQuest(Pilot u, int qid) {
		Pilot.Quest q = u.quests.get(qid);
		if (q == null) {
			return "error";
		}
		dropQuest(u, q);
		u.event("QUEST_FAILED", "", String.valueOf(qid));
		return "ok";
	}

	String abortQuest(Pilot u, int qid) {
		Pilot.Quest q = u.quests.get(qid);
		if (q == null || q.type.startsWith("STORY")) {
			return "error";
		}
		dropQuest(u, q);
		u.event("REFRESH_QUESTS", "", "");
		u.event("NEW_ITEMS", "", "");
		return "ok";
	}

	String makeMovie(Pilot u, String movieType, int actors) {
		if (movieType == null || w.baseType(movieType) == null || u.count("MOVIE-EQUIPMENT") < 1
				|| !MovieStudioUtil.isMovieTypeSupported(movieType, actors, u.count("FAKE-BLOOD"), u.talent("WARRIOR_CULT"), u.inspiration)) {
			return "error";
		}
		Pilot.Item got = give(u, movieType, 1, 0, false);
		if (got == null) {
			return "error";
		}
		take(u, "FAKE-BLOOD", MovieStudioUtil.requiredFakeBlood(movieType), 0);
		u.inspiration -= MovieStudioUtil.requiredInspiration(movieType);
		bump(u, "movies", 1);
		u.event("NEW_ITEMS", String.valueOf(got.id), "");
		return "ok";
	}

	// ------------------------------------------------------------------ shops

	/** The world's shop key: a station's id, a planet's ShopTypeProvider type, or a dealer's type. */
	String shopKey(int bodyId) {
		World.Body b = w.body(bodyId);
		if (b == null) {
			return "";
		}
		if ("PLANET".equals(b.type)) {
			String t = ShopTypeProvider.determinePlanetShopType(b.subtype, b.look);
			return t == null ? "" : t;
		}
		return String.valueOf(b.id);
	}

	List<String> shop(Pilot u, Map<String, String> p) {
		String key;
		if (p.containsKey("shopType")) {
			key = p.get("shopType");
		} else if (p.containsKey("celestialBody")) {
			key = shopKey(num(p, "celestialBody"));
		} else {
			World.Npc n = w.npcs.get(num(p, "npc"));
			key = n == null ? "" : n.type;
		}
		u.lastShop = key;
		List<String> res = new ArrayList<String>();
		List<World.ShopOffer> offers = w.shops.get(key);
		if (offers != null) {
			for (World.ShopOffer o : offers) {
				int repNeeded = repCondition(o);
				String faction = repFaction(o);
				res.add(line(o.itemType, o.availability, o.demand, buyValue(o), o.demand > 0 ? sellValue(o) : 0,
						repNeeded <= 0 || u.reputation(faction) >= repNeeded, repNeeded, faction));
			}
		}
		return res;
	}

	int buyValue(World.ShopOffer o) {
		return o.buyValue >= 0 ? o.buyValue : w.itemInt(o.itemType, "buyValueCredits");
	}

	int sellValue(World.ShopOffer o) {
		return o.sellValue >= 0 ? o.sellValue : w.itemInt(o.itemType, "sellValue");
	}

	int repCondition(World.ShopOffer o) {
		return o.reputationCondition > 0 ? o.reputationCondition : w.itemInt(o.itemType, "minReputation");
	}

	String repFaction(World.ShopOffer o) {
		return !blank(o.reputationFaction) ? o.reputationFaction : w.itemText(o.itemType, "minReputationFaction");
	}

	World.ShopOffer offerFor(String key, String itemType) {
		List<World.ShopOffer> offers = w.shops.get(key);
		if (offers != null && itemType != null) {
			for (World.ShopOffer o : offers) {
				if (o.itemType.equals(itemType)) {
					return o;
				}
			}
		}
		return null;
	}

	String tradeKey(Pilot u, int npcId, int bodyId) {
		if (bodyId > 0) {
			return shopKey(bodyId);
		}
		World.Npc n = w.npcs.get(npcId);
		return n != null ? n.type : u.lastShop;
	}

	/** Refuses in the order the app's TrigalaxyGameEngine.purchaseCountPossible checks, then cash. */
	String buyItem(Pilot u, int npcId, int bodyId, String type, int amount) {
		World.ShopOffer o = offerFor(tradeKey(u, npcId, bodyId), type);
		if (o == null || o.availability < 1 || amount < 1 || amount > o.availability) {
			return "ERROR NOT_AVAILABLE";
		}
		if ("IDENTIFIED-POLLUTED-CORN".equals(type)) {
			return "ERROR NOT_ALLOWED";
		}
		if (!hasTalents(u, w.items.findTalentPreconditions(type))) {
			return "ERROR MISSING_TALENT";
		}
		if (repCondition(o) > 0 && !blank(repFaction(o)) && u.reputation(repFaction(o)) < repCondition(o)) {
			return "ERROR REPUTATION_TOO_LOW";
		}
		String bt = w.baseType(type);
		boolean single = "SHIP".equals(bt) || "SHIPTECH".equals(bt);
		if (single && (u.count(type) > 0 || amount > 1)) {
			return "ERROR ALREADY_OWNED";
		}
		int total = buyValue(o) * amount;
		if (u.cash < total) {
			return "ERROR NOT_ENOUGH_CASH";
		}
		Pilot.Item got;
		if ("SHIP".equals(bt)) {
			Pilot.Item old = ship(u);
			u.items.remove(old);
			got = give(u, type, 1, 0, true);
			u.items.remove(got);
			u.items.add(0, got);
			for (Pilot.Item i : u.items) {
				if (old != null && i.containerRef == old.id) {
					i.containerRef = got.id;
				}
			}
		} else {
			got = give(u, type, amount, 0, false);
			if (got == null) {
				return "ERROR NO_SPACE";
			}
		}
		u.cash -= total;
		if (type.endsWith("GLIDER")) {
			bump(u, "buy_glider", 1);
		}
		if (type.endsWith("HYPER-DRIVE")) {
			bump(u, "buy_hyperdrive", 1);
		}
		u.event("NEW_ITEMS", String.valueOf(got.id), "");
		return line(got.id);
	}

	String sellItems(Pilot u, int npcId, int bodyId, String type, int amount, int price, String tradeType) {
		if (type == null || amount < 1) {
			return "ERROR INVALID_AMOUNT";
		}
		if (tradeType == null) {
			// an NPC takes the items of a quest (dialog trigger TRADE_ITEMS_QUEST)
			for (Pilot.Quest q : u.quests.values()) {
				if (q.targetNpc == npcId && type.equals(q.itemType)) {
					int n = take(u, type, Math.min(amount, q.amount - q.delivered), q.id);
					if (n < 1) {
						return "ERROR NOT_ENOUGH_ITEMS";
					}
					q.delivered += n;
					q.status = "DELIVER";
					u.cash += n * Math.max(0, price);
					u.event("REFRESH_QUESTS", "", "");
					return "ok";
				}
			}
			return "ERROR NO_QUEST";
		}
		World.ShopOffer o = offerFor(tradeKey(u, npcId, bodyId), type);
		if (o == null || o.demand < 1) {
			return "ERROR NO_DEMAND";
		}
		if ("SHIP".equals(w.baseType(type))) {
			return "ERROR NOT_SELLABLE";
		}
		if (u.count(type) < amount) {
			return "ERROR NOT_ENOUGH_ITEMS";
		}
		for (Pilot.Item i : u.itemsOfType(type)) {
			if (contentOf(u, i) > 0) {
				return "ERROR CONTAINER_NOT_EMPTY";
			}
		}
		take(u, type, amount, 0);
		u.cash += amount * sellValue(o);
		bump(u, "credits", amount * sellValue(o));
		u.event("NEW_ITEMS", "", "");
		return "ok";
	}

	String sellItem(Pilot u, int npcId, int bodyId, int itemId, int amount) {
		Pilot.Item i = u.item(itemId);
		World.ShopOffer o = i == null ? null : offerFor(tradeKey(u, npcId, bodyId), i.type);
		if (o == null || o.demand < 1 || "SHIP".equals(w.baseType(i.type))) {
			return "ERROR NO_DEMAND";
		}
		if (amount < 1 || amount > i.amount || contentOf(u, i) > 0) {
			return "ERROR NOT_ENOUGH_ITEMS";
		}
		reduce(u, i, amount);
		u.cash += amount * sellValue(o);
		bump(u, "credits", amount * sellValue(o));
		u.event("NEW_ITEMS", "", "");
		return "ok";
	}

	// ------------------------------------------------------------------ talents

	List<String> talents(Pilot u) {
		List<String> res = new ArrayList<String>();
		for (World.Talent t : w.talents) {
			res.add(line(t.id, t.key, t.key, "", t.maxLevel, w.talentRules.findDependencyList(t.key).size(), u.talent(t.key)));
		}
		return res;
	}

	/**
	 * Same rule as the app's TrigalaxyGameEngine.hasDependentTalents: the next level needs the
	 * talent at the level below and every dependency at the new level, plus a skill point.
	 */
	boolean buyTalent(Pilot u, String key) {
		World.Talent t = key == null ? null : w.talent(key);
		if (t == null || u.skillPoints < 1) {
			return false;
		}
		int level = u.talent(t.key) + 1;
		if (level > t.maxLevel) {
			return false;
		}
		for (String dep : w.talentRules.findDependencyList(t.key)) {
			if (u.talent(dep) < level) {
				return false;
			}
		}
		u.talents.put(t.key, level);
		u.skillPoints--;
		return true;
	}

	// ------------------------------------------------------------------ level, counters, achievements

	void addXp(Pilot u, int xp) {
		u.xp += xp;
		int level = u.level;
		while (level < UserRules.MAX_LEVEL && UserRules.determineTotalXpOfLevel(level + 1) <= u.xp) {
			level++;
		}
		if (level > u.level) {
			u.skillPoints += level - u.level;
			u.level = level;
			setCounter(u, "level", level);
			u.event("RELOAD_USER", "", "");
		}
	}

	int counter(Pilot u, String name) {
		Integer c = u.counters.get(name);
		return c == null ? 0 : c;
	}

	void bump(Pilot u, String name, int delta) {
		setCounter(u, name, counter(u, name) + delta);
	}

	void setCounter(Pilot u, String name, int value) {
		u.counters.put(name, value);
		for (World.Achievement a : w.achievements) {
			if (a.counter.equals(name) && value >= a.amount && u.achievements.add(a.id)) {
				u.event("ACHIEVEMENT_EARNED", String.valueOf(a.id), "");
			}
		}
	}

	List<String> userAchievements(Pilot u) {
		List<String> res = new ArrayList<String>();
		for (World.Achievement a : w.achievements) {
			if (u.achievements.contains(a.id)) {
				res.add(line(u.id * 1000 + a.id, u.id, a.id, counter(u, a.counter), true));
			}
		}
		return res;
	}

	List<String> achievements(Pilot u, boolean earned) {
		List<String> res = new ArrayList<String>();
		for (World.Achievement a : w.achievements) {
			if (u.achievements.contains(a.id) == earned) {
				res.add(line(a.id, a.key, a.level, a.levelKey, a.amount, ""));
			}
		}
		return res;
	}

	// ------------------------------------------------------------------ news and message board

	/** The pilot's private news and the world's news in the pilot's language (English if there are none in it), newest first. */
	List<String> news(Pilot u, String lang) {
		String l = blank(lang) ? u.language : lang.trim();
		if (!hasNewsIn(l)) {
			l = "en";
		}
		List<Object[]> rows = new ArrayList<Object[]>();
		for (Pilot.News n : u.news) {
			rows.add(new Object[] { n.id, n.date, u.id, u.language, n.subject, n.message, "" });
		}
		for (World.NewsEntry n : w.news) {
			if (n.lang.equalsIgnoreCase(l)) {
				rows.add(new Object[] { n.id, n.date, 0, n.lang, n.subject, n.message, "" });
			}
		}
		Collections.sort(rows, (a, b) -> (Integer) b[0] - (Integer) a[0]);
		List<String> res = new ArrayList<String>();
		for (Object[] r : rows) {
			res.add(line(r));
		}
		return res;
	}

	boolean hasNewsIn(String lang) {
		for (World.NewsEntry n : w.news) {
			if (n.lang.equalsIgnoreCase(lang)) {
				return true;
			}
		}
		return false;
	}

	String deleteNews(Pilot u, int newsId) {
		for (Pilot.News n : u.news) {
			if (n.id == newsId) {
				u.news.remove(n);
				return "ok";
			}
		}
		return "error";
	}

	int station(Pilot u) {
		World.Body b = w.body(u.body);
		return b != null && "STATION".equals(b.type) ? b.id : 0;
	}

	List<String> messages(Pilot u, int limit, int offset, String lastUpdate) {
		List<String> res = new ArrayList<String>();
		int station = station(u);
		long until = blank(lastUpdate) ? Long.MAX_VALUE : Long.parseLong(lastUpdate.trim());
		List<BoardMessage> list = new ArrayList<BoardMessage>();
		for (BoardMessage m : board) {
			if (m.station == station && m.date <= until) {
				list.add(m);
			}
		}
		Collections.sort(list, (a, b) -> Long.compare(b.date, a.date) != 0 ? Long.compare(b.date, a.date) : b.id - a.id);
		for (int k = Math.max(0, offset); k < list.size() && res.size() < (limit > 0 ? limit : 10); k++) {
			BoardMessage m = list.get(k);
			res.add(line(m.id, m.station, m.userId, m.userName, m.avatar, m.date, m.text));
		}
		return res;
	}

	/** Longest text a board message may have. */
	static final int MAX_MESSAGE_LENGTH = 300;

	/** Refuses an empty text, one longer than MAX_MESSAGE_LENGTH and one with '|' (the field separator of the lines). */
	String saveMessage(Pilot u, String msg) {
		String text = msg == null ? "" : clean(msg).trim();
		if (station(u) == 0 || text.isEmpty() || text.length() > MAX_MESSAGE_LENGTH || msg.indexOf('|') >= 0) {
			return "error";
		}
		BoardMessage m = new BoardMessage();
		m.id = nextBoardId++;
		m.station = station(u);
		m.userId = u.id;
		m.userName = u.name;
		m.avatar = u.avatar;
		m.date = System.currentTimeMillis();
		m.text = text;
		board.add(m);
		return "ok";
	}

	// ------------------------------------------------------------------ lines

	/** One record: fields joined by '|' and terminated by '|'; null is written as "null". */
	static String line(Object... values) {
		StringBuilder sb = new StringBuilder();
		for (Object v : values) {
			sb.append(v == null ? "null" : clean(String.valueOf(v))).append('|');
		}
		return sb.toString();
	}

	static String clean(String s) {
		return s.replace('|', '/').replace('\n', ' ').replace('\r', ' ');
	}

	static List<String> one(String line) {
		List<String> l = new ArrayList<String>();
		l.add(line);
		return l;
	}

	static List<String> none() {
		return new ArrayList<String>();
	}

	static int num(Map<String, String> p, String key) {
		String v = p.get(key);
		try {
			return v == null ? 0 : Integer.parseInt(v.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	static boolean blank(String s) {
		return s == null || s.trim().isEmpty();
	}
}
