/*
 * Channel model that adds a Gson-read language field, a local followed flag, a name-based sort
 * order and a logo URL built from a string resource by putting the channel's UUID in place of each
 * '$'.
 */
package com.calnorix.models;

import com.google.gson.annotations.SerializedName;
import com.calnorix.App;
import com.calnorix.R;
import com.calnorix.communication.generated.model.ChannelBase;

import java.util.Comparator;

public class Channel extends ChannelBase implements Followable {

    /**
     * Read once when the class loads, so the app context must already be available by then.
     */
    private static final String CHANNEL_LOGO_URL = App.getContext().getResources().getString(R.string.channel_logo_path);

    public static final Comparator<? super Channel> ALPHABETICAL_COMPARATOR = new Comparator<Channel>() {
        @Override
        public int compare(Channel lhs, Channel rhs) {

            // Same null handling as the category order: a null name sorts first, and two null
            // names are equal.
            if (lhs.getName() == null) return rhs.getName() == null ? 0 : Integer.MIN_VALUE;
            if (rhs.getName() == null) return Integer.MAX_VALUE;

            return lhs.getName().compareTo(rhs.getName());
        }
    };
    /**
     * Channel language
     **/
    @SerializedName("language")
    private String language = null;

    /**
     * Starts unfollowed; toggleFollowed flips it through setFollowed, so an override of
     * setFollowed also sees toggles.
     */
    private boolean followed = false;

    /**
     * Get language
     *
     * @return language
     */
    public String getLanguage() {
        return language;
    }

    /**
     * Set language
     *
     * @param language
     */
    public void setLanguage(String language) {
        this.language = language;
    }

    @Override
    public boolean isFollowed() {
        return followed;
    }

    @Override
    public void setFollowed(boolean followed) {
        this.followed = followed;
    }

    @Override
    public void toggleFollowed() {
        setFollowed(!followed);
    }

    public String getChannelLogoPath() {

        // String.replace swaps every '$' in the template for the UUID, and throws if the UUID is
        // null.
        return CHANNEL_LOGO_URL.replace("$", getUuid());
    }
}
