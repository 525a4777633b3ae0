package com.ixvivel.tcpz;

import android.graphics.Interpolator;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The host's part: Robolectric's legacy graphics leave the interpolator's native part empty, so a list's fading scroll
 * bar would never end and redraw for ever, each frame a millisecond on. Here each such fade is at its end at once.
 */
@Implements(Interpolator.class)
public class ShadowInterpolator {

    @Implementation
    protected static int nativeTimeToValues(long instance, int msec, float[] values) {
        return 2; // Interpolator.Result.FREEZE_END
    }
}
