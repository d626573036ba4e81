/*
 * Fire TV version of the seed picker: a toggle opens the local channels picker as a dialog and
 * shows how many seeds are selected.
 */
package com.calnorix.toReorganize;

import android.view.View;

import com.calnorix.R;
import com.calnorix.adapters.seeds.SeedAdapter;
import com.calnorix.adapters.seeds.SeedAdapterFireTv;
import com.calnorix.communication.generated.model.Seed;
import com.calnorix.communication.wrapperModel.SeedWrapper;
import com.calnorix.views.widgets.custom.FireTvLocalChannelsToggleButton;

import java.util.ArrayList;

public class FireTvContentSelectorActivity extends ContentSelectorActivity {

    protected FireTvLocalChannelsToggleButton mLocalChannelsToggle;
    @Override
    protected void setListeners() {

        mLocalChannelsToggle  = (FireTvLocalChannelsToggleButton) findViewById(R.id.local_channels);

        mLocalChannelsToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ContentSelectorFragment newFragment = LocalChannelsFragment.newDialogInstance();
                // The "local_channels" tag is the one the base activity uses to find this fragment
                // when refreshing it or saving its selection.
                newFragment.show(getSupportFragmentManager(), "local_channels");
            }
        });
    }

    @Override
    protected void updateSelectedSeeds(ArrayList<SeedWrapper> markets, Seed.TypeEnum type){
        super.updateSelectedSeeds(markets,type);
        // The toggle is checked when the list passed in is not empty and shows that list's size,
        // for whichever seed type is being updated.
        mLocalChannelsToggle.setChecked(markets.size() > 0);
        mLocalChannelsToggle.setSelectedCount(markets.size());
    }

    @Override
    protected SeedAdapter getSeedAdapter() {
        return new SeedAdapterFireTv(this);
    }

}
