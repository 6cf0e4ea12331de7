/*
 * Generates a corridor labyrinth for the current celestial body and places NPCs at distinct dead
 * ends of it. The constructor sets up the layout and then runs updateAsync in the background. It
 * posts updateUI back through the handler, so the views are drawn only once the corridor and the
 * NPC list exist. showCurrentSection draws the section at currentPos: it adds a blood overlay at
 * certain dead ends for one faction and shows any NPC there, either loading a random one for a
 * placeholder or placing a defined one directly.
 */
package de.elvevio.android.trigalaxy1.screen;

import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import de.elvevio.android.trigalaxy1.GenericNpcFactory;
import de.elvevio.android.trigalaxy1.MultiScreenActivity;
import de.elvevio.android.trigalaxy1.NavigationSystem;
import de.elvevio.android.trigalaxy1.R;
import de.elvevio.android.trigalaxy1.model.NPC;
import de.elvevio.android.trigalaxy1.model.NPCAndPosition;
import de.elvevio.android.trigalaxy1.model.NPCPlaceholder;
import de.elvevio.android.trigalaxy1.model.Vector2;
import de.elvevio.trigalaxy.position.model.Position;

import java.util.ArrayList;
import java.util.List;

public class DarkCorridorsScreen extends LabyrinthScreen implements View.OnClickListener {

	/**
	 * Lower and upper bounds on the number of corridor segments passed to initCorridor.
	 */
	private static final int MIN_SEGMENTS = 3;
	private static final int MAX_SEGMENTS = 6;
	
	/**
	 * Filled in the background by updateAsync and read on the UI side by showCurrentSection; each
	 * entry pairs an NPC with its dead-end position.
	 */
	protected List<NPCAndPosition> npcPos = new ArrayList<NPCAndPosition>();
	
	public DarkCorridorsScreen(final MultiScreenActivity a) {
		super(a);		
		setup(R.layout.dark_corridors);
		setLastScreen(HangarScreen.class);	
		prepare("corridor", NavigationSystem.getCurrentCelestialBody().getSubtype());
		loadingDone();
		executeInBackground(new Runnable() {
			
			@Override
			public void run() {
				updateAsync();
				// View work is posted back through the handler after the background generation has
				// finished.
				handler.post(new Runnable() {
					@Override
					public void run() {
						updateUI();
					}
				});				
			}
		});
	}
	
	protected void updateAsync() {
		// The corridor shape depends on the body's look value, and the player always starts at (0,
		// 0).
		initCorridor(NavigationSystem.getCurrentCelestialBody().getLook(), MIN_SEGMENTS, MAX_SEGMENTS);
		currentPos = new Vector2(0, 0);		
		// add a dealer, agent or smuggler depending on the look
		String npcFaction = NavigationSystem.getCurrentCelestialBody().getSubtype();
		// Look above 70 gives a black-market dealer, 31 to 70 an agent, and 30 or less a smuggler.
		// For example, look 50 gives an agent.
		if (NavigationSystem.getCurrentCelestialBody().getLook() > 70) {
			addNPCAtUniquePosition(GenericNpcFactory.create(Position.RegionType.DARK_CORRIDORS, NavigationSystem.getCurrentCelestialBody().getSubtype(), "dealer-blackmarket", ""));
		} else if (NavigationSystem.getCurrentCelestialBody().getLook() > 30) {
			addNPCAtUniquePosition(GenericNpcFactory.create(Position.RegionType.DARK_CORRIDORS, npcFaction, "agent", ""));
		} else {			
			// Only the smuggler gets an extra identifier built from the faction. For example,
			// faction "MUTOR" gives "_MUTOR_SMUGGLER".
			addNPCAtUniquePosition(GenericNpcFactory.create(Position.RegionType.DARK_CORRIDORS, npcFaction, "smuggler", "_" + npcFaction + "_SMUGGLER"));
		}
		// and a random npc
		addNPCAtUniquePosition(new NPCPlaceholder(1));		
		
		// Bodies with the Mutor subtype get a third NPC, in addition to the faction NPC and the
		// random placeholder.
		if ("MUTOR".equalsIgnoreCase(NavigationSystem.getCurrentCelestialBody().getSubtype())) {
			// add the Mutor pet
			addNPCAtUniquePosition(GenericNpcFactory.createMutorPet());
		}
	}
	
	private void addNPCAtUniquePosition(NPC npc) {
		// try finding unused position	
		Vector2 pos = null;			
		// Keeps drawing random dead-end positions until one holds no NPC yet, so no two NPCs share
		// a position.
		do {
			pos = calcDeadendPosition(rnd);
		} while (getNPCAtPosition(pos)!=null);
		npcPos.add(new NPCAndPosition(npc, pos));
		Log.d("TriGalaxy", "npc " + npc.getName() + " is located at " + pos);
	}
	
	private NPC getNPCAtPosition(Vector2 pos) {
		for (NPCAndPosition nap : npcPos) {
			// Positions are compared with Vector2.equals, and the first NPC found at that position
			// is returned.
			if (nap.position.equals(pos)) {
				return nap.npc;
			}
		}
		return null;
	}
	
	@Override
	protected void updateUI() {
		super.updateUI();
		// Combines the location name with the localized dark corridors label.
		fillTextView(R.id.location, NavigationSystem.getCurrentLocationName() + " " + getString(R.string.dark_corridors));
		showCurrentSection();
		fadeIn();
	}
	
	@Override
	protected void showCurrentSection() {
		super.showCurrentSection();
		// The blood overlay appears only at a dead end, for the tshakona faction, at y 3, 4 or 7.
		// Otherwise it is hidden, so no overlay from an earlier section remains.
		if (isDeadend(Math.round(currentPos.x), Math.round(currentPos.y)) 
				&& "tshakona".equalsIgnoreCase(getFaction())
				&& (currentPos.y==3 || currentPos.y==4 || currentPos.y==7)) {
			fillImageView(R.id.ivOverlay, "corridor_tshakona_blood");
			showView(R.id.ivOverlay);
		} else {
			hideView(R.id.ivOverlay);
		}
		// Sets the location type before any NPC handling in this method.
		locationType = "DARK_CORRIDORS";
		NPC npc = getNPCAtPosition(currentPos);
		if (npc!=null) {
			// A placeholder starts loading a random NPC for the dark alleyway region and hides the
			// npc1 view for now; a defined NPC is drawn into npc1 and shown.
			if (npc instanceof NPCPlaceholder) {
				// this is a generic, random npc, so show loading animation
				loadingInProgress();
				Log.d("TriGalaxy", "found npc position");
				prepareNPCs(1, 2, Position.RegionType.DARK_ALLEYWAY);
				hideView(R.id.npc1);
			} else {
				Log.d("TriGalaxy", "found generic npc position");
				// this is a defined npc, so place it
				placeGenericNpc(npc, ((ImageView)activity.findViewById(R.id.npc1)), false);						
				showView(R.id.npc1);
			}
		} else {
			hideView(R.id.npc1);
		}	
	}
	
}
