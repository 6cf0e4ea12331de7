/*
 * Renders a sky view of star entries by angle. The camera's phi and theta select a 30 by 20 degree
 * window. Every angle is taken relative to the camera, wrapped into -180..180 and mapped linearly
 * onto the canvas width and height. Each frame draws a 10 degree grid, a Gaussian cloud of
 * background dots around the galactic centre entry, the entries with captions, and optionally a
 * central arrow turned toward a pointer target. setStars finds the centre and regenerates the
 * dots, and touch releases reuse the projection to find a tapped entry before calling
 * performClick.
 */
package de.elvevio.android.trigalaxy1.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import de.elvevio.android.trigalaxy1.HiddenSystemsHolder;
import de.elvevio.android.trigalaxy1.model.StarmapEntry;
import de.elvevio.android.trigalaxy1.model.Vector2;
import de.elvevio.android.trigalaxy1.ui.StarVisualizer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

public class StarmapView extends View {
	/**
	 * Half the visible field in degrees, giving 30 wide and 20 high. Only relative angles strictly
	 * inside these bounds are drawn or hit.
	 */
	public static final double CAM_ANGLE_HALF_WIDTH = 15.0;
	public static final double CAM_ANGLE_HALF_HEIGHT = 10.0;

	private static final int DEF_STAR_RADIUS = 10;

	/**
	 * Background dots are spread with a standard deviation of 90 degrees around the centre, so
	 * many fall outside the window at any time.
	 */
	private static final int DUMMY_STAR_COUNT = 2000;
	private static final float DUMMY_STAR_RADIUS = 2;

	private static final int TOUCH_STAR_THRESHOLD = 2;

	private float scale;

	private StarmapEntry touchedStar;

	private List<StarmapEntry> stars = Collections.emptyList();

	private float cameraPhi = 0;
	private float cameraTheta = 0;

	private List<Vector2> dummyStars = Collections.emptyList();
	/**
	 * Seeded once at construction, so the first generated background is the same on every run.
	 * Later regenerations continue the sequence and differ.
	 */
	private Random rnd = new Random(123);

	/**
	 * Galactic centre angles found in setStars, with phi in x and theta in y. They stay 0,0 if no
	 * entry carries that name.
	 */
	private Vector2 center = new Vector2(0, 0);
	private Typeface typeface;

	private int color = Color.WHITE;

	/**
	 * The arrow is shown by default and aims at the pointer target angles, which start at 0,0.
	 */
	private boolean showPointer = true;
	private float pointerTargetPhi = 0;
	private float pointerTargetTheta = 0;

