/*
 * Holds the metadata for one recommendation entry, downloads its card image over HTTP into a
 * Bitmap on demand, and builds a play URL for TV entries. Only the id and the string metadata pass
 * through a Parcel. The notification id, image, play URL, type and channel tag stay on the local
 * object. notificationId stays at -1 until a notification has been posted for the entry.
 */
package com.brasano.webview.recommendation;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public class Movie implements Parcelable {

    /**
     * RecommendationNotifier casts this id to int and posts under it; an id of 0 there gets
     * replaced with a counter value.
     */
    private long id;
    private String title;
    private String studio;
    private String description;
    private String genre;
    private String videoUrl;
    private String cardImageUrl;
    private String backdropUrl;

    /**
     * Filled by loadImage; imageLoaded becomes true only when decoding returned a non-null bitmap,
     * so failed downloads are attempted again on the next call.
     */
    private Bitmap bitmap = null;
    private boolean imageLoaded = false;
    private String playUrl = null;
    private String type;
    private String channelTag;

    /**
     * A negative value marks an entry as not yet posted and as having nothing to cancel.
     */
    private int notificationId = -1;

    public Movie() {
    }

    public void setLastUpdated(long timeInMillis) {

    }

    public void setNotificationId(int notificationId) {
        this.notificationId = notificationId;
    }

    /**
     * Downloads and decodes the image once. An IOException, including a malformed URL, is only
     * logged and leaves the bitmap null.
     */
    public void loadImage(String url) {

        if(!imageLoaded) {
            bitmap = null;
            InputStream is = null;
            BitmapFactory.Options options = new BitmapFactory.Options();
            // A sample size of 1 decodes at full resolution with no downscaling.
            options.inSampleSize = 1;

            try {
                is = openUrlStream(url);
                // A null stream from a failed request decodes to a null bitmap, so imageLoaded
                // stays false.
                bitmap = BitmapFactory.decodeStream(is, null, options);
                // openUrlStream returns null when the request did not succeed
                if(is != null) {
                    is.close();
                }
                if(bitmap != null) {
                    imageLoaded = true;
                }
            } catch (IOException e) {
                e.printStackTrace();
                System.out.println("downloadImage" + e.toString());
            }
        }
    }

    /**
     * Returns the response body only for HTTP 200 and null for any other status or failure; the
     * caller owns and must close the returned stream.
     */
    public InputStream openUrlStream(String urlString) throws IOException
    {
        // A malformed URL throws here, outside the try, so it reaches the caller instead of
        // returning null.
        URL url = new URL(urlString);
        URLConnection conn = url.openConnection();
        InputStream instream = null;
        try
        {
            // A non-HTTP URL fails this cast; the catch below turns that into a null return.
            HttpURLConnection httpConn = (HttpURLConnection) conn;
            httpConn.setRequestMethod("GET");
            httpConn.connect();

            if (httpConn.getResponseCode() == HttpURLConnection.HTTP_OK)
            {
                instream = httpConn.getInputStream();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            System.out.println("downloadImage" + e.toString());
        }

        return instream;
    }


    public void setId(long id) {
        this.id = id;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setDurationMillis(long milliseconds) {

    }

    public void setCardImageUrl(String cardImageUrl) {
        this.cardImageUrl = cardImageUrl;
    }

    public void setRating(String age){

    }

    public boolean isImageLoaded(){
        return imageLoaded;
    }

    /**
     * Must read fields in exactly the order writeToParcel writes them (note cardImageUrl before
     * videoUrl), or the values land in the wrong fields.
     */
    protected Movie(Parcel in) {
        id = in.readLong();
        title = in.readString();
        studio = in.readString();
        description = in.readString();
        genre = in.readString();
        cardImageUrl = in.readString();
        videoUrl = in.readString();
        backdropUrl = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getCardImageUrl() {
        return cardImageUrl;
    }

    public void setChannelTag(String tag) {
        this.channelTag = tag;
    }

    // TV entries without an explicit play URL get a play-channel command built from their channel tag
    public String getPlayUrl() {
	    // The derived value is stored in playUrl, so a channel tag set after the first call no
	    // longer changes it; e.g. type "tv" and tag "news" give play-channel:{ 'channelTag':'news'
	    // }.
	    if(this.playUrl == null)
	    	if(this.type != null)
	    		if(this.type.equals("tv") && this.channelTag != null)
	    			this.playUrl = "play-channel:{ 'channelTag':'"+this.channelTag+"' }";

        return playUrl;
    }

    public void setPlayUrl(String playUrl) {
        this.playUrl = playUrl;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public long getId() {
        return id;
    }

    public void setType(String t) {
        this.type = t;
    }

    public int getNotificationId() {
        return notificationId;
    }

    public void setSynopsis(String s) {
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

	@Override
	public String toString() {
		return "Movie{" +
				"id=" + id +
				", notificationID=" + notificationId +
				", title='" + title + '\'' +
				", studio='" + studio + '\'' +
				", description='" + description + '\'' +
				", cardImageUrl='" + cardImageUrl + '\'' +
				", videoUrl='" + videoUrl + '\'' +
				'}';
	}

	public static final Creator<Movie> CREATOR = new Creator<Movie>() {
        @Override
        public Movie createFromParcel(Parcel in) {
            return new Movie(in);
        }

        @Override
        public Movie[] newArray(int size) {
            return new Movie[size];
        }
    };

    /**
     * Any field added here must also be read in the same position in the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(title);
        dest.writeString(studio);
        dest.writeString(description);
        dest.writeString(genre);
        dest.writeString(cardImageUrl);
        dest.writeString(videoUrl);
        dest.writeString(backdropUrl);
    }
}
