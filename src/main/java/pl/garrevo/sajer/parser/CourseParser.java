/*
 * Reads a JSON array of sections, each with a title and a "collections" array, into a
 * CollectionList holding one ItemHolder per section. parseSections walks the sections in order,
 * and parseCourses builds a Course from each collection. Each course is tagged with its section
 * title, which localizeSection may swap for a string resource. A malformed collection is skipped,
 * while a malformed section throws JSONException out of parseCourseList.
 */
package pl.garrevo.sajer.parser;

import com.sejer.biblioexos.R;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.error.LoggedException;
import app.util.FileUtil;
import pl.garrevo.sajer.AppConfig;
import pl.garrevo.sajer.model.Course;
import pl.garrevo.sajer.model.ItemHolder;
import pl.garrevo.sajer.data.CollectionList;

public class CourseParser {

    /**
     * Only the exact title "api.courses.unassigned_courses" is replaced: an empty group picks
     * R.string.section_private, any other group R.string.section_unassigned. Every other title is
     * returned unchanged. The lookup needs AppConfig's context.
     */
    private String localizeSection(String sCourseTitle, String sCourseGroup) {
        String sSection = sCourseTitle;
        if (sCourseTitle.equals("api.courses.unassigned_courses")) {
            sSection = AppConfig.getContext().getString(sCourseGroup.isEmpty() ? R.string.section_private : R.string.section_unassigned);
        }
        return sSection;
    }

    private ArrayList<Course> parseCourses(String sTitle, JSONArray jCollections) {

        ArrayList<Course> courses = new ArrayList<>();

        int itemCount = jCollections.length();
        for (int a = 0; a < itemCount; a++) {

            // Only JSONException is caught per collection, so a bad collection is dropped and the
            // rest of the section still parses.
            try {
                JSONObject jCollection = jCollections.getJSONObject(a);


                String id = jCollection.getString("id");
                String title = jCollection.getString("title");
                String sCoverUrl = AppConfig.getServerUrl() + jCollection.getString("icon_url");

                String sValidTo = jCollection.getString("valid_to");
                String sBasedOnId = jCollection.optString("original_id", null);

                Course course = new Course(id, title, sCoverUrl, sValidTo, sBasedOnId);
                String description = jCollection.getString("description");
                course.setDescription(description);

                // Group is "" when publisher is missing or JSON null; that empty group then
                // selects the private section in localizeSection.
                String group = jCollection.isNull("publisher") ? "" : jCollection.getJSONObject("publisher").getString("short_name");
                course.setGroup(group);
                String sSection = localizeSection(sTitle, group);
                course.setSection(sSection);


                courses.add(course);

            } catch (JSONException ex) {
                new LoggedException(ex);
            }
        }

        return courses;
    }

    private ArrayList<ItemHolder> parseSections(JSONArray jSections) throws JSONException {

        ArrayList<ItemHolder> sections = new ArrayList<>();
        int sectionCount = jSections.length();

        for (int s = 0; s < sectionCount; s++) {
            JSONObject jSection = jSections.getJSONObject(s);
            String sTitle = jSection.getString("title");
            JSONArray jCollections = jSection.getJSONArray("collections");
            ArrayList<Course> courses = parseCourses(sTitle, jCollections);
            ItemHolder itemHolder = new ItemHolder(courses);

            sections.add(itemHolder);
        }

        return sections;
    }

    public CollectionList parseCourseList(File file) throws JSONException {

        String json = FileUtil.readText(file);
        JSONArray jSections = new JSONArray(json);
        ArrayList<ItemHolder> sections = parseSections(jSections);

        return new CollectionList(sections);
    }
}
