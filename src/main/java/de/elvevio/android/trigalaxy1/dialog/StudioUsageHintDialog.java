/*
 * Shows a hint dialog whose OK button dismisses it; callers may replace the message with setText
 * after construction. The constructor must create the listener before binding it, because
 * bindOkListener attaches whatever okListener holds at that moment.
 */
package de.elvevio.android.trigalaxy1.dialog;

import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import de.elvevio.android.trigalaxy1.MultiScreenActivity;
import de.elvevio.android.trigalaxy1.R;
import de.elvevio.android.trigalaxy1.screen.Screen;

public class StudioUsageHintDialog extends Screen {

	private Dialog dialog;
	private View.OnClickListener okListener;

	public StudioUsageHintDialog(MultiScreenActivity activity) {
		super(activity);
		dialog = showDialogWithAnimation(R.layout.dlg_studio_usage_hint, R.anim.fold_down);
		createOkListener();
		bindOkListener();
	}


	/**
	 * The argument is a string resource ID, passed to TextView.setText(int).
	 */
	public void setText(int id) {
		TextView tv = (TextView) dialog.findViewById(R.id.text);
		tv.setText(id);
				
	}

	private void createOkListener() {
		this.okListener = new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		};
	}

	private void bindOkListener() {
		Button okButton = (Button) dialog.findViewById(R.id.ok);
		okButton.setOnClickListener(okListener);
	}
	


}
