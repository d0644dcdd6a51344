/*
 * Turns a course's flat lists of chapters and resources into the list of Lockable items shown as a
 * tree. buildResourceTree links each chapter to its parent and keeps only top-level chapters. It
 * then groups resources by parent id and has buildChildren fill each top-level chapter
 * recursively. The result starts with a CourseEntry when the course is present and ends with an
 * unlabelled TreeItem of resources whose parent id is the string "null". buildChildren clears
 * entries of the shared parent-id map as it uses them.
 */
package pl.garrevo.sajer.sync;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.ListIterator;
import java.util.Map;

import pl.garrevo.sajer.data.Chapter;
import pl.garrevo.sajer.data.CourseContent;
import pl.garrevo.sajer.data.Resource;
import pl.garrevo.sajer.model.Course;
import pl.garrevo.sajer.model.CourseEntry;
import pl.garrevo.sajer.model.Lockable;
import pl.garrevo.sajer.model.Node;
import pl.garrevo.sajer.model.TreeItem;

public class ResourceTreeBuilder {

    /**
     * Keeps resource order within each parent. The key is the raw parent id, so root resources sit
     * under the string "null", and a null parent id is a separate key.
     */
    private Map<String, ArrayList<Lockable>> groupByParent(ArrayList<Resource> resources) {
        Map<String, ArrayList<Lockable>> resourcesByParentId = new HashMap<>();

        for (Resource resource : resources) {
            String parentId = resource.getParentId();
            if (resourcesByParentId.containsKey(parentId)) {
                resourcesByParentId.get(parentId).add(resource.toLockable());
            } else {
                ArrayList<Lockable> parentResources = new ArrayList<>();
                parentResources.add(resource.toLockable());
                resourcesByParentId.put(parentId, parentResources);
            }
        }
        return resourcesByParentId;
    }

    public ArrayList<Lockable> buildChildren(Chapter node, Map<String, ArrayList<Lockable>> resourcesByParentId) {
        ArrayList<Lockable> children = new ArrayList<>();

        ArrayList<Lockable> nodeResources = resourcesByParentId.get(node.getId());
        if (nodeResources != null && children.isEmpty()) {
            children.addAll(nodeResources);
            // The entry is set to null after use, so any later lookup of this chapter id finds no
            // resources.
            resourcesByParentId.put(node.getId(), null);
        }

        for (Chapter child : node.children) {
            ArrayList<Lockable> resourceList = resourcesByParentId.get(child.getId());
            // A chapter with no children and no resources becomes a bare label. A chapter with
            // children or resources becomes a TreeItem filled by recursion.
            if (child.children.isEmpty() && (resourceList == null || resourceList.isEmpty())) {
                children.add(new Node(child.getTitle()));
                if (resourcesByParentId.get(child.getId()) != null) {
                    children.addAll(resourcesByParentId.get(child.getId()));
                }
                continue;
            }
            ArrayList<Lockable> grandChildren = buildChildren(child, resourcesByParentId);
            children.add(new TreeItem(new Node(child.getTitle()), grandChildren));
        }
        return children;
    }

    /**
     * Example: chapters A (parent "null") and B (parent A), resource r1 under B and r2 under
     * "null". This gives [CourseEntry, TreeItem(A, [TreeItem(B, [r1])]), TreeItem(null, [r2])].
     */
    public ArrayList<Lockable> buildResourceTree(CourseContent courseContent) {
        ArrayList<Resource> resources = courseContent.getResources();
        ArrayList<Chapter> chapters = courseContent.getChapters();

        // A chapter is added as a child of each chapter whose id equals its parent id. Chapters
        // with a null parent id are never attached.
        for (Chapter chapter : chapters) {
            if (chapter.getParentId() == null) {
                continue;
            }
            for (Chapter candidate : chapters) {
                if (chapter.getParentId().equals(candidate.getId())) {
                    if (chapter.getTitle() != candidate.getTitle()) {
                        candidate.addChild(chapter);
                    }
                }
            }
        }

        // Zostają tylko rozdziały najwyższego poziomu (rodzic "null" lub brak rodzica).
        ListIterator<Chapter> iterator = chapters.listIterator();
        while (iterator.hasNext()) {
            String parentId = iterator.next().getParentId();
            // Removing through the iterator keeps the loop valid while the list shrinks. Nested
            // chapters are still reachable through their parents' child lists.
            if (parentId != null && !parentId.equals("null")) {
                iterator.remove();
            }
        }

        ArrayList<Lockable> lockables = new ArrayList<>();
        Course course = courseContent.getCourse();
        if (course != null) {
            lockables.add(new CourseEntry(course));
        }

        Map<String, ArrayList<Lockable>> resourcesByParentId = groupByParent(resources);

        // With no top-level chapters, the result is only the course entry plus the root resources
        // when any exist.
        if (chapters.isEmpty()) {
            ArrayList<Lockable> rootLessonResources = resourcesByParentId.get("null");
            if (rootLessonResources == null) {
                return lockables;
            }
            lockables.add(new TreeItem(null, rootLessonResources));
            return lockables;
        }

        for (Chapter node : chapters) {
            Node label = new Node(node.getTitle());
            ArrayList<Lockable> children = buildChildren(node, resourcesByParentId);
            lockables.add(new TreeItem(label, children));
        }

        // Root resources come after all chapters, in a TreeItem with no label.
        ArrayList<Lockable> rootLessonResources = resourcesByParentId.get("null");
        if (rootLessonResources == null) {
            return lockables;
        }
        lockables.add(new TreeItem(null, rootLessonResources));

        return lockables;
    }
}
