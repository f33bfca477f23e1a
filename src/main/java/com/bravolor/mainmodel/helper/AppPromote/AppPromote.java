package com.bravolor.mainmodel.helper.AppPromote;

import java.util.List;

/** The "app_promote" config (JSON, read with Gson): one entry for the start and one for the exit promotion. */
public class AppPromote {
    /**
     * Either entry is null when the config leaves it out.
     */
    public Entry start;
    public Entry exit;

    public static class Entry {
        /**
         * Boxed fields, so each one is null when its key is missing from the JSON.
         */
        public Boolean status;
        /** Showings allowed per device; 0 or less means no limit. */
        public Integer showTime;
        /** Key of the show counter; a new uid starts counting again. */
        public String uid;
        /** Package ids or urls of the apps to list; without it the featured apps are listed (showFeatured). */
        public List<String> apps;
        public Boolean showFeatured;
    }
}
