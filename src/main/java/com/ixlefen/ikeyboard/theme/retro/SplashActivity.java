/*
 * Shows a splash screen while theme data is fetched and an ad is loaded, then opens
 * ThemeDemoActivity. onCreate reads a cached JSON file. When offline, it fills
 * ThemeDemoActivity.sJson from that cache or from a bundled asset. When online, it starts a
 * background POST whose listeners save the reply, set sJson and start ad loading. Repeating timer
 * tasks post message codes to MyHandler, which rotates the loading images and advances the
 * progress bar on the main thread. The isEndLoad flag is shared by the timeout runnables, the
 * broadcast receiver and onPause, so only the first of the timeouts or the receiver leaves the
 * screen.
 */
package com.ixlefen.ikeyboard.theme.retro;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ixlefen.ikeyboard.theme.retro.ads.GoogleAdsUtil;
import com.ixlefen.ikeyboard.theme.retro.utils.DeviceUtils;
import com.ixlefen.ikeyboard.theme.retro.utils.FileUtils;
import com.ixlefen.ikeyboard.theme.retro.utils.HttpRequestService;
import com.ixlefen.ikeyboard.theme.retro.utils.NetworkTools;
import com.ixlefen.ikeyboard.theme.retro.utils.ResUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class SplashActivity extends Activity {

    protected static final String KEY_PARAMS_THEME_CATEGORY = "cate_id";
    private static final String PARAMS_KEY_THEME_COUNTRY = "country";
    private static final String PARAMS_KEY_THEME_LANG = "lang";
    private static final String PARAMS_KEY_THEME_DEVICE_INFO = "dev_info";
    private static final String PARAMS_KEY_THEME_PCKNAME = "theme_pkg_name";
    private static final String ACTION = "finishSplash";
    private static final String LOADSUCACTION = "loadSucAction";
    private static final String LOADFAILACTION = "loadFailAction";
    protected static String VALUE_PARAMS_THEME_CATEGORY = "3";
    protected static final int MINPROGRESS = 75;
    /**
     * This is the cap for the timed progress phase and is chosen once per class load:
     * Math.random()*20 truncates to 0..19, so the cap is 75..94. For example, a random value of
     * 0.42 gives 8 + 75 = 83.
     */
    protected static final int RDMPROGRESS = ((int) (Math.random() * 20) + MINPROGRESS);
    /**
     * These are the progress values at which the status text changes: 20..54 here and 55..79 for
     * CHECKINFOPROCESS2. Both stay fixed while the class is loaded.
     */
    protected static final int CHECKINFOPROCESS = ((int) (Math.random() * 35) + 20);
    protected static final int CHECKINFOPROCESS2 = ((int) (Math.random() * 25) + 55);

    private interface onResponseSuccessListener {
        void onSuccessResponse(String response);
    }

    private interface onResponseErrorListener {
        void onErrorResponse(String errorInfo);
    }

    private String mDataSrcUrl;
    private final String CACHE_FILE_NAME = "theme_apk_json.json";
    private String mCacheFileName;

    /**
     * This is the cached reply read in onCreate. It replaces the bundled asset as the fallback
     * only when it is non-empty.
     */
    protected String mCacheJsonString;
    /**
     * True when no usable cache existed at start; it is set to false once a network reply has been
     * cached.
     */
    private boolean mIsFirstLoaded;

    private StringRequestTask mStringRequestTask;

    private onResponseSuccessListener mResponseListener;
    private onResponseErrorListener mErrorListener;

    protected ImageView mAnimImageView;
    protected TextView mProgressTextView, mCheckInfoTextView;
    protected ProgressBar mProgressBar;
    protected int currentImgIndex = 0;
    protected int currentProgress = 0;
    protected int[] imageIds = new int[5];
    /**
     * The handler is created during activity construction on the main thread, so it binds to the
     * main looper. Messages sent from the Timer thread are therefore handled where views may be
     * touched.
     */
    private Handler animationHandler = new MyHandler(this);
    private BroadcastReceiver receiver;
    /**
     * Set to true by whichever of the timeouts or the broadcast receiver ends loading first. It
     * also stops the capped 292 progress and keeps a late network reply from starting ad loading.
     */
    public boolean isEndLoad = false;
    /**
     * A single background thread runs every repeating task from sendMessage. It is cancelled and
     * nulled in onPause and onDestroy, after which sendMessage does nothing.
     */
    private Timer mTimer = new Timer();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int id = ResUtils.getResId(this, "layout", "activity_splash");
        setContentView(id);
        if (getPackageName().startsWith("com.ixlefen.ikeyboard.theme")) {
            ImageView icon = findViewById(ResUtils.getResId(this, "id", "kika_icon"));
            icon.setImageResource(ResUtils.getResId(this, "drawable", "ikeyboard"));
        }
        imageIds = getImageIds();
        // This must run before the cache is read below, because it sets mCacheFileName.
        configNetWorkParams();
        initAnimation();
        int progressId = ResUtils.getResId(this, "id", "check_progress_pro");
        mProgressBar = findViewById(progressId);
        int progressTextId = ResUtils.getResId(this, "id", "check_progress_percent");
        mProgressTextView = findViewById(progressTextId);
        int checkInfoId = ResUtils.getResId(this, "id", "check_ads");
        mCheckInfoTextView = findViewById(checkInfoId);

        mCacheJsonString = onLoadResponseStringFromFileCache();
        // An empty or null cache counts as a first load, so the bundled default JSON is used as
        // the fallback instead.
        mIsFirstLoaded = TextUtils.isEmpty(mCacheJsonString);

        if (!NetworkTools.isNetworkConnected(this)) {
            if (mIsFirstLoaded || mCacheJsonString == null) {
                ThemeDemoActivity.sJson = FileUtils.getStringFromAssetFile(this, "theme_apk_default.json");
            } else {
                ThemeDemoActivity.sJson = mCacheJsonString;
            }
        } else {
            // With a network, sJson is set only when the request completes, through the listeners.
            startLoadingNetWorkData();
        }
        if (NetworkTools.isNetworkConnected(this)) {
            // The bar grows by one every 70 ms until it passes RDMPROGRESS. For a cap of 83 that
            // is 84 steps, about 5.9 s. The rest waits for a broadcast or the timeout.
            sendMessage(292, 70);
            onAdsLoadReceiver();
            Handler myHandler = new Handler();
            // If no ad broadcast has ended loading within 15 s, this fills the bar quickly and
            // moves on.
            myHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isFinishing() && !isEndLoad) {
                        isEndLoad = true;
                        sendMessage(294, 5);
                        gotoThemeActivity();
                    }
                }
            }, 15000);

        } else {
            // Offline, 101 steps of 30 ms fill the bar to 100% in about 3 s, matching the 3000 ms
            // delay before leaving.
            sendMessage(294, 30);
            Handler myHandler = new Handler();
            myHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isEndLoad) {
                        isEndLoad = true;
                        gotoThemeActivity();
                    }
                }
            }, 3000);
            Toast.makeText(this, "No NetWork Connected", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Subclasses can override this to use another endpoint or cache file. It is called before the
     * cache is read and before the request starts.
     */
    protected void configNetWorkParams() {
        mDataSrcUrl = "http://preapi.example/typerecommend.kb.php";
        mCacheFileName = CACHE_FILE_NAME;
    }


    private void initAnimation() {
        int id = ResUtils.getResId(this, "id", "viewAnimator");
        mAnimImageView = findViewById(id);
        // Spins the image about its vertical axis once per 1.2 s forever, while message 291 swaps
        // its drawable every 600 ms.
        ValueAnimator oa = ObjectAnimator.ofFloat(mAnimImageView, "rotationY", 0, 360).setDuration(1200);
        oa.setRepeatCount(ValueAnimator.INFINITE);
        oa.start();
        sendMessage(291, 600);
    }

    /**
     * Every caller here sets isEndLoad first, so the onPause that follows finish() skips the
     * process exit.
     */
    public void gotoThemeActivity() {
        Intent secondIntent = new Intent();
        secondIntent.setClass(this, ThemeDemoActivity.class);
        startActivity(secondIntent);
        finish();
    }

    protected void onRestoreFileCache(String response) {
        FileUtils.writeStringToFileCache(this, mCacheFileName, response);
    }


    @SuppressLint("NewApi")
    protected void startLoadingNetWorkData() {
        mErrorListener = getErrorListener();
        mResponseListener = getResponseListener();
        // Any earlier request is cancelled first, so only one task's reply reaches the listeners.
        // The listeners are assigned before execution because onPostExecute reads them.
        cancelStringRequestTask();
        if (mStringRequestTask == null) {
            mStringRequestTask = new StringRequestTask();
            // Runs on the shared pool rather than the serial default executor, so it isn't queued
            // behind other AsyncTasks.
            mStringRequestTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    private void cancelStringRequestTask() {
        if (mStringRequestTask != null) {
            mStringRequestTask.cancel(true);
            mStringRequestTask = null;
        }
    }


    /**
     * Posts the package name, country, language and device info to mDataSrcUrl off the main
     * thread. Back on the main thread, it reports a non-empty reply to the success listener and
     * anything else to the error listener.
     */
    private class StringRequestTask extends AsyncTask<Void, Void, Void> {

        private String mResponse;
        private String exceptionInfo;


        @Override
        protected Void doInBackground(Void... params) {
            Map<String, String> requestParamsMap = new HashMap<String, String>();
            requestParamsMap.put(PARAMS_KEY_THEME_PCKNAME, getPackageName());
            requestParamsMap.put(PARAMS_KEY_THEME_COUNTRY, DeviceUtils.getICC(SplashActivity.this));
            requestParamsMap.put(PARAMS_KEY_THEME_LANG, DeviceUtils.getLanguage(SplashActivity.this));
            requestParamsMap.put(PARAMS_KEY_THEME_DEVICE_INFO, DeviceUtils.getDeviceBaseInfo());
            mResponse = null;
            try {
                mResponse = HttpRequestService.startPostRequest(SplashActivity.this, mDataSrcUrl, requestParamsMap);
            } catch (IOException e) {
                mResponse = null;
                exceptionInfo = e.getMessage();
            }
            return null;
        }


        @Override
        protected void onPostExecute(Void aVoid) {
            // An empty reply that raised no exception reaches the error listener with a null
            // message.
            if (!TextUtils.isEmpty(mResponse)) {
                if (mResponseListener != null) {
                    mResponseListener.onSuccessResponse(mResponse);
                }
            } else {
                if (mErrorListener != null) {
                    mErrorListener.onErrorResponse(exceptionInfo);
                }
            }
        }
    }


    /**
     * Falls back to the earlier cache, or to the bundled asset when there was none. It then starts
     * ad loading unless loading has already ended, for example because the 15 s timeout fired
     * first.
     */
    private onResponseErrorListener getErrorListener() {
        return new onResponseErrorListener() {
            @Override
            public void onErrorResponse(String errorInfo) {
                if (mIsFirstLoaded || mCacheJsonString == null) {
                    ThemeDemoActivity.sJson = FileUtils.getStringFromAssetFile(SplashActivity.this, "theme_apk_default.json");
                } else {
                    ThemeDemoActivity.sJson = mCacheJsonString;
                }
                if (!isEndLoad) {
                    initGoogleAds(SplashActivity.this);
                }
            }
        };
    }


    private onResponseSuccessListener getResponseListener() {
        return new onResponseSuccessListener() {
            @SuppressLint("NewApi")
            @Override
            public void onSuccessResponse(String response) {
                // The reply is written to the cache before use, so a later offline start can read
                // it through onLoadResponseStringFromFileCache.
                onRestoreFileCache(response);
                mIsFirstLoaded = false;
                if (response != null) {
                    ThemeDemoActivity.sJson = response;
                } else {
                    ThemeDemoActivity.sJson = FileUtils.getStringFromAssetFile(SplashActivity.this, "theme_apk_default.json");
                }
                if (!isEndLoad) {
                    initGoogleAds(SplashActivity.this);
                }

            }
        };
    }


    /**
     * Returns five loading frames in display order; MyHandler wraps back to the first after the
     * fifth.
     */
    protected int[] getImageIds() {
        int id = ResUtils.getResId(this, "drawable", "loading1");
        int id2 = ResUtils.getResId(this, "drawable", "loading2");
        int id3 = ResUtils.getResId(this, "drawable", "loading3");
        int id4 = ResUtils.getResId(this, "drawable", "loading4");
        int id5 = ResUtils.getResId(this, "drawable", "loading5");
        return new int[]{id, id2, id3, id4, id5};
    }


    protected String onLoadResponseStringFromFileCache() {
        return FileUtils.readStringFromFileCache(this, mCacheFileName);
    }


    private void initGoogleAds(SplashActivity ctx) {
        GoogleAdsUtil.loadGoogleAds(ctx);
    }

    /**
     * Schedules a repeating task that posts code msgInfo to animationHandler at once and then
     * about every period ms until the timer is cancelled. Calls stack, so more than one code can
     * drive the progress at the same time.
     */
    public void sendMessage(final int msgInfo, int period) {
        if (mTimer != null) {
            mTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    Message msg = new Message();
                    msg.what = msgInfo;
                    animationHandler.sendMessage(msg);
                }
            }, 0, period);
        }
    }

    /**
     * Shows currentProgress and then increments it, so each call moves the bar one point. After
     * 100 is shown the value becomes 101, and later calls do nothing. Each status text is set only
     * on an exact match, which the one-step increments hit once.
     */
    protected void setProgressBar() {
        if (currentProgress <= 100) {
            mProgressBar.setProgress(currentProgress);
            mProgressTextView.setText(currentProgress + "%");
            if (currentProgress == CHECKINFOPROCESS) {
                mCheckInfoTextView.setText("Optimizing graphics for your screen size...");
            }
            if (currentProgress == CHECKINFOPROCESS2) {
                mCheckInfoTextView.setText("Loading matching themes...");
            }
            currentProgress = currentProgress + 1;
        }
    }


    /**
     * Either ad-result broadcast ends loading: the bar is filled every 5 ms and the theme screen
     * opens. Broadcasts that arrive after loading has ended, or while the activity is finishing,
     * are ignored.
     */
    private void onAdsLoadReceiver() {
        IntentFilter intentfilter = new IntentFilter();
        intentfilter.addAction(ACTION);
        intentfilter.addAction(LOADSUCACTION);
        intentfilter.addAction(LOADFAILACTION);
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (!isFinishing() && !isEndLoad) {
                    if (LOADSUCACTION.equals(intent.getAction())) {
                        isEndLoad = true;
                        sendMessage(293, 5);
                        gotoThemeActivity();
                    }
                    if (LOADFAILACTION.equals(intent.getAction())) {
                        isEndLoad = true;
                        sendMessage(293, 5);
                        gotoThemeActivity();
                    }
                }
            }
        };
        registerReceiver(receiver, intentfilter);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Unregisters the receiver and stops the timer. If loading has not ended, for example when the
     * user leaves mid-load, the ad load is cancelled and the process exits. In every other case
     * the splash finishes and is not resumed.
     */
    @Override
    protected void onPause() {
        if (receiver != null) {
            try {
                unregisterReceiver(receiver);
                receiver = null;
            } catch (Exception e) {

            }
        }

        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        super.onPause();
        if (!isEndLoad) {
            isEndLoad = true;
            GoogleAdsUtil.cancelAD();
            System.exit(0);
        }
        finish();
    }

    /**
     * Repeats onPause's cleanup; the null checks skip anything that onPause has already released.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (receiver != null) {
            try {
                unregisterReceiver(receiver);
                receiver = null;
            } catch (Exception e) {

            }
        }
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }

    }
}
