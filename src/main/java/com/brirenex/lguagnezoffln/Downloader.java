/*
 * Streams an HTTP response body to disk in listener-sized chunks, after rejecting non-2xx codes
 * and listed MIME types. Progress goes to the listener after each chunk, and a true answer stops
 * the download. Every exit disconnects, and the part file is removed unless the final rename
 * succeeded.
 */
package com.brirenex.lguagnezoffln;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collection;
import java.util.Locale;

/**
 * Downloads a URI to a file over HttpURLConnection. The data goes to "<file>.part" first and
 * takes the file's name only once complete, so a failed or cancelled download never stands as
 * a finished file.
 */
public final class Downloader
{
    public interface ProgressListener
    {
        // bytes read between two onProgress calls
        int getBufferSize ();

        // answers true to cancel the download
        boolean onProgress (long progressBytes);

        void setTotalBytes (long totalBytes);
    }

    private Downloader ()
    {
    }

    public static void download (String fromUri, File toFile, String acceptHeader,
                                 Collection<String> unacceptableMime, ProgressListener listener)
            throws IOException
    {
        // openConnection does not connect yet; getResponseCode does, so the Accept header must be
        // set before that call.
        HttpURLConnection connection = (HttpURLConnection)new URL(fromUri).openConnection();
        File partFile = new File(toFile.getPath() + ".part");
        boolean complete = false;
        try
        {
            if (acceptHeader != null)
                connection.setRequestProperty("Accept", acceptHeader);

            int code = connection.getResponseCode();
            // Only 2xx passes: for example 304 or 404 throws here, before any file is created.
            if (code < 200 || code >= 300)
                throw new IOException("HTTP " + code + " " + connection.getResponseMessage() + ": " + fromUri);

            // the MIME type without parameters, e.g. "text/html" of "text/html; charset=utf-8"
            String type = connection.getContentType();
            if (type != null && unacceptableMime != null)
            {
                // "Text/HTML; charset=UTF-8" becomes "text/html"; Locale.ROOT keeps lower-casing
                // independent of the device locale, so entries in unacceptableMime must be lower
                // case.
                type = type.split(";")[0].trim().toLowerCase(Locale.ROOT);
                if (unacceptableMime.contains(type))
                    throw new IOException("Unacceptable MIME type " + type + ": " + fromUri);
            }

            // getContentLength gives -1 when the server sends no length, and that value is passed
            // on unchanged.
            listener.setTotalBytes(connection.getContentLength());
            // The listener decides the buffer size; a size of 0 makes fill return 0 at once, so an
            // empty file would be renamed into place.
            byte[] buffer = new byte[listener.getBufferSize()];
            long progress = 0;
            try (InputStream in = connection.getInputStream();
                 OutputStream out = new FileOutputStream(partFile))
            {
                int count;
                // With a non-empty buffer, fill returns 0 only at end of stream; the last chunk
                // may be shorter than the buffer.
                while ((count = fill(in, buffer)) > 0)
                {
                    out.write(buffer, 0, count);
                    progress += count;
                    // Cancelling returns without an exception; complete stays false, so the
                    // finally block deletes the part file after the streams close.
                    if (listener.onProgress(progress))
                        return;
                }
            }
            // renameTo reports failure by returning false, hence the explicit exception.
            if (!partFile.renameTo(toFile))
                throw new IOException("Unable to write " + toFile);
            complete = true;
        }
        finally
        {
            connection.disconnect();
            if (!complete)
                partFile.delete();
        }
    }

    // Reads until the buffer is full or the stream ends; answers the number of bytes read.
    private static int fill (InputStream in, byte[] buffer) throws IOException
    {
        int total = 0;
        int count;
        // read returns -1 at end of stream. Example: an 8,192-byte buffer filled by reads of 1,000
        // then 7,192 bytes gives one return of 8,192.
        while (total < buffer.length && (count = in.read(buffer, total, buffer.length - total)) >= 0)
            total += count;
        return total;
    }
}
