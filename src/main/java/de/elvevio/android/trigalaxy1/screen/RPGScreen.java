/*
 * Base for location screens where the player can meet NPCs, open a shop and take quest offers at
 * the current celestial body. Subclasses call setup with their layout, then prepareShop,
 * prepareQuests and prepareNPCs as the location allows. prepareNPCs loads NPCs off the UI thread
 * and places them back on it, filling views named "npc1".."npc<count>" and passing leftover slots
 * to placeGenericNpcs. locationType is shared state: prepareQuests or prepareNPCs set it, and the
 * quest dialog and the generic NPC dialog read it. celBodyId and tintColor are fixed at
 * construction.
 */
package de.elvevio.android.trigalaxy1.screen;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import de.elvevio.android.transport.ConnectivityException;
import de.elvevio.android.trigalaxy1.InventoryHolder;
import de.elvevio.android.trigalaxy1.LootManager;
import de.elvevio.android.trigalaxy1.MultiScreenActivity;
import de.elvevio.android.trigalaxy1.NavigationSystem;
import de.elvevio.android.trigalaxy1.NpcDialogManager;
import de.elvevio.android.trigalaxy1.R;
import de.elvevio.android.trigalaxy1.TrigalaxyApplication;
import de.elvevio.android.trigalaxy1.UserCharacterHolder;
import de.elvevio.android.trigalaxy1.dialog.NpcDialogDialog;
import de.elvevio.android.trigalaxy1.dialog.QuestOffersDialog;
import de.elvevio.android.trigalaxy1.dialog.ShopDialog;
import de.elvevio.android.trigalaxy1.model.NPC;
import de.elvevio.android.trigalaxy1.tools.LoginTokenProvider;
import de.elvevio.android.trigalaxy1.ui.NpcBitmapFactory;
import de.elvevio.android.trigalaxy1.ui.UIManager;
import de.elvevio.android.trigalaxy1.webservice.ItemCsvWebservice;
import de.elvevio.android.trigalaxy1.webservice.NpcCsvWebservice;
import de.elvevio.trigalaxy.position.model.Position;

import java.util.List;

public class RPGScreen extends Screen {
	
	/**
	 * Empty until prepareQuests or prepareNPCs sets it, so a quest dialog opened before then gets
	 * an empty location type.
	 */
	protected String locationType = "";
	protected int celBodyId;
	
