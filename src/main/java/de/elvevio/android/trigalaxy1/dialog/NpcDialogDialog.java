/*
 * Shows a conversation with the current NPC in an animated dialog. The constructor opens the
 * layout and starts a background DialogLoader, which builds a DialogStructure: for generic NPCs it
 * is made from fetched quest offers, otherwise it comes from the server. The loader then posts
 * updateUI to the handler, and updateUI starts the conversation at the "START" node. Each answer
 * view is tagged with its dialog id. onClick uses that id to run any trigger action (quests,
 * trading, casting, reloading), then follows the answer map to the next NPC reply and answers, or
 * closes the dialog on "END". Background tasks write dialogStructure and questOffers, and the UI
 * thread reads them.
 */
package de.elvevio.android.trigalaxy1.dialog;

import android.app.Dialog;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import de.elvevio.android.transport.ConnectivityException;
import de.elvevio.android.trigalaxy1.EventHandler;
import de.elvevio.android.trigalaxy1.InventoryHolder;
import de.elvevio.android.trigalaxy1.MultiScreenActivity;
import de.elvevio.android.trigalaxy1.NavigationSystem;
import de.elvevio.android.trigalaxy1.NpcDialogManager;
import de.elvevio.android.trigalaxy1.QuestsHolder;
import de.elvevio.android.trigalaxy1.R;
import de.elvevio.android.trigalaxy1.TrigalaxyApplication;
import de.elvevio.android.trigalaxy1.UserCharacterHolder;
import de.elvevio.android.trigalaxy1.model.Item;
import de.elvevio.android.trigalaxy1.model.NPC;
import de.elvevio.android.trigalaxy1.model.Quest;
import de.elvevio.android.trigalaxy1.model.QuestOffer;
import de.elvevio.android.trigalaxy1.screen.HintGenerator;
import de.elvevio.android.trigalaxy1.screen.ItemVisualizer;
import de.elvevio.android.trigalaxy1.screen.Screen;
import de.elvevio.android.trigalaxy1.screen.UserVisualizer;
import de.elvevio.android.trigalaxy1.tools.LoginTokenProvider;
import de.elvevio.android.trigalaxy1.ui.NpcBitmapFactory;
import de.elvevio.android.trigalaxy1.ui.QuestVisualizer;
import de.elvevio.android.trigalaxy1.webservice.NpcCsvWebservice;
import de.elvevio.android.trigalaxy1.webservice.QuestCsvWebservice;
import de.elvevio.android.trigalaxy1.webservice.ShopCsvWebservice;
import de.elvevio.android.trigalaxy1.webservice.UserCharacterCsvWebservice;
import de.elvevio.trigalaxy.npc.model.DialogAction;
import de.elvevio.trigalaxy.npc.model.DialogData;
import de.elvevio.trigalaxy.npc.model.DialogStructure;
import de.elvevio.trigalaxy.utils.CommonUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Displays an NPC's dialog. The dialog structure is loaded from the server and
 * processed in here.
 */
public class NpcDialogDialog extends Screen {
	/**
	 * Text size for every reply and answer bubble; TextView.setTextSize(float) treats it as scaled
	 * pixels.
	 */
	private static final float DIALOG_TEXTSIZE = 14f;

	/**
	 * Bubble width before scaling; with activity.getScale() of 1.5 a bubble is 375 pixels wide.
	 */
	private static final int D_WIDTH = 250;

	protected final Logger log = LoggerFactory.getLogger(getClass());

	private Dialog dialog;

	/**
	 * Stays null if the first load fails with a ConnectivityException; in that case updateUI only
	 * logs a warning. A RELOAD_DIALOG action replaces it.
	 */
	private DialogStructure dialogStructure = null;

	/**
	 * Holds the bubbles of the current round and is cleared before each new round.
	 */
	private ViewGroup container;

	/**
	 * Filled only for generic NPCs; actionStartQuest matches the clicked reference id against
	 * these offers.
	 */
	protected List<QuestOffer> questOffers;

