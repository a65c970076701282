/*
 * Places a full-screen overlay view, inflated from a layout, on top of each registered activity.
 * It shows and hides that view with a reference count and can cycle a series of image frames.
 * initialize reads the layout, animation and touch options from the Bundle. registerCallbacks
 * creates one OverlayHolder per activity, registers it for lifecycle events and stores it in
 * overlays. The holder's onActivityCreated inflates the view hidden, attaches it and builds a
 * self-reposting frame Runnable. show and hide keep the view visible while the count is above
 * zero, starting and stopping the frame loop on the shared handler. onActivityDestroyed removes
 * pending frames and the map entry.
 */
package mobi.ixtevan.framework.feature.overlay;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.HashMap;

import mobi.ixtevan.framework.ActivityCallbacks;
import mobi.ixtevan.framework.CallbackRegistrar;
import mobi.ixtevan.framework.CallbackRegistry;
import mobi.ixtevan.framework.FeatureModule;

public class AnimatedOverlayFeature implements FeatureModule {

    private int layoutRes;
    private int animViewId;
    private int[] animImages;

    private boolean started = false;

    private boolean animated = false;
    private boolean interceptTouch = true;
    /**
     * Delay in milliseconds between frames; the 35 default is replaced when the arguments enable
     * animation.
     */
    private long animDuration = 35;

    /**
     * Created with the no-argument Handler constructor, so it posts to the looper of the thread
     * that built this object. All frame Runnables go through it.
     */
    private Handler handler = new Handler();

    /**
     * Sets only the layout. initialize then reads the other keys as false, so the overlay is not
     * animated and does not block touches.
     */
    public static Bundle createArguments(int layoutRes) {
        Bundle args = new Bundle();
        args.putInt("lyt", layoutRes);
        return args;
    }

    /**
     * Calls nest. For example show, show, hide leaves the count at 1 and the view visible; a
     * second hide brings it to 0 and hides it.
     */
    public void show(final Activity activity) {
        if (overlays.get(activity) != null) {

            // Only the 0 to 1 step makes the view visible and starts frames, so nested shows do
            // not restart the animation.
            if (overlays.get(activity).refCount == 0) {
                overlays.get(activity).view.setVisibility(View.VISIBLE);

                if (animated) {
                    startAnimation(activity);
                }
            }

            overlays.get(activity).refCount++;
        }
    }


    /**
     * Shows frame 0 at once and schedules frameRunnable after animDuration; the Runnable then
     * reposts itself to keep cycling.
     */
    protected void startAnimation(Activity activity) {

        if ((animImages != null && animImages.length != 0) && overlays.get(activity) != null && overlays.get(activity).imageView != null && overlays.get(activity).frameRunnable != null) {

            overlays.get(activity).frameIndex = 0;
            overlays.get(activity).imageView.setImageResource(animImages[overlays.get(activity).frameIndex]);
            handler.postDelayed(overlays.get(activity).frameRunnable, animDuration);
        }
    }


    /**
     * Only removes pending frame posts; the image currently shown stays on screen.
     */
    protected void stopAnimation(Activity activity) {
        if (overlays.get(activity) != null) {
            if (overlays.get(activity).frameRunnable != null) {
                handler.removeCallbacks(overlays.get(activity).frameRunnable);
            }
        }
    }

    /**
     * The count never drops below 0. Because the second block runs anyway, a hide with no matching
     * show still sets the view to GONE and stops frames.
     */
    public void hide(final Activity activity) {
        if (overlays.get(activity) != null) {
            if (overlays.get(activity).refCount > 0) {
                overlays.get(activity).refCount--;
            }
        }

        if (overlays.get(activity) != null) {
            if (overlays.get(activity).refCount == 0) {
                overlays.get(activity).view.setVisibility(View.GONE);

                if (animated) {
                    stopAnimation(activity);
                }
            }
        }

    }

    /**
     * Keyed by activity instance and filled by registerCallbacks; most methods do nothing for an
     * activity that has no entry.
     */
    HashMap<Activity, OverlayHolder> overlays = new HashMap<>();


