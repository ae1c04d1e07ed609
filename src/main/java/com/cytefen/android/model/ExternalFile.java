/*
 * Wraps a content or file URI chosen for upload and works out its name, MIME type, size and, where
 * possible, a readable filesystem path. m_state tracks progress: 0 before resolve, 1 once the
 * metadata is known but no path is readable, and 2 once a path exists, either directly or through
 * a local copy made by obtainFile. Calls must go in order: setContentResolver before resolve,
 * resolve before the getters, and resolve plus obtainFile before createStream or getFilePath. The
 * getters throw IllegalStateException when this order is broken. Parceling keeps the resolved
 * metadata but not the resolver or the local copy.
 */
package com.cytefen.android.model;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.system.ErrnoException;
import android.system.Os;
import android.system.StructStat;
import android.webkit.MimeTypeMap;

import com.cytefen.android.util.Assume;
import com.cytefen.android.util.CursorUtils;
import com.cytefen.android.util.StreamUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

@SuppressWarnings("squid:S1319")
public final class ExternalFile implements Parcelable, UploadStreamProvider {
	public final Uri m_contentUri;
	public int m_state;
	/**
	 * -1 means unknown; resolve throws if the size is still -1 at the end.
	 */
	public long m_fileSize;
	public String m_mimeType;
	public String m_fileName;
	public String m_resolvedPath;
	/**
	 * Not parceled, so an instance recreated from a Parcel needs it set again before obtainFile
	 * can copy content.
	 */
	public ContentResolver m_resolver;
	public LocalCopy m_localCopy;
	
	public ExternalFile(Uri contentUri) {
		m_contentUri = contentUri;
		m_fileSize = -1L;
		m_state = 0;
	}
	
	public void setContentResolver(ContentResolver resolver) {
		m_resolver = resolver;
	}
	
	/**
	 * Does nothing once resolved. For content URIs the MIME type comes from the resolver, and for
	 * others from the URL's extension. Unless the scheme is file, the provider is then queried for
	 * name, path and size, with the URI's last segment and path as fallbacks.
	 * validateAccessAndCheckSize then confirms the content can be opened and fills in the size,
	 * dropping the path if it does not lead to the same file.
	 */
	public void resolve(final boolean forceLocalCopy) throws IOException {
		if(m_state >= 1) {
			return;
		}

		String scheme = m_contentUri.getScheme();
		if (ContentResolver.SCHEME_CONTENT.equals(m_contentUri.getScheme())) {
			m_mimeType = m_resolver.getType(m_contentUri);
		}
		else {
			final String extension = MimeTypeMap.getFileExtensionFromUrl(m_contentUri.toString());
			if(extension == null || extension.isEmpty()) {
				m_mimeType = null;
			}
			else {
				// Lower-cased so that an extension such as "PDF" is looked up as "pdf".
				m_mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
			}
		}
		// A file URI has no provider to query; its name and path come from the URI itself below.
		if(!ContentResolver.SCHEME_FILE.equals(scheme)) {
			resolveDataFromCursor(m_resolver, forceLocalCopy);
		}
		
		if(m_fileName == null) {
			m_fileName = m_contentUri.getLastPathSegment();
		}
		
		if(m_resolvedPath == null) {
			m_resolvedPath = m_contentUri.getPath();
		}
		
		validateAccessAndCheckSize(m_resolver);
		if(m_fileSize == -1L) {
			throw new IOException("unable to calculate size of content URI: " + m_contentUri);
		}
		
		// A path that survived validation can be read directly, so no local copy is needed and the
		// state goes straight to 2.
		m_state = (m_resolvedPath != null) ? 2 : 1;
	}
	
	@Override
	public void obtainFile(LocalCopyPolicy localFilePolicy) throws IOException {
		if(m_state < 1) {
			throw new IllegalStateException("resolve() not called or failed");
		}
		if(m_state >= 2) {
			return;
		}
		
		if(m_resolvedPath == null) {
			m_localCopy = new LocalCopy(m_resolver, m_contentUri, localFilePolicy);
		}
		
		// Set only after the copy succeeds; a failed copy throws first and leaves the state at 1,
		// so obtainFile can be called again.
		m_state = 2;
	}
	
	public void setFileName(String fileName) {
		m_fileName = fileName;
	}

	@Override
	public String getFileName() {
		if(m_state < 1) {
			throw new IllegalStateException("resolve() not called or failed");
		}
		
		return m_fileName;
	}
	
