/*
 * Player switcher that uses the local player view from its layout, initialises it with the current
 * user, and forwards the loading state to it.
 */
package com.calnorix.views.widgets.player;

import android.content.Context;
import android.util.AttributeSet;

import com.calnorix.R;
import com.calnorix.library.player.Player;
import com.calnorix.utils.CalnorixPreferences;

public class FireTvPlayerSwitcher extends PlayerSwitcher
{
    public FireTvPlayerSwitcher(Context context)
    {
        super(context);
    }

    public FireTvPlayerSwitcher(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();
        // The layout must contain a view with id local_player that implements Player, or the cast
        // here or the init call below fails.
        mPlayer = (Player) findViewById(R.id.local_player);

        String userID =
                CalnorixPreferences.getInstance().getCurrentUser().getUuid();
        // Initialises with the current user's UUID, a player page address, ads enabled, debug off
        // and a fixed flavor string.
        mPlayer.init(userID,
                "http://player.example/2.2/player.min.html",
                true, false, "armPlay");
    }

    @Override
    public void showLoading(boolean isShowing)
    {
        mPlayer.showLoading(isShowing);
    }

    @Override
    public boolean isLocalPlayer()
    {
        return true;
    }
}
