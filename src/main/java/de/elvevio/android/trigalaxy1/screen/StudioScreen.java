/*
 * Runs a studio screen where a player with the required talent, equipment item and material can
 * cast NPCs and produce a movie. The constructor sets the layout, shows or hides the produce
 * button based on talent, clears NPC and blood images, and then runs updateUI through updateAsync.
 * updateUI stores talent level, fake blood count and equipment presence in fields that onClick
 * checks in order. Choosing a movie type queues delayed messages on splatterHandler: eight
 * splatter animations, then movie creation, then a studio reset that clears casting and calls
 * updateUI again.
 */
package de.elvevio.android.trigalaxy1.screen;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import de.elvevio.android.transport.ConnectivityException;
import de.elvevio.android.trigalaxy1.InventoryHolder;
import de.elvevio.android.trigalaxy1.MultiScreenActivity;
import de.elvevio.android.trigalaxy1.NavigationSystem;
import de.elvevio.android.trigalaxy1.R;
import de.elvevio.android.trigalaxy1.TalentsHolder;
import de.elvevio.android.trigalaxy1.TrigalaxyApplication;
import de.elvevio.android.trigalaxy1.UserCharacterHolder;
import de.elvevio.android.trigalaxy1.dialog.StationMapDialog;
import de.elvevio.android.trigalaxy1.dialog.StudioUsageHintDialog;
import de.elvevio.android.trigalaxy1.model.NPC;
import de.elvevio.android.trigalaxy1.tools.LoginTokenProvider;
import de.elvevio.android.trigalaxy1.webservice.QuestCsvWebservice;
import de.elvevio.trigalaxy.utils.MovieStudioUtil;

import java.util.List;

