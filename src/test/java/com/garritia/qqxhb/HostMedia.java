/*
 * Serves the media content provider registered under MediaStore's authority in tests. Each row is
 * only a file path, kept in a list, and a row's id is its one-based position in that list. add and
 * call both go through insert, so a row made by a test and one asked for through call are numbered
 * the same way. file and query read a row back by its id. All state is the files list of the one
 * instance that install creates.
 */
package com.garritia.qqxhb;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;

/**
 * The host's media store, for the forms that take photos: the gallery's rows, each the file in
 * its DATA column, and the media scanner, which adds a row for the file a camera is to write (the
 * camera is then given that row's content:// address, since the app targets an SDK below 30).
 */
public class HostMedia extends ContentProvider {

	/**
	 * Row n's file is at index n-1; delete removes nothing, so an id keeps pointing at the same
	 * file.
	 */
	private final List<String> files = new ArrayList<String>();

	/** Puts the host's media store in place. */
	static HostMedia install() {
		return Robolectric.buildContentProvider(HostMedia.class).create(MediaStore.AUTHORITY).get();
	}

	/** Adds a row for the file, as the gallery or the scanner would. */
	Uri add(String file) {
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.DATA, file);
		return insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
	}

	/** The file of a row. */
	String file(Uri row) {
		// Ids start at 1, so id 1 maps to index 0; an id of 0 or one past the list size throws
		// IndexOutOfBoundsException.
		return files.get((int) ContentUris.parseId(row) - 1);
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		files.add(values.getAsString(MediaStore.Images.Media.DATA));
		// The new id is the list size after the add: the first insert gets id 1, the second id 2.
		return ContentUris.withAppendedId(uri, files.size());
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
		cursor.addRow(new Object[] { file(uri) });
		return cursor;
	}

	@Override
	public Bundle call(String method, String arg, Bundle extras) {
		Bundle out = new Bundle();
		// The arg is taken as the file path whatever the method name, and the new row's address
		// goes back under EXTRA_STREAM.
		out.putParcelable(Intent.EXTRA_STREAM, add(arg));
		return out;
	}

	@Override
	public String getType(Uri uri) {
		return "image/*";
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		// Nothing is ever removed, which keeps the index-by-id mapping that file relies on.
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
