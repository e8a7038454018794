/*
 * Draws an animated circular progress indicator: a trimmed arc with an optional arrowhead, and a
 * background-colored circle laid over it to fade it, driven by one repeating Animation started on
 * the host view. RingState holds the arc's geometry, paints and colors, and most of its setters
 * invalidate through the drawable's Callback so the next frame redraws. Each frame,
 * applyTransformation moves the trims, the ring rotation and the whole-drawable rotation from
 * values snapshotted into the prev fields. At each repeat the listener takes a new snapshot and
 * advances the color, so every cycle continues from where the last one ended.
 */
package app.ui.progress;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;

import java.util.ArrayList;

/**
 * Animatable state is read from the animations list, while start and stop drive the single
 * animation on the host view.
 */
public class SpinnerDrawable extends Drawable implements Animatable {

    /**
     * Trims and rotation are fractions of a full turn; for example startTrim 0, endTrim 0.5 and
     * rotation 0.5 draw an arc starting at 180° with a 180° sweep.
     */
    public static class RingState {
        // Bounds of the arc.
        public final RectF arcBounds = new RectF();
        public final Paint strokePaint = new Paint();
        public final Paint arrowPaint = new Paint();
        /**
         * Paints a background-colored circle over the ring whose opacity grows as alpha falls.
         */
        public final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        public float startTrim = 0.0f;
        public float endTrim = 0.0f;
        public float rotation = 0.0f;
        public float strokeWidth = 5.0f;
        // The inset from the parent bounds.
        public float inset = 2.5f;
        /**
         * Must be non-empty before setColorIndex or getNextColorIndex runs; the drawable's
         * constructor installs COLORS.
         */
        public int[] colors;
        // Current index in the color list.
        public int colorIndex;
        // Current circle color.
        public int color;
        public int alpha = 255;
        public int backgroundColor = 0xFFFAFAFA;
        /**
         * Snapshot of the trims and rotation at the start of a cycle; the animation interpolates
         * from these rather than from the live values.
         */
        public float prevEndTrim;
        public float prevStartTrim;
        public float prevRotation;
        public boolean showArrow;
        public int arrowWidth;
        public int arrowHeight;
        public float arrowScale;
        public Path arrowPath;
        /**
         * Pixel distance from the center to the middle of the stroke; it sets the arc inset and
         * the arrow position.
         */
        public double ringCenterRadius;
        // Callback used to invalidate the drawable.
        public final Callback callback;

        /**
         * The callback must be non-null, because every invalidating setter calls it.
         */
        public RingState(Callback callback) {
            this.callback = callback;
            strokePaint.setStrokeCap(Paint.Cap.SQUARE);
            strokePaint.setAntiAlias(true);
            strokePaint.setStyle(Paint.Style.STROKE);
            arrowPaint.setStyle(Paint.Style.FILL);
            arrowPaint.setAntiAlias(true);
        }

        /**
         * Truncates to whole pixels.
         */
        public void setArrowDimensions(float width, float height) {
            arrowWidth = (int) width;
            arrowHeight = (int) height;
        }

        /**
         * Sets only the drawing color, leaving colorIndex unchanged, and does not invalidate; the
         * next trim or rotation update triggers the redraw.
         */
        public void setColor(int color) {
            this.color = color;
        }

        /**
         * Also resets the blended color to the palette entry; an index at or beyond colors.length
         * throws.
         */
        public void setColorIndex(int index) {
            this.colorIndex = index;
            color = colors[colorIndex];
        }

        public int getNextColor() {
            return colors[getNextColorIndex()];
        }

        /**
         * Wraps around; with three colors, index 2 steps to 0, and with the default single color
         * it always returns 0.
         */
        public final int getNextColorIndex() {
            return (colorIndex + 1) % (colors.length);
        }

        public float getStartTrim() {
            return startTrim;
        }

        /**
         * Returns the palette entry, not the blended color field, so updateRingColor always blends
         * from the base color and does not compound.
         */
        public int getColor() {
            return colors[colorIndex];
        }

        public float getPrevEndTrim() {
            return prevEndTrim;
        }

        public float getPrevRotation() {
            return prevRotation;
        }

        public float getPrevStartTrim() {
            return prevStartTrim;
        }

        public float getStrokeWidth() {
            return strokeWidth;
        }

        public void advanceColor() {
            setColorIndex(getNextColorIndex());
        }

        public final void invalidateRing() {
            // The argument is ignored by the drawable's callback, which invalidates the whole
            // drawable.
            callback.invalidateDrawable(null);
        }

