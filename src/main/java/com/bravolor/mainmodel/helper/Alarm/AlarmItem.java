package com.bravolor.mainmodel.helper.Alarm;

/** A daily word reminder: the time it fires and the dictionary (AppUnit uid) it belongs to. */
public class AlarmItem {
    /**
     * Id 0 means not stored yet; saveAlarm then inserts the reminder and sets the id.
     */
    public int id;
    public int hour;
    public int minute;
    public boolean enabled;
    public String appUnitUid;
}