	@Override
	public InputStream createStream() throws IOException {
		if(m_state < 1) {
			throw new IllegalStateException("resolve() not called or failed");
		}
		if(m_state < 2) {
			throw new IllegalStateException("obtainFile() not called or failed");
		}
		
		String path = (m_resolvedPath != null) ? m_resolvedPath : m_localCopy.getFile().getPath();
		return new FileInputStream(path);
	}
	
	@Override
	public long getSize() {
		if(m_state < 1) {
			throw new IllegalStateException("resolve() not called or failed");
		}
		
		return m_fileSize;
	}
	
	@Override
	public String getMimeType() {
		if(m_state < 1) {
			throw new IllegalStateException("resolve() not called or failed");
		}

		return m_mimeType == null ? "*/*" : m_mimeType;
	}
	
	public String getFilePath() {
		if(m_state < 1) {
			throw new IllegalStateException("resolve() not called or failed");
		}
		if(m_state < 2) {
			throw new IllegalStateException("obtainFile() not called or failed");
		}
		
		return (m_resolvedPath != null) ? m_resolvedPath : m_localCopy.getFile().getPath();
	}
	
	public int describeContents() {
		return 0;
	}
	
	/**
	 * A flag byte tells the reader whether the metadata fields follow; an unresolved instance
	 * writes only its URI.
	 */
	public void writeToParcel(Parcel out, int flags) {
		out.writeParcelable(m_contentUri, flags);

		boolean isResolved = m_state >= 1;
		out.writeByte(isResolved ? (byte) 1 : (byte) 0);
		if(isResolved) {
			out.writeString(m_mimeType);
			out.writeString(m_fileName);
			out.writeString(m_resolvedPath);
			out.writeLong(m_fileSize);
		}
	}
	
	public static final Creator<ExternalFile> CREATOR = new Creator<ExternalFile>() {
		public ExternalFile createFromParcel(Parcel in) {
			return new ExternalFile(in);
		}

		public ExternalFile[] newArray(int size) {
			return new ExternalFile[size];
		}
	};

	public ExternalFile(Parcel in) {
		m_contentUri = in.readParcelable(null);

		byte flags = in.readByte();
		if(flags == 1) {
			m_mimeType = in.readString();
			m_fileName = in.readString();
			m_resolvedPath = in.readString();
			m_fileSize = in.readLong();
			// Rebuilds the state from whether a path was saved, as resolve does. A local copy is
			// not carried over, so state 1 needs obtainFile again.
			m_state = (m_resolvedPath != null) ? 2 : 1;
		}
		else {
			m_fileSize = -1L;
			m_state = 0;
		}
	}
	
	/**
	 * Reads one row from the provider. The data column gives a direct path only when no local copy
	 * is forced, and the display name and size columns are read when present.
	 */
	public final void resolveDataFromCursor(final ContentResolver resolver, final boolean forceLocalCopy) {
		CursorData cursorData = CursorUtils.singleItemQuery(new CursorUtils.SingleItemQueryExecutor<CursorData>() {
			@Override
			public Cursor query() {
				return resolver.query(m_contentUri, null, null, null, null);
			}

			@Override
			public CursorData processResult(Cursor cursor) {

				CursorData cursorData = new CursorData();
				if(!forceLocalCopy) {
					int pathC = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
					if(pathC >= 0) {
						String dataStr = cursor.getString(pathC);
						if(dataStr != null) {
							cursorData.path = dataStr.startsWith("file://") ? dataStr.substring("file://".length()) : dataStr;
						}
					}
				}

				int nameC = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
				if(nameC >= 0) {
					cursorData.displayName = cursor.getString(nameC);
				}

				int sizeC = cursor.getColumnIndex(OpenableColumns.SIZE);
				if(sizeC >= 0) {
					cursorData.size = cursor.getLong(sizeC);
				}

				return cursorData;
			}
		});

		if(cursorData != null) {
			if(cursorData.displayName != null) {
				m_fileName = cursorData.displayName;
			}
			if(cursorData.path != null) {
				m_resolvedPath = cursorData.path;
				if(m_fileName == null) {
					// Falls back to the name after the last separator, so "/sdcard/a.pdf" gives
					// "a.pdf". With no separator the index is -1 and the whole path is kept.
					int e = cursorData.path.lastIndexOf(File.separator);
					m_fileName = cursorData.path.substring(e + 1);
				}
			}
			// Copied even when the size column was absent, leaving -1 for
			// validateAccessAndCheckSize to fill in.
			m_fileSize = cursorData.size;
		}
	}
	
