/*
 * Keeps one shared Gson configuration for the API models and provides helpers built on it. The
 * static initializer fills gsonBuilder with an ISO 8601 Date adapter, the key-string enum adapters
 * and a hierarchy adapter for collections, and getGson builds a Gson from that builder on first
 * use and caches it. serialize writes an object against the class that getModelClass finds.
 * deserializeToObject turns a class name into a Type through getTypeForDeserialization before
 * parsing, and updateObject copies JSON members onto an existing object's fields by reflection,
 * converting each one with the same Gson.
 */
package com.calnorix.communication.generated;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.google.gson.TypeAdapter;
import com.google.gson.internal.bind.util.ISO8601Utils;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.calnorix.communication.generated.model.ActionEnum;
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
import com.calnorix.communication.generated.model.RatingEnum;
import com.calnorix.communication.generated.model.Seed;
import com.calnorix.communication.generated.model.StreamEnum;
import com.calnorix.communication.generated.model.Token;
import com.calnorix.communication.generated.model.TokenPayload;
import com.calnorix.communication.generated.model.Url;
import com.calnorix.communication.generated.model.UserBase;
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
import com.calnorix.utils.Logger;
import com.calnorix.utils.Reflexion;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.ParsePosition;
import java.util.Collection;
import java.util.Date;
import java.util.Map;
import java.util.Set;

/**
 * All members are static, and the only state is the builder and the cached Gson below.
 */
public class JsonUtil {
    private static final Logger log = Logger.getLogger(JsonUtil.class);
    /**
     * Every registration must be made in the static block, because getGson builds mGson from this
     * builder once and later changes to the builder never reach the cached instance.
     */
    private static GsonBuilder gsonBuilder;
    /**
     * Stays null until the first getGson call and is then reused by every serialize, deserialize
     * and update call.
     */
    private static Gson mGson;

