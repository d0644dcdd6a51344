package pl.garrevo.sajer.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.sejer.biblioexos.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import pl.garrevo.sajer.AppTest;
import pl.garrevo.sajer.model.BookNode;
import pl.garrevo.sajer.model.ContentType;
import pl.garrevo.sajer.model.Course;
import pl.garrevo.sajer.model.EbookEntry;
import pl.garrevo.sajer.model.Lesson;
import pl.garrevo.sajer.model.LessonNode;
import pl.garrevo.sajer.model.Lockable;
import pl.garrevo.sajer.model.ModuleNode;
import pl.garrevo.sajer.model.Node;
import pl.garrevo.sajer.model.Report;
import pl.garrevo.sajer.model.StateDocument;
import pl.garrevo.sajer.model.SyncItem;
import pl.garrevo.sajer.service.SyncLauncher;
import pl.garrevo.sajer.sync.SyncManager;
import pl.garrevo.sajer.sync.SynchroTask;
import pl.garrevo.sajer.sync.SynchroTest;

/** Screen2Table: a course's chapter tree, its scores and what a tap opens. */
@RunWith(RobolectricTestRunner.class)
public class TableTest extends AppTest {

	private void played(ContentType type, String id, String score) {
		SynchroTask task = new SynchroTask(app, new SyncItem(type, id));
		task.saveUploaded(new StateDocument(id, "", "1", "{}", type.getLabel()));
		task.saveDownloaded(new Report(id, score, "0", "1", "0", "1", "20", type.getLabel()));
		task.storeLocal();
	}

	private void synchronizeAnna() throws Exception {
		assertTrue(login("anna", "anna-pass"));
		played(ContentType.LESSON, "5001", "0.75");
		played(ContentType.EBOOK, "6001", "0.6");
		SyncLauncher.startSynchro(app, true, false);
		SynchroTest.runSynchro(app);
	}

	private static Screen2Table open(Intent intent) throws Exception {
		Screen2Table table = Robolectric.buildActivity(Screen2Table.class, intent).setup().get();
		idle(500);
		return table;
	}

	/** The rows shown: chapter names, lesson/ebook ids, file ids and link titles. */
	private static List<String> rows(Screen2Table table) {
		List<String> rows = new ArrayList<>();
		for (Lockable item : table.flatList.subList(1, table.flatList.size()))
			rows.add(item instanceof Node ? ((Node) item).getName() : item instanceof LessonNode ? ((LessonNode) item).getLesson().getId()
					: item instanceof BookNode ? ((BookNode) item).getBook().getBookId() : ((ModuleNode) item).getModule().getTitle());
		return rows;
	}

	private static View row(Screen2Table table, int position) {
		RecyclerView toc = table.findViewById(R.id.toc);
		toc.measure(0, 0);
		toc.layout(0, 0, 1000, 5000);
		return toc.findViewHolderForAdapterPosition(position).itemView;
	}

	@Test
	public void chapterTreeWithScoresExpandsAndOpensEachResource() throws Exception {
		synchronizeAnna();
		Screen2Table table = open(new Intent(app, Screen2Table.class).putExtra(Course.EXTRA_COURSE, SyncManager.findContentById(app, "101")));
		assertEquals("[Fractions, 6001, Extras, 7001, About the publisher]", rows(table).toString());
		Lesson ebook = ((EbookEntry) table.flatList.get(2)).getLesson();
		assertEquals("1", ebook.getChecksCount());
		assertEquals(60, ebook.getScore());

		row(table, 1).performClick();
		assertEquals("[Fractions, 6001, Adding fractions, 5001, Extras, 7001, About the publisher]", rows(table).toString());
		Lesson lesson = ((LessonNode) table.flatList.get(4)).getLesson();
		assertEquals("1", lesson.getChecksCount());
		assertEquals(75, lesson.getScore());

		row(table, 4).findViewById(R.id.lessonLayoutMain).performClick();
		Intent next = shadowOf(table).getNextStartedActivity();
		assertEquals(Screen4Lesson.class.getName(), next.getComponent().getClassName());
		assertEquals("5001", ((Lesson) next.getSerializableExtra("mlibro.key.lesson.item")).getId());

		row(table, 6).findViewById(R.id.lessonLayoutMain).performClick();
		next = shadowOf(table).getNextStartedActivity();
		assertEquals(Screen4File.class.getName(), next.getComponent().getClassName());
		Screen4File file = Robolectric.buildActivity(Screen4File.class, next).setup().get();
		assertEquals("Printable worksheet", ((android.widget.TextView) file.findViewById(R.id.lessonTitle)).getText().toString());

		DrawerTest.installBrowser(app);
		row(table, 7).findViewById(R.id.lessonLayoutMain).performClick();
		assertEquals(server.url() + "/public/about-us", shadowOf(table).getNextStartedActivity().getDataString());

		row(table, 1).performClick();
		assertEquals("[Fractions, 6001, Extras, 7001, About the publisher]", rows(table).toString());
	}

	@Test
	public void crossLessonExtrasOpenTheNamedLesson() throws Exception {
		synchronizeAnna();
		Intent intent = new Intent(app, Screen1Tabs.class).putExtra("cross-lesson-course-id", "102").putExtra("cross-lesson-resource-id", "5002");
		Intent toTable = shadowOf(Robolectric.buildActivity(Screen1Tabs.class, intent).setup().get()).getNextStartedActivity();
		Screen2Table table = open(toTable);
		Intent next = shadowOf(table).getNextStartedActivity();
		assertEquals(Screen4Lesson.class.getName(), next.getComponent().getClassName());
		assertEquals("5002", ((Lesson) next.getSerializableExtra("mlibro.key.lesson.item")).getId());
		assertEquals("[Plants, Ask a biologist]", rows(table).toString());
	}
}
