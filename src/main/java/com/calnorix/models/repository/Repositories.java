/*
 * Builds a registry at class load that maps each model class to its own Repository. It offers
 * lookup by class and a reset that empties every registered cache. Constructing a Repository also
 * creates that class's entry in the cache map Repository holds statically, so only types
 * registered in the static block get a cache at all. Callers fetch a repository with getInstance
 * and feed it JSON, and call clear to drop all cached objects at once.
 */
package com.calnorix.models.repository;

import com.calnorix.communication.generated.model.AuthenticationInfo;
import com.calnorix.communication.generated.model.CategoryBase;
import com.calnorix.communication.generated.model.ChannelBase;
import com.calnorix.communication.generated.model.ClassifierConfiguration;
import com.calnorix.communication.generated.model.Device;
import com.calnorix.communication.generated.model.Email;
import com.calnorix.communication.generated.model.Event;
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
import com.calnorix.communication.generated.model.InternalVideo;
import com.calnorix.communication.generated.model.Link;
import com.calnorix.communication.generated.model.Market;
import com.calnorix.communication.generated.model.MlCategorization;
import com.calnorix.communication.generated.model.PasswordReset;
import com.calnorix.communication.generated.model.Seed;
import com.calnorix.communication.generated.model.Token;
import com.calnorix.communication.generated.model.TokenPayload;
import com.calnorix.communication.generated.model.Url;
import com.calnorix.communication.generated.model.UserCreate;
import com.calnorix.communication.generated.model.UserCreateResponse;
import com.calnorix.communication.generated.model.UserUpdate;
import com.calnorix.communication.generated.model.VideoFormat;
import com.calnorix.communication.generated.model.VideoTask;
import com.calnorix.communication.generated.model.VideoTaskPatch;
import com.calnorix.communication.generated.model.WatchedVideo;
import com.calnorix.communication.generated.model.Websearch;
import com.calnorix.models.Category;
import com.calnorix.models.Channel;
import com.calnorix.models.User;
import com.calnorix.models.Video;

import java.util.HashMap;
import java.util.Map;

/**
 * Not thread-safe
 */
public class Repositories {

	/**
	 * Keyed by the exact Class object, with raw-typed values so one map can hold a repository for
	 * every model type. It is filled in the static block below, and clear relies on each key it
	 * touches being present.
	 */
	@SuppressWarnings("unchecked")
	protected static Map<Class, Repository<?>> sInstances = new HashMap<>();

	static {
		// Each registration creates a new Repository, whose constructor also allocates that
		// class's cache map and looks up uuid and rawJson fields through Reflexion. Registration
		// order does not matter, but registering the same class twice would replace its cache with
		// an empty one.
		sInstances.put(AuthenticationInfo.class, new Repository<>(AuthenticationInfo.class));
		// Category and CategoryBase get separate repositories and therefore separate caches, so
		// JSON with the same uuid read through each yields two distinct objects; the same holds
		// for Channel and ChannelBase.
		sInstances.put(Category.class, new Repository<>(Category.class));
		sInstances.put(CategoryBase.class, new Repository<>(CategoryBase.class));
		sInstances.put(Channel.class, new Repository<>(Channel.class));
		sInstances.put(ChannelBase.class, new Repository<>(ChannelBase.class));
		sInstances.put(ClassifierConfiguration.class, new Repository<>(ClassifierConfiguration.class));
		sInstances.put(Device.class, new Repository<>(Device.class));
		sInstances.put(Email.class, new Repository<>(Email.class));
		// Event and each Event* class below are separate keys, so none of them shares cached
		// objects with another.
		sInstances.put(Event.class, new Repository<>(Event.class));
		sInstances.put(EventApplicationStart.class, new Repository<>(EventApplicationStart.class));
		sInstances.put(EventCategory.class, new Repository<>(EventCategory.class));
		sInstances.put(EventChannel.class, new Repository<>(EventChannel.class));
		sInstances.put(EventInterface.class, new Repository<>(EventInterface.class));
		sInstances.put(EventOpenStream.class, new Repository<>(EventOpenStream.class));
		sInstances.put(EventNewscastScheduler.class, new Repository<>(EventNewscastScheduler.class));
		sInstances.put(EventUserLogin.class, new Repository<>(EventUserLogin.class));
		sInstances.put(EventUserRegister.class, new Repository<>(EventUserRegister.class));
		sInstances.put(EventVideoBrowserItem.class, new Repository<>(EventVideoBrowserItem.class));
		sInstances.put(EventVideoBrowser.class, new Repository<>(EventVideoBrowser.class));
		sInstances.put(EventVideoShare.class, new Repository<>(EventVideoShare.class));
		sInstances.put(EventVideoRate.class, new Repository<>(EventVideoRate.class));
		sInstances.put(EventVideoError.class, new Repository<>(EventVideoError.class));
		sInstances.put(EventVideoPlay.class, new Repository<>(EventVideoPlay.class));
		sInstances.put(Link.class, new Repository<>(Link.class));
		sInstances.put(InternalVideo.class, new Repository<>(InternalVideo.class));
		sInstances.put(Market.class, new Repository<>(Market.class));
		sInstances.put(MlCategorization.class, new Repository<>(MlCategorization.class));
		sInstances.put(PasswordReset.class, new Repository<>(PasswordReset.class));
		sInstances.put(Seed.class, new Repository<>(Seed.class));
		sInstances.put(Token.class, new Repository<>(Token.class));
		sInstances.put(TokenPayload.class, new Repository<>(TokenPayload.class));
		sInstances.put(Url.class, new Repository<>(Url.class));
		sInstances.put(User.class, new Repository<>(User.class));
		sInstances.put(UserCreate.class, new Repository<>(UserCreate.class));
		sInstances.put(UserCreateResponse.class, new Repository<>(UserCreateResponse.class));
		sInstances.put(UserUpdate.class, new Repository<>(UserUpdate.class));
		sInstances.put(Video.class, new Repository<>(Video.class));
		sInstances.put(VideoFormat.class, new Repository<>(VideoFormat.class));
		sInstances.put(VideoTask.class, new Repository<>(VideoTask.class));
		sInstances.put(VideoTaskPatch.class, new Repository<>(VideoTaskPatch.class));
		sInstances.put(WatchedVideo.class, new Repository<>(WatchedVideo.class));
		sInstances.put(Websearch.class, new Repository<>(Websearch.class));
	}

