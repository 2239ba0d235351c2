// STAND-IN for the farma.r app's backend: NOT the real server. What the JSON points at and the outside
// services the app calls: the geocoder (GET /maps/api/geocode/json?address=, answered from the seed's
// gazetteer), placeholder images (solid-colour PNGs made here, with an item's name on them when the URL
// gives one), the monthly leaflet PDF (made here, listing the valid offers), uploaded profile photos, and
// the info pages (/app/*.html).
package backend;

import backend.Server.Raw;
import backend.Server.Req;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.Normalizer;
import java.util.*;

final class Media {

    private Media() { }

    private static Raw raw(String type, String text) { return new Raw(200, type, text.getBytes(StandardCharsets.UTF_8)); }

    private static Raw notFound(String what) { return new Raw(404, "text/plain; charset=utf-8", ("Non trovato: " + what).getBytes(StandardCharsets.UTF_8)); }

    private static String norm(String s) { return s.toLowerCase(Locale.ITALIAN).replaceAll("[\\s,]+", " ").trim(); }

    /** Google geocoder shape; a place matches when its name equals the address, else the longest name it contains. */
    static Object geocode(Req r) {
        // The address is the only query parameter read here, and no key is checked; the Google
        // Geocoding API requires a key and answers REQUEST_DENIED without a valid one.
        String address = r.query.get("address");
        Data.Place hit = null;
        if (address != null && !address.isBlank()) {
            String a = norm(address);
            // An address matches only a name in the seed's gazetteer, first exactly and then by
            // the longest name it contains, and at most one result comes back; the Google
            // Geocoding API can resolve any address and may return several results.
            for (Data.Place p : r.data.luoghi) if (norm(p.nome).equals(a)) hit = p;
            if (hit == null)
                for (Data.Place p : r.data.luoghi)
                    if (a.contains(norm(p.nome)) && (hit == null || p.nome.length() > hit.nome.length())) hit = p;
        }
        Map<String, Object> m = new LinkedHashMap<>();
        if (hit == null) {
            m.put("results", List.of());
            m.put("status", address == null || address.isBlank() ? "INVALID_REQUEST" : "ZERO_RESULTS");
            return m;
        }
        Map<String, Object> geometry = new LinkedHashMap<>();
        geometry.put("location", Map.of("lat", hit.lat, "lng", hit.lng));
        geometry.put("location_type", "APPROXIMATE");
        // Each result here carries only formatted_address and geometry, with location_type always
        // APPROXIMATE; Google's results also carry address_components, place_id and types, and
        // their location_type can also be ROOFTOP, RANGE_INTERPOLATED or GEOMETRIC_CENTER.
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("formatted_address", hit.indirizzo == null ? hit.nome : hit.indirizzo);
        result.put("geometry", geometry);
        m.put("results", List.of(result));
        m.put("status", "OK");
        return m;
    }

    static Object serve(Req r) throws IOException {
        String path = r.path;
        if (path.equals("/") || path.isEmpty())
            return raw("text/plain; charset=utf-8", "farma.r backend stand-in (not the real server)\n");
        int slash = path.lastIndexOf('/');
        String dir = path.substring(0, slash), file = path.substring(slash + 1);
        if (dir.endsWith("/img") && file.endsWith(".png")) return png(file, r.query);
        if (dir.endsWith("/foto")) return photo(r, file);
        if (dir.endsWith("/app") && file.endsWith(".html")) return page(r, file.substring(0, file.length() - 5));
        if (r.data.volantino.file != null && path.endsWith("/" + r.data.volantino.file.replaceFirst("^/", "")))
            return new Raw(200, "application/pdf", leaflet(r));
        return notFound(path);
    }

