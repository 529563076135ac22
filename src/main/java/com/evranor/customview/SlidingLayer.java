package com.evranor.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import com.evranor.ui.R;

/**
 * A layer laid over the screen that slides in when opened and out when closed. It starts closed.
 */
public class SlidingLayer extends FrameLayout {

	public SlidingLayer(Context context) {
		this(context, null);
	}

	public SlidingLayer(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Starts gone, so the first openLayer always shows the layer.
		setVisibility(GONE);
	}

	public void openLayer(boolean smoothAnim) {
		// A call on a layer that is already open does nothing, so the slide-in does not replay.
		if (getVisibility() != VISIBLE) {
			setVisibility(VISIBLE);
			if (smoothAnim) {
				startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.slide_left_in));
			}
		}
	}

	public void closeLayer(boolean smoothAnim) {
		if (getVisibility() == VISIBLE) {
			// A view that still has an animation is drawn until it ends, even once gone.
			if (smoothAnim) {
				startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.slide_right_out));
			}
			setVisibility(GONE);
		}
	}
}
