/*
 * Drives the true/false quiz through the UI and checks nickname entry, locked levels, skip and
 * timer rules, lives, points and the leaderboard. The helpers share one contract: play leaves the
 * level list open, points and hearts read the live level screen, and timeout advances the main
 * looper past one question's timer. leaderboardRow opens the leaderboard and returns the player's
 * row. It also checks that ranks follow list order and that points never increase down the list.
 * Tests must call play before choosing a level.
 */
package farma.r.giochi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import farma.r.R;
import farma.r.premium.PremiumActivity;
import host.Device;

@RunWith(RobolectricTestRunner.class)
public class VeroFalsoTest {

	/** "gioca" for the first time: the nickname popup, an empty nickname refused. */
	static void play(Device d, String nickname) throws Exception {
		d.click("verofalsoBottone");
		d.click("giocaTV");
		// The popup is captured before confirming, so the later checks concern the nickname popup
		// rather than the message dialogs shown on top of it.
		Dialog popup = ShadowDialog.getLatestDialog();
		d.click("confermaButton");
		assertEquals("Inserire un nickname valido", d.message());
		// Closing the error message must leave the nickname popup open so that a name can still be
		// entered.
		d.click("Chiudi");
		assertTrue(popup.isShowing());
		((TextView) popup.findViewById(R.id.nicknameET)).setText(nickname);
		popup.findViewById(R.id.confermaButton).performClick();
		// Gives the save time to complete before its confirmation message is read.
		Device.settle(100);
		assertEquals("Nickname " + nickname + " salvato", d.message());
		assertFalse(popup.isShowing());
		d.click("Chiudi");
	}

	static int points(Device d) throws Exception {
		// Strips the "Punti: " label, so a screen showing "Punti: 12" yields 12.
		return Integer.parseInt(d.text("puntiTV").replace("Punti: ", ""));
	}

	static int hearts(Device d) throws Exception {
		// Counts only children drawn from the full-heart drawable, so with one life lost the count
		// is 9 even though ten images remain.
		LinearLayout hearts = (LinearLayout) d.find("llCuori");
		int n = 0;
		for (int i = 0; i < hearts.getChildCount(); i++)
			if (shadowOf(((ImageView) hearts.getChildAt(i)).getDrawable()).getCreatedFromResId() == R.drawable.buoncuore)
				n++;
		return n;
	}

	static void timeout() throws InterruptedException {
		// Moves the clock 21 seconds, just past the 20-second question timer, so exactly one
		// question expires and costs one life.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
		Device.settle(50);
	}

	/** The player's row of the leaderboard after "classifica", checking it is sorted by points. */
	static String leaderboardRow(Device d, String nickname) throws Exception {
		d.click("classificaTV");
		List<String> rows = Giochi.rows(d, "listView1");
		// Stays null when the nickname has no row, which the callers' string comparisons then
		// reject.
		String found = null;
		for (int i = 0; i < rows.size(); i++) {
			String[] row = rows.get(i).split(" \\| ");
			// Column 0 is the rank, and it must equal the position plus one.
			assertEquals(String.valueOf(i + 1), row[0]);
			if (i > 0)
				assertTrue(rows.toString(), Integer.parseInt(row[2]) <= Integer.parseInt(rows.get(i - 1).split(" \\| ")[2]));
			if (row[1].equals(nickname))
				found = rows.get(i);
		}
		return found;
	}