	/**
	 * Stays empty for non-generic NPCs; DialogLoader appends the NPC's quest type to it when
	 * querying offers.
	 */
	protected String locationType = "";

	private QuestCsvWebservice questWebservice = new QuestCsvWebservice();

	private UserCharacterCsvWebservice userWebservice = new UserCharacterCsvWebservice();
	
	private ShopCsvWebservice shopCsvWebservice = new ShopCsvWebservice();

	/**
	 * Read once, when the instance is created, so NpcDialogManager must already hold the NPC to
	 * talk to.
	 */
	private NPC npc = NpcDialogManager.getNpc();

	/**
	 * The order matters: the dialog and container must exist before the loader runs, because the
	 * loader ends by posting updateUI, which uses both.
	 */
	public NpcDialogDialog(MultiScreenActivity activity) {
		super(activity);
		if (npc.isGeneric()) {
			locationType = NpcDialogManager.getLocation();
		}
		Log.d("TriGalaxy", "starting dialog with  " + npc + " at " + locationType);
		dialog = showDialogWithAnimation(R.layout.dlg_npc_dialog, R.anim.fold_down);
		container = (ViewGroup) dialog.findViewById(R.id.container);

		executeInBackground(new DialogLoader());
	}

	/**
	 * Sizes the NPC bitmap to the image view's current width and height, and passes true for the
	 * female flag when the gender is "f" in any case. The name is set only when the image view
	 * exists.
	 */
	private void fillUINpc(NPC npc) {
		ImageView imgView = (ImageView) dialog.findViewById(R.id.npc);
		if (imgView != null) {
			NpcBitmapFactory bitmapFactory = new NpcBitmapFactory(activity, imgView.getWidth(),
					imgView.getHeight());
			imgView.setImageBitmap(bitmapFactory.createBitmapMirrored(npc.get("race"),
					"f".equalsIgnoreCase(npc.get("gender")), npc.getLook()));

			TextView textView = (TextView) dialog.findViewById(R.id.npcName);
			textView.setText(npc.getName());
		}
	}

	/**
	 * Removes entries in place through the iterator, so the given list must be modifiable.
	 */
	public void removeUnusableQuestOffers(List<QuestOffer> questOffers) {
		for (Iterator<QuestOffer> iterator = questOffers.iterator(); iterator.hasNext();) {
			QuestOffer questOffer = iterator.next();
			if (!questOffer.isUseable()) {
				iterator.remove();
			}
		}
	}

