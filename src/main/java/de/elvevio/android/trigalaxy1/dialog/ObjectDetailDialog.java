/*
 * A dialog that shows details for a selected map object. The caller builds it, registers click
 * listeners, then calls setObject, which stores the star and body id and rebuilds the view through
 * updateUI. updateUI reads the player's current body from the user-character holder and compares
 * it with the selected id to decide which of the travel, enter and merchant buttons appear and
 * whether distance and travel time are filled. Listeners are read only during that rebuild, so
 * they must be set before setObject to take effect. When the merchant app is owned, the rebuild
 * also fills a list whose item taps open an item-detail dialog.
 */
package de.elvevio.android.trigalaxy1.dialog;

import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import de.elvevio.android.trigalaxy1.InventoryHolder;
import de.elvevio.android.trigalaxy1.MultiScreenActivity;
import de.elvevio.android.trigalaxy1.NavigationSystem;
import de.elvevio.android.trigalaxy1.QuestsHolder;
import de.elvevio.android.trigalaxy1.R;
import de.elvevio.android.trigalaxy1.StarCache;
import de.elvevio.android.trigalaxy1.UserCharacterHolder;
import de.elvevio.android.trigalaxy1.adapter.MerchantAppEntryAdapter;
import de.elvevio.android.trigalaxy1.model.CelestialBody;
import de.elvevio.android.trigalaxy1.model.Item;
import de.elvevio.android.trigalaxy1.model.Star;
import de.elvevio.android.trigalaxy1.screen.Screen;
import de.elvevio.android.trigalaxy1.ui.CelestialBodyVisualizer;
import de.elvevio.android.trigalaxy1.ui.StarVisualizer;
import de.elvevio.android.trigalaxy1.ui.UIManager;
import de.elvevio.trigalaxy.utils.TriGalaxyUtil;

import java.util.List;

/**
 * Shows either a star or one of its celestial bodies. A celestialBodyId above 0 selects body mode;
 * any other value selects star mode. It offers travel and enter buttons, plus a merchant list and
 * a merchant button when the merchant app level is above 0.
 */
public class ObjectDetailDialog extends Screen {
	/**
	 * Created once in the constructor and reused by every rebuild; dismiss, hide and show act on
	 * it directly.
	 */
	private Dialog dialog;
	/**
	 * Compared against the player's current body id on each rebuild to decide button visibility
	 * and whether distance is shown.
	 */
	private int celestialBodyId;
	/**
	 * Read only inside updateUI, so a listener set after setObject has no effect until the next
	 * rebuild; a null listener hides its button.
	 */
	private View.OnClickListener onEnterListener, onTravelListener, onMerchantListener;
    private Star star;
	private ListView merchantListView;
	/**
	 * Replaced on each rebuild with the cache's items for the selected body at the current
	 * merchant app level.
	 */
	private List<Item> merchantItemList;


	public ObjectDetailDialog(MultiScreenActivity activity) {
		super(activity);
		// The dialog must exist before the faction art is applied; the resource names are built
		// from the lower-cased ship faction, e.g. bg_frame_ plus the faction and bg_panel_ plus
		// the faction plus _lr.
		dialog = showDialogWithAnimation(R.layout.dlg_objectdetail,R.anim.fold_down);
        dialog.findViewById(R.id.bg).setBackgroundDrawable(
                getDrawable("bg_frame_"+gameEngine.getShipFaction().toLowerCase()));
        ((ImageView) dialog.findViewById(R.id.label_footer)).setImageDrawable(
                getDrawable("bg_panel_"+gameEngine.getShipFaction().toLowerCase()+"_lr")
        );
	}

	/**
	 * Stores the target and redraws at once, so the listeners must already be registered.
	 */
	public void setObject(Star star, int celBodyId) {
        this.star = star;
		celestialBodyId = celBodyId;
		updateUI();
	}

	public void setOnEnterListener(View.OnClickListener onClickListener) {
		onEnterListener = onClickListener;
	}

	public void setOnTravelListener(View.OnClickListener onClickListener) {
		onTravelListener = onClickListener;
	}
	
	public void setOnMerchantListener(View.OnClickListener onClickListener) {
		onMerchantListener = onClickListener;
	}


