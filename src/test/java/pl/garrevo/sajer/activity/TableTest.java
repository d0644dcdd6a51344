/*
 * Tests Screen2Table, which shows a course as a flattened tree in flatList, drawn by a
 * RecyclerView. Chapters expand and collapse, lessons and ebooks carry scores from synced reports,
 * and a tap on a row's main area opens the lesson or the link. The helpers open the screen and
 * idle, list the rows after the course, force a layout so view holders exist, and tap a row. Other
 * tests cover a recycled row's progress, a course without an owner, and a chapter whose parent id
 * is null.
 */
package pl.garrevo.sajer.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.sejer.biblioexos.R;
import java.util.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

import app.util.AndroidUtils;
import pl.garrevo.sajer.AppTest;
import pl.garrevo.sajer.data.*;
import pl.garrevo.sajer.model.*;
import pl.garrevo.sajer.service.SyncLauncher;
import pl.garrevo.sajer.sync.*;

/** Screen2Table: a course's chapter tree, its scores and what a tap opens (FileResourceTest has the file row). */
@RunWith(RobolectricTestRunner.class)
public class TableTest extends AppTest {

	private static Screen2Table open(Intent intent) throws Exception {
		Screen2Table table = Robolectric.buildActivity(Screen2Table.class, intent).setup().get();
		// 500 ms gives the course content time to load before flatList is read.
		idle(500);
		return table;
	}

	/** The rows after the course: chapter names, lesson and file ids, link titles. */
	private static String rows(Screen2Table table) {
		List<String> rows = new ArrayList<>();
		// Entry 0 is the course itself and is skipped. Nodes give their name, lessons and books
		// their id, and anything else is cast to ModuleNode for its title.
		for (Lockable item : table.flatList.subList(1, table.flatList.size()))
			rows.add(item instanceof Node ? ((Node) item).getName() : item instanceof LessonNode ? ((LessonNode) item).getLesson().getId()
					: item instanceof BookNode ? ((BookNode) item).getBook().getBookId() : ((ModuleNode) item).getModule().getTitle());
		return rows.toString();
	}

	private static View row(Screen2Table table, int position) {
		RecyclerView toc = table.findViewById(R.id.toc);
		// A fixed 1000 by 5000 layout makes the RecyclerView create holders;
		// findViewHolderForAdapterPosition returns null for positions that are not laid out.
		toc.measure(0, 0);
		toc.layout(0, 0, 1000, 5000);
		return toc.findViewHolderForAdapterPosition(position).itemView;
	}

	private static Intent tapMain(Screen2Table table, int position) {
		row(table, position).findViewById(R.id.lessonLayoutMain).performClick();
		return shadowOf(table).getNextStartedActivity();
	}

