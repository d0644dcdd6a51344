/*
 * Holds the "path" field that Gson reads from a JSON message, with value equality on that field.
 */
package pl.garrevo.sajer.assignment;

import com.google.gson.annotations.SerializedName;

import kotlin.jvm.internal.Intrinsics;

final class CrossResourceModel {
    @SerializedName("path")
    private String path;

    public final String getPath() {
        return this.path;
    }

    @Override
    public boolean equals(Object obj) {
        // Equal when it is the same instance, or another CrossResourceModel with an equal path;
        // two null paths count as equal.
        if (this != obj) {
            if (obj instanceof CrossResourceModel) {
                CrossResourceModel cross = (CrossResourceModel) obj;
                if (!Intrinsics.areEqual(this.path, cross.path)) {
                    return false;
                }
            } else {
                return false;
            }
        }
        return true;
    }

    @Override
    public int hashCode() {
        // A null path hashes to 0, which keeps hashing consistent with equals.
        return this.path != null ? this.path.hashCode() : 0;
    }

    @Override
    public String toString() {
        return "CrossResourceModel(path=" + this.path + ")";
    }
}
