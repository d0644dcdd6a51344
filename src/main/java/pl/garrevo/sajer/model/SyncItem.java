/*
 * Names one content item to synchronize by its type and id, with an enabled flag that starts true.
 * EXTRA_SYNCHRO_ITEM is the app package name followed by ".synchro.item", built once in the static
 * initializer when the class loads.
 */
package pl.garrevo.sajer.model;

import pl.garrevo.sajer.AppConfig;

import java.io.Serializable;

public class SyncItem implements Serializable {
    public static final String EXTRA_SYNCHRO_ITEM;
    private ContentType type;
    private String id;
    private boolean enabled;

    public SyncItem(ContentType type, String id) {
        this.type = type;
        this.id = id;
        this.enabled = true;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public String getId() {
        return this.id;
    }

    public ContentType getType() {
        return this.type;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    static {
        EXTRA_SYNCHRO_ITEM = AppConfig.getPackageName() + ".synchro.item";
    }
}
