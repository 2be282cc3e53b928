/*
 * Video view that reads the pixel width and height of a video when its URI is set and, during
 * measure, shrinks one side to keep that aspect ratio. It also writes the resulting height into
 * the layout params of a container view. The container must be supplied through a setUri overload
 * before any measure pass that runs with a known video size, because onMeasure uses it whenever
 * both dimensions are positive.
 */
package mobi.oblevex.app.ui.views;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.VideoView;

import java.io.IOException;

public class ScaledVideoView extends VideoView {
    /**
     * Pixel size of the current video; both stay 0 until setVideoURI succeeds, and while they are
     * 0 onMeasure leaves the measured size unchanged.
     */
    private int videoWidth;
    private int videoHeight;
    private View containerView;

    public ScaledVideoView(Context context) {
        super(context);
    }

    public ScaledVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScaledVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Both overloads store the container whose height onMeasure adjusts and then load the video
     * through setVideoURI.
     */
    public void setUri(Uri uri, View containerView, View clear, View darkLayer) {
        this.containerView = containerView;
        setVideoURI(uri);
    }

    public void setUri(Uri uri, View containerView) {
        this.containerView = containerView;
        setVideoURI(uri);
    }

    @Override
    public void setVideoURI(Uri uri) {
        // Width and height are read before super.setVideoURI, so the next measure can use them.
        // parseInt throws if either value is missing; the retriever is released either way.
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(getContext(), uri);

            videoWidth = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            videoHeight = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
        } finally {
            try {
                retriever.release();
            } catch (IOException e) {
            }
        }

        super.setVideoURI(uri);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // getDefaultSize returns the video size when the spec is UNSPECIFIED and the spec's size
        // when it is AT_MOST or EXACTLY.
        int width = getDefaultSize(videoWidth, widthMeasureSpec);
        int height = getDefaultSize(videoHeight, heightMeasureSpec);

        // Keep the video's aspect ratio and resize the container to match
        if( videoWidth > 0 && videoHeight > 0 ) {
            // The aspect ratios are compared by cross-multiplying, which needs no division; a
            // 1920x1080 video in a 1000x1000 space has 1920 * 1000 > 1000 * 1080, so the height
            // becomes 1000 * 1080 / 1920 = 562 with integer division. A 1080x1920 video in the
            // same space takes the next branch and gets a width of 562 instead.
            if ( videoWidth * height  > width * videoHeight ) {
                height = width * videoHeight / videoWidth;
            } else if ( videoWidth * height  < width * videoHeight ) {
                width = height * videoWidth / videoHeight;
            }
            // The container's height is overwritten on every measure in which the video size is
            // known, so it always follows the height measured last.
            containerView.getLayoutParams().height = height;
        }
        setMeasuredDimension(width, height);
    }
}
