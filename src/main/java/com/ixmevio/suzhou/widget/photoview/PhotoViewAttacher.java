/*
 * The shown transform is baseMatrix (fit to the view) followed by suppMatrix (user zoom and pan),
 * combined into drawMatrix whenever applyMatrix runs. Touches arrive through onTouch and go first
 * to the scale detector, then to the gesture detector. Each handler edits only suppMatrix and then
 * calls applyMatrix, which clamps the picture into view and sets the matrix on the ImageView.
 * update() must run whenever the drawable or the view size changes, since it rebuilds the fit and
 * drops any zoom.
 */
package com.ixmevio.suzhou.widget.photoview;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewParent;
import android.widget.ImageView;

/**
 * Zoom and pan for an ImageView with scale type MATRIX. The picture is fitted whole and centred;
 * pinching zooms it between 1x and 3x, a double tap switches between 1x and 2x, and a zoomed
 * picture follows the finger until its edge is reached, after which the parent (a pager) may take
 * the swipe. A single tap on the picture is reported to the {@link OnPhotoTapListener}.
 */
public class PhotoViewAttacher implements View.OnTouchListener {

    /**
     * Scales are relative to the fitted picture, because getScale reads only suppMatrix: 1 means
     * exactly fitted.
     */
    private static final float MIN_SCALE = 1f;
    private static final float MID_SCALE = 2f;
    private static final float MAX_SCALE = 3f;

    private final ImageView imageView;
    private final Matrix baseMatrix = new Matrix();
    private final Matrix suppMatrix = new Matrix();
    private final Matrix drawMatrix = new Matrix();
    /**
     * Scratch array reused by getScale, so reading the scale allocates nothing.
     */
    private final float[] values = new float[9];
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;
    private OnPhotoTapListener photoTapListener;

    public PhotoViewAttacher(ImageView imageView) {
        this.imageView = imageView;
        imageView.setOnTouchListener(this);
        scaleDetector = new ScaleGestureDetector(imageView.getContext(),
                new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                    @Override
                    public boolean onScale(ScaleGestureDetector detector) {
                        float scale = getScale();
                        float factor = detector.getScaleFactor();
                        // Clamps the factor so the result lands exactly on a bound. For example,
                        // at scale 2.5 with factor 1.5, 3.75 exceeds 3, so the factor becomes 3 /
                        // 2.5 = 1.2.
                        if (scale * factor > MAX_SCALE) {
                            factor = MAX_SCALE / scale;
                        } else if (scale * factor < MIN_SCALE) {
                            factor = MIN_SCALE / scale;
                        }
                        // Scaling about the pinch focus keeps the point between the fingers fixed
                        // on screen, before applyMatrix clamps the edges.
                        suppMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                        applyMatrix();
                        return true;
                    }
                });
        gestureDetector = new GestureDetector(imageView.getContext(),
                new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public boolean onDown(MotionEvent e) {
                        // Returning true from onDown is what lets the detector go on to deliver
                        // scroll, tap and double-tap callbacks for this gesture.
                        return true;
                    }

                    @Override
                    public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                        // Panning is skipped while a pinch is under way, so two-finger movement
                        // only zooms.
                        if (scaleDetector.isInProgress()) {
                            return false;
                        }
                        // The scroll distance is the previous position minus the current one, so
                        // it is negated to move the picture with the finger.
                        suppMatrix.postTranslate(-dx, -dy);
                        applyMatrix();
                        RectF rect = getDisplayRect();
                        ViewParent parent = PhotoViewAttacher.this.imageView.getParent();
                        // Treated as at the edge when there is no picture, when it is not zoomed,
                        // or when the drag runs toward an edge already showing. After
                        // applyMatrix's clamp, dragging right (dx < 0) with left ≥ 0 means the
                        // left edge is visible; likewise on the right. The parent may then
                        // intercept, so a pager can swipe.
                        boolean atEdge = rect == null || getScale() <= MIN_SCALE
                                || (dx < 0 && rect.left >= 0)
                                || (dx > 0 && rect.right <= PhotoViewAttacher.this.imageView.getWidth());
                        if (atEdge && parent != null) {
                            parent.requestDisallowInterceptTouchEvent(false);
                        }
                        return true;
                    }

