/*
 * Shows a message board dialog that loads entries from a web service in the background, loads
 * further pages as the list is scrolled near its end, and lets the user post a message. Network
 * calls run through executeInBackground, and their results reach the views through handler posts.
 * The fields messages, lastUpdate and the adapter tie the paths together. updateUi replaces the
 * list when it is empty or more than a minute old, and insertDynamicLoadedMessages appends a page
 * starting at messages.size(). A successful submit sets lastUpdate to 0 before calling updateUi,
 * which forces a reload.
 */
package de.elvevio.android.trigalaxy1.dialog;

import android.app.Dialog;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;

import de.elvevio.android.transport.ConnectivityException;
import de.elvevio.android.trigalaxy1.MultiScreenActivity;
import de.elvevio.android.trigalaxy1.NavigationSystem;
import de.elvevio.android.trigalaxy1.R;
import de.elvevio.android.trigalaxy1.adapter.MessageBoardEntryAdapter;
import de.elvevio.android.trigalaxy1.model.MessageBoardEntry;
import de.elvevio.android.trigalaxy1.screen.HeaderFooterScreen;
import de.elvevio.android.trigalaxy1.tools.LoginTokenProvider;
import de.elvevio.android.trigalaxy1.ui.UIManager;
import de.elvevio.android.trigalaxy1.webservice.MessageBoardCsvWebService;

