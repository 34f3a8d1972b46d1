package net.cachapa.expandablelayout;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;

/**
 * Stand-in for ExpandableLayout (outside library, served by no registry): a FrameLayout that
 * starts collapsed (gone) and grows to its content's height on expand, shrinking back and going
 * away on collapse, animated with the given interpolator.
 */
public class ExpandableLayout extends FrameLayout {

    private static final int DURATION = 300;

    private Interpolator interpolator;
    private ValueAnimator animator;
    private boolean expanded;
    /** Shown share of the content's height: 0 collapsed, 1 expanded. */
    private float fraction;

    public ExpandableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVisibility(GONE);
    }

    public void setInterpolator(Interpolator interpolator) {
        this.interpolator = interpolator;
    }

    public void toggle() {
        if (expanded) {
            collapse();
        } else {
            expand();
        }
    }

    public void expand() {
        if (!expanded) {
            expanded = true;
            animateTo(1f);
        }
    }

    public void collapse() {
        if (expanded) {
            expanded = false;
            animateTo(0f);
        }
    }

    private void animateTo(float target) {
        if (animator != null) {
            animator.cancel();
        }
        setVisibility(VISIBLE);
        animator = ValueAnimator.ofFloat(fraction, target);
        animator.setDuration(DURATION);
        if (interpolator != null) {
            animator.setInterpolator(interpolator);
        }
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                fraction = (Float) animation.getAnimatedValue();
                if (!expanded && animation.getAnimatedFraction() == 1f) {
                    setVisibility(GONE);
                }
                requestLayout();
            }
        });
        animator.start();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(getMeasuredWidth(), Math.max(0, Math.round(getMeasuredHeight() * fraction)));
    }
}
