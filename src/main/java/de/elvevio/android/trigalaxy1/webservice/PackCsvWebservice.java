/*
 * Loads the packs offered to a user. The reply mixes pack lines, which end with "PACK|", and item
 * lines. The current method groups items under the pack line that precedes them, while the
 * deprecated one keeps only the pack lines.
 */
package de.elvevio.android.trigalaxy1.webservice;

import de.elvevio.android.transport.ConnectivityException;
import de.elvevio.android.trigalaxy1.TrigalaxyApplication;
import de.elvevio.android.trigalaxy1.model.Pack;
import de.elvevio.android.trigalaxy1.model.PackItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class PackCsvWebservice extends BaseCsvWebservice {

	@Deprecated
	public List<Pack> findAvailablePacks(String loginToken) throws ConnectivityException {
		Map<String, String> parameterMap = createLoginTokenOnlyParameters(loginToken);

		List<Pack> packs = new ArrayList<Pack>();
		
		List<String> res = client.callMultiResult("csv", "packs", parameterMap);
		for (String line : res) {
			// Item lines are skipped here, so the packs come back with no items.
			if (isPackLine(line)) {
				Pack pack = new Pack(deserializer.deserialize(line, Pack.findSerializationKeys()));				
				packs.add(pack);
			}
		}						
		
		return packs;
		
	}

	private boolean isPackLine(String line) {
		return StringUtils.endsWith(line, "PACK|");
	}
	
	/**
	 * Pack lines are followed by the lines of their pack items.
	 */
	public List<Pack> findAvailablePacksAndPackItems(String loginToken) throws ConnectivityException {
		Map<String, String> parameterMap = createLoginTokenOnlyParameters(loginToken);
		int clientVersionCode = TrigalaxyApplication.getInstance().getClientVersionCode();
		// The client's version code is sent along with the request.
		parameterMap.put("version", String.valueOf(clientVersionCode));
				
		List<Pack> packs = new ArrayList<Pack>();
		Pack lastPack=null;
		
		List<String> res = client.callMultiResult("csv", "packs", parameterMap);
		// Example: the lines "1|Starter|PACK|", "10|laser|", "2|Pro|PACK|" yield two packs, the
		// first with one item and the second with none.
		for (String line : res) {
			if (!isPackLine(line)) {
				// The reply must begin with a pack line. An item line before any pack line leaves
				// lastPack null.
				assert lastPack != null;
				PackItem packItem = new PackItem(deserializer.deserialize(line, PackItem.findSerializationKeys()));
				lastPack.addItem(packItem);
			} else {
				Pack pack = new Pack(deserializer.deserialize(line, Pack.findSerializationKeys()));				
				lastPack = pack;
				packs.add(pack);
			}
		}						
		
		return packs;
	}


}