	protected void updateUI() {
		super.updateUI();
		// The player's body is resolved alongside the selected one so the enter check and the
		// distance step can compare them.
		int currentCelestialBodyId = UserCharacterHolder.get().getPosition().getCelestialBodyId();
		CelestialBody currentLocationCB = NavigationSystem.getCelestialBody(currentCelestialBodyId);
		CelestialBody cb = NavigationSystem.getCelestialBody(celestialBodyId);

		Button travelButton = (Button) dialog.findViewById(R.id.travel);
		// Travel shows only when the selection differs from the player's body and a listener
		// exists; e.g. current id 12, selected id 7 and a listener gives VISIBLE, while selected
		// id 12 gives GONE.
		travelButton.setVisibility(currentCelestialBodyId!=celestialBodyId && onTravelListener!=null ? View.VISIBLE : View.GONE);
		travelButton.setOnClickListener(onTravelListener);

		Button bEnter = (Button) dialog.findViewById(R.id.enter);
		// Enter needs the opposite case: the player is already at the selection, a listener
		// exists, and the engine allows entering the current body.
		bEnter.setVisibility(currentCelestialBodyId==celestialBodyId && onEnterListener!=null && gameEngine.mayEnter(currentLocationCB) ? View.VISIBLE : View.GONE);
		bEnter.setOnClickListener(onEnterListener);

		// The merchant button shows a body's trading infos; it needs a listener and the merchant app.
		Button bMerchant = (Button) dialog.findViewById(R.id.merchantapp);
		// In star mode the id is not above 0, so the merchant button stays hidden there.
		bMerchant.setVisibility(celestialBodyId > 0 && onMerchantListener!=null && InventoryHolder.GetMerchantAppLevel()>0 ? View.VISIBLE : View.GONE);
		bMerchant.setOnClickListener(onMerchantListener);
		
		((TextView) dialog.findViewById(R.id.object_current_location)).setVisibility(currentCelestialBodyId==celestialBodyId? View.VISIBLE : View.GONE);
		ImageView emblem = (ImageView) dialog.findViewById(R.id.emblem);
		// Hidden by default; only body mode makes it visible, and only when a matching emblem
		// drawable is found.
		emblem.setVisibility(View.INVISIBLE);

		ImageView ivQuestmarker = (ImageView) dialog.findViewById(R.id.questmarker);

		if( celestialBodyId > 0 ) {
            // If the body lookup returns null the method returns here, leaving texts from any
            // earlier call and skipping the tint and merchant list below.
            if (cb==null) return; //TODO not clean, should be something like waitingfor data
			((TextView) dialog.findViewById(R.id.object_name)).setText(CelestialBodyVisualizer.getName(cb, StarVisualizer.getName(this.star)));
            ((TextView) dialog.findViewById(R.id.object_details)).setText(CelestialBodyVisualizer.getAddInfo(cb));
            ((TextView) dialog.findViewById(R.id.object_type)).setText(CelestialBodyVisualizer.getTypeInfo(cb));
			// Reference comparison: when the selection is the player's own body, distance and
			// travel time are blanked instead of computed.
			if( cb == currentLocationCB ) {
				((TextView) dialog.findViewById(R.id.object_distance)).setText("");
				((TextView) dialog.findViewById(R.id.object_travel_time)).setText("");
			} else {
				((TextView) dialog.findViewById(R.id.object_distance)).setText(getString(R.string.distance)+": "+NavigationSystem.distance(cb,currentLocationCB)+" "+getString(R.string.au));
				((TextView) dialog.findViewById(R.id.object_travel_time)).setText(getString(R.string.travel_time)+": "+NavigationSystem.calcTravelTime(currentCelestialBodyId,cb)/1000+" "+getString(R.string.seconds));
			}
			// Body-mode quest markers are matched by star id plus the selected body id.
			ivQuestmarker.setVisibility(QuestsHolder.hasQuestTarget(star.getId(),celestialBodyId) ? View.VISIBLE : View.GONE);
			// The emblem name is built from the lower-cased body subtype, emblem_ plus subtype
			// plus _02; a null drawable leaves the emblem invisible.
			Drawable emblemDrawable = getDrawable("emblem_"+cb.getSubtype().toLowerCase()+"_02");
			if( emblemDrawable != null ) {
				emblem.setImageDrawable(emblemDrawable);
				emblem.setVisibility(View.VISIBLE);
			}
		} else {
			((TextView) dialog.findViewById(R.id.object_name)).setText(StarVisualizer.getName(this.star));
            // The sector id is computed from the coordinates of NavigationSystem.getStar() and
            // selects a string resource named sector_name_ plus that id.
            int sector = TriGalaxyUtil.determineGalacticSectorId( NavigationSystem.getStar().getCoord() );
			((TextView) dialog.findViewById(R.id.object_details)).setText(getString(R.string.sector)+": "+getString("sector_name_"+sector));
            // check wether classification is known
            if( "?".equals(this.star.getClassification()) ) {
                ((TextView) dialog.findViewById(R.id.object_type)).setText("");
            } else {
                ((TextView) dialog.findViewById(R.id.object_type)).setText(getString(R.string.spectral_class)+": "+this.star.getClassification());
            }

			// In this branch the distance lines are also hidden when the player's body id is
			// negative, and travel time uses the impulse calculation from the current body id
			// alone.
			if( cb == currentLocationCB ) {
				((TextView) dialog.findViewById(R.id.object_distance)).setText("");
				((TextView) dialog.findViewById(R.id.object_travel_time)).setText("");				
			} else {
				((TextView) dialog.findViewById(R.id.object_distance)).setText(getString(R.string.distance)+": "+NavigationSystem.distance(cb,currentLocationCB)+" "+getString(R.string.au));
				((TextView) dialog.findViewById(R.id.object_travel_time)).setText(getString(R.string.travel_time)+": "+NavigationSystem.calcImpulseTravelTime(currentCelestialBodyId)/1000+" "+getString(R.string.seconds));				
				((TextView) dialog.findViewById(R.id.object_distance)).setVisibility(currentCelestialBodyId >= 0 ? View.VISIBLE : View.GONE);
				((TextView) dialog.findViewById(R.id.object_travel_time)).setVisibility(currentCelestialBodyId >= 0 ? View.VISIBLE : View.GONE);
			}						
			// Star mode asks the quest holder with a fixed body id of -2 instead of the selected
			// id.
			ivQuestmarker.setVisibility(QuestsHolder.hasQuestTarget(star.getId(),-2) ? View.VISIBLE : View.GONE);
		}
		setTextColorRecursive(dialog.findViewById(R.id.root),UIManager.getTintColor());
		
		// A fresh adapter and click listener are installed on every rebuild, so each setObject
		// replaces the previous list contents.
		if (InventoryHolder.GetMerchantAppLevel()>0)
		{
			merchantListView = (ListView)dialog.findViewById(R.id.merchantItemList);		
			merchantItemList = StarCache.getInstance().GetMerchantItems(celestialBodyId, InventoryHolder.GetMerchantAppLevel());
			final MerchantAppEntryAdapter merchantItemListAdapter = new MerchantAppEntryAdapter(activity, 0, merchantItemList);
			merchantListView.setAdapter(merchantItemListAdapter);		
			
			this.merchantListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id ) {
					// Taps on rows with no item tag do nothing; tagged rows open a detail dialog
					// in BUY mode for shop-to-user items and SELL mode otherwise.
					if ( view.getTag(R.id.TAGKEY_ITEM) == null )
						return;		
					
					Item item = (Item)view.getTag(R.id.TAGKEY_ITEM);
					MerchantAppItemDetailsDialog dlg = (MerchantAppItemDetailsDialog)instantiateDialog(MerchantAppItemDetailsDialog.class);
					dlg.setObject(item,item.isShopToUser() ? MerchantAppItemDetailsDialog.MerchantType.BUY : MerchantAppItemDetailsDialog.MerchantType.SELL);
					
				}
			});		

		}
	}

	public void dismiss() {
		dialog.dismiss();
	}

	/**
	 * Hide keeps the dialog for a later show, while dismiss closes it for good.
	 */
	public void hide() {
		dialog.hide();
	}

	public void show() {
		dialog.show();
	}
}