	/**
	 * Built on the constructing thread, so the empty message sent by the background loader makes
	 * loadingDone run there.
	 */
	protected Handler loadingHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			loadingDone();
		}
	};
	
	/**
	 * Default tint; the constructor replaces it when the current body's faction has its own
	 * colour.
	 */
	protected int tintColor = UIManager.getTintColor();

	public RPGScreen(MultiScreenActivity activity) {
		super(activity);
		
		int c = UIManager.getColorForFaction(NavigationSystem.getCurrentCelestialBody().getSubtype());
		// A result of 0 means no faction colour, so the default tint is kept.
		if (c != 0) {
			tintColor = c;
		}
		
		// Captured once from the player's position; later shop and quest dialogs use this id.
		celBodyId = UserCharacterHolder.get().getPosition().getCelestialBodyId();
	}

	@Override
	protected void updateUI() {
		super.updateUI();
	}
	
	protected void prepareShop()
	{
		activity.findViewById(R.id.shop).setOnClickListener(this);
		showView(R.id.frame_shop);
		activity.startAnimation(R.id.frame_shop, R.anim.moveinleft);
		
		// The panel background is looked up by name, e.g. subtype "ABC" gives "bg_panel_abc_ul"; a
		// null result leaves the layout's own background.
		String gfxSet = NavigationSystem.getCurrentCelestialBody().getSubtype().toLowerCase();
		FrameLayout f = (FrameLayout) activity.findViewById(R.id.frame_shop);
		if(f!=null)
		{
			Drawable d = getDrawable("bg_panel_" + gfxSet + "_ul");
			if(d != null) f.setBackgroundDrawable(d );
		}

	}

	protected void prepareQuests(String locType)
	{
		locationType = locType;
		activity.findViewById(R.id.quests).setOnClickListener(this);
		showView(R.id.frame_quests);
		activity.startAnimation(R.id.frame_quests, R.anim.moveinup);
		
		// Same lookup as the shop panel, but with the "_ur" suffix.
		String gfxSet = NavigationSystem.getCurrentCelestialBody().getSubtype().toLowerCase();
		FrameLayout f = (FrameLayout) activity.findViewById(R.id.frame_quests);
		if(f!=null)
		{
			Drawable d = getDrawable("bg_panel_" + gfxSet + "_ur");
			if(d != null) f.setBackgroundDrawable(d );
		}
	}
	
	protected void prepareNPCs(final int count, final int regionIndex, final Position.RegionType rt)
	{
		// Set before any background work, so the type is known even when count is 0.
		locationType = rt.name();
		
		if(count > 0)
		{
			// Blanks the slots first, so earlier images don't show while loading.
			disableAllNpcImages(count);
			executeInBackground(new Runnable(){
				@Override
				public void run() {
					prepareNPCsInBackground(regionIndex, rt, count);
					// Sent once prepareNPCsInBackground has returned normally, which hides the
					// spinner.
					loadingHandler.sendEmptyMessage(0);
				}});
		}else{
			// With no slots nothing is loaded, so the spinner is hidden and the screen is faded in
			// at once.
			loadingDone();
			fadeIn();
		}
	}

	protected void loadingInProgress()
	{
		ProgressBar pb = (ProgressBar) activity.findViewById(R.id.progress);
		if(pb != null)
		{
			pb.setEnabled(true);
			pb.setVisibility(View.VISIBLE);
		}
	}
	protected void loadingDone()
	{
		ProgressBar pb = (ProgressBar) activity.findViewById(R.id.progress);
		if(pb != null)
		{
			pb.setEnabled(false);
			pb.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * Runs off the UI thread. View changes are posted to the handler. On ConnectivityException it
	 * logs and posts only fadeIn, so no NPC is placed.
	 */
	protected void prepareNPCsInBackground(final int regionIndex, final Position.RegionType rt, final int count) {
		try {
			locationType = rt.name();
			// Moves to regionIndex within the player's current star system and celestial body
			// before asking for NPCs there.
			NavigationSystem.travelTo(UserCharacterHolder.get().getPosition().getStarSystemId(), UserCharacterHolder.get().getPosition().getCelestialBodyId(), regionIndex);
			NpcCsvWebservice ws = new NpcCsvWebservice();
			Position p = UserCharacterHolder.get().getPosition();
			// The region index is set on the position passed to the query, so NPCs are looked up
			// for that region.
			p.setRegionIndex(regionIndex);
			final List<NPC> npcs = ws.findNPCsForPosition(LoginTokenProvider.get(activity), p);
			Log.d("TriGalaxy", "found " + npcs.size() +" npcs");
			handler.post(new Runnable(){
				@Override
				public void run() {
					try{
						int placed = 0;
						// Named NPCs fill slots first; e.g. count 3 with one NPC found places 1
						// and passes 2 to placeGenericNpcs.
						if(!npcs.isEmpty()) placed = placeNpcs(npcs, count);
						if(count-placed>0) placeGenericNpcs(count-placed);
					}catch(Exception e){}
					// Runs even if placement threw, so the screen is still revealed.
					fadeIn();
				}});
		} catch (ConnectivityException e) {
			Log.w("TriGalaxy", "could not load npcs for position");
			handler.post(new Runnable(){
				@Override
				public void run() {
					fadeIn();
				}});
		}
	}
	
	/**
	 * Hook for subclasses; count is the number of slots left over after placeNpcs.
	 */
	protected void placeGenericNpcs(int count)
	{
		// no generic npc placement by default
	}
	
	protected void placeGenericNpcWithoutDialog(final NPC npc, ImageView iv, boolean mirrored)
	{
		// Non-generic NPCs are skipped. The image is drawn as a 220x300 bitmap, female when gender
		// is "f" in any case, and no click handler is attached.
		if(npc.isGeneric())
		{
			NpcBitmapFactory bp = new NpcBitmapFactory(activity, 220, 300);
			if(mirrored)
			{
				iv.setImageBitmap(bp.createBitmapMirrored(npc.get("race"), "f".equalsIgnoreCase(npc.get("gender")), npc.getLook()));
			}else{
				iv.setImageBitmap(bp.createBitmap(npc.get("race"), "f".equalsIgnoreCase(npc.get("gender")), npc.getLook()));
			}			
		}
	}
	
	/**
	 * Like placeGenericNpcWithoutDialog, but a tap stores the NPC and the current locationType,
	 * then opens the NPC dialog.
	 */
	protected void placeGenericNpc(final NPC npc, ImageView iv, boolean mirrored)
	{
		if(npc.isGeneric())
		{
			NpcBitmapFactory bp = new NpcBitmapFactory(activity, 220, 300);
			if(mirrored)
			{
				iv.setImageBitmap(bp.createBitmapMirrored(npc.get("race"), "f".equalsIgnoreCase(npc.get("gender")), npc.getLook()));
			}else{
				iv.setImageBitmap(bp.createBitmap(npc.get("race"), "f".equalsIgnoreCase(npc.get("gender")), npc.getLook()));
			}
			iv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					NpcDialogManager.setCurrentNpc(npc);
					NpcDialogManager.setCurrentLocationType(locationType);
					instantiateDialog(NpcDialogDialog.class);
				}
			});
		}
	}
	
	/**
	 * Places NPCs into views with ids "npc1", "npc2", ... in list order and returns how many list
	 * entries it used, at most count.
	 */
	protected int placeNpcs(List<NPC> npcs, int count)
	{
		int actualCount = 0;
		
		if(null==npcs || npcs.isEmpty()) return 0; // there's no public NPCs to place here.
		Log.i("TriGalaxy", "Found "+npcs.size()+" NPCs");
		int npcIndex = 1; 
		for(final NPC npc : npcs)
		{
			
			int npcImgId = activity.getResources().getIdentifier("npc" + npcIndex, "id", TrigalaxyApplication.getInstance().getPackageName());
            ImageView imgView = (ImageView) activity.findViewById(npcImgId);
            if(imgView != null)
        	{
            	NpcBitmapFactory bp = new NpcBitmapFactory(activity, 220, 300);
            	Log.d("TriGalaxy", "NPC: " + npc.get("race") + ", " + npc.get("gender"));
            	// Odd slots get the mirrored bitmap, so npc1 and npc3 face the other way from
            	// npc2.
            	if((npcIndex % 2) == 1)
            	{
            		// mirrored
            		Bitmap b = bp.createBitmapMirrored(npc.get("race"), "f".equalsIgnoreCase(npc.get("gender")), npc.getLook());
            		imgView.setImageBitmap(b);
            		
            	}else{
            		// normal
            		Bitmap b = bp.createBitmap(npc.get("race"), "f".equalsIgnoreCase(npc.get("gender")), npc.getLook());
            		imgView.setImageBitmap(b);
            	}
            	
            	imgView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// Only the NPC is stored here, not the location type.
						NpcDialogManager.setCurrentNpc(npc);						
						instantiateDialog(NpcDialogDialog.class);
					}
				});
            	imgView.setVisibility(View.VISIBLE);
            }else{
            	Log.e("TriGalaxy", "More NPCs (" + npcs.size() + ") than available image-placeholders (" + npcIndex +")");
            }
			npcIndex++;
			// Counted even when no view matched the id, so the result is the number of NPCs taken
			// from the list.
			actualCount++;
			// Stops once count slots are used: with count 1, the first NPC fills npc1, npcIndex
			// becomes 2, and the loop ends returning 1.
			if(npcIndex > count) 
			{
				Log.e("TriGalaxy", "More NPCs (" + npcIndex + ") than available image-placeholders (" + count +")");
				break;
			}
		}
		return actualCount;
	}

	/** konstruiert id von "npcImageButton1"..."npcImageButton<count>" und ersetzt die bilder durch res empty */
	protected void disableAllNpcImages(int count)
	{
		for(int i=1; i<=count; i++)
		{
			// Ids are resolved by name at runtime; names with no matching view fail the null check
			// and are skipped.
			int npcImgId = activity.getResources().getIdentifier("npcImageButton"+i, "id", TrigalaxyApplication.getInstance().getPackageName());
            ImageView imgView = (ImageView) activity.findViewById(npcImgId);
            if(imgView != null)
        	{            	
            	imgView.setImageResource(R.drawable.empty);
            }
		}
	}

	/**
	 * Works like the one-argument form, but the caller gives the id name prefix; e.g. prefix "npc"
	 * and count 2 clears "npc1" and "npc2".
	 */
	protected void disableAllNpcImages(int count, String npcViewPrefix)
	{
		for(int i=1; i<=count; i++)
		{
			int npcImgId = activity.getResources().getIdentifier(npcViewPrefix+i, "id", TrigalaxyApplication.getInstance().getPackageName());
            ImageView imgView = (ImageView) activity.findViewById(npcImgId);
            if(imgView != null)
        	{            	
            	imgView.setImageResource(R.drawable.empty);
            }
		}
	}
	
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.shop){
			// The dialog opens only after the button animation finishes.
			playButtonAnimThenRun(v, new Runnable() {
				@Override
				public void run() {
					visitShop();
				}
			});
		}else if(v.getId() == R.id.quests){
			playButtonAnimThenRun(v, new Runnable() {
				@Override
				public void run() {
					visitQuests();
				}
			});
		}else{
			// Any other view falls through to the base screen's handling.
			super.onClick(v);
		}
	}

	private void visitShop() {
		ShopDialog ss = (ShopDialog) instantiateDialog(ShopDialog.class);
		// Uses the celBodyId captured at construction.
		ss.displayAnonymousShop(celBodyId);
	}
	
	private void visitQuests() {
		QuestOffersDialog d = (QuestOffersDialog) instantiateDialog(QuestOffersDialog.class);
		// Passes the location type set by prepareQuests or prepareNPCs.
		d.setCelestialBodyId(celBodyId, locationType);

	}

	@Override
	protected void setup(int layoutResourceId) {
		super.setup(layoutResourceId);
		// The root starts hidden; prepareNPCs leads to fadeIn both when count is 0 and after the
		// NPC query finishes or fails to connect.
		hideView(R.id.root);
		fillTextView(R.id.location, NavigationSystem.getCurrentLocationName().toString());
		View back = activity.findViewById(R.id.backtoship);
		// Layouts without a back button skip the animation and the binding.
		if(back!=null)
		{
			back.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.pump_size));
			bindClickToBackWithFade(R.id.backtoship);
		}
	}
	
	/**
	 * Returns true only when the webservice confirms the pickup; a negative answer or a
	 * connectivity failure returns false and changes no local state.
	 */
	protected boolean collectLoot(int celestialBodyId, int location, String region) {
		ItemCsvWebservice ws = new ItemCsvWebservice();

		try {
			boolean res = ws.collectLoot(LoginTokenProvider.get(activity), celestialBodyId, location, region);
			if (res) {
				// Local loot state is marked, and the inventory refreshed, only after the server
				// reports success.
				LootManager.markLootCollected(celestialBodyId, location);
				InventoryHolder.update();
				return true;
			}
		} catch (ConnectivityException e) {
			Log.w("TriGalaxy", "exception when calling itemcsvwebservice: ", e);
			return false;
		}
		return false;

	}
}
