// Stand-in for NineOldAndroids ValueAnimator (obfuscated as com.e.a.z): hands on to the framework
// android.animation.ValueAnimator.
package com.e.a;

import android.animation.ValueAnimator;
import android.view.animation.Interpolator;

public class z {

    /** AnimatorUpdateListener */
    public interface b_2 {
        void onAnimationUpdate(z animation);
    }

    private final ValueAnimator animator;

    private z(ValueAnimator animator) {
        this.animator = animator;
    }

    /** ofFloat(values) */
    public static z b(float... values) {
        return new z(ValueAnimator.ofFloat(values));
    }

    /** setDuration(ms) */
    public z b(long duration) {
        animator.setDuration(duration);
        return this;
    }

    /** setInterpolator */
    public void a(Interpolator interpolator) {
        animator.setInterpolator(interpolator);
    }

    /** addUpdateListener */
    public void a(final b_2 listener) {
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                listener.onAnimationUpdate(z.this);
            }
        });
    }

    /** start() */
    public void a() {
        animator.start();
    }

    /** getAnimatedValue() */
    public Object j() {
        return animator.getAnimatedValue();
    }
}
