/*
 * Posts TV recommendation notifications for Movie entries and keeps only the newest few shown. The
 * constructor looks up the NotificationManager and creates one low-importance channel whose id is
 * the package name plus "_00". addRecommendation assigns ids, appends to the movies list, drops
 * the oldest entry past maxMovies and cancels its notification, then calls showNotification for
 * each unposted entry. showNotification builds and posts on a new thread. It records the id on the
 * Movie, and that id is how later calls tell shown entries apart.
 */
package com.brasano.webview.recommendation;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.session.MediaSession;
import android.os.Build;

import com.brasano.webview.R;

import com.brasano.webview.util.DeviceUtils;
import com.brasano.webview.util.KeyValueStore;

import java.util.ArrayList;

public class RecommendationNotifier {
    private static final String TAG = "a";
	private Context context;
	private NotificationManager notificationManager;

	private Bitmap appIcon;

	private String channelDescription;
    String channelName;
    String channelId;

    private boolean channelCreated = false;
	/**
	 * Upper bound on entries kept in movies; each addRecommendation call removes at most one, so
	 * it holds when entries arrive one per call.
	 */
	private int maxMovies = 4;
	/**
	 * Source of automatic ids; the first one handed out is 1, since the counter increments before
	 * use.
	 */
	private int notificationCounter = 0;
	public ArrayList<Movie> movies = new ArrayList<>();
	
	public RecommendationNotifier(Context context, String channelDescription){
		this.context = context;
		this.channelDescription = channelDescription;

		if(this.notificationManager == null) {
			this.notificationManager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
		}

        this.channelId = context.getPackageName() + "_00";
        this.channelName = channelDescription;

        this.createChannel();
    }

