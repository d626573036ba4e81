/*
 * Declares paired accessors for a tracker event's id, type, date, data, device, last sync date and
 * retry count, which implementing classes must supply.
 */
package io.realm;

import java.util.Date;

public interface TrackerEventRealmProxyInterface {
    public String realmGet$id();
    public void realmSet$id(String value);
    public String realmGet$type();
    public void realmSet$type(String value);
    public Date realmGet$date();
    public void realmSet$date(Date value);
    public String realmGet$data();
    public void realmSet$data(String value);
    public void realmSet$lastSyncDate(Date value);
    /**
     * The retry count is a primitive int, so unlike the other fields it can never be null.
     */
    public void realmSet$numberOfRetries(int value);
    public String realmGet$device();
    public void realmSet$device(String value);
    public Date realmGet$lastSyncDate();
    public int realmGet$numberOfRetries();
}
