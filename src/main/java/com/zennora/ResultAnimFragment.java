/*
 * Shows a result screen: it puts the "type" and "message" arguments into two text views, adds a
 * banner view to the ad container and requests an ad, then runs a chain of animations. The
 * container fades in over 1000 ms. When the fade ends, the icon, the text container and the bottom
 * panel move together toward their target views, and 100 ms after that starts, the slide panel
 * rises into view. The adLoaded flag is set by the ad listener and read in playShowAnimation. Four
 * buttons send an index to the host activity, but only when the network is connected and the last
 * access-point check returned SUCCESS.
 */
package com.zennora;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obnelio.wifi.R;

public class ResultAnimFragment extends BaseFragment implements View.OnClickListener {


    /**
     * Application context taken in onCreate and used for resources and the banner view, so
     * onCreate must run before onCreateView.
     */
    private Context context;
    private String title;
    private RelativeLayout bottomPanel;
    private LinearLayout containerView;
    private ImageView iconView;
    private TextView messageView;
    private TextView typeView;
    private TextView doneView;
    private ObjectAnimator alphaAnimator;
    private AnimatorSet animatorSet;
    private ImageView targetImage;
    private TextView targetText;
    private RelativeLayout adContainer;
    private AdBannerView adView;
    private LinearLayout slidePanel;
    /**
     * Starts false and is set to true only by the ad listener's onAdLoaded.
     */
    private Boolean adLoaded = false;
    /**
     * Built with the no-argument constructor, so it posts to the looper of the thread that creates
     * the fragment; onDestroy clears its pending posts.
     */
    private Handler handler = new Handler();
    /**
     * The host activity cast to IndexListener in onCreate.
     */
    private IndexListener callback;


    /**
     * Forwards the index picked in onClick; when there is no listener, nothing happens.
     */
    private void notifyCallback(int position) {
        if (callback != null) {
            callback.onIndexChanged(position);
        }
    }

    private void loadTitle() {
        title = context.getResources().getString(R.string.iy);
    }