import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MessageBoardDialog extends HeaderFooterScreen {

  private MessageBoardEntryAdapter messageBoardEntryAdapter;
  private List<MessageBoardEntry> messages;
  protected final Logger log = LoggerFactory.getLogger(getClass());
  /**
   * Zero means nothing has loaded yet or a reload is forced; paging refuses to run while it is
   * zero, and otherwise its value is passed as the last argument of each page query.
   */
  private long lastUpdate = 0;
  private long cacheThreshold = DateUtils.MINUTE_IN_MILLIS;
  private int initialMessageAmount = 10;
  private int dynamicMessageAmount = 5;
  private MessageBoardCsvWebService messageBoardWebService = new MessageBoardCsvWebService();
  /**
   * Built during field initialization, after the superclass constructor and before the constructor
   * body, so the body can already look up views in it.
   */
  private Dialog d = showDialogWithAnimation(R.layout.dlg_messageboard, R.anim.fold_down);
  /**
   * Given to the adapter only when the adapter is first created; prepareUI may replace it with a
   * faction color.
   */
  private int tintColor = UIManager.getTintColor();
  private MessageBoardDynamicLoaderListener scrollListener = new MessageBoardDynamicLoaderListener();
  private ListView messageBoardList;

  public MessageBoardDialog(
      final MultiScreenActivity activity) {
    super(activity);
    Button submitButton = (Button) d.findViewById(R.id.submitbutton);
    submitButton.setOnClickListener(this);
    messageBoardList = (ListView) d.findViewById(R.id.messageBoardList);
    messageBoardList.setOnScrollListener(scrollListener);
    // updateUi does not show the spinner itself; it only hides it once the load or cache check
    // finishes.
    updateUi();
  }

  protected void prepareUI() {
    // A faction color of 0 is treated as "none", so the default tint stays.
    if (NavigationSystem.getCurrentCelestialBody().isStation()) {
      String subtype = NavigationSystem.getCurrentCelestialBody().getSubtype();
      gfxSet = subtype.toLowerCase();
      int color = UIManager.getColorForFaction(subtype);
      if (color != 0) {
        tintColor = color;
      }
    }
    applyUIset(d.findViewById(R.id.root));
  }

  protected void startLoading() {
    final ProgressBar pb = (ProgressBar) d.findViewById(R.id.message_board_progress);
    if (pb != null) {
      pb.setEnabled(true);
      pb.setVisibility(View.VISIBLE);
    }
  }

  protected void loadingDone() {
    final ProgressBar pb = (ProgressBar) d.findViewById(R.id.message_board_progress);
    if (pb != null) {
      pb.setEnabled(false);
      pb.setVisibility(View.INVISIBLE);
    }
  }

  private void updateUi() {
    executeInBackground(new Runnable() {

      @Override
      public void run() {
        try {
          // With a fresh cache nothing is fetched and only the spinner is hidden below.
          if (isUpdateMessages()) { // only load if not already there or too old
            // Fetches the first page of initialMessageAmount entries at offset 0, with null as the
            // last argument.
            messages = messageBoardWebService
                .findMessagesForUserPosition(LoginTokenProvider.get(activity), initialMessageAmount, 0, null);
            lastUpdate = System.currentTimeMillis();
            // post returns false if the runnable could not be queued; that result is only logged.
            boolean updatedAdapter = handler.post(new Runnable() {

              @Override
              public void run() {
                // The first load creates the adapter; later loads reuse it, swap in the new list
                // and reset the scroll listener so its item count starts again from 0.
                if (messageBoardEntryAdapter == null) {
                  messageBoardEntryAdapter = new MessageBoardEntryAdapter(activity, 0, messages);
                  messageBoardEntryAdapter.setTintColor(tintColor);
                  messageBoardList.setAdapter(messageBoardEntryAdapter);
                } else {
                  if (messageBoardEntryAdapter != messageBoardList.getAdapter()) {
                    log.error("adapter missmatch!");
                  }
                  messageBoardEntryAdapter.setMessages(messages);
                  messageBoardEntryAdapter.notifyDataSetChanged();
                  scrollListener.reset();
                  messageBoardList.invalidate();
                }
              }
            });
            log.info("Updated Adapter: {}", updatedAdapter);
          }
        } catch (ConnectivityException e) {
          log.error("Unable to load message-board entries!", e);
          handler.post(new Runnable() {

            public void run() {
              loadingDone();
            }
          });
          // Returning here skips the post at the end, so loadingDone is posted once per run.
          return;
        }
        handler.post(new Runnable() {

          public void run() {
            loadingDone();
          }
        });
      }
    });
  }

  private void insertDynamicLoadedMessages() {
    // On the first onScroll with an empty list the listener already sets loading, and this guard
    // returns; loading clears once the initial list arrives and totalItemCount exceeds
    // previousTotal of 0.
    if (messages == null || messageBoardEntryAdapter == null || lastUpdate == 0) {
      log.info("No initial messages loaded or updated enforced!");
      return;
    }
    log.debug("loading next {} messages...", dynamicMessageAmount);
    startLoading();
    // Captured on the calling thread before the background work starts: with 10 entries shown, the
    // next 5 are requested starting at offset 10.
    final int offset = messages.size();
    executeInBackground(new Runnable() {

      @Override
      public void run() {
        try {
          List<MessageBoardEntry> dynMessages = messageBoardWebService
              .findMessagesForUserPosition(LoginTokenProvider.get(activity), dynamicMessageAmount, offset, lastUpdate);
          // An empty page leaves the list unchanged, and only loadingDone is posted.
          if (dynMessages.isEmpty()) {
            log.debug("reached last message available on server!");
          } else {
            messages.addAll(dynMessages);
            handler.post(new Runnable() {

              @Override
              public void run() {
                messageBoardEntryAdapter.setMessages(messages);
                messageBoardEntryAdapter.notifyDataSetChanged();
              }
            });
          }
        } catch (ConnectivityException e) {
          log.error("Unable to load dynamic message-board entries!", e);
          handler.post(new Runnable() {

            public void run() {
              // The page did not come, so the next scroll may ask for it again.
              scrollListener.loading = false;
              loadingDone();
            }
          });
          return;
        }
        handler.post(new Runnable() {

          public void run() {
            loadingDone();
          }
        });
      }
    });
  }

  /**
   * Decide if we need to load new messages or can we take the cache.
   *
   * @return true if new messages should be loaded.
   */
  private boolean isUpdateMessages() {
    // Example: with lastUpdate 1000 and a threshold of 60000, a check at 61000 uses the cache and
    // one at 61001 reloads; lastUpdate 0 always reloads once more than a minute has passed since
    // the epoch.
    return messages == null || messages.isEmpty() || System.currentTimeMillis() > lastUpdate + cacheThreshold;
  }

  @Override
  public void onClick(View v) {
    // Only the submit button is handled; clicks from other views are ignored.
    if (v.getId() == R.id.submitbutton) {
      Animation animation = AnimationUtils.loadAnimation(activity, R.anim.buttonpress);
      v.startAnimation(animation);
      submitMessage((Button) v);
    }
  }

  private void submitMessage(final Button button) {
    button.setClickable(false);
    startLoading();
    final EditText textField = (EditText) d.findViewById(R.id.messageTextField);
    executeInBackground(new Runnable() {

      @Override
      public void run() {

        // strip removes leading and trailing whitespace, so "  hi " is sent as "hi".
        String messageText = StringUtils.strip(textField.getText().toString());
        // Blank or whitespace-only text sends nothing, the button is enabled again and
        // the spinner stops.
        if (TextUtils.isEmpty(messageText)) {
          setButtonClickable(button, true);
          return;
        }
        boolean submitMessage;
        try {
          submitMessage = messageBoardWebService
              .submitMessage(LoginTokenProvider.get(activity), messageText);
        } catch (ConnectivityException e) {
          log.error("Unable to submit message!", e);
          showInfoUsingHandler(R.string.warning_connection_problems, 0, 0, 0, "");
          setButtonClickable(button, true);
          return;
        }
        // A false result means the service did not accept the text; the user sees a warning, the
        // button is enabled again and the text is kept for editing.
        if (!submitMessage) {
          showInfoUsingHandler(R.string.warning_message_invalid, 0, 0, 0, "");
          setButtonClickable(button, true);
        } else {
          // With lastUpdate at 0, isUpdateMessages returns true, so updateUi fetches the first
          // page again and includes the new post.
          lastUpdate = 0; // re-trigger update
          handler.post(new Runnable() {

            @Override
            public void run() {
              textField.getText().clear();
            }
          });
          // Passing false re-enables the button but leaves the spinner running; updateUi hides it
          // once the reload ends.
          setButtonClickable(button, false);
          updateUi();
        }
      }
    });

  }

  /**
   * The button is made clickable again in every case; stopLoading only decides whether the spinner
   * is hidden too.
   */
  private void setButtonClickable(final Button button, final boolean stopLoading) {
    handler.post(new Runnable() {

      @Override
      public void run() {
        button.setClickable(true);
        if (stopLoading) {
          loadingDone();
        }
      }
    });
  }

  /**
   * Requests the next page when the list is scrolled to within visibleThreshold items of its end,
   * and allows one request at a time.
   */
  private class MessageBoardDynamicLoaderListener implements AbsListView.OnScrollListener {

    // The minimum amount of items to have below your current scroll position
    // before loading more.
    private int visibleThreshold = 5;
    // The total number of items in the dataset after the last load
    private int previousTotal = 0;
    // True if we are still waiting for the last set of data to load.
    private boolean loading = false;

    @Override
    public void onScroll(AbsListView v, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
      if (loading) {
        // The flag clears when the list has grown, or when a page failed to load. An empty page
        // leaves loading set, so no further requests are made until reset().
        if (totalItemCount > previousTotal) {
          loading = false;
          previousTotal = totalItemCount;
        }
      } else if (totalItemCount - visibleItemCount <= (visibleThreshold + firstVisibleItem)) {
        loading = true;
        insertDynamicLoadedMessages();
      }

    }

    @Override
    public void onScrollStateChanged(AbsListView v, int scrollState) {
    }

    /**
     * Called after a full reload so that the first growth of the new list clears loading again.
     */
    public void reset() {
      previousTotal = 0;
      loading = false;
    }
  }
}
