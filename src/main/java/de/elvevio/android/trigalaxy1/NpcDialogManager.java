package de.elvevio.android.trigalaxy1;

import android.util.Log;

import de.elvevio.android.trigalaxy1.model.NPC;
import de.elvevio.android.trigalaxy1.model.QuestOffer;
import de.elvevio.android.trigalaxy1.model.UserCharacter;
import de.elvevio.android.trigalaxy1.screen.StudioScreen;
import de.elvevio.trigalaxy.npc.model.DialogAction;
import de.elvevio.trigalaxy.npc.model.DialogData;
import de.elvevio.trigalaxy.npc.model.DialogStructure;
import de.elvevio.trigalaxy.utils.MovieStudioUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Builds client-side NPC dialog trees from static state. Replies, answers and triggers are keyed
 * by "START" or a data id as a string; data entries are keyed by int id.
 */
public class NpcDialogManager {

	private static final int COMMANDER_QUEST_MIN_REPUTATION = 25;
	/**
	 * Must be set through setCurrentNpc before createGenericNpcDialogStructure, which dereferences
	 * it without a null check.
	 */
	private static NPC npc;
	private static String location= "";

	/**
	 * setup the current npc object for the client based dialogs in the npc dialog screen
	 * @param _npc
	 */
	public static void setCurrentNpc(NPC _npc) {
		npc=_npc;
		Log.d("TriGalaxy", "current npc is: " +npc);
	}

	public static NPC getNpc() {
		return npc;
	}

	/**
	 * generate a dialog for the current loaded npc based on the npc type and the questoffers that he has
	 * @param questOffers
	 */
	@SuppressWarnings("unchecked")
	public static DialogStructure createGenericNpcDialogStructure(
			List<QuestOffer> questOffers) {
		// questOffers must not be null. Only the first offer is ever used by the builders below.
		if (questOffers.size() > 0) {
			Log.d("TriGalaxy", "using questoffer for dialog. questoffer type is: "+questOffers.get(0).getType());
		}
		DialogStructure ds = new DialogStructure();
		
		// Dealer, barkeeper, pet, commander and agent are exclusive, but an agent matching several
		// factions gets each faction's tree. Smuggler and tutorial are checked separately, so
		// their entries are added on top of whatever was already built, including extra "START"
		// replies and answers.
		if (npc.isDealer()) {
			createDialogStructureDealer(ds, npc.get("type"));
		} else  if (npc.isBarkeeper()) {
			createDialogStructureBarkeeper(questOffers, ds);
		} else  if (npc.isPet()) {
			createDialogStructurePet(ds);
		} else  if (npc.isCommander()) {
			createDialogStructureCommander(questOffers, ds);
		} else  if (npc.isAgent()) {
			if (npc.isTshakona()) {
				createDialogStructureAgentTshakona(questOffers, ds);
			}
			if (npc.isCelinea()) {
				createDialogStructureAgentCelinea(questOffers, ds);
			}
			if (npc.isMutor()) {
				createDialogStructureAgentMutor(questOffers, ds);
			}
		}
		if (npc.isSmuggler()) {
			createDialogStructureSmuggler(questOffers, ds);
		}
		if (npc.isTutorial()) {
			createDialogStructureTutorial(ds);
		}
		
		// if the user is casting, 
		// and if the user has not yet reached the maximum number of casted people and 
		// if npc has not already been casted, 
		// then append the casting dialog
		if (
				UserCharacterHolder.getActivityStatus()==UserCharacterHolder.ActivityStatus.CASTING &&
				( (UserCharacterHolder.getCastedPeople() == null || UserCharacterHolder.getCastedPeople().size()<StudioScreen.maxNpcViews) ) &&
				
				!npc.isCasted() ) {
			// Casting ids start above the highest data id already present, so they never overwrite
			// a builder's entries. For example, an agent with an offer uses ids 1, 2, 7 and 8, so
			// casting uses 9 to 13.
			int lastDataId = findMaxDataId(ds);
			appendCastingDialog(ds, lastDataId);
		}
		return ds;
	}

	/**
	 * find the highest data id in the datamap of the dialog structure, 0 if there is none
	 */
	private static int findMaxDataId(DialogStructure ds) {
		Map<Integer, DialogData> dataMap = ds.getDataMap();
		int cmax = 0;
		if (dataMap!=null && !dataMap.isEmpty()) {
			for (Integer cid: dataMap.keySet()) {
				if (cid!=null && cid>cmax) {
					cmax=cid;
				}
			}
		}
		return cmax;
	}

