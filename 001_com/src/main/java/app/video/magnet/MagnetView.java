/*
 * A draggable floating container that inflates a given layout and follows the finger. While
 * dragging, Y stays between the status bar and the parent's bottom; on release the view glides to
 * the nearer side. ACTION_DOWN records start positions and calls updateBounds, which reads the
 * parent size into maxX and maxY. snapToEdge hands a target to EdgeAnimator, which eases toward it
 * on the main looper. On a switch to landscape the current Y is saved so a later non-rotation snap
 * can restore it, and a release under 150 ms also fires the click listener.
 */
package app.video.magnet;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class MagnetView extends FrameLayout {
    public float downX;
    public float downY;
    public float downRawX;
    public float downRawY;
    public long downTime;
    /**
     * maxX is the largest left offset that keeps the view inside the parent (parent width minus
     * own width); maxY is the parent height; both stay zero until updateBounds runs.
     */
    public int maxX, maxY;
    public int statusBarHeight;
    /**
     * Side chosen at the last release, reused when the configuration changes.
     */
    public boolean snapLeft = true;

    /**
     * Y recorded when turning to landscape; zero means nothing is saved, so a saved Y of exactly 0
     * is never restored.
     */
    public float savedY;
    public MagnetClickListener clickListener;
    public EdgeAnimator animator;

    public interface MagnetClickListener {
        void onClick(View v);
    }

    public MagnetView(Context context,int layoutId) {
        super(context, null);

        LayoutInflater.from(context).inflate(layoutId,this);

        animator = new EdgeAnimator();
        // Looks up the platform status bar height; if the resource is absent the top drag limit is
        // 0.
        int resourceId = getContext().getResources().getIdentifier("status_bar_height", "dimen", "android");
        statusBarHeight = (resourceId > 0) ? getContext().getResources().getDimensionPixelSize(resourceId) : 0;
        setClickable(true);
    }

    public void snapToEdge(final boolean left, boolean onRotate) {
        // 13 px inset from the chosen side; with maxX 900 a right snap targets x 887.
        float edgeX = left ? 13 : maxX - 13;

        float y = getY();
        if(!onRotate) {
            if(savedY != 0) {          // restore the position saved before rotating to landscape
                y = savedY;
                savedY = 0;
            }
        }
        animator.targetX = edgeX;
        // Clamps target Y into [0, maxY - height]; with maxY 1600 and height 200, y 1500 becomes
        // 1400. Unlike dragging, the lower bound here is 0, not the status bar height.
        animator.targetY = Math.min(Math.max(0, y), maxY - getHeight());
        animator.startTime = System.currentTimeMillis();
        // Posting starts the animation timed from now; ACTION_DOWN removes pending posts so a new
        // drag stops it.
        animator.handler.post(animator);
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (getParent() != null) {
            // A landscape configuration counts as a rotation; returning to portrait passes false,
            // so the snap restores the saved Y.
            final boolean onRotate = (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE);
            if(onRotate) {
                savedY = getY();
            }
            ((ViewGroup)getParent()).post(new Runnable() {
                @Override
                public void run() {
                    updateBounds();
                    snapToEdge(snapLeft, onRotate);
                }
            });
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if(event == null) return false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = getX();
                downY = getY();
                downRawX = event.getRawX();
                downRawY = event.getRawY();
                downTime = System.currentTimeMillis();
                // Bounds are refreshed at each press so drag clamping and the side choice use the
                // current parent size.
                updateBounds();
                // Cancels any snap still running so it does not move the view against the drag.
                animator.handler.removeCallbacks(animator);
                return true;
            case MotionEvent.ACTION_MOVE:
                // X follows the raw finger movement with no clamp; only Y is limited.
                setX(downX + event.getRawX() - downRawX);
                float desiredY = downY + event.getRawY() - downRawY;
                desiredY = (desiredY < statusBarHeight) ? statusBarHeight : desiredY;
                desiredY = (desiredY > maxY - getHeight()) ? maxY - getHeight() : desiredY;
                setY(desiredY);
                break;
            case MotionEvent.ACTION_UP:
                // Clears any Y saved before rotation so the snap keeps the height where the user
                // dropped the view.
                savedY = 0;
                // Compares against half of maxX using integer division; with maxX 900, x 449 snaps
                // left and x 450 snaps right.
                snapLeft = getX() < maxX / 2;
                snapToEdge(snapLeft, false);
                // a short touch counts as a click
                if(System.currentTimeMillis() - downTime < 150) {
                    if(clickListener != null) {
                        clickListener.onClick(MagnetView.this);
                    }
                }
                break;
        }

        // Returning true claims the whole gesture, including actions not handled above.
        return true;
    }

    public void updateBounds() {
        ViewGroup parent = (ViewGroup) getParent();
        if(parent != null) {
            maxX = parent.getWidth() - getWidth();
            maxY = parent.getHeight();
        }
    }

    public static void moveBy(MagnetView magnetView, float x, float y) {
        magnetView.setX(magnetView.getX() + x);
        magnetView.setY(magnetView.getY() + y);
    }

    /**
     * Each run moves the view a fraction of the remaining distance, with the fraction growing
     * linearly to 1 over 400 ms, then stops reposting.
     */
    public class EdgeAnimator implements Runnable {
        public Handler handler;
        public float targetX, targetY;
        public long startTime;

        public EdgeAnimator() {
            handler = new Handler(Looper.getMainLooper());
        }

        @Override
        public void run() {
            // Ends the loop once the root view has no parent, so a removed view is not moved.
            if(getRootView() == null || getRootView().getParent() == null)
                return;
            final long DURATION = 400;
            long elapsed = System.currentTimeMillis() - startTime;
            float factor = Math.min(1f, elapsed / (float) DURATION);

            // The factor scales the remaining distance: at 100 ms with 200 px left the view moves
            // 50 px, and the run at factor 1 lands exactly on target.
            float dx = (targetX - getX()) * factor;
            float dy = (targetY - getY()) * factor;

            MagnetView.moveBy(MagnetView.this, dx, dy);
            if (factor < 1f) {
                handler.post(this);
            }
        }
    }

    public void setMagnetViewListener(MagnetClickListener clickListener) {
        this.clickListener = clickListener;
    }
}
