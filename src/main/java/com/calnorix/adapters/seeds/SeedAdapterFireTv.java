package com.calnorix.adapters.seeds;

import android.support.v4.app.FragmentActivity;

/**
 * Topic grid for Fire TV. Local channels have their own toggle in the activity's layout, so the
 * grid holds only the topics and has nothing to animate.
 */
public class SeedAdapterFireTv extends SeedAdapter {

    public SeedAdapterFireTv(FragmentActivity activity) {
        super(activity);
    }

    @Override
    public void animate(boolean animate) {
    }
}