	/**
	 * extends an existing dialog with a casting dialog at the end of the conversation. 
	 * all defaults have been taken care of, i.e. this does not need to check for max npcs and other conditions
	 * that have already been taken care of before
	 * @param ds the dialog structure
	 * @param lastDataId the last data id in the datamap that should exist in the dialog structure
	 */
	private static void appendCastingDialog(DialogStructure ds,
			int lastDataId) {
		// lastDataId is pre-incremented five times below, so the original value is kept to address
		// the same five ids again: origLastDataId+1 to +5.
		int origLastDataId = lastDataId;
		
		// calculate prices for the given npc casting
		int npcSalary = MovieStudioUtil.findActorCost(UserCharacterHolder.getCastedPeople()==null ? 0 : UserCharacterHolder.getCastedPeople().size());
		
		// create new data for the question, i.e. start of the casting conversation for the npc
		DialogData castDialogData1 = createDialogData(++lastDataId, "studio_casting_question");
		
		// create new dialog for the answer, i.e. answer of the npc
		DialogData castDialogData2 = createDialogData(++lastDataId, "studio_casting_answer");
		
		// create new dialog for the no, answer, i.e. goodbye (no dialog tree)
		DialogData castDialogData3 = createDialogData(++lastDataId, "studio_casting_no_budget");
		
		// create new dialog for the offer of the npc 
		DialogData castDialogData4 = createDialogData(++lastDataId, "studio_casting_offer");
		
		// create new dialog for the answer to the offer
		DialogData castDialogData5 = createDialogData(++lastDataId, "studio_casting_offer_answer");
		
		UserCharacter user = UserCharacterHolder.get();
		// A missing user or too little cash keeps the price visible but marks the offer with
		// USEABLE:false.
		if (user!=null && user.getCash()>=npcSalary) {
			castDialogData4.setDefaultText("CREDITS:"+npcSalary);
		} else {
			castDialogData4.setDefaultText("USEABLE:false;"+"CREDITS:"+npcSalary);
		}
		ds.appendData(origLastDataId+1, castDialogData1);
		ds.appendData(origLastDataId+2, castDialogData2);
		ds.appendData(origLastDataId+3, castDialogData3);
		ds.appendData(origLastDataId+4, castDialogData4);
		ds.appendData(origLastDataId+5, castDialogData5);
		
		
		// A copy is extended rather than the stored list, because the builders pass fixed-size
		// Arrays.asList lists to appendAnswer and adding to those throws.
		List<String> startAnswers = ds.getAnswerMap().get("START");
		List<String> newStartAnswers;
		if (startAnswers==null || startAnswers.isEmpty()) {
			newStartAnswers=new ArrayList<String>();
		} else {
			newStartAnswers=new ArrayList<String>(startAnswers);
		}
		newStartAnswers.add(String.valueOf(origLastDataId+1));
		ds.getAnswerMap().put("START", newStartAnswers);
		
		// Flow: the question (+1) gets the NPC answer (+2) and then offers a choice of no budget
		// (+3), which ends the dialog, or the offer (+4). The offer replies with +5 and triggers
		// CAST_NPC, with the salary as the reference id.
		ds.appendReply(String.valueOf(origLastDataId+1), castDialogData2);
		ds.appendAnswer(String.valueOf(origLastDataId+1),Arrays.asList( new String[]{String.valueOf(origLastDataId+3), String.valueOf(origLastDataId+4)}));
		
		ds.appendAnswer(String.valueOf(origLastDataId+3),Arrays.asList( new String[]{"END"}));
		
		ds.appendReply(String.valueOf(origLastDataId+4),castDialogData5);
		ds.appendTrigger(String.valueOf(origLastDataId+4), createDialogAction("CAST_NPC", npcSalary));
	}

	/**
	 * add all the defaults to the dialog structure for a newbie tutorial npc
	 * @param ds the dialog structure
	 */
	private static void createDialogStructureTutorial(DialogStructure ds) {
		Log.d("TriGalaxy", "creating client based dialog for tutorial");
		ds.appendReply("START", createDialogData(1,"welcome_newbie"));
		ds.appendAnswer("START", Arrays.asList( new String[]{"1","2"}));
		ds.appendData(1,createDialogData(1,"yes_i_am_new"));
		ds.appendData(2,createDialogData(2,"thanks_for_welcome"));
		ds.appendReply("2", createDialogData(4,"hint_check_questoffers"));
		ds.appendAnswer("2", Arrays.asList( new String[]{"3","4"}));
		ds.appendReply("1", createDialogData(4,"hint_check_questoffers"));
		ds.appendAnswer("1", Arrays.asList( new String[]{"3","4"}));
		ds.appendData(3,createDialogData(3,"thanks_goodbye"));
		ds.appendData(4,createDialogData(4,"more_hints"));
		ds.appendReply("3", createDialogData(5,"three_you"));
		ds.appendReply("4", createDialogData(6,"check_bar"));

		ds.appendAnswer("4", Arrays.asList( new String[]{"3"}));
		ds.appendData(5,createDialogData(3,"goodbye"));
		ds.appendReply("5", createDialogData(5,"three_you"));
		
		ds.appendData(6,createDialogData(6,"thanks_goodbye"));
	}

