package wseemann.media;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import java.util.HashMap;

/**
 * Stand-in for FFmpegMediaMetadataRetriever, whose native FFmpeg libraries cannot load here. It
 * hands on to the platform's own frame grabber, android.media.MediaMetadataRetriever.
 */
public class FFmpegMediaMetadataRetriever {
    private final MediaMetadataRetriever retriever = new MediaMetadataRetriever();

    public void setDataSource(String path) {
        retriever.setDataSource(path, new HashMap<String, String>());
    }

    public Bitmap getFrameAtTime() {
        return retriever.getFrameAtTime();
    }
}
