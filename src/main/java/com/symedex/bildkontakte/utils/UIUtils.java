/*
 * Static Android UI helpers, most of them for loading user images from the image server.
 * getImageSize picks one of the server's fixed sizes for the space a view needs, and
 * constructImageUrlWithSize turns that size and a user id into a URL. A single shared Picasso
 * instance, created lazily, then loads the URL into a view, the action bar or a bitmap. The
 * view-bound loaders post their work to the main looper and apply results in Picasso callbacks.
 * The remaining helpers cover the keyboard, dialog and list sizing, orientation, status icons and
 * the no-connection alert.
 */
package com.symedex.bildkontakte.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.recyclerview.widget.RecyclerView;

import com.symedex.bildkontakte.BildkontakteApp;
import com.symedex.bildkontakte.data.models.UserDataModel;
import com.github.chrisbanes.photoview.PhotoViewAttacher;
import com.squareup.picasso.Callback;
import com.squareup.picasso.LruCache;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.PicassoTools;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Target;

import de.velvetia.bildkontakte.R;
import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;

public class UIUtils {

    // This set of sizes defines the available server-side sized for images
    private static int[][] sizes = new int[][]{
        {851, 1136},
        {750, 1000},
        {640, 854},
        {640, 640},
        {530, 530},
        {285, 285},
        {150, 150},
        {130, 130},
        {110, 110},
        {100, 100},
        {70, 70}
    };

    private static String TAG = "UIUtils";
    /**
     * Shared Picasso instance, created on first use by getPicasso or
     * getPicassoRequestCreatorForImage. Whichever of the two runs first decides whether the
     * failure-logging listener is attached.
     */
    private static Picasso picassoInstance;


    /**
     * Does nothing before the instance exists, since there is no cache to clear yet.
     */
    public static void clearPicassoCache() {
        if (picassoInstance != null)
            PicassoTools.clearCache(picassoInstance);
    }

    public static void closeKeyboard(Activity activity) {
        // Hiding needs the window token of the focused view, so without an activity, a window or a
        // focused view the method returns quietly.
        if (activity == null || activity.getWindow() == null || activity.getWindow().getCurrentFocus() == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(activity.getWindow().getCurrentFocus().getWindowToken(), 0);
    }

    public static String constructImageUrl(int reqWidth, int reqHeight, final String id, boolean big) {

        // Ids shorter than six characters can't supply the two three-character path segments, so
        // they yield null.
        if (id == null || id.length() < 6) {
            return null;
        }

        // The requested pixels are mapped to a server-side size first, so the URL never carries
        // the exact requested dimensions.
        int[] size = getImageSize(reqWidth, reqHeight);
        return constructImageUrlWithSize(size, id, big);

    }

    public static String constructImageUrlWithSize(int[] size, final String id, boolean big) {
        // size must hold width, then height. A shorter array, a null id or an id under six
        // characters gives null.
        if (id == null || id.length() < 6 || size.length < 2) {
            return null;
        }

        // Example: size {150,150}, id "abcdef123" and big=false give IMAGE_BASE_URL +
        // "150x150/abc/def/abcdef123.jpg". With big=true the name ends "_b.jpg" instead.
        String url = ServerProfile.IMAGE_BASE_URL+size[0]+"x"+size[1]+"/";
        url += id.substring(0,3) + "/" + id.substring(3,6) + "/" + id;
        if (big) {
            url += "_b";
        }

        url += ".jpg";

        return url;
    }

    /**
     * Returns a new ARGB_8888 bitmap of the same size in which everything outside the inscribed
     * oval is transparent. The input is recycled, so callers must not use it afterwards.
     */
    public static Bitmap createCircleBitmap(Bitmap bitmap) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
                bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        final RectF rectF = new RectF(rect);
        final Paint paint = new Paint();

        paint.setAntiAlias(true);
        paint.setColor(0xffff00ff);
        // Clears to transparent, then paints an opaque oval as the mask. Only the oval's alpha
        // matters, not its color.
        canvas.drawARGB(0, 0, 0, 0);
        canvas.drawOval(rectF, paint);

        // SRC_IN keeps source pixels only where the destination is opaque, so the bitmap shows
        // inside the oval and stays transparent outside it.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        bitmap.recycle();
        return output;
    }

