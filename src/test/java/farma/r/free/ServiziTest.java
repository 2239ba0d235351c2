/*
 * Follows services rows 4, 5 and 6 from Free.login to their forms and lists: a sector list, a list
 * of tests behind a banner, and a date-and-time search whose fields are both required.
 */
package farma.r.free;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import host.Device;

/** Services by sector, tests and analyses, pharmacies open at a chosen date and time. */
@RunWith(RobolectricTestRunner.class)
public class ServiziTest {

	@Test
	public void aSectorLeadsToThePharmaciesOfferingIt() throws Exception {
		Device d = Free.login("mario.rossi@example.it", "mario123");
		d.click("serviziIV");
		d.item("listView1", 4);
		// Row 4 opens a list of four sectors, and the first leads to the finder, read in list
		// mode.
		assertEquals(4, ((ListView) d.find("listView1")).getAdapter().getCount());
		d.item("listView1", 0); // Dermocosmesi
		d.click("radioElenco");
		assertEquals(asList("Farmacia del Duomo", "Farmacia dei Navigli"), d.rows("listView1", "textView1"));
	}

	@Test
	public void aTestLeadsToThePharmaciesOfferingItOrToNoResult() throws Exception {
		Device d = Free.login("mario.rossi@example.it", "mario123");
		d.click("serviziIV");
		d.item("listView1", 6);
		// Row 6 shows a banner popup first, and it shows again after indietroBottone.
		d.click("chiudiBanner");
		d.item("listView1", 3); // Elettrocardiogramma
		d.click("radioElenco");
		assertEquals(asList("Farmacia Buenos Aires"), d.rows("listView1", "textView1"));
		d.click("indietroBottone");
		d.click("chiudiBanner");
		d.item("listView1", 5); // Esame audiometrico: no pharmacy offers it
		assertEquals("Nessun risultato per la categoria scelta", d.message());
	}

	@Test
	public void openAtTheChosenDateAndTime() throws Exception {
		Device d = Free.login("mario.rossi@example.it", "mario123");
		d.click("serviziIV");
		d.item("listView1", 5);
		d.click("cercaButton");
		// With neither field set, the search is refused.
		assertEquals("Tutti i dati sono obbligatori", d.message());
		d.click("Chiudi");
		d.click("dataET");
		((DatePickerDialog) ShadowDialog.getLatestDialog()).updateDate(2030, 0, 6); // a Sunday
		d.click("OK");
		d.click("orarioET");
		((TimePickerDialog) ShadowDialog.getLatestDialog()).updateTime(22, 5);
		d.click("OK");
		d.click("cercaButton");
		d.click("radioElenco");
		// Centrale is always open, the Navigli are on night duty on Sundays
		assertEquals(asList("Farmacia dei Navigli", "Farmacia Comunale Stazione Centrale"), d.rows("listView1", "textView1"));
	}

	@Test
	public void aTimeWithoutADateIsNotEnough() throws Exception {
		Device d = Free.login("mario.rossi@example.it", "mario123");
		d.click("serviziIV");
		d.item("listView1", 5);
		d.click("orarioET");
		((TimePickerDialog) ShadowDialog.getLatestDialog()).updateTime(10, 0);
		d.click("OK");
		d.click("cercaButton");
		assertEquals("Tutti i dati sono obbligatori", d.message());
	}
}
