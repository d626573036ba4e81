/*
 * Country and content picker variant that sets up the toolbar according to the device type and
 * uses SeedAdapterPlay for its seeds. It redraws the seed list after every change to the
 * selection. The Up button calls skip() instead of the default navigation.
 */
package com.calnorix.toReorganize;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.calnorix.App;
import com.calnorix.R;
import com.calnorix.adapters.seeds.SeedAdapter;
import com.calnorix.adapters.seeds.SeedAdapterPlay;
import com.calnorix.communication.generated.model.Seed;
import com.calnorix.communication.wrapperModel.SeedWrapper;
import com.calnorix.toReorganize.utils.ActionBarUtils;

import java.util.ArrayList;

public class PlayContentSelectorActivity extends ContentSelectorActivity{

    /********************************************/
    /************ ContentSelectorActivity *******/
    /********************************************/

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Handsets get the toolbar with the logo, other devices get it without; in both cases the
        // last argument is false.
        if (App.getConfiguration().isHandset) {
            ActionBarUtils.showActionBar(this, ((Toolbar) findViewById(R.id.toolbar)), false);
        } else {
            ActionBarUtils.showActionBarNoLogo(this, ((Toolbar) findViewById(R.id.toolbar)), false);
        }

    }

    @Override
    protected void setListeners() {
        //Nothing here
    }

    @Override
    protected void updateSelectedSeeds(ArrayList<SeedWrapper> seeds, Seed.TypeEnum type) {
        // The superclass records the new seeds first, and the adapter is then told to redraw so
        // that the list shows them.
        super.updateSelectedSeeds(seeds, type);
        mSeedAdapter.notifyDataSetChanged();
    }

    @Override
    protected SeedAdapter getSeedAdapter() {
        // Called by the superclass to obtain the adapter it stores in mSeedAdapter.
        return new SeedAdapterPlay(this);
    }

    /********************************************/
    /************ Activity *******/
    /********************************************/

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Always inflates the onboarding menu, and returning true makes it show.
        getMenuInflater().inflate(R.menu.onboarding, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean returnedValue;
        // Home skips the selection step; any other item goes to the superclass.
        if(item.getItemId()==android.R.id.home){
            skip();
            returnedValue = true;
        } else {
            returnedValue = super.onOptionsItemSelected(item);
        }
        return returnedValue;
    }
}
