/*
 * Logs a free user in, opens the games area and then its curiosities list, and checks three
 * things: the list has at least two rows, one known curiosity is among them, and every row splits
 * into exactly a title and a text.
 */
package farma.r.giochi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.Device;

@RunWith(RobolectricTestRunner.class)
public class StranoMaVeroTest {

	/** The server's curiosities, each with its title and text. */
	@Test
	public void listsTheCuriosities() throws Exception {
		Device d = Giochi.login("giulia.bianchi@example.it", "giulia123");
		d.click("giochiIV");
		d.click("stranomaveroBottone");
		List<String> rows = Giochi.rows(d, "listView1");
		assertTrue(rows.size() >= 2);
		assertTrue(rows.contains("Lo starnuto corre | Uno starnuto può espellere goccioline a oltre 150 km/h: per questo conviene starnutire nel gomito."));
		// The split uses the literal " | " separator, so a title or text that itself contains it
		// would yield more than two parts and fail.
		for (String row : rows)
			assertEquals(row, 2, row.split(" \\| ").length);
	}
}
