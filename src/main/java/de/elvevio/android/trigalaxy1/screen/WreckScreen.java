/*
 * A labyrinth inside a wreck: entering uses one energy cell, then a corridor is built and eight
 * boxes are placed at dead ends, some of them holding loot. The constructor runs updateAsync in
 * the background, then posts updateUI on success or back on failure. Each section change shows a
 * box image if the current position holds a box, and sets lootInBox to the loot there. A box tap
 * collects that loot in the background, and the blocked flag stops a second tap meanwhile.
 */
package de.elvevio.android.trigalaxy1.screen;

import android.util.Log;
import android.view.View;

import de.elvevio.android.trigalaxy1.HiddenSystemsHolder;
import de.elvevio.android.trigalaxy1.InventoryHolder;
import de.elvevio.android.trigalaxy1.LootManager;
import de.elvevio.android.trigalaxy1.MultiScreenActivity;
import de.elvevio.android.trigalaxy1.NavigationSystem;
import de.elvevio.android.trigalaxy1.R;
import de.elvevio.android.trigalaxy1.TalentsHolder;
import de.elvevio.android.trigalaxy1.model.Vector2;
import de.elvevio.trigalaxy.position.model.Position;
import de.elvevio.trigalaxy.rpg.LootFactory;
import de.elvevio.trigalaxy.rpg.model.Loot;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.math.random.MersenneTwister;

public class WreckScreen extends LabyrinthScreen {

	private static final int MAX_SEGMENTS = 14;
	private static final int MIN_SEGMENTS = 9;
	private static final int BOXES_COUNT = 8;
	private List<Vector2> boxes = new ArrayList<Vector2>();
	private List<Loot> loot = new ArrayList<Loot>();
	private boolean blocked;
	private Loot lootInBox = null;

	public WreckScreen(MultiScreenActivity activity) {
		super(activity);
		setup(R.layout.wreck);
		setLastScreen(CockpitScreen.class);

		String subtype = NavigationSystem.getCurrentCelestialBody().getSubtype();
		if ("treasure".equalsIgnoreCase(subtype)) {
			// Treasure wrecks are prepared as subtype "unknown", and the current hidden system is
			// cleared.
			subtype = "unknown";
			HiddenSystemsHolder.clearCurrent();
		}

		prepare("wreck", subtype);

		executeInBackground(new Runnable() {

			@Override
			public void run() {
				if (updateAsync()) {
					handler.post(new Runnable() {

						@Override
						public void run() {
							updateUI();
						}
					});
				} else {
					handler.post(new Runnable() {

						@Override
						public void run() {
							back();
						}
					});
				}
			}
		});
	}

	protected boolean updateAsync() {
		boolean result = false;
		// consumeEnergycell counts having no cell as success, so the cell is checked first.
		if (InventoryHolder.hasEnergycells() && consumeEnergycell()) {
			initCorridor(NavigationSystem.getCurrentCelestialBody().getLook(), MIN_SEGMENTS, MAX_SEGMENTS);
			// The walk starts at the corridor origin.
			currentPos = new Vector2(0, 0);

			for (int i = 0; i < BOXES_COUNT; i++) {
				Vector2 pos;
				// Retried until the dead end is free, so no two boxes share a position.
				do {
					pos = calcDeadendPosition(rnd);
				} while (isBoxAtPosition(pos));
				boxes.add(pos);
			}

			// The HISTORY talent raises the loot count: level 2 gives 3 loot, or 6 on a HIDDEN
			// body.
			int lootCount = TalentsHolder.getTalentLevel("HISTORY") + 1;
			if ("HIDDEN".equalsIgnoreCase(NavigationSystem.getCurrentCelestialBody().getSubtype())) {
				lootCount = TalentsHolder.getTalentLevel("HISTORY") + 4;
			}

			// seeded with the body's look so loot placement is stable per wreck
			MersenneTwister rnd = new MersenneTwister(NavigationSystem.getCurrentCelestialBody().getLook());
			for (int i = 0; i < lootCount; i++) {
				int location;
				do {
					// A loot location is a box index from 0 to 7, and it is retried until no
					// listed loot uses it yet.
					location = rnd.nextInt(BOXES_COUNT);
				} while (isLootAt(location));

				Loot l = LootFactory.createLoot(Position.RegionType.WRECK, NavigationSystem.getCurrentCelestialBody()
						.getSubtype(), NavigationSystem.getCurrentCelestialBody().getLook(), location, TalentsHolder
						.getTalentLevel("HISTORY"));
				// Loot already collected at this body and location is left out, so re-entering
				// does not refill those boxes.
				if (!LootManager.isLootCollected(NavigationSystem.getCurrentCelestialBody().getId(), l.getLocation())) {
					Log.d("TriGalaxy", "loot at " + l.getLocation() + " is " + l.getItemType() + "x" + l.getAmount());
					loot.add(l);
				} else {
					Log.d("TriGalaxy", "loot already collected at " + l.getLocation());
				}
			}
			Log.d("TriGalaxy", "loot count is " + loot.size());
			if (loot.size() == 0) {
				Log.d("TriGalaxy", "loot already collected or no loot");
				showInfoUsingHandler(R.string.already_collected, 0, 0, 0, "");
			}
			// box1 and box2 are the only two box views; each box position shows one of them.
			bindOnClickListener(R.id.box1);
			bindOnClickListener(R.id.box2);
			result = true;
		} else {
			showInfoUsingHandler(R.string.enter_wreck_needs_energycell, 0, 0, 0, "");
		}
		return result;
	}

