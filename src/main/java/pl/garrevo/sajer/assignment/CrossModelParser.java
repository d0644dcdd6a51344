/*
 * Reads lesson and resource identifiers out of JSON messages and maps a lesson id to the course
 * resource that holds it. Each parse method runs Gson with the CrossLessonModel or
 * CrossResourceModel mapping and returns one field. findLessonResource goes through the locally
 * parsed course list and, for each course, through its table as parsed by SyncManager.
 */
package pl.garrevo.sajer.assignment;

import android.content.Context;

import com.google.gson.Gson;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;

import pl.garrevo.sajer.data.CollectionList;
import pl.garrevo.sajer.data.CourseContent;
import pl.garrevo.sajer.data.CourseResourceRef;
import pl.garrevo.sajer.data.Resource;
import pl.garrevo.sajer.model.Course;
import pl.garrevo.sajer.sync.SyncManager;

public final class CrossModelParser {
    /**
     * Returns the first resource whose lesson id matches, searching courses in list order. Returns
     * null when there is no course list, no courses or no match.
     */
    public static final CourseResourceRef findLessonResource(Context context, String lessonId) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(lessonId, "lessonId");

        CollectionList courseList = SyncManager.parseContent(context);
        if (courseList == null) {
            return null;
        }

        ArrayList<Course> courses = courseList.getCourses();
        if (courses == null) {
            return null;
        }

        for (Course course : courses) {
            Intrinsics.checkExpressionValueIsNotNull(course, "course");
            // A course whose table does not parse is skipped, and the search continues with the
            // next course.
            CourseContent courseContent = SyncManager.parseTable(context, course.getCourseId());
            if (courseContent != null) {
                ArrayList<Resource> resources = courseContent.getResources();
                if (resources == null) {
                    continue;
                }
                for (Resource resource : resources) {
                    Intrinsics.checkExpressionValueIsNotNull(resource, "resource");
                    if (Intrinsics.areEqual(resource.getLessonId(), lessonId)) {
                        String courseId = course.getCourseId();
                        // If the matching course or resource has a null id, this check throws
                        // instead of returning a reference with a null part.
                        Intrinsics.checkExpressionValueIsNotNull(courseId, "course.id");
                        String resourceId = resource.getResourceId();
                        Intrinsics.checkExpressionValueIsNotNull(resourceId, "resource.resourceId");
                        return new CourseResourceRef(courseId, resourceId);
                    }
                }
            }
        }

        return null;
    }

    public static final String parseLessonId(String json) {
        Intrinsics.checkParameterIsNotNull(json, "json");
        Gson parser = new Gson();
        // Malformed JSON makes fromJson throw, and nothing here catches it. When fromJson yields
        // no object the method returns null, and a message without "lessonID" also gives null.
        CrossLessonModel lessonModel = parser.fromJson(json, CrossLessonModel.class);
        return lessonModel != null ? lessonModel.getLessonId() : null;
    }

    public static final String parseResourcePath(String json) {
        Intrinsics.checkParameterIsNotNull(json, "json");
        Gson parser = new Gson();
        CrossResourceModel resourceModel = parser.fromJson(json, CrossResourceModel.class);
        // Works like parseLessonId but reads the "path" field.
        return resourceModel != null ? resourceModel.getPath() : null;
    }
}
