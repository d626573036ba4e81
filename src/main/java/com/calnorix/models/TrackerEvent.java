/*
 * Realm-stored record of one tracking event, holding its type, device, data payload and creation
 * time. Each new instance gets a random UUID as its primary key. A retry counter and a last sync
 * date are kept with the event, next to a declared limit of five retries.
 */
package com.calnorix.models;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.RealmClass;
import io.realm.annotations.Required;

import java.util.Date;
import java.util.UUID;

@RealmClass
public class TrackerEvent extends RealmObject {

    public static final int MAXIMUM_NUMBER_OF_RETRIES = 5;
    @PrimaryKey
    @Required
    private String id = UUID.randomUUID().toString();
    private Date date;
    private String type;
    private String device;
    private String data;
    private int numberOfRetries;
    private Date lastSyncDate;

    /**
     * Realm needs a public no-argument constructor; the id is still generated by the field
     * initializer.
     */
    public TrackerEvent() {}

    public TrackerEvent(String type, String device, String data) {
        this();
        this.type = type;
        // Stamped with the time of construction, not the time the event is stored or sent.
        this.date = new Date();
        this.device = device;
        this.data = data;
        // Retry count starts at zero, and the last sync date stays null until it is set.
        this.numberOfRetries = 0;
    }

    public String getId() {
        return this.id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Date getDate() {
        return this.date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public String getType() {
        return this.type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getDevice() {
        return this.device;
    }

    public void setDevice(String device) {
        this.device = device;
    }

    public String getData() {
        return this.data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public int getNumberOfRetries() {
        return this.numberOfRetries;
    }

    public void setNumberOfRetries(int numberOfRetries) {
        this.numberOfRetries = numberOfRetries;
    }

    public Date getLastSyncDate() {
        return this.lastSyncDate;
    }

    public void setLastSyncDate(Date lastSyncDate) {
        this.lastSyncDate = lastSyncDate;
    }
}