        /**
         * Zeroes both the snapshot and the live values; each live setter invalidates, so the ring
         * redraws empty.
         */
        public void resetOriginals() {
            prevStartTrim = 0;
            prevEndTrim = 0;
            prevRotation = 0;
            setStartTrim(0);
            setEndTrim(0);
            setRotation(0);
        }

        public void storePrevious() {
            prevStartTrim = startTrim;
            prevEndTrim = endTrim;
            prevRotation = rotation;
        }

        public void setEndTrim(float endTrim) {
            this.endTrim = endTrim;
            invalidateRing();
        }

        public void setStartTrim(float startTrim) {
            this.startTrim = startTrim;
            invalidateRing();
        }

        public void setStrokeWidth(float strokeWidth) {
            this.strokeWidth = strokeWidth;
            strokePaint.setStrokeWidth(strokeWidth);
            invalidateRing();
        }

        /**
         * Rotation cancels out of the sweep, which equals (endTrim - startTrim) × 360; for example
         * start 0.2, end 0.7 and rotation 0.1 give a start of 108° and a sweep of 180°.
         */
        public void draw(Canvas canvas, Rect bounds) {
            final RectF arcBounds = this.arcBounds;
            arcBounds.set(bounds);
            arcBounds.inset(inset, inset);

            final float startAngle = (startTrim + rotation) * 360;
            final float sweepAngle = (endTrim + rotation) * 360 - startAngle;

            strokePaint.setColor(color);
            canvas.drawArc(arcBounds, startAngle, sweepAngle, false, strokePaint);
            drawArrow(canvas, startAngle, sweepAngle, bounds);
            // Drawn after the arc and arrow; for example alpha 55 gives an overlay alpha of 200,
            // mostly hiding the ring behind the background color.
            if (alpha < 255) {
                circlePaint.setColor(backgroundColor);
                circlePaint.setAlpha(255 - alpha);
                canvas.drawCircle(bounds.exactCenterX(), bounds.exactCenterY(), bounds.width() / 2, circlePaint);
            }
        }

        public float getEndTrim() {
            return endTrim;
        }

        public double getRingCenterRadius() {
            return ringCenterRadius;
        }

        public void setRotation(float rotation) {
            this.rotation = rotation;
            invalidateRing();
        }

        // Draws the arrow head at the end of the arc.
        public final void drawArrow(Canvas canvas, float startAngle, float sweepAngle, Rect bounds) {
            if (showArrow) {
                if (arrowPath == null) {
                    arrowPath = new Path();
                    arrowPath.setFillType(Path.FillType.EVEN_ODD);
                } else {
                    arrowPath.reset();
                }
                // Adjust the position of the arrow relative to the inset
                float inset = (int) this.inset / 2 * arrowScale;
                // With angle 0, cos is 1 and sin is 0, so the point lies ringCenterRadius pixels
                // to the right of the center.
                float x = (float) (ringCenterRadius * Math.cos(0) + bounds.exactCenterX());
                float y = (float) (ringCenterRadius * Math.sin(0) + bounds.exactCenterY());

                // draw a triangle
                arrowPath.moveTo(0, 0);
                // The base runs along y = 0 and the apex sits below it at half the width, so the
                // triangle points outward from the arc's direction after rotation.
                arrowPath.lineTo(arrowWidth * arrowScale, 0);
                arrowPath.lineTo((arrowWidth * arrowScale / 2), (arrowHeight * arrowScale));
                arrowPath.offset(x - inset, y);
                arrowPath.close();
                arrowPaint.setColor(color);
                // Rotate to the end of the arc and draw the arrow there
                canvas.rotate(startAngle + sweepAngle - 5, bounds.exactCenterX(), bounds.exactCenterY());
                canvas.drawPath(arrowPath, arrowPaint);
            }
        }

        /**
         * Keeps the array by reference and restarts the cycle from the first color.
         */
        public void setColors(@NonNull int[] colors) {
            this.colors = colors;
            // if colors changed, use first one
            setColorIndex(0);
        }

        /**
         * Only the arc's paint is filtered; the arrow and circle paints are not.
         */
        public void setColorFilter(ColorFilter filter) {
            strokePaint.setColorFilter(filter);
            invalidateRing();
        }

        public int getAlpha() {
            return alpha;
        }

        /**
         * Does not invalidate; the change appears on the next redraw.
         */
        public void setAlpha(int alpha) {
            this.alpha = alpha;
        }

