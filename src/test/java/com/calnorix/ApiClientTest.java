package com.calnorix;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.calnorix.communication.generated.ApiInvoker;
import com.calnorix.communication.generated.ApiModel;
import com.calnorix.communication.generated.ApiRequestQueue;
import com.calnorix.communication.generated.ApiResponseListener;
import com.calnorix.communication.generated.JsonUtil;
import com.calnorix.communication.generated.api.CategoryApi;
import com.calnorix.communication.generated.api.SeedApi;
import com.calnorix.communication.generated.api.UserApi;
import com.calnorix.communication.generated.model.Email;
import com.calnorix.communication.generated.model.Seed;
import com.calnorix.communication.generated.model.UserCreateResponse;
import com.calnorix.communication.generated.model.WatchedVideo;
import com.calnorix.communication.generated.response.ApiErrorResponse;
import com.calnorix.communication.generated.response.HttpParseError;
import com.calnorix.communication.generated.response.HttpUnauthorized;
import com.calnorix.models.Category;
import com.calnorix.models.Video;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** ApiInvoker's requests and ApiResponseListener's results, through the app's *Api calls and the stub backend. */
@RunWith(RobolectricTestRunner.class)
@SuppressWarnings("unchecked")
public class ApiClientTest {
    private final AppDriver driver = new AppDriver();
    private final List<Request<?>> sent = new ArrayList<>();

    public ApiClientTest() {
        ApiRequestQueue.get().addRequestEventListener(new RequestQueue.RequestEventListener() {
            @Override
            public void onRequestEvent(Request<?> request, int event) {
                if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) {
                    sent.add(request);
                }
            }
        });
    }

    @Test
    public void requestsCarryPathQueryBodyAndCredential() throws Exception {
        String host = AppDriver.backend().url();
        ApiInvoker api = ApiInvoker.getInstance();

        api.setAuthentication("t0k", ApiInvoker.AuthenticationType.TOKEN);
        SeedApi.seedsGet("US", null, Arrays.asList("10001", null, "10 002"), false, listener(new TypeToken<List<Seed>>() {
        }.getType()));
        Map<String, String> headers = last().getHeaders();
        assertEquals(host + "seeds?country=US&zipcode=10001,10%20002&ip=false", last().getUrl());
        assertEquals(Request.Method.GET, last().getMethod());
        assertNull(last().getBody());
        assertEquals("Bearer t0k", headers.get("Authorization"));
        assertTrue(headers.get("User-Agent").startsWith("ANDROID "));

        api.setAuthentication("a@b.example", "pä:ss");
        WatchedVideo watched = new WatchedVideo();
        watched.setRead(1500);
        watched.setDate(new Date(0));
        UserApi.usersVideosVideoUuidPut("u 1", "v/2", true, watched, listener(WatchedVideo.class));
        assertEquals(host + "users/u%201/videos/v%2F2?silent=true", last().getUrl());
        assertEquals(Request.Method.PUT, last().getMethod());
        assertEquals(JsonParser.parseString("{\"read\":1500,\"rating\":0,\"date\":\"1970-01-01T00:00:00.000Z\"}"), body());
        String basic = Base64.getEncoder().encodeToString("a@b.example:pä:ss".getBytes(StandardCharsets.UTF_8));
        assertEquals("Basic " + basic, last().getHeaders().get("Authorization"));

        api.setAuthentication("fb", ApiInvoker.AuthenticationType.FACEBOOK);
        Email email = new Email();
        email.setEmail("a@b.example");
        UserApi.usersPasswordForgotPost(email, listener(ApiModel.class));
        assertEquals(Request.Method.POST, last().getMethod());
        assertEquals(JsonParser.parseString("{\"email\":\"a@b.example\"}"), body());
        assertEquals("Facebook fb", last().getHeaders().get("Authorization"));

        api.clearAuthentication();
        UserApi.usersMeGet(true, listener(UserCreateResponse.class));
        assertEquals(host + "users/me?redirect=true", last().getUrl());
        assertFalse(last().getHeaders().containsKey("Authorization"));
        driver.settle();
    }

    @Test
    public void listsComeFromTheRepositoryWithTheirJson() {
        Outcome<List<Category>> categories = new Outcome<>(new TypeToken<List<Category>>() {
        }.getType());
        CategoryApi.categoriesGet(false, null, categories);
        driver.settle();
        String category = ((List<Category>) categories.results.get(0)).get(0).getUuid();
        Outcome<List<Video>> videos = new Outcome<>(new TypeToken<List<Video>>() {
        }.getType());
        CategoryApi.categoriesVideosGet(category, 3, null, null, null, videos);
        CategoryApi.categoriesVideosGet(category, 3, null, null, null, videos);
        driver.settle();

        List<Video> first = (List<Video>) videos.results.get(0);
        assertEquals(ArrayList.class, first.getClass());
        assertEquals(3, first.size());
        // One instance per uuid, which keeps the JSON it was read from for the player.
        Video video = first.get(0);
        assertSame(video, ((List<Video>) videos.results.get(1)).get(0));
        assertEquals(video.getUuid(), video.toJson().get("uuid").getAsString());
        assertTrue(video.toJson().has("title"));
    }

    @Test
    public void badBodiesAndRefusalsReachTheErrorCallback() {
        Outcome<List<Video>> list = new Outcome<>(new TypeToken<List<Video>>() {
        }.getType());
        // An empty body arrives as {}, which is no list.
        list.onJSONResponse(JsonParser.parseString("{}"));
        assertEquals(1, list.results.size());
        assertTrue(list.results.get(0) instanceof HttpParseError);

        ApiInvoker.getInstance().setAuthentication("revoked", ApiInvoker.AuthenticationType.TOKEN);
        Outcome<UserCreateResponse> me = listener(UserCreateResponse.class);
        UserApi.usersMeGet(true, me);
        driver.settle();
        assertEquals(1, me.results.size());
        assertTrue(me.results.get(0) instanceof HttpUnauthorized);
    }

    @Test
    public void datesTravelInUtcWhateverTheDevicesZone() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        java.lang.reflect.Field gson = JsonUtil.class.getDeclaredField("mGson");
        gson.setAccessible(true);
        // The app starts on a device in New York: its Gson is made there.
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        gson.set(null, null);
        try {
            Outcome<WatchedVideo> read = listener(WatchedVideo.class);
            read.onJSONResponse(JsonParser.parseString("{\"date\":\"1970-01-02T00:00:00.000Z\"}"));
            WatchedVideo watched = (WatchedVideo) read.results.get(0);
            assertEquals(86400000L, watched.getDate().getTime());
            UserApi.usersVideosVideoUuidPut("u", "v", true, watched, listener(WatchedVideo.class));
            assertEquals("1970-01-02T00:00:00.000Z", body().getAsJsonObject().get("date").getAsString());
        } finally {
            TimeZone.setDefault(zone);
            gson.set(null, null);
        }
        driver.settle();
    }

    private Request<?> last() {
        return sent.get(sent.size() - 1);
    }

    private JsonElement body() throws Exception {
        return JsonParser.parseString(new String(last().getBody(), StandardCharsets.UTF_8));
    }

    private static <T> Outcome<T> listener(Type type) {
        return new Outcome<>(type);
    }

    /** Keeps each response or error in the order they come. */
    private static class Outcome<T> extends ApiResponseListener<T> {
        final List<Object> results = new ArrayList<>();

        Outcome(Type type) {
            super(type);
        }

        @Override
        public void onResponse(T response) {
            results.add(response);
        }

        @Override
        public void onErrorResponse(ApiErrorResponse error) {
            results.add(error);
        }
    }
}
