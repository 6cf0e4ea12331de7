/*
 * Picks a hint text to show to the player. A generic hint starts with the "did you know" text.
 * Then, 10 times in 15, a random general hint follows; otherwise a hint fitting the ship and
 * drives the player has is added. A non-generic hint is a random chapter-one hint. In both cases
 * each "$s" in the text is replaced by a random star name.
 */
package de.elvevio.android.trigalaxy1.screen;

import de.elvevio.android.trigalaxy1.InventoryHolder;
import de.elvevio.android.trigalaxy1.R;
import de.elvevio.android.trigalaxy1.StarCache;
import de.elvevio.android.trigalaxy1.TrigalaxyApplication;
import de.elvevio.android.trigalaxy1.TrigalaxyGameEngine;

import org.apache.commons.math.random.MersenneTwister;

public class HintGenerator {

	/**
	 * 28 general hints; getRandomHintId chooses one of them, index 0 to 27, with equal weight.
	 */
	private final static int[] hintIds = new int[] { R.string.hint_recharge,
			R.string.hint_behaviour, R.string.hint_tshakona_like,
			R.string.hint_mutor_needs, R.string.hint_offer_water,
			R.string.hint_wrecks, R.string.hint_talentpoints,
			R.string.hint_offer_class_m, R.string.hint_offer_rocky,
			R.string.hint_quest_preconditions, R.string.hint_menu,
			R.string.hint_trade_precon_weaponry,
			R.string.hint_trade_precon_virtuosity,
			R.string.hint_trade_precon_biology, R.string.hint_chapter1,
			R.string.hint_helium_rift, R.string.hint_deep_fissure,
			R.string.hint_tricentral, R.string.hint_trading_forbidden,
			R.string.hint_celinea_blueprints, R.string.hint_packs,
			R.string.hint_mutor_crafting, R.string.hint_celinea_crafting,
			R.string.hint_tshakona_crafting, R.string.hint_mutor_pets,
			R.string.hint_tshakona_movies, R.string.hint_talent_selection,
			R.string.hint_artifacts };
	
	/**
	 * chapter 1 hints, used when a non-generic hint is requested
	 */
	private final static int[] hintIdsChapter1 = new int[] { 
		R.string.hint_chapter1, 
		R.string.hint_chapter1a,
		R.string.hint_chapter1b,
		R.string.hint_chapter1c,
		R.string.hint_chapter1d,
		R.string.hint_chapter1e,
		R.string.hint_chapter1f,
		R.string.hint_chapter1g };

	private static int getRandomHintId() {
		// A new generator seeded with the current time in milliseconds is created on each call.
		MersenneTwister mt = new MersenneTwister(System.currentTimeMillis());
		int rnd = mt.nextInt(hintIds.length);
		return hintIds[rnd];
	}

	public static String generateHint(boolean generic) {
		String hint;
		if(generic){
			 hint = TrigalaxyApplication.getInstance().getContext()
						.getResources().getString(R.string.didyouknow)
						+ " ";
			
		
		MersenneTwister mt = new MersenneTwister(System.currentTimeMillis());
		// nextInt(15) yields 0 to 14, so values 0 to 9 choose a general hint and 10 to 14 choose a
		// progression hint.
		if (mt.nextInt(15) < 10) {
			hint = hint
					+ TrigalaxyApplication.getInstance().getContext()
							.getResources().getString(getRandomHintId());
		} else {
			String cockpitType = new TrigalaxyGameEngine(TrigalaxyApplication
					.getInstance().getContext()).getShipType();
			// The checks run in order and only the first match adds text. A barge gets the glider
			// hint. Otherwise a low-range impulse drive leads to the mid-range hint, a mid-range
			// drive to the high-range hint, and having no low-range hyper drive to that hint. If
			// none match, the hint is only the "did you know" prefix.
			if ("RUN_DOWN_BARGE".equals(cockpitType)) {
				hint = hint
						+ TrigalaxyApplication
								.getInstance()
								.getContext()
								.getResources()
								.getString(R.string.hint_glider);
			} else if (InventoryHolder
					.countItemsOfType("LOW-RANGE-IMPULSE-DRIVE") > 0) {
				hint = hint
						+ TrigalaxyApplication
								.getInstance()
								.getContext()
								.getResources()
								.getString(R.string.hint_mid_range_impulse_drive);
			} else if (InventoryHolder
					.countItemsOfType("MID-RANGE-IMPULSE-DRIVE") > 0) {
				hint = hint
						+ TrigalaxyApplication
								.getInstance()
								.getContext()
								.getResources()
								.getString(
										R.string.hint_high_range_impulse_drive);
			} else if ( InventoryHolder
					.countItemsOfType("LOW-RANGE-HYPER-DRIVE") == 0) {
				hint = hint
						+ TrigalaxyApplication
								.getInstance()
								.getContext()
								.getResources()
								.getString(
										R.string.hint_low_range_hyper_drive);
			}
		}
		} else {
			MersenneTwister mt = new MersenneTwister(System.currentTimeMillis());
			// nextInt(8) gives an index from 0 to 7 over the eight chapter-one hints; this branch
			// adds no prefix.
			int rnd = mt.nextInt(hintIdsChapter1.length);
			hint = TrigalaxyApplication.getInstance().getContext()
					.getResources().getString(hintIdsChapter1[rnd]);
		}

		// Replaces every "$s", so each placeholder in one hint gets the same star name.
		hint = hint.replace("$s", StarCache.getInstance().findRandomStarName());
		return hint;
	}

}
