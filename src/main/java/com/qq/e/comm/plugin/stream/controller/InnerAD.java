/*
 * Holds one stream ad's state: its AdModel, a status taken from AdStatus, and the view manager it
 * is shown in. It subscribes to a Dispatcher and relays ad events to the shared StreamAdManager
 * listener on the main thread. A touch listener bound to the ad view records the down, move and up
 * of each gesture into a TouchRecord. On up it also reports the click and keeps the view's size.
 * encodeTouch later writes that size and a caller-given timestamp into the record and returns it
 * as URL-encoded JSON. Subclasses supply bindManager to place the ad in a container.
 */
package com.qq.e.comm.plugin.stream.controller;

import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;

import com.qq.e.ads.stream.StreamADData;
import com.qq.e.ads.stream.view.AdaptiveView;
import com.qq.e.ads.stream.view.ViewEventListener;
import com.qq.e.comm.adevent.ADEvent;
import com.qq.e.comm.plugin.click.ClickReporter;
import com.qq.e.comm.plugin.click.TouchRecord;
import com.qq.e.comm.plugin.model.AdModel;
import com.qq.e.comm.plugin.stream.StreamAdManager;
import com.qq.e.comm.plugin.stream.task.Dispatcher;
import com.qq.e.comm.plugin.stream.task.Subscriber;
import com.qq.e.comm.plugin.stream.view.AdaptiveViewManager;
import com.qq.e.comm.plugin.params.ExtraParams;
import com.qq.e.comm.plugin.params.ParamsBuilder;

import java.io.UnsupportedEncodingException;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.net.URLEncoder;

import org.json.JSONException;

public abstract class InnerAD extends Subscriber {

    /**
     * Bound to the main looper, so events posted by dispatchEvent reach the listener on the UI
     * thread from whatever thread calls it.
     */
    private Handler handler;

    @Retention(RetentionPolicy.SOURCE)
    public @interface AdStatus {
        int AD_CLOSE = 4;
        int AD_CONFLICT = 9;
        int AD_EMPTY = 3;
        int AD_NOT_SHOW = 0;
        int AD_REQUESTING = 2;
        int AD_REQUEST_FAIL = 5;
        int AD_SHOW = 1;
        int AD_SHOW_WITH_EMPTY = 7;
        int AD_SHOW_WITH_REQUESTING = 6;
        int AD_SHOW_WITH_REQUEST_FAIL = 8;
    }

    private AdModel adModel;

    protected ExtraParams extraParams;

    protected ParamsBuilder paramsBuilder;

    private TouchRecord touchRecord;

    private int height;

    private int width;

    final StreamADData ad;

    AdaptiveViewManager adaptiveViewManager; // 展示广告的容器

    /**
     * Volatile so a status written on one thread is seen by readers on another. It is AD_NOT_SHOW
     * after construction and after reset.
     */
    volatile int adStatus;


    InnerAD(Dispatcher dispatcher, StreamADData streamADData) {
        super(dispatcher);
        this.handler = new Handler(Looper.getMainLooper());
        // -1 means no gesture has ended yet; encodeTouch sends these values if it runs before any
        // ACTION_UP.
        this.width = -1;
        this.height = -1;
        this.paramsBuilder = new ParamsBuilder();
        this.extraParams = new ExtraParams();

        this.ad = streamADData;
        this.adaptiveViewManager = null;
        this.adStatus = AdStatus.AD_NOT_SHOW;
        this.touchRecord = new TouchRecord();

        // The position id goes into both the request builder and the extra params, so both carry
        // it from the start.
        this.paramsBuilder.setPosId(streamADData.getPosId());
        this.extraParams.put("posId", streamADData.getPosId());
    }

    /**
     * Only the model and status are cleared; the touch record, view manager and saved view size
     * stay as they were.
     */
    public void reset() {
        this.adModel = null;
        this.adStatus = AdStatus.AD_NOT_SHOW;
    }

    void cancelTasks(Object obj) {
        this.dispatcher.cancelTasks(obj);
    }

    public void setAdModel(AdModel adModel) {
        this.adModel = adModel;
    }

    public AdModel getAdModel() {
        return this.adModel;
    }

    /**
     * The event carries the model's ad data and i2. The listener and model are checked when the
     * runnable runs on the main thread, not when it is posted, so a listener cleared in between
     * gets nothing.
     */
    protected void dispatchEvent(final int i, final AdModel adModel, final int i2) {
        this.handler.post(new Runnable() {
            public void run() {
                if (StreamAdManager.adListener != null && adModel != null) {
                    // For event type 4, the model's click URL is copied into the ad data's ext
                    // under "clickUrl" before dispatch, but only when ad data exists and the model
                    // has a click URL.
                    if (i == 4 && adModel.getAdData() != null && adModel.hasClickUrl()) {
                        adModel.getAdData().getExt().put("clickUrl", adModel.getClickUrl());
                    }
                    StreamAdManager.adListener.onADEvent(new ADEvent(i, new Object[]{adModel.getAdData(), Integer.valueOf(i2)}));
                }
            }
        });
    }

    protected void bindTouchListener(final AdaptiveView adaptiveView) {
        adaptiveView.setEventListener(new ViewEventListener() {
            // Down clears the previous touch; up reports the click and saves the view size for
            // encodeTouch.
            public void onDispatchTouchEvent(MotionEvent motionEvent) {
                if (touchRecord != null) {
                    switch (motionEvent.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            // Clearing first keeps the moved flag and up values of the previous
                            // gesture from leaking into this one.
                            touchRecord.getTouchInfo().reset();
                            touchRecord.getTouchInfo().setDownX(motionEvent.getX());
                            touchRecord.getTouchInfo().setDownY(motionEvent.getY());
                            touchRecord.getTouchInfo().setDownTime(System.currentTimeMillis());
                            return;
                        case MotionEvent.ACTION_UP:
                            ClickReporter.getInstance().report(adaptiveView, motionEvent); // 上报
                            touchRecord.getTouchInfo().setUpX(motionEvent.getX());
                            touchRecord.getTouchInfo().setUpY(motionEvent.getY());
                            touchRecord.getTouchInfo().setUpTime(System.currentTimeMillis());
                            // The size is saved at up, so encodeTouch reports the view size as it
                            // was when the click ended.
                            width = adaptiveView.getWidth();
                            height = adaptiveView.getHeight();
                            return;
                        case MotionEvent.ACTION_MOVE:
                            touchRecord.getTouchInfo().setMoved(true);
                            return;
                        default:
                            return;
                    }
                }
            }
        });
    }

    /**
     * Returns null when building the JSON or encoding it throws. The shared record is modified in
     * place, so each call overwrites the width, height and timestamp left by the last one.
     */
    public String encodeTouch(long timestamp) {
        touchRecord.getTouchInfo().setWidth(this.width);
        touchRecord.getTouchInfo().setHeight(this.height);
        touchRecord.setTimestamp(timestamp);
        String encoded = null;

        try {
            encoded = URLEncoder.encode(touchRecord.toJson(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return encoded;
    }

    public abstract void bindManager(AdaptiveViewManager adaptiveViewManager);
}
