package cn.elvetro.manga.logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TicketDaoTest {

	private static ComicDetail2 show(int id, String start, String end) {
		ComicDetail2 show = new ComicDetail2();
		show.sortOrder = id;
		show.author = "Show " + id;
		show.artist = "logo";
		show.publisher = start;
		show.coverUrl = end;
		show.tagline = "[Hall] 1";
		show.updateTime = "subway";
		show.lastChapter = "bus";
		show.genre = "back";
		show.countText = "12";
		return show;
	}

	private static ComicChapter ticket(int id, int user, ComicDetail2 show, int useStatus) {
		ComicChapter t = new ComicChapter();
		t.id = id;
		t.coverUrl = "code" + id;
		t.order = user;
		t.source = show;
		t.pageCount = 500 + id;
		t.url = "2026-05-01 10:00:00";
		t.thumb = "";
		t.status = 1;
		t.flags = useStatus;
		t.extra = "seat";
		return t;
	}

	@Test
	public void savedTicketsComeBackPerUserAndShow() {
		TicketDao dao = new TicketDao(RuntimeEnvironment.getApplication());
		ComicDetail2 summer = show(3, "2026-06-01 09:00:00", "2026-06-03 18:00:00");
		ComicDetail2 winter = show(4, "2026-12-01 09:00:00", "2026-12-02 18:00:00");
		dao.saveTickets(new ComicChapter[] {ticket(1, 9, summer, 0), ticket(2, 9, winter, 0), ticket(5, 8, summer, 0)});
		ComicChapter used = ticket(2, 9, winter, 1);
		dao.saveTickets(new ComicChapter[] {used});

		List<ComicChapter> mine = dao.getTicketsByUser(9);
		assertEquals(2, mine.size());
		ComicChapter first = mine.get(0);
		assertEquals("code1", first.coverUrl);
		assertEquals(501, first.pageCount);
		assertEquals("seat", first.extra);
		assertEquals("Show 3", first.source.author);
		assertEquals("2026-06-03 18:00:00", first.source.coverUrl);
		assertEquals("Hall 1", first.source.shortTitle);
		assertEquals(12, first.source.countValue);
		assertEquals(1, mine.get(1).flags);

		// only unused tickets of a show that is on at that time count
		assertTrue(dao.hasTicket(9, "2026-06-02 12:00:00"));
		assertFalse(dao.hasTicket(9, "2026-12-01 12:00:00"));
		assertFalse(dao.hasTicket(9, "2026-06-04 12:00:00"));
		assertEquals(1, dao.getTicketsForShow(8, "2026-06-01 09:00:00").size());

		Map<ComicDetail2, Integer> counts = dao.getShowTicketCounts(9);
		ComicDetail2 newest = counts.keySet().iterator().next();
		assertEquals(4, newest.sortOrder);
		assertEquals(Integer.valueOf(1), counts.get(newest));
		dao.close();
	}

	@Test
	public void taglineClosedBeforeItOpensStillReads() {
		TicketDao dao = new TicketDao(RuntimeEnvironment.getApplication());
		ComicDetail2 show = show(6, "2026-06-01 09:00:00", "2026-06-03 18:00:00");
		show.tagline = "]Hall[ 2";
		dao.saveTickets(new ComicChapter[] {ticket(7, 9, show, 0)});
		assertEquals("Hall 2", dao.getTicketsByUser(9).get(0).source.shortTitle);
		dao.close();
	}
}