	/** Free: nickname, locked levels, a level played (skip, timeout, answers), progress kept; its points on the leaderboard. */
	@Test
	public void freeUserPlaysALevelAndMakesTheLeaderboard() throws Exception {
		Device d = Giochi.login("paola.conti@example.it", "paola123");
		d.click("giochiIV");
		play(d, "Paoletta");
		d.item("listView1", 1);
		assertEquals("Devi prima completare il livello precedente", d.message());
		d.click("Chiudi");
		d.item("listView1", 0);
		assertEquals("10/10", d.text("textView1"));
		assertEquals(10, hearts(d));
		assertTrue(Integer.parseInt(d.text("textView4")) >= 19); // of 20 seconds
		String first = d.text("textView3");
		assertEquals("1", d.text("textView5"));
		// Only one skip is allowed per level; the second attempt is refused with a message.
		d.click("skipBottone");
		assertNotEquals(first, d.text("textView3"));
		d.click("skipBottone");
		assertEquals("Non puoi passare alla domanda successiva", d.message());
		d.click("Chiudi");
		String second = d.text("textView3");
		// The expired question costs a life and moves on, as the next three assertions check.
		timeout();
		assertEquals("9/10", d.text("textView1"));
		assertEquals(9, hearts(d));
		assertNotEquals(second, d.text("textView3"));
		// Starts from the 9 lives left after the timeout and from 0 points.
		int lives = 9, points = 0;
		// The main panel stays visible until the level ends. Always answering "true" gives a mix
		// of right and wrong answers, which are judged from whether the justification starts with
		// "Vero".
		while (d.find("rlPrincipale").getVisibility() == View.VISIBLE) {
			d.click("trueIV");
			boolean right = d.text("giustificaTV").startsWith("Vero");
			assertEquals(right ? "GIUSTO" : "SBAGLIATO", d.text("testoRispostaTV"));
			if (!right)
				lives--;
			// Points must rise exactly on a right answer and stay put on a wrong one.
			assertEquals(points < points(d), right);
			points = points(d);
			d.click("continua2TV");
		}
		assertEquals(View.VISIBLE, d.find("rlCompletato").getVisibility());
		d.click("continuaTV");
		// leaving the game and coming back: level 1 done, level 2 open with the points and lives
		d.back();
		d.back();
		d.click("verofalsoBottone");
		d.click("giocaTV");
		d.item("listView1", 0);
		assertEquals("Livello già completato", d.message());
		d.click("Chiudi");
		// Level 2 carries the lives and points left at the end of level 1.
		d.item("listView1", 1);
		assertEquals("Livello 2", d.text("textView2"));
		assertEquals(lives + "/10", d.text("textView1"));
		assertEquals(points, points(d));
		d.back();
		// Going back from an open level warns that this level's points will be lost; "Continua"
		// confirms.
		assertEquals("Attenzione, se vai indietro perderai i punti assegnati per questo livello. Vuoi procedere?", d.message());
		d.click("Continua");
		d.back();
		// Free: the points reached the server's leaderboard
		assertEquals("Paoletta | " + points, leaderboardRow(d, "Paoletta").replaceFirst("^\\d+ \\| ", ""));
	}

	/** Free and pharmacy: losing all lives ends the game, goes straight back to the levels, and the next game starts again from level 1. */
	@Test
	public void losingAllLivesEndsTheGame() throws Exception {
		// The same flow runs for a free user and for a pharmacy, each with its own nickname.
		for (String[] user : new String[][] { { "paola.conti@example.it", "paola123", "Paoletta" }, { "farmacia.duomo@example.it", "duomo123", "Duomo" } }) {
			Device d = Giochi.login(user[0], user[1]);
			// A pharmacy lands on the premium screen and reaches the games through its tab instead
			// of the games icon.
			if (d.current() instanceof PremiumActivity)
				d.tab("giochi/utility");
			else
				d.click("giochiIV");
			play(d, user[2]);
			d.item("listView1", 0);
			// Ten timeouts spend all ten lives. If a level finishes in between, the next level is
			// opened so the remaining timeouts still hit a question.
			for (int i = 0; i < 10; i++) {
				if (d.find("rlCompletato").getVisibility() == View.VISIBLE) {
					d.click("continuaTV");
					d.item("listView1", 1);
				}
				timeout();
			}
			assertEquals("Riprova di nuovo a scalare la classifica di Vero/Falso!", d.message());
			d.click("Chiudi");
			assertEquals(View.VISIBLE, d.find("rlNonPiuVite").getVisibility());
			d.click("continua3TV");
			// Continuing from the no-lives panel returns to the levels with no further message.
			assertNull(d.message());
			d.item("listView1", 1);
			assertEquals("Devi prima completare il livello precedente", d.message());
			d.click("Chiudi");
			d.item("listView1", 0);
			assertEquals("10/10", d.text("textView1"));
			// The new game restarts from level 1 with full lives and zero points.
			assertEquals(0, points(d));
			d.back(); // the new game's level is left, so its timer takes no life from the next user's game
			d.click("Continua");
		}
	}

	/** Pharmacy: the pharmacists' quiz; its points go to the pharmacists' leaderboard only. */
	@Test
	public void pharmacyPlaysItsOwnQuiz() throws Exception {
		Device d = Giochi.login("farmacia.navigli@example.it", "navigli123");
		d.tab("giochi/utility");
		play(d, "Navigli");
		d.item("listView1", 0);
		// Answering "false" to every question; the positive score below requires that some
		// statements be false.
		while (d.find("rlPrincipale").getVisibility() == View.VISIBLE) {
			d.click("falseIV");
			d.click("continua2TV");
		}
		int points = points(d);
		assertTrue(points > 0);
		d.click("continuaTV");
		d.back();
		// The rank prefix is removed so only nickname and points are compared.
		assertEquals("Navigli | " + points, leaderboardRow(d, "Navigli").replaceFirst("^\\d+ \\| ", ""));
	}
}
