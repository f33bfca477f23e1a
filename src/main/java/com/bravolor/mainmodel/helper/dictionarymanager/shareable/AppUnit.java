package com.bravolor.mainmodel.helper.dictionarymanager.shareable;

/**
 * One dictionary the app knows: its id, display name, its two languages (index 0 and 1; a null
 * second code means a single-language dictionary) and the asset its data is loaded from.
 */
public class AppUnit {

    public final String uid;
    public final String name;
    public final String firstLanguageName;
    public final String firstLanguageCode;
    public final String secondLanguageName;
    public final String secondLanguageCode;
    public final String assetFile;

    public AppUnit(String uid, String name, String firstLanguageName, String firstLanguageCode,
                   String secondLanguageName, String secondLanguageCode, String assetFile) {
        // uid is matched case-insensitively by DictionaryConfiguration.getAppUnit.
        this.uid = uid;
        this.name = name;
        this.firstLanguageName = firstLanguageName;
        this.firstLanguageCode = firstLanguageCode;
        // A null second code marks a single-language dictionary.
        this.secondLanguageName = secondLanguageName;
        this.secondLanguageCode = secondLanguageCode;
        this.assetFile = assetFile;
    }

    public String getUid() {
        return uid;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        // Lists and adapters that display a unit through toString show its name.
        return name;
    }
}
