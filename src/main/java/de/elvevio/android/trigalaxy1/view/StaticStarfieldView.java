/*
 * Paints a fixed field of small, randomly placed, pale dots on black. init reseeds the generator
 * and creates 100 dots inside the current view size, so the same seed and size reproduce the same
 * field. init has to run after layout, because spawnStar does nothing while width or height is
 * zero. onDraw only replays the stored dots, with radii scaled by density.
 */
package de.elvevio.android.trigalaxy1.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class StaticStarfieldView extends View {

	private Random rnd = new Random();
	private List<StarfieldStar> stars = new ArrayList<StarfieldStar>();

	private float scale;

	private static final int INITIAL_STARS = 100;
	private static final float STAR_RADIUS = 2;

	public StaticStarfieldView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public StaticStarfieldView(Context context) {
		super(context);
	}

	private void spawnStar() {
		if (getWidth() == 0 || getHeight() == 0)
			return;

		StarfieldStar s = new StarfieldStar();
		s.x = rnd.nextInt(getWidth());
		s.y = rnd.nextInt(getHeight());
		// Each channel is 200..255, giving near-white tints.
		s.color = Color.rgb(200 + rnd.nextInt(56), 200 + rnd.nextInt(56), 200 + rnd.nextInt(56));
		// Radius lies in 0..2 dp before density scaling.
		s.radius = STAR_RADIUS * rnd.nextFloat();

		stars.add(s);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		scale = getResources().getDisplayMetrics().density;
	}

	public void init(int seed) {
		rnd = new Random(seed);
		// Clearing first means a repeated init replaces the field rather than adding to it.
		stars.clear();
		for (int i = 0; i < INITIAL_STARS; i++) {
			spawnStar();
		}
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(Color.BLACK);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL);
		synchronized (stars) {

			for (StarfieldStar s : stars) {

				paint.setColor(s.color);
				canvas.drawCircle(s.x, s.y, s.radius * scale, paint);

			}
		}

	}

	private class StarfieldStar {
		public int x;
		public int y;
		public int color;
		public float radius;

	}

}
