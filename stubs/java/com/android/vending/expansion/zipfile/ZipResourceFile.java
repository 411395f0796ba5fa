/*
 * Starts empty and gains entries only through addPatchFile, unlike the library's reader, whose
 * constructor opens the first file; each entry's local header is read while indexing rather than
 * on first use.
 */
package com.android.vending.expansion.zipfile;

import android.content.res.AssetFileDescriptor;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the expansion zip-file library's reader: indexes the stored (uncompressed) entries
 * of zip files by name, so that each can be read in place through a descriptor on the zip file.
 */
public class ZipResourceFile
{
	private static final int END_OF_CENTRAL_DIRECTORY = 0x06054b50;
	private static final int CENTRAL_DIRECTORY_ENTRY = 0x02014b50;
	private static final int LOCAL_HEADER_SIZE = 30;
	private static final int STORED = 0;

	private static final class Entry
	{
		File zip;
		long offset;
		long length;
	}

	private final Map<String, Entry> mEntries = new HashMap<String, Entry>();

	void addPatchFile(String zipFileName) throws IOException
	{
		File zip = new File(zipFileName);
		RandomAccessFile file = new RandomAccessFile(zip, "r");
		try
		{
			ByteBuffer end = read(file, Math.max(0, file.length() - 0xFFFF - 22), (int) Math.min(file.length(), 0xFFFF + 22));
			int eocd = end.limit() - 22;
			while (eocd >= 0 && end.getInt(eocd) != END_OF_CENTRAL_DIRECTORY)
				eocd--;
			if (eocd < 0)
				throw new IOException("not a zip file: " + zipFileName);
			int count = end.getShort(eocd + 10) & 0xFFFF;
			long directorySize = end.getInt(eocd + 12) & 0xFFFFFFFFL;
			long directoryOffset = end.getInt(eocd + 16) & 0xFFFFFFFFL;
			ByteBuffer directory = read(file, directoryOffset, (int) directorySize);
			int pos = 0;
			for (int i = 0; i < count; i++)
			{
				if (directory.getInt(pos) != CENTRAL_DIRECTORY_ENTRY)
					throw new IOException("bad zip directory: " + zipFileName);
				int method = directory.getShort(pos + 10) & 0xFFFF;
				long size = directory.getInt(pos + 20) & 0xFFFFFFFFL;
				int nameLength = directory.getShort(pos + 28) & 0xFFFF;
				int extraLength = directory.getShort(pos + 30) & 0xFFFF;
				int commentLength = directory.getShort(pos + 32) & 0xFFFF;
				long localHeader = directory.getInt(pos + 42) & 0xFFFFFFFFL;
				byte[] name = new byte[nameLength];
				directory.position(pos + 46);
				directory.get(name);
				if (method == STORED)
				{
					ByteBuffer local = read(file, localHeader, LOCAL_HEADER_SIZE);
					Entry entry = new Entry();
					entry.zip = zip;
					entry.offset = localHeader + LOCAL_HEADER_SIZE + (local.getShort(26) & 0xFFFF) + (local.getShort(28) & 0xFFFF);
					entry.length = size;
					mEntries.put(new String(name, "UTF-8"), entry);
				}
				pos += 46 + nameLength + extraLength + commentLength;
			}
		}
		finally
		{
			file.close();
		}
	}

	private static ByteBuffer read(RandomAccessFile file, long offset, int length) throws IOException
	{
		byte[] bytes = new byte[length];
		file.seek(offset);
		file.readFully(bytes);
		return ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
	}

	public AssetFileDescriptor getAssetFileDescriptor(String assetPath)
	{
		Entry entry = mEntries.get(assetPath);
		if (entry == null)
			return null;
		try
		{
			ParcelFileDescriptor pfd = ParcelFileDescriptor.open(entry.zip, ParcelFileDescriptor.MODE_READ_ONLY);
			return new AssetFileDescriptor(pfd, entry.offset, entry.length);
		}
		catch (IOException e)
		{
			e.printStackTrace();
			return null;
		}
	}
}
