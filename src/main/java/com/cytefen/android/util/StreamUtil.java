package com.cytefen.android.util;

import com.cytefen.android.logger.Logger;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.channels.FileChannel;

/**
 * A set of static methods that execute operations on streams, so that the functions do not
 * need to be re-written in a multitude of places.
 *
 */
public final class StreamUtil
{
	/**
	 * Closes the stream if it is not null, logging and ignoring any IOException.
	 *
	 * @return true if the stream was closed
	 */
	public static boolean closeStreamIgnoreIOException(Closeable stream)
	{
        // Returns false both for null and for a close that threw.
        boolean closed = false;
		try
		{
			if ( stream != null )
            {
                stream.close();
                closed = true;
            }

		}
		catch (IOException e)
		{
            Logger.e(e, "Ignoring exception when closing stream");

		}
        return closed;
	}

	/**
	 * Copies all bytes from the input stream to the output stream.
	 * A full disk is reported as a {@link DiskFullException}.
	 */
    public static void copyStreams(InputStream in, OutputStream out) throws IOException {
        try {


            // 16 KB buffer. Neither stream is closed here; the caller owns both.
            byte[] buffer = new byte[0x4000];

            while (true) {
                int bytesRead = in.read(buffer);

                if (bytesRead == -1) {
                    return;
                }

                out.write(buffer, 0, bytesRead);
            }
        } catch (IOException exception) {
            // A full disk is detected only by "ENOSPC" appearing in the message.
            if (exception.getMessage() != null && exception.getMessage().contains("ENOSPC"))
                throw new DiskFullException(exception);
            throw exception;
        }
    }

    public static String convertInputStreamToString(InputStream inputStream) throws IOException {
        // Decodes with the platform default charset.
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
        StringBuilder results = new StringBuilder();

        String line;
        try {
            while ((line = reader.readLine()) != null) {
                // Every line, the last one included, ends in "\n", and "\r\n" becomes "\n". An empty
                // stream gives "".
                results.append(line).append("\n");
            }
        } finally {
            // Closing the reader also closes inputStream.
            reader.close();
        }
        return results.toString();
    }

    public static void copyChannels(FileChannel inChannel, FileChannel outChannel) throws IOException  {
        // Copies from position 0 regardless of the channel's current position.
        long size = inChannel.size();
        long position = 0;
        while (position < size) {
            long transferred = inChannel.transferTo(position, size - position, outChannel);
            if (transferred <= 0) {
                break;
            }
            position += transferred;
        }

    }
}