	/**
	 * add all defaults for an mutor agent
	 * @param questOffers the questoffers for this npc that will be added to the dialog
	 * @param ds the dialog structure
	 */
	private static void createDialogStructureAgentMutor(
			List<QuestOffer> questOffers, DialogStructure ds) {
		Log.d("TriGalaxy", "creating client based dialog for mutor agent");
		ds.appendReply("START", createDialogData(1,"welcome_agent_mutor"));
		ds.appendAnswer("START", Arrays.asList( new String[]{"1","2"}));
		ds.appendData(2,createDialogData(2,"job_request"));
		ds.appendData(1,createDialogData(1,"goodbye_agent"));
		ds.appendReply("1", createDialogData(4,"goodbye_reply_agent"));

		// Without an offer, answer 2 gets only a reply and no follow-up answers, so that branch
		// ends there.
		if (questOffers.size()==0) {
			ds.appendReply("2", createDialogData(5,"noquestoffer_agent_mutor"));
		} else {
			// The reply key comes from the offer type, lowercased with hyphens turned into
			// underscores. For example, "A-B" gives "questoffer_agent_mutor_a_b".
			ds.appendReply("2", createDialogDataWithObject(5,"questoffer_agent_mutor_"+questOffers.get(0).getType().toLowerCase().replace("-", "_"),questOffers.get(0)));
			ds.appendAnswer("2", Arrays.asList( new String[]{"7","8"}));
			ds.appendData(7,createDialogData(7,"questoffer_accept"));
			ds.appendData(8,createDialogData(8,"questoffer_deny"));
			ds.appendReply("8", createDialogData(5,"noquestoffer_agent_mutor"));
			ds.appendReply("7", createDialogData(9,"thankyou_agent_mutor"));

			// Only accepting (7) starts the quest, using the first offer's id. Denying (8) repeats
			// the no-offer reply.
			ds.appendTrigger("7", createDialogAction("questoffer_start", questOffers.get(0).getId()));
		}
	}

	/**
	 * add all defaults for an celinea agent
	 * @param questOffers the questoffers for this npc that will be added to the dialog
	 * @param ds the dialog structure
	 */
	private static void createDialogStructureAgentCelinea(
			List<QuestOffer> questOffers, DialogStructure ds) {
		Log.d("TriGalaxy", "creating client based dialog for celinea agent");
		ds.appendReply("START", createDialogData(1,"welcome_agent_celinea"));
		ds.appendAnswer("START", Arrays.asList( new String[]{"1","2"}));
		ds.appendData(2,createDialogData(2,"job_request"));
		ds.appendData(1,createDialogData(1,"goodbye_agent"));
		ds.appendReply("1", createDialogData(4,"goodbye_reply_agent"));

		if (questOffers.size()==0) {
			ds.appendReply("2", createDialogData(5,"noquestoffer_agent_celinea"));
		} else {
			ds.appendReply("2", createDialogDataWithObject(5,"questoffer_agent_celinea_"+questOffers.get(0).getType().toLowerCase().replace("-", "_"),questOffers.get(0)));
			ds.appendAnswer("2", Arrays.asList( new String[]{"7","8"}));
			ds.appendData(7,createDialogData(7,"questoffer_accept"));
			ds.appendData(8,createDialogData(8,"questoffer_deny"));
			ds.appendReply("8", createDialogData(5,"noquestoffer_agent_celinea"));
			ds.appendReply("7", createDialogData(9,"thankyou_agent_celinea"));

			ds.appendTrigger("7", createDialogAction("questoffer_start", questOffers.get(0).getId()));
		}
	}

