// STAND-IN for the device's calendar: host side of the Robolectric runs, NOT the app's code. A phone
// has the system calendar provider (authority com.android.calendar); Robolectric has none, so Device
// registers this one for every run and test. It keeps the two tables the app writes, events and
// reminders, and the calendars (the phone's own, id 1) in memory (no SQLite): insert returns
// content://com.android.calendar/<table>/<id>, delete takes <table>/<id>, and query lists a table or
// one row (without selection).
package host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * There is no READ_CALENDAR or WRITE_CALENDAR check here, while the system calendar provider
 * requires these permissions.
 */
public class CalendarProvider extends ContentProvider {
	public static final String AUTHORITY = "com.android.calendar";

	final Map<String, TreeMap<Long, ContentValues>> tables = new TreeMap<String, TreeMap<Long, ContentValues>>();
	final Map<String, Long> lastIds = new TreeMap<String, Long>();

	@Override
	public boolean onCreate() {
		tables.put("events", new TreeMap<Long, ContentValues>());
		tables.put("reminders", new TreeMap<Long, ContentValues>());
		tables.put("calendars", new TreeMap<Long, ContentValues>(Map.of(1L, new ContentValues())));
		lastIds.put("calendars", 1L);
		return true;
	}

	TreeMap<Long, ContentValues> table(Uri uri) {
		List<String> path = uri.getPathSegments();
		TreeMap<Long, ContentValues> table = path.isEmpty() ? null : tables.get(path.get(0));
		if (table == null || path.size() > 2)
			throw new IllegalArgumentException("calendar stand-in: unknown uri " + uri);
		return table;
	}

	static Long id(Uri uri) {
		return uri.getPathSegments().size() == 2 ? ContentUris.parseId(uri) : null;
	}

	@Override
	public synchronized Uri insert(Uri uri, ContentValues values) {
		if (id(uri) != null)
			throw new IllegalArgumentException("calendar stand-in: insert into a row " + uri);
		TreeMap<Long, ContentValues> table = table(uri);
		long id = lastIds.merge(uri.getPathSegments().get(0), 1L, Long::sum); // ids are never reused
		// Values are stored unchecked, while the system provider rejects an event without dtstart,
		// eventTimezone or a valid calendar_id.
		table.put(id, new ContentValues(values));
		return ContentUris.withAppendedId(uri, id);
	}

	@Override
	public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
		Long id = id(uri);
		if (id == null || selection != null)
			throw new IllegalArgumentException("calendar stand-in: delete by id only, not " + uri);
		if (table(uri).remove(id) == null)
			return 0;
		if (uri.getPathSegments().get(0).equals("events")) // as the system provider: an event's reminders go with it
			tables.get("reminders").values().removeIf(r -> id.equals(r.getAsLong("event_id")));
		return 1;
	}

	/**
	 * This always throws, while the system calendar provider updates rows by id or selection.
	 */
	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("calendar stand-in: no updates");
	}

	@Override
	public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		// Selections are refused, while the system provider filters rows by them.
		if (selection != null)
			throw new IllegalArgumentException("calendar stand-in: no selections");
		TreeMap<Long, ContentValues> table = table(uri);
		Long id = id(uri);
		Map<Long, ContentValues> rows = id == null ? table : table.containsKey(id) ? Map.of(id, table.get(id)) : Map.of();
		Set<String> columns = new LinkedHashSet<String>();
		columns.add("_id");
		if (projection != null)
			columns.addAll(List.of(projection));
		else
			for (ContentValues row : rows.values())
				columns.addAll(row.keySet());
		MatrixCursor cursor = new MatrixCursor(columns.toArray(new String[0]));
		for (Map.Entry<Long, ContentValues> row : rows.entrySet()) {
			List<Object> values = new ArrayList<Object>();
			for (String column : columns)
				values.add(column.equals("_id") ? row.getKey() : row.getValue().get(column));
			cursor.addRow(values);
		}
		return cursor;
	}

	@Override
	public String getType(Uri uri) {
		return (id(uri) == null ? "vnd.android.cursor.dir/" : "vnd.android.cursor.item/") + uri.getPathSegments().get(0);
	}
}