	private boolean isLootAt(int location) {
		for (Loot l : loot) {
			if (l.getLocation() == location) {
				return true;
			}
		}
		return false;
	}

	protected void updateUI() {
		super.updateUI();
		fillTextView(R.id.location, NavigationSystem.getCurrentLocationName() + " " + getString(R.string.wreck));

		showCurrentSection();

		fadeIn();
	}

	protected boolean isBoxAtPosition(Vector2 p) {
		for (Vector2 pos : boxes) {
			if (p.x == pos.x && p.y == pos.y) {
				return true;
			}
		}
		return false;
	}

	protected void showCurrentSection() {
		super.showCurrentSection();

		hideView(R.id.box1);
		hideView(R.id.box2);
		lootInBox = null;
		int i = 0;
		for (Vector2 pos : boxes) {
			if (currentPos.x == pos.x && currentPos.y == pos.y) {
				Log.d("TriGalaxy", "found box position " + i);
				// Even box indices show the box1 image and odd ones box2.
				if (i % 2 == 0) {
					showView(R.id.box1);
				} else {
					showView(R.id.box2);
				}
				for (Loot l : loot) {
					if (l.getLocation() == i) {
						Log.d("TriGalaxy", "found loot in box at " + i);
						lootInBox = l;
						break;
					}
				}
			}
			i++;
		}

		hideView(R.id.npc1);
	}

	public void onClick(View v) {
		if (!blocked) {
			if (v.getId() == R.id.box1 || v.getId() == R.id.box2) {
				// Set before the background job and cleared on each outcome, so taps meanwhile are
				// ignored.
				blocked = true;
				if (lootInBox != null) {
					// Kept, because a section change can replace lootInBox before the collection ends.
					final Loot box = lootInBox;
					executeInBackground(new Runnable() {

						@Override
						public void run() {
							if (collectLoot(NavigationSystem.getCurrentCelestialBody().getId(), box.getLocation(),
									"WRECK")) {
								handler.post(new Runnable() {

									@Override
									public void run() {
										showInfoUsingHandler(
												R.string.found_loot,
												ItemVisualizer.getDrawableId(box.getItemType()),
												box.getAmount(),
												0,
												ItemVisualizer.getName(box.getItemType(),
														"")
										);
										blocked = false;
										// Removing the loot means returning to this box later
										// finds it empty.
										loot.remove(box);
										// lootInBox is cleared only if it still refers to this
										// loot; after a move it may hold another box's loot.
										if (lootInBox == box) {
											lootInBox = null;
										}
									}
								});
							} else {
								Log.d("TriGalaxy", "failed to loot");
								// Called from the background thread; showInfoUsingHandler posts
								// the message itself.
								showInfoUsingHandler(R.string.empty, 0, 0, 0, "");
								blocked = false;
							}
						}
					});
				} else {
					showInfoUsingHandler(R.string.empty, 0, 0, 0, "");
					blocked = false;
				}
			}
		}
		super.onClick(v);
	}
}
