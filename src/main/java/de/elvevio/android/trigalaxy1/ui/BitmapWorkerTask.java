package de.elvevio.android.trigalaxy1.ui;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import de.elvevio.android.trigalaxy1.TrigalaxyApplication;

import java.lang.ref.WeakReference;

/**
 * Decodes a drawable resource, scaled down to the view's size, off the UI thread and shows it in the
 * image view unless another task has taken the view over meanwhile. Parameters: resource id, width,
 * height.
 */
public class BitmapWorkerTask extends AsyncTask<Integer, Void, Bitmap> {

	private final WeakReference<ImageView> imageViewReference;

	private int resourceId = 0;

	public BitmapWorkerTask(ImageView imageView) {
		imageViewReference = new WeakReference<ImageView>(imageView);
	}

	public int getResourceId() {
		return resourceId;
	}

	@Override
	protected Bitmap doInBackground(Integer... params) {
		resourceId = params[0];
		return BaseVisualizer.decodeSampledBitmapFromResource(TrigalaxyApplication.getInstance().getContext()
				.getResources(), params[0], params[1], params[2]);
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		if (isCancelled()) {
			return;
		}
		ImageView imageView = imageViewReference.get();
		if (imageView != null && bitmap != null) {
			Drawable d = imageView.getDrawable();
			if (d instanceof BaseVisualizer.AsyncDrawable && ((BaseVisualizer.AsyncDrawable) d).getBitmapWorkerTask() == this) {
				imageView.setImageBitmap(bitmap);
			}
		}
	}
}
