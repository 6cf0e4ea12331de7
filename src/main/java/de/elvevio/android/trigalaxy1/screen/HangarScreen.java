/*
 * Builds the station hangar view and blocks its exit while the current station is under
 * quarantine. The constructor sets up the layout, then the quarantine check decides how the exit
 * reacts. It then places the advertising board and any tutorial or dealer NPC, prepares the shop,
 * quests and other NPCs, and draws the background. The isQuarantine flag it sets is what onClick
 * reads later, so that check must run before any click can arrive.
 */
package de.elvevio.android.trigalaxy1.screen;

import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import de.elvevio.android.trigalaxy1.GenericNpcFactory;
import de.elvevio.android.trigalaxy1.MultiScreenActivity;
import de.elvevio.android.trigalaxy1.NavigationSystem;
import de.elvevio.android.trigalaxy1.R;
import de.elvevio.android.trigalaxy1.UserCharacterHolder;
import de.elvevio.android.trigalaxy1.dialog.StationMapDialog;
import de.elvevio.android.trigalaxy1.model.CelestialBody;
import de.elvevio.android.trigalaxy1.model.NPC;
import de.elvevio.trigalaxy.position.model.Position;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HangarScreen extends RPGScreen{

	protected final Logger log = LoggerFactory.getLogger(getClass());
	/**
	 * Written only by checkAndApplyQuarantineLayoutChanges; true makes an exit click show the
	 * quarantine warning.
	 */
	protected boolean isQuarantine = false;
	private NPC npc;

	public HangarScreen(MultiScreenActivity c) {
		super(c);
		int layout = R.layout.hangar;
		setup(layout);
		setLastScreen(CockpitScreen.class);

		// A quarantined station routes the exit click to this screen's onClick instead of the
		// station map dialog, so the player cannot leave through it.
		if(!checkAndApplyQuarantineLayoutChanges())
			bindClickToDialog(R.id.exit, StationMapDialog.class);
		
		// The image name comes from the body's subtype, so a subtype "Human" loads
		// "human_hangar_ad_01".
		fillImageView(R.id.adboard, NavigationSystem.getCurrentCelestialBody().getSubtype().toLowerCase()+ "_hangar_ad_01");
		activity.findViewById(R.id.adboard).startAnimation(AnimationUtils.loadAnimation(activity, R.anim.pump_alpha));
		activity.findViewById(R.id.exit).startAnimation(AnimationUtils.loadAnimation(activity, R.anim.pump_size));
		prepareShop();
		prepareQuests(Position.RegionType.HANGAR.name());
		
		NavigationSystem.getCurrentCelestialBody().getSubtype().toLowerCase();
		// Players under 100 XP get a tutorial NPC in slot npc4. A player whose gender is "male" in
		// any letter case gets the female one; any other value, including none, gets the male one.
		if( ((UserCharacterHolder.get()).getCurrentXp() < 100)){
			ImageView iv = (ImageView) activity.findViewById(R.id.npc4);
			if("male".equalsIgnoreCase(UserCharacterHolder.get().get("gender")))
				npc = GenericNpcFactory.createSpecial("celinea", "f", "Syrnia Niv","tutorial-1", 132);
			else
				npc = GenericNpcFactory.createSpecial("human", "m", "Bill Horkaz","tutorial-1", 58);
				

			placeGenericNpc(npc,iv,true);

		} else if(NavigationSystem.getCurrentCelestialBody().getLook()>100){
			ImageView iv = (ImageView) activity.findViewById(R.id.npc4);
			npc = GenericNpcFactory.create(Position.RegionType.HANGAR, NavigationSystem.getCurrentCelestialBody().getSubtype(), "dealer-shiptech",
					"");
			placeGenericNpc(npc,iv,false);
		}
		
		prepareNPCs(4, 0, Position.RegionType.HANGAR);

		CelestialBody cb = NavigationSystem.getCelestialBody(celBodyId);

		// The background name uses the subtype of the body looked up by celBodyId, in lower case.
		String imgName = "hangar_" + cb.getSubtype().toLowerCase();

		fillImageView(R.id.image, imgName);
		

		updateUI();
	}	

	/**
	 * Returns true only for a non-null current body that reports quarantine. In that case it swaps
	 * the exit icon to "forbidden" and binds the exit to this screen's own listener.
	 */
	private boolean checkAndApplyQuarantineLayoutChanges() {
		boolean ret = false;
		CelestialBody cb = NavigationSystem.getCurrentCelestialBody();
		if(cb!=null && cb.isQuarantine()){
			log.info("Station {} IS under quarantine!",cb);
			ret = true;
			fillImageView(R.id.exit,"forbidden");
			// enable event for quarantine hangar
			bindOnClickListener(R.id.exit);
			isQuarantine = true;
		} else {
			log.debug("Station {} is not under quarantine",cb);
			isQuarantine = false;
		}
		return ret;
	}


	
	@Override
	public void onClick(View v){
		super.onClick(v);
		if(v.getId()==R.id.exit){
			if(isQuarantine){
			  showInfoUsingHandler(R.string.warning_station_under_quarantine, R.drawable.forbidden, 
					  0, 0, "");
			}
		}
	}

}
