package pl.garrevo.sajer.model;

import android.graphics.drawable.Drawable;

/**
 * Holds a server's name, URL and icon. The fields are package-private, so code in the same package
 * can change them directly.
 */
public class AppEntry {
    String name;
    String url;
    Drawable icon;

    public AppEntry(String name, String url, Drawable icon) {
        this.name = name;
        this.url = url;
        this.icon = icon;
    }

    public Drawable getIcon() {
        return this.icon;
    }

    public String getName() {
        return this.name;
    }

    public String getUrl() {
        return this.url;
    }
}
