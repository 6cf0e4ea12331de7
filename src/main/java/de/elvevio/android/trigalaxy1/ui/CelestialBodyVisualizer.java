/*
 * Maps a CelestialBody's type and subtype strings to what the UI shows for it: name, info texts,
 * image, on-screen size, animation, whether it has an orbit or can be entered, and its shop label.
 * Each method is a chain of string comparisons. Type checks are case-sensitive except the wreck
 * and wormhole checks in getAddInfo, while subtype checks ignore case. Several answers also depend
 * on game state read from TalentsHolder, InventoryHolder and NavigationSystem, so they can change
 * between calls for the same body.
 */
package de.elvevio.android.trigalaxy1.ui;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import de.elvevio.android.trigalaxy1.InventoryHolder;
import de.elvevio.android.trigalaxy1.NavigationSystem;
import de.elvevio.android.trigalaxy1.R;
import de.elvevio.android.trigalaxy1.TalentsHolder;
import de.elvevio.android.trigalaxy1.TrigalaxyApplication;
import de.elvevio.android.trigalaxy1.model.CelestialBody;
import de.elvevio.trigalaxy.position.ShopTypeProvider;

public class CelestialBodyVisualizer extends BaseVisualizer {

	/**
	 * A body without a name is labelled by its star and orbital id, for example "Vega 3", unless
	 * the star itself is unknown ("?"); a name starting with "?" is always shown as unknown.
	 */
	public static String getName(CelestialBody b, String starName) {
		if (b.getName() == null)
			return "?".equalsIgnoreCase(starName) ? getResString(R.string.unknown) : starName + " "
					+ Integer.toString(b.getOrbitalId());
		if (b.getName().startsWith("?"))
			return getResString(R.string.unknown);
		return b.getName();
	}

	/**
	 * Returns an empty string for any type and subtype not handled below, including planets other
	 * than water, rock and M.
	 */
	public static String getAddInfo(CelestialBody b) {
		String res = "";
		if ("PLANET".equals(b.getType())) {
			if ("WATER".equalsIgnoreCase(b.getSubtype()))
				return getResString(R.string.possible_infrastructure)
						+ ": " + getResString(R.string.farm);
			if ("ROCK".equalsIgnoreCase(b.getSubtype()))
				return getResString(R.string.possible_infrastructure)
						+ ": " + getResString(R.string.mine);
			if ("M".equalsIgnoreCase(b.getSubtype()))
				return getResString(R.string.possible_infrastructure)
						+ ": " + getResString(R.string.farm) + ", "
						+ getResString(R.string.city);

		}

		if ("WRECK".equalsIgnoreCase(b.getType())) {
			String s = "";
			// Unknown wrecks list the missing talent only while the user lacks xenography at level
			// 1; the energy-cell note is appended for every wreck.
			if ("unknown".equalsIgnoreCase(b.getSubtype()))
				if (!TalentsHolder.doesUserHaveTalentStatus("xenography", 1))
					s += getResString(R.string.needs) + " "
							+ getResString(R.string.talents)
							+ ": "
							+ getResString(R.string.talent_alienculture)
							+ ". ";
			s += getResString(R.string.enter_wreck_needs_energycell);
			return s;
		}
		if ("WORMHOLE".equalsIgnoreCase(b.getType())) {
			return getResString(R.string.enter_wormhole_needs_energycell);
		}
		return res;
	}

	/**
	 * getString returns its argument when no string resource matches, so st is empty only for an
	 * empty subtype, in which case just the type label is returned; otherwise the resolved subtype
	 * text is passed through getString once more before being appended.
	 */
	public static String getTypeInfo(CelestialBody cb) {
		String res = getString(cb.getType().toLowerCase());
		String st = getString(cb.getSubtype().toLowerCase());
		if (!TextUtils.isEmpty(st))
			res += " - " + getString(st);
		return res;
	}