	/**
	 * add all defaults for an tshakona agent
	 * @param questOffers the questoffers for this npc that will be added to the dialog
	 * @param ds the dialog structure
	 */
	private static void createDialogStructureAgentTshakona(
			List<QuestOffer> questOffers, DialogStructure ds) {
		Log.d("TriGalaxy", "creating client based dialog for tshakona agent");
		ds.appendReply("START", createDialogData(1,"welcome_agent_tshakona"));
		ds.appendAnswer("START", Arrays.asList( new String[]{"1","2"}));
		ds.appendData(2,createDialogData(2,"job_request"));
		ds.appendData(1,createDialogData(1,"goodbye_agent"));
		ds.appendReply("1", createDialogData(4,"goodbye_reply_agent"));

		if (questOffers.size()==0) {
			ds.appendReply("2", createDialogData(5,"noquestoffer_agent_tshakona"));
		} else {
			ds.appendReply("2", createDialogDataWithObject(5,"questoffer_agent_tshakona_"+questOffers.get(0).getType().toLowerCase().replace("-", "_"),questOffers.get(0)));
			ds.appendAnswer("2", Arrays.asList( new String[]{"7","8"}));
			ds.appendData(7,createDialogData(7,"questoffer_accept"));
			ds.appendData(8,createDialogData(8,"questoffer_deny"));
			ds.appendReply("8", createDialogData(5,"noquestoffer_agent_tshakona"));
			ds.appendReply("7", createDialogData(9,"thankyou_agent_tshakona"));

			ds.appendTrigger("7", createDialogAction("questoffer_start", questOffers.get(0).getId()));
		}
	}

	/**
	 * add all defaults for an commander agent who is either friendly or not depending on the reputation
	 * @param questOffers the questoffers for this npc that will be added to the dialog
	 * @param ds the dialog structure
	 */
	private static void createDialogStructureCommander(
			List<QuestOffer> questOffers, DialogStructure ds) {
		Log.d("TriGalaxy", "creating client based dialog for station commander");
		// Reputation is looked up for the NPC's race. At 25 or more the commander offers jobs;
		// below that, the only choice is 3, which ends with come back later.
		if (UserCharacterHolder.getReputation(npc.get("race"))>=COMMANDER_QUEST_MIN_REPUTATION) {
			ds.appendReply("START", createDialogData(1,"welcome_commander"));
			ds.appendAnswer("START", Arrays.asList( new String[]{"2","3"}));
			ds.appendData(2,createDialogData(2,"job_request"));
			ds.appendData(3,createDialogData(3,"goodbye"));
			ds.appendReply("3", createDialogData(4,"goodbye_commander"));

			if (questOffers.size()==0) {
				ds.appendReply("2", createDialogData(5,"noquestoffer_commander"));
			} else {
				ds.appendReply("2", createDialogDataWithObject(5,"questoffer_commander_"+questOffers.get(0).getType().toLowerCase().replace("-", "_"),questOffers.get(0)));
				ds.appendAnswer("2", Arrays.asList( new String[]{"7","8"}));
				ds.appendData(7,createDialogData(7,"questoffer_accept"));
				ds.appendData(8,createDialogData(8,"questoffer_deny"));
				ds.appendReply("8", createDialogData(5,"noquestoffer_commander"));
				ds.appendReply("7", createDialogData(9,"thankyou_commander"));

				ds.appendTrigger("7", createDialogAction("questoffer_start", questOffers.get(0).getId()));
			}
		} else {
			ds.appendReply("START", createDialogData(1,"notwelcome_commander"));
			ds.appendAnswer("START", Arrays.asList( new String[]{"3"}));
			ds.appendData(3,createDialogData(3,"okayokay"));
			ds.appendReply("3", createDialogData(4,"comebacklater_commander"));
		}
	}

	/**
	 * add all defaults for an barkeeper agent
	 * @param questOffers the questoffers for this npc that will be added to the dialog
	 * @param ds the dialog structure
	 */
	private static void createDialogStructureBarkeeper(
			List<QuestOffer> questOffers, DialogStructure ds) {
		Log.d("TriGalaxy", "creating client based dialog for barkeeper");
		ds.appendReply("START", createDialogData(1,"welcome_barkeeper"));
		ds.appendAnswer("START", Arrays.asList( new String[]{"2","3"}));
		ds.appendData(2,createDialogData(2,"job_request"));
		ds.appendData(3,createDialogData(3,"goodbye"));
		ds.appendReply("3", createDialogData(4,"goodbye_barkeeper"));

		if (questOffers.size()==0) {
			ds.appendReply("2", createDialogData(5,"noquestoffer_barkeeper"));
		} else {
			ds.appendReply("2", createDialogDataWithObject(5,"questoffer_barkeeper_"+questOffers.get(0).getType().toLowerCase().replace("-", "_"),questOffers.get(0)));
			ds.appendAnswer("2", Arrays.asList( new String[]{"7","8"}));
			ds.appendData(7,createDialogData(7,"questoffer_accept"));
			ds.appendData(8,createDialogData(8,"questoffer_deny"));
			ds.appendReply("8", createDialogData(5,"noquestoffer_barkeeper"));
			ds.appendReply("7", createDialogData(9,"thankyou_barkeeper"));

			ds.appendTrigger("7", createDialogAction("questoffer_start", questOffers.get(0).getId()));
		}
	}

