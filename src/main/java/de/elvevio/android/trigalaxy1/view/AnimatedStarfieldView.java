/*
 * Draws a black background with up to maxStars small, near-white dots moving in one of seven
 * patterns. A background thread loops about every 40 ms. It seeds the field once the view has a
 * size, advances and removes stars while the view is shown, and posts invalidate through the
 * Handler so onDraw repaints on the UI thread. The stars list is the shared state, and both the
 * loop and onDraw lock on it before touching it. Attaching starts a thread, while detaching or a
 * non-visible display hint stops it by clearing moving.
 */
package de.elvevio.android.trigalaxy1.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import static de.elvevio.android.trigalaxy1.view.AnimatedStarfieldView.MovementMethod.*;

/**
 * an animated starfield background
 */
public class AnimatedStarfieldView extends View {

    /**
     * MOVEMENT_3D radiates from the centre and speeds up; the two diagonal methods cross the view
     * fast; the four remaining methods move stars 2 px per step along one axis.
     */
    public enum MovementMethod {
        MOVEMENT_3D,
        MOVEMENT_RT_TO_LB,
        MOVEMENT_LB_TO_RT,
        MOVEMENT_R_TO_L,
        MOVEMENT_L_TO_R,
        MOVEMENT_T_TO_B,
        MOVEMENT_B_TO_T
    }
    /**
     * Position in view pixels and velocity in pixels per step; radius is in unscaled units and is
     * multiplied by scale when drawn.
     */
    private class StarfieldStar {
        public float x;
        public float y;
        public int color;
        public float vx;
        public float vy;
        public float radius;
    }
    private static final float STAR_RADIUS = 2f;
    /**
     * Number of seeding iterations in init; each spawns one star, and for 3D and diagonal movement
     * also advances all stars once, so the field starts already spread out.
     */
    private static final int INITIAL_MOVE_STEPS = 200;
    private Thread backgroundthread = null;
    /**
     * Upper bound on live stars; spawnStar adds nothing once the list holds this many.
     */
    private int maxStars = 100;
    /**
     * Display density, set on attach, by which star radii are multiplied in onDraw.
     */
    private float scale;
    /**
     * Created along with the view, so invalidate calls posted from the background loop run on the
     * looper of the thread that built the view.
     */
    private Handler h = new Handler();
    private Random rnd = new Random();
    private boolean moving = true;
    private MovementMethod movementMethod = MOVEMENT_3D;
    private List<StarfieldStar> stars = new ArrayList<StarfieldStar>();

    /**
     * Runs on the background thread until moving becomes false or a newer thread replaces it. It
     * then clears backgroundthread unless a newer thread holds it.
     */
    private Runnable moveStars = new Runnable() {

        @Override
        public void run() {
            try {
                Log.d("starfield","starting");

                while (moving && backgroundthread == Thread.currentThread()) {
                    synchronized (stars) {
                        // An empty list is seeded again, including after every star has left the
                        // view, but only once layout has given the view a non-zero size.
                        if (stars.size() == 0) {
                            if (AnimatedStarfieldView.this.getWidth() != 0 && AnimatedStarfieldView.this.getHeight() != 0) {
                                init();
                            }
                        } else if (AnimatedStarfieldView.this.isShown()) {
                            processStars();
                        }
                    }
                    h.post(new Runnable() {
                        public void run() {
                            AnimatedStarfieldView.this.invalidate();
                        }
                    });
                    try {
                        // A 40 ms pause gives about 25 steps per second; an interrupt is ignored
                        // and the loop condition is simply checked again.
                        Thread.sleep(40);
                    } catch (InterruptedException ex) {
                    }
                }
                Log.d("starfield","stopped");
            } catch (Exception e) {
                Log.e("starfield","error",e);
            }
            if (backgroundthread == Thread.currentThread()) {
                backgroundthread = null;
            }
        }

        private void init() {
            Log.d("starfield","creating initial starfield");
            for (int i=0; i<INITIAL_MOVE_STEPS; i++) {
                spawnStar(true);
                // Straight-line methods already place initial stars at random across the view, so
                // they need no moves; 3D stars all start at the centre and diagonal stars at the
                // edges, so each iteration also moves them to spread them out.
                if (movementMethod!= MOVEMENT_L_TO_R && movementMethod!=MOVEMENT_R_TO_L && movementMethod!=MOVEMENT_B_TO_T && movementMethod!=MOVEMENT_T_TO_B) {
                    processStars();
                }
            }
        }
    };