    /**
     * Every view is bound before the steps that use it: addAdView needs adContainer, fillContent
     * needs the text views, and the fade needs containerView. The rootView is returned without a
     * parent, so view positions are read only later, when the fade ends.
     */
    private View initView() {
        LogUtil.logDebugWithTag("loadView", "initView");
        View rootView = View.inflate(getContext(), R.layout.d6, null);
        iconView = (ImageView) rootView.findViewById(R.id.m2);
        containerView = (LinearLayout) rootView.findViewById(R.id.m1);
        messageView = (TextView) rootView.findViewById(R.id.qi);
        typeView = (TextView) rootView.findViewById(R.id.qj);
        doneView = (TextView) rootView.findViewById(R.id.kf);
        targetImage = (ImageView) rootView.findViewById(R.id.lt);
        targetText = (TextView) rootView.findViewById(R.id.lu);
        bottomPanel = (RelativeLayout) rootView.findViewById(R.id.lz);
        slidePanel = (LinearLayout) rootView.findViewById(R.id.lv);
        this.adContainer = (RelativeLayout) rootView.findViewById(R.id.f1);
        // All four buttons share this fragment as their listener, and onClick tells them apart by
        // id.
        for (int id : new int[]{R.id.px, R.id.py, R.id.pz, R.id.q0}) {
            rootView.findViewById(id).setOnClickListener(this);
        }
        addAdView();
        fillContent();
        LogUtil.logDebugWithTag("loadView", "fillContent");
        loadAd();
        // The end listener of this 1000 ms fade is the only thing that calls
        // playEntranceAnimation.
        alphaAnimator = ObjectAnimator.ofFloat(containerView, "alpha", 0, 1);
        alphaAnimator.setDuration(1000);
        alphaAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                playEntranceAnimation();
            }
        });
        alphaAnimator.start();

        return rootView;
    }

    /**
     * Each call adds one more full-width, wrap-content banner child to adContainer and removes
     * none.
     */
    private void addAdView() {
        ViewGroup.LayoutParams adDataParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.adView = new AdBannerView(this.context);
        this.adView.setLayoutParams(adDataParams);
        this.adContainer.addView(this.adView);
    }

    private void fillContent() {
        // Needs arguments set on the fragment; if they are not, getArguments() returns null and
        // this line throws.
        String type = getArguments().getString("type");
        String message = getArguments().getString("message");
        getArguments().getBoolean("isDone");
        messageView.setText(message);
        typeView.setText(String.format(type));
    }

    /**
     * Requests an ad from the shared AdManager using the config from buildAdRequest. The generic
     * onLoaded and onClicked callbacks cast their Object to Ad and pass it to the typed methods.
     */
    private void loadAd() {
        LogUtil.logDebugWithTag("loadView", "loadAd");
        LogUtil.logDebug("load ad");
        AdManager.getInstance(AppContext.getAppContext())
                .loadAd(AppContext.getAppContext(), this.buildAdRequest(), new AdListener() {
                    public void onAdLoaded(Ad ad) {
                        LogUtil.logDebug("init onLoaded");
                        ResultAnimFragment.this.adLoaded = true;
                    }

                    public void onAdClicked(Ad ad) {
                        LogUtil.logDebug("init onClicked");
                    }

                    @Override
                    public void onLoaded(Object ad) {
                        onAdLoaded((Ad) ad);
                    }

                    @Override
                    public void onClicked(Object ad) {
                        onAdClicked((Ad) ad);
                    }
                });
    }

    /**
     * All six animators share one 1000 ms run under an accelerating interpolator. The icon moves
     * to 10 dp up and left of targetImage while it shrinks from scale 1 to 0.2. The container
     * moves to 10 dp left of targetText. The bottom panel rises by its height less 60 dp.
     */
    private void playEntranceAnimation() {
        iconView.setPivotX(targetImage.getX());
        iconView.setPivotY(targetImage.getY());
        animatorSet = new AnimatorSet();
        animatorSet.setInterpolator(new AccelerateInterpolator());
        ObjectAnimator iconTranslateX = ObjectAnimator.ofFloat(iconView, "x", iconView.getX(), targetImage.getX() - CommonUtils.dpToPx(AppContext.getAppContext(), 10));
        iconTranslateX.setDuration(1000);
        ObjectAnimator iconTranslateY = ObjectAnimator.ofFloat(iconView, "y", iconView.getY(), targetImage.getY() - CommonUtils.dpToPx(AppContext.getAppContext(), 10));
        iconTranslateY.setDuration(1000);
        ValueAnimator iconScale = ValueAnimator.ofFloat(1f, 0.2f).setDuration(1000);
        iconScale.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Runs on every frame of the scale animation, so doneView appears on the first
                // update.
                doneView.setVisibility(View.VISIBLE);
                float value = (float) animation.getAnimatedValue();
                iconView.setScaleX(value);
                iconView.setScaleY(value);
            }
        });
        ObjectAnimator containerTranslateX = ObjectAnimator.ofFloat(containerView, "x", containerView.getX(), targetText.getX() - CommonUtils.dpToPx(getContext(), 10));
        containerTranslateX.setDuration(1000);
        ObjectAnimator containerTranslateY = ObjectAnimator.ofFloat(containerView, "y", containerView.getY(), targetText.getY());
        containerTranslateY.setDuration(1000);
        // Example: y 800, height 400 and 60 dp equal to 180 px give an end y of -400 + 800 + 180 =
        // 580.
        ObjectAnimator bottomPanelTranslate = ObjectAnimator.ofFloat(bottomPanel, "y", bottomPanel.getY(), -bottomPanel.getHeight() + bottomPanel.getY() + CommonUtils.dpToPx(AppContext.getAppContext(), 60));
        bottomPanelTranslate.setDuration(1000);
        animatorSet.playTogether(iconTranslateX, iconTranslateY, iconScale, containerTranslateX, containerTranslateY, bottomPanelTranslate);
        animatorSet.start();
        // Starts the slide panel 100 ms after the set begins, so it overlaps the 1000 ms move
        // instead of waiting for it to finish.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                playShowAnimation();
            }
        }, 100);


    }

    /**
     * Ad config for the "tools" placement: it uses adContainer at 320 by 250, and its view builder
     * maps each ad part to a view id in layout dl.
     */
    AdManager.AdConfig buildAdRequest() {
        AdManager.AdConfig.AdConfigBuilder builder = new AdManager.AdConfig.AdConfigBuilder(AppContext.getAppContext(), "tools");
        builder.setContainer(this.adContainer).setEnabled(true).setSize(320, 250).setViewBuilder((new AdViewBuilder(AppContext.getAppContext())).setLayoutId(R.layout.dl).setTitleId(R.id.qp).setIconId(R.id.hb).setDescriptionId(R.id.qq).setImageId(R.id.h_).setActionId(R.id.qn).setChoicesId(R.id.ry).setRatingId(R.id.h5).setSponsorId(R.id.h6).setCloseId(R.id.h7));
        return builder.build();
    }

    /**
     * If no ad has loaded yet, another AdBannerView is added to the ad container before the panel
     * shows.
     */
    public void playShowAnimation() {
        LogUtil.logDebugWithTag("csc", "playShowAnimation");
        if (adLoaded == false) {
            LogUtil.logDebugWithTag("csc", "isAdLoade" + adLoaded);
            addAdView();
        }
        LogUtil.logDebugWithTag("csc", "set visibility");
        slidePanel.setVisibility(View.VISIBLE);
        // The Y offset runs from 1.0 to 0.0 of the panel's own height, so the panel starts one
        // full height below its place and rises to it in 900 ms, with X fixed.
        Animation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f,
                Animation.RELATIVE_TO_SELF, 0.0f);
        translateAnimation.setDuration(900);
        translateAnimation.setInterpolator(new AccelerateInterpolator());
        slidePanel.startAnimation(translateAnimation);
    }

    @Override
    public void onClick(View v) {
        // Two checks run in order, each with its own Snackbar message: the network check first,
        // then the access-point result. If either fails, no index is sent.
        if (!CommonUtils.isNetworkConnected(AppContext.getAppContext())) {
            Snackbar.make(v, getResources().getString(R.string.gl), Snackbar.LENGTH_SHORT).show();
            return;
        }
        if (WifiConnectManager.getInstance(this.getContext()).getConnectInfo().getApCheckResult() != WifiConstants.ResultCode.SUCCESS) {
            Snackbar.make(v, getResources().getString(R.string.i3), Snackbar.LENGTH_SHORT).show();
            return;
        }
        // px sends 1, py sends 2, pz sends 0 and q0 sends 3; any other id is ignored.
        switch (v.getId()) {
            case R.id.px:
                notifyCallback(1);
                break;
            case R.id.py:
                notifyCallback(2);
                break;
            case R.id.pz:
                notifyCallback(0);
                break;
            case R.id.q0:
                notifyCallback(3);
                break;
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // A host that does not implement IndexListener throws ClassCastException here, before
        // super.onCreate.
        this.context = this.getActivity().getApplicationContext();
        this.callback = (IndexListener) this.getActivity();
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The inflater and container are ignored, because initView inflates on its own with no
        // parent.
        loadTitle();
        return initView();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Order matters. Cancelling alphaAnimator also calls its onAnimationEnd, which starts
        // animatorSet and posts playShowAnimation. The two steps below stop both of those.
        if (alphaAnimator != null && alphaAnimator.isRunning()) {
            alphaAnimator.cancel();
        }
        if (animatorSet != null && animatorSet.isRunning()) {
            animatorSet.cancel();
        }
        // A null token removes every pending post, including the delayed playShowAnimation.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
