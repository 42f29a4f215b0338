/*
 * A video view that, from any of its constructors, points itself at the app's raw video_home2
 * resource and starts playback at once.
 */
package photo.kirakria.sparkle.glittereffect.kirakriacamera.view;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.VideoView;

public class VideoViewAuto extends VideoView {
    public VideoViewAuto(Context context) {
        super(context);
        setVideo();
    }

    public VideoViewAuto(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVideo();
    }

    public VideoViewAuto(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setVideo();
    }

    private void setVideo(){
        String fileName = "android.resource://" + getContext().getPackageName() + "/raw/video_home2";
        setVideoURI(Uri.parse(fileName));
        // Called right after the URI is set; VideoView holds the start request until the media is
        // prepared.
        start();
    }
}