    public AnimatedStarfieldView(Context context) {
        super(context);
    }

    public AnimatedStarfieldView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Called only with the stars lock held. Stars are removed through the iterator so that removal
     * is allowed while looping. Exactly one movement branch applies per star.
     */
    private void processStars() {
        for (Iterator<StarfieldStar> i = stars.iterator();i.hasNext();) {
            StarfieldStar s = i.next();
            if (movementMethod == MOVEMENT_3D) {
                s.x += s.vx;
                s.y += s.vy;
                if (s.x<0 || s.x>=getWidth() || s.y<0 || s.y>getHeight()) {
                    i.remove();
                } else {
                    // Each 3D step multiplies velocity by 1.1, so a star starting at vx 1.0 moves
                    // about 2.59 px per step after 10 steps.
                    s.vx *= 1.1;
                    s.vy *= 1.1;
                }
            }
            if (movementMethod == MOVEMENT_RT_TO_LB || movementMethod == MOVEMENT_LB_TO_RT) {
                s.x += s.vx;
                s.y += s.vy;
                // For diagonal movement, only the x bounds decide removal.
                if (s.x < 0 || s.x >= getWidth()) {
                    i.remove();
                }
            }
            if (movementMethod == MOVEMENT_L_TO_R || movementMethod == MOVEMENT_R_TO_L) {
                s.x += s.vx;
                if (s.x<0 || s.x>=getWidth()) {
                    i.remove();
                }
            }
            if (movementMethod == MOVEMENT_T_TO_B || movementMethod == MOVEMENT_B_TO_T) {
                s.y += s.vy;
                if (s.y<0 || s.y>=getHeight()) {
                    i.remove();
                }
            }
        }
        // Refills one eighth of the shortfall per step using integer division: with maxStars 100
        // and 60 live stars, 5 are added. A shortfall under 8 adds none.
        int newStars = (maxStars - stars.size()) / 8;
        for (int i=0; i<newStars; i++) {
            spawnStar(false);
        }
    }

    /**
     * False ends the running loop; true alone does not start a thread.
     */
    public void setMoving(boolean moving) {
        this.moving = moving;
    }

