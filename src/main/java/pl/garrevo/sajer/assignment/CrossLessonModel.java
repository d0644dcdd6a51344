/*
 * Holds the "lessonID" and "type" fields that Gson reads from a JSON message, with value equality
 * over both fields.
 */
package pl.garrevo.sajer.assignment;

import com.google.gson.annotations.SerializedName;

import kotlin.jvm.internal.Intrinsics;

final class CrossLessonModel {
    @SerializedName("lessonID")
    private String lessonId;

    @SerializedName("type")
    private String type;

    public final String getLessonId() {
        return this.lessonId;
    }

    @Override
    public boolean equals(Object obj) {
        // The same instance is always equal. Otherwise the object must be a CrossLessonModel whose
        // two fields are both equal, and a null field counts as equal to a null field.
        if (this != obj) {
            if (obj instanceof CrossLessonModel) {
                CrossLessonModel cross = (CrossLessonModel) obj;
                if (!Intrinsics.areEqual(this.lessonId, cross.lessonId) || !Intrinsics.areEqual(this.type, cross.type)) {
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
        // Combines the hashes as lessonId*31 + type, using 0 for a null field, so equal models get
        // equal hashes.
        return ((this.lessonId != null ? this.lessonId.hashCode() : 0) * 31) + (this.type != null ? this.type.hashCode() : 0);
    }

    @Override
    public String toString() {
        return "CrossLessonModel(lessonId=" + this.lessonId + ", type=" + this.type + ")";
    }
}
