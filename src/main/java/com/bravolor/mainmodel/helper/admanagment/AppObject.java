package com.bravolor.mainmodel.helper.admanagment;

/** One promotable app (JSON, read with Gson). */
public class AppObject {
    public String name;
    public String packageId;
    public String url;
    /**
     * A Boolean, so it is null when the JSON has no such field; unboxing it then throws.
     */
    public Boolean isFeatured;
}
