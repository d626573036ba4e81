/*
 * Handles the notification's next and previous buttons after the library's own handling in
 * super.onReceive. Both buttons record the current video as ended and log a play event. Next plays
 * the following list video or requests more; previous plays the earlier one only if there is one.
 */
package com.calnorix.chromecast;

import android.content.Context;
import android.content.Intent;

import com.google.android.libraries.cast.companionlibrary.remotecontrol.VideoIntentReceiver;
import com.calnorix.communication.generated.model.EventVideoPlay;
import com.calnorix.communication.generated.model.EventVideoPlayHelper;
import com.calnorix.models.Video;
import com.calnorix.models.VideoListModel;
import com.calnorix.utils.WatchedVideoHelper;

public class CalnorixVideoIntentReceiver extends VideoIntentReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        String action = intent.getAction();

        if (action != null) {
            switch (action) {
                case "com.google.android.libraries.cast.companionlibrary.action.playnext":
                    WatchedVideoHelper.getInstance().videoEnded();
                    EventVideoPlayHelper.getInstance().addEvent(EventVideoPlay.ReasonEnum.SKIP_VIDEO);
                    if (VideoListModel.getInstance().hasNext()) {
                        Video video = VideoListModel.getInstance().next();
                        CastVideoUtil.play(video);
                    } else {
                        // The fetched videos are added to the list, and the next one is played
                        // when the response arrives.
                        CastVideoUtil.requestMoreNewscastVideos();
                    }
                    break;
                case "com.google.android.libraries.cast.companionlibrary.action.playprev":
                    WatchedVideoHelper.getInstance().videoEnded();
                    EventVideoPlayHelper.getInstance().addEvent(EventVideoPlay.ReasonEnum.PREVIOUS_VIDEO);
                    // With no previous video, the end and the PREVIOUS_VIDEO event are still
                    // recorded, but nothing new is played.
                    if (VideoListModel.getInstance().hasPrevious()) {
                        Video video = VideoListModel.getInstance().previous();
                        CastVideoUtil.play(video);
                    }
                    break;
                default:
                    break;
            }
        }

    }
}
