/*
 * Searches the drug database of the games tab by name, maker and active ingredient, reading lists
 * with Giochi.rows and each drug's detail with card, which always returns to the list it started
 * from.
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
public class LaMiaMedicinaTest {

	/** The drug card of row n of the list on screen: name, active ingredient, maker. */
	static String card(Device d, int n) throws Exception {
		d.item("listView1", n);
		String card = d.text("textView1") + " / " + d.text("textView2") + " / " + d.text("textView3");
		// Going back restores the list, so callers can open row after row by index.
		d.back();
		return card;
	}

	/** By name (at least 4 characters), by maker and by active ingredient, down to the drug card. */
	@Test
	public void findsADrugByNameMakerAndIngredient() throws Exception {
		Device d = Giochi.login("mario.rossi@example.it", "mario123");
		d.click("giochiIV");
		d.click("lamiamedicinaBottone");
		d.click("nomeIV");
		// search types into ricercaET and starts the search; three letters are refused.
		d.search("ricercaET", "asp");
		assertEquals("Inserire una ricerca di almeno 4 caratteri", d.message());
		d.click("Chiudi");
		// An uppercase query still matches, since every row is checked in lower case.
		d.search("ricercaET", "ASPIRINA");
		List<String> drugs = Giochi.rows(d, "listView1");
		assertTrue(drugs.contains("Aspirina 500 mg compresse"));
		for (String drug : drugs)
			assertTrue(drug, drug.toLowerCase().contains("aspirina"));
		assertEquals("Aspirina 500 mg compresse / Acido acetilsalicilico / Bayer", card(d, drugs.indexOf("Aspirina 500 mg compresse")));
		// A query that matches nothing gives a message instead of a list.
		d.search("ricercaET", "xyzwq");
		assertEquals("Nessun farmaco trovato", d.message());
		d.click("Chiudi");
		// Goes back from the name search to the menu of the three searches.
		d.back();

		d.click("categoriaIV");
		List<String> makers = Giochi.rows(d, "listView1");
		// indexOf returns -1 for a missing maker, which would make the tap fail.
		d.item("listView1", makers.indexOf("Bayer"));
		drugs = Giochi.rows(d, "listView1");
		assertTrue(drugs.contains("Aspirina 500 mg compresse"));
		// Every drug of the chosen maker is opened in turn, and card comes back to the list after
		// each one.
		for (int i = 0; i < drugs.size(); i++)
			assertTrue(card(d, i).endsWith(" / Bayer"));
		// Two backs: from the drugs to the makers, then to the menu.
		d.back();
		d.back();

		d.click("principioAttivoIV");
		List<String> ingredients = Giochi.rows(d, "listView1");
		// A card shows the ingredient in its middle field, hence the match between the two
		// separators.
		d.item("listView1", ingredients.indexOf("Ibuprofene"));
		drugs = Giochi.rows(d, "listView1");
		assertTrue(drugs.size() > 0);
		for (int i = 0; i < drugs.size(); i++)
			assertTrue(card(d, i).contains(" / Ibuprofene / "));
	}

	/** Also reached from "sintomi e rimedi" in the services. */
	@Test
	public void reachedFromSymptomsAndRemedies() throws Exception {
		Device d = Giochi.login("mario.rossi@example.it", "mario123");
		d.click("serviziIV");
		// Services row 3 opens the same search menu, so the ingredient list is reached from there.
		d.item("listView1", 3);
		d.click("principioAttivoIV");
		assertTrue(Giochi.rows(d, "listView1").contains("Paracetamolo"));
	}
}
