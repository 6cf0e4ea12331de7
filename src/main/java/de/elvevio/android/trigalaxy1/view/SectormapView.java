/*
 * Draws a flat sector map of star entries on black and reports which entry a finger was lifted on.
 * Each entry's 2D coordinate in a 1000 by 600 sector space is first moved inward by the margin. It
 * is then multiplied by per-axis factors that onSizeChanged derives from the view size. onDraw and
 * findTouchedStarAt use the same mapping, so hits line up with drawn positions. A touch release
 * stores the hit entry and calls performClick, after which listeners read it through
 * getTouchedStar. Labels are coloured by main-system, hidden and reach status, and the current
 * star gets an extra ring.
 */
package de.elvevio.android.trigalaxy1.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import de.elvevio.android.trigalaxy1.HiddenSystemsHolder;
import de.elvevio.android.trigalaxy1.NavigationSystem;
import de.elvevio.android.trigalaxy1.model.Star;
import de.elvevio.android.trigalaxy1.model.StarmapEntry;
import de.elvevio.android.trigalaxy1.ui.StarVisualizer;

import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SectormapView extends View {

	protected final Logger log = LoggerFactory.getLogger(getClass());

	private static final int DEF_STAR_RADIUS = 10;

	/**
	 * Sector coordinate space. The x clamp in getFixedCoordinates uses SECTOR_SIZE_X - margin as
	 * its bound, but the scale factors divide by the full size.
	 */
	private static final int SECTOR_SIZE_X = 1000;
	private static final int SECTOR_SIZE_Y = 600;

	/**
	 * Multiplier for the touch hit radius: 2 * scale * 2 * 10 gives 40 dp.
	 */
	private static final int TOUCH_STAR_THRESHOLD = 2;

	/**
	 * Pixels per sector unit, set by calculateScaleFactors. Both stay 0 until the first
	 * onSizeChanged, which maps every star onto the origin.
	 */
	private double xFactor;
	private double yFactor;
	
	private int width;
	private int height;
	
	/**
	 * Display density set in onAttachedToWindow. Text size, stroke width and radii are multiplied
	 * by it so they are in dp.
	 */
	private float scale;

	/**
	 * Only its id is used, to pick which drawn entry gets the highlight ring.
	 */
	private Star currentStar = Star.createDummy();
	private StarmapEntry touchedStar;

	/**
	 * The list object itself is the lock in onDraw and findTouchedStarAt, so code that changes it
	 * from another thread must synchronize on the same object.
	 */
	private List<StarmapEntry> stars = Collections.emptyList();
	private Typeface typeface;

	private int color = Color.WHITE;
	private int mainSystemColor = Color.YELLOW;
	private int outOfReachColor = Color.GRAY;
	private int hiddenStarColor = Color.MAGENTA;
	/**
	 * Pixel margin around the map. It both shrinks the scale factors and shifts near-edge
	 * coordinates inward in getFixedCoordinates.
	 */
	private int margin = 40;

	

	/**
	 * Labels of stars farther than this from NavigationSystem.calcDistanceTo are drawn grey. It
	 * starts at 0, so until setMaxDistance is called any ordinary star at a positive distance
	 * shows as out of reach.
	 */
	private float maxDistance;

	public SectormapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SectormapView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		this.width = w;
		this.height = h;
		calculateScaleFactors();
		super.onSizeChanged(w, h, oldw, oldh);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(Color.BLACK);
		
		// Base for the label offset: 2 * 10 * scale. Text starts triLen/2 right of and triLen/4
		// above the centre.
		float triLen = DEF_STAR_RADIUS * scale *2;
				
		// Paints are rebuilt every frame so they pick up the current scale and typeface.
		Paint paintStar = this.createPaintInformationForStars();
		Paint paintTextLines = this.createPaintInformationForTextAndLines();
		Paint paintOutOfReachText = this.createPaintInformationForTextAndLines();
		Paint paintMainSystemText = this.createPaintInformationForTextAndLines();
		Paint paintHiddenStarText = this.createPaintInformationForTextAndLines();
		
		paintOutOfReachText.setColor(this.outOfReachColor);
		paintMainSystemText.setColor(this.mainSystemColor);
		paintHiddenStarText.setColor(this.hiddenStarColor);

		synchronized (stars) {
			for (StarmapEntry s : stars) {
				
				// Hidden entries appear only once HiddenSystemsHolder reports them revealed. The
				// same filter in findTouchedStarAt keeps unrevealed stars from being tapped.
				if(s.isHidden() && !HiddenSystemsHolder.isRevealed(s.getId())) {
					//we do not want to display this star
					continue;
				}
				
				// Example with margin 40: x 20 becomes 60, and x 950 exceeds 920 so it becomes
				// 910. For y the bound is 600, so y 590 exceeds 560 and becomes 550.
				double rx = getFixedCoordinates(s.getxCoordinate2D(),(SECTOR_SIZE_X - margin));
				double ry = getFixedCoordinates(s.getyCoordinate2D(),SECTOR_SIZE_Y);
				// Example: a view 1080 px wide gives xFactor (1080 - 40) / 1000 = 1.04, so rx 910
				// lands at 946 px.
				int xc = (int) Math.round(xFactor * rx);
				int yc = (int) Math.round(yFactor * ry);
				// The pixel size from StarVisualizer is divided by 10 and then scaled by density.
				float radius = scale*StarVisualizer.getPixelSize(s.getClassification())/DEF_STAR_RADIUS;
				// Forces full alpha onto the classification colour.
				paintStar.setColor(0xff000000|StarVisualizer.getColorForClassification(s.getClassification()));
				// Positions beyond the view size are logged and skipped entirely, with neither a
				// disc nor a label drawn.
				if(Math.abs(xc) > width || Math.abs(yc) > height ) {
					log.error("Star is out of bounds: {}", s);
					log.info("Coord is out of bounds: {} {}", xc, yc);
					continue;
				}
				
				canvas.drawCircle(xc, yc, radius, paintStar);
				
				
				//check if we have to show other color
				if(s.isMainSystem()) {
					canvas.drawText(s.getName(), xc + (triLen/2), yc - (triLen/4), paintMainSystemText);
				} else if(s.isHidden()) {
					canvas.drawText(s.getName(), xc + (triLen/2), yc - (triLen/4), paintHiddenStarText);
				} else if(NavigationSystem.calcDistanceTo(s) > maxDistance) {
					canvas.drawText(s.getName(), xc + (triLen/2), yc - (triLen/4), paintOutOfReachText);
				} else {
					canvas.drawText(s.getName(), xc + (triLen/2), yc - (triLen/4), paintTextLines);
				}

				// The ring radius is the disc radius plus 10 px, and that 10 px is not
				// density-scaled. The stroke paint makes it an outline.
				if (s.getId() == currentStar.getId()) {
					canvas.drawCircle(xc, yc, DEF_STAR_RADIUS + radius, paintTextLines);
				}
			}
		}
	}

	/**
	 * Moves a coordinate that lies within the margin of either edge inward by the margin and
	 * leaves values in between unchanged. It does not clamp: -100 becomes -60.
	 */
	private int getFixedCoordinates(int coord, int sectorSize) {
		if(coord<margin) {
			coord += margin;
		} else if(coord > (sectorSize - margin)) {
			coord -= margin;
		}
		
		return coord;
	}


	/**
	 * Shared base for label and ring paints. onDraw recolours separate copies for each label
	 * category.
	 */
	protected Paint createPaintInformationForTextAndLines() {
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(color);
		paint.setStyle(Paint.Style.STROKE);
		paint.setTextSize(scale*12);
		paint.setStrokeWidth(scale * 1);
		paint.setTypeface(typeface);
		return paint;
	}

	protected Paint createPaintInformationForStars() {
		Paint paintStar = new Paint();
		paintStar.setAntiAlias(true);
		paintStar.setColor(Color.WHITE);
		paintStar.setStyle(Paint.Style.FILL);
		return paintStar;
	}
	
	/**
	 * Returns the first visible entry in list order whose mapped centre lies within 40 dp of the
	 * touch, or null. Overlapping stars resolve to the earliest one. Unlike onDraw, it does not
	 * skip positions outside the view.
	 */
	private StarmapEntry findTouchedStarAt(float x, float y) {
		log.info("Received touch-event at: {} x {}", x, y);
		synchronized (stars) {
			for (StarmapEntry s : stars) {
				
				if(s.isHidden() && !HiddenSystemsHolder.isRevealed(s.getId())) {
					//we do not want to display this star
					continue;
				}
				
				float radius = TOUCH_STAR_THRESHOLD * scale * 2 * DEF_STAR_RADIUS;

				double rx = getFixedCoordinates(s.getxCoordinate2D(),(SECTOR_SIZE_X - margin));
				double ry = getFixedCoordinates(s.getyCoordinate2D(),SECTOR_SIZE_Y);
				int xc = (int) Math.round(xFactor * rx); 
				int yc = (int) Math.round(yFactor * ry);
				
				if ((xc - x) * (xc - x) + (yc - y) * (yc - y) < radius * radius) {
					//we have found a touched star
					log.info("Star at {} x {} matches the received touch-coords", xc, yc);
					return s;
				}
			}
		}
		return null;
	}

	/**
	 * Always consumes the event so that ACTION_UP arrives. touchedStar is overwritten on every
	 * release, with null on a miss, but performClick fires only on a hit.
	 */
	public boolean onTouchEvent(android.view.MotionEvent event) {
		if (event.getAction() ==  MotionEvent.ACTION_UP) {
			touchedStar = findTouchedStarAt(event.getX(), event.getY());

			if (touchedStar != null) {
				performClick();
			}
		} 
		return true;
	};
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		typeface = Typeface.MONOSPACE;
		scale = getResources().getDisplayMetrics().density;
	}
	
	/**
	 * The view size minus the margin, divided by the sector size.
	 */
	private void calculateScaleFactors() {
		xFactor = (width-margin) / (double) SECTOR_SIZE_X;
		yFactor = (height-margin) / (double) SECTOR_SIZE_Y;
	}

	public StarmapEntry getTouchedStar() {
		return touchedStar;
	}

	/**
	 * Keeps the caller's list by reference, and that list becomes the draw lock. No redraw is
	 * triggered, so the caller must invalidate.
	 */
	public void setStars(List<StarmapEntry> stars) {
		this.stars = stars;
	}

	/**
	 * Changes which entry is ringed on the next draw. The caller must invalidate for the change to
	 * appear.
	 */
	public void setCurrentStar(Star currentStar, int sector) {
		this.currentStar = currentStar;
	}

	public void setMaxDistance(float maxDistance) {
		this.maxDistance = maxDistance;
	}
	
	
}
