/*
 * Singleton that gathers details of the playing video through its setters and emits one play event
 * via Stats when addEvent is called. setVideo must come first, since it also records the stream
 * type. addEvent does nothing until video and stream are both set, then clears everything except
 * the screen, which carries over to the next video.
 */
package com.calnorix.communication.generated.model;

import com.calnorix.models.VideoListModel;
import com.calnorix.models.exceptions.NotReadyException;
import com.calnorix.network.Stats;
import com.calnorix.utils.Logger;

public class EventVideoPlayHelper {
	private Logger log = Logger.getLogger(EventVideoPlayHelper.class);
	
	private static EventVideoPlayHelper sInstance;
	private String mVideoUuid;
	private Integer mRead = 0;
	private StreamEnum mStream;
	private String mSource;
	private EventVideoPlay.ScreenEnum mScreen = EventVideoPlay.ScreenEnum.DEVICE;
	
	private EventVideoPlayHelper() {
		// hide constructor
	}
	
	public static EventVideoPlayHelper getInstance() {
		if (sInstance == null) {
			sInstance = new EventVideoPlayHelper();
		}
		return sInstance;
	}
	

	public void setVideo(String uuid) {
		mVideoUuid = uuid;
		try {
			mStream = VideoListModel.getInstance().getStreamType();
		} catch (NotReadyException e) {
			log.d("StreamType not set yet");
		}
	}
	
	public String getVideo() {
		return mVideoUuid;
	}
	
	public void setSource(String source) {
		mSource = source;
	}
	
	public void setRead(Integer read) {
		mRead = read;
	}
	
	public void setScreen(EventVideoPlay.ScreenEnum screen) {
		mScreen = screen;
	}
	
	
	public void addEvent(EventVideoPlay.ReasonEnum reason) {
		if (mVideoUuid != null && mStream != null) {
			Stats.trackEventVideoPlay(mVideoUuid, mRead, reason, mStream, mSource, mScreen);
			mVideoUuid = null;
			mRead = 0;
			mStream = null;
			mSource = null;
		}
	}
	

}
