/*
 * Animator listener that applies a stored visibility when an animation ends, for example GONE
 * after a fade-out so the view stops taking layout space. It also runs when the animation is
 * cancelled, since cancelling an animator ends it.
 */
package app.ui.common;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

/**
 * Gives the view its final visibility once the fade ends.
 */
public class FadeListener extends AnimatorListenerAdapter {
    public final View view;
    public final int visibility;

    public FadeListener(View view, int visibility) {
        this.view = view;
        this.visibility = visibility;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        view.setVisibility(visibility);
    }
}
