/*
 * Lists quest offers that are fetched from the quest web service for either a location or an NPC.
 * setCelestialBodyId or setNpcId picks the query, adjusts the tint from the current body's
 * subtype, shows the progress view and loads offers on a background thread, then posts updateUI to
 * the handler. updateUI builds one row per offer, showing either its unmet requirements or an
 * accept button. Accepting sends the offer, reloads the list with the same query fields in the
 * background and redraws, while the blocked flag makes further accept taps fall through to the
 * base handler until that finishes.
 */
package de.elvevio.android.trigalaxy1.dialog;

import android.app.Dialog;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import de.elvevio.android.transport.ConnectivityException;
import de.elvevio.android.trigalaxy1.InventoryHolder;
import de.elvevio.android.trigalaxy1.MultiScreenActivity;
import de.elvevio.android.trigalaxy1.NavigationSystem;
import de.elvevio.android.trigalaxy1.R;
import de.elvevio.android.trigalaxy1.model.QuestOffer;
import de.elvevio.android.trigalaxy1.screen.ItemVisualizer;
import de.elvevio.android.trigalaxy1.screen.Screen;
import de.elvevio.android.trigalaxy1.tools.LoginTokenProvider;
import de.elvevio.android.trigalaxy1.ui.BaseVisualizer;
import de.elvevio.android.trigalaxy1.ui.QuestVisualizer;
import de.elvevio.android.trigalaxy1.ui.UIManager;
import de.elvevio.android.trigalaxy1.webservice.QuestCsvWebservice;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public class QuestOffersDialog extends Screen {
	private Dialog dialog;
	private int celestialBodyId;
	private int npcId;
	/**
	 * Set on the UI thread when an accept starts and cleared on the background thread when it
	 * ends.
	 */
	private boolean blocked;
	private String locationType;
	/**
	 * Starts empty so an early updateUI draws no rows; on a ConnectivityException the previous
	 * list stays in place.
	 */
	private List<QuestOffer> offers = Collections.emptyList();
	/**
	 * Defaults to the UI tint; a non-zero faction colour found later overrides it.
	 */
	private int tintColor;


	public QuestOffersDialog(MultiScreenActivity activity) {
		super(activity);
		dialog = showDialogWithAnimation(R.layout.dlg_questoffers, R.anim.fold_down);
		tintColor = UIManager.getTintColor();
	}

	public void setCelestialBodyId(int celBodyId, String locType) {
		this.celestialBodyId = celBodyId;
		this.locationType = locType;
		// Location query: npcId is reset to 0 so only the body id and location type describe the
		// request.
		npcId = 0;
		String faction = NavigationSystem.getCurrentCelestialBody().getSubtype().toLowerCase();
		int color = UIManager.getColorForFaction(faction);
		// A colour of 0 means no faction colour was found, so the earlier tint stays.
		if( color != 0 ) {
			tintColor = color;
		}
		dialog.findViewById(R.id.progress).setVisibility(View.VISIBLE);
        Drawable drawable = getDrawable("bg_frame_"+faction.toLowerCase());
        if( drawable != null ) {
           dialog.findViewById(R.id.bg).setBackgroundDrawable(drawable);
        }
		drawable = getDrawable("bg_panel_"+faction.toLowerCase()+"_ul");
		if( drawable != null ) {
			((ImageView) dialog.findViewById(R.id.label_header)).setImageDrawable(drawable);
		}
		// The request runs off the UI thread; whether it succeeds or not, the handler runs
		// updateUI and then hides the progress view.
		executeInBackground(new Runnable() {
			@Override
			public void run() {
				QuestCsvWebservice ws = new QuestCsvWebservice();
				try {
					offers = ws.findQuestOffersForUser(LoginTokenProvider.get(activity), QuestOffersDialog.this.celestialBodyId, npcId, locationType);
					Collections.sort(offers);
				} catch(ConnectivityException e ) {
					Log.e("TriGalaxy","could not load quest offers");
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						updateUI();
						dialog.findViewById(R.id.progress).setVisibility(View.INVISIBLE);
					}
				});
			}
		});
	}

	public void setNpcId(int id) {
		// NPC query: body id 0 and an empty location type are sent along with the NPC id.
		celestialBodyId = 0;
		locationType = "";
		npcId = id;
		String faction = NavigationSystem.getCurrentCelestialBody().getSubtype();
		int color = UIManager.getColorForFaction(faction);
		if( color != 0 ) {
			tintColor = color;
		}
		dialog.findViewById(R.id.progress).setVisibility(View.VISIBLE);
		// Instead of swapping in faction art, this mode multiplies the existing frame and header
		// drawables by the tint.
		dialog.findViewById(R.id.bg).getBackground().setColorFilter(tintColor,PorterDuff.Mode.MULTIPLY);
		((ImageView)dialog.findViewById(R.id.label_header)).getDrawable().setColorFilter(tintColor,PorterDuff.Mode.MULTIPLY);
		executeInBackground(new Runnable() {
			@Override
			public void run() {
				QuestCsvWebservice ws = new QuestCsvWebservice();
				try {
					offers = ws.findQuestOffersForUser(LoginTokenProvider.get(activity), celestialBodyId, QuestOffersDialog.this.npcId, locationType);
					Collections.sort(offers);
				} catch(ConnectivityException e ) {
					Log.e("TriGalaxy","could not load quest offers for npc "+QuestOffersDialog.this.npcId);
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						updateUI();
						dialog.findViewById(R.id.progress).setVisibility(View.INVISIBLE);
					}
				});
			}
		});
	}

	protected void updateUI() {
		super.updateUI();
		ViewGroup container = (ViewGroup) dialog.findViewById(R.id.container);
		// Rows are rebuilt from scratch each time, so repeated loads never add duplicate entries.
		container.removeAllViews();

		for( final QuestOffer offer : offers ) {
			ViewGroup questItemViewGroup =
					(ViewGroup) activity.getLayoutInflater().inflate(R.layout.item_questoffer, null);
			activity.setTypefaceByTag(questItemViewGroup);
			((TextView) questItemViewGroup.findViewById(R.id.text) ).setText(QuestVisualizer.getQuestName(offer.getType()));
			((TextView) questItemViewGroup.findViewById(R.id.text) ).setTextColor(tintColor);
			((TextView) questItemViewGroup.findViewById(R.id.descr)).setText(QuestVisualizer.getQuestDescription(offer));
			((TextView) questItemViewGroup.findViewById(R.id.descr)).setTextColor(tintColor);
			ImageView questIcon = ((ImageView) questItemViewGroup.findViewById(R.id.image));
			String questType = offer.getType();
			int iconId = QuestVisualizer.getQuestIcon(questType);
			BaseVisualizer.fillImageViewDynamic(questIcon,iconId);

			if( !offer.isUseable() ) { // show requirements
				((Button)questItemViewGroup.findViewById(R.id.accept)).setVisibility(View.INVISIBLE);

				String conditionText = activity.getString(R.string.needs)+": ";
				// Talents are listed by their resource name only; the Integer values in the map
				// are not shown.
				for( Map.Entry<String,Integer> condition : offer.getTalentConditions().entrySet() ) {
					conditionText += getString("talent_"+condition.getKey().toLowerCase())+" ";
				}
				for( String itemType : offer.getItemTypeConditions() ) {
					// An item type the player has none of is listed by name alone; if the player
					// has some, or for SHIP in every case, the capacity label is appended.
					if( InventoryHolder.countItemsOfType(itemType) == 0 && !itemType.equals("SHIP") ) {
						conditionText += ItemVisualizer.getName(itemType,itemType)+" ";						
					} else {
						conditionText += ItemVisualizer.getName(itemType,itemType)+" "+ getString(R.string.capacity)+" ";						
					}
				}

				int reputation = offer.getReputationCondition();
				// Reputation is added to the requirement text only when it is above 0.
				if( reputation > 0 ) {
					conditionText += getString(R.string.reputation)+" "+reputation; 
				}
				((TextView)questItemViewGroup.findViewById(R.id.reward)).setText(conditionText);
				((TextView)questItemViewGroup.findViewById(R.id.reward)).setTextColor(
						activity.getResources().getColor(R.color.redgray));

			} else {
				((Button)questItemViewGroup.findViewById(R.id.accept)).setVisibility(View.VISIBLE);
				((Button)questItemViewGroup.findViewById(R.id.accept)).setTag(R.id.TAGKEY_QUESTOFFER_ID,offer.getId());
				((Button)questItemViewGroup.findViewById(R.id.accept)).setOnClickListener(this);
				((TextView)questItemViewGroup.findViewById(R.id.reward)).setText(QuestVisualizer.getRewardDescription(offer));
				((TextView)questItemViewGroup.findViewById(R.id.reward)).setTextColor(tintColor);
			}
			// Useable rows carry the offer id as a tag on the accept button, and onClick uses that
			// tag to find the offer.
			container.addView(questItemViewGroup);
		}
	}

	public void onClick(View view) {
		if( view.getId() == R.id.accept && !blocked ) {
			blocked  = true;
			// find quest
			for( final QuestOffer offer : offers ) {
				// The tag is unboxed to an int, so the ids are compared by value.
				if(offer.getId() == (Integer)(view.getTag(R.id.TAGKEY_QUESTOFFER_ID))) {
					// Progress is shown first, then the button animation plays before the
					// accept-and-reload runs in the background.
					showProgress(dialog.findViewById(R.id.progress));
					playButtonAnimThenRunInBackground(view, new Runnable() {
						@Override
						public void run() {
							QuestCsvWebservice ws = new QuestCsvWebservice();
							try {
								acceptQuestOffer(offer, ws);
								offers = ws.findQuestOffersForUser(LoginTokenProvider.get(activity), celestialBodyId, npcId, locationType);
								Collections.sort(offers);
							} catch(ConnectivityException e) {
								Log.d("TriGalaxy","could not accept questoffer "+offer.getId());
								// On failure a warning is shown through the handler and the
								// previous offers are kept.
								showInfoUsingHandler(R.string.warning_questoffer, 0, 0, 0, "");
							}
							// Cleared before the redraw is posted so that another accept can
							// start.
							blocked = false;
							handler.post(new Runnable() {
								@Override
								public void run() {
									updateUI();
									hideProgress(dialog.findViewById(R.id.progress));
								}
							});
						}
					});
					// Returning skips super.onClick once an accept has been handled.
					return;
				}
			}
		}

		// Any other click, or an accept tap while blocked, goes to the base Screen handling.
		super.onClick(view);
	}
}
