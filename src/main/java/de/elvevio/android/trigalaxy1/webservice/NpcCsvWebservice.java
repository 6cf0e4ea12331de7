/*
 * Looks up non-player characters at a map position or by id, and starts dialogs with them. The
 * list and single lookups map pipe-separated lines through NPC's keys. startDialogWithNPC hands
 * the whole multi-line reply to a DialogParser, which builds the DialogStructure.
 */
package de.elvevio.android.trigalaxy1.webservice;

import de.elvevio.android.transport.ConnectivityException;
import de.elvevio.android.trigalaxy1.model.NPC;
import de.elvevio.trigalaxy.npc.DialogParser;
import de.elvevio.trigalaxy.npc.model.DialogStructure;
import de.elvevio.trigalaxy.position.model.Position;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class NpcCsvWebservice extends BaseCsvWebservice {

	/**
	 * One parser per service instance, used for every dialog start.
	 */
	private DialogParser parser = new DialogParser();

	public List<NPC> findNPCsForPosition(String loginToken, Position position) throws ConnectivityException {
		Map<String, String> parameterMap = createLoginTokenOnlyParameters(loginToken);
		// The position is sent as three ids: star system, celestial body and region index. The
		// position must not be null.
		parameterMap.put("starSystem", Integer.toString(position.getStarSystemId()));
		parameterMap.put("celestialBody", Integer.toString(position.getCelestialBodyId()));
		parameterMap.put("region", Integer.toString(position.getRegionIndex()));
		
		List<NPC> npcs = new ArrayList<NPC>();
		
		List<String> res = client.callMultiResult("npc.sc", "npcAtPosition", parameterMap);
		for (String line : res) {
			NPC npc = new NPC(deserializer.deserialize(line, NPC.findSerializationKeys()));				
			npcs.add(npc);
		}				
		return npcs;
	}

	public NPC findNPCById(String loginToken, int npcId) throws ConnectivityException {
		Map<String, String> parameterMap = createLoginTokenOnlyParameters(loginToken);
		parameterMap.put("npc", String.valueOf(npcId));				
		// Expects one line back, which is parsed the same way as the list entries.
		String result = client.callSingleResult("csv", "npc", parameterMap);		
		return new NPC(deserializer.deserialize(result, NPC.findSerializationKeys()));
	}
	
	public DialogStructure startDialogWithNPC(String loginToken, int npcId) throws ConnectivityException {
		Map<String, String> parameterMap = createLoginTokenOnlyParameters(loginToken);
		parameterMap.put("npc", String.valueOf(npcId));
		List<String> res = client.callMultiResult("npc.sc", "startDialog", parameterMap);
		
		// The lines are passed in the order the server returned them.
		return parser.parseDialog(res);
		
	}


}
