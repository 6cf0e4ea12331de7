/*
 * Shows a station headquarters and fills it with NPCs fetched from the server. The constructor
 * draws the faction background and starts updateAsync on a background thread. updateAsync moves
 * the player to region 3, requests the NPCs for that position and posts updateUI back to the
 * handler. updateUI puts the first story NPC, or else a generic commander, into slot npc2 and the
 * first non-story NPC into slot npc1.
 */
package de.elvevio.android.trigalaxy1.screen;

import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import de.elvevio.android.transport.ConnectivityException;
import de.elvevio.android.trigalaxy1.GenericNpcFactory;
import de.elvevio.android.trigalaxy1.MultiScreenActivity;
import de.elvevio.android.trigalaxy1.NavigationSystem;
import de.elvevio.android.trigalaxy1.NpcDialogManager;
import de.elvevio.android.trigalaxy1.R;
import de.elvevio.android.trigalaxy1.TrigalaxyApplication;
import de.elvevio.android.trigalaxy1.UserCharacterHolder;
import de.elvevio.android.trigalaxy1.dialog.NpcDialogDialog;
import de.elvevio.android.trigalaxy1.dialog.StationMapDialog;
import de.elvevio.android.trigalaxy1.model.NPC;
import de.elvevio.android.trigalaxy1.model.UserCharacter;
import de.elvevio.android.trigalaxy1.tools.LoginTokenProvider;
import de.elvevio.android.trigalaxy1.ui.NpcBitmapFactory;
import de.elvevio.android.trigalaxy1.webservice.NpcCsvWebservice;
import de.elvevio.trigalaxy.position.model.Position;

