// Stand-in for the set-top box vendor's subtitle renderer (media.player.subtitle), a device part
// that can't be had here: it draws the player's timed-text subtitles onto the given surface.
package media.player.subtitle;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.media.MediaPlayer;
import android.media.TimedText;
import android.view.Surface;

public final class SubtitleSurface {

    private SubtitleSurface() {
    }

    public static void attach(final Surface surface, MediaPlayer mediaPlayer) {
        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setTextAlign(Paint.Align.CENTER);
        mediaPlayer.setOnTimedTextListener(new MediaPlayer.OnTimedTextListener() {
            @Override
            public void onTimedText(MediaPlayer mp, TimedText text) {
                if (!surface.isValid()) {
                    return;
                }
                // Each cue replaces the last one; an empty cue clears the surface.
                Canvas canvas = surface.lockCanvas(null);
                canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                if (text != null && text.getText() != null) {
                    paint.setTextSize(canvas.getHeight() / 20f);
                    canvas.drawText(text.getText(), canvas.getWidth() / 2f, canvas.getHeight() * 0.9f, paint);
                }
                surface.unlockCanvasAndPost(canvas);
            }
        });
    }
}
