/*
 * Stand-in for the APK expansion zip library (not served): reads the expansion file with
 * java.util.zip. Only the members that the game calls.
 */
package com.android.vending.expansion.zipfile;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipResourceFile {

	public static final class ZipEntryRO {
		public final String mFileName;

		ZipEntryRO(String fileName) {
			mFileName = fileName;
		}
	}

	private final ZipFile mZip;

	public ZipResourceFile(String zipFileName) throws IOException {
		mZip = new ZipFile(zipFileName);
	}

	public ZipEntryRO[] getAllEntries() {
		List<ZipEntryRO> entries = new ArrayList<ZipEntryRO>();
		for (Enumeration<? extends ZipEntry> e = mZip.entries(); e.hasMoreElements();)
			entries.add(new ZipEntryRO(e.nextElement().getName()));
		return entries.toArray(new ZipEntryRO[0]);
	}

	/**
	 * The entry's bytes, or null when there is no such entry. As with the expansion file's
	 * uncompressed entries, available() gives the bytes left to read.
	 */
	public InputStream getInputStream(String assetPath) throws IOException {
		ZipEntry entry = mZip.getEntry(assetPath);
		if (entry == null)
			return null;
		try (InputStream in = mZip.getInputStream(entry)) {
			return new ByteArrayInputStream(in.readAllBytes());
		}
	}
}