        /**
         * Centers the stroke on ringCenterRadius: for a 40×40 box with radius 8.75, the inset is
         * 20 - 8.75 = 11.25. When the radius is not positive, it falls back to half the stroke
         * width rounded up; for example a stroke of 5 gives 3.
         */
        public void setInsets(int width, int height) {
            final float minEdge = Math.min(width, height);
            final float insets;
            if (ringCenterRadius <= 0 || minEdge < 0) {
                insets = (float) Math.ceil(this.strokeWidth / 2.0f);
            } else {
                insets = (float) ((minEdge / 2.0f) - ringCenterRadius);
            }
            this.inset = insets;
        }

        public void setRingCenterRadius(double ringCenterRadius) {
            this.ringCenterRadius = ringCenterRadius;
        }

        /**
         * Invalidates only when the flag actually changes.
         */
        public void setShowArrowFlag(boolean show) {
            if (showArrow != show) {
                showArrow = show;
                invalidateRing();
            }
        }

        public void setArrowScaleValue(float scale) {
            if (scale != arrowScale) {
                arrowScale = scale;
                invalidateRing();
            }
        }
    }

    /**
     * Eases the trim motion within each half cycle, while LINEAR keeps the Animation's
     * interpolatedTime proportional to elapsed time.
     */
    public static final Interpolator FAST_OUT_SLOW_IN = new FastOutSlowInInterpolator();
    public static final Interpolator LINEAR = new LinearInterpolator();
    /**
     * With a single default color, the last-quarter blend goes from blue to blue, so the color
     * never visibly changes.
     */
    public static final int[] COLORS = new int[]{Color.BLUE,};
    /**
     * Read by isRunning; createAnimation adds the one animation.
     */
    public final ArrayList<Animation> animations = new ArrayList<>();
    /**
     * Passed into RingState so that ring invalidations and scheduling are routed to this drawable.
     */
    public final Drawable.Callback callback = new Drawable.Callback() {
        @Override
        public void invalidateDrawable(Drawable d) {
            invalidateSelf();
        }

        @Override
        public void scheduleDrawable(Drawable d, Runnable what, long when) {
            scheduleSelf(what, when);
        }

        @Override
        public void unscheduleDrawable(Drawable d, Runnable what) {
            unscheduleSelf(what);
        }
    };
    public final RingState ring;
    public View view;
    public Resources resources;

    public Animation animation;
    /**
     * Whole-drawable rotation in degrees, applied around the bounds' center in draw.
     */
    public float rotation;
    /**
     * Pixel size from configure, reported as the intrinsic size.
     */
    public double width;
    public double height;
    /**
     * True during the shortened run that start begins while an arc is still visible; the next
     * repeat clears it.
     */
    public boolean isRestarting;
    /**
     * Cycle counter from 0 to 4 that offsets the whole-drawable rotation by 216° per completed
     * cycle.
     */
    public float groupRotation;

    /**
     * Order matters here: the ring must exist before setSizeType configures it, and
     * createAnimation must run before start. Because setTrim(0, 0.5) leaves a visible arc, the
     * first start takes the 532 ms restart path on the parent view.
     */
    public SpinnerDrawable(Context context, View parent) {
        this.view = parent;
        this.resources = context.getResources();

        ring = new RingState(callback);
        ring.setColors(COLORS);
        setSizeType(1);
        createAnimation();
        setShowArrow(false);
        setArrowScale(0.5f);
        setTrim(0, 0.5f);
        setRotationOffset(0.5f);
        start();
    }

    /**
     * Converts dp arguments to pixels; for example size type 1 at density 2 gives an 80 px box, a
     * 5 px stroke, a 17.5 px radius and an inset of 40 - 17.5 = 22.5. It also resets the color
     * index.
     */
    public final void configure(
            double circleWidth,
            double circleHeight,
            double ringCenterRadius,
            double trimWidth,
            float widthOfTriangle,
            float heightOfTriangle) {
        final RingState ring = this.ring;
        final float density = resources.getDisplayMetrics().density;
        this.width = circleWidth * density;
        this.height = circleHeight * density;
        ring.setStrokeWidth((float) trimWidth * density);
        ring.setRingCenterRadius(ringCenterRadius * density);
        ring.setColorIndex(0);
        ring.setArrowDimensions(widthOfTriangle * density, heightOfTriangle * density);
        ring.setInsets((int) width, (int) height);
    }

    /**
     Sets the rotation of the ring.

     @param rotation rotation of the ring, as a fraction of a full turn.
     */
    public void setRotationOffset(float rotation) {
        // Takes a fraction of a turn and affects only the arc, unlike setRotation, which takes
        // degrees for the whole drawable.
        ring.setRotation(rotation);
    }

    /**
     Sets the rotation of the whole drawable.

     @param rotation angle of rotation, in degrees
     */
    public void setRotation(float rotation) {
        this.rotation = rotation;
        invalidateSelf();
    }

