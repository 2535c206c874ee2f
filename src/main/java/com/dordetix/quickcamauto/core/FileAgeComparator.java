/*
 * Sorts files newest first: the second file's lastModified is compared with the first's, so a file
 * changed at 2000 ms comes before one changed at 1000 ms.
 */
package com.dordetix.quickcamauto.core;

import android.content.Context;

import java.io.File;
import java.util.Comparator;

/**
 * Orders files newest first, by their last-modified time.
 */
class FileAgeComparator implements Comparator<File> {

	final Context context;

	FileAgeComparator(Context context) {
		this.context = context;
	}

	@Override
	public int compare(File first, File second) {
		return Long.compare(second.lastModified(), first.lastModified());
	}
}