	@Test
	public void chapterTreeWithScoresExpandsAndOpensLessonAndLink() throws Exception {
		assertTrue(login("anna", "anna-pass"));
		// For one lesson and one ebook, an uploaded state and a downloaded report are stored
		// locally as if they had been played offline, and a forced sync then runs.
		for (ContentType type : new ContentType[] {ContentType.LESSON, ContentType.EBOOK}) { // played offline
			String id = type == ContentType.LESSON ? "5001" : "6001";
			SynchroTask task = new SynchroTask(app, new SyncItem(type, id));
			task.saveUploaded(new StateDocument(id, "", "1", "{}", type.getLabel()));
			// The report's score is a fraction: "0.75" shows as 75 and "0.6" as 60, as asserted
			// below.
			task.saveDownloaded(new Report(id, type == ContentType.LESSON ? "0.75" : "0.6", "0", "1", "0", "1", "20", type.getLabel()));
			task.storeLocal();
		}
		SyncLauncher.startSynchro(app, true, false);
		SynchroTest.runSynchro(app);
		Screen2Table table = open(new Intent(app, Screen2Table.class).putExtra(Course.EXTRA_COURSE, SyncManager.findContentById(app, "101")));
		// Collapsed, the list holds the Fractions chapter, ebook 6001, the Extras chapter, 7001
		// and the link titled About the publisher.
		assertEquals("[Fractions, 6001, Extras, 7001, About the publisher]", rows(table));
		Lesson ebook = ((EbookEntry) table.flatList.get(2)).getLesson();
		assertEquals(60, ebook.getScore());
		assertEquals("1", ebook.getChecksCount());

		// Tapping row 1 expands Fractions, which puts Adding fractions and 5001 after 6001; 5001
		// moves to index 4 and the link to index 7.
		row(table, 1).performClick();
		assertEquals("[Fractions, 6001, Adding fractions, 5001, Extras, 7001, About the publisher]", rows(table));
		Lesson lesson = ((LessonNode) table.flatList.get(4)).getLesson();
		assertEquals(75, lesson.getScore());
		assertEquals("1", lesson.getChecksCount());

		Intent next = tapMain(table, 4);
		assertEquals(Screen4Lesson.class.getName(), next.getComponent().getClassName());
		assertEquals("5001", ((Lesson) next.getSerializableExtra("mlibro.key.lesson.item")).getId());
		DrawerTest.installBrowser(app);
		assertEquals(server.url() + "/public/about-us", tapMain(table, 7).getDataString());

		// A second tap collapses the chapter back to the original rows.
		row(table, 1).performClick();
		assertEquals("[Fractions, 6001, Extras, 7001, About the publisher]", rows(table));

		int[] tapped = {-1};
		// The listener is replaced so that a tap on the course row reports its position, 0.
		table.tocAdapter.setOnItemClickListener((view, position) -> tapped[0] = position);
		row(table, 0).performClick(); // the course row
		assertEquals(0, tapped[0]);
	}

	@Test
	public void recycledLessonRowShowsOnlyItsNewLessonsProgress() throws Exception {
		loginAndSynchronize("anna", "anna-pass");
		Screen2Table table = open(new Intent(app, Screen2Table.class).putExtra(Course.EXTRA_COURSE, SyncManager.findContentById(app, "101")));
		row(table, 1).performClick(); // Fractions opened: 6001 at 2, 5001 at 4
		RecyclerView toc = table.findViewById(R.id.toc);
		RecyclerView.ViewHolder holder = toc.getChildViewHolder(row(table, 2));
		idle(100); // the opened chapter laid out
		// The holder that showed 6001 at position 2 is bound again to 5001 at position 4, as a
		// scrolled list would reuse it.
		toc.getAdapter().bindViewHolder(holder, 4); // the row of 6001 scrolled away and reused for 5001
		// Progress for 6001 must not reach a row that now shows 5001, so its bar stays at 0.
		AndroidUtils.sendBroadcast(app, new Intent("mlibro.action.download.progress").putExtra("mlibro.key.notify.item.id", "6001").putExtra("progress", 40));
		idle(100);
		assertEquals(0, ((ProgressBar) holder.itemView.findViewById(R.id.lessonProgress)).getProgress());
	}

	@Test
	public void courseWithoutOwnerShowsNoGroup() throws Exception {
		loginAndSynchronize("anna", "anna-pass");
		Screen2Table table = open(new Intent(app, Screen2Table.class).putExtra(Course.EXTRA_COURSE, SyncManager.findContentById(app, "102")));
		// Course 102 has no owner, so the publisher line is empty.
		assertEquals("", ((TextView) row(table, 0).findViewById(R.id.rowCoursePublisher)).getText().toString());
	}

	@Test
	public void chapterWithNullParentIdIsTopLevel() {
		ArrayList<Chapter> chapters = new ArrayList<>(List.of(new Chapter("11", "Fractions", null), new Chapter("12", "Adding fractions", "11")));
		// Chapter 11 has a null parent and is the only top-level node, while 12 sits under 11, so
		// the tree has size 1.
		assertEquals(1, new ResourceTreeBuilder().buildResourceTree(new CourseContent(null, chapters, new ArrayList<>())).size());
	}
}
