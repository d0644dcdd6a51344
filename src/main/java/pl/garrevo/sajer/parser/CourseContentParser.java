/*
 * Builds a CourseContent from one JSON file that holds a course's own fields together with its
 * "chapters" and "resources" arrays. parseCourseContent reads the file once and passes the same
 * top-level object to parseCourse, then the two arrays to parseChapters and parseResources. Each
 * resource carries a payload stored as a JSON string. parseResources decodes it before
 * parseResourcePayload fills only the fields that fit the resource type. A chapter or resource
 * with a missing required key is not skipped: the JSONException ends the whole parse.
 */
package pl.garrevo.sajer.parser;

import java.io.File;
import java.util.ArrayList;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.util.FileUtil;
import pl.garrevo.sajer.AppConfig;
import pl.garrevo.sajer.data.Chapter;
import pl.garrevo.sajer.data.Resource;
import pl.garrevo.sajer.data.ResourcePayload;
import pl.garrevo.sajer.data.CourseContent;
import pl.garrevo.sajer.model.Course;
import pl.garrevo.sajer.model.PageRef;

public class CourseContentParser {

    //region Resources

    private ResourcePayload parseResourcePayload(JSONObject jPayload, String sResourceType) {
        ResourcePayload payload = new ResourcePayload();

        if (jPayload!=null) {

            if (sResourceType.equals("mauthor_lesson") || sResourceType.equals("mauthor_ebook")) {

                // Both mauthor types share this layout. When "pages" is absent, optJSONArray gives
                // null, String.valueOf turns that into "null" and Gson returns null, so pages can
                // be null here.
                String packageId = jPayload.optString("package_id");
                String packageSize = jPayload.optString("package_size");
                String contentId = jPayload.optString("content_id");

                payload.setPackageId(packageId);
                payload.setPackageSize(packageSize);
                payload.setContentId(contentId);
                // An ebook's pages, [{"name": lesson id, "path": page index}], as PageRef reads them.
                payload.setPages(new Gson().<ArrayList<PageRef>>fromJson(String.valueOf(jPayload.optJSONArray("pages")),
                        new TypeToken<ArrayList<PageRef>>() {}.getType()));

            } else if (sResourceType.equals("minstructor_lesson")) {

                String iconHref = jPayload.optString("icon_href");
                String minstructorId = jPayload.optString("minstructor_id");
                String packageSize = jPayload.optString("package_size");
                String packageUrl = jPayload.optString("package_url");
                String categoryId = jPayload.optString("category_id");
                String categoryTitle = jPayload.optString("category_title");

                payload.setIconHref(iconHref);
                payload.setMinstructorId(minstructorId);
                payload.setPackageSize(packageSize);
                payload.setPackageUrl(packageUrl);
                payload.setCategoryId(categoryId);
                payload.setCategoryTitle(categoryTitle);

            } else if (sResourceType.equals("file")) {

                String id = jPayload.optString("id");
                String name = jPayload.optString("name");
                String size = jPayload.optString("size");
                String detected_type = jPayload.optString("detected_type");
                String content_type = jPayload.optString("content_type");
                String iconHref = jPayload.optString("icon");


                payload.setFileId(id);
                payload.setFileName(name);
                payload.setFileSize(size);
                payload.setDetectedType(detected_type);
                payload.setContentType(content_type);
                payload.setIcon(iconHref);

            } else if (sResourceType.equals("url_link")) {

                String iconHref = jPayload.optString("icon");
                payload.setIcon(iconHref);
            }

        } else {

            // A resource without a payload still gets a default icon path when it is a url_link;
            // every other type keeps an empty payload.
            if (sResourceType.equals("url_link")) {
                payload.setIcon("/media/img/collection/default_url_resource_icon.png");
            }

        }

        return payload;
    }

    //endregion

    //region Chapters