	/**
	 * Returns the raw Repository registered for exactly this class. A subclass, or any class not
	 * registered in the static block, yields null, because the HashMap lookup compares Class
	 * objects rather than walking the hierarchy. Callers cast what get returns themselves, since
	 * the type here is raw.
	 */
	public static Repository getInstance(Class clazz) {
		return sInstances.get(clazz);
	}

	/**
	 * Empties the cache of every registered class while keeping the repositories registered, so
	 * later get calls start caching from scratch. Objects already handed out keep their data but
	 * are no longer tied to their uuid, so new JSON for the same uuid creates a fresh instance
	 * instead of updating the old one.
	 */
	public static void clear() {
		// Each line mirrors one registration in the static block. A class listed here but not
		// registered would make get return null and throw NullPointerException, and a registered
		// class missing here would keep its cache.
		sInstances.get(AuthenticationInfo.class).clear();
		sInstances.get(Category.class).clear();
		sInstances.get(CategoryBase.class).clear();
		sInstances.get(Channel.class).clear();
		sInstances.get(ChannelBase.class).clear();
		sInstances.get(ClassifierConfiguration.class).clear();
		sInstances.get(Device.class).clear();
		sInstances.get(Email.class).clear();
		sInstances.get(Event.class).clear();
		sInstances.get(EventApplicationStart.class).clear();
		sInstances.get(EventCategory.class).clear();
		sInstances.get(EventChannel.class).clear();
		sInstances.get(EventInterface.class).clear();
		sInstances.get(EventOpenStream.class).clear();
		sInstances.get(EventNewscastScheduler.class).clear();
		sInstances.get(EventUserLogin.class).clear();
		sInstances.get(EventUserRegister.class).clear();
		sInstances.get(EventVideoBrowserItem.class).clear();
		sInstances.get(EventVideoBrowser.class).clear();
		sInstances.get(EventVideoShare.class).clear();
		sInstances.get(EventVideoRate.class).clear();
		sInstances.get(EventVideoError.class).clear();
		sInstances.get(EventVideoPlay.class).clear();
		sInstances.get(Link.class).clear();
		sInstances.get(InternalVideo.class).clear();
		sInstances.get(Market.class).clear();
		sInstances.get(MlCategorization.class).clear();
		sInstances.get(PasswordReset.class).clear();
		sInstances.get(Seed.class).clear();
		sInstances.get(Token.class).clear();
		sInstances.get(TokenPayload.class).clear();
		sInstances.get(Url.class).clear();
		sInstances.get(User.class).clear();
		sInstances.get(UserCreate.class).clear();
		sInstances.get(UserCreateResponse.class).clear();
		sInstances.get(UserUpdate.class).clear();
		sInstances.get(Video.class).clear();
		sInstances.get(VideoFormat.class).clear();
		sInstances.get(VideoTask.class).clear();
		sInstances.get(VideoTaskPatch.class).clear();
		sInstances.get(WatchedVideo.class).clear();
		sInstances.get(Websearch.class).clear();
	}
}
