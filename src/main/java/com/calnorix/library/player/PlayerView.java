package com.calnorix.library.player;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.google.gson.JsonObject;
import com.calnorix.library.utils.AsyncHTTPActivity;
import com.calnorix.library.utils.Util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Local player: a web view showing the player page passed to init. Commands go to the page as
 * calls on its PAGE_OBJECT; the page reports back through a JsBridge exposed as
 * JS_INTERFACE_NAME. Events are moved to the main thread before the listeners hear them. Times are
 * in seconds.
 */
public class PlayerView extends FrameLayout implements Player {

    /**
     * Name under which the page finds the bridge, e.g. CalnorixAndroid.onVideoPlaying().
     */
    public static final String JS_INTERFACE_NAME = "CalnorixAndroid";
    /**
     * Global object of the player page that receives the commands, e.g. CalnorixPlayer.pause().
     */
    public static final String PAGE_OBJECT = "CalnorixPlayer";

    private static final String VERSION_UNDEFINED = "Undefined";

    private WebView mWebView;
    private AudioManager mAudioManager;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final PlayerBroadcaster mBroadcaster = new PlayerBroadcaster();

    private String mUuid;
    private String mPlayerUrl;
    /**
     * True once the page has reported onReady. Until then commands are dropped, except the last
     * play, which waits in mPendingPlay.
     */
    private boolean mReady = false;
    private String mPendingPlay;

    private boolean mIsPlaying = false;
    private float mTime = 0;
    private float mDuration = 0;
    private String mVersion = VERSION_UNDEFINED;

    public PlayerView(Context context) {
        super(context);
        initWebView(context);
    }

