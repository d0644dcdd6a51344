package pl.garrevo.sajer.model;

import android.graphics.drawable.Drawable;

/**
 * Holds an id, package name and icon. The fields are package-private, so code in the same package
 * can change them directly.
 */
public class AppEntry {
    String id;
    String packageName;
    Drawable icon;

    public AppEntry(String id, String packageName, Drawable icon) {
        this.id = id;
        this.packageName = packageName;
        this.icon = icon;
    }

    public Drawable getIcon() {
        return this.icon;
    }

    public String getId() {
        return this.id;
    }

    public String getPackageName() {
        return this.packageName;
    }
}