import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class HeadquarterScreen extends RPGScreen implements View.OnClickListener {

	private NpcCsvWebservice npcWs = new NpcCsvWebservice();
	/**
	 * Replaced in the constructor by the current body's subtype in lower case; it picks the
	 * background images and the generic commander.
	 */
	private String faction = "human";
	/** Fetched in the background; null when the server could not be reached. */
	private List<NPC> npcs;

	public HeadquarterScreen(MultiScreenActivity c) {
		super(c);
		int layout = R.layout.headquarter;

		setup(layout);
		setLastScreen(HangarScreen.class);

		bindClickToDialog(R.id.exit, StationMapDialog.class);
		activity.findViewById(R.id.exit).startAnimation(
				AnimationUtils.loadAnimation(activity, R.anim.pump_size));

		faction = NavigationSystem.getCurrentCelestialBody().getSubtype()
				.toLowerCase();
		fillImageView(R.id.image, "headquarter_" + faction + "_bg");
		fillImageView(R.id.headquarter_fg, "headquarter_" + faction + "_fg");
		
		// The travel, the NPC lookup and the UI update start here. updateAsync posts back to the
		// handler, so updateUI runs on the handler's thread.
		executeInBackground(new Runnable(){

			@Override
			public void run() {
				updateAsync();
			}});
		
	}

	/**
	 * Runs off the UI thread. npcs is assigned before the post, so the posted updateUI sees the
	 * fetched list. After a ConnectivityException it sees null.
	 */
	protected void updateAsync() {
		// update user position
		UserCharacter user = UserCharacterHolder.get();
		// Keeps the player at the same star system and body but moves them to region index 3. The
		// position sent to the server is set to that index as well.
		NavigationSystem.travelTo(user.getPosition().getStarSystemId(), user.getPosition().getCelestialBodyId(), 3);
		Position p = UserCharacterHolder.get().getPosition();
		p.setRegionIndex(3);
		try {
			npcs = npcWs.findNPCsForPosition(LoginTokenProvider.get(activity), p);
		} catch (ConnectivityException e) {
			log.error("Unable to fetch NPCs for Headquarter",e);
		}
		handler.post(new Runnable(){
			@Override
			public void run() {
				updateUI();
				// Called after updateUI, so the loading state ends only once the NPC slots are
				// filled.
				loadingDone();
			}});
	}

	@Override
	protected void updateUI(){
		super.updateUI();
				
		fillTextView(R.id.location, NavigationSystem.getCurrentLocationName() + " " + getString(R.string.headquarter));
		
		
		
		log.info("Placing NPCs in Headquarter");
		
		// Slot npc2 always receives an NPC once a list exists: the story NPC when one is present,
		// otherwise a generic commander.
		ImageView commanderIV = ((ImageView) activity.findViewById(R.id.npc2));
		final NPC storyNpc ; 
		final NPC nonStoryNpc ;
		List<NPC> list = npcs;
		if (list == null) {
			// Without a connection neither slot is filled. The screen fades in with only the
			// background images.
			fadeIn();
			return;
		}
		storyNpc = findStoryNpcAtPosition(list);
		if(storyNpc!=null){
			log.info("Found story-NPC in headquarter");
			NpcBitmapFactory bp = new NpcBitmapFactory(activity,220,300);
			// The bitmap is drawn female only when the NPC's gender is "f" in any letter case;
			// every other value draws male.
			commanderIV.setImageBitmap(bp.createBitmap(storyNpc.get("race"), "f".equalsIgnoreCase(storyNpc.get("gender")),  storyNpc.getLook()) );
			
			commanderIV.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					// Clicking registers this NPC as the current one before the dialog opens, so
					// the dialog shows this NPC.
					NpcDialogManager.setCurrentNpc(storyNpc);
					instantiateDialog(NpcDialogDialog.class);
				}});
			
		} else {
			log.info("No story-NPC found - placing generic commander");
			// Even an empty list reaches this branch, so a generic commander for the faction is
			// placed.
			NPC commander = GenericNpcFactory.create(Position.RegionType.BRIDGE,faction, "commander", "");
			placeGenericNpc(commander, commanderIV, false);				
		}
		
		// The first non-story NPC goes into slot npc1, drawn mirrored at 220x300.
		nonStoryNpc = findNonStoryNpcAtPosition(list);
		if(nonStoryNpc==null)
			log.info("No other NPCs found");
		else {
			// The npc1 view is found by its resource name at runtime; if it does not exist, the
			// non-story NPC is not shown.
			int npcImgId = activity.getResources().getIdentifier("npc1", "id", TrigalaxyApplication.getInstance().getPackageName());
			ImageView imgView = (ImageView) activity.findViewById(npcImgId);
			if(imgView!=null){
				NpcBitmapFactory bp = new NpcBitmapFactory(activity,220,300);
				Log.d("TriGalaxy","NPC: " + nonStoryNpc.get("race")+", " + nonStoryNpc.get("gender"));
				Bitmap b = bp.createBitmapMirrored(nonStoryNpc.get("race"), "f".equalsIgnoreCase(nonStoryNpc.get("gender")),  nonStoryNpc.getLook());
				imgView.setImageBitmap(b);
				imgView.setOnClickListener(new View.OnClickListener(){

					@Override
					public void onClick(View v) {
						NpcDialogManager.setCurrentNpc(nonStoryNpc);
						instantiateDialog(NpcDialogDialog.class);
					}});
				// Made visible only once it holds a bitmap and a click handler.
				imgView.setVisibility(View.VISIBLE);
			}
		}
		fadeIn();
	}

	

	/**
	 * Returns the first NPC in list order whose "type" is not exactly "STORY", including one with
	 * no type; returns null if every NPC is a story NPC or the list is empty.
	 */
	private NPC findNonStoryNpcAtPosition(List<NPC> list) {
		Iterator<NPC> it = list.iterator();
		while(it.hasNext()){
			NPC npc = it.next();
			if(!StringUtils.equals("STORY", npc.get("type")))
				return npc;
		} 
		return null;
	}

	/**
	 * StringUtils.equals compares case-sensitively and accepts null, so only an exact "STORY" type
	 * counts, and an NPC without a type is skipped.
	 */
	private NPC findStoryNpcAtPosition(List<NPC> list) {
		Iterator<NPC> it = list.iterator();
		while(it.hasNext()){
			NPC npc = it.next();
			if(StringUtils.equals("STORY", npc.get("type")))
				return npc;
		} 
		return null;
	}

}
