/*
 * Keeps, per model class, a map from uuid to a weakly held object, so JSON for an already loaded
 * uuid updates that same instance in place. get deserializes or updates the object and stores the
 * raw JSON when the type has a rawJson field. Each get on a uuid type also advances a shared
 * counter that periodically sweeps dead references. Types without a uuid field are deserialized
 * anew on every call and never cached.
 */
package com.calnorix.models.repository;

import com.google.gson.JsonElement;
import com.calnorix.communication.generated.ApiModel;
import com.calnorix.communication.generated.JsonUtil;
import com.calnorix.utils.Logger;
import com.calnorix.utils.Reflexion;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *
 * Not thread-safe
 *
 * @param <T> Type to interact with
 * <p/>
 * - If the object is not in cache, add it.
 * - If the object already exists in cache, update it.
 * - Return the object
 */
public class Repository<T extends ApiModel> {
	private static final String TAG = "REPOSITORY";
	private static final Logger log = Logger.getLogger(Repository.class);
	/**
	 * Shared by all repositories and keyed by model class. Weak references let the garbage
	 * collector reclaim objects nobody else holds, leaving empty entries for collect to remove.
	 */
	private static final Map<Class, HashMap<String, WeakReference<Object>>> objects = new HashMap<>();

	/**
	 * Static, so it counts get calls across every uuid type: after 49 calls for Video, the 50th
	 * call, say for User, sweeps only User's map.
	 */
	private static int collectCount = 50;
	private static final int COLLECT_PERIOD = 50;
	private boolean hasUuid = false;
	private Class mClazz;
	private Field rawJsonField;

	protected Repository(Class clazz) {
		mClazz = clazz;
		objects.put(clazz, new HashMap<String, WeakReference<Object>>());

		try {
			Reflexion.recursiveGetField(clazz, "uuid");
			hasUuid = true;
		} catch (NoSuchFieldException ignore) {
		}
		try {
			rawJsonField = Reflexion.recursiveGetField(clazz, "rawJson");
			rawJsonField.setAccessible(true);
		} catch (NoSuchFieldException ignore) {
		}
	}

	private void collect() {
		collectCount--;
		if (collectCount == 0) {
			collectCount = COLLECT_PERIOD;
			HashMap<String, WeakReference<Object>> objectsCache = objects.get(mClazz);
			List<String> toRemove = new ArrayList<>();
			// Dead keys are gathered first and removed after the loop, since removing from the map
			// while iterating its entrySet would throw ConcurrentModificationException.
			for (Map.Entry<String, WeakReference<Object>> entry : objectsCache.entrySet()) {
				WeakReference<Object> weakReference = entry.getValue();
				if (weakReference.get() == null) {
					toRemove.add(entry.getKey());
				}
			}
			if (toRemove.size() > 0) {
				log.v(TAG, "Keep:" + (objectsCache.size() - toRemove.size()) + " Remove:" + toRemove.size());
			}
			for (String uuid : toRemove) {
				objectsCache.remove(uuid);
			}
		}
	}

	public T getByUuid(String uuid) {
		HashMap<String, WeakReference<Object>> objectsCache = objects.get(mClazz);
		WeakReference<Object> weakReference = objectsCache.get(uuid);
		T object = null;
		if (weakReference != null) {
			object = (T) weakReference.get();
		}
		return object;
	}

	public T get(JsonElement data) {
		T object = null;
		if (!hasUuid) {
			object = (T) JsonUtil.deserializeToObject(data.toString(), mClazz);
		} else {
			collect();

			// When a uuid type's JSON lacks uuid, the call only logs a warning and returns null. A
			// non-object element makes getAsJsonObject throw.
			if (data.getAsJsonObject().get("uuid") == null) {
				log.w(TAG, "uuid does not exist in " + data.toString());
			} else {
				HashMap<String, WeakReference<Object>> objectsCache = objects.get(mClazz);
				String uuid = data.getAsJsonObject().get("uuid").getAsString();

				WeakReference<Object> weakReference = objectsCache.get(uuid);
				if (weakReference != null) {
					object = (T) weakReference.get();
				}

				if (object == null) {
					objectsCache.remove(uuid);
					object = (T) JsonUtil.deserializeToObject(data.toString(), mClazz);
					objectsCache.put(uuid, new WeakReference<>(object));
				} else {
					JsonUtil.updateObject(object, data.getAsJsonObject());
				}

				if (rawJsonField != null) {
					try {
						rawJsonField.set(object, data);
					} catch (IllegalAccessException ignore) {
					}
				}
			}
		}
		return object;
	}

	public void clear() {
		objects.get(mClazz).clear();
	}
}