    static {
        // Runs once when the class loads, before any helper can call getGson, so the cached Gson
        // always has the full set of adapters.
        gsonBuilder = new GsonBuilder();
        // Dates are written in UTC with milliseconds, as "2016-05-31T10:00:00.000Z", and read in
        // the zone or offset that the text gives.
        gsonBuilder.registerTypeAdapter(Date.class, new TypeAdapter<Date>() {
            @Override
            public void write(JsonWriter out, Date value) throws IOException {
                // Null dates never reach format, because the nullSafe wrapper around this adapter
                // passes a null date to nullValue and reads a JSON null back as null.
                out.value(ISO8601Utils.format(value, true));
            }

            @Override
            public Date read(JsonReader in) throws IOException {
                try {
                    // Parsing starts at offset 0 of the string, and any text that ISO8601Utils
                    // rejects is rethrown as JsonSyntaxException, the exception Gson's fromJson
                    // already uses for malformed input.
                    return ISO8601Utils.parse(in.nextString(), new ParsePosition(0));
                } catch (ParseException e) {
                    throw new JsonSyntaxException(e);
                }
            }
        }.nullSafe());
        // Each adapter is registered for one exact class, so a subtype or a new enum needs its own
        // line. The Collection adapter below is registered by hierarchy instead, so it applies to
        // every Collection implementation.
        gsonBuilder.registerTypeAdapter(Device.PlatformEnum.class, new DevicePlatformEnumTypeAdapterFactory());
        gsonBuilder.registerTypeAdapter(Device.StoreEnum.class, new DeviceStoreEnumTypeAdapterFactory());
        gsonBuilder.registerTypeAdapter(Device.TypeEnum.class, new DeviceTypeEnumTypeAdapterFactory());
        gsonBuilder.registerTypeAdapter(Seed.TypeEnum.class, new SeedTypeEnumTypeAdapterFactory());
        gsonBuilder.registerTypeAdapter(VideoTaskPatch.StatusEnum.class, new VideoTaskPatchStatusEnumTypeAdapterFactory());
        gsonBuilder.registerTypeAdapter(VideoTask.StatusEnum.class, new VideoTaskStatusEnumTypeAdapterFactory());
        gsonBuilder.registerTypeAdapter(VideoTask.TypeEnum.class, new VideoTaskTypeEnumTypeAdapterFactory());
        gsonBuilder.registerTypeAdapter(Token.TypeEnum.class, new TokenTypeEnumTypeAdapterFactory());
        gsonBuilder.registerTypeAdapter(TokenPayload.TypeEnum.class, new TokenPayloadTypeEnumTypeAdapterFactory());
        gsonBuilder.registerTypeAdapter(AuthenticationInfo.TypeEnum.class, new AuthenticationInfoTypeEnumTypeAdapterFactory());
        gsonBuilder.registerTypeAdapter(UserCreateResponse.GenderEnum.class, new UserCreateResponseGenderEnumTypeAdapterFactory());
        gsonBuilder.registerTypeAdapter(UserCreate.AuthTypeEnum.class, new UserCreateAuthTypeEnumTypeAdapterFactory());
        gsonBuilder.registerTypeAdapter(UserCreate.GenderEnum.class, new UserCreateGenderEnumTypeAdapterFactory());
        gsonBuilder.registerTypeAdapter(UserUpdate.GenderEnum.class, new UserUpdateGenderEnumTypeAdapterFactory());
        gsonBuilder.registerTypeAdapter(UserBase.GenderEnum.class, new UserGenderEnumTypeAdapterFactory());
        gsonBuilder.registerTypeAdapter(RatingEnum.class, new WatchedVideoRatingEnumTypeAdapterFactory());
        gsonBuilder.registerTypeAdapter(StreamEnum.class, new StreamEnumTypeAdapterFactory());
        gsonBuilder.registerTypeAdapter(ActionEnum.class, new EventActionEnumTypeAdapterFactory());
        gsonBuilder.registerTypeAdapter(EventInterface.PanelEnum.class, new EventInterfacePanelEnumTypeAdapterFactory());
        // Their relative order does not matter, because no two of these registrations target the
        // same class.
        gsonBuilder.registerTypeAdapter(EventVideoPlay.ReasonEnum.class, new EventVideoPlayReasonEnumTypeAdapterFactory());
        gsonBuilder.registerTypeAdapter(EventVideoShare.ServiceEnum.class, new EventVideoShareServiceEnumTypeAdapterFactory());
        gsonBuilder.registerTypeAdapter(EventVideoPlay.ScreenEnum.class, new EventVideoPlayScreenEnumTypeAdapterFactory());
        //remove empty collection while serializing to json
        gsonBuilder.registerTypeHierarchyAdapter(Collection.class, new AvoidEmptyCollectionAdapter<>()).create();
    }

    /**
     * Builds the Gson from gsonBuilder on the first call and returns that same instance
     * afterwards, so all helpers share the adapters registered above.
     */
    public static Gson getGson() {
        if (mGson == null)
            mGson = gsonBuilder.create();
        return mGson;
    }

    /**
     * Climbs the superclass chain and stops at the class whose direct superclass is ApiModel,
     * comparing classes by name. For Sub extends Model extends ApiModel, Sub recurses to Model,
     * whose superclass is ApiModel, so Model is returned. A class with no ApiModel ancestor climbs
     * to Object, whose superclass is null, so Object is returned.
     */
    private static Class getModelClass(Class clazz) {
        if (clazz.getSuperclass() != null && !clazz.getSuperclass().getName().equals(ApiModel.class.getName()))
            return getModelClass(clazz.getSuperclass());
        return clazz;
    }

    /**
     * obj must not be null, because its class is read first. Passing the model class as the
     * declared type makes Gson write the fields of that class and its superclasses, so fields
     * declared only on a subclass below it are left out of the JSON.
     */
    public static String serialize(Object obj) {
        // getModelClass walks the chain twice per call, once for this verbose log and once for
        // toJson.
        log.v("getModelClass(obj.getClass()) " + getModelClass(obj.getClass()));
        return getGson().toJson(obj, getModelClass(obj.getClass()));
    }

    /**
     * Only the simple name of cls is used, so its package is ignored: any class named Video
     * selects com.calnorix.models.Video. T is not checked against the result, so a mismatch shows
     * up as a ClassCastException where the caller uses it.
     */
    public static <T> T deserializeToObject(String jsonString, Class cls) {
        return deserializeToObject(jsonString, cls.getSimpleName());
    }

