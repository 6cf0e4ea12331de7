/*
 * Runs a first-person walk through a generated corridor. A seeded generator builds a list of
 * sections, each opening left, right or both ways, with a final section that ends the corridor.
 * The player moves along it with arrow views. currentPos holds the side (x: -1, 0 or 1) and the
 * section index (y). canMoveRelative decides which arrows show, and moveRelative fades the root
 * out, then redraws or, once y drops below 0, leaves via back(). prepare, initCorridor and a set
 * currentPos are all needed before a section can be shown.
 */
package de.elvevio.android.trigalaxy1.screen;

import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import de.elvevio.android.trigalaxy1.MultiScreenActivity;
import de.elvevio.android.trigalaxy1.R;
import de.elvevio.android.trigalaxy1.SimpleAnimationListener;
import de.elvevio.android.trigalaxy1.model.Vector2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.math.random.MersenneTwister;

public class LabyrinthScreen extends RPGScreen {

	/**
	 * CS_DEADEND only appears as the final section. Each side opening leads to a one-step dead
	 * end.
	 */
	protected enum CorridorSectionType {
		CS_LEFT, CS_RIGHT, CS_BOTH, CS_DEADEND
	}
	protected List<CorridorSectionType> corridor = Collections.emptyList();
	protected String bgImageBase;
	/**
	 * x is the side branch, with 0 for the main corridor, and y is the index into corridor. Both
	 * are rounded when used for lookups.
	 */
	protected Vector2 currentPos;
	protected MersenneTwister rnd;
	private boolean blocked;
	private String faction;

	public LabyrinthScreen(MultiScreenActivity a) {
		super(a);
	}

	protected void prepare(String base, String _faction) {
		bgImageBase = base;
		faction = _faction.toLowerCase();
		bindOnClickListener(R.id.arrow_down);
		bindOnClickListener(R.id.arrow_up);
		bindOnClickListener(R.id.arrow_left);
		bindOnClickListener(R.id.arrow_right);
	}

	/**
	 * The same look always yields the same corridor. The segment count is minSegments plus look
	 * modulo the range size. For example, look 7, min 3, max 5 gives 3 + 7 % 3 = 4: three random
	 * sections and the dead end. For a non-negative look the count stays within min to max.
	 */
	protected void initCorridor(int look, int minSegments, int maxSegments) {
		rnd = new MersenneTwister(look);
		corridor = new ArrayList<CorridorSectionType>();
		int segments = minSegments + look % (maxSegments + 1 - minSegments);
		for (int i = 0; i < segments - 1; i++) {
			corridor.add(createCorridorSegment(rnd));
		}
		corridor.add(CorridorSectionType.CS_DEADEND);
	}

	/**
	 * Draws random positions until one is a dead end. The last section with x 0 always is one, so
	 * the loop ends. The result depends on the state of the generator passed in.
	 */
	protected Vector2 calcDeadendPosition(MersenneTwister rnd) {
		int posZ, posX;
		do {
			posZ = rnd.nextInt(corridor.size());
			if (rnd.nextBoolean()) {
				posX = -1;
			} else {
				posX = 1;
			}
			if (posZ == corridor.size() - 1) {
				posX = 0;
			}
		} while (!isDeadend(posX, posZ));
		return new Vector2(posX, posZ);
	}

	/**
	 * && binds tighter than ||, so a spot is a dead end in three cases: the main corridor at the
	 * final section, the left branch of a LEFT or BOTH section, or the right branch of a RIGHT or
	 * BOTH section.
	 */
	protected boolean isDeadend(int posX, int posZ) {
		return corridor.get(posZ) == CorridorSectionType.CS_DEADEND && posX == 0
				|| (corridor.get(posZ) == CorridorSectionType.CS_LEFT || corridor
						.get(posZ) == CorridorSectionType.CS_BOTH)
				&& posX == -1
				|| (corridor.get(posZ) == CorridorSectionType.CS_RIGHT || corridor
						.get(posZ) == CorridorSectionType.CS_BOTH) && posX == 1;
	}

	private CorridorSectionType createCorridorSegment(MersenneTwister rnd) {
		CorridorSectionType type = null;
		// nextInt(3) yields 0 to 2, so each of the three open types has an equal chance. The null
		// start value is never returned.
		switch (rnd.nextInt(3)) {
		case 0:
			type = CorridorSectionType.CS_LEFT;
			break;
		case 1:
			type = CorridorSectionType.CS_RIGHT;
			break;
		case 2:
			type = CorridorSectionType.CS_BOTH;
			break;
		}
		return type;
	}