    public PlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initWebView(context);
    }

    public PlayerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initWebView(context);
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    private void initWebView(Context context) {
        mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        mWebView = new WebView(context);
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setMediaPlaybackRequiresUserGesture(false);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Every (re)load of the page starts the player again.
                initPage();
            }
        });
        mWebView.addJavascriptInterface(new JsBridge(), JS_INTERFACE_NAME);

        // Index 0, so views that subclasses add later are drawn over the page.
        addView(mWebView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Fetches the page (kept as a file and revalidated by AsyncHTTPActivity) and loads it. The
     * saved copy is used when it can be read, otherwise the page is loaded from playerUrl.
     * ads, debug and loglevel are not sent: the page gets the options of Util.getInitPlayerArgs.
     */
    @Override
    public void init(String uuid, String playerUrl, Boolean ads, Boolean debug, String loglevel) {
        mUuid = uuid;
        mPlayerUrl = playerUrl;
        mReady = false;

        AsyncHTTPActivity request = new AsyncHTTPActivity(getContext());
        request.callback_ = new AsyncHTTPActivity.Callback() {
            @Override
            public void onResponse(String result) {
                loadPage(result);
            }
        };
        request.execute(playerUrl);
    }

    private void loadPage(String savedPagePath) {
        String html = readFile(savedPagePath);
        if (html != null && !html.isEmpty()) {
            // The page's own URL stays the base, so its relative links and requests still work.
            mWebView.loadDataWithBaseURL(mPlayerUrl, html, "text/html", "UTF-8", null);
        } else {
            mWebView.loadUrl(mPlayerUrl);
        }
    }

    /**
     * Returns the file's text, or null when the path is empty or the file can't be read (the
     * callback may also hand over an error sentence instead of a path).
     */
    private static String readFile(String path) {
        if (path == null || path.isEmpty() || !new File(path).isFile()) {
            return null;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(path);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int bytesRead;
            while ((bytesRead = in.read(buffer)) != -1) {
                out.write(buffer, 0, bytesRead);
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            return null;
        } finally {
            if (in != null) {
                try { in.close(); } catch (IOException e) {}
            }
        }
    }

    private void initPage() {
        mReady = false;
        runScript(PAGE_OBJECT + ".init(" + Util.getInitPlayerArgs(getContext(), mUuid) + ");");
    }

    /**
     * Sends a command to the page once it is ready; earlier commands are dropped.
     */
    private void command(String call) {
        if (mReady) {
            runScript(PAGE_OBJECT + "." + call + ";");
        }
    }

    private void runScript(String script) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mWebView.evaluateJavascript(script, null);
        } else {
            mWebView.loadUrl("javascript:" + script);
        }
    }

    @Override
    public void addListener(Listener listener) {
        mBroadcaster.addListener(listener);
    }

    @Override
    public void removeListener(Listener listener) {
        mBroadcaster.removeListener(listener);
    }

    /**
     * Does nothing here; subclasses that know the current video override it.
     */
    @Override
    public void sync() {
    }

    @Override
    public void setTime(float time) {
        command("setTime(" + time + ")");
    }

    @Override
    public void fastForward(float seconds) {
        command("fastForward(" + seconds + ")");
    }

    @Override
    public void rewind(float seconds) {
        command("rewind(" + seconds + ")");
    }

    /**
     * Sends {data: video, stream: source} and the start position in seconds. A play made before
     * the page is ready waits for it; a later one replaces it.
     */
    @Override
    public void play(JsonObject videoJsonObject, String videoSource, int position) {
        JsonObject data = new JsonObject();
        data.add("data", videoJsonObject);
        data.addProperty("stream", videoSource);
        String call = PAGE_OBJECT + ".play(" + data.toString() + ", " + position + ");";

        mTime = position;
        if (mReady) {
            runScript(call);
        } else {
            mPendingPlay = call;
        }
    }

    @Override
    public void play(JsonObject videoJsonObject, String videoSource) {
        play(videoJsonObject, videoSource, 0);
    }

    @Override
    public void pause() {
        command("pause()");
    }

    @Override
    public void resume() {
        command("resume()");
    }

    @Override
    public void toggle() {
        if (mIsPlaying) {
            pause();
        } else {
            resume();
        }
    }

    /**
     * As last reported by the page: true from a playing event until a pausing, loading, ended or
     * error event.
     */
    @Override
    public boolean isPlaying() {
        return mIsPlaying;
    }

    @Override
    public float getTime() {
        return mTime;
    }

    @Override
    public float getDuration() {
        return mDuration;
    }

    @Override
    public void adSkip() {
        command("adSkip()");
    }

    /**
     * The version the page reported with onReady, "Undefined" before that.
     */
    @Override
    public String getVersion() {
        return mVersion;
    }

    @Override
    public int getCurrentVolume() {
        return mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    @Override
    public int getMaxVolume() {
        return mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    }

    @Override
    public void onVolumeChanged(int volume) {
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
    }

    /**
     * Does nothing here; subclasses with a loading indicator override it.
     */
    @Override
    public void showLoading(boolean b) {
    }

    /**
     * One page event: update() changes the cached state, then every listener gets dispatch().
     * Both run on the main thread.
     */
    private abstract class Event implements Runnable, PlayerBroadcaster.Dispatcher {

        void update() {
        }

        @Override
        public void run() {
            update();
            mBroadcaster.dispatchEvent(this);
        }
    }

    private void post(Event event) {
        mMainHandler.post(event);
    }

    /**
     * Called by the page, on a background thread, with the Listener events. Times and durations
     * are in seconds.
     */
    public class JsBridge {

        @JavascriptInterface
        public void onReady(final String version) {
            post(new Event() {
                @Override
                void update() {
                    mReady = true;
                    if (version != null) {
                        mVersion = version;
                    }
                    if (mPendingPlay != null) {
                        runScript(mPendingPlay);
                        mPendingPlay = null;
                    }
                }

                @Override
                public void dispatch(Listener listener) {
                    listener.onReady();
                }
            });
        }

        @JavascriptInterface
        public void onError(final String error) {
            post(new Event() {
                @Override
                void update() {
                    mIsPlaying = false;
                }

                @Override
                public void dispatch(Listener listener) {
                    listener.onError(error);
                }
            });
        }

        @JavascriptInterface
        public void onVideoReady() {
            post(new Event() {
                @Override
                public void dispatch(Listener listener) {
                    listener.onVideoReady();
                }
            });
        }

        @JavascriptInterface
        public void onVideoError(final String error) {
            post(new Event() {
                @Override
                void update() {
                    mIsPlaying = false;
                }

                @Override
                public void dispatch(Listener listener) {
                    listener.onVideoError(error);
                }
            });
        }

        @JavascriptInterface
        public void onVideoLoading() {
            post(new Event() {
                @Override
                void update() {
                    mIsPlaying = false;
                }

                @Override
                public void dispatch(Listener listener) {
                    listener.onVideoLoading();
                }
            });
        }

        @JavascriptInterface
        public void onVideoBuffering() {
            post(new Event() {
                @Override
                public void dispatch(Listener listener) {
                    listener.onVideoBuffering();
                }
            });
        }

        @JavascriptInterface
        public void onVideoPlaying() {
            post(new Event() {
                @Override
                void update() {
                    mIsPlaying = true;
                }

                @Override
                public void dispatch(Listener listener) {
                    listener.onVideoPlaying();
                }
            });
        }

        @JavascriptInterface
        public void onVideoPausing() {
            post(new Event() {
                @Override
                void update() {
                    mIsPlaying = false;
                }

                @Override
                public void dispatch(Listener listener) {
                    listener.onVideoPausing();
                }
            });
        }

        /**
         * The listeners get the duration as the second argument.
         */
        @JavascriptInterface
        public void onVideoTime(final float currentTime, final float duration) {
            post(new Event() {
                @Override
                void update() {
                    mTime = currentTime;
                    mDuration = duration;
                }

                @Override
                public void dispatch(Listener listener) {
                    listener.onVideoTime(currentTime, duration);
                }
            });
        }

        @JavascriptInterface
        public void onVideoEnding() {
            post(new Event() {
                @Override
                public void dispatch(Listener listener) {
                    listener.onVideoEnding();
                }
            });
        }

        @JavascriptInterface
        public void onVideoEnded() {
            post(new Event() {
                @Override
                void update() {
                    mIsPlaying = false;
                }

                @Override
                public void dispatch(Listener listener) {
                    listener.onVideoEnded();
                }
            });
        }

        @JavascriptInterface
        public void onVideoDuration(final float duration) {
            post(new Event() {
                @Override
                void update() {
                    mDuration = duration;
                }

                @Override
                public void dispatch(Listener listener) {
                    listener.onVideoDuration(duration);
                }
            });
        }

        @JavascriptInterface
        public void onAdReady() {
            post(new Event() {
                @Override
                public void dispatch(Listener listener) {
                    listener.onAdReady();
                }
            });
        }

        @JavascriptInterface
        public void onAdLoading() {
            post(new Event() {
                @Override
                public void dispatch(Listener listener) {
                    listener.onAdLoading();
                }
            });
        }

        @JavascriptInterface
        public void onAdPlaying() {
            post(new Event() {
                @Override
                void update() {
                    mIsPlaying = true;
                }

                @Override
                public void dispatch(Listener listener) {
                    listener.onAdPlaying();
                }
            });
        }

        @JavascriptInterface
        public void onAdPausing() {
            post(new Event() {
                @Override
                void update() {
                    mIsPlaying = false;
                }

                @Override
                public void dispatch(Listener listener) {
                    listener.onAdPausing();
                }
            });
        }

        /**
         * The listeners get the ad's duration as the second argument.
         */
        @JavascriptInterface
        public void onAdTime(final float currentTime, final float duration) {
            post(new Event() {
                @Override
                public void dispatch(Listener listener) {
                    listener.onAdTime(currentTime, duration);
                }
            });
        }

        @JavascriptInterface
        public void onAdDuration(final float duration) {
            post(new Event() {
                @Override
                public void dispatch(Listener listener) {
                    listener.onAdDuration(duration);
                }
            });
        }

        @JavascriptInterface
        public void onAdEnded() {
            post(new Event() {
                @Override
                void update() {
                    mIsPlaying = false;
                }

                @Override
                public void dispatch(Listener listener) {
                    listener.onAdEnded();
                }
            });
        }

        @JavascriptInterface
        public void onAdError(final String error) {
            post(new Event() {
                @Override
                void update() {
                    mIsPlaying = false;
                }

                @Override
                public void dispatch(Listener listener) {
                    listener.onAdError(error);
                }
            });
        }

        @JavascriptInterface
        public void onAdSkippable() {
            post(new Event() {
                @Override
                public void dispatch(Listener listener) {
                    listener.onAdSkippable();
                }
            });
        }

        @JavascriptInterface
        public void resetState() {
            post(new Event() {
                @Override
                public void dispatch(Listener listener) {
                    listener.resetState();
                }
            });
        }
    }
}