	@Override
	protected void updateUI() {
		ImageView avatarView = (ImageView) dialog.findViewById(R.id.userAvatar);
		avatarView.setImageDrawable(this.getDrawable(UserVisualizer.getAvatarDrawableIdentifier(UserCharacterHolder.get().get(
				"avatar"))));
		TextView textView = (TextView) dialog.findViewById(R.id.nickname);
		textView.setText(UserCharacterHolder.get().getName());

		fillUINpc(npc);

		if (dialogStructure == null) {
			Log.w("TriGalaxy", "DialogStructure is null");
		} else {
			// The cancel button belongs to the dialog's layout, so it is looked up there.
			dialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					playButtonAnimThenRun(v, new Runnable() {
						public void run() {
							dialog.dismiss();
						}
					});
				}
			});
			// "START" is the entry key in both the reply map and the answer map.
			updateNpcReply("START");
			updatePossibleUserAnswers("START");
		}
	}

	/**
	 * A null key shows the "WELCOME" text. A reply keyed "HINT" shows a generated hint, and any
	 * other reply uses its resource text with placeholders filled. A missing reply still adds an
	 * empty bubble.
	 */
	private void updateNpcReply(String previousInteraction) {
		String replyText = "";
		if (previousInteraction != null) {
			if (dialogStructure != null && dialogStructure.getReplyMap() != null) {
				DialogData reply = dialogStructure.getReplyMap().get(previousInteraction);
				if (reply == null) {
					Log.w("TriGalaxy", "no reply for " + previousInteraction + "!");
				} else {
					if ("HINT".equalsIgnoreCase(reply.getKey())) {
						replyText = HintGenerator.generateHint(false);
					} else {
						replyText = getDialogString(reply.getKey());
						replyText = enhanceReplyText(replyText, reply);
					}
				}
			}
		} else {
			replyText = getDialogString("WELCOME");
		}

		Log.i("TriGalaxy", "Setting npcReply to: " + replyText);
		addNpcReply(replyText);
	}

	/**
	 * Only QuestOffer and String objects fill placeholders; any other object, or none, leaves the
	 * text unchanged.
	 */
	private String enhanceReplyText(String replyText, DialogData reply) {
		if (reply.getObj() != null) {
			if (reply.getObj() instanceof QuestOffer) {
				replyText = QuestVisualizer.fillQuestOfferWildcards((QuestOffer) reply.getObj(), replyText);
			} else if (reply.getObj() instanceof String) {
				replyText = handleFillReplyTextForObjectIdString(replyText, reply);
			}
		}
		return replyText;
	}

	private String handleFillReplyTextForQuestItemType(String text) {
		for (Quest quest: QuestsHolder.get()) {
			if (quest.getTargetNpc() == npc.getId()) {
				text = text.replace("$c", Integer.toString(quest.getItemAmount()));

				Item questItem = InventoryHolder.getItemForQuest(quest.getId());
				if (questItem != null) {
					text = text.replace("$i", ItemVisualizer.getName(questItem.getType(), ""));
				} else {
					if (StringUtils.isNotBlank(quest.get("itemType"))) {
						text = text.replace("$i", ItemVisualizer.getName(quest.get("itemType"), ""));
					}
				}
			}
		}
		return text;
	}

	/**
	 * Fills "$s" placeholders from the reply's object id. With "ITM:Abc;ID:Xyz", the first "$s"
	 * becomes resource "item_abc" and the second becomes resource "xyz". Without ";", every "$s"
	 * is replaced by the resource named by the whole id.
	 */
	private String handleFillReplyTextForObjectIdString(String replyText, DialogData reply) {
		String objId = ((String) reply.getObj());
		if (StringUtils.contains(objId, ";")) {
			// contains multiple placeholders
			String[] subObjects = StringUtils.split(objId, ";");
			for (String subObj : subObjects) {
				String text = null;
				if (StringUtils.startsWith(subObj, "ITM:")) {
					String key = StringUtils.lowerCase(StringUtils.substringAfter(subObj, "ITM:"));
					text = getString("item_" + key);
				} else if (StringUtils.startsWith(subObj, "ID:")) {
					String key = StringUtils.lowerCase(StringUtils.substringAfter(subObj, "ID:"));
					text = getString(key);
				}

				// A sub-object without a known prefix is inserted as its raw text.
				text = text != null ? text : subObj; // fallback

				// replaceOnce makes each sub-object fill the next "$s" in order.
				replyText = StringUtils.replaceOnce(replyText, "$s", text);
			}
			return replyText;
		} else {
			// single placeholder
			return replyText.replace("$s", getString(objId));
		}
	}

	/**
	 * NPC replies use the right-hand bubble background, with small left padding and wide right and
	 * bottom padding.
	 */
	private void addNpcReply(String replyText) {
		TextView textView = new TextView(activity);
		textView.setText(replyText);
		textView.setTextSize(DIALOG_TEXTSIZE);
		textView.setBackgroundResource(R.drawable.bg_dlg_text_right);
		android.view.ViewGroup.LayoutParams layoutParams = new android.view.ViewGroup.LayoutParams(
				Math.round(D_WIDTH * activity.getScale()), android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		textView.setLayoutParams(layoutParams);
		textView.setPadding(Math.round(4 * activity.getScale()), Math.round(2 * activity.getScale()), Math.round(40 * activity.getScale()),
				Math.round(40 * activity.getScale()));

		container.addView(textView);
	}

	private void addUserReply(String replyText, String key, int index) {
		addUserReply(replyText, key, index, true);
	}

	/**
	 * Index 0 to 2 picks one of three left-hand backgrounds; a higher index keeps the default
	 * background. A non-clickable answer gets no listener and black text.
	 */
	private void addUserReply(String replyText, String key, int index, boolean clickable) {
		TextView textView = new TextView(activity);
		textView.setText(replyText);
		textView.setTextSize(DIALOG_TEXTSIZE);
		if (index == 0)
			textView.setBackgroundResource(R.drawable.bg_dlg_text_left);
		else if (index == 1)
			textView.setBackgroundResource(R.drawable.bg_dlg_text_left2);
		else if (index == 2)
			textView.setBackgroundResource(R.drawable.bg_dlg_text_left3);

		android.view.ViewGroup.LayoutParams layoutParams = new android.view.ViewGroup.LayoutParams(
				Math.round(D_WIDTH * activity.getScale()), android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		textView.setLayoutParams(layoutParams);
		textView.setPadding(Math.round(40 * activity.getScale()), Math.round(2 * activity.getScale()), Math.round(4 * activity.getScale()),
				Math.round(40 * activity.getScale()));
		if (clickable) {
			textView.setOnClickListener(this);
		} else {
			// resolve the color resource to an actual color value
			textView.setTextColor(activity.getResources().getColor(R.color.black));
		}
		// onClick reads this tag as the dialog id, so every answer bubble must carry it.
		textView.setTag(R.id.TAGKEY_ANSWER_POSITION, key);

		Animation animation = AnimationUtils.loadAnimation(activity, R.anim.fade_in);
		textView.startAnimation(animation);
		container.addView(textView);
	}

	@Override
	public void onClick(View v) {
		if (v.getTag(R.id.TAGKEY_ANSWER_POSITION) != null) {
			String id = (String) v.getTag(R.id.TAGKEY_ANSWER_POSITION);
			Log.d("TriGalaxy", "reply key is " + id);
			// first check if we have anything special here, like a quest offer
			if (dialogStructure.getTriggerMap() != null) {
				DialogAction dialogAction = dialogStructure.getTriggerMap().get(id);
				if (dialogAction != null) {
					if ("questoffer_start".equalsIgnoreCase(dialogAction.getKey())) {
						actionStartQuest(dialogAction.getReferenceId());
					}
					if ("dealer_trade".equalsIgnoreCase(dialogAction.getKey()) || StringUtils.equalsIgnoreCase("LIST_SHOPITEMS", dialogAction.getKey())) {
						actionStartTrade();
					}
					if ("end_quest".equalsIgnoreCase(dialogAction.getKey())) {
						final int questId = dialogAction.getReferenceId();
						// Ending a quest calls the server, so it runs off the UI thread behind a
						// wait dialog.
						executeInBackgroundShowingWaitDialog(new Runnable() {
							@Override
							public void run() {
								actionEndQuest(questId);
							}
						});
					}
					if (StringUtils.equalsIgnoreCase("FAIL_QUEST", dialogAction.getKey())) {
						final int questId = dialogAction.getReferenceId();
						executeInBackgroundShowingWaitDialog(new Runnable() {
							@Override
							public void run() {
								actionFailQuest(questId);
							}
						});
					}
					if (StringUtils.equalsIgnoreCase("CAST_NPC", dialogAction.getKey())) {
						log.info("Casting NPC");
						castNpc(dialogAction.getReferenceId());
					}
					if (StringUtils.equalsIgnoreCase("TRADE_ITEMS_QUEST", dialogAction.getKey())) {
						log.debug("TRADE_ITEMS_QUEST");
						actionTradeItemQuest(dialogAction.getReferenceId());
					}					
					// A reload returns early and skips the answer map. The loader runs in the
					// background, and its updateUI later starts again from "START" in the emptied
					// container.
					if (StringUtils.equalsIgnoreCase("RELOAD_DIALOG", dialogAction.getKey())) {
						actionReloadDialog();
						container.removeAllViews();
						return;
					}
				}
			}

			// When the first key after this answer is "END", the dialog closes. Otherwise the next
			// round is keyed by the clicked id.
			List<String> keys = dialogStructure.getAnswerMap().get(id);
			if (keys != null && keys.size() > 0 && "END".equalsIgnoreCase(keys.get(0))) {
				dialog.dismiss();
			} else {
				container.removeAllViews();
				updateNpcReply(id);
				updatePossibleUserAnswers(id);
			}

		} else {
			super.onClick(v);
		}
	}

	/**
	 * Marks the NPC as cast locally before the server call. The reference id is passed to
	 * reduceCash as the amount. A failed call is only logged, and the local marking stays.
	 */
	private void castNpc(final int cash) {
		npc.markAsCasted();
		UserCharacterHolder.addCastedNpc(npc);
		executeInBackgroundShowingWaitDialog(new Runnable() {
			@Override
			public void run() {
				String loginToken = LoginTokenProvider.get(activity);
				try {
					userWebservice.reduceCash(loginToken, cash);
				} catch (ConnectivityException e) {
					log.warn("Unable to reduce cash", e);
				}
			}
		});
	}

	private void actionReloadDialog() {
		executeInBackground(new DialogLoader());
	}
	
	/**
	 * Sells every item of the quest's itemType to the quest's target NPC, with the amount counted
	 * from the inventory when the task runs. After a successful sale the inventory holder is
	 * reset. Errors show a warning through the handler because this runs on a background thread.
	 */
	private void actionTradeItemQuest(final int questId) {
		final Quest quest = QuestsHolder.getQuest(questId);
		if (quest == null) {
			log.error("No such quest for id {}", questId);
			return;
		}
		executeInBackgroundShowingWaitDialog(new Runnable() {
			@Override
			public void run() {
				String loginToken = LoginTokenProvider.get(TrigalaxyApplication.getInstance().getApplicationContext());
				int npcId = quest.getTargetNpc();
				String itemType = quest.get("itemType");
				int amount = InventoryHolder.countItemsOfType(itemType);
				try {
					boolean success = shopCsvWebservice.sellItemsNoInteraction(loginToken, npcId, 0, itemType, amount, 0);
					if (success) {
						InventoryHolder.reset();
					}
				} catch (ConnectivityException e) {
					log.error("Unable to trade items", e);
					showInfoUsingHandler(R.string.warning_connection_problems, 0, 0, 0, "");
				}
			}
		});		
	}

	/**
	 * For a generic NPC with loaded offers, only an offer whose id matches is accepted, and the
	 * offer list is then fetched again; if no offer matches, nothing happens. In every other case
	 * the quest offer is accepted by id alone.
	 */
	private void actionStartQuest(final int id) {
		if (questOffers != null && npc.isGeneric()) {
			for (final QuestOffer questOffer : questOffers) {
				if (id == questOffer.getId()) {
					executeInBackgroundShowingWaitDialog(new Runnable() {
						@Override
						public void run() {
							QuestCsvWebservice webservice = new QuestCsvWebservice();
							try {
								acceptQuestOffer(questOffer, webservice);
								questOffers = webservice.findQuestOffersForUser(LoginTokenProvider.get(TrigalaxyApplication.getInstance().getApplicationContext()),
										NavigationSystem.getCurrentCelestialBody().getId(), npc.getId(), locationType);
							} catch (ConnectivityException e) {
								Log.d("TriGalaxy", "could not accept questoffer " + id);
								showInfoUsingHandler(R.string.warning_questoffer, 0, 0, 0, "");
							}
						}
					});
				}
			}
		} else {
			executeInBackgroundShowingWaitDialog(new Runnable() {

				@Override
				public void run() {
					QuestCsvWebservice webservice = new QuestCsvWebservice();
					try {
						acceptQuestOffer(id, webservice);
					} catch (ConnectivityException e) {
						log.info("Unable to accept quest-offer " + id, e);
						showInfoUsingHandler(R.string.warning_questoffer, 0, 0, 0, "");
					}
				}
			});
		}
	}

	/**
	 * Closes this dialog and opens a ShopDialog for the NPC's type and name.
	 */
	private void actionStartTrade() {
		dialog.dismiss();

		ShopDialog shopDialog = (ShopDialog) instantiateDialog(ShopDialog.class);
		shopDialog.displayGenericNpcShop(npc.get("type"), npc.getName());
	}

	/**
	 * Runs on a background thread. Returns true only when the server reports success, after
	 * pending events have been pulled and shown through messageVisualizingHandler.
	 */
	private boolean actionFailQuest(int questId) {
		log.debug("Failing quest with id {}", questId);
		try {
			String loginToken = LoginTokenProvider.get(activity);
			if (questWebservice.failQuest(loginToken, questId)) {
				EventHandler.pullAndHandleEvents(messageVisualizingHandler);
				return true;
			}
		} catch (ConnectivityException e) {
			log.warn("Unable to fail quest", e);
		}
		log.debug("Error failing quest. See backend log for details.");
		return false;
	}

	/**
	 * Works like actionFailQuest, but uses a fresh QuestCsvWebservice and the endQuest call.
	 */
	private boolean actionEndQuest(int questId) {
		Log.d("TriGalaxy", "ending quest with id " + questId);
		try {
			QuestCsvWebservice webservice = new QuestCsvWebservice();
			if (webservice.endQuest(LoginTokenProvider.get(activity), questId)) {
				Log.d("TriGalaxy", "endQuest successfull, pulling events...");
				EventHandler.pullAndHandleEvents(messageVisualizingHandler);
				return true;
			} else {
				Log.d("TriGalaxy", "endQuest error");
			}
		} catch (ConnectivityException e) {
			Log.d("TriGalaxy", "endQuest exception", e);
		}
		return false;
	}

	/**
	 * Maps a dialog key to a string resource, for example "WELCOME" to "dlg_welcome".
	 */
	private String getDialogString(String k) {
		return getString("dlg_" + k.toLowerCase());
	}

	/**
	 * Keeps the order from the answer map. Answer ids are parsed to ints for the data map, and
	 * entries without data are skipped, so the bubble index counts only the answers that were
	 * found. No answers means no bubbles.
	 */
	private void updatePossibleUserAnswers(String previousInteraction) {
		List<String> answers = dialogStructure.getAnswerMap().get(previousInteraction);

		List<DialogData> ddList = new ArrayList<DialogData>();
		if (answers == null || answers.isEmpty()) {
			Log.i("TriGalaxy", "No Answers for previousInteraction " + previousInteraction);
			return;
		}
		for (String answer : answers) {
			int answerId = CommonUtil.getAsInt(answer);
			DialogData dialogData = dialogStructure.getDataMap().get(answerId);
			if (dialogData == null) {
				Log.w("TriGalaxy", "DialogData is null for answer " + answer);
			} else {
				ddList.add(dialogData);
			}
		}
		int index = 0;
		for (DialogData dialogData : ddList) {
			String dialogText = getDialogString(dialogData.getKey());

			// An answer that is not useable is still shown, but it cannot be clicked.
			boolean useable = isAnswerUseable(dialogData);

			dialogText = handleFillReplyTextForQuestItemType(dialogData, dialogText);
			dialogText = replaceAnswerPlaceholder(dialogData, dialogText);

			// The id is passed as a string so onClick can use it as a key in both the trigger and
			// answer maps.
			addUserReply(dialogText, Integer.toString(dialogData.getId()), index++, useable);
		}
	}

	/**
	 * Reads a USEABLE flag from the default text, for example "USEABLE:false;CREDITS:50" yields
	 * "false" and "USEABLE:true" yields "true", then passes the value to CommonUtil.getAsBoolean.
	 * Without "USEABLE:" the answer is useable.
	 */
	private boolean isAnswerUseable(DialogData dialogData) {
		String defaultText = dialogData.getDefaultText();
		boolean useableFlag;
		if (!StringUtils.contains(defaultText, "USEABLE:")) {
			// no USEABLE: flag means that it is useable by default
			useableFlag = true;
		} else {
			String useable;
			if (!StringUtils.contains(defaultText, ";")) {
				useable = StringUtils.substringAfter(defaultText, "USEABLE:");
			} else {
				useable = StringUtils.substringBetween(defaultText, "USEABLE:", ";");
			}
			useableFlag = CommonUtil.getAsBoolean(useable);
		}
		return useableFlag;
	}

	/**
	 * Fills "$money" with everything after "CREDITS:" in the default text, for example
	 * "USEABLE:true;CREDITS:250" gives "250". It changes text only when the text contains "$".
	 */
	private String replaceAnswerPlaceholder(DialogData dialogData, String dialogText) {
		if (StringUtils.contains(dialogText, "$")) {
			if (StringUtils.contains(dialogData.getDefaultText(), "CREDITS:")) {
				// replaces the $money placeholder if CREDITS Attribute is defined
				String credits = StringUtils.substringAfter(dialogData.getDefaultText(), "CREDITS:");
				dialogText = StringUtils.replace(dialogText, "$money", credits);
			}
		}

		return dialogText;
	}

	/**
	 * Fills "$c" with the item amount and "$i" with the item name, but only for the quest this
	 * answer's trigger references, and only if that quest targets this NPC. For example, an amount
	 * of 3 turns "$c" into "3". The name comes from the quest's inventory item, or else from a
	 * non-blank itemType; otherwise "$i" stays.
	 */
	private String handleFillReplyTextForQuestItemType(DialogData dialogData, String dialogText) {
		int answerId = dialogData.getId();
		if (dialogStructure.getTriggerMap() == null || dialogStructure.getTriggerMap().isEmpty()) {
			return dialogText;
		}
		DialogAction dialogAction = dialogStructure.getTriggerMap().get(String.valueOf(answerId));
		if (dialogAction == null) {
			return dialogText;
		}
		int questId = dialogAction.getReferenceId();

		for (Quest quest : QuestsHolder.get()) {
			if (quest.getTargetNpc() == npc.getId() && questId == quest.getId()) {
				dialogText = StringUtils.replace(dialogText, "$c", Integer.toString(quest.getItemAmount()));

				Item questItem = InventoryHolder.getItemForQuest(quest.getId());
				if (questItem != null) {
					dialogText = StringUtils.replace(dialogText, "$i", ItemVisualizer.getName(questItem.getType(), ""));
				} else {
					if (StringUtils.isNotBlank(quest.get("itemType"))) {
						dialogText = StringUtils.replace(dialogText, "$i",
								ItemVisualizer.getName(quest.get("itemType"), ""));
					}
				}
			}
		}
		return dialogText;
	}
	
	private void applyEventListenerForAnswers() {	
	}

	/**
	 * Runs on a background thread. For a generic NPC it fetches offers for the location type plus
	 * the NPC's quest type, drops unusable ones, and builds the structure from the rest. A
	 * connectivity failure keeps the previous structure.
	 */
	private class DialogLoader implements Runnable {

		@Override
		public void run() {
			try {
				if (npc.isGeneric()) {
					QuestCsvWebservice webservice = new QuestCsvWebservice();
					String locationTypeWithNpcQuestType = locationType + npc.getQuestType();
					questOffers = webservice.findQuestOffersForUser(LoginTokenProvider.get(TrigalaxyApplication.getInstance().getApplicationContext()),
							NavigationSystem.getCurrentCelestialBody().getId(), npc.getId(), locationTypeWithNpcQuestType);
					Log.d("TriGalaxy", "found " + questOffers.size() + " dialog questoffers for " + locationTypeWithNpcQuestType);
					removeUnusableQuestOffers(questOffers);

					dialogStructure = NpcDialogManager.createGenericNpcDialogStructure(questOffers);
				} else {
					String loginToken = LoginTokenProvider.get(TrigalaxyApplication.getInstance().getApplicationContext());
					NpcCsvWebservice webservice = new NpcCsvWebservice();
					dialogStructure = webservice.startDialogWithNPC(loginToken, npc.getId());
				}
			} catch (ConnectivityException e) {
				Log.w("TriGalaxy", "could not load npc-dialog: " + e);
			}
			// updateUI is posted even after a failure, so the avatar and names still appear; view
			// work must run on the handler's thread.
			handler.post(new Runnable() {
				@Override
				public void run() {
					updateUI();
				}
			});
		}
	}

}