    @Override
    public void initialize(Bundle args, Application application, CallbackRegistrar callbacks) {
        // args must be non-null here. Missing keys read as 0, false or null.
        layoutRes = args.getInt("lyt");
        animated = args.getBoolean("is_anim");

        if (animated) {
            animViewId = args.getInt("anim_view_id");
            animImages = args.getIntArray("anim_images");
            // getLong gives 0 when "anim_timespace" is absent, which makes frames post with no
            // delay.
            animDuration = args.getLong("anim_timespace");
        }

        // Defaults to false when absent, which replaces the field's initial true.
        interceptTouch = args.getBoolean("intercept_touch");

    }

    /**
     * A second call for the same activity replaces its earlier holder in the map, but the earlier
     * one stays registered with its registry.
     */
    @Override
    public void registerCallbacks(CallbackRegistry registry, final Activity activity, Bundle savedInstanceState) {
        OverlayHolder holder = new OverlayHolder();
        registry.addCallback(holder);

        overlays.put(activity, holder);
    }

    /**
     * Valid only after registerCallbacks for this activity. The view is null until
     * onActivityCreated has run.
     */
    public View getOverlayView(Activity activity) {
        return overlays.get(activity).view;
    }


    /**
     * Wraps around the frames. For example with 3 images, index 2 steps to 3, which is above 2, so
     * it resets to 0.
     */
    private void nextFrame(final Activity activity) {
        if ((animImages != null && animImages.length != 0) && activity != null && overlays.get(activity) != null && overlays.get(activity).imageView != null) {

            overlays.get(activity).frameIndex++;

            if (overlays.get(activity).frameIndex > animImages.length - 1) {
                overlays.get(activity).frameIndex = 0;
            }

            overlays.get(activity).imageView.setImageResource(animImages[overlays.get(activity).frameIndex]);

        }
    }


    /**
     * Hook that receives the overlay view once, right after it is attached to the activity.
     */
    public interface ViewInitializer {
        void initialize(View view);
    }

    /**
     * Holds one activity's overlay view, its frame state and its show count, and builds the view
     * on the activity's lifecycle events.
     */
    private final class OverlayHolder implements ActivityCallbacks {

        ViewInitializer initializer;

        View view;

        ImageView imageView;
        Runnable frameRunnable;
        /**
         * Number of show calls not yet matched by hide.
         */
        int refCount = 0;
        int frameIndex = 0;

        @Override
        public void onActivityCreated(final Activity activity, Bundle savedInstanceState) {
            // The null check means the view is inflated and attached at most once per holder.
            if (view == null) {
                LayoutInflater inflater = activity.getLayoutInflater();
                // Inflated with no parent; its size comes from the MATCH_PARENT params given to
                // addContentView below.
                view = inflater.inflate(layoutRes, null);

                // Starts hidden until the first show.
                view.setVisibility(View.GONE);

                if (interceptTouch) {

                    // Consumes every touch, so views under the overlay get no input while it is
                    // visible.
                    view.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View view, MotionEvent motionEvent) {
                            return true;
                        }
                    });
                }

                if (animated) {
                    // animViewId must identify an ImageView inside the overlay layout, or this
                    // cast fails.
                    imageView = (ImageView) view.findViewById(animViewId);

                    // Advances one frame and schedules itself again, so the loop runs until
                    // removeCallbacks is called with this Runnable.
                    frameRunnable = new Runnable() {
                        @Override
                        public void run() {
                            nextFrame(activity);
                            handler.postDelayed(frameRunnable, animDuration);
                        }
                    };

                }


                // Added above the activity's existing content and filling the whole window.
                activity.addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

                if (initializer != null) {
                    initializer.initialize(view);
                }
            }
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            // Stops the frame loop so no more frames are posted for a destroyed activity.
            if (frameRunnable != null) {
                handler.removeCallbacks(frameRunnable);
            }

            // Removes the map entry only if it still points to this holder, so a newer holder
            // registered for the activity is kept.
            if (overlays.get(activity).equals(this)) {
                overlays.remove(activity);
            }
        }

        @Override
        public void onActivityStarted(Activity activity) {

        }

        @Override
        public void onActivityStopped(Activity activity) {

        }

        @Override
        public void onActivityResumed(Activity activity) {

        }

        @Override
        public void onActivityPaused(Activity activity) {

        }

        @Override
        public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {

        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        }
    }
}
