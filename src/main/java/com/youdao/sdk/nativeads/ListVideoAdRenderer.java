/*
 * Binds a NativeResponse to a list item view inflated from the ViewBinder layout. It fills the
 * title, text, call to action, main image, icon and extras, and puts the response's ListVideoAd
 * into a YoudaoListMediaView when one is present. Per-view state lives in weak maps keyed by the
 * item view, so an entry drops out once its view is no longer referenced. renderAdView records
 * each view's video ad in videoMap, which is passed to bf at construction, and update records the
 * media view in the static mediaViewMap. The callbacks given to bf look up a view there and call
 * visible() or invisible() on its media view.
 */
package com.youdao.sdk.nativeads;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.youdao.sdk.common.logging.YouDaoLog;
import com.youdao.sdk.listvideo.ListVideoAd;
import com.youdao.sdk.listvideo.YoudaoListMediaView;
import com.youdao.sdk.other.bf;
import com.youdao.sdk.other.bt;

import java.util.Map;
import java.util.WeakHashMap;

public class ListVideoAdRenderer implements YouDaoAdRenderer<NativeResponse> {

    /**
     * Static, so every renderer instance shares it; update writes to it and the callbacks passed
     * to bf read from it.
     */
    static WeakHashMap<View, YoudaoListMediaView> mediaViewMap = new WeakHashMap<View, YoudaoListMediaView>();

    private final ViewBinder mViewBinder;
    private final WeakHashMap<View, bt> mViewHolderMap;
    /**
     * This same map object is passed to bf in the constructor, so the puts and removes in
     * renderAdView change the map that bf was given.
     */
    private WeakHashMap<View, ListVideoAd> videoMap = new WeakHashMap<View, ListVideoAd>();
    private bf videoVisibleTracker;

    public ListVideoAdRenderer(final ViewBinder viewBinder) {
        mViewBinder = viewBinder;
        mViewHolderMap = new WeakHashMap<View, bt>();

        // Callback a calls visible() and b calls invisible() on the media view mapped to the given
        // view; a view with no mapped media view is ignored.
        videoVisibleTracker = new bf(videoMap, new bf.a_2() {

            @Override
            public void a(View view, ListVideoAd ad) {
                YoudaoListMediaView mediaView = mediaViewMap.get(view);
                if(mediaView != null) {
                    mediaView.visible();
                }
            }

            @Override
            public void b(View view, ListVideoAd ad) {
                YoudaoListMediaView mediaView = mediaViewMap.get(view);
                if(mediaView != null) {
                    mediaView.invisible();
                }
            }
        });
    }


    @Override
    public View createAdView(Context context, ViewGroup parent) {
        final LayoutInflater inflater = LayoutInflater.from(context);
        // attachToRoot is false: the parent only supplies layout params, and the caller adds the
        // view itself.
        return inflater.inflate(mViewBinder.layoutId, parent, false);
    }


    @Override
    public void renderAdView(final View view, NativeResponse nativeResponse) {
        // If no holder can be made, nothing is rendered and the view's visibility is left as it
        // was.
        bt nativeViewHolder = getOrCreateNativeViewHolder(view, mViewBinder);
        if (nativeViewHolder == null) {
            YouDaoLog.d("Could not create NativeViewHolder.");
        } else {
            // A response without a video ad clears both map entries, so a recycled view stops
            // acting on a previous ad's video. The maps are updated before the subviews are
            // filled, so update can add the media view again.
            if(nativeResponse.getVideoAd()!=null){
                videoMap.put(view, (ListVideoAd) nativeResponse.getVideoAd());
            } else {
                videoMap.remove(view);
                mediaViewMap.remove(view);
            }
            populateConvertViewSubViews(view, nativeViewHolder, nativeResponse, mViewBinder);
            view.setVisibility(View.VISIBLE);
        }
    }

    bt getOrCreateNativeViewHolder(
            final View view,
            final ViewBinder viewBinder) {
        // One holder is cached per view, so a recycled view reuses it; a null from bt.a is not
        // cached, and the next render tries again.
        bt currentViewHolder = mViewHolderMap.get(view);
        if (currentViewHolder == null) {
            currentViewHolder = bt.a(view, viewBinder);
            mViewHolderMap.put(view, currentViewHolder);
        }

        return currentViewHolder;
    }

    private void populateConvertViewSubViews(
            final View view,
            final bt vhMap,
            final NativeResponse nativeResponse,
            final ViewBinder viewBinder) {

        update(view, viewBinder, nativeResponse);
        updateExtras(view, nativeResponse, viewBinder);
    }

    void update(final View view,
                final ViewBinder viewBinder,
                final NativeResponse nativeResponse) {

        TextView titleView = (TextView) view.findViewById(viewBinder.titleId);
        TextView textView = (TextView) view.findViewById(viewBinder.textId);
        TextView callToActionView = (TextView) view.findViewById(viewBinder.callToActionId);

        View mainView = view.findViewById(viewBinder.mainImageId);
        ImageView mIconImageView = (ImageView) view.findViewById(viewBinder.iconImageId);


        addTextView(titleView, nativeResponse.getTitle());
        addTextView(textView, nativeResponse.getText());
        addTextView(callToActionView, nativeResponse.getCallToAction());

        if(mainView instanceof ImageView) {
            nativeResponse.loadMainImage((ImageView) mainView);
        }

        // The video slot is bound only when it is a YoudaoListMediaView and the response has a
        // video ad; in every other case this method leaves mediaViewMap unchanged.
        View vView =  view.findViewById(viewBinder.videoId);
        if (vView instanceof YoudaoListMediaView) {
            ListVideoAd videoAd = (ListVideoAd) nativeResponse.getVideoAd();
            if(videoAd != null) {

                ((YoudaoListMediaView) vView).setVideoAd(videoAd);


                mediaViewMap.put(view, (YoudaoListMediaView) vView);
            }

        }

        nativeResponse.loadIconImage(mIconImageView);

    }



    void updateExtras(final View view,
                      final NativeResponse nativeResponse,
                      final ViewBinder viewBinder) {

        // Each extra key maps to a view id. Image and text views are cleared before the new value
        // is loaded, so a recycled view does not keep the old value. A text view stays empty when
        // the extra is missing or is not a String, and an id with no matching view falls into the
        // logging branch.
        Map<String, Integer> resourceIds = viewBinder.extras;
        for (final String key : resourceIds.keySet()) {
            View v = view.findViewById(resourceIds.get(key));
            Object value = nativeResponse.getExtra(key);

            if (v instanceof ImageView) {
                ((ImageView) v).setImageDrawable(null);
                nativeResponse.loadExtrasImage(key, (ImageView) v);
            } else if (v instanceof TextView) {

                ((TextView) v).setText(null);

                if (value instanceof String) {
                    addTextView((TextView) v, (String) value);
                }
            } else {
                YouDaoLog.d("View bound to " + key + " should be an instance of TextView " +
                        "or ImageView.");
            }
        }
    }

    /**
     * A null TextView only logs. A null text leaves the view cleared rather than showing old
     * content.
     */
    private void addTextView(final TextView textView, final String resText) {
        if (textView == null) {
            YouDaoLog.d("Attempted to add text (" + resText + ") to null TextView.");
            return;
        }

        // Erase current contents in TextView in case it has convertView.
        textView.setText(null);

        if (resText == null) {
            YouDaoLog.d("Attempted to set TextView contents to null.");
        } else {
            textView.setText(resText);
        }
    }
}