	public StarmapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public StarmapView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		typeface = Typeface.MONOSPACE;
		scale = getResources().getDisplayMetrics().density;
	}

	private void createDummyStars() {
		dummyStars = new ArrayList<Vector2>();
		for (int i = 0; i < DUMMY_STAR_COUNT; i++) {
			dummyStars.add(new Vector2(rnd.nextGaussian() * 90 + center.x, rnd.nextGaussian() * 90 + center.y));
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(Color.BLACK);

		Paint paintStar = new Paint();
		paintStar.setAntiAlias(true);
		paintStar.setColor(Color.WHITE);
		paintStar.setStyle(Paint.Style.FILL);

		Paint paintGrid = new Paint();
		paintGrid.setAntiAlias(true);
		paintGrid.setColor(color);
		paintGrid.setStyle(Paint.Style.STROKE);
		paintGrid.setTextSize(scale * 13);
		paintGrid.setStrokeWidth(scale * 1);
		paintGrid.setTypeface(typeface);

		Paint paintCross = new Paint();
		paintCross.setAntiAlias(true);
		paintCross.setColor(Color.DKGRAY);
		paintCross.setStyle(Paint.Style.STROKE);
		paintCross.setStrokeWidth(scale * 6);

		Path markerPath = new Path();
		// triLen is 40 dp. The leader runs diagonally up-right and then horizontally to 2 *
		// triLen, and is offset to each star.
		float triLen = DEF_STAR_RADIUS * scale * 4;
		markerPath.moveTo(0, 0);
		markerPath.lineTo(triLen / 3, -triLen / 3);
		markerPath.lineTo(2 * triLen, -triLen / 3);

		Path crossPath = new Path();
		// The cross arms span plus or minus 20 dp on both diagonals.
		float hlen = DEF_STAR_RADIUS * scale * 2;
		crossPath.moveTo(-hlen, -hlen);
		crossPath.lineTo(hlen, hlen);
		crossPath.moveTo(hlen, -hlen);
		crossPath.lineTo(-hlen, hlen);

		// lines
		for (int gridPhi = -180; gridPhi < 180; gridPhi += 10) {
			// Wrapping makes lines across the ±180 seam visible. With camera phi 175 and grid
			// -180, the difference -355 becomes 5, so x = (1 + 5/15) * w / 2, which is 720 on a
			// 1080-wide canvas.
			double phiRel = gridPhi - cameraPhi;
			if (phiRel < -180)
				phiRel += 360;
			if (phiRel > 180)
				phiRel -= 360;
			if (Math.abs(phiRel) < CAM_ANGLE_HALF_WIDTH) {
				// Maps relative phi -15..15 linearly onto 0..width.
				int x = (int) Math.round(((1 + phiRel / CAM_ANGLE_HALF_WIDTH) * canvas.getWidth()) / 2);
				canvas.drawLine(x, 0, x, getHeight() - 1, paintGrid);
			}
		}

		// Horizontal lines at each 10 degrees of theta use the same wrap, mapped over the height
		// with the 10 degree half-height.
		for (int gridTheta = -180; gridTheta < 180; gridTheta += 10) {
			double thetaRel = gridTheta - cameraTheta;
			if (thetaRel < -180)
				thetaRel += 360;
			if (thetaRel > 180)
				thetaRel -= 360;
			if (Math.abs(thetaRel) < CAM_ANGLE_HALF_HEIGHT) {
				int y = (int) Math.round(((1 + thetaRel / CAM_ANGLE_HALF_HEIGHT) * canvas.getHeight()) / 2);
				canvas.drawLine(0, y, getWidth() - 1, y, paintGrid);
			}

		}

		// Each dot holds phi in x and theta in y, and is culled by the same window test as real
		// entries.
		for (Vector2 v : dummyStars) {
			double phiRel = v.x - cameraPhi;
			if (phiRel < -180)
				phiRel += 360;
			if (phiRel > 180)
				phiRel -= 360;
			double thetaRel = v.y - cameraTheta;
			if (thetaRel < -180)
				thetaRel += 360;
			if (thetaRel > 180)
				thetaRel -= 360;

			if (Math.abs(phiRel) < CAM_ANGLE_HALF_WIDTH && Math.abs(thetaRel) < CAM_ANGLE_HALF_HEIGHT) {
				int x = (int) Math.round(((1 + phiRel / CAM_ANGLE_HALF_WIDTH) * canvas.getWidth()) / 2);
				int y = (int) Math.round(((1 + thetaRel / CAM_ANGLE_HALF_HEIGHT) * canvas.getHeight()) / 2);
				// Set for every dot because paintStar is recoloured per classification further
				// down.
				paintStar.setColor(0xffffffee);
				canvas.drawCircle(x, y, DUMMY_STAR_RADIUS * scale, paintStar);
			}
		}

		// Locks on the list object, the same lock findTouchedStarAt takes.
		synchronized (stars) {
			for (StarmapEntry s : stars) {
				
				if(s.isHidden() && !HiddenSystemsHolder.isRevealed(s.getId())) {
					//we do not want to display this star
					continue;
				}
				
				double phiRel = s.getPhi() - cameraPhi;
				if (phiRel < -180)
					phiRel += 360;
				if (phiRel > 180)
					phiRel -= 360;
				double thetaRel = s.getTheta() - cameraTheta;
				if (thetaRel < -180)
					thetaRel += 360;
				if (thetaRel > 180)
					thetaRel -= 360;
				if (Math.abs(phiRel) < CAM_ANGLE_HALF_WIDTH && Math.abs(thetaRel) < CAM_ANGLE_HALF_HEIGHT) {
					int x = (int) Math.round(((1 + phiRel / CAM_ANGLE_HALF_WIDTH) * canvas.getWidth()) / 2);
					int y = (int) Math.round(((1 + thetaRel / CAM_ANGLE_HALF_HEIGHT) * canvas.getHeight()) / 2);
					String caption = s.getName();

					// A "#" entry is drawn as three concentric outlines at 10, 20 and 30 dp. A "?"
					// entry is a thick dark grey cross. Any other entry is a filled disc plus the
					// leader marker. All three get a caption.
					if ("#".equals(s.getClassification())) {
						canvas.drawCircle(x, y, 2 * DEF_STAR_RADIUS * scale, paintGrid);
						canvas.drawCircle(x, y, DEF_STAR_RADIUS * scale, paintGrid);
						canvas.drawCircle(x, y, 3 * DEF_STAR_RADIUS * scale, paintGrid);
					} else if ("?".equals(s.getClassification())) {
						// The template is copied before offsetting, so it stays at the origin for
						// the next entry.
						Path path = new Path();
						path.addPath(crossPath);
						path.offset(x, y);
						canvas.drawPath(path, paintCross);
					} else {
						float radius = scale*StarVisualizer.getPixelSize(s.getClassification())/DEF_STAR_RADIUS;
						paintStar.setColor(0xff000000|StarVisualizer.getColorForClassification(s.getClassification()));
						canvas.drawCircle(x, y, radius, paintStar);

						Path path = new Path();
						path.addPath(markerPath);
						path.offset(x, y);
						canvas.drawPath(path, paintGrid);
					}
					// The caption starts 20 dp right of and 20 dp above the centre, partway along
					// the leader.
					canvas.drawText(caption, x + triLen / 2, y - triLen / 2, paintGrid);

				}
			}
		}

		// pointer
		if (showPointer) {
			// Arrow outline pointing up (negative y), 48 dp wide at the head and 40 dp tall, built
			// around the origin.
			Path path = new Path();
			path.moveTo(-scale * 16, scale * 20);
			path.lineTo(-scale * 16, -scale * 10);
			path.lineTo(-scale * 24, -scale * 10);
			path.lineTo(0, -scale * 20);
			path.lineTo(scale * 24, -scale * 10);
			path.lineTo(scale * 16, -scale * 10);
			path.lineTo(scale * 16, scale * 20);
			path.close();

			// atan2 of camera minus target gives a direction in degrees, and subtracting 90 adapts
			// it to the upward-drawn arrow. Example: a target at larger phi and equal theta gives
			// atan2(0, negative) = 180, minus 90 = 90, a clockwise quarter turn on canvas, so the
			// arrow points right.
			float angle = (float) (Math.atan2(cameraTheta - pointerTargetTheta, cameraPhi - pointerTargetPhi) * 180 / Math.PI) - 90;
			// The translate and rotate are not restored. Drawing them last keeps them from moving
			// anything drawn earlier in this frame.
			canvas.translate(canvas.getWidth() / 2, canvas.getHeight() / 2);
			canvas.rotate(angle);
			canvas.drawPath(path, paintGrid);
		}

	};

	/**
	 * Always returns true to keep receiving the gesture. touchedStar becomes null on a miss, and
	 * performClick fires only on a hit.
	 */
	public boolean onTouchEvent(android.view.MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			touchedStar = findTouchedStarAt(event.getX(), event.getY());

			if (touchedStar != null) {
				performClick();
			}
		}
		return true;
	};

	/**
	 * Returns the first entry in list order whose projected centre lies within 40 dp of the touch,
	 * or null. "#" rings, unrevealed hidden entries and entries outside the window are never
	 * returned.
	 */
	private StarmapEntry findTouchedStarAt(float x, float y) {
		synchronized (stars) {
			for (StarmapEntry s : stars) {
				// ignore entries drawn as rings
				if ("#".equals(s.getClassification())) {
					continue;
				}
				
				if(s.isHidden() && !HiddenSystemsHolder.isRevealed(s.getId())) {
					//we do not want to display this star
					continue;
				}

				double phiRel = s.getPhi() - cameraPhi;
				if (phiRel < -180)
					phiRel += 360;
				if (phiRel > 180)
					phiRel -= 360;
				double thetaRel = s.getTheta() - cameraTheta;
				if (thetaRel < -180)
					thetaRel += 360;
				if (thetaRel > 180)
					thetaRel -= 360;
				if (Math.abs(phiRel) < CAM_ANGLE_HALF_WIDTH && Math.abs(thetaRel) < CAM_ANGLE_HALF_HEIGHT) {
					int sx = (int) Math.round(((1 + phiRel / CAM_ANGLE_HALF_WIDTH) * getWidth()) / 2);
					int sy = (int) Math.round(((1 + thetaRel / CAM_ANGLE_HALF_HEIGHT) * getHeight()) / 2);

					// Hit radius is 40 dp around the touch point.
					float radius = TOUCH_STAR_THRESHOLD * scale * 2 * DEF_STAR_RADIUS;

					if ((sx - x) * (sx - x) + (sy - y) * (sy - y) < (radius * radius)) {
						Log.d("TriGalaxy", "touched star " + s);
						return s;
					}
				}
			}
		}
		return null;
	}

	public StarmapEntry getTouchedStar() {
		return touchedStar;
	}

	/**
	 * Returns the live list that is also the draw lock.
	 */
	public List<StarmapEntry> getStars() {
		return stars;
	}

	/**
	 * The check compares references. Passing the same list object again keeps the centre and
	 * background dots, while a new list, even with equal contents, regenerates the dots. The
	 * centre moves only if the new list contains the named entry.
	 */
	public void setStars(List<StarmapEntry> stars) {
		if (this.stars != stars) {
			for (StarmapEntry s : stars) {
				if ("galactic_center".equalsIgnoreCase(s.getName())) {
					center.x = s.getPhi();
					center.y = s.getTheta();
					break;
				}
			}
			createDummyStars();
		}
		this.stars = stars;
	}

	/**
	 * Leaves the previous target unchanged when no entry is named galactic_center, ignoring case.
	 */
	public void setPointerToGalacticCenter() {
		if (stars != null) {
			for (StarmapEntry s : stars) {
				if ("galactic_center".equalsIgnoreCase(s.getName())) {
					pointerTargetPhi = s.getPhi();
					pointerTargetTheta = s.getTheta();
					break;
				}
			}
		}
	}

	/**
	 * A null entry leaves the previous target in place.
	 */
	public void setPointerTo(StarmapEntry s) {
		if (s != null) {
			pointerTargetPhi = s.getPhi();
			pointerTargetTheta = s.getTheta();
		}
	}

	public float getCameraPhi() {
		return cameraPhi;
	}

	/**
	 * Wraps by at most one 360 step, so inputs within -540..540 land in -180..180, and 190 becomes
	 * -170. Values farther out stay out of range.
	 */
	public void setCameraPhi(float cameraPhi) {
		if (cameraPhi > 180)
			cameraPhi -= 360;
		if (cameraPhi < -180)
			cameraPhi += 360;
		this.cameraPhi = cameraPhi;
	}

	public float getCameraTheta() {
		return cameraTheta;
	}

	/**
	 * Same single-step wrap for theta as for phi.
	 */
	public void setCameraTheta(float cameraTheta) {
		if (cameraTheta > 180)
			cameraTheta -= 360;
		if (cameraTheta < -180)
			cameraTheta += 360;
		this.cameraTheta = cameraTheta;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public int getColor() {
		return color;
	}



	public void setPointerTargetPhi(float pointerTargetPhi) {
		this.pointerTargetPhi = pointerTargetPhi;
	}

	public void setPointerTargetTheta(float pointerTargetTheta) {
		this.pointerTargetTheta = pointerTargetTheta;
	}

	public void setShowPointer(boolean showPointer) {
		this.showPointer = showPointer;
	}

}
