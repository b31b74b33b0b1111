/*
 * Holds the tracking URLs of a list video ad and fires them when the player reports user actions
 * or playback progress. addPlayTrackers fills one URL set per JSON key, after the parent class has
 * parsed its own trackers. The record methods copy a set into a list and pass it to
 * recordVideoPlayTracker. Progress reports go through recordVideoplaypercent, which appends
 * seconds played, a stream type and an action to each URL. Five private report flags make each
 * progress report fire at most once per instance, and a click report or a full-screen end report
 * blocks related later reports. handleClick and isVideo choose their behaviour from the renderer
 * registered under the response's render name.
 */
package com.youdao.sdk.listvideo;

import android.content.Context;
import android.view.View;

import com.youdao.sdk.common.YouDaoBrowser;
import com.youdao.sdk.common.logging.YouDaoLog;
import com.youdao.sdk.nativeads.ListVideoAdRenderer;
import com.youdao.sdk.nativeads.NativeResponse;
import com.youdao.sdk.nativeads.YouDaoAdRenderer;
import com.youdao.sdk.video.NativeVideoAd;
import com.youdao.sdk.video.YouDaoNativeRenderMgr;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

public class ListVideoAd extends NativeVideoAd {

    /**
     * Values of the stream parameter in progress reports: DETAIL_VIDEO (0) for the full-screen
     * reports and STREAM_VIDEO (1) for the in-list reports.
     */
    public static final int DETAIL_VIDEO = 0;
    public static final int STREAM_VIDEO = 1;
    /**
     * Values of the action parameter in progress reports; end is used by both the in-list and the
     * full-screen end reports.
     */
    public static final String ACTION_END = "end";
    public static final String ACTION_CLICK = "click";
    public static final String ACTION_SCROLL_PAUSE = "scrollpause";
    public static final String ACTION_CLOSE = "close";

    /**
     * 是否是4G环境下播放
     */
    private boolean isPlay4G = false;

    /**
     * 是否使用非wifi网络播放视频
     */
    public boolean isPlay4G() {
        return isPlay4G;
    }

    /**
     * 是否使用非wifi网络播放视频
     */
    public void setPlay4G(boolean isPlay4G) {
        this.isPlay4G = isPlay4G;
    }

    /**
     * 视频播放数据上报地址
     */
    protected static final String VIDEO_PLAY = "play";
    /**
     * Each tracker set is filled by addPlayTrackers from the JSON array under the matching key
     * constant; being a HashSet, it drops duplicate URLs and keeps no order.
     */
    protected final Set<String> videoplayTracker = new HashSet<String>();

    /**
     * 视频播放的暂停按钮数据上报地址
     */
    protected static final String VIDEO_PAUSE = "pause";
    protected final Set<String> videopauseTracker = new HashSet<String>();

    /**
     * 视频播放的重播按钮数据上报地址
     */
    protected static final String VIDEO_REPLAY = "replay";
    protected final Set<String> videoreplayTracker = new HashSet<String>();

    /**
     * 视频播放的全屏按钮数据上报地址
     */
    protected static final String VIDEO_FULLSCREEN = "fullscreen";
    protected final Set<String> videofullscreenTracker = new HashSet<String>();

    /**
     * 视频播放的退出全屏按钮数据上报地址
     */
    protected static final String VIDEO_UNFULLSCREEN = "unfullscreen";
    protected final Set<String> videounfullscreenTracker = new HashSet<String>();

    /**
     * 向上滑动
     */
    protected static final String VIDEO_UPSCROLL = "upscroll";
    protected final Set<String> videoupscroll = new HashSet<String>();

    /**
     * 向下滑动
     */
    protected static final String VIDEO_DOWNSCROLL = "downscroll";
    protected final Set<String> videodownscroll = new HashSet<String>();

    /**
     * 上报比例
     */
    protected static final String VIDEO_PLAYPERCENT = "playpercent";
    /**
     * Unlike the other sets, these URLs are not fired as stored: recordVideoplaypercent first
     * appends t, stream and action parameters to each one.
     */
    protected final Set<String> videoplaypercent = new HashSet<String>();

    /**
     * 是否已上报点击时的播放进度
     */
    private boolean isRecordClickPercent;


    /**
     * 正常播放结束
     */
    private boolean isRecordEndPercent;


    /**
     * 非全屏时滚动暂停
     */
    private boolean isRecordPausePercent;


    /**
     * 全屏播放停止
     */
    private boolean isRecordStopPercent_detail;


    /**
     * 全屏播放结束
     */
    private boolean isRecordEndPercent_detail;


    public ListVideoAd(NativeResponse nativeResponse, String clkUrl) {
        this.nativeResponse = nativeResponse;
        this.clkUrl = clkUrl;
        init();
    }