    /**
     * Requests the current display size of the device and places the result in
     * the specified {@code Point}.
     * @param display the {@code Point} instance to place the result in.
     */
    public static void getDisplaySize(Point display) {
        ((WindowManager) BildkontakteApp.getAppContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getSize(display);
    }

    /**
     * Returns a row of the static sizes table itself, not a copy, so callers must not modify it. A
     * zero width or height gives 150x150.
     */
    public static int[] getImageSize(int reqWidth, int reqHeight) {

        if (reqWidth == 0 || reqHeight == 0) {
            return sizes[6]; // default image size
        }

        int[] size = sizes[0];
        int i=0;
        // The first pass walks toward smaller sizes while the width is still larger than
        // requested, and i ends one past the chosen index. Example: reqWidth 100 stops at 100x100
        // with i=10, while reqWidth 1000 keeps 851x1136 with i=0.
        while (size[0] > reqWidth && i<sizes.length) {
            size = sizes[i];
            i++;

        }
        if (i==sizes.length) i--; // roll back to the smallest size if we reached the end
        // The second pass steps back toward larger sizes while the height is too small. Example:
        // for 300x300 the first pass ends at 285x285 with i=6. Because 285 < 300, it then takes
        // indices 6, 5 and 4 in turn and returns 530x530.
        while (size[1] < reqHeight && i>0) {
            size = sizes[i];
            i--;
        }

        return size;
    }

    /**
     * On the first call, creates the shared instance with a 10 MiB (10*1024*1024 bytes) memory
     * cache and a listener that logs failed loads. Later calls return that instance and ignore
     * context.
     */
    public static Picasso getPicasso(Context context) {
        if (picassoInstance == null) {
            picassoInstance = new Picasso.Builder(context)
                    .memoryCache(new LruCache(10*1024*1024))
                    .listener(new Picasso.Listener() {
                        @Override
                        public void onImageLoadFailed(Picasso picasso, Uri uri, Exception e) {
                            LogUtils.LOGD(TAG, "Picasso load failure: "+e.getMessage(),e);
                        }
                    })
                    .build();
        }
        return picassoInstance;
    }

    /**
     * Unlike the other loaders, this one fetches the nearest server size but resizes to the exact
     * requested pixels. If no instance exists yet, it builds one without the failure listener.
     */
    public static RequestCreator getPicassoRequestCreatorForImage(Context context, String id, int reqWidth, int reqHeight, boolean big) {

        int[] s = getImageSize(reqWidth, reqHeight);
        String imageUrl = constructImageUrlWithSize(s, id, big);
        Log.d(TAG,"Preparing Picasso RequestCreator for id=" + id + " w=" + reqWidth + " h=" + reqHeight + " URL=" + imageUrl);
        if (picassoInstance == null) {
            picassoInstance = new Picasso.Builder(context)
                    .memoryCache(new LruCache(10*1024*1024))
                    .build();
        }
        return picassoInstance
                .load(imageUrl)
                .resize(reqWidth, reqHeight)
                ;

    }

    /**
     * Determines how high a Dialog should be. This is either 80% of the visible display height
     * rounded to an integer or the passed maximum height value, whichever is lower.
     * @param activity The activity in which the Dialog is opened
     * @param maxHeight The maximum height to be used if larger
     * @return A suitable height for a dialog
     */
    public static int getPreferredDialogHeight(Activity activity, int maxHeight) {
        Window w = activity.getWindow();
        Rect r = new Rect();
        w.getDecorView().getWindowVisibleDisplayFrame(r);
        // Example: a 1000 px visible frame and maxHeight 900 give min(900, 800.0) = 800. The int
        // cast truncates any fraction.
        return (int) Math.min(maxHeight, ((double) r.height()) * 0.8);
    }

    public static int getScreenHeight(Activity activity) {
        Window w = activity.getWindow();
        Rect r = new Rect();
        // Uses the window's visible display frame, so areas covered by system decorations such as
        // the status bar are not counted.
        w.getDecorView().getWindowVisibleDisplayFrame(r);
        return r.height();
    }

    /**
     * Work around to fix given RecyclerView's height issue: once the trigger view is laid out,
     * the RecyclerView is stretched from its position down to the bottom of the display.
     *
     * @param activity the activity holding the {@link RecyclerView}
     * @param recyclerView the {@link RecyclerView} from which height calculations should be done
     * @param triggerView a view which is defined in activity's layout whose
     *                    {@link ViewTreeObserver.OnGlobalLayoutListener#onGlobalLayout()} can be fired
     */
    public static void  installRecyclerViewHeightFix(final Activity activity, final RecyclerView recyclerView,
                                               final View triggerView, final Runnable postResizeRunnable) {

        // Through the weak references the listener can detect that the activity or a view has been
        // collected and skip its work.
        final WeakReference<Activity> activityReference = new WeakReference<>(activity);
        final WeakReference<RecyclerView> recyclerViewReference = new WeakReference<>(recyclerView);
        final WeakReference<View> triggerViewReference = new WeakReference<>(triggerView);

        triggerView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {
                        // only react to the first layout pass
                        triggerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                        Activity activity = activityReference.get();
                        RecyclerView recyclerView = recyclerViewReference.get();
                        View triggerView = triggerViewReference.get();
                        // A finishing activity or a collected view means the layout is no longer
                        // in use, so the resize is skipped.
                        if (activity == null || activity.isFinishing() || triggerView == null || recyclerView == null) {
                            return;
                        }

                        final DisplayMetrics displayMetrics = new DisplayMetrics();
                        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

                        // position of the RecyclerView within the window
                        final int[] bounds = new int[2];
                        recyclerView.getLocationInWindow(bounds);

                        final ViewGroup.LayoutParams params = recyclerView.getLayoutParams();
                        // Stretches the list from its top edge to the display bottom. Example: a
                        // 1920 px display with the list's top at y=300 gives a height of 1620 px.
                        params.height = displayMetrics.heightPixels - bounds[1];
                        recyclerView.setLayoutParams(params);

                        // The optional callback runs right after the new layout params are set,
                        // before the layout pass they trigger.
                        if (postResizeRunnable != null) {
                            postResizeRunnable.run();
                        }
                    }
                });
    }

    /**
     * Loads the user's image at 50dp into an offscreen ImageView and, on success, uses its
     * drawable as imageView's background. Failures leave the background unchanged.
     */
    public static void loadBackFirstRow(final ImageView imageView, final Context context, final String id) {
        final ImageView finalImageView = new ImageView(Utils.getContext());
        finalImageView.setDrawingCacheEnabled(true);

        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // 50dp in pixels. For example, density 2.0 gives 100, which getImageSize maps to
                // 100x100.
                int i = (int) (50 * context.getResources().getDisplayMetrics().density);

                String idUrl = constructImageUrl(i, i, id, false);

                Picasso picasso = getPicasso(context);
                        picasso
                        .load(idUrl)
                        .into(finalImageView, new Callback() {
                            @SuppressLint("NewApi")
                            @Override
                            public void onSuccess() {
                              if(imageView == null)
                                  return;
                                  imageView.setBackground(finalImageView.getDrawable());
                            }

                            @Override
                            public void onError() {

                            }
                        });
            }
        });
    }

    /**
     * Shortcut for the four-argument loadImage, keeping Picasso's own fade and using no
     * PhotoViewAttacher.
     */
    public static void loadImage(Context context, ImageView imageView, String id) {
        loadImage( context,  imageView,  id, false);
    }

    /**
     * Picasso's get() blocks the calling thread until the bitmap is ready, so call this off the
     * main thread. The result is center-cropped to exactly width x height, and the method returns
     * null when loading throws IOException.
     */
    public static Bitmap loadImageAsBitmap(Context context, String id, int width, int height, boolean big) {

        String idUrl = constructImageUrl(width, height, id, big);
        Picasso picasso = getPicasso(context);

        try {
            return picasso
                    .load(idUrl)
                    .resize(width, height)
                    .centerCrop()
                    .get();
        } catch (IOException e) {
            LogUtils.LOGD(TAG,"IOException during image loading in loadImageAsBitmap: " + e.toString());
        }

        return null;

    }

    public static void loadImageToActionBar(final AppCompatActivity activity, final Context context,final String id) {
        // The offscreen ImageView only serves as Picasso's target. Its drawable becomes the action
        // bar logo once loading succeeds.
        final ImageView finalImageView = new ImageView(Utils.getContext());
        finalImageView.setDrawingCacheEnabled(true);
        // The placeholder is set right away, so it shows until the image arrives and stays if
        // loading fails.
        activity.getSupportActionBar().setLogo(R.drawable.icon_profilepic_placeholder_actionbar);

        Handler mainHandler = new Handler(Looper.getMainLooper());
        Runnable myRunnable = new Runnable() {
            @Override
            public void run() {

                // 36dp in pixels. For example, 72 px at density 2.0 is served as 100x100 by
                // getImageSize.
                int i = (int) (36 * context.getResources().getDisplayMetrics().density);

                String idUrl = constructImageUrl(i, i, id, false);

                Picasso picasso = getPicasso(context);
                picasso
                        .load(idUrl)
                        .into(finalImageView, new Callback() {
                            @Override
                            public void onSuccess() {
                                activity.getSupportActionBar().setLogo(finalImageView.getDrawable());
                            }
                            @Override
                            public void onError() {

                            }
                        });
            }
        };
        mainHandler.post(myRunnable);
    }

    /**
     * Like loadImageToActionBar, but draws a status icon for onlineState over the loaded image and
     * sets partnerName as the title. Both happen only after a successful load.
     */
    public static void loadImageToActionBarWithStatusIcon(final AppCompatActivity activity,final Context context, final UserDataModel.OnlineState onlineState, final String id,final String partnerName) {

        final ImageView finalImageView = new ImageView(Utils.getContext());

        Handler mainHandler = new Handler(Looper.getMainLooper());
        Runnable myRunnable = new Runnable() {
            @Override
            public void run() {
                // Here the placeholder is set inside the posted runnable, so it runs on the main
                // looper.
                activity.getSupportActionBar().setLogo(R.drawable.icon_profilepic_placeholder_actionbar);
                int i = (int) (36 * context.getResources().getDisplayMetrics().density);
                String idUrl = constructImageUrl(i, i, id, false);

                Picasso picasso = getPicasso(context);

                picasso
                        .load(idUrl)
                        .into(finalImageView, new Callback() {
                            @Override
                            public void onSuccess() {

                                Drawable drawable;
                                Bitmap bitmap;

                                bitmap = ((BitmapDrawable) finalImageView.getDrawable()).getBitmap();
                                // Canvas needs a mutable bitmap, so the loaded one is copied.
                                // Drawing on the copy also leaves Picasso's bitmap unchanged.
                                bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);

                                // Scaled to exactly 36dp square, so the icon bounds below line up
                                // whatever size the server delivered.
                                bitmap = Bitmap.createScaledBitmap(bitmap,
                                    (int) (36 * context.getResources().getDisplayMetrics().density),
                                    (int) (36 * context.getResources().getDisplayMetrics().density),
                                    false);


                                bitmap.prepareToDraw();

                                // Without an online state, the launcher icon replaces the
                                // placeholder and the loaded picture is not shown.
                                if (onlineState!=null){

                                    // Each OnlineState selects its own status icon, and any other
                                    // value falls back to the inactive icon.
                                    switch (onlineState) {
                                        case INACTIVE:
                                            drawable = context.getResources().getDrawable(R.drawable.icon_status_inactive);
                                            break;
                                        case MOBILE_INACTIVE:
                                            drawable = context.getResources().getDrawable(R.drawable.icon_status_mobile_inactive);
                                            break;
                                        case MOBILE_ONLINE:
                                            drawable = context.getResources().getDrawable(R.drawable.icon_status_mobile_online);
                                            break;
                                        case OFFLINE:
                                            drawable = context.getResources().getDrawable(R.drawable.icon_status_offline);
                                            break;
                                        case ONLINE:
                                            drawable = context.getResources().getDrawable(R.drawable.icon_status_online);
                                            break;
                                        default:
                                            drawable = context.getResources().getDrawable(R.drawable.icon_status_inactive);
                                            break;
                                    }

                                    // modify canvas
                                    Canvas canvas = new Canvas(bitmap);
                                    // The icon fills the bottom-left corner, from x 0 to 14dp and
                                    // from y 22dp to the bottom. Example at density 2.0: on the 72
                                    // px bitmap it covers (0,44) to (28,72).
                                    drawable.setBounds(0, (int) (22 * context.getResources().getDisplayMetrics().density), (int) (14 * context.getResources().getDisplayMetrics().density), bitmap.getHeight());
                                    drawable.draw(canvas);

                                    Drawable drawFinal = new BitmapDrawable(context.getResources(), bitmap);
                                    activity.getSupportActionBar().setLogo(drawFinal);

                                }else
                                    activity.getSupportActionBar().setLogo(R.drawable.bk_launcher);

                                // The title is set only on success. onError leaves both the logo
                                // and the title as they were.
                                activity.getSupportActionBar().setTitle(partnerName);


                            }
                            @Override
                            public void onError() {

                            }
                        });




            }
        };
        mainHandler.post(myRunnable);


    }

    /**
     * Writes the bitmap as a JPEG at quality 100 to the file from Utils.getOutputMediaFile. It
     * returns that file's path whether or not the write succeeded, and exceptions are only
     * printed.
     */
    public static String saveBitmapToDisk (Bitmap bitmap,Context context){
        String picUri;

            File pictureFile = Utils.getOutputMediaFile(false, context);

        try {
            FileOutputStream fileOutputStream = new FileOutputStream(pictureFile);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
            fileOutputStream.flush();
            fileOutputStream.close();


        } catch (Exception e) {
            e.printStackTrace();
        }

        picUri = pictureFile.getPath();

        return picUri;

    }

    /**
     * Tablets keep their current home-icon setting; only phones apply visible.
     */
    public static void setActionBarIconVisibilityOnPhone(ActionBar actionBar, boolean visible) {
        boolean isTablet = Utils.isTablet();
        if (isTablet) {
            return;
        }
        actionBar.setDisplayShowHomeEnabled(visible);
    }

    public static void setOnlineImage(ImageView view, int image) {

        // Codes 0 to 4 select offline, online, inactive, mobile online and mobile inactive. Any
        // other value leaves the image unchanged.
        switch (image) {

            case 0:
                view.setImageResource(R.drawable.icon_status_offline);
                break;
            case 1:
                view.setImageResource(R.drawable.icon_status_online);
                break;
            case 2:
                view.setImageResource(R.drawable.icon_status_inactive);
                break;
            case 3:
                view.setImageResource(R.drawable.icon_status_mobile_online);
                break;
            case 4:
                view.setImageResource(R.drawable.icon_status_mobile_inactive);
                break;
        }
    }

    public static void setOrientation(Activity activity) {
        // tablets use sensor landscape, phones sensor portrait
        boolean isTablet = activity.getResources().getBoolean(R.bool.isTablet);

        // The tablet check reads the R.bool.isTablet resource rather than Utils.isTablet. An
        // IllegalStateException from the request is ignored, and the current orientation stays.
        try {
            if (isTablet)
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            else
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        } catch (IllegalStateException e) {
        }
    }

    public static void showKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses toggleSoftInput with a forced show rather than a plain show request.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,
                InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    public static void showNoConnection(Activity activity) {

        if (activity != null) {
            // Clearing first keeps repeated calls from stacking several alerts on the activity.
            Crouton.clearCroutonsForActivity(activity);
            Crouton.showText(activity, R.string.dialog_text_no_connection, Style.ALERT);
        }
    }

    public static void toggleVisibility(View view, boolean visible) {

        // Hidden views use GONE, so they give up their layout space instead of leaving a gap.
        if (visible)
            view.setVisibility(View.VISIBLE);
        else
            view.setVisibility(View.GONE);

    }

    /**
     * Picasso target that shows loaded user images as circles and asks an optional policy before
     * each change to imageView. Picasso holds targets weakly, so the caller must keep a reference
     * until the load ends.
     */
    public static class RoundedUserImageTarget implements Target {

        final ImageView imageView;
        /**
         * Null lets every callback change the image. The setter allows replacing the policy after
         * construction.
         */
        ImageChangeAllowedPolicy imageChangeAllowedPolicy;

        public interface ImageChangeAllowedPolicy {
            /**
             * Returning false makes the callbacks leave imageView as it is.
             */
            boolean mayChangeImage(RoundedUserImageTarget target);
        }

        public RoundedUserImageTarget(ImageView imageView) {
            this.imageView = imageView;
            this.imageChangeAllowedPolicy = null;
        }

        public RoundedUserImageTarget(ImageView imageView, ImageChangeAllowedPolicy imageChangeAllowedPolicy) {
            this.imageView = imageView;
            this.imageChangeAllowedPolicy = imageChangeAllowedPolicy;
        }

        public void setImageChangeAllowedPolicy(ImageChangeAllowedPolicy imageChangeAllowedPolicy) {
            this.imageChangeAllowedPolicy = imageChangeAllowedPolicy;
        }

        @Override
        public void onBitmapFailed(Drawable drawable) {
            Log.d(TAG, "ERROR loading user image bitmap");
            // The event is logged before the policy check, so every failure is recorded even when
            // the image is not changed.
            FirebaseAnalyticsEvent.Builder.with(BildkontakteApp.getInstance())
                .event("error")
                .set("screen", getClass().getSimpleName())
                .set("field", "userImage")
                .set("type", "load_resource")
                .create()
                .log();
            if (imageChangeAllowedPolicy != null && !imageChangeAllowedPolicy.mayChangeImage(this)) {
                return;
            }
            imageView.setImageDrawable(drawable);
        }

        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom loadedFrom) {
            if (imageChangeAllowedPolicy != null && !imageChangeAllowedPolicy.mayChangeImage(this)) {
                return;
            }
            RoundedBitmapDrawable dr = RoundedBitmapDrawableFactory.create(BildkontakteApp.getInstance().getResources(), bitmap);
            // A corner radius of half the width, together with setCircular, renders the bitmap as
            // a circle.
            dr.setCornerRadius(bitmap.getWidth()/2);
            dr.setCircular(true);
            Log.d(TAG, "Successfully loaded user image bitmap");
            imageView.setImageDrawable(dr);
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {
            if (imageChangeAllowedPolicy != null && !imageChangeAllowedPolicy.mayChangeImage(this)) {
                return;
            }
            // The placeholder is also subject to the policy, so a refused change keeps whatever
            // the view already shows.
            imageView.setImageDrawable(placeHolderDrawable);
        }
    }

    public static void loadImage(final Context context, final ImageView imageView, final String id, final boolean needToFade) {
        // Delegates without a PhotoViewAttacher.
        loadImage(context, imageView, id, needToFade, null);
    }
    public static void loadImage(final Context context, final ImageView imageView, final String id, final boolean needToFade, final PhotoViewAttacher attacher) {
        // Runs on the main looper and sizes the request from the view's measured size. A view that
        // is not yet measured (0x0) falls back to 150x150.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        Runnable myRunnable = new Runnable() {
            @Override
            public void run() {
                Picasso picasso = getPicasso(context);
                int[] sizes = getImageSize(imageView.getMeasuredWidth(), imageView.getMeasuredHeight());
                String idUrl = constructImageUrlWithSize(sizes, id, false);
                // needToFade=true turns off Picasso's fade and plays R.anim.fade_in after the
                // image is set. false keeps Picasso's default fade.
                if(needToFade==true){
                        // A square view is resized to the server width on both sides, and any
                        // other view gets the full server size. Example: a 200x200 view maps to
                        // server size 285x285 and resize(285,285).
                        picasso
                        .load(idUrl)
                        .noFade()
                        .resize(sizes[0],imageView.getMeasuredWidth()==imageView.getMeasuredHeight()?sizes[0]:sizes[1])
                        .centerCrop()
                        .into(imageView, new Callback() {

                            @Override
                            public void onSuccess() {
                                // The attacher is updated after the drawable changes, so its zoom
                                // and pan are recomputed for the new image.
                                if(attacher!=null)
                                    attacher.update();

                                imageView.startAnimation(AnimationUtils.loadAnimation(context, R.anim.fade_in));
                            }
                            @Override
                            public void onError() {}
                        });
                } else {
                    picasso
                            .load(idUrl)
                            .resize(sizes[0],imageView.getMeasuredWidth()==imageView.getMeasuredHeight()?sizes[0]:sizes[1])
                            .centerCrop()
                            .into(imageView, new Callback() {

                                @Override
                                public void onSuccess() {
                                    if (attacher != null)
                                        attacher.update();
                                }

                                @Override
                                public void onError() {
                                }
                            });
                }
            }
        };
        mainHandler.post(myRunnable);
    }

    public static void cancelRequest(ImageView view) {
        // Goes through getPicasso, so it creates the shared instance if none exists yet.
        getPicasso(view.getContext()).cancelRequest(view);
    }

}
