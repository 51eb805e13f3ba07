/*
 * Collects the values of one recommendation through plain setters and turns them into a
 * Notification on build. Nothing is checked on the way, so a field never set reaches the
 * notification as null, or as 0 for the ints.
 */
package com.brasano.webview.recommendation;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

/**
 * Builds the recommendation Notification for RecommendationNotifier from the values set on it.
 */
public class RecommendationBuilder {
    private Context context;

    private int smallIcon;
    private Bitmap background;
    private int id;
    private int elapsedTime;
    private String title;
    private String description;
    private PendingIntent intent;
    private String channelId;
    private Bitmap image;
    private int color;

    public RecommendationBuilder(Context context) {
        this.context = context;
    }

    public void setSmallIcon(int smallIcon) {
        this.smallIcon = smallIcon;
    }

    public void setBackground(Bitmap background) {
        this.background = background;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setElapsedTime(int elapsedTime) {
        this.elapsedTime = elapsedTime;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setIntent(PendingIntent intent) {
        this.intent = intent;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public void setImage(Bitmap image) {
        this.image = image;
    }

    public void setColor(int color) {
        this.color = color;
    }

    /**
     * Each call makes a fresh Bundle and NotificationCompat.Builder, so build can run again after
     * more setters and gives an independent Notification.
     */
    public Notification build() {
        // The id and the elapsed time (-1 when unknown) travel in the extras.
        Bundle extras = new Bundle();
        // The keys "id" and "elapsedTime" are the names a reader of the notification's extras has
        // to use.
        extras.putInt("id", id);
        extras.putInt("elapsedTime", elapsedTime);

        // The channel id goes to the builder's constructor, not a setter. The background bitmap
        // becomes the big picture of the expanded style, while image becomes the large icon.
        return new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(smallIcon)
                .setContentTitle(title)
                .setContentText(description)
                .setContentIntent(intent)
                .setLargeIcon(image)
                .setStyle(new NotificationCompat.BigPictureStyle().bigPicture(background))
                .setColor(color)
                .setCategory(Notification.CATEGORY_RECOMMENDATION)
                .addExtras(extras)
                .build();
    }
}