    /**
     * Names that have no branch in getTypeForDeserialization, including null, are deserialized as
     * ApiModel rather than failing.
     */
    public static <T> T deserializeToObject(String jsonString, String clsName) {
        return getGson().fromJson(jsonString, getTypeForDeserialization(clsName));
    }

    /**
     * Writes each top-level member of json into the target field of the same name, which
     * Reflexion.recursiveGetField locates. The value is converted with the shared Gson and the
     * field's generic type, so a List<Video> field gets Video elements rather than Gson's default
     * maps. Fields not named in json keep their values. A key with no matching field, or a field
     * that cannot be set, is logged as a warning and skipped, so the remaining members are still
     * applied.
     */
    public static void updateObject(Object target, JsonObject json) {
        Class<?> clazz = target.getClass();
        for (Map.Entry<String, JsonElement> entry : json.entrySet()) {
            String key = entry.getKey();
            // _links members are never copied onto the target, whatever fields it declares.
            if (key.equals("_links"))
                // skip field
                continue;
            try {
                Field field = Reflexion.recursiveGetField(clazz, key);
                // Without setAccessible, field.set throws IllegalAccessException on private or
                // otherwise inaccessible fields.
                field.setAccessible(true);
                Type genType = field.getGenericType();
                // The converted value replaces the field as a whole, so a nested object or list is
                // rebuilt from the JSON, not merged with the old one.
                field.set(target, getGson().fromJson(entry.getValue(), genType));
            } catch (NoSuchFieldException e) {
                // Logs the class, the key and the raw JSON value, then moves on to the next
                // member.
                log.w("updateObject", "NoSuchFieldException on class " + clazz.getName() + " " + key + " " + entry.getValue());
            } catch (IllegalAccessException e) {
                log.w("updateObject", "IllegalAccessException on class " + clazz.getName() + " " + key + " " + entry.getValue());
            }
        }
    }