    private PendingIntent createContentIntent(Movie movie, int requestCode) {
        // The activity receives the entry's play URL as the "message" extra; parent stack entries
        // give the launched activity a back stack.
        Intent contentIntent = new Intent(context, DeviceUtils.getActivityClass());
        contentIntent.putExtra("packageName", this.context.getPackageName());
        contentIntent.putExtra("sender", "");
        contentIntent.putExtra("message", movie.getPlayUrl());
        contentIntent.putExtra("messageID", 0);

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context.getApplicationContext());
        stackBuilder.addParentStack(DeviceUtils.getActivityClass());
        stackBuilder.addNextIntent(contentIntent);
        // The notification id is the request code, so each notification keeps its own
        // PendingIntent; FLAG_UPDATE_CURRENT refreshes the extras when an id is posted again.
        return stackBuilder.getPendingIntent(requestCode,PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Reuses a BitmapDrawable's own bitmap; otherwise renders the drawable into a new ARGB_8888
     * bitmap at its intrinsic size.
     */
    public static Bitmap drawableToBitmap (Drawable drawable) {
        if(drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            if(bitmapDrawable.getBitmap() != null) {
                return bitmapDrawable.getBitmap();
            }
        }

        Bitmap bitmap;
        // Drawables with no intrinsic size report 0 or -1, which createBitmap would reject, hence
        // the 1x1 fallback.
        if(drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888); // Single color bitmap with defined width/height
        } else {
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Loads and converts the application icon once, then returns the cached bitmap.
     */
    private Bitmap getAppIcon(){
	    if(this.appIcon == null){
	        this.appIcon = drawableToBitmap(this.context.getApplicationInfo().loadIcon(this.context.getPackageManager()));
        }
        return this.appIcon;
    }

    /**
     * The result comes from the application banner on API 26 and above and from the cached app
     * icon on older versions.
     */
    public Bitmap getBannerImage(String url, int width, int height){

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            return drawableToBitmap(this.context.getApplicationInfo().loadBanner(this.context.getPackageManager()));
        }
        else{
            return getAppIcon();
        }
    }

    /**
     * A no-op before API 26 and after the first successful call; the constructor calls it, so
     * channelId is ready before any post.
     */
    public void createChannel(){

        if(Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O){
            if(!channelCreated){
                NotificationChannel mChannel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_LOW);

                mChannel.setDescription(this.channelDescription);
                mChannel.setLightColor(Color.BLUE);
                mChannel.enableLights(false);
                mChannel.enableVibration(false);
                mChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});

                this.notificationManager.createNotificationChannel(mChannel);
                this.channelCreated = true;
            }
        }
    }

    /**
     * Returns at once; the banner, the image download and the post all happen on a new thread, so
     * callers see the notification id only after that thread finishes.
     */
    public void showNotification(final int id, final Movie movie, final int elapsedMS) {

        // Notifications are posted only while KeyValueStore.recommendationsEnabled is set; it
        // starts on.
        if(!KeyValueStore.recommendationsEnabled){
            return;
        }

	    (new Thread(new Runnable() {
            public void run() {
	            if(movie != null) {
                    try {
                        Bitmap bg = getBannerImage(movie.getCardImageUrl(), 1920, 1080);
                        // Downloads the card image only when it is not already loaded and a URL
                        // exists; if loading fails, the banner stands in as the large image.
                        if(movie.isImageLoaded() == false && movie.getCardImageUrl() != null)
                            movie.loadImage(movie.getCardImageUrl());
                        Bitmap image = (movie.isImageLoaded()) ? movie.getBitmap() : getBannerImage(movie.getCardImageUrl(), 500, 500);

                        PendingIntent contentIntent = createContentIntent(movie,id);

                        RecommendationBuilder builder = new RecommendationBuilder(context);

                        builder.setSmallIcon(R.drawable.ic_play_arrow_white);
                        builder.setBackground(bg);
                        builder.setId(id); // id for recommendation
                        builder.setElapsedTime(elapsedMS);
                        builder.setTitle(movie.getTitle());
                        builder.setDescription(movie.getDescription());

                        builder.setIntent(contentIntent);

                        builder.setChannelId(channelId);
                        builder.setImage(image); // large image used in notification
                        builder.setColor(context.getResources().getColor(R.color.fastlane_background)); // bg color

                        Notification notification = builder.build();

                        // Cancelling first makes a reposted id show as a fresh notification
                        // instead of silently updating the old one.
                        notificationManager.cancel(id);
                        notificationManager.notify(id, notification);

                        // Marks the entry as posted so addRecommendation does not post it again
                        // and can cancel it later.
                        movie.setNotificationId(id);

					} catch (Exception e) {
						e.printStackTrace();
					}
	            }
	        }
	    })
                    
        ).start();
	}

    /**
     * An id of 0 draws the next counter value and gives it to a movie whose own id is still 0; a
     * null movie still advances the counter.
     */
    public void addRecommendation(int id,Movie movie,MediaSession session) {
        if(id == 0) {
			this.notificationCounter++;
            id = this.notificationCounter;
            if(movie != null && movie.getId() == 0) {
                movie.setId(id);
            }
        }

		if(movie != null)
	        this.movies.add(movie);


	    // With maxMovies 4, adding a fifth entry removes the oldest one and cancels its
	    // notification if it had been posted.
	    if(this.movies.size() > this.maxMovies) {
	        int movieIdToRemove = this.movies.get(0).getNotificationId();
	        if(movieIdToRemove >= 0) {
                this.notificationManager.cancel(movieIdToRemove);
            }
            this.movies.remove(0);
        }

		Movie nextMovie;

		// Walks from newest to oldest and posts every unshown entry under its own id.
		for(int ii = this.movies.size() -1; ii >= 0 ; ii--){
			nextMovie = this.movies.get(ii);
			// An entry whose post is still running on its thread still has a negative id here and
			// would be passed to showNotification again.
			if(nextMovie.getNotificationId() < 0) {
                // Each entry is posted under its own id cast to int, with -1 as the elapsed time.
                showNotification((int) nextMovie.getId(), nextMovie , -1);
            }
		}
    }
}