    public ArrayList<Chapter> parseChapters(JSONArray jChapters) throws JSONException {

        ArrayList<Chapter> chapters = new ArrayList<>();

        int chapterCount = jChapters.length();

        for (int a = 0; a < chapterCount; a++) {

            JSONObject jChapter = jChapters.getJSONObject(a);

            // Each chapter needs id, title and parent_id, and parent_id is passed as the third
            // Chapter argument; chapters keep the order of the JSON array.
            String id = jChapter.getString("id");
            String name = jChapter.getString("title");
            String description = jChapter.getString("parent_id");

            chapters.add(new Chapter(id, name, description));
        }

        return chapters;
    }


    //endregion

    //region Course

    public Course parseCourse(JSONObject jCourse) throws JSONException {

        String id = jCourse.getString("id");
        String title = jCourse.getString("title");
        // The cover URL is the configured server URL with icon_url appended unchanged, e.g.
        // icon_url "/img/c.png" is added right after the server address.
        String sCoverUrl = AppConfig.getServerUrl() + jCourse.getString("icon_url");
        String sValidTo = jCourse.getString("valid_to");
        // original_id is optional and becomes null when absent.
        String sBasedOnId = jCourse.optString("original_id", null);


        Course course = new Course(id, title, sCoverUrl, sValidTo, sBasedOnId);
        String description = jCourse.getString("description");
        course.setDescription(description);

        String group = "";
        // isNull is true for a missing key as well as JSON null, giving "". Any exception, such as
        // owner not being an object or lacking short_name, also falls back to "" rather than
        // failing the course.
        try {
            group = jCourse.isNull("owner") ? "" :
                    jCourse.getJSONObject("owner").getString("short_name");
        } catch (Exception e) {
            group = "";
        }

        course.setGroup(group);

        return course;
    }


    //endregion

    public ArrayList<Resource> parseResources(JSONArray jResources) throws JSONException {

        ArrayList<Resource> resources = new ArrayList<>();

        int resourceCount = jResources.length();

        for (int a = 0; a < resourceCount; a++) {

            JSONObject jResource = jResources.getJSONObject(a);

            String id = jResource.getString("id");
            String resourceId = jResource.getString("resource_id");
            String resourceUrl = jResource.getString("resource_url");
            String resourceType = jResource.getString("resource_type");
            // lessonID is optional and stays null when missing; the other keys are required.
            String lessonId = jResource.optString("lessonID", null);

            String iconUrl = jResource.getString("icon_url");
            String parentChapter = jResource.getString("parent_chapter");

            String title = jResource.getString("title");
            String description = jResource.getString("description");
            String score = jResource.getString("score");

            // the payload is a JSON object encoded as a string
            JSONObject jPayload = null;
            // A missing key or JSON null leaves jPayload null, which parseResourcePayload handles;
            // text that is not a JSON object throws JSONException.
            if (!jResource.isNull("payload_text"))
                jPayload = new JSONObject(jResource.getString("payload_text"));

            ResourcePayload payload = parseResourcePayload(jPayload, resourceType);

            Resource resource = new Resource();
            resource.setId(id);
            resource.setResourceId(resourceId);
            resource.setResourceUrl(resourceUrl);
            resource.setResourceType(resourceType);
            resource.setLessonId(lessonId);
            resource.setIconUrl(iconUrl);
            resource.setParentChapter(parentChapter);

            resource.setTitle(title);
            resource.setDescription(description);
            resource.setScore(score);
            resource.setPayload(payload);


            resources.add(resource);
        }

        return resources;
    }

    public CourseContent parseCourseContent(File file) throws JSONException {

        String json = FileUtil.readText(file);
        JSONObject jPackage = new JSONObject(json);

        // The top-level object supplies the course fields directly, so id, title, icon_url,
        // valid_to and description must sit beside the chapters and resources arrays.
        Course course = parseCourse(jPackage);
        ArrayList<Chapter> chapters = parseChapters(jPackage.getJSONArray("chapters"));
        ArrayList<Resource> resources = parseResources(jPackage.getJSONArray("resources"));

        return new CourseContent(course, chapters, resources);
    }

}
