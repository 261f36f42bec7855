// Stand-in, under Robolectric, for Android's media store (authority "media"), which Robolectric
// lacks. Each scanned file gets a row (_id, artist, title, album, album_id); each folder is one
// album, and an album's art (content://media/external/audio/albumart/ID) is an image file
// (.jpg or .png) in its folder.
package host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

public class MediaStoreProvider extends ContentProvider {
	private final List<File> files = new ArrayList<>();
	private final List<File> albums = new ArrayList<>();

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		File file = new File(values.getAsString(MediaStore.MediaColumns.DATA));
		files.add(file);
		if (!albums.contains(file.getParentFile())) {
			albums.add(file.getParentFile());
		}
		return ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, files.size());
	}

	/**
	 * Only the id at the end of the uri picks the row and selection and sort order are ignored,
	 * unlike the phone's media store, which filters and sorts by them.
	 */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		MatrixCursor cursor = new MatrixCursor(projection);
		long id = ContentUris.parseId(uri);
		if (id < 1 || id > files.size()) {
			return cursor;
		}
		File file = files.get((int) id - 1);
		Object[] row = new Object[projection.length];
		for (int i = 0; i < projection.length; i++) {
			switch (projection[i]) {
				case "_id": row[i] = id; break;
				case "artist": row[i] = MediaStore.UNKNOWN_STRING; break;
				case "title": row[i] = file.getName().replaceFirst("\\.[^.]*$", ""); break;
				case "album": row[i] = file.getParentFile().getName(); break;
				case "album_id": row[i] = albums.indexOf(file.getParentFile()) + 1; break;
				default: row[i] = null;
			}
		}
		cursor.addRow(row);
		return cursor;
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		long albumId = ContentUris.parseId(uri);
		if (uri.getPath().startsWith("/external/audio/albumart/") && albumId >= 1
				&& albumId <= albums.size()) {
			File[] images = albums.get((int) albumId - 1).listFiles(
					(dir, name) -> name.endsWith(".jpg") || name.endsWith(".png"));
			if (images != null && images.length > 0) {
				return ParcelFileDescriptor.open(images[0], ParcelFileDescriptor.MODE_READ_ONLY);
			}
		}
		throw new FileNotFoundException("no album art for " + uri);
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	/**
	 * Changes nothing and reports zero rows, unlike the phone's media store, which deletes
	 * matching rows.
	 */
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