	protected boolean canMoveRelative(int x, int z) {
		boolean allowed = true;
		// Inside a side branch, only stepping back (0, -1) is allowed.
		if (currentPos.x != 0.0f) {
			if (z != -1)
				allowed = false;
			if (x != 0)
				allowed = false;
		} else {
			CorridorSectionType t = corridor
					.get(Math.round(currentPos.y));
			// At the end section, only back is allowed. Elsewhere, a move that is neither one of
			// the section's side openings nor forward (0, 1) is cut down to back. Example: in a
			// LEFT section, (1, 0) matches neither, so it is refused.
			if (t == CorridorSectionType.CS_DEADEND) {
				if (z != -1)
					allowed = false;
				if (x != 0)
					allowed = false;
			} else if (t == CorridorSectionType.CS_BOTH
					&& (z != 0 || (x != -1 && x != 1))
					&& (z != 1 || x != 0)
					|| t == CorridorSectionType.CS_LEFT
					&& (z != 0 || x != -1)
					&& (z != 1 || x != 0)
					|| t == CorridorSectionType.CS_RIGHT
					&& (z != 0 || x != 1)
					&& (z != 1 || x != 0)) {
				if (z != -1)
					allowed = false;
				if (x != 0)
					allowed = false;
			}
		}
		return allowed;
	}

	/**
	 * In a branch, the move always returns to x 0 at the same section, whatever x and z were
	 * passed. Otherwise the offsets are added; back from section 0 sets y to -1, which the
	 * fade-out listener turns into back().
	 */
	protected void moveRelative(int x, int z) {

		if (currentPos.x != 0.0f) {
			currentPos.x = 0.0f;
		} else {
			currentPos.y += z;
			currentPos.x += x;
		}
		Animation a = AnimationUtils.loadAnimation(activity, R.anim.fade_out);
		activity.findViewById(R.id.root).startAnimation(a);
		a.setAnimationListener( new SimpleAnimationListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
				if (currentPos.y >= 0) {
					showCurrentSection();
				} else {
					back();
				}
			}
		});
		blocked = false;
	}

	protected void showCurrentSection() {
		Log.d("TriGalaxy", "current pos=" + currentPos.x + "/" + currentPos.y);

		// Example: base "lab" and faction "north" at a BOTH section give the image name
		// "lab_north_both". A side branch or the final section uses "deadend".
		String imgPostfix = "";
		if (isDeadend(Math.round(currentPos.x), Math.round(currentPos.y)))
			imgPostfix = "deadend";
		else {
			CorridorSectionType t = corridor
					.get(Math.round(currentPos.y));
			if (t == CorridorSectionType.CS_BOTH)
				imgPostfix = "both";
			else if (t == CorridorSectionType.CS_LEFT)
				imgPostfix = "left";
			else if (t == CorridorSectionType.CS_RIGHT)
				imgPostfix = "right";
		}

		fillImageView(R.id.bg, bgImageBase + "_" + faction + "_" + imgPostfix);

		// Old arrow animations are cleared before visibility is set. The down arrow is always
		// shown, because stepping back is always allowed.
		stopAnimation(R.id.arrow_up);
		stopAnimation(R.id.arrow_left);
		stopAnimation(R.id.arrow_right);
		stopAnimation(R.id.arrow_down);

		if (canMoveRelative(0, 1))
			showView(R.id.arrow_up);
		else
			hideView(R.id.arrow_up);
		if (canMoveRelative(-1, 0))
			showView(R.id.arrow_left);
		else
			hideView(R.id.arrow_left);
		if (canMoveRelative(1, 0))
			showView(R.id.arrow_right);
		else
			hideView(R.id.arrow_right);
		showView(R.id.arrow_down);

		startAnimation(R.id.arrow_down, R.anim.pump_size);
		
		blocked = false;
		startAnimation(R.id.root, R.anim.fade_in);
	}

	@Override
	public void onClick(final View v) {
		// blocked drops clicks while a button animation runs, so one move is not applied twice.
		// Once y is -1 the player is leaving, so no click moves any more. super.onClick still runs
		// for every click.
		if (!blocked && currentPos.y >= 0) {
			blocked = true;
			playButtonAnimThenRun(v, new Runnable() {
				@Override
				public void run() {
					// Each arrow maps to one offset. A move its section does not allow is ignored,
					// and blocked is released either way.
					if (v.getId() == R.id.arrow_down && canMoveRelative(0, -1))
						moveRelative(0, -1);
					if (v.getId() == R.id.arrow_up && canMoveRelative(0, 1))
						moveRelative(0, 1);
					if (v.getId() == R.id.arrow_left && canMoveRelative(-1, 0))
						moveRelative(-1, 0);
					if (v.getId() == R.id.arrow_right && canMoveRelative(1, 0))
						moveRelative(1, 0);
					blocked = false;
				}
			});
		}
		super.onClick(v);
	}

	public String getFaction() {
		return faction;
	}
}