	/**
	 * Keeps the path only if it is a regular file that is the very file the URI opens, and then
	 * takes its length. Otherwise the path is cleared and the size comes from the descriptor's
	 * stat size when that is known. The content is then opened as a stream to prove it can be
	 * read.
	 */
	public final void validateAccessAndCheckSize(ContentResolver resolver) throws IOException {
		if(m_resolvedPath != null) {
			File file = new File(m_resolvedPath);
			if(file.isFile() && isFileBehindContentUri(resolver, file)) {
				try {
					RandomAccessFile raf = new RandomAccessFile(file, "r");

					try {
						m_fileSize = raf.length();
					} finally {
						StreamUtil.closeStreamIgnoreIOException(raf);
					}

					return;
				} catch(IOException ignored) {
					;
				}
			}
		}

		m_resolvedPath = null;
		ParcelFileDescriptor pfd;
		try {
			pfd = resolver.openFileDescriptor(m_contentUri, "r");
		} catch(FileNotFoundException e) {
			pfd = null;
		}
		if(pfd != null) {
			try {
				// getStatSize returns -1 when the size is unknown, and in that case the size from
				// the cursor is kept.
				if(pfd.getStatSize() > -1L) {
					m_fileSize = pfd.getStatSize();
				}
			} finally {
				try {
					pfd.close();
				} catch(IOException ignored) {
				}
			}
		}

		// Throws if the provider gives no stream; the stream is opened only to test access and is
		// closed at once.
		InputStream stream = resolver.openInputStream(m_contentUri);
		if(stream == null) {
			throw new IOException("Null stream opening content " + m_contentUri);
		}
		StreamUtil.closeStreamIgnoreIOException(stream);
	}

	/**
	 * Compares the device and inode of the descriptor the URI opens with those of the named file,
	 * so a provider's path is used only when it points at the same file. Any error counts as a
	 * mismatch.
	 */
	private boolean isFileBehindContentUri(ContentResolver resolver, File file) {
		ParcelFileDescriptor pfd = null;
		try {
			pfd = resolver.openFileDescriptor(m_contentUri, "r");
			if(pfd == null) {
				return false;
			}
			StructStat opened = Os.fstat(pfd.getFileDescriptor());
			StructStat named = Os.stat(file.getPath());
			return opened.st_dev == named.st_dev && opened.st_ino == named.st_ino;
		} catch(IOException | ErrnoException | SecurityException e) {
			return false;
		} finally {
			if(pfd != null) {
				try {
					pfd.close();
				} catch(IOException ignored) {
				}
			}
		}
	}
	
	/**
	 * The size stays -1 when the provider has no size column.
	 */
	public static final class CursorData {
		public String path;
		public String displayName;
		public long size;
		
		public CursorData() {
			size = -1L;
		}
	}
	
	public static final class LocalCopy {
		/**
		 * Non-null only when this copy created the default policy; holding it keeps that policy,
		 * and so its temporary file, reachable for as long as the copy.
		 */
		public final DefaultLocalCopyPolicy m_defaultLocalCopyPolicy;
		public File m_file;
		
		public LocalCopy(ContentResolver resolver, Uri contentUri, LocalCopyPolicy localFilePolicy) throws IOException {
			if(localFilePolicy == null) {
				m_defaultLocalCopyPolicy = new DefaultLocalCopyPolicy();
				localFilePolicy = m_defaultLocalCopyPolicy;
			}
			else {
				m_defaultLocalCopyPolicy = null;
			}
			
			m_file = localFilePolicy.createLocalCopyFile();
			InputStream in = null;
			FileOutputStream fos = null;

			try {
				in = resolver.openInputStream(contentUri);
				fos = new FileOutputStream(m_file);
				StreamUtil.copyStreams(Assume.notNull(in), fos);
			}
			catch(IOException e) {
				Assume.resultDoesntMatter(m_file.delete());
				m_file = null;
				throw e;
			}
			finally {
				StreamUtil.closeStreamIgnoreIOException(in);
				StreamUtil.closeStreamIgnoreIOException(fos);
			}
		}
		
		public File getFile() {
			return m_file;
		}
	}
	
	public static final class DefaultLocalCopyPolicy implements LocalCopyPolicy {
		public File m_tempFile;
		
		public File createLocalCopyFile() throws IOException {
			// The suffix has no dot, so the default temp directory gets names made of "upload", a
			// generated number and "tmp".
			m_tempFile = File.createTempFile("upload", "tmp");
			return m_tempFile;
		}

		@Override @SuppressWarnings("deprecation")
		public void finalize() throws Throwable {
			try {
				if(m_tempFile != null) {
					Assume.resultDoesntMatter(m_tempFile.delete());
					m_tempFile = null;
				}
			} finally {
				super.finalize();
			}
		}
	}
}
