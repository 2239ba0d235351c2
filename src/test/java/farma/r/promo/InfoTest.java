/*
 * Opens the info pages from the free and pharmacy areas and compares each page's last loaded URL
 * with the address constants in WS. The contacts page's links are read from its HTML. Each is fed
 * to the page's WebViewClient, and the intents sent outside the app are checked in order. Plain
 * web links must stay inside the page. page reads the URL most recently loaded into the info web
 * view.
 */
package farma.r.promo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import farma.r.var.WS;
import host.Device;

@RunWith(RobolectricTestRunner.class)
public class InfoTest {

	/** Free area: each entry opens its page; the page's links go to the browser, mail, maps and dialer. */
	@Test
	public void freeInfoPagesOpenAndTheirLinksLeaveTheApp() throws Exception {
		Device d = User.login("giulia.bianchi@example.it", "giulia123");
		d.click("promoIV");
		d.tab("info");
		// Each pair is a clickable view id and the page address it must load.
		String[][] entries = { { "privacyTV", WS.infoPrivacy }, { "guidaTV", WS.infoGuida }, { "segnalaTV", WS.infoSegnala },
				{ "aiutoEfaqTV", WS.infoFaq }, { "contattiTV", WS.infoContatti } };
		for (String[] entry : entries) {
			d.click(entry[0]);
			assertEquals(entry[1], page(d));
			// The last page, contacts, stays open for the link checks below.
			if (entry != entries[entries.length - 1])
				d.back();
		}

		// the user taps each link of the contacts page
		WebView web = (WebView) d.find("webView1");
		WebViewClient client = shadowOf(web).getWebViewClient();
		List<String> links = new ArrayList<String>();
		// Collects every href of the contacts page, fetched as bytes and read as UTF-8, in
		// document order.
		Matcher href = Pattern.compile("href=\"([^\"]*)\"").matcher(new String(User.get(WS.infoContatti), StandardCharsets.UTF_8));
		while (href.find())
			links.add(href.group(1));
		assertEquals(4, links.size());
		for (String link : links) {
			// Each of these links must be taken over by the client, meaning it opens outside the
			// page.
			assertTrue(link, client.shouldOverrideUrlLoading(web, link));
			if (link.startsWith("tel:"))
				d.click("Sì");  // it asks before dialling
			d.current();
		}
		List<String> sent = new ArrayList<String>();
		for (Intent i : d.outside)
			sent.add(i.getAction() + " " + i.getDataString());
		// One intent per link, in link order: web, mail, dialer, map.
		assertEquals(List.of(Intent.ACTION_VIEW + " http://www.vitaplus.example", Intent.ACTION_SENDTO + " mailto:info@vitaplus.example",
				Intent.ACTION_DIAL + " tel:0212345678", Intent.ACTION_VIEW + " geo:0,0?q=Piazza del Duomo, Milano"), sent);
		assertFalse(client.shouldOverrideUrlLoading(web, "https://www.vitaplus.example/"));  // loads in the page
	}

	/** Premium area: the guide and the FAQ are the pharmacies' own pages. */
	@Test
	public void premiumInfoShowsThePharmacyGuideAndFaq() throws Exception {
		Device d = User.login("farmacia.duomo@example.it", "duomo123");
		// The pharmacy account starts on the premium screen, so the info tab is opened without the
		// promo shortcut.
		d.tab("info");
		d.click("guidaTV");
		assertEquals(WS.infoGuidaPREMIUM, page(d));
		d.back();
		d.click("aiutoEfaqTV");
		assertEquals(WS.infoFaqPREMIUM, page(d));
		d.back();
		d.click("privacyTV");
		assertEquals(WS.infoPrivacy, page(d));
	}

	static String page(Device d) throws Exception {
		// Returns the address most recently loaded into the info web view.
		return shadowOf((WebView) d.find("webView1")).getLastLoadedUrl();
	}
}
