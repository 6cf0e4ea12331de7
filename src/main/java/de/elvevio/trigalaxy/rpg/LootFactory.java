/*
 * Builds repeatable loot for wreck regions. A Mersenne Twister seeded from look plus location
 * picks an item type from the table for the subtype, then picks an amount scaled by bonus. The
 * same look, location, subtype and bonus always give the same loot, and any region type other than
 * WRECK yields null.
 */
package de.elvevio.trigalaxy.rpg;

import de.elvevio.trigalaxy.position.model.Position;
import de.elvevio.trigalaxy.rpg.model.Loot;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.math.random.MersenneTwister;

public class LootFactory {
	private static final int WRECK_LOCATION_COUNT = 10;
	/**
	 * Repeated entries weight the draw, so SCRAP-METAL comes up two times in six here.
	 */
	private static final String[] ITEM_TYPES_WRECK_CELINEA = new String[]{"SCRAP-METAL","SCRAP-METAL","ENERGYCELL","ALIEN-ARTIFACT-01","ALIEN-ARTIFACT-02","ALIEN-ARTIFACT-03"};
	private static final String[] ITEM_TYPES_WRECK_TSHAKONA = new String[]{"SCRAP-METAL","ENERGYCELL","SERIOUS-MOVIE","SERIOUS-MOVIE"};
	private static final String[] ITEM_TYPES_WRECK_MUTOR = new String[]{"SCRAP-METAL","ENERGYCELL","HYBRID-EGG","HYBRID-EGG"};
	
	private static final String[] ITEM_TYPES_UNKNOWN_WRECK = new String[]{"SCRAP-METAL","ALIEN-ARTIFACT-04","ALIEN-ARTIFACT-05","ALIEN-ARTIFACT-06","ALIEN-ARTIFACT-07","ALIEN-ARTIFACT-08","ALIEN-ARTIFACT-09","ALIEN-ARTIFACT-10"};
	private static final String[] ITEM_TYPES_HIDDEN_WRECK = new String[]{"PHOTON-TURBO-CHARGER-BLUEPRINT","ALIEN-ARTIFACT-04","HYPERENERGY-EXHAUSTER-BLUEPRINT","ALIEN-ARTIFACT-05","ALIEN-ARTIFACT-06","WORMHOLE-INVERTER-BLUEPRINT","ALIEN-ARTIFACT-07","ALIEN-ARTIFACT-08","PSYCHO-FLOW-CONCENTRATOR-BLUEPRINT","ALIEN-ARTIFACT-09","ALIEN-ARTIFACT-10"};
	
	public static Loot createLoot(final Position.RegionType regionType, String subType, int look, int location, int bonus) {
		// Because the seed is a sum, pairs with equal sums share one sequence: look 3 with
		// location 5 gives the same loot as look 5 with location 3.
		MersenneTwister rnd = new MersenneTwister(look+location);
		Loot loot = null;
		switch(regionType) {
		case WRECK:
			if("unknown".equalsIgnoreCase(subType)) {
				// The item type is drawn before the amount from the same generator, so swapping
				// the two draws would change every existing result. The amount ranges from 1 to
				// 2*bonus+1: with bonus 2, nextInt(5) yields 0..4, so the amount is 1..5.
				loot = new Loot(randomOf(rnd,ITEM_TYPES_UNKNOWN_WRECK),rnd.nextInt(bonus*2+1)+1);
			} else if("celinea".equalsIgnoreCase(subType)) {
				loot = new Loot(randomOf(rnd,ITEM_TYPES_WRECK_CELINEA),rnd.nextInt(bonus*2+1)+1);
			} else if("mutor".equalsIgnoreCase(subType)) {
				loot = new Loot(randomOf(rnd,ITEM_TYPES_WRECK_MUTOR),rnd.nextInt(bonus*2+1)+1);
			} else if("tshakona".equalsIgnoreCase(subType)) {
				loot = new Loot(randomOf(rnd,ITEM_TYPES_WRECK_TSHAKONA),rnd.nextInt(bonus*2+1)+1);
			} else  if(StringUtils.equalsIgnoreCase("treasure", subType)) {
				loot = new Loot(randomOf(rnd,ITEM_TYPES_HIDDEN_WRECK),rnd.nextInt(bonus*2+1)+1);
			}
			// A null or unlisted subtype matches no branch above and ends here.
			if(loot==null) {
				throw new IllegalStateException("cannot create loot for wreck subtype: "+subType);
			}
			if(loot.getItemType().contains("BLUEPRINT")) {
				//always 1 amount for blueprint
				loot.setAmount(1);
			}
			loot.setLocation(location);
			break;
		default:
			break;
		}

		return loot;
	}
	
	private static String randomOf(final MersenneTwister rnd, final String[] itemTypes) {
		return itemTypes[rnd.nextInt(itemTypes.length)];
	}
}
