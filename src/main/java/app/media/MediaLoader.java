package app.media;

import android.media.MediaMetadataRetriever;

import java.nio.ByteBuffer;

/** Hands in-memory video data to a {@link MediaMetadataRetriever}. */
public final class MediaLoader {
    private MediaLoader() {
    }

    /** Sets a retriever's source to a buffer read through {@link BufferMediaDataSource}. */
    public static final class BufferOwner {
        public void initializeExtractor(MediaMetadataRetriever retriever, ByteBuffer data) {
            retriever.setDataSource(new BufferMediaDataSource(this, data));
        }
    }
}
