/*
 * Builds the result screen from the fragment's arguments, starts an ad request as the view is
 * created, and on the first onStart runs a 1 s title fade that hands over to startAnimations.
 * startAnimations starts a 1 s animator set and, 100 ms later, showContent, which slides the
 * content list in. showContent also adds a fallback banner if the ad listener has not yet set
 * adLoaded. That flag is the only state shared between the ad request and the content step.
 * onDestroy cancels whatever animator or posted step remains.
 */
package com.zennora;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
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

import java.util.Random;

/**
 * Result screen. The title fades in, then the icon and title shrink toward the check row, the bottom
 * panel slides up, the footer fades out, and the content list slides in from below.
 */
public class ResultFragment
        extends BaseFragment
        implements View.OnClickListener {

    private ImageView wifiIcon;
    private TextView titleText;
    private TextView checkResultText;
    private TextView devicesText;
    private TextView speedText;
    private ImageView checkIcon;
    private TextView checkText;
    private RelativeLayout bottomPanel;
    private LinearLayout contentLayout;

    /**
     * checkFormat, devicesFormat and speedFormat are the formats that bindArguments fills in; all
     * of these strings are loaded once in initResources.
     */
    private String devicesFormat;
    private String speedFormat;
    private String loadingText;
    private String checkFormat;
    private String connectingText;
    private String doneText;

    private String checkResult;
    private String signalResult;
    private String boostResult;

    private Drawable wifiDrawable;
    private Drawable checkDrawable;
    private Drawable signalDrawable;
    private Drawable boostDrawable;

    private RelativeLayout bannerContainer;
    private LinearLayout footerLayout;
    /**
     * Application context taken in onCreate and used for resource lookups and for the fallback
     * banner view.
     */
    private Context context;

    /**
     * Bound to the looper of the thread that constructs the fragment. It carries only the delayed
     * showContent, which onDestroy removes.
     */
    private Handler uiHandler = new Handler();
    private AnimatorSet animatorSet;
    private ObjectAnimator fadeAnimator;
    /**
     * Set to true by the ad listener. showContent reads it once, 100 ms after the animator set
     * starts.
     */
    private Boolean adLoaded = false;

    /**
     * Needs context, so it can run only after onCreate. onCreateView calls it before createView,
     * because bindArguments uses the format strings.
     */
    private void initResources() {
        devicesFormat = context.getResources().getString(R.string.iw);
        speedFormat = context.getResources().getString(R.string.ib);
        loadingText = context.getResources().getString(R.string.iy);
        checkFormat = context.getResources().getString(R.string.ir);
        connectingText = context.getResources().getString(R.string.h9);
        doneText = context.getResources().getString(R.string.c_);

        wifiDrawable = context.getResources().getDrawable(R.drawable.mf);
        checkDrawable = context.getResources().getDrawable(R.drawable.lt);
        signalDrawable = context.getResources().getDrawable(R.drawable.mu);
        boostDrawable = context.getResources().getDrawable(R.drawable.li);
    }

    /**
     * bannerContainer is looked up before loadAd because createAdRequest passes it to the ad
     * config as the container. bindArguments likewise needs the text views already found.
     */
    private View createView() {
        View view = View.inflate(getContext(), R.layout.c5, null);
        wifiIcon = (ImageView) view.findViewById(R.id.m2);
        titleText = (TextView) view.findViewById(R.id.m1);
        checkResultText = (TextView) view.findViewById(R.id.lw);
        devicesText = (TextView) view.findViewById(R.id.lx);
        speedText = (TextView) view.findViewById(R.id.ly);

        checkIcon = (ImageView) view.findViewById(R.id.lt);
        checkText = (TextView) view.findViewById(R.id.lu);
        bottomPanel = (RelativeLayout) view.findViewById(R.id.lz);
        contentLayout = (LinearLayout) view.findViewById(R.id.lv);
        bannerContainer = (RelativeLayout) view.findViewById(R.id.f1);
        footerLayout = (LinearLayout) view.findViewById(R.id.m3);

        loadAd();
        bindArguments();
        return view;
    }

    /**
     * Requires an arguments bundle; the keys are read exactly as spelled. The devices count is
     * random from 1 to 20 (nextInt(20) gives 0 to 19) and the speed from 1 to 99, drawn anew each
     * time the view is created.
     */
    private void bindArguments() {
        Bundle bundle = getArguments();
        checkResult = bundle.getString("chceck");
        signalResult = bundle.getString("singal");
        boostResult = bundle.getString("boost");
        checkResultText.setText(String.format(checkFormat, checkResult));
        devicesText.setText(String.format(devicesFormat, new Random().nextInt(20) + 1));
        speedText.setText(String.format(speedFormat, new Random().nextInt(99) + 1));
    }

    /**
     * Starting the request here gives the load about 1.1 s, the 1 s fade plus the 100 ms delay,
     * before showContent checks adLoaded. Only onLoaded changes state.
     */
    private void loadAd() {
        AdManager.getInstance(AppContext.getAppContext()).loadAd(AppContext.getAppContext(), createAdRequest(), new AdListener<Ad>() {

            @Override
            public void onLoaded(Ad ad) {
                LogUtil.logDebug("init onLoaded");
                adLoaded = true;
            }

            @Override
            public void onClicked(Ad ad) {
                LogUtil.logDebug("init onClicked");
            }
        });
    }

    /**
     * Every start value is read from the views' positions when the fade ends, so the moves begin
     * where the layout placed them. All seven animators run together for 1 s under the
     * accelerating interpolator set on the AnimatorSet.
     */
    private void startAnimations() {
        // The pivot is taken from the check icon's coordinates, so the 1 to 0.3 scale is centred
        // on that point.
        wifiIcon.setPivotX(checkIcon.getX());
        wifiIcon.setPivotY(checkIcon.getY());

        animatorSet = new AnimatorSet();
        animatorSet.setInterpolator(new AccelerateInterpolator());
        ObjectAnimator translateAnimationX = ObjectAnimator.ofFloat(wifiIcon, "x", wifiIcon.getX(), checkIcon.getX() - CommonUtils.dpToPx(AppContext.getAppContext(), 10));
        translateAnimationX.setDuration(1000);

        ObjectAnimator translateAnimationY = ObjectAnimator.ofFloat(wifiIcon, "y", wifiIcon.getY(), checkIcon.getY() - CommonUtils.dpToPx(AppContext.getAppContext(), 10));
        translateAnimationY.setDuration(1000);

        // One ValueAnimator writes the same value to both axes, so the icon's X and Y scale stay
        // equal throughout.
        ValueAnimator scaleAnimation = ValueAnimator.ofFloat(1, 0.3f).setDuration(1000);
        scaleAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Float scale = (Float) animation.getAnimatedValue();
                wifiIcon.setScaleX(scale);
                wifiIcon.setScaleY(scale);
            }
        });

        // The title ends 6 dp left of the check text's x and 6 dp below its y.
        ObjectAnimator titleAnimationX = ObjectAnimator.ofFloat(titleText, "x", titleText.getX(), checkText.getX() - CommonUtils.dpToPx(getContext(), 6));
        titleAnimationX.setDuration(1000);

        ObjectAnimator titleAnimationY = ObjectAnimator.ofFloat(titleText, "y", titleText.getY(), checkText.getY() + CommonUtils.dpToPx(getContext(), 6));
        titleAnimationY.setDuration(1000);

        // Moves the panel up by its own height less 60 dp, so a 60 dp strip stays visible.
        // Example: a 900 px panel with 60 dp = 180 px at density 3 ends 720 px higher.
        ObjectAnimator bottomPanelMove = ObjectAnimator.ofFloat(bottomPanel, "y", bottomPanel.getY(), -bottomPanel.getHeight() + bottomPanel.getY() + CommonUtils.dpToPx(AppContext.getAppContext(), 60));
        bottomPanelMove.setDuration(1000);

        ObjectAnimator footerAni = ObjectAnimator.ofFloat(footerLayout, "alpha", 1f, 0f);
        footerAni.setDuration(1000);

        animatorSet.playTogether(translateAnimationX, translateAnimationY, scaleAnimation, titleAnimationX, titleAnimationY, bottomPanelMove, footerAni);
        animatorSet.start();

        // The delay is only 100 ms, so the 900 ms content slide runs alongside the 1 s set and
        // both end at about the same time.
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showContent();
            }
        }, 100);
    }

    /**
     * Builds the ad config for the placement "tools". The ad view uses layout dl with the listed
     * child ids and is shown in bannerContainer at 320 by 250, with a close control.
     */
    AdManager.AdConfig createAdRequest() {

        AdViewBuilder viewBuilder = new AdViewBuilder(AppContext.getAppContext())
                .setLayoutId(R.layout.dl)
                .setTitleId(R.id.qp)
                .setDescriptionId(R.id.hb)
                .setIconId(R.id.qq)
                .setActionId(R.id.h_)
                .setImageId(R.id.qn)
                .setChoicesId(R.id.ry)
                .setCloseId(R.id.h5)
                .setSponsorId(R.id.h6)
                .setBadgeId(R.id.h7);

        AdManager.AdConfig.AdConfigBuilder builder = new AdManager.AdConfig.AdConfigBuilder(AppContext.getAppContext(), "tools")
                .setContainer(bannerContainer)
                .setShowClose(true)
                .setSize(320, 250)
                .setViewBuilder(viewBuilder);
        return builder.build();
    }

    /**
     * Adds the fallback banner only when no ad has loaded yet. Then contentLayout is made visible
     * and slides from one full height of itself below its place up into it over 900 ms.
     */
    public void showContent() {
        if (!adLoaded) {
            addAdBanner();
        }
        contentLayout.setVisibility(View.VISIBLE);
        TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f);
        translateAnimation.setDuration(900);
        translateAnimation.setInterpolator(new AccelerateInterpolator());
        contentLayout.startAnimation(translateAnimation);
    }

    /**
     * The banner fills the container's width and wraps its height; it is built with the
     * application context.
     */
    public void addAdBanner() {
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        AdBannerView bannerView = new AdBannerView(context);
        bannerView.setLayoutParams(layoutParams);
        bannerContainer.addView(bannerView);
    }

    /**
     * Checks in order: with no network it shows message gl and returns. Otherwise, if the
     * access-point check result is anything other than SUCCESS, it shows i3 and returns.
     */
    @Override
    public void onClick(View v) {
        if (!CommonUtils.isNetworkConnected(AppContext.getAppContext())) {
            Snackbar.make(v, getResources().getString(R.string.gl), Snackbar.LENGTH_SHORT).show();
            return;
        }

        if (WifiConnectManager.getInstance(getContext()).getConnectInfo().getApCheckResult() != WifiConstants.ResultCode.SUCCESS) {
            Snackbar.make(v, getResources().getString(R.string.i3), Snackbar.LENGTH_SHORT).show();
            return;
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The application context is taken before super.onCreate and kept for the resource lookups
        // made later in onCreateView.
        context = getActivity().getApplicationContext();
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        initResources();
        return createView();
    }

    /**
     * Stops any animator still running and drops the pending content slide, so none keeps moving
     * this fragment's views after destroy.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (fadeAnimator != null && fadeAnimator.isRunning()) {
            fadeAnimator.cancel();
        }
        if (animatorSet != null && animatorSet.isRunning()) {
            animatorSet.cancel();
        }
        uiHandler.removeCallbacksAndMessages(null);
    }

    /**
     * The fade is built on the first start only: the sequence moves the views from where they are,
     * so replaying it on a return would move them again.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (fadeAnimator != null) {
            return;
        }
        // The title goes from transparent to opaque over 1 s, and the end of this fade is the only
        // thing that starts startAnimations.
        fadeAnimator = ObjectAnimator.ofFloat(titleText, "alpha", 0f, 1f);
        fadeAnimator.setDuration(1000);
        fadeAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                startAnimations();
            }
        });
        fadeAnimator.start();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The title text is set here, after createView and before the fade in onStart reveals it.
        titleText.setText(getResources().getString(R.string.d3));
    }

}
