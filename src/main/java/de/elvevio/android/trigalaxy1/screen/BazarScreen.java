/*
 * Shows a station bazar whose layout is one of three variants chosen from the celestial body's
 * look value. It binds the exit and message board buttons to their dialogs, returns to
 * HangarScreen, and places NPCs through prepareNPCs. The message board and shop panels are skinned
 * with drawables named after the body's subtype. The location title is filled by updateUI, which
 * is posted to the handler from updateAsync run via executeInBackground. placeGenericNpcs adds a
 * special dealer into npc2 depending on look and subtype.
 */
package de.elvevio.android.trigalaxy1.screen;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;

import de.elvevio.android.trigalaxy1.GenericNpcFactory;
import de.elvevio.android.trigalaxy1.MultiScreenActivity;
import de.elvevio.android.trigalaxy1.NavigationSystem;
import de.elvevio.android.trigalaxy1.R;
import de.elvevio.android.trigalaxy1.dialog.MessageBoardDialog;
import de.elvevio.android.trigalaxy1.dialog.StationMapDialog;
import de.elvevio.android.trigalaxy1.model.NPC;
import de.elvevio.trigalaxy.position.model.Position;

public class BazarScreen extends RPGScreen implements View.OnClickListener {

	public BazarScreen(MultiScreenActivity activity) {
		super(activity);
		// Maps look onto 1 to 3: a look of 7 gives 7 % 3 = 1, so bazarType is 2 and bazar2 is
		// used. A negative look gives a remainder of 0 or below, which falls to the else branch
		// and loads bazar3.
		int bazarType = 1 + (NavigationSystem.getCurrentCelestialBody().getLook()%3);
		if (bazarType==1) {
			setup(R.layout.bazar1);
		}
		else if (bazarType==2) {
			setup(R.layout.bazar2);
		}
		else {
			setup(R.layout.bazar3);
		}
		setLastScreen(HangarScreen.class);
		
		bindClickToDialog(R.id.exit, StationMapDialog.class);
		activity.findViewById(R.id.exit).startAnimation(AnimationUtils.loadAnimation(activity, R.anim.pump_size));

		bindClickToDialog(R.id.messageBoardButton, MessageBoardDialog.class);
		
		executeInBackground(new Runnable() {
			
			@Override
			public void run() {
				updateAsync();
			}
		});
		
		prepareNPCs(2, 4, Position.RegionType.BAZAR);
		
		String gfxSet = NavigationSystem.getCurrentCelestialBody().getSubtype().toLowerCase();
		FrameLayout f =((FrameLayout)activity.findViewById(R.id.frame_messageboard));
		// Both panels are optional in the layouts, and a panel keeps its default background when
		// no drawable matches the subtype.
		if (f!=null) {
			// A subtype of "MUTOR" looks up "bg_panel_mutor_ll" here and "bg_panel_mutor_ul" for
			// the shop.
			Drawable d = getDrawable("bg_panel_" + gfxSet + "_ll");
			if (d!=null) f.setBackgroundDrawable(d);
		}
		f =((FrameLayout)activity.findViewById(R.id.frame_shop));
		if (f!=null) {
			Drawable d = getDrawable("bg_panel_" + gfxSet + "_ul");
			if (d!=null) f.setBackgroundDrawable(d);
		}
	}

	protected void updateAsync() {
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				updateUI();
			}
		});
	}

	@Override
	protected void updateUI() {
		fillTextView(R.id.location, NavigationSystem.getCurrentLocationName() + " " + getString(R.string.bazar));
	}

	/**
	 * After the regular NPCs are placed, adds at most one dealer to npc2. A look above 200 gives
	 * the apps dealer whatever the subtype. A look from 31 to 200 gives a dealer only when the
	 * subtype matches CELINEA, MUTOR or TSHAKONA, compared ignoring case. For example, a look of
	 * 150 with subtype "mutor" gives the pets dealer, while a look of 30 or less adds none.
	 */
	@Override
	protected void placeGenericNpcs(int count) {
		super.placeGenericNpcs(count);
		if  (NavigationSystem.getCurrentCelestialBody().getLook()>200) {
			NPC npc = GenericNpcFactory.create(Position.RegionType.BAZAR, NavigationSystem.getCurrentCelestialBody().getSubtype(), "dealer-apps","");
			placeGenericNpc(npc, ((ImageView)activity.findViewById(R.id.npc2)), true);
		}
		else {
			if  (NavigationSystem.getCurrentCelestialBody().getLook()>30 && "CELINEA".equalsIgnoreCase(NavigationSystem.getCurrentCelestialBody().getSubtype())) {
				NPC npc = GenericNpcFactory.create(Position.RegionType.BAZAR, NavigationSystem.getCurrentCelestialBody().getSubtype(), "dealer-alien-artifacts","");
				placeGenericNpc(npc, ((ImageView)activity.findViewById(R.id.npc2)), true);
			}
			if  (NavigationSystem.getCurrentCelestialBody().getLook()>30 && "MUTOR".equalsIgnoreCase(NavigationSystem.getCurrentCelestialBody().getSubtype())) {
				NPC npc = GenericNpcFactory.create(Position.RegionType.BAZAR, NavigationSystem.getCurrentCelestialBody().getSubtype(), "dealer-pets","");
				placeGenericNpc(npc, ((ImageView)activity.findViewById(R.id.npc2)), true);
			}
			if  (NavigationSystem.getCurrentCelestialBody().getLook()>30 && "TSHAKONA".equalsIgnoreCase(NavigationSystem.getCurrentCelestialBody().getSubtype())) {
				NPC npc = GenericNpcFactory.create(Position.RegionType.BAZAR, NavigationSystem.getCurrentCelestialBody().getSubtype(), "dealer-movies","");
				placeGenericNpc(npc, ((ImageView)activity.findViewById(R.id.npc2)), true);
			}
		}
	}

}