    /** A solid-colour PNG: colour from ?c=RRGGBB or from the name, size from ?w= &amp; ?h= (default 96), the text ?t= on it. */
    static Raw png(String name, Map<String, String> q) throws IOException {
        System.setProperty("java.awt.headless", "true");
        int w = size(q.get("w")), h = size(q.get("h"));
        Color c;
        try {
            c = new Color(Integer.parseInt(q.getOrDefault("c", ""), 16));
        } catch (NumberFormatException e) {
            c = Color.getHSBColor((name.hashCode() & 0x7fffffff) % 360 / 360f, 0.6f, 0.85f);
        }
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        int rgb = c.getRGB();
        for (int y = 0; y < h; y++) for (int x = 0; x < w; x++) img.setRGB(x, y, rgb);
        String text = q.get("t");
        if (text != null) {
            Graphics2D g = img.createGraphics();
            g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
            int points = Math.max(8, h / 4);
            do g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, points--));
            while (points > 8 && g.getFontMetrics().stringWidth(text) > w - 16);
            // dark text on a light colour, white on a dark one
            g.setColor(c.getRed() * 299 + c.getGreen() * 587 + c.getBlue() * 114 > 128000 ? Color.BLACK : Color.WHITE);
            g.drawString(text, (w - g.getFontMetrics().stringWidth(text)) / 2, (h - g.getFontMetrics().getHeight()) / 2 + g.getFontMetrics().getAscent());
            g.dispose();
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return new Raw(200, "image/png", out.toByteArray());
    }

    private static int size(String v) {
        try {
            return Math.max(1, Math.min(1024, Integer.parseInt(v)));
        } catch (NumberFormatException e) {
            return 96;
        }
    }

    /** /foto/&lt;account id&gt;-&lt;version&gt;.jpg: the uploaded profile photo. */
    static Raw photo(Req r, String file) {
        try {
            Data.Account a = r.data.account(Integer.parseInt(file.substring(0, file.indexOf('-'))));
            if (a != null && a.fotoBytes != null) return new Raw(200, a.fotoType, a.fotoBytes);
        } catch (RuntimeException ignored) { }
        return notFound(file);
    }

    static Raw page(Req r, String name) {
        String body = r.data.pagine.get(name);
        if (body == null) return notFound(name + ".html");
        return raw("text/html; charset=utf-8", "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width\"><title>farma.r - " + name + "</title></head><body>"
                + body + "</body></html>");
    }

    private static String pdfText(String s) {
        String t = Normalizer.normalize(s.replace("€", "EUR"), Normalizer.Form.NFD).replaceAll("\\p{M}", "");
        return t.replaceAll("[^\\x20-\\x7e]", "?").replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)");
    }

    /** A one-page PDF 1.4: the leaflet's title and the offers valid today. */
    static byte[] leaflet(Req r) {
        List<String> lines = new ArrayList<>();
        lines.add(r.data.volantino.titolo == null ? "Volantino" : r.data.volantino.titolo);
        lines.add("Offerte valide al " + r.data.today().format(Data.DAY));
        lines.add("");
        for (Data.Offer o : r.data.offerte)
            if (Promo.valid(r, o))
                lines.add("- " + o.nome + ": " + o.prezzoScontato + " EUR"
                        + (o.prezzoIntero.isEmpty() ? "" : " (invece di " + o.prezzoIntero + " EUR)")
                        + " - " + r.data.pharmacy(o.farmacia).nomefarmacia);
        StringBuilder content = new StringBuilder("BT /F1 20 Tf 50 790 Td 24 TL");
        for (int i = 0; i < lines.size() && i < 30; i++) {
            content.append(" (").append(pdfText(lines.get(i))).append(") Tj T*");
            if (i == 0) content.append(" /F1 11 Tf 16 TL");
        }
        content.append(" ET");
        String[] objects = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 4 0 R >> >> /Contents 5 0 R >>",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica /Encoding /WinAnsiEncoding >>",
                "<< /Length " + content.length() + " >>\nstream\n" + content + "\nendstream"};
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        int[] offsets = new int[objects.length];
        for (int i = 0; i < objects.length; i++) {
            offsets[i] = pdf.length();
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int xref = pdf.length();
        pdf.append("xref\n0 ").append(objects.length + 1).append("\n0000000000 65535 f \n");
        for (int o : offsets) pdf.append(String.format("%010d 00000 n \n", o));
        pdf.append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n")
                .append(xref).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.ISO_8859_1);
    }
}
