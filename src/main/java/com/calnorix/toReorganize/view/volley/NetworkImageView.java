package com.calnorix.toReorganize.view.volley;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

/**
 * ImageView that loads its image from a URL through Volley's ImageLoader, like Volley's own
 * NetworkImageView, and also reports the load results to a listener set with setListener.
 */
public class NetworkImageView extends ImageView {

    private String mUrl;
    private ImageLoader mImageLoader;
    private ImageLoader.ImageContainer mImageContainer;
    private ImageLoader.ImageListener mListener;

    public NetworkImageView(Context context) {
        super(context);
    }

    public NetworkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NetworkImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Loading starts at once if the view is laid out, otherwise on its next layout. An empty URL
     * clears the image.
     */
    public void setImageUrl(String url, ImageLoader imageLoader) {
        mUrl = url;
        mImageLoader = imageLoader;
        loadImageIfNecessary(false);
    }

    /**
     * Receives every error and response of this view's loads, after the view has handled them.
     */
    public void setListener(ImageLoader.ImageListener listener) {
        mListener = listener;
    }

    private void loadImageIfNecessary(final boolean isInLayoutPass) {
        int width = getWidth();
        int height = getHeight();
        ViewGroup.LayoutParams lp = getLayoutParams();
        boolean wrapWidth = lp != null && lp.width == ViewGroup.LayoutParams.WRAP_CONTENT;
        boolean wrapHeight = lp != null && lp.height == ViewGroup.LayoutParams.WRAP_CONTENT;

        // Not measured yet, and the size is not up to the image: wait for the layout.
        if (width == 0 && height == 0 && !(wrapWidth && wrapHeight)) {
            return;
        }

        if (TextUtils.isEmpty(mUrl) || mImageLoader == null) {
            cancelAndClear();
            return;
        }

        if (mImageContainer != null && mImageContainer.getRequestUrl() != null) {
            if (mImageContainer.getRequestUrl().equals(mUrl)) {
                // Same image already shown or on its way.
                return;
            }
            cancelAndClear();
        }

        int maxWidth = wrapWidth ? 0 : width;
        int maxHeight = wrapHeight ? 0 : height;

        mImageContainer = mImageLoader.get(mUrl, new ImageLoader.ImageListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (mListener != null) {
                    mListener.onErrorResponse(error);
                }
            }

            @Override
            public void onResponse(final ImageLoader.ImageContainer response, boolean isImmediate) {
                // A cached image arrives during the layout pass; setting it there would request
                // another layout, so it is posted.
                if (isImmediate && isInLayoutPass) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            onResponse(response, false);
                        }
                    });
                    return;
                }
                if (response.getBitmap() != null) {
                    setImageBitmap(response.getBitmap());
                }
                if (mListener != null) {
                    mListener.onResponse(response, isImmediate);
                }
            }
        }, maxWidth, maxHeight, getScaleType());
    }

    private void cancelAndClear() {
        if (mImageContainer != null) {
            mImageContainer.cancelRequest();
            mImageContainer = null;
        }
        setImageBitmap(null);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        loadImageIfNecessary(true);
    }

    @Override
    protected void onDetachedFromWindow() {
        // The request is dropped with the view; the image is loaded again when it is attached and
        // laid out.
        cancelAndClear();
        super.onDetachedFromWindow();
    }
}
