/*
 * Static helpers shared by the visualizers: resource lookups by name, downsampled decoding,
 * mirroring and background loading of a drawable into an ImageView. For loading,
 * fillImageViewDynamic waits for the pre-draw pass to learn the view's size and asks
 * cancelPotentialWork whether to start. It then puts an AsyncDrawable that weakly holds the new
 * BitmapWorkerTask into the view, where later calls find the task to skip or cancel it.
 */
package de.elvevio.android.trigalaxy1.ui;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import de.elvevio.android.trigalaxy1.TrigalaxyApplication;

import java.lang.ref.WeakReference;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BaseVisualizer {
	private final static Logger log = LoggerFactory.getLogger(BaseVisualizer.class);

	/**
	 * Placeholder set on the view while its task runs; the weak reference lets the task be
	 * collected, after which getBitmapWorkerTask returns null.
	 */
	static class AsyncDrawable extends BitmapDrawable {
		private final WeakReference<BitmapWorkerTask> bitmapWorkerTaskReference;

		public AsyncDrawable(Resources res, Bitmap bitmap,
				BitmapWorkerTask bitmapWorkerTask) {
			super(res, bitmap);
			bitmapWorkerTaskReference = new WeakReference<BitmapWorkerTask>(bitmapWorkerTask);
		}

		public BitmapWorkerTask getBitmapWorkerTask() {
			return bitmapWorkerTaskReference.get();
		}
	}

	public static void fillImageViewDynamic(final ImageView imgView, final int resourceDrawableId) {
		log.debug("fillImageViewDynamic for res {}",resourceDrawableId);
		imgView.setImageBitmap(null);
		
		ViewTreeObserver vto = imgView.getViewTreeObserver();
		// Measured width and height are only known after layout, so the work waits for the first
		// pre-draw callback.
		vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				int finalHeight = imgView.getMeasuredHeight();
				int finalWidth = imgView.getMeasuredWidth();

				log.debug("Try to execute BitmapWorkerTask for res {}",
						resourceDrawableId);
				if (cancelPotentialWork(resourceDrawableId, imgView)) {

					BitmapWorkerTask bwt = new BitmapWorkerTask(imgView);
					Resources res = TrigalaxyApplication.getInstance()
							.getContext().getResources();
					AsyncDrawable asyncDrawable = new AsyncDrawable(res, null,
							bwt);
					// The placeholder goes in before execute so that a later call for this view
					// sees the running task.
					imgView.setImageDrawable(asyncDrawable);
					bwt.execute(resourceDrawableId, finalWidth, finalHeight);
				}
				imgView.getViewTreeObserver().removeOnPreDrawListener(this);

				return true;
			}
		});

	}

	/**
	 * Returns true when new work should start: no task is attached, or the attached task loads
	 * another id and has just been cancelled; returns false when the same id is already loading.
	 */
	public static boolean cancelPotentialWork(int data, ImageView imageView) {
		boolean result = true;
		final BitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask(imageView);

		if (bitmapWorkerTask != null) {
			final int bitmapData = bitmapWorkerTask.getResourceId();
			if (bitmapData != data) {
				// Cancel previous task
				bitmapWorkerTask.cancel(true);
			} else {
				// The same work is already in progress
				result = false;
			}
		}
		// No task associated with the ImageView, or an existing task was
		// cancelled
		return result;
	}

	private static BitmapWorkerTask getBitmapWorkerTask(ImageView imageView) {
		if (imageView != null) {
			final Drawable drawable = imageView.getDrawable();
			if (drawable instanceof AsyncDrawable) {
				final AsyncDrawable asyncDrawable = (AsyncDrawable) drawable;
				return asyncDrawable.getBitmapWorkerTask();
			}
		}
		return null;
	}

	public static String getResString(int id) {
		return TrigalaxyApplication.getInstance().getApplicationContext()
				.getResources().getString(id);
	}

	/**
	 * Resource names cannot contain '-', so hyphens become underscores for the lookup; when
	 * nothing matches, the name comes back unchanged, which findTextInternal uses to detect a
	 * missing string.
	 */
	public static String getString(String name) {
		int res = TrigalaxyApplication
				.getInstance()
				.getApplicationContext()
				.getResources()
				.getIdentifier(name.replace('-', '_'), "string",
						TrigalaxyApplication.getInstance().getPackageName());
		if (res == 0) {
			Log.d("TriGalaxy", "no string found for ID " + name);
		} else {
			name = getResString(res);
		}
		return name;
	}

	/**
	 * Decodes in two passes: the first only fills outWidth and outHeight, which set the sample
	 * size for the real decode; returns null if the resource id is unknown.
	 */
	public static Bitmap decodeSampledBitmapFromResource(Resources res,
			int resId, int reqWidth, int reqHeight) {

		// First decode with inJustDecodeBounds=true to check dimensions
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		try
		{
			BitmapFactory.decodeResource(res, resId, options);
		}
		catch (Resources.NotFoundException e)
		{
			log.error("Unable to find resource for id "+resId,e);
			return null;
		}

		// Calculate inSampleSize
		options.inSampleSize = calculateInSampleSize(options, reqWidth,
				reqHeight);

		// Decode bitmap with inSampleSize set
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeResource(res, resId, options);
	}

	/**
	 * Divides the shorter side by its requested size and rounds: 800x400 asked for at 100x100
	 * gives round(400/100) = 4, while 120x120 at 100x100 gives round(1.2) = 1.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options,
			int reqWidth, int reqHeight) {
		// Raw height and width of image
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		if (height > reqHeight || width > reqWidth) {
			if (width > height) {
				inSampleSize = Math.round((float) height / (float) reqHeight);
			} else {
				inSampleSize = Math.round((float) width / (float) reqWidth);
			}
		}
		return inSampleSize;
	}

	public static int getDrawableId(String type) {
		return TrigalaxyApplication
				.getInstance()
				.getContext()
				.getResources()
				.getIdentifier(convertKeyString(type), "drawable",
						TrigalaxyApplication.getInstance().getPackageName());
	}

	/**
	 * For example "Gas Giant" becomes gas_giant.
	 */
	public static String convertKeyString(String string) {
		return string.toLowerCase().replace("-", "_").replace(" ", "_");
	}

	public static Bitmap mirrorBitmap(Bitmap b) {
		Matrix m = new Matrix();
		m.preScale(-1, 1);
		Bitmap dst = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(),
				m, false);
		return dst;
	}
}