                    @Override
                    public boolean onDoubleTap(MotionEvent e) {
                        // Below 2x the picture goes to 2x, otherwise back to 1x. For example, at
                        // 1.5 the factor is 2 / 1.5 ≈ 1.33; at 3 it is 1 / 3.
                        float target = getScale() < MID_SCALE ? MID_SCALE : MIN_SCALE;
                        float factor = target / getScale();
                        suppMatrix.postScale(factor, factor, e.getX(), e.getY());
                        applyMatrix();
                        return true;
                    }

                    @Override
                    public boolean onSingleTapConfirmed(MotionEvent e) {
                        RectF rect = getDisplayRect();
                        // Taps on the blank bands around a fitted picture are not reported and
                        // return false.
                        if (photoTapListener != null && rect != null && rect.contains(e.getX(), e.getY())) {
                            photoTapListener.onPhotoTap(PhotoViewAttacher.this.imageView,
                                    (e.getX() - rect.left) / rect.width(),
                                    (e.getY() - rect.top) / rect.height());
                            return true;
                        }
                        return false;
                    }
                });
    }

    public void setOnPhotoTapListener(OnPhotoTapListener listener) {
        this.photoTapListener = listener;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Each gesture starts by stopping the parent from intercepting; onScroll hands control
        // back once the picture cannot move further that way.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN && v.getParent() != null) {
            // Keep the gesture until it is clear the picture cannot move further.
            v.getParent().requestDisallowInterceptTouchEvent(true);
        }
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        // Always consumes the event, so the detectors see the whole gesture.
        return true;
    }

    /** Fits the current picture whole and centred, and drops any zoom. */
    public void update() {
        Drawable d = imageView.getDrawable();
        int viewW = imageView.getWidth();
        int viewH = imageView.getHeight();
        baseMatrix.reset();
        suppMatrix.reset();
        // Without a drawable, a laid-out view or a positive intrinsic size, baseMatrix stays
        // identity. Otherwise the picture is fitted: for example, 1000×500 in a 500×800 view
        // scales by 0.5 to 500×250, with top at (800 − 250) / 2 = 275.
        if (d != null && viewW > 0 && viewH > 0 && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
            baseMatrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
                    new RectF(0, 0, viewW, viewH), Matrix.ScaleToFit.CENTER);
        }
        applyMatrix();
    }

    private float getScale() {
        // Only uniform scales and translations are ever posted to suppMatrix, so its X scale entry
        // equals the total user zoom.
        suppMatrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    /**
     * Maps the drawable's intrinsic bounds through base and user matrices to view coordinates; it
     * returns null when there is no drawable.
     */
    private RectF getDisplayRect() {
        Drawable d = imageView.getDrawable();
        if (d == null) {
            return null;
        }
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(suppMatrix);
        RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        drawMatrix.mapRect(rect);
        return rect;
    }

    /** Keeps the picture on screen (centred where smaller than the view), then shows it. */
    private void applyMatrix() {
        RectF rect = getDisplayRect();
        if (rect != null) {
            int viewW = imageView.getWidth();
            int viewH = imageView.getHeight();
            float dx = 0;
            float dy = 0;
            // A picture no wider than the view is centred. A wider one has any gap at an edge
            // closed. For example, in a 500 px view a 1000 px picture with left at 50 is moved by
            // -50.
            if (rect.width() <= viewW) {
                dx = (viewW - rect.width()) / 2 - rect.left;
            } else if (rect.left > 0) {
                dx = -rect.left;
            } else if (rect.right < viewW) {
                dx = viewW - rect.right;
            }
            if (rect.height() <= viewH) {
                dy = (viewH - rect.height()) / 2 - rect.top;
            } else if (rect.top > 0) {
                dy = -rect.top;
            } else if (rect.bottom < viewH) {
                dy = viewH - rect.bottom;
            }
            // The correction goes into suppMatrix, so it persists into the next gesture rather
            // than applying only to this frame.
            suppMatrix.postTranslate(dx, dy);
        }
        // The matrix is recombined after the correction, because getDisplayRect's drawMatrix
        // predates it.
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(suppMatrix);
        imageView.setImageMatrix(drawMatrix);
    }

    public interface OnPhotoTapListener {
        /**
         * @param view the tapped view
         * @param x    where the tap fell, as a fraction (0..1) of the picture's width
         * @param y    where the tap fell, as a fraction (0..1) of the picture's height
         */
        void onPhotoTap(View view, float x, float y);
    }
}
