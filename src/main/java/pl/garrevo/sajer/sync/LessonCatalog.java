package pl.garrevo.sajer.sync;

import android.content.Context;

import java.util.ArrayList;

import app.error.LoggedException;
import pl.garrevo.sajer.data.CourseContent;
import pl.garrevo.sajer.model.Assignment;
import pl.garrevo.sajer.model.Course;
import pl.garrevo.sajer.model.EbookLesson;
import pl.garrevo.sajer.model.Lesson;

/**
 * LessonCatalog przechowuje w pamięci wszystkie kursy i lekcje.
 * Dane ładowane są przy tworzeniu instancji, kolejne wywołania
 * korzystają z pamięci.
 * 
 * LessonCatalog zawiera zbiory kursów, lekcji i e-booków.
 * Ładuje kursy, a następnie przypisane do nich lekcje.
 */
public class LessonCatalog
{
    /**
     * One shared catalog per process; getInstanceReset(..., true) replaces it and reset() clears
     * it, and either way the data is loaded again.
     */
    private static LessonCatalog instance;
    private Context context;
    private ArrayList<Course> courses;
    private ArrayList<Lesson> lessons;
    private ArrayList<EbookLesson> ebooks;

    private LessonCatalog(Context context)
    {
        this.context = context;
        // Loading runs inside the constructor, so creating or resetting the instance reads every
        // course table before the instance is returned.
        loadData();
    }

    /**
     * Singleton instance of LessonCatalog
     */
    public static LessonCatalog getInstance(Context context)
    {
        return getInstanceReset(context, false);
    }

    /**
     * Get instance, reset only if true
     * 
     * @param context
     * @param reset
     */
    public static LessonCatalog getInstanceReset(Context context, boolean reset)
    {
        // With reset true a new instance is built and loaded even when one exists; otherwise the
        // context from the first creation is kept.
        if (instance == null || reset)
            instance = new LessonCatalog(context);
        return instance;
    }

    /**
     * Ładuje kursy oraz ich lekcje i e-booki
     */
    private void loadData()
    {
        ArrayList<Course> courses = SyncManager.parseContent(context).getCourses();
        ArrayList<Lesson> lessons = new ArrayList<Lesson>();
        ArrayList<EbookLesson> ebooks = new ArrayList<EbookLesson>();
        
        for (Course course : courses)
        {
            String courseId = course.getCourseId();
            // A course whose table comes back null adds no lessons or e-books; loading goes on
            // with the next course.
            CourseContent courseContent = SyncManager.parseTable(context, courseId);
            if (courseContent != null)
            {
                lessons.addAll(courseContent.getLessons());
                ebooks.addAll(courseContent.getEbooks());
            }
            else 
            {
                new LoggedException("TableItem is NULL for courseId: " + courseId);
            }
        }
        
        // The fields are assigned only after every course has been read, so the three lists are
        // replaced together.
        this.courses = courses;
        this.lessons = lessons;
        this.ebooks = ebooks;
    }

    /**
     * Usuwa singletona; następne wywołanie getInstance ładuje dane od nowa
     */
    public static void reset()
    {
        instance = null;
    }

    /**
     * Pobiera wszystkie lekcje i e-booki do podanego kursu
     * 
     * @param course
     */
    public ArrayList<Lesson> getCourseItems(Course course)
    {
        String courseId = course.getCourseId();
        // Reads the course table again instead of using the lists cached by loadData.
        CourseContent courseContent = SyncManager.parseTable(context, courseId);
        if (courseContent == null)
            return new ArrayList<Lesson>();
        ArrayList<Lesson> lessons = courseContent.getLessons();
        ArrayList<EbookLesson> ebooks = courseContent.getEbooks();
        
        ArrayList<Lesson> items = new ArrayList<Lesson>();
        items.addAll(lessons);
        // Lessons come first, then e-books; e-books fit in this list because EbookLesson is
        // accepted where a Lesson is.
        items.addAll(ebooks);
        return items;
    }

    /**
     * Pobiera listę identyfikatorów dostępnych kursów.
     * 
     * @return identyfikatory kursów
     */
    public ArrayList<String> getEnabledCourseIds()
    {
        ArrayList<String> ids = new ArrayList<String>();
        for (Course course : courses)
        {
            if (course.isAvailable())
                ids.add(course.getCourseId());
        }
        return ids;
    }

    /**
     * Pobiera z pamięci e-book o podanym identyfikatorze.
     * Jeśli nie znajdzie to zwraca null.
     * 
     * @param ebookId 
     */
    public EbookLesson findEbook(String ebookId)
    {
        // Linear scan with equals on the stored id; the first match wins, and a null ebookId
        // matches nothing.
        for (EbookLesson ebook : ebooks)
        {
            if (ebook.getId().equals(ebookId))
                return ebook;
        }
        return null;
    }

    /**
     * Pobiera identyfikatory zadań, których lekcje są rozpakowane.
     */
    public ArrayList<String> getActiveAssignmentIds()
    {
        ArrayList<String> names = new ArrayList<String>();
        // Assignments are read on every call, not from the cache, and the returned ids are
        // assignment ids, not lesson ids.
        for (Assignment assignment : SyncManager.loadAssignments(context))
        {
            if (assignment.getLesson().isExtracted())
                names.add(assignment.getAssignmentId());
        }
        return names;
    }

    /**
     * Ids of e-books whose isExtracted is true; the e-book list is the one loaded when the
     * instance was created.
     */
    public ArrayList<String> getActiveEbookIds()
    {
        ArrayList<String> ids = new ArrayList<String>();
        for (EbookLesson ebook : ebooks)
        {
            if (ebook.isExtracted())
                ids.add(ebook.getId());
        }
        return ids;
    }

    /**
     * Ids of lessons whose isExtracted is true; the lesson list is the one loaded when the
     * instance was created.
     */
    public ArrayList<String> getActiveLessonIds()
    {
        ArrayList<String> ids = new ArrayList<String>();
        for (Lesson lesson : lessons)
        {
            if (lesson.isExtracted())
                ids.add(lesson.getId());
        }
        return ids;
    }
    
    /**
     * Find lesson by id, or null.
     * 
     * @param id
     */
    public Lesson findLesson(String id)
    {
        for (Lesson lesson : lessons)
        {
            if (lesson.getId().equals(id))
                return lesson;
        }
        return null;
    }
}
