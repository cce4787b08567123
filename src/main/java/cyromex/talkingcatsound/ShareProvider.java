/*
 * Serves the one picture the share button writes, read-only, to whichever app receives the share.
 * Every method first turns the URI into a file of the same last segment name inside folder().
 * query reports that file's name and byte length, openFile opens it for reading, and getType gives
 * one fixed type. Insert, delete and update change nothing and report nothing done.
 */
package cyromex.talkingcatsound;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Lets the app picked in the share chooser read the picture saved in the Share Image folder,
 * because since Android 7 a file URI may not be handed to another app.
 */
public class ShareProvider extends ContentProvider {

	/**
	 * A resolver routes a URI with this authority here only if the manifest registers this
	 * provider under the same authority.
	 */
	public static final Uri CONTENT_URI = Uri
			.parse("content://cyromex.talkingcatsound.share");

	/** The folder that the share button saves its picture in, and the only one served. */
	static File folder() {
		return new File(Environment.getExternalStorageDirectory().getAbsolutePath()
				+ "/Share Image/");
	}

	private File file(Uri uri) {
		// Only the file name is taken from the URI, so nothing outside the folder is served.
		return new File(folder(), new File(uri.getLastPathSegment()).getName());
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		File file = file(uri);
		MatrixCursor cursor = new MatrixCursor(new String[] {
				OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE });
		// File.length() is 0 for a missing file, so a missing picture still gives one row, with
		// size 0, rather than an error.
		cursor.addRow(new Object[] { file.getName(), file.length() });
		return cursor;
	}

	@Override
	public String getType(Uri uri) {
		// Every URI gets this type; neither the file nor its contents are checked.
		return "image/png";
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode)
			throws FileNotFoundException {
		// The file is opened read-only whatever mode the caller asks for, and a missing file
		// throws FileNotFoundException back to the caller.
		return ParcelFileDescriptor.open(file(uri),
				ParcelFileDescriptor.MODE_READ_ONLY);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		return 0;
	}
}
