/*
 * Interpolator tracing two parabolic bounces, a high one then a lower one, and zero everywhere
 * else.
 */
package com.ixmevio.com179.widget.waveswipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Interpolator;

public class DropBounceInterpolator implements Interpolator {

	public DropBounceInterpolator() {
	}

	public DropBounceInterpolator(Context context, AttributeSet attrs) {
	}

	@Override
	public float getInterpolation(float t) {
		double tension = 0.125;
		// Peaks at t=0.125 (-38.4*(0)^2+0.6=0.6) and t=0.625 (0.3); at t=0, 0.25 and 0.5 each arc
		// gives 0.
		if (t < 0.25f)
			return -32F * 1.2F * (float) Math.pow(t - tension, 2F) + 0.6F;
		else if (t >= 0.5f && t < 0.75f)
			return -32F * 0.6F * (float) Math.pow(t - 0.5f - tension, 2F) + 0.3f;
		else
			return 0.0F;
	}
}