	/**
	 * Starts from planet_rock, which is what any unmatched type or subtype gets; within a type at
	 * most one subtype test matches, and all three asteroid field sizes share the small-field
	 * image.
	 */
	public static Drawable getDrawable(CelestialBody b) {
		int id = R.drawable.planet_rock;
		if ("PLANET".equals(b.getType())) {
			if ("WATER".equalsIgnoreCase(b.getSubtype()))
				id = R.drawable.planet_water;
			if ("GAS".equalsIgnoreCase(b.getSubtype()))
				id = R.drawable.planet_gas;
			if ("GASGIANT".equalsIgnoreCase(b.getSubtype()))
				id = R.drawable.planet_gasgiant;
			if ("DESERT".equalsIgnoreCase(b.getSubtype()))
				id = R.drawable.planet_desert;
			if ("ROCK".equalsIgnoreCase(b.getSubtype()))
				id = R.drawable.planet_rock;
			if ("BROWNDWARF".equalsIgnoreCase(b.getSubtype()))
				id = R.drawable.planet_browndwarf;
			if ("ICE".equalsIgnoreCase(b.getSubtype()))
				id = R.drawable.planet_ice;
			if ("M".equalsIgnoreCase(b.getSubtype()))
				id = R.drawable.planet_m;
		}
		if ("ASTEROID".equals(b.getType())) {
			if ("SMALLFIELD".equalsIgnoreCase(b.getSubtype()))
				id = R.drawable.asteroid_smallfield;
			if ("MEDIUMFIELD".equalsIgnoreCase(b.getSubtype()))
				id = R.drawable.asteroid_smallfield;
			if ("LARGEFIELD".equalsIgnoreCase(b.getSubtype()))
				id = R.drawable.asteroid_smallfield;
			if ("MEDIUM".equalsIgnoreCase(b.getSubtype()))
				id = R.drawable.asteroid_medium;
			if ("SMALL".equalsIgnoreCase(b.getSubtype()))
				id = R.drawable.asteroid_small;
			if ("LARGE".equalsIgnoreCase(b.getSubtype()))
				id = R.drawable.asteroid_large;
		}
		if ("STATION".equals(b.getType())) {
			if ("TSHAKONA".equalsIgnoreCase(b.getSubtype()))
				id = R.drawable.tshakona_station_01;
			if ("CELINEA".equalsIgnoreCase(b.getSubtype()))
				id = R.drawable.celinea_station_01;
			if ("MUTOR".equalsIgnoreCase(b.getSubtype()))
				id = R.drawable.mutor_station_01;
		}

		if ("WRECK".equals(b.getType())) {
			if ("TSHAKONA".equalsIgnoreCase(b.getSubtype()))
				id = R.drawable.wreck_tshakona;
			if ("CELINEA".equalsIgnoreCase(b.getSubtype()))
				id = R.drawable.wreck_celinea;
			if ("MUTOR".equalsIgnoreCase(b.getSubtype()))
				id = R.drawable.wreck_mutor;
			if ("UNKNOWN".equalsIgnoreCase(b.getSubtype()))
				id = R.drawable.wreck_unknown;
			if ("TREASURE".equalsIgnoreCase(b.getSubtype()))
				id = R.drawable.wreck_unknown;
		}
		if ("WORMHOLE".equals(b.getType())) {
			id = R.drawable.wormhole;
		}

		return TrigalaxyApplication.getInstance().getApplicationContext()
				.getResources().getDrawable(id);
	}

	public static boolean hasOrbit(CelestialBody b) {
		return "PLANET".equals(b.getType());
	}

	/**
	 * Stations and asteroids can always be entered. A wreck needs an energy cell in the inventory
	 * and, when its subtype is UNKNOWN, xenography at level 1. Planets qualify only for the rock,
	 * M, water, desert and ice subtypes, and any other type returns false.
	 */
	public static boolean mayDisembark(CelestialBody b) {
		if ("STATION".equals(b.getType()))
			return true;
		if ("ASTEROID".equals(b.getType()))
			return true;
		if ("WRECK".equals(b.getType())) {
			if (!InventoryHolder.hasEnergycells())
				return false;
			if (!"UNKNOWN".equalsIgnoreCase(b.getSubtype()))
				return true;
			else
				return TalentsHolder.doesUserHaveTalentStatus("xenography",
						1);
		}
		if ("PLANET".equals(b.getType())) {
			if ("ROCK".equalsIgnoreCase(b.getSubtype()))
				return true;
			if ("M".equalsIgnoreCase(b.getSubtype()))
				return true;
			if ("WATER".equalsIgnoreCase(b.getSubtype()))
				return true;
			if ("DESERT".equalsIgnoreCase(b.getSubtype()))
				return true;
			if ("ICE".equalsIgnoreCase(b.getSubtype()))
				return true;
		}

		return false;
	}