    /**
     * Names are matched ignoring case, so "user" and "USER" both select User. Category, Channel,
     * User and Video resolve to com.calnorix.models classes, not generated ones. A null name
     * matches nothing and falls to ApiModel.
     */
    public static Type getTypeForDeserialization(String className) {

        // Tests the names from top to bottom and returns on the first match. equalsIgnoreCase
        // compares whole strings, so pairs such as EventVideoBrowser and EventVideoBrowserItem
        // never shadow each other, and the order does not decide the result. A new model needs its
        // own branch here, or its name resolves to ApiModel.
        if ("PasswordReset".equalsIgnoreCase(className)) {
            // The anonymous TypeToken subclass captures the type argument, and for a non-generic
            // class like this one the returned Type is the class itself.
            return new TypeToken<PasswordReset>(){}.getType();
        } else if ("Category".equalsIgnoreCase(className)) {
            return new TypeToken<Category>(){}.getType();
        } else if ("CategoryBase".equalsIgnoreCase(className)) {
            return new TypeToken<CategoryBase>(){}.getType();
        } else if ("Channel".equalsIgnoreCase(className)) {
            return new TypeToken<Channel>(){}.getType();
        } else if ("ChannelBase".equalsIgnoreCase(className)) {
            return new TypeToken<ChannelBase>(){}.getType();
        } else if ("MlCategorization".equalsIgnoreCase(className)) {
            return new TypeToken<MlCategorization>(){}.getType();
        } else if ("ClassifierConfiguration".equalsIgnoreCase(className)) {
            return new TypeToken<ClassifierConfiguration>(){}.getType();
        } else if ("Device".equalsIgnoreCase(className)) {
            return new TypeToken<Device>(){}.getType();
        } else if ("Email".equalsIgnoreCase(className)) {
            return new TypeToken<Email>(){}.getType();
        } else if ("EventOpenStream".equalsIgnoreCase(className)) {
            return new TypeToken<EventOpenStream>(){}.getType();
        } else if ("EventChannel".equalsIgnoreCase(className)) {
            return new TypeToken<EventChannel>(){}.getType();
        } else if ("EventCategory".equalsIgnoreCase(className)) {
            return new TypeToken<EventCategory>(){}.getType();
        } else if ("EventInterface".equalsIgnoreCase(className)) {
            return new TypeToken<EventInterface>(){}.getType();
        } else if ("EventNewscastScheduler".equalsIgnoreCase(className)) {
            return new TypeToken<EventNewscastScheduler>(){}.getType();
        } else if ("EventUserRegister".equalsIgnoreCase(className)) {
            return new TypeToken<EventUserRegister>(){}.getType();
        } else if ("EventUserLogin".equalsIgnoreCase(className)) {
            return new TypeToken<EventUserLogin>(){}.getType();
        } else if ("EventVideoBrowserItem".equalsIgnoreCase(className)) {
            return new TypeToken<EventVideoBrowserItem>(){}.getType();
        } else if ("EventVideoBrowser".equalsIgnoreCase(className)) {
            return new TypeToken<EventVideoBrowser>(){}.getType();
        } else if ("EventVideoShare".equalsIgnoreCase(className)) {
            return new TypeToken<EventVideoShare>(){}.getType();
        } else if ("EventVideoRate".equalsIgnoreCase(className)) {
            return new TypeToken<EventVideoRate>(){}.getType();
        } else if ("EventVideoError".equalsIgnoreCase(className)) {
            return new TypeToken<EventVideoError>(){}.getType();
        } else if ("EventVideoPlay".equalsIgnoreCase(className)) {
            return new TypeToken<EventVideoPlay>(){}.getType();
        } else if ("EventApplicationStart".equalsIgnoreCase(className)) {
            return new TypeToken<EventApplicationStart>(){}.getType();
        } else if ("Event".equalsIgnoreCase(className)) {
            return new TypeToken<Event>(){}.getType();
        } else if ("Link".equalsIgnoreCase(className)) {
            return new TypeToken<Link>(){}.getType();
        } else if ("Market".equalsIgnoreCase(className)) {
            return new TypeToken<Market>(){}.getType();
        } else if ("Seed".equalsIgnoreCase(className)) {
            return new TypeToken<Seed>(){}.getType();
        } else if ("VideoTaskPatch".equalsIgnoreCase(className)) {
            return new TypeToken<VideoTaskPatch>(){}.getType();
        } else if ("VideoTask".equalsIgnoreCase(className)) {
            return new TypeToken<VideoTask>(){}.getType();
        } else if ("Token".equalsIgnoreCase(className)) {
            return new TypeToken<Token>(){}.getType();
        } else if ("TokenPayload".equalsIgnoreCase(className)) {
            return new TypeToken<TokenPayload>(){}.getType();
        } else if ("Url".equalsIgnoreCase(className)) {
            return new TypeToken<Url>(){}.getType();
        } else if ("AuthenticationInfo".equalsIgnoreCase(className)) {
            return new TypeToken<AuthenticationInfo>(){}.getType();
        } else if ("UserCreateResponse".equalsIgnoreCase(className)) {
            return new TypeToken<UserCreateResponse>(){}.getType();
        } else if ("UserCreate".equalsIgnoreCase(className)) {
            return new TypeToken<UserCreate>(){}.getType();
        } else if ("UserUpdate".equalsIgnoreCase(className)) {
            return new TypeToken<UserUpdate>(){}.getType();
        } else if ("User".equalsIgnoreCase(className)) {
            return new TypeToken<User>(){}.getType();
        } else if ("InternalVideo".equalsIgnoreCase(className)) {
            return new TypeToken<InternalVideo>(){}.getType();
        } else if ("Video".equalsIgnoreCase(className)) {
            return new TypeToken<Video>(){}.getType();
        } else if ("VideoFormat".equalsIgnoreCase(className)) {
            return new TypeToken<VideoFormat>(){}.getType();
        } else if ("WatchedVideo".equalsIgnoreCase(className)) {
            return new TypeToken<WatchedVideo>(){}.getType();
        } else if ("Websearch".equalsIgnoreCase(className)) {
            return new TypeToken<Websearch>(){}.getType();
        } else {
            // unknown names fall back to the base model type
            return new TypeToken<ApiModel>(){}.getType();
        }
    }
}
