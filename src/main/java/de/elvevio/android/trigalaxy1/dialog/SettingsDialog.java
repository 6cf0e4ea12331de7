/*
 * Shows the settings dialog and handles taps on its three controls: one opens a web page through
 * the activity, one starts a chooser for a plain-text mail with the current user's name and ID,
 * and one stores the sound checkbox state as the sound setting.
 */
package de.elvevio.android.trigalaxy1.dialog;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

import de.elvevio.android.trigalaxy1.MultiScreenActivity;
import de.elvevio.android.trigalaxy1.R;
import de.elvevio.android.trigalaxy1.UserCharacterHolder;
import de.elvevio.android.trigalaxy1.screen.Screen;

public class SettingsDialog extends Screen implements View.OnClickListener {

	private Dialog d;

	public SettingsDialog(MultiScreenActivity activity) {
		super(activity);
		d = showDialogWithAnimation(R.layout.dlg_settings,R.anim.fold_down);
		d.findViewById(R.id.enter).setOnClickListener(this);
		d.findViewById(R.id.write).setOnClickListener(this);
		d.findViewById(R.id.sound).setOnClickListener(this);
		((CheckBox)d.findViewById(R.id.sound)).setChecked(isSoundOn());
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.enter) {
			activity.showUrl("http://game.example");
		}
		if (v.getId() == R.id.write) {
			Intent emailIntent = new Intent(Intent.ACTION_SEND);
			emailIntent.setType("text/plain");
			emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{"support@developer.example"});
			
			emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "TriGalaxy Feedback");
		
			// Placeholders are filled with replace, so a user named Ann with ID 7 yields
			// "Username: Ann (ID 7)\r\n".
			String s = "Username: $s (ID $i)\r\n";
			s = s.replace("$s", UserCharacterHolder.get().getName());
			s = s.replace("$i", Integer.toString(UserCharacterHolder.get().getId()));
			
			emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, s);

			activity.startActivity(Intent.createChooser(emailIntent, "Send mail..."));
		}
		if (v.getId()==R.id.sound) {
			// The checkbox has already toggled when onClick runs, so isChecked gives the new
			// state.
			boolean b = ((CheckBox)d.findViewById(R.id.sound)).isChecked();
			setSoundOn(b);
		}
	}

}