    /**
     * The parent's parsing runs first, then the eight sets are filled. Each key has its own try
     * block, so an exception while reading one key is dropped silently and the remaining keys are
     * still read; a missing key makes optJSONArray return null rather than throw.
     */
    @Override
    protected void addPlayTrackers(JSONObject trackers) {
        super.addPlayTrackers(trackers);
        try {
            // 视频播放按钮
            addTrackers(trackers.optJSONArray(VIDEO_PLAY), videoplayTracker);
        } catch (Exception e) {
        }

        try {
            // 视频播放暂停按钮
            addTrackers(trackers.optJSONArray(VIDEO_PAUSE), videopauseTracker);
        } catch (Exception e) {
        }

        try {
            // 视频播放重播按钮
            addTrackers(trackers.optJSONArray(VIDEO_REPLAY), videoreplayTracker);
        } catch (Exception e) {
        }

        try {
            // 视频播放全屏按钮
            addTrackers(trackers.optJSONArray(VIDEO_FULLSCREEN), videofullscreenTracker);
        } catch (Exception e) {
        }

        try {
            // 视频播放退出全屏按钮
            addTrackers(trackers.optJSONArray(VIDEO_UNFULLSCREEN), videounfullscreenTracker);
        } catch (Exception e) {
        }

        try {

            addTrackers(trackers.optJSONArray(VIDEO_UPSCROLL), videoupscroll);

        } catch (Exception e) {
        }

        try {

            addTrackers(trackers.optJSONArray(VIDEO_DOWNSCROLL), videodownscroll);
        } catch (Exception e) {
        }

        try {
            // 视频播放比例
            addTrackers(trackers.optJSONArray(VIDEO_PLAYPERCENT), videoplaypercent);
        } catch (Exception e) {
        }

    }

    /**
     * True only when the renderer registered under this response's render name is a
     * ListVideoAdRenderer and the view is a ListMediaView; a null lookup result fails instanceof
     * and gives false.
     */
    public boolean isVideo(View view) {
        String renderName = nativeResponse.getRenderName();
        YouDaoAdRenderer render = YouDaoNativeRenderMgr.getRenderMgr().getRender(renderName);
        if(render instanceof ListVideoAdRenderer && view instanceof ListMediaView) {
            return true;
        }

        return false;
    }

    /**
     * The stored response is replaced by the argument even when the method returns early. With a
     * list video renderer, a ListMediaView starts playback and any other view opens the click
     * destination URL in YouDaoBrowser; any other renderer only logs a warning.
     */
    public void handleClick(Context context, NativeResponse nativeResponse, View view) {
        this.nativeResponse = nativeResponse;
        // A missing reference and a reference whose get() returns null both end the call without
        // any action.
        if (adViewReferrence == null || (View) adViewReferrence.get() == null) {
            return;
        }

        String renderName = nativeResponse.getRenderName();
        YouDaoAdRenderer render = YouDaoNativeRenderMgr.getRenderMgr().getRender(renderName);
        if(render instanceof ListVideoAdRenderer) {
            if(view instanceof ListMediaView) {
                ListMediaView mediaView = (ListMediaView) view;
                mediaView.play();
            } else {
                YouDaoBrowser.open(context, nativeResponse.getClickDestinationUrl(), nativeResponse);
            }
        } else {
            YouDaoLog.w("video not found render,renderName=" + renderName);
        }

    }

    /**
     * 播放按钮点击上报
     */
    public void recordPlayBtn() {
        // The set is copied into a new list, so the tracker call receives a List snapshot that
        // later changes to the set do not affect.
        ArrayList<String> pendingTracked = new ArrayList<String>(this.videoplayTracker);
        recordVideoPlayTracker(pendingTracked);
    }

    /**
     * 暂停按钮点击上报
     */
    public void recordPauseBtn() {
        ArrayList<String> pendingTracked = new ArrayList<String>(this.videopauseTracker);
        recordVideoPlayTracker(pendingTracked);
    }

    /**
     * 重播按钮点击上报
     */
    public void recordReplayBtn() {
        ArrayList<String> pendingTracked = new ArrayList<String>(this.videoreplayTracker);
        recordVideoPlayTracker(pendingTracked);
    }

    /**
     * 全屏按钮点击上报
     */
    public void recordFullScreenBtn() {
        ArrayList<String> pendingTracked = new ArrayList<String>(this.videofullscreenTracker);
        recordVideoPlayTracker(pendingTracked);
    }

    /**
     * 退出全屏按钮点击上报
     */
    public void recordUnFullScreenBtn() {
        ArrayList<String> pendingTracked = new ArrayList<String>(this.videounfullscreenTracker);
        recordVideoPlayTracker(pendingTracked);
    }