    /**
     * Saving and restoring confines both this rotation and the arrow's canvas rotation to the
     * ring.
     */
    @Override
    public void draw(Canvas c) {
        final Rect bounds = getBounds();
        final int saveCount = c.save();
        c.rotate(rotation, bounds.exactCenterX(), bounds.exactCenterY());
        ring.draw(c, bounds);
        c.restoreToCount(saveCount);
    }

    public int getAlpha() {
        return ring.getAlpha();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    public int getIntrinsicHeight() {
        return (int) height;
    }

    public int getIntrinsicWidth() {
        return (int) width;
    }

    /**
     * Returns true while any registered animation has started and not ended.
     */
    public boolean isRunning() {
        final ArrayList<Animation> animations = this.animations;
        final int N = animations.size();
        for (int i = 0; i < N; i++) {
            final Animation animator = animations.get(i);
            if (animator.hasStarted() && !animator.hasEnded()) {
                return true;
            }
        }
        return false;
    }

    public void setAlpha(int alpha) {
        ring.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        ring.setColorFilter(cf);
    }

    /**
     * Resets the animation and snapshots the ring. If an arc is still visible, it runs a 532 ms
     * restart cycle that keeps the current color. Otherwise it returns to the first color, zeroes
     * the trims and runs a full 1065 ms cycle. Both paths start on view, which must be non-null.
     */
    public void start() {
        animation.reset();
        ring.storePrevious();
        // An arc is still visible: finish it with a short run before cycling again.
        if (ring.getEndTrim() != ring.getStartTrim()) {
            isRestarting = true;
            animation.setDuration(532L);
            this.view.startAnimation(animation);
        } else {
            ring.setColorIndex(0);
            ring.resetOriginals();
            animation.setDuration(1065);
            this.view.startAnimation(animation);
        }

    }

    /**
     * Leaves start and end trims both at 0, so the next start takes the full-length path.
     */
    public void stop() {
        view.clearAnimation();
        setRotation(0);
        ring.setShowArrowFlag(false);
        ring.setColorIndex(0);
        ring.resetOriginals();
    }

    /**
     In the last 25% of the cycle, blends the ring color towards the next color.

     @param interpolatedTime current time between 0.0 and 1.0
     @param ring             the ring to update
     */
    public void updateRingColor(float interpolatedTime, RingState ring) {
        // The blend runs over the last quarter only; for example t = 0.875 gives a ratio of 0.5,
        // halfway to the next color.
        if (interpolatedTime <= 0.75f)
            return;
        float ratio = (interpolatedTime - 0.75f) / (1f - 0.75f);
        ring.setColor(interpolateColor(ratio, ring.getColor(), ring.getNextColor()));
    }

    /**
     Shrinks the arc and rotates it to the next position while restarting.

     @param interpolatedTime the progress of the animation [0.0 - 1.0]
     @param ring             the ring to update
     */
    public void stepAnimation(float interpolatedTime, RingState ring) {
        // The target is the next whole turn above prevRotation / 0.8; for example prevRotation 0.5
        // gives floor(0.625) + 1 = 1.0. The start trim moves from its snapshot toward the end trim
        // minus the stroke angle while the end stays fixed, so the arc shrinks.
        updateRingColor(interpolatedTime, ring);
        final float targetRotation = (float) (Math.floor(ring.getPrevRotation() / 0.8f) + 1.0f);
        final float startTrim = ring.getPrevStartTrim() +
                ((ring.getPrevEndTrim() - getStrokeAngle(ring)) - ring.getPrevStartTrim()) * interpolatedTime;

        ring.setStartTrim(startTrim);
        ring.setEndTrim(ring.getPrevEndTrim());
        ring.setRotation(ring.getPrevRotation() + (targetRotation - ring.getPrevRotation()) * interpolatedTime);
    }

    /**
     @param size 0 for 48x48, 2 for 16x16, anything else for 40x40.
     */
    public void setSizeType(int size) {
        // Sizes are in dp; configure scales them by the display density.
        if (size == 0) {
            configure(48, 48, 18, 4, 12f, 6f);
        } else if (size == 2) {
            configure(16, 16, 6, 2, 10f, 5f);
        } else {
            configure(40, 40, 8.75, 2.5, 10f, 5f);
        }
    }

    /**
     Shows or hides the arrow head.

     @param show true if should show the arrow.
     */
    public void setShowArrow(boolean show) {
        ring.setShowArrowFlag(show);
    }

    /**
     The scale of arrow head.

     @param scale
     */
    public void setArrowScale(float scale) {
        ring.setArrowScaleValue(scale);
    }

    /**
     * Fractions of a full turn; each setter invalidates.
     */
    public void setTrim(float start, float end) {
        ring.setStartTrim(start);
        ring.setEndTrim(end);
    }

    /**
     Colors of the ring.

     @param colors Multiple colors are supported.
     */
    public void setColors(int... colors) {
        // Requires at least one color, or setColorIndex throws.
        ring.setColors(colors);
        ring.setColorIndex(0);
    }

    /**
     * For example, a 2.5 px stroke on an 8.75 px radius gives 2.5 / 54.98 ≈ 0.0455, which
     * toRadians turns into about 0.00079; both animation paths subtract this from the trim travel.
     */
    public float getStrokeAngle(RingState ring) {
        return (float) Math.toRadians(ring.getStrokeWidth() / (2 * Math.PI * ring.getRingCenterRadius()));
    }

    // Linearly interpolates each ARGB channel between two colors.
    public final int interpolateColor(float v, int start, int end) {
        // Each channel is unpacked by shift and mask; v = 0 returns start and v = 1 returns end.
        // For example, v 0.5 between red 0 and 255 gives 127.
        int a = (start >> 24) & 0xff;
        int r = (start >> 16) & 0xff;
        int g = (start >> 8) & 0xff;
        int b = start & 0xff;
        return a + (int) (v * (((end >> 24) & 0xff) - a)) << 24 |
                (r + (int) (v * (((end >> 16) & 0xff) - r))) << 16 | (g + (int) (v * (((end >> 8) & 0xff) - g))) << 8 |
                b + (int) (v * ((end & 0xff) - b));
    }

    /**
     * Must run after the ring exists. The single animation repeats forever with a linear
     * interpolator, so one cycle's progress maps directly to interpolatedTime.
     */
    public final void createAnimation() {
        final RingState ring = this.ring;
        Animation animation = new Animation() {
            @Override
            public void applyTransformation(float interpolatedTime, Transformation t) {
                if (isRestarting) {
                    stepAnimation(interpolatedTime, ring);
                } else {
                    final float strokeAngle = getStrokeAngle(ring);
                    final float startingEndTrim = ring.getPrevEndTrim();
                    final float startingTrim = ring.getPrevStartTrim();
                    final float startingRotation = ring.getPrevRotation();

                    updateRingColor(interpolatedTime, ring);

                    // First half moves the start of the arc, second half moves the end.
                    if (interpolatedTime <= 0.5f) {
                        final float scaledTime = interpolatedTime / 0.5f;
                        final float startTrim =
                                startingTrim + ((0.8f - strokeAngle) * FAST_OUT_SLOW_IN.getInterpolation(scaledTime));
                        ring.setStartTrim(startTrim);
                    }
                    if (interpolatedTime > 0.5f) {
                        final float scaledTime = (interpolatedTime - 0.5f) / 0.5f;
                        final float endTrim =
                                startingEndTrim + ((0.8f - strokeAngle) * FAST_OUT_SLOW_IN.getInterpolation(scaledTime));
                        ring.setEndTrim(endTrim);
                    }

                    // The ring turns a quarter turn per cycle. The drawable turns 216° per cycle
                    // on top of a base of 216 × groupRotation, so after five cycles the base
                    // reaches 1080°, three full turns, and wrapping back to 0 is seamless.
                    final float rotation =
                            startingRotation + 0.25f * interpolatedTime;
                    ring.setRotation(rotation);
                    setRotation(216 * interpolatedTime + groupRotation / 5F * 1080F);
                }
            }
        };
        animation.setRepeatCount(Animation.INFINITE);
        animation.setRepeatMode(Animation.RESTART);
        animation.setInterpolator(LINEAR);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Each fresh start resets the whole-drawable rotation base.
                groupRotation = 0;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                // Snapshots the current trims and rotation as the next cycle's starting point,
                // then moves to the next palette color, which also replaces any partly blended
                // color.
                ring.storePrevious();
                ring.advanceColor();
                ring.setStartTrim(ring.getEndTrim());
                // When a restart run ends, it switches to the full duration and hides the arrow,
                // and does not advance groupRotation for that cycle.
                if (isRestarting) {
                    isRestarting = false;
                    animation.setDuration(1065);
                    ring.setShowArrowFlag(false);
                } else {
                    groupRotation = (groupRotation + 1) % 5;
                }
            }
        });

        // The animation is registered for isRunning and kept in a field for start to reset and
        // run.
        animations.add(animation);
        this.animation = animation;
    }
}
