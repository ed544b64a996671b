/*
 * startScroll shows texts[index] and animates scrollX at a steady speed over SCROLL_DURATION ms.
 * The animation starts at minus the view's width, with the text just past the right edge, and ends
 * at the text's measured width, with the text gone past the left edge. When it ends, index moves
 * on modulo the array length and startScroll runs again, so the loop runs with no end. setTexts
 * only swaps the array and resets index; a scroll already running carries on, so startScroll is
 * called after it to show the new first text at once.
 */
package com.valvotec.psimobile.Handler;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;

/**
 * One line that scrolls each of its texts across from right to left, one after the other, and
 * wraps round to the first. The listener gets the index of each text that comes on.
 */
public class ScrollTextView extends TextView {
    /**
     * Every text takes 10 s whatever its length, so a longer text moves faster.
     */
    private static final int SCROLL_DURATION = 10000;
    private String[] texts = new String[0];
    private int index;
    private ObjectAnimator animator;
    private OnScrollTextViewListerner onScrollTextViewListerner;

    public interface OnScrollTextViewListerner {
        void onChange(int scrollNumber);
    }

    public ScrollTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSingleLine(true);
        setHorizontallyScrolling(true);
    }

    public void setTexts(String[] texts) {
        this.texts = texts;
        index = 0;
    }

    public void setOnScrollTextViewListerner(OnScrollTextViewListerner onScrollTextViewListerner) {
        this.onScrollTextViewListerner = onScrollTextViewListerner;
    }

    /**
     * Scrolls the current text, then the next ones in turn. An empty array shows nothing.
     */
    public void startScroll() {
        // Listeners are removed before cancel because cancel calls onAnimationEnd, which would
        // otherwise move index on and start another scroll.
        if (animator != null) {
            animator.removeAllListeners();
            animator.cancel();
        }
        if (texts.length == 0) {
            setText("");
            return;
        }
        setText(texts[index]);
        // Width 300 and a text 500 px wide give scrollX from -300 to 500, so 800 px in 10 s.
        // getWidth is 0 before layout, so a scroll started then begins at the left edge instead of
        // off screen.
        animator = ObjectAnimator.ofInt(this, "scrollX", -getWidth(), (int) getPaint().measureText(texts[index]));
        animator.setDuration(SCROLL_DURATION);
        animator.setInterpolator(new LinearInterpolator());
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Modulo wraps back to the first text: with 3 texts, index 2 becomes 0. The array
                // may have been swapped by setTexts, and the new length is used.
                index = (index + 1) % texts.length;
                startScroll();
                // The listener hears about a text only after its scroll has started, and gets its
                // index.
                if (onScrollTextViewListerner != null) {
                    onScrollTextViewListerner.onChange(index);
                }
            }
        });
        animator.start();
    }
}