	/**
	 * add all defaults for a pet
	 * @param ds the dialog structure
	 */
	private static void createDialogStructurePet(DialogStructure ds) {
		Log.d("TriGalaxy", "creating client based dialog for pet");
		// The pet greeting carries no object, unlike the dealer's.
		ds.appendReply("START", createDialogDataWithObject(1,"welcome_pet",null));
		ds.appendAnswer("START", Arrays.asList( new String[]{"3"}));
		ds.appendData(3,createDialogData(3,"goodbye"));
		ds.appendReply("3", createDialogData(4,"goodbye_pet"));

	}

	/**
	 * add all defaults for a dealer
	 * @param ds the dialog structure
	 */
	private static void createDialogStructureDealer(DialogStructure ds, String type) {
		Log.d("TriGalaxy", "creating client based dialog for dealer");
		// The dealer's type is attached to the greeting as its object.
		ds.appendReply("START", createDialogDataWithObject(1,"welcome_dealer",type));
		ds.appendAnswer("START", Arrays.asList( new String[]{"2","3"}));
		ds.appendData(2,createDialogData(2,"trade"));
		ds.appendData(3,createDialogData(3,"goodbye"));
		ds.appendReply("3", createDialogData(4,"goodbye_dealer"));
		ds.appendReply("2", createDialogData(4,"welcome_dealer"));

		// Choosing trade fires dealer_trade. Reference id 0 is passed because no entity is
		// referenced.
		ds.appendTrigger("2", createDialogAction("dealer_trade", 0));
	}

	/**
	 * add all defaults for an smuggler agent
	 * @param questOffers the questoffers for this npc that will be added to the dialog
	 * @param ds the dialog structure
	 */
	private static void createDialogStructureSmuggler(
			List<QuestOffer> questOffers, DialogStructure ds) {
		Log.d("TriGalaxy", "creating client based dialog for smuggler");
		ds.appendReply("START", createDialogData(1,"welcome_smuggler"));
		ds.appendAnswer("START", Arrays.asList( new String[]{"1","2"}));
		ds.appendData(2,createDialogData(2,"job_request"));
		ds.appendData(1,createDialogData(1,"goodbye_smuggler"));
		ds.appendReply("1", createDialogData(4,"goodbye_reply_smuggler"));

		if (questOffers.size()==0) {
			ds.appendReply("2", createDialogData(5,"noquestoffer_smuggler"));
		} else {
			ds.appendReply("2", createDialogDataWithObject(5,"questoffer_smuggler_"+questOffers.get(0).getType().toLowerCase().replace("-", "_"),questOffers.get(0)));
			ds.appendAnswer("2", Arrays.asList( new String[]{"7","8"}));
			ds.appendData(7,createDialogData(7,"questoffer_accept"));
			ds.appendData(8,createDialogData(8,"questoffer_deny"));
			ds.appendReply("8", createDialogData(5,"noquestoffer_smuggler"));
			ds.appendReply("7", createDialogData(9,"thankyou_smuggler"));

			ds.appendTrigger("7", createDialogAction("questoffer_start", questOffers.get(0).getId()));
		}
	}
	/**
	 * create a new dialog action with a key and a reference id
	 */
	private static DialogAction createDialogAction(String k, int id) {
		DialogAction da = new DialogAction();
		da.setKey(k);
		da.setReferenceId(id);
		return da;
	}

	/** 
	 * create a new dialog data object with at least an id (session) and a default text (key)
	 * @param id
	 * @param k the i18n key for the default text 
	 */
	private static DialogData createDialogData(int id, String k) {
		DialogData dd = new DialogData();
		dd.setId(id);
		dd.setKey(k);
		return dd;
	}
	/** 
	 * create a new dialog data object with at least an id (session), a default text (key) and an object that gives access to additional info (e.g. questoffer)
	 * @param id
	 * @param k the i18n key for the default text 
	 * @param o the object 
	 */
	private static DialogData createDialogDataWithObject(int id, String k, Object o) {
		DialogData dd = new DialogData();
		dd.setId(id);
		dd.setKey(k);
		dd.setObj(o);
		return dd;
	}

	/**
	 * Stays an empty string until this is first called.
	 */
	public static void setCurrentLocationType(String locationType) {
		location=locationType;
	}

	public static String getLocation() {
		return location;
	}

}
