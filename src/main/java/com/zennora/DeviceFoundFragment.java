/*
 * Shows the devices passed in the fragment arguments as a count and a list, then animates the
 * header out of the way. createView binds the list and count, then fades the count text and Wi-Fi
 * icon in. When the count fade finishes on its own, startMoveAnimation shrinks and moves the icon
 * and text toward their targets and lifts the bottom bar, and 100 ms later showList slides the
 * list up. onPause and onResume save and restore the play positions of running animators, and
 * onDestroy cancels them and drops the pending slide. loadCountSuffix must run before createView,
 * and it needs appContext from onCreate.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obnelio.wifi.R;

import java.util.ArrayList;

public class DeviceFoundFragment extends BaseFragment {
    private Boolean animatedOnce = false;
    private ImageView wifiIcon, targetIcon;
    private RelativeLayout bottomBar;
    private TextView countText, targetText;
    private LinearLayout listContainer;
    private ListView deviceList;
    private Context appContext;
    private String countSuffix;
    /**
     * Built with no looper argument, so it posts to the looper of the thread that constructs the
     * fragment.
     */
    private Handler handler = new Handler();
    private ObjectAnimator fadeCountAnimator, fadeIconAnimator;
    private AnimatorSet moveAnimatorSet;

    /**
     * Each flag is true only between a pause that cancelled its animator and the next resume. The
     * count flag also tells the fade's end listener that the end came from a pause.
     */
    private boolean fadeCountPaused, fadeIconPaused, moveSetPaused;
    /**
     * Play times in milliseconds at the moment of the pause. The move set keeps one value for all
     * of its children.
     */
    private long pausedFadeTime, pausedFadeIconTime, pausedMoveTime;

    // Remembers the play positions so that resumeAnimations() can continue from them
    private void pauseAnimations() {
        if (fadeCountAnimator != null && fadeCountAnimator.isRunning()) {
            pausedFadeTime = fadeCountAnimator.getCurrentPlayTime();
            // Set before cancel, whose end callback reads it.
            fadeCountPaused = true;
            fadeCountAnimator.cancel();
        }
        // The icon fade has no listener, so cancelling it before setting its flag changes nothing.
        if (fadeIconAnimator != null && fadeIconAnimator.isRunning()) {
            pausedFadeIconTime = fadeIconAnimator.getCurrentPlayTime();
            fadeIconAnimator.cancel();
            fadeIconPaused = true;
        }
        if (moveAnimatorSet != null && moveAnimatorSet.isRunning()) {
            // All six children start together and last 1000 ms each, so the last child's time read
            // here stands for the whole set. For example, a set paused at 400 ms resumes each
            // child at 400 ms.
            for (Animator anim : moveAnimatorSet.getChildAnimations()) {
                if (anim instanceof ObjectAnimator) {
                    pausedMoveTime = ((ObjectAnimator) anim).getCurrentPlayTime();
                } else if (anim instanceof ValueAnimator) {
                    pausedMoveTime = ((ValueAnimator) anim).getCurrentPlayTime();
                }
            }
            moveAnimatorSet.cancel();
            moveSetPaused = true;
        }
    }

    /**
     * Seeks each paused animator to its saved time before start(), so playback continues from
     * there. A count fade paused at 400 ms plays its last 600 ms. Its end listener then starts the
     * move, because the flag is false again by the time the fade ends. Animators that were not
     * paused are left alone, so the first onResume after creation does nothing.
     */
    private void resumeAnimations() {
        if (fadeCountAnimator != null && fadeCountPaused) {
            fadeCountAnimator.setCurrentPlayTime(pausedFadeTime);
            fadeCountAnimator.start();
            fadeCountPaused = false;
        }
        if (fadeIconAnimator != null && fadeIconPaused) {
            fadeIconAnimator.setCurrentPlayTime(pausedFadeIconTime);
            fadeIconAnimator.start();
            fadeIconPaused = false;
        }
        if (moveAnimatorSet != null && moveSetPaused) {
            // The set itself is not restarted; each child is seeked and started on its own.
            for (Animator anim : moveAnimatorSet.getChildAnimations()) {
                if (anim instanceof ObjectAnimator) {
                    ((ObjectAnimator) anim).setCurrentPlayTime(pausedMoveTime);
                } else if (anim instanceof ValueAnimator) {
                    ((ValueAnimator) anim).setCurrentPlayTime(pausedMoveTime);
                }
                anim.start();
            }
            moveSetPaused = false;
        }
    }

    /**
     * Reads through appContext, so onCreate must already have run.
     */
    private void loadCountSuffix() {
        countSuffix = appContext.getResources().getString(R.string.c2);
    }

    /**
     * Every view is looked up before bindDevices runs, because bindDevices needs deviceList and
     * countText.
     */
    private View createView() {
        View view = View.inflate(getContext(), R.layout.c_, null);
        wifiIcon = (ImageView) view.findViewById(R.id.m2);
        countText = (TextView) view.findViewById(R.id.m1);
        targetIcon = (ImageView) view.findViewById(R.id.lt);
        targetText = (TextView) view.findViewById(R.id.lu);
        bottomBar = (RelativeLayout) view.findViewById(R.id.lz);

        listContainer = (LinearLayout) view.findViewById(R.id.lv);
        deviceList = (ListView) view.findViewById(R.id.mi);
        bindDevices();

        // Both fades take 1000 ms from alpha 0 to 1; only the count fade's end starts the move, and
        // not when pauseAnimations cancels it, so the move starts once.
        fadeCountAnimator = ObjectAnimator.ofFloat(countText, "alpha", 0.0F, 1.0F);
        fadeIconAnimator = ObjectAnimator.ofFloat(wifiIcon, "alpha", 0.0F, 1.0F);
        fadeCountAnimator.setDuration(1000L);
        fadeIconAnimator.setDuration(1000L);
        fadeCountAnimator.addListener(
                new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (!fadeCountPaused) {
                            startMoveAnimation();
                        }
                    }
                });
        fadeCountAnimator.start();
        fadeIconAnimator.start();
        return view;
    }

    /**
     * getArguments() must be non-null. A missing "devices" entry gives null, which is handed to
     * the adapter and shown as a count of 0.
     */
    private void bindDevices() {
        final ArrayList<DeviceBean> devices = (ArrayList<DeviceBean>) getArguments().getSerializable("devices");
        DeviceListAdapter adapter = new DeviceListAdapter(getContext());
        deviceList.setAdapter(adapter);
        adapter.setDevices(devices);
        // Every row but this device's own opens the device's details.
        deviceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position > 0) {
                    new DeviceDetailDialog(getContext(), devices.get(position)).show();
                }
            }
        });
        // With 3 devices the text reads 3, a space, then countSuffix, which onCreateView loads
        // before this runs.
        if (devices == null) {
            countText.setText("" + 0 + " " + countSuffix);
        } else {
            countText.setText("" + devices.size() + " " + countSuffix);
        }
    }

    /**
     * Start positions are read when the count fade has ended, so each animator runs from where its
     * view sits to a point near the matching target. All six animators run for 1000 ms together in
     * one set with an accelerating interpolator.
     */
    private void startMoveAnimation() {
        // The scaling below turns around this pivot, which is taken from the target icon's
        // position.
        wifiIcon.setPivotX(targetIcon.getX());
        wifiIcon.setPivotY(targetIcon.getY());

        moveAnimatorSet = new AnimatorSet();
        moveAnimatorSet.setInterpolator(new AccelerateInterpolator());

        // The icon ends 10 dp left of and 10 dp above the target icon.
        ObjectAnimator iconMoveX = ObjectAnimator.ofFloat(wifiIcon, "x", new float[]{wifiIcon.getX(),
                targetIcon.getX() - CommonUtils.dpToPx(AppContext.getAppContext(), 10.0F)});

        iconMoveX.setDuration(1000L);
        ObjectAnimator iconMoveY =
                ObjectAnimator.ofFloat(wifiIcon, "y", new float[]{wifiIcon.getY(),
                        targetIcon.getY() - CommonUtils.dpToPx(AppContext.getAppContext(), 10.0F)});

        iconMoveY.setDuration(1000L);

        // Scales from full size to 20 percent on both axes, applied through the update listener
        // rather than through an object property.
        ValueAnimator scaleAnimator = ValueAnimator.ofFloat(1.0F, 0.2F).setDuration(1000L);
        scaleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator updatedAnimation) {
                float scale = ((Float) updatedAnimation.getAnimatedValue()).floatValue();
                wifiIcon.setScaleX(scale);
                wifiIcon.setScaleY(scale);
            }
        });
        // The count text ends 10 dp left of the target text and exactly on its y.
        ObjectAnimator moveTextX =
                ObjectAnimator.ofFloat(countText, "x", new float[]{countText.getX(),
                        targetText.getX() - CommonUtils.dpToPx(getContext(), 10.0F)});

        moveTextX.setDuration(1000L);
        ObjectAnimator moveTextY =
                ObjectAnimator.ofFloat(countText, "y", new float[]{countText.getY(), targetText.getY()});

        moveTextY.setDuration(1000L);
        // The bar moves up by its height less 60 dp. With a height of 300 px, y at 1000 px and 60
        // dp equal to 120 px, it ends at y 820.
        ObjectAnimator moveBottomBarY =
                ObjectAnimator.ofFloat(bottomBar, "y",
                        new float[]{bottomBar.getY(),
                                -bottomBar.getHeight() + bottomBar.getY() + CommonUtils.dpToPx(
                                        AppContext.getAppContext(), 60.0F)});
        moveBottomBarY.setDuration(1000L);

        moveAnimatorSet.playTogether(
                new Animator[]{iconMoveX, iconMoveY, scaleAnimator, moveTextX, moveTextY, moveBottomBarY});
        moveAnimatorSet.start();
        // The list slide starts 100 ms into the 1000 ms move, so the two overlap. onDestroy
        // removes the slide if it is still pending.
        handler.postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        showList();
                    }
                }, 100);
    }

    /**
     * Makes the container visible first, then slides it up from one of its own heights below its
     * place, over 900 ms.
     */
    public void showList() {
        listContainer.setVisibility(View.VISIBLE);
        TranslateAnimation translateAnimation =
                new TranslateAnimation(
                        Animation.RELATIVE_TO_SELF,
                        0.0F,
                        Animation.RELATIVE_TO_SELF,
                        0.0F,
                        Animation.RELATIVE_TO_SELF,
                        1.0F,
                        Animation.RELATIVE_TO_SELF,
                        0.0F);

        translateAnimation.setDuration(900L);
        translateAnimation.setInterpolator(new AccelerateInterpolator());

        listContainer.startAnimation(translateAnimation);
    }

    @Override
    public void onCreate(Bundle savedInstance) {
        // Stored before super.onCreate. getActivity() must be non-null at this point.
        appContext = getActivity().getApplicationContext();
        super.onCreate(savedInstance);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                      Bundle savedInstanceState) {
        // The suffix must be loaded before createView, because bindDevices writes it into the
        // count text.
        loadCountSuffix();
        return createView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Any animator still running is cancelled and the pending list slide dropped, so no
        // further updates drive these views after the fragment is destroyed.
        if (fadeCountAnimator != null && fadeCountAnimator.isRunning()) {
            fadeCountAnimator.cancel();
        }
        if (fadeIconAnimator != null && fadeIconAnimator.isRunning()) {
            fadeIconAnimator.cancel();
        }
        if (moveAnimatorSet != null && moveAnimatorSet.isRunning()) {
            moveAnimatorSet.cancel();
        }
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onPause() {
        super.onPause();
        pauseAnimations();
    }

    @Override
    public void onResume() {
        super.onResume();
        resumeAnimations();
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
