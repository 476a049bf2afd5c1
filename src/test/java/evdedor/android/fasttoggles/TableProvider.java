/*
 * In-memory content provider for tests. Rows live in a static map keyed by URI path and are filled
 * either directly through add or through insert. query turns the rows of one path into a
 * MatrixCursor with the projection's columns. Selection, arguments and sort order are ignored, and
 * update and delete change nothing.
 */
package evdedor.android.fasttoggles;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Test helper: a content provider of in-memory tables, keyed by URI path. A query gives the rows
 * of its path with the asked columns (absent ones null); an insert adds a row.
 */
public class TableProvider extends ContentProvider {

	/**
	 * Static, so it outlives provider instances and tests; call clear() before a test fills it.
	 */
	public static final Map<String, List<Map<String, Object>>> tables = new HashMap<String, List<Map<String, Object>>>();

	public static void clear() {
		tables.clear();
	}

	/**
	 * Arguments are read as name, value pairs: add(uri, "a", 1, "b", "x") stores the row {a=1,
	 * b=x}. An odd count throws ArrayIndexOutOfBoundsException when it reaches the last name.
	 */
	public static void add(Uri uri, Object... columnsAndValues) {
		Map<String, Object> row = new HashMap<String, Object>();
		for (int i = 0; i < columnsAndValues.length; i += 2)
			row.put((String) columnsAndValues[i], columnsAndValues[i + 1]);
		rows(uri).add(row);
	}

	/**
	 * An unseen path gets an empty table that is stored at once, so even a read registers the
	 * path.
	 */
	public static List<Map<String, Object>> rows(Uri uri) {
		List<Map<String, Object>> rows = tables.get(uri.getPath());
		if (rows == null) {
			rows = new ArrayList<Map<String, Object>>();
			tables.put(uri.getPath(), rows);
		}
		return rows;
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
		// The projection must not be null, since its length sizes every row; a column that a row
		// lacks comes out as null.
		MatrixCursor cursor = new MatrixCursor(projection);
		for (Map<String, Object> row : rows(uri)) {
			Object[] values = new Object[projection.length];
			for (int i = 0; i < projection.length; i++)
				values[i] = row.get(projection[i]);
			cursor.addRow(values);
		}
		return cursor;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		Map<String, Object> row = new HashMap<String, Object>();
		for (String key : values.keySet())
			row.put(key, values.get(key));
		rows(uri).add(row);
		// Returns the URI with the new row count appended, so the third insert on a path gives
		// .../3.
		return Uri.withAppendedPath(uri, String.valueOf(rows(uri).size()));
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return 0;
	}
}