    /**
     * 向上滑动上报
     */
    public void recordUpScroll() {
        // Scroll reports use the same copy-then-fire step as the button reports and are not
        // limited to one per ad.
        ArrayList<String> pendingTracked = new ArrayList<String>(this.videoupscroll);
        recordVideoPlayTracker(pendingTracked);
    }

    /**
     * 向下滑动上报
     */
    public void recordDownScroll() {
        ArrayList<String> pendingTracked = new ArrayList<String>(this.videodownscroll);
        recordVideoPlayTracker(pendingTracked);
    }


    /**
     * 正常播放结束
     * @param playPercent 视频播放时长
     */
    public void recordVideoEndplaypercent(Context context,int playPercent){
        // Skipped after a click report has been sent. The flag is set before reporting, so only
        // the first call sends and any repeat call from the player is ignored.
        if(!isRecordClickPercent) {
            if (!isRecordEndPercent) {
                isRecordEndPercent = true;
                recordVideoplaypercent(context, playPercent, ListVideoAd.STREAM_VIDEO, ListVideoAd.ACTION_END);
            }
        }
    }

    /**
     * 非全屏播放时滚动暂停
     * @param playPercent 视频播放时长
     */
    public void recordVideoPauseplaypercent(Context context,int playPercent){
        // Same guards as the end report but with its own flag, so one ad can send both an in-list
        // end report and a scroll-pause report, unless a click report came first.
        if(!isRecordClickPercent) {
            if (!isRecordPausePercent) {
                isRecordPausePercent = true;
                recordVideoplaypercent(context, playPercent, ListVideoAd.STREAM_VIDEO, ListVideoAd.ACTION_SCROLL_PAUSE);
            }
        }
    }



    /**
     * 点击上报，之后不再上报播放结束和滚动暂停
     * @param playPercent 视频播放时长
     */
    public void recordVideoClkplaypercent(Context context,int playPercent){
        // The flag is set after reporting; from then on the in-list end and scroll-pause reports
        // are blocked, while the full-screen reports do not check it.
        if(!isRecordClickPercent) {
            recordVideoplaypercent(context, playPercent, ListVideoAd.STREAM_VIDEO, ListVideoAd.ACTION_CLICK);
            isRecordClickPercent = true;
        }
    }



    /**
     * 全屏播放，点击关闭按钮上报
     * @param playPercent 视频播放时长
     */
    public void recordVideoStopplaypercent_detail(Context context,int playPercent){
        // A close report is dropped once a full-screen end report has been sent, and only the
        // first close is sent.
        if(!isRecordEndPercent_detail) {
            if(!isRecordStopPercent_detail) {
                isRecordStopPercent_detail = true;
                recordVideoplaypercent(context, playPercent, ListVideoAd.DETAIL_VIDEO, ListVideoAd.ACTION_CLOSE);
            }
        }
    }


    /**
     * 全屏播放，播放结束上报
     * @param playPercent 视频播放时长
     */
    public void recordVideoEndplaypercent_detail(Context context,int playPercent){
        // Sending this also blocks any later close report; it does not check the click flag.
        if(!isRecordEndPercent_detail) {
            isRecordEndPercent_detail = true;
            recordVideoplaypercent(context, playPercent, ListVideoAd.DETAIL_VIDEO, ListVideoAd.ACTION_END);
        }
    }




    /**
     * 播放进度上报 (playTime为已播放毫秒数，上报时换算为秒)
     */
    public void recordVideoplaypercent(Context context, int playTime,int stream,String action) {
        // With no progress URLs stored, the method returns before building anything.
        ArrayList<String> pendingTracked = new ArrayList<String>(this.videoplaypercent);
        if (pendingTracked == null || pendingTracked.size() == 0) {
            return;
        }

        List<String> togeNeTrackers = new ArrayList<String>();
        try {
            for (String trackUrl : pendingTracked) {
                // Example: playTime 12500 with stream 1 and action end appends
                // &t=12&stream=1&action=end. Integer division truncates, so anything under 1000 ms
                // gives t=0. The parameters are joined with '&', not '?'.
                trackUrl = trackUrl + "&t=" + (playTime / 1000) + "&stream=" + stream +"&action=" + action;//t的值单位为秒
                togeNeTrackers.add(trackUrl);
            }
        } catch (Exception e) {
            YouDaoLog.d("Failed to report ClickTracker to server", e);
        }

        // This call runs even if the loop threw part way, and togeNeTrackers then holds only the
        // URLs built before the exception.
        recordVideoPlayTracker(togeNeTrackers);
    }

}
