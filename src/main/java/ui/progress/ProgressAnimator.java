/*
 * Drives a progress bar from 0 to 10000 in two chained stages and shows the loading layout when
 * the animation starts. The first stage runs for one second to a split point from
 * DeviceInfo.randomBetween(4000, 6000), and the second then continues to 10000 over fourteen
 * seconds. Callers start animatorSet themselves; the end, cancel and repeat callbacks do nothing,
 * and contentLayout is only stored.
 */
package ui.progress;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import app.device.DeviceInfo;

public class ProgressAnimator implements Animator.AnimatorListener {

    public final ProgressBar progressBar;
    public final RelativeLayout loadingLayout;
    public final RelativeLayout contentLayout;

    public AnimatorSet animatorSet;

    public ProgressAnimator(final ProgressBar progressBar,
                     final RelativeLayout loadingLayout,
                     final RelativeLayout contentLayout) {
        this.progressBar = progressBar;
        this.loadingLayout = loadingLayout;
        this.contentLayout = contentLayout;

        final int splitPoint = DeviceInfo.randomBetween(4000, 6000);

        // ObjectAnimator sets the bar's progress property; with a split of 5000 the bar is at half
        // of 10000 after the first second.
        ObjectAnimator firstStage = ObjectAnimator.ofInt(progressBar, "progress", 0, splitPoint);
        firstStage.setDuration(1000).setInterpolator(new AccelerateDecelerateInterpolator());

        ObjectAnimator secondStage = ObjectAnimator.ofInt(progressBar, "progress", splitPoint, 10000);
        // DecelerateInterpolator makes the second stage move quickly at first and slow down near
        // 10000.
        secondStage.setDuration(14000).setInterpolator(new DecelerateInterpolator());

        animatorSet = new AnimatorSet();
        animatorSet.playSequentially(firstStage, secondStage);

        // Registering this object makes onAnimationStart run when the set begins, which reveals
        // loadingLayout.
        animatorSet.addListener(this);
    }

    @Override
    public void onAnimationStart(Animator animator) {
        loadingLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAnimationEnd(Animator animator) {

    }

    @Override
    public void onAnimationCancel(Animator animator) {

    }

    @Override
    public void onAnimationRepeat(Animator animator) {

    }
}