    private void spawnStar(boolean initial) {
        // Before layout, width or height is 0, and rnd.nextInt(0) below would throw
        // IllegalArgumentException, so the guard also skips spawning then.
        if (stars.size()<maxStars && getWidth()!=0 && getHeight()!=0) {
            StarfieldStar s = new StarfieldStar();

            if (movementMethod == MOVEMENT_3D) {
                s.x = getWidth()/2;
                s.y = getHeight()/2;
                // 3D velocity starts with vx in [-1.5, 1.5) and vy in [-1, 1) pixels per step,
                // pointing outward from the centre.
                s.vx = rnd.nextFloat()*3f - 1.5f;
                s.vy = rnd.nextFloat()*2f - 1.0f;
            }

            if (movementMethod== MOVEMENT_RT_TO_LB) {
                // A star enters at random along the top edge or the right edge, then moves left by
                // 30 to 35 and down by 22 to 26 pixels per step.
                if (rnd.nextBoolean()) {
                    s.x = rnd.nextInt(getWidth());
                    s.y = 0;
                } else {
                    s.x = getWidth()-1;
                    s.y = rnd.nextInt(getHeight());
                }
                s.vx = -30-rnd.nextFloat()*5f;
                s.vy = 22+rnd.nextFloat()*4f;
            }

            if (movementMethod== MOVEMENT_LB_TO_RT) {
                if (rnd.nextBoolean()) {
                    s.x = rnd.nextInt(getWidth());
                    s.y = getHeight()-1;
                } else {
                    s.x = 0;
                    s.y = rnd.nextInt(getHeight());
                }
                s.vx = 30+rnd.nextFloat()*5f;
                s.vy = -22-rnd.nextFloat()*4f;
            }

            if (movementMethod== MOVEMENT_L_TO_R) {
                // Initial stars are spread across the width; later ones enter at the left edge.
                s.x = initial?rnd.nextInt(getWidth()):0;
                s.y = rnd.nextInt(getHeight());
                s.vx = 2;
                s.vy = 0;
            }

            if (movementMethod== MOVEMENT_R_TO_L) {
                s.x = initial?rnd.nextInt(getWidth()):getWidth()-1;
                s.y = rnd.nextInt(getHeight());
                s.vx = -2;
                s.vy = 0;
            }

            if (movementMethod== MOVEMENT_T_TO_B) {
                s.y = initial?rnd.nextInt(getHeight()):0;
                s.x = rnd.nextInt(getWidth());
                s.vx = 0;
                s.vy = 2;
            }

            if (movementMethod== MOVEMENT_B_TO_T) {
                s.y = initial?rnd.nextInt(getHeight()):getHeight()-1;
                s.x = rnd.nextInt(getWidth());
                s.vx = 0;
                s.vy = -2;
            }
            // Each channel is 200 to 255, so every star is close to white.
            s.color = Color.rgb(rnd.nextInt(56)+200, rnd.nextInt(56)+200, rnd.nextInt(56)+200);
            // Radius lies in [0, 2) before density scaling.
            s.radius = rnd.nextFloat()*STAR_RADIUS;
            stars.add(s);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.BLACK);
        Paint p = new Paint();
        p.setAntiAlias(true);
        p.setStyle(Paint.Style.FILL);
        // Locking here keeps the background loop from changing the list while it is being drawn.
        synchronized (stars) {
            for (Iterator<StarfieldStar> i = stars.iterator(); i.hasNext(); ) {
                StarfieldStar s = i.next();
                p.setColor(s.color);
                canvas.drawCircle(s.x, s.y, s.radius * scale, p);
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        Log.d("starfield","attached");
        moving = true;
        scale = getResources().getDisplayMetrics().density;
        // A new thread starts on every attach. onDetachedFromWindow only clears moving; an old
        // loop ends within about one 40 ms sleep, also when this new thread replaces it.
        backgroundthread =  new Thread(moveStars);
        backgroundthread.setPriority(Thread.MIN_PRIORITY);
        backgroundthread.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        Log.d("starfield","detached");
        // Only clears the flag; the thread leaves its loop at its next check.
        moving = false;
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDisplayHint(int hint) {
        // Any hint other than VISIBLE ends the background loop; a VISIBLE hint after that starts a
        // new thread.
        boolean stopped = !moving;
        // A thread is started only when the loop was stopped, so a VISIBLE hint while it is
        // already running starts no second thread.
        moving = hint==View.VISIBLE;
        if (moving && stopped) {
            backgroundthread = new Thread(moveStars);
            backgroundthread.setPriority(Thread.MIN_PRIORITY);
            backgroundthread.start();
        }
        super.onDisplayHint(hint);
    }

    public void setMovementMethod(MovementMethod movementMethod) {
        // Takes effect on the next step and spawn; stars already alive keep their old velocities
        // but are moved and removed by the new method's rules.
        this.movementMethod = movementMethod;
    }

    public MovementMethod getMovementMethod() {
        return movementMethod;
    }

    public int getMaxStars() {
        return maxStars;
    }

    public void setMaxStars(int maxStars) {
        // Lowering the cap removes no stars; a negative shortfall makes the refill loop add none
        // until stars leave.
        this.maxStars = maxStars;
    }

}
