package com.pelrovia.zge;

import java.io.FileDescriptor;

/**
 * Where the engine reads a pack file: a descriptor, and the file's offset and length in it.
 */
public class AssetsFileDescriptorData
{
	public FileDescriptor FD;
	public long Offset;
	public long Length;
}
