package de.elvevio.android.trigalaxy1.dialog;

import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import de.elvevio.android.transport.ConnectivityException;
import de.elvevio.android.trigalaxy1.MultiScreenActivity;
import de.elvevio.android.trigalaxy1.R;
import de.elvevio.android.trigalaxy1.TrigalaxyApplication;
import de.elvevio.android.trigalaxy1.UserCharacterHolder;
import de.elvevio.android.trigalaxy1.model.UserCharacter;
import de.elvevio.android.trigalaxy1.screen.Screen;
import de.elvevio.android.trigalaxy1.tools.LoginTokenProvider;
import de.elvevio.android.trigalaxy1.ui.UIManager;
import de.elvevio.android.trigalaxy1.webservice.UserProfileWebService;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.validator.routines.EmailValidator;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ResetPasswortDialog extends Screen {
    private Dialog d;
    private UserProfileWebService userProfileWebService = new UserProfileWebService();

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Get dialog text fields
            final String email = ResetPasswortDialog.this.getMailAddress();
            // The web call in checkAndSendPasswordMail runs in the background. The dialog closes
            // right away, and it closes even when the address was rejected.
            final boolean storeMail = isStoreMailAddress();

            // Send email
            executeInBackground(new Runnable() {
                public void run() {
                    checkAndSendPasswordMail(email, storeMail);
                }
            });

            // Dismiss dialog
            d.dismiss();
        }
    };
    private final Logger log = LoggerFactory.getLogger(getClass());

    public ResetPasswortDialog(MultiScreenActivity activity) {
        super(activity);
        String gfxSet = gameEngine.getShipFaction().toLowerCase();
        d = showDialogWithAnimation(R.layout.dlg_password_reset, R.anim.fold_down);
        d.findViewById(R.id.bg).setBackgroundDrawable(getDrawable("bg_frame_" + gfxSet));
        Drawable drawable = getDrawable("bg_panel_" + gfxSet + "_lr");
        // The footer panel is optional for a faction, so it is set only when a drawable is found.
        if (drawable != null) d.findViewById(R.id.footer_r).setBackgroundDrawable(drawable);

        updateUI();
    }

    @Override
    protected void updateUI() {
        // Only the posted runnable touches the views. The background step just hands work back
        // through the handler, so the views are filled after the constructor returns.
        executeInBackground(new Runnable() {
            public void run() {
                handler.post(new Runnable() {
                    public void run() {
                        updateUIInternal();
                    }
                });
            }
        });
    }

    protected void updateUIInternal() {
        //---~--- Get current user data --------------------------------------------------
        UserCharacter user = UserCharacterHolder.get();

        //---~--- Populate dialog with existing values (if any) ----------------------------
        if ((user != null) && StringUtils.isNotBlank(user.get("email"))) {
            EditText mailField = (EditText) d.findViewById(R.id.emailField);
            mailField.setText(user.get("email"));
        }

        Button sendButton = (Button) d.findViewById(R.id.sendResetPasswordButton);
        // The listener is attached inside the posted runnable, so the send button does nothing
        // until that runnable has run.
        sendButton.setOnClickListener(onClickListener);

        // Runs after the prefill so that every text view under the root gets the tint colour.
        setTextColorRecursive(d.findViewById(R.id.root), UIManager.getTintColor());
    }

    /**
     * Send password request email (after validating the mail address)
     *
     * @param mailAddress Mail address to send to
     * @param storeMail flag if mail address should be stored
     */
    public void checkAndSendPasswordMail(String mailAddress, boolean storeMail) {
        if (!validateMailAddress(mailAddress)) {

            //---~--- Issue error message ---------------------------------------------------
            showInfoUsingHandler(R.string.reset_password_invalid_address, 0, 0, 0, "");
        } else {

            //---~--- Get login token ----------------------------------------------------
            String loginToken = LoginTokenProvider.get(TrigalaxyApplication.getInstance().getApplicationContext());

            try {

                //---~--- Send email via web service
                boolean result = userProfileWebService.sendPasswordMail(loginToken, mailAddress, storeMail);
                // A false result and a ConnectivityException show the same message; a successful
                // send shows nothing.
                if (!result) {

                    //---~--- Issue error message ------------------------------------
                    showInfoUsingHandler(R.string.error_reset_password, 0, 0, 0, "");
                }
            } catch (ConnectivityException e) {
                log.error("Failed to trigger sending password-mail", e);
                showInfoUsingHandler(R.string.error_reset_password, 0, 0, 0, "");
            }
        }
    }

    /**
     * Validate a mail address
     *
     * @param mailAddress Mail address to validate
     * @return {@code true} if mail address is valid, {@code false} if not
     */
    public boolean validateMailAddress(String mailAddress) {
        // A blank or null address is rejected here, which is how an empty field ends up as the
        // invalid-address message.
        return EmailValidator.getInstance().isValid(mailAddress);
    }

    /**
     * Get mail address from dialog filed
     * @return Mail address (may be empty)
     */
    public String getMailAddress() {
        EditText mailField = (EditText) d.findViewById(R.id.emailField);
        // Surrounding whitespace is removed before validation. A field holding only spaces becomes
        // "".
        String mailAddress = StringUtils.strip(mailField.getText().toString());
        return mailAddress;
    }

    /**
     * Check if mail address should be stored based on checkbox
     * @return {@code true} if entered mail adress should be stored on server, {@code false} otherwise
     */
    public boolean isStoreMailAddress() {
        CheckBox storeMailCheckBox = (CheckBox) d.findViewById(R.id.storeAddressCheckbox);
        return storeMailCheckBox.isChecked();
    }

    public void dismiss() {
        d.dismiss();
    }
}