	/**
	 * Planet sizes shrink by look / 10 with integer division: a GAS planet with look 250 gets 130
	 * - 25 = 105, and one with look 9 keeps 130. Types and subtypes without a rule, such as ice
	 * planets, MEDIUMFIELD asteroids and unknown or treasure wrecks, get the default 100.
	 */
	public static int getPixelSize(CelestialBody b) {
		int pixelsize = 100;
		if ("WORMHOLE".equals(b.getType()))
			return 130;
		if ("PLANET".equals(b.getType())) {
			if ("GAS".equalsIgnoreCase(b.getSubtype()))
				return 130 - b.getLook() / 10;
			if ("GASGIANT".equalsIgnoreCase(b.getSubtype()))
				return 140 - b.getLook() / 10;

			if ("ROCK".equalsIgnoreCase(b.getSubtype()))
				return 60 - b.getLook() / 10;
			if ("DESERT".equalsIgnoreCase(b.getSubtype()))
				return 80 - b.getLook() / 10;
			if ("WATER".equalsIgnoreCase(b.getSubtype()))
				return 90 - b.getLook() / 10;
			if ("BROWNDWARF".equalsIgnoreCase(b.getSubtype()))
				return 150 - b.getLook() / 10;
			if ("M".equalsIgnoreCase(b.getSubtype()))
				return 75 - b.getLook() / 10;
		}
		if ("ASTEROID".equals(b.getType())) {
			if ("SMALLFIELD".equalsIgnoreCase(b.getSubtype()))
				return 90;
			if ("LARGEFIELD".equalsIgnoreCase(b.getSubtype()))
				return 150;

			if ("SMALL".equalsIgnoreCase(b.getSubtype()))
				return 50;
			if ("MEDIUM".equalsIgnoreCase(b.getSubtype()))
				return 75;
			if ("LARGE".equalsIgnoreCase(b.getSubtype()))
				return 100;
		}
		if ("STATION".equals(b.getType())) {
			if ("TSHAKONA".equalsIgnoreCase(b.getSubtype()))
				return 120;
			if ("CELINEA".equalsIgnoreCase(b.getSubtype()))
				return 120;
			if ("MUTOR".equalsIgnoreCase(b.getSubtype()))
				return 200;
		}
		if ("WRECK".equals(b.getType())) {

			if ("TSHAKONA".equalsIgnoreCase(b.getSubtype()))
				pixelsize = 80;
			if ("CELINEA".equalsIgnoreCase(b.getSubtype()))
				pixelsize = 80;
			if ("MUTOR".equalsIgnoreCase(b.getSubtype()))
				pixelsize = 80;
		}
		return pixelsize;
	}

	/**
	 * Returns null for planets, wormholes, asteroid fields and any other unmatched body, so a
	 * caller has to handle null.
	 */
	public static Animation getAnimation(CelestialBody b) {
		if ("WRECK".equals(b.getType())) {
			return AnimationUtils.loadAnimation(TrigalaxyApplication
					.getInstance().getContext(), R.anim.rotate_slow);
		}
		if ("STATION".equals(b.getType())) {
			return AnimationUtils.loadAnimation(TrigalaxyApplication
					.getInstance().getContext(), R.anim.hover_slow);
		}
		if ("ASTEROID".equals(b.getType())) {
			if ("SMALL".equalsIgnoreCase(b.getSubtype())
					|| "MEDIUM".equalsIgnoreCase(b.getSubtype())
					|| "LARGE".equalsIgnoreCase(b.getSubtype()))

				return AnimationUtils.loadAnimation(TrigalaxyApplication
						.getInstance().getContext(), R.anim.rotate_slow);
		}
		return null;
	}

	/**
	 * Bodies that are neither stations nor planets give an empty string, as do planet subtypes
	 * without a shop.
	 */
	public static String getShopTypeName(CelestialBody b) {
		String sname = "";
		if ("STATION".equals(b.getType())) {
			sname = getResString(R.string.hangar);
		}
		else if ("PLANET".equals(b.getType())) {
			if ("ROCK".equalsIgnoreCase(b.getSubtype()))
				return getResString(R.string.mine);
			if ("M".equalsIgnoreCase(b.getSubtype())) {
				// The look used here is that of NavigationSystem's current celestial body, not of
				// b.
				int look = NavigationSystem.getCurrentCelestialBody()
						.getLook();

				String shop = ShopTypeProvider.determineClassMPlanetShopType(look);
				// Both farm types map to the same label; a shop type matching none of these falls
				// through to the checks below, which cannot match an M planet, so the result is
				// empty.
				if ("CORN-FARM".equalsIgnoreCase(shop) || "CHILI-PEAS-FARM".equalsIgnoreCase(shop))
					return getResString(R.string.farm);
				else if ("CITY-1".equalsIgnoreCase(shop))
					return getResString(R.string.city);
			}

			if ("ICE".equalsIgnoreCase(b.getSubtype()))
				return getResString(R.string.farm);
			if ("DESERT".equalsIgnoreCase(b.getSubtype()))
				return getResString(R.string.plant);
			if ("WATER".equalsIgnoreCase(b.getSubtype()))
				return getResString(R.string.farm);
		}
		else
			return "";

		return sname;
	}
}
