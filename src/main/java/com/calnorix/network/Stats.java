/*
 * Static entry points that turn app actions into analytics events: each method builds one
 * generated event model from its arguments and passes it to the shared TrackerManager, which
 * stamps the date, stores it and queues it for sending. No method checks or changes its arguments,
 * so null values go into the model as given. The first call from anywhere creates the
 * TrackerManager, which opens its Realm store and starts the periodic flush. That manager creates
 * a Handler with no explicit Looper, so the first call must come from a thread that has one, such
 * as the main thread.
 */
package com.calnorix.network;

import com.calnorix.communication.generated.model.ActionEnum;
import com.calnorix.communication.generated.model.EventApplicationStart;
import com.calnorix.communication.generated.model.EventCategory;
import com.calnorix.communication.generated.model.EventChannel;
import com.calnorix.communication.generated.model.EventInterface;
import com.calnorix.communication.generated.model.EventNewscastScheduler;
import com.calnorix.communication.generated.model.EventOpenStream;
import com.calnorix.communication.generated.model.EventUserLogin;
import com.calnorix.communication.generated.model.EventUserRegister;
import com.calnorix.communication.generated.model.EventVideoBrowser;
import com.calnorix.communication.generated.model.EventVideoBrowserItem;
import com.calnorix.communication.generated.model.EventVideoError;
import com.calnorix.communication.generated.model.EventVideoPlay;
import com.calnorix.communication.generated.model.EventVideoRate;
import com.calnorix.communication.generated.model.EventVideoShare;
import com.calnorix.communication.generated.model.RatingEnum;
import com.calnorix.communication.generated.model.StreamEnum;

public class Stats {
    public static void trackEventVideoShare(String video, EventVideoShare.ServiceEnum service, String serviceName, StreamEnum stream){
        EventVideoShare event = new EventVideoShare( video,  service,  serviceName, stream);
        // addEvent saves the event at once, but a later flush sends it, and only after a device id
        // is known.
        TrackerManager.getInstance().addEvent(event);
    }

    public static void trackEventVideoRate(String video, RatingEnum rating, StreamEnum stream){
        EventVideoRate event = new EventVideoRate( video,  rating,  stream);
        TrackerManager.getInstance().addEvent(event);
    }

    /**
     * The six arguments go to the EventVideoPlay constructor in the same order; read is a boxed
     * Integer and so may be null, unlike the int position taken by trackEventVideoBrowserItem.
     */
    public static void trackEventVideoPlay(String video, Integer read, EventVideoPlay.ReasonEnum reason, StreamEnum stream, String source, EventVideoPlay.ScreenEnum screen ){
        EventVideoPlay event = new EventVideoPlay( video,  read,  reason,  stream,  source,  screen);
        TrackerManager.getInstance().addEvent(event);
    }

    public static void trackEventVideoError(String video, String error, StreamEnum stream){
        EventVideoError event = new EventVideoError( video,  error,  stream);
        TrackerManager.getInstance().addEvent(event);
    }

    public static void trackEventVideoBrowserItem(String video, int position, String url, StreamEnum stream){
        EventVideoBrowserItem event = new EventVideoBrowserItem( video,  position,  url,  stream);
        TrackerManager.getInstance().addEvent(event);
    }

    public static void trackEventVideoBrowser( String video, StreamEnum stream){
        EventVideoBrowser event = new EventVideoBrowser(  video,  stream);
        TrackerManager.getInstance().addEvent(event);
    }

    /**
     * Register and login events carry no fields of their own; they rely on the date set by
     * addEvent and on the device id that TrackerManager adds when the event is sent.
     */
    public static void trackEventUserRegister(){
        EventUserRegister event = new EventUserRegister();
        TrackerManager.getInstance().addEvent(event);
    }

    public static void trackEventUserLogin(){
        EventUserLogin event = new EventUserLogin();
        TrackerManager.getInstance().addEvent(event);
    }

    public static void trackEventOpenStream( StreamEnum stream, String uuid){
        EventOpenStream event = new EventOpenStream(  stream,  uuid);
        TrackerManager.getInstance().addEvent(event);
    }

    public static void trackEventNewscastScheduler( String time){
        EventNewscastScheduler event = new EventNewscastScheduler(  time);
        TrackerManager.getInstance().addEvent(event);
    }

    public static void trackEventInterface( EventInterface.PanelEnum panel){
        EventInterface event = new EventInterface( panel);
        TrackerManager.getInstance().addEvent(event);
    }

    public static void trackEventChannel( String channel, ActionEnum action){
        EventChannel event = new EventChannel( channel,  action);
        TrackerManager.getInstance().addEvent(event);
    }

    public static void trackEventCategory(String category, ActionEnum action){
        EventCategory event = new EventCategory( category,  action);
        TrackerManager.getInstance().addEvent(event);
    }

    /**
     * Both flags are boxed Booleans, so a caller may pass null for either; the values reach the
     * event model unchanged.
     */
    public static void trackEventApplicationStart(Boolean background, Boolean newscastNotification, String source){
        EventApplicationStart event = new EventApplicationStart(background, newscastNotification, source);
        TrackerManager.getInstance().addEvent(event);
    }
}
