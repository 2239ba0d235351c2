/*
 * Searches for a product through the services screen, using search to open the form, type, send
 * and dismiss the reply, and checks the daily limit and the answers counter.
 */
package farma.r.free;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.Device;

/** A product search and its daily limit, the answers to the searches. */
@RunWith(RobolectricTestRunner.class)
public class RicercheTest {

	@Test
	public void aSearchIsSentUntilTheDailyLimit() throws Exception {
		Device d = Free.login("elena.ricci@example.it", "elena1234");
		d.click("serviziIV");
		String answer = search(d, "Aspirina 500 mg");
		assertEquals("Richiesta inviata con successo", answer);
		// Up to five more searches run, stopping at the first refusal, so the limit must be
		// reached within six searches; with a limit of three, the loop ends at i = 2 with the
		// refusal.
		for (int i = 0; i < 5 && answer.equals("Richiesta inviata con successo"); i++)
			answer = search(d, "Moment " + i);
		assertEquals("Hai già eseguito il massimo delle ricerche giornaliere consentite", answer);
	}

	static String search(Device d, String product) throws Exception {
		// Each search starts from the services list: row 2 opens the form behind a banner popup
		// that must be closed first.
		d.item("listView1", 2);
		d.click("chiudiBanner");
		d.type("farmacoET", product);
		d.click("cercaBottone");
		String message = d.message();
		// The next call relies on the services list being on screen again once the reply is
		// dismissed.
		d.click("Chiudi");
		return message;
	}

	@Test
	public void theCounterOpensTheAnswersAndEachItsPharmacies() throws Exception {
		Device d = Free.login("mario.rossi@example.it", "mario123");
		d.click("serviziIV");
		// The button's label is the number of answers, compared with the rows of the answers list.
		String count = d.text("risposteBottone");
		d.click("goRisposteButton");
		List<String> products = d.rows("listView1", "textView1");
		assertEquals(String.valueOf(products.size()), count);
		// indexOf gives -1 for a missing product, hence the check before the tap.
		int tachipirina = products.indexOf("Tachipirina 1000 mg");
		assertTrue(tachipirina >= 0);
		d.item("listView1", tachipirina);
		d.click("radioElenco");
		assertEquals(asList("Farmacia Buenos Aires"), d.rows("listView1", "textView1"));
	}
}