import org.apache.commons.lang.ObjectUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StudioScreen extends RPGScreen implements View.OnClickListener {

	/**
	 * Upper bound for findNpcViewByNumber; any higher number gets null, which stops the placement
	 * loop in placeGenericNpcs.
	 */
	public static int maxNpcViews = 4;
	/**
	 * Message kinds are stored under the bundle key "type", and splatterHandler dispatches on that
	 * key. For animation messages, what holds the image id instead of the kind.
	 */
	private static int HANDLER_TYPE_ANIMATION = 1;
	private static int HANDLER_TYPE_CREATEMOVIE = 2;
	private static int HANDLER_TYPE_RESETSTUDIO = 3;
	protected final Logger log = LoggerFactory.getLogger(getClass());

	/**
	 * Replaced in the constructor with the lowercased subtype of the current celestial body.
	 */
	private String faction = "tshakona";
	/**
	 * Once casting has started, updateUI disables the produce button when fewer than this many
	 * NPCs are cast.
	 */
	private int minCastedPeople = 2;
	private String requiredEquipment = "MOVIE-EQUIPMENT";
	private String requiredMaterial = "FAKE-BLOOD";
	private String requiredTalent = "WARRIOR_CULT";
	/**
	 * These three fields are written by updateUI and read by onClick. Until the first update runs
	 * they are zero or false, so an early tap on produce reports a missing talent.
	 */
	private int talentLevel = 0;
	private int fakeBloodAmount = 0;
	private boolean equipmentPresent = false;
	
	private QuestCsvWebservice webservice = new QuestCsvWebservice();


	public StudioScreen(MultiScreenActivity a) {
		super(a);
		
		setup(R.layout.studio);
		setLastScreen(HangarScreen.class);

		//casting
		if (TalentsHolder.doesUserHaveTalentStatus(requiredTalent, 1)) {
			showView(R.id.produce);
			bindOnClickListener(R.id.produce);
		} else {
			hideView(R.id.produce);
			showInfoUsingHandler(R.string.warning_need_talent,R.drawable.talent_warrior_cult_1,1,0, getString(R.string.talent_warrior_cult));
		}
		bindClickToDialog(R.id.exit, StationMapDialog.class);
		// Gives the exit button a pulsing size animation.
		a.findViewById(R.id.exit).startAnimation(AnimationUtils.loadAnimation(a,R.anim.pump_size));

		// Lowercases the celestial body's subtype before storing it in faction.
		faction = NavigationSystem.getCurrentCelestialBody().getSubtype().toLowerCase();
		
		// Starts with NPC slots and blood splatters cleared, which is the same state resetStudio
		// restores.
		disableAllNpcImages(4, "npc");
		hideBlood();
		
		// updateAsync posts updateUI back to handler, so the background task only schedules the UI
		// refresh.
		executeInBackground(new Runnable() {
			@Override
			public void run() {
				updateAsync();
			}
		});
	}

	@Override
	protected void setup(int layoutResourceId) {
		super.setup(layoutResourceId);
		fadeIn();
	}	
	
	/**
	 * Each splatter view starts hidden and is made visible by its own delayed animation message.
	 */
	public void hideBlood() {
		ImageView blood = (ImageView) activity.findViewById(R.id.blood);
		ImageView blood1 = (ImageView) activity.findViewById(R.id.blood1);
		ImageView blood2 = (ImageView) activity.findViewById(R.id.blood2);
		ImageView blood3 = (ImageView) activity.findViewById(R.id.blood3);
		ImageView blood4 = (ImageView) activity.findViewById(R.id.blood4);
		ImageView blood5 = (ImageView) activity.findViewById(R.id.blood5);
		ImageView blood6 = (ImageView) activity.findViewById(R.id.blood6);
		ImageView blood7 = (ImageView) activity.findViewById(R.id.blood7);
		// INVISIBLE hides each splatter while keeping its layout space.
		blood.setVisibility(View.INVISIBLE);
		blood1.setVisibility(View.INVISIBLE);
		blood2.setVisibility(View.INVISIBLE);
		blood3.setVisibility(View.INVISIBLE);
		blood4.setVisibility(View.INVISIBLE);
		blood5.setVisibility(View.INVISIBLE);
		blood6.setVisibility(View.INVISIBLE);
		blood7.setVisibility(View.INVISIBLE);
	}	
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		
		// A tap on the open options container closes it.
		if(v.getId()==R.id.options_container) hideView(R.id.options_container);
		
		if(v.getId()==R.id.produce) {
			
			// Shows only the first unmet requirement. Example: talent level 1, equipment present,
			// 3 fake blood and status NONE switches the status to CASTING and opens the hint
			// dialog. The next tap, with status CASTING, opens or closes the produce menu.
			if (talentLevel == 0) {
				String talentName = getString(StringUtils.lowerCase("talent_"+requiredTalent));
				showInfoUsingHandler(R.string.warning_missing_talent,R.drawable.splatter_4,0,0, talentName);
			} else if (!this.equipmentPresent) {
				showInfoUsingHandler(R.string.warning_missing_movie_equipment,R.drawable.splatter_4,0,0, "");
			} else if (this.fakeBloodAmount <= 0) {
				showInfoUsingHandler(R.string.warning_missing_fake_blood, R.drawable.splatter_4,0,0, "");
			} else if (UserCharacterHolder.getActivityStatus() == UserCharacterHolder.ActivityStatus.NONE) {
				UserCharacterHolder.setActivityStatus(UserCharacterHolder.ActivityStatus.CASTING);
				instantiateDialog(StudioUsageHintDialog.class);
			} else {
				showProduceMenu();
			}
		}else if(isProduceMovieButton(v)) {
			// Each movie button's tag holds its movie type; a null tag becomes "".
			final String movieType = ObjectUtils.toString(v.getTag());
			
			  // Delays are measured from when this runnable runs. Splatters land from 500 to 4000
			  // ms, so the movie is created at 4100 ms, after the last splatter.
			  handler.post(new Runnable() {
	                public void run() {
	                    hideView(R.id.options_container);
	    				
	    				showSplatterAnimation();
	    				
	    				//send new message with delay for handling the initial message
	                    //create the movie item
	    				Message movieMessage = createOtherMessage(HANDLER_TYPE_CREATEMOVIE);
	    				movieMessage.getData().putString("MOVIE-TYPE",movieType);
	    				splatterHandler.sendMessageDelayed(movieMessage, 100+4000);
	    				
	    				//reset the studio to initial state
	    				splatterHandler.sendMessageDelayed(createOtherMessage(HANDLER_TYPE_RESETSTUDIO),100+5400);
	                }
	            });
		}
	}
		
	private boolean isProduceMovieButton(View v) {
		return v.getId()==R.id.produceMovieType1 || v.getId()==R.id.produceMovieType2 || v.getId()==R.id.produceMovieType3 || v.getId()==R.id.produceMovieType4;
	}
	
	/**
	 * Opens the menu if it is not visible and closes it otherwise.
	 */
	private void showProduceMenu() {
		LinearLayout menuLayout = (LinearLayout) activity.findViewById(R.id.options_container);
		if(menuLayout.getVisibility()!=View.VISIBLE) {
						
			int childs = menuLayout.getChildCount();
			for(int i = 0;i<childs;i++) {
				View v = menuLayout.getChildAt(i);
				// A null child stops the scan, so any buttons after it keep their previous state.
				if(v==null) {
					break;
				}
				if(v instanceof Button) {
					Button b = (Button) v;
					
					int actorAmount;
					// With no cast list the actor count is 0, which MovieStudioUtil decides
					// against together with blood, talent level and inspiration.
					if(UserCharacterHolder.getCastedPeople()!=null) {
						actorAmount = UserCharacterHolder.getCastedPeople().size();
					} else {
						actorAmount = 0;
					}
					
					String movieType = ObjectUtils.toString(b.getTag());
					boolean produceable = MovieStudioUtil.isMovieTypeSupported(movieType, actorAmount, fakeBloodAmount, talentLevel, UserCharacterHolder.get().getInspiration());
					
					if(produceable) {
						// Supported types get a green background and this listener; the others
						// become unclickable.
						b.setOnClickListener(this);
						b.setBackgroundDrawable(getDrawable("bg_panel_button_green"));
						b.setClickable(true);
					} else {
						b.setClickable(false);
						b.setBackgroundDrawable(getDrawable("bg_panel_button"));
					}
				}
			}
			
			Animation a = AnimationUtils.loadAnimation(activity,R.anim.moveinup);
			
			showView(R.id.options_container);
			menuLayout.startAnimation(a);
		} else {
			hideView(R.id.options_container);
		}
	}
	
	/**
	 * The bundle carries the image id, the sound choice and the animation type; splatterHandler
	 * reads the image id from the bundle, not from what.
	 */
	private Message createAnimationMessage(String dataKey,int dataValue,int splatterValue) {
        Bundle b=new Bundle();
        b.putInt(dataKey,dataValue);
        b.putInt("splatterSound",splatterValue);
        b.putInt("type",HANDLER_TYPE_ANIMATION);
        
        Message msg = Message.obtain(splatterHandler);
        msg.setData(b);
        msg.what=dataValue;
        return msg;
    }
	
	private Message createOtherMessage(int messageType) {
        Bundle b=new Bundle();
        b.putInt("type",messageType);
        
        Message msg = Message.obtain(splatterHandler);
        msg.setData(b);
        msg.what=messageType;
        return msg;
    }
	
	/**
	 * Sets the activity status back to NONE and drops the cast list, so the next produce tap
	 * starts casting again.
	 */
	private void resetStudio() {
		//reset studio down to default state
		UserCharacterHolder.setActivityStatus(UserCharacterHolder.ActivityStatus.NONE);
		UserCharacterHolder.setCastedPeople(null);
		disableAllNpcImages(4,"npc");
		hideBlood();
	}

	/**
	 * Creates a movieitem and displays a message depending on the result
	 * @param movieType
	 */
	private void createMovieItem(String movieType) {

		// If makeMovie throws ConnectivityException, result stays false and the error message is
		// shown. The cast size passed to the service is the number of NPCs cast at this point.
		String loginToken = LoginTokenProvider.get(TrigalaxyApplication.getInstance().getApplicationContext());
		boolean result = false;
		try {
			result = webservice.makeMovie(loginToken, movieType, UserCharacterHolder.getCastedPeople().size());
		} catch (ConnectivityException e) {
			log.warn("Unable to call webservice for makeMovie",e);
		}
		
		if (result) {
			showInfoUsingHandler(R.string.studio_make_movie_success,R.drawable.splatter_4,0,0, "");
		}else {
			showInfoUsingHandler(R.string.studio_make_movie_error, R.drawable.splatter_4,0,0, "");
		}
	}

	private void showSplatterAnimation() {
		// Eight splatters arrive 500 ms apart. The third argument chooses the sound: 1 plays
		// splatter_1, and any other value plays splatter_2.
		splatterHandler.sendMessageDelayed(createAnimationMessage("imgId",R.id.blood,1),500);
		splatterHandler.sendMessageDelayed(createAnimationMessage("imgId",R.id.blood1,2),1000);
		splatterHandler.sendMessageDelayed(createAnimationMessage("imgId",R.id.blood2,2),1500);
		splatterHandler.sendMessageDelayed(createAnimationMessage("imgId",R.id.blood3,1),2000);
		splatterHandler.sendMessageDelayed(createAnimationMessage("imgId",R.id.blood4,2),2500);
		splatterHandler.sendMessageDelayed(createAnimationMessage("imgId",R.id.blood5,1),3000);
		splatterHandler.sendMessageDelayed(createAnimationMessage("imgId",R.id.blood6,1),3500);
		splatterHandler.sendMessageDelayed(createAnimationMessage("imgId",R.id.blood7,2),4000);

	}


	/**
	 * The no-argument Handler binds to the looper of the thread that creates this screen, and all
	 * three message kinds run there.
	 */
	private Handler splatterHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

        	// Messages whose type matches none of the three constants are ignored.
        	if(msg.getData().getInt("type")==HANDLER_TYPE_ANIMATION) {
        		int imgId=msg.getData().getInt("imgId");
        		int splatterSound = msg.getData().getInt("splatterSound");
        		ImageView blood=(ImageView)activity.findViewById(imgId);
        		blood.setVisibility(View.VISIBLE);

        		Animation a=AnimationUtils.loadAnimation(activity,R.anim.splash);
        		blood.startAnimation(a);

        		// Sound plays only when isSoundOn is true.
        		if(isSoundOn()) {
        			if(splatterSound==1) activity.startSound(R.raw.splatter_1);
        			else activity.startSound(R.raw.splatter_2);
        		}
        	}else if(msg.getData().getInt("type")==HANDLER_TYPE_CREATEMOVIE) {
        		String movieType = msg.getData().getString("MOVIE-TYPE");
        		createMovieItem(movieType);
        	}else if(msg.getData().getInt("type")==HANDLER_TYPE_RESETSTUDIO) {
        		resetStudio();
        		// After the reset, the refresh shows the casting label again and places only the
        		// generic NPCs.
        		updateAsync();
        	}
        	
        }
    };

	/**
	 * Lets callers from any thread run updateUI through handler.
	 */
	protected void updateAsync() {
		handler.post(new Runnable() {
			public void run() {
				updateUI();
			}
		});
	}

	@Override
	protected void updateUI() {
		
		super.updateUI();
		
		 fillTextView(R.id.location,NavigationSystem.getCurrentLocationName()+" "+getString(R.string.studio));
		 
		 Button produceButton = (Button) activity.findViewById(R.id.produce);
		 // Recounts inventory and talent on every refresh, so onClick always sees values from the
		 // latest refresh.
		 int movieEquipment = InventoryHolder.countItemsOfType(requiredEquipment);
		 this.fakeBloodAmount = InventoryHolder.countItemsOfType(requiredMaterial);
		 this.talentLevel = TalentsHolder.getTalentLevel(requiredTalent);
		 
		 // Missing talent is checked before missing equipment, and missing equipment before
		 // missing fake blood; each check shows one warning and skips the rest.
		 if (this.talentLevel == 0) {
			 
			 String talentName = getString(StringUtils.lowerCase("talent_"+requiredTalent));
			 showInfoUsingHandler(R.string.warning_missing_talent,R.drawable.splatter_4,0,0, talentName);			 
			 
		 } else if (movieEquipment <= 0) {
			 showInfoUsingHandler(R.string.warning_missing_movie_equipment,R.drawable.splatter_4,0,0, "");
		 } else {
			 
			 // Only ever set to true, never back to false.
			 this.equipmentPresent = true;
			 
			 //disable produce button if not enough people are casted
			if(this.fakeBloodAmount<=0) {
					showInfoUsingHandler(R.string.warning_missing_fake_blood,R.drawable.splatter_4,0,0, "");
			} else {
				//Produce-Button setup
				if (UserCharacterHolder.getActivityStatus() == UserCharacterHolder.ActivityStatus.NONE) {
					produceButton.setText(R.string.button_casting);
				} else {
					produceButton.setText(R.string.produce);
					if(UserCharacterHolder.getCastedPeople()==null || UserCharacterHolder.getCastedPeople().size()<minCastedPeople) {
						produceButton.setEnabled(false);
					}
				}
				
				//NPC setup
				placeGenericNpcs(4);
			}
		}
	}

	@Override 
	protected void placeGenericNpcs(int count) {
		
		//active state
		super.placeGenericNpcs(count);
		
		// Generic placement runs first; cast NPCs are then put into the numbered slots.
		List<NPC> castedNPCs = UserCharacterHolder.getCastedPeople();
		if(castedNPCs==null || castedNPCs.isEmpty()) {
			log.info("No casted NPCs available!");
			return;
		}
		
		// Numbering starts at 1 to match the views npc1 to npc4. A fifth NPC gets a null view, and
		// the loop ends there.
		int i = 1;
	
		for(NPC npc : castedNPCs) {

			ImageView npcView = this.findNpcViewByNumber(i);
			if(npcView==null) {
				log.warn("ImageView for NPC {} is null",i);
				break;
			}

			// The flag is true for slots 3 and 4 only.
			placeGenericNpcWithoutDialog(npc, npcView, i>2);
		
			i++;	
		}
	}
	
	/**
	 * Returns null for numbers above maxNpcViews and for numbers below 1.
	 */
	protected ImageView findNpcViewByNumber(int number) {
		ImageView view = null;
		if(number<=maxNpcViews) {
			if(number==1) view = (ImageView)activity.findViewById(R.id.npc1);
			else if(number==2) view = (ImageView)activity.findViewById(R.id.npc2);
			else if(number==3) view = (ImageView)activity.findViewById(R.id.npc3);
			else if(number==4) view = (ImageView)activity.findViewById(R.id.npc4);
		}
		return view;
	}
}
