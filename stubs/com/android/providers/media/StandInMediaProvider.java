// Stand-in for the device's media provider (content://media), another program on a device, which the host lacks: below target SDK 30 the framework turns a camera intent's file:// EXTRA_OUTPUT into a media Uri through MediaStore.scanFile ("scan_file" call) before the camera app sees it. This hands out content://media/external/file/<n> for each scanned file and serves that file (open, query of its DATA path). The tests register it under the authority "media" with Robolectric.setupContentProvider.
package com.android.providers.media;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

public class StandInMediaProvider extends ContentProvider {
	private final List<String> paths = new ArrayList<String>();

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Bundle call(String method, String arg, Bundle extras) {
		Bundle out = new Bundle();
		if ("scan_file".equals(method)) {
			paths.add(arg);
			out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/file/" + paths.size()));
		}
		return out;
	}

	private File file(Uri uri) throws FileNotFoundException {
		int n = Integer.parseInt(uri.getLastPathSegment());
		if (n < 1 || n > paths.size()) {
			throw new FileNotFoundException(uri.toString());
		}
		return new File(paths.get(n - 1));
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		return ParcelFileDescriptor.open(file(uri), ParcelFileDescriptor.parseMode(mode));
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.MediaColumns.DATA });
		try {
			cursor.addRow(new Object[] { file(uri).getPath() });
		} catch (FileNotFoundException e) {
			// an unknown Uri has no row
		}
		return cursor;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	/**
	 * Nothing is added and null is returned, unlike MediaStore, which inserts a row and returns
	 * its Uri.
	 */
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
