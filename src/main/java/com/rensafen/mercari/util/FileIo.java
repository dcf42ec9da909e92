/*
 * Static helpers that move bytes or chars between streams, readers and writers through a
 * 4096-element buffer, plus recursive directory copy, move and delete built on them. The string
 * readers wrap a stream in an InputStreamReader and drain it into a StringWriter through
 * copyReader. copyDirectory copies each file with copyStream, and moveDirectory chains
 * copyDirectory and deleteDirectory. The stream-based methods never close the streams they are
 * given, while the file-based methods open and close their own.
 */
package com.rensafen.mercari.util;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;

import com.rensafen.mercari.lang.Logger;

public class FileIo {

    /**
     * Decodes with the platform default charset, because no encoding is passed to the
     * InputStreamReader, and reads until the end of the stream.
     */
    public static String readToString(InputStream in) throws IOException {
        StringWriter out = new StringWriter();
        copyStreamToWriter(in, out);
        return out.toString();
    }

    /**
     * A null encoding falls back to the default charset. An unknown charset name makes
     * InputStreamReader throw UnsupportedEncodingException.
     */
    public static String readToString(InputStream in, String encoding) throws IOException {
        StringWriter out = new StringWriter();
        copyStreamToWriter(in, out, encoding);
        return out.toString();
    }

    /**
     * Returns -1 rather than a wrapped-around int when more than Integer.MAX_VALUE bytes were
     * copied, although every byte is still written. For example, a 3 GiB stream returns -1.
     */
    public static int copyStream(InputStream in, OutputStream out) throws IOException {
        long count = copyStreamLong(in, out);
        if (count > Integer.MAX_VALUE) {
            return -1;
        }
        return (int) count;
    }

    /**
     * The count is a long so that very large streams do not overflow. The method loops until read
     * returns -1 and does not flush out.
     */
    public static long copyStreamLong(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[1024 * 4];
        long count = 0;

        while (true) {
            int n = in.read(buffer);
            if (-1 == n) {
                break;
            }
            // Writes only n bytes, because the tail of the buffer can still hold data from an
            // earlier, longer read.
            out.write(buffer, 0, n);
            count += n;
        }

        return count;
    }

    public static void copyStreamToWriter(InputStream in, Writer out) throws IOException {
        copyReader(new InputStreamReader(in), out);
    }

    public static void copyStreamToWriter(InputStream in, Writer out, String encoding) throws IOException {
        if (encoding == null) {
            copyStreamToWriter(in, out);
        } else {
            copyReader(new InputStreamReader(in, encoding), out);
        }
    }

    /**
     * Applies the same -1 overflow rule as copyStream, counting chars instead of bytes.
     */
    public static int copyReader(Reader in, Writer out) throws IOException {
        long count = copyReaderLong(in, out);
        return count > Integer.MAX_VALUE ? -1 : (int) count;
    }

    public static long copyReaderLong(Reader in, Writer out) throws IOException {
        char[] buffer = new char[1024 * 4];
        long count = 0;
        // The read result is assigned and tested in the loop condition, and the count advances
        // only after each write completes.
        for (int n; ((n = in.read(buffer)) != -1); count += n) {
            out.write(buffer, 0, n);
        }
        return count;
    }

    /**
     * Swallows IOException from close so it can run in finally blocks without masking the
     * exception that is already propagating.
     */
    public static void closeQuietly(Closeable obj) {
        if (obj != null) {
            try {
                obj.close();
            } catch (IOException ignore) {
            }
        }
    }

    /**
     * Recursively copies the children of from into to, overwriting files that have the same name.
     * It throws when from cannot be listed, because listFiles returns null for a non-directory or
     * an unreadable path.
     */
    public static void copyDirectory(File from, File to) throws IOException {
        final File[] files = from.listFiles();
        if (files == null) {
            throw new IOException("Cannot list directory " + from.getAbsolutePath());
        }

        // mkdirs also creates any missing parent directories of to.
        if (!to.exists()) {
            to.mkdirs();
        }

        for (File file : files) {
            final File newFile = new File(to, file.getName());
            if (file.isDirectory()) {
                copyDirectory(file, newFile);
            } else {
                if (newFile.exists()) {
                    newFile.delete();
                }

                final FileInputStream inputStream = new FileInputStream(file);
                final FileOutputStream outputStream;
                // If the output cannot be opened, the already-open input is closed before
                // rethrowing so that it is not leaked.
                try {
                    outputStream = new FileOutputStream(newFile);
                } catch (IOException e) {
                    FileIo.closeQuietly(inputStream);
                    throw e;
                }

                try {
                    FileIo.copyStream(inputStream, outputStream);
                } finally {
                    // The nested finally makes sure the output is still closed even when closing
                    // the input throws.
                    try {
                        inputStream.close();
                    } finally {
                        outputStream.close();
                    }
                }
            }
        }
    }

    /**
     * Returns false after any IOException from the copy, and in that case first deletes what was
     * built at to. Otherwise the source is deleted and true is returned.
     */
    public static boolean moveDirectory(File from, File to) {
        try {
            copyDirectory(from, to);
            deleteDirectory(from, true);
        } catch (IOException e) {
            deleteDirectory(to, true);
            return false;
        }
        return true;
    }

    /**
     * Deletes depth-first, children before their directory, because File.delete fails on a
     * non-empty directory. When deleteThisDir is false, f is emptied but kept. Delete failures are
     * ignored. For a plain file, listFiles returns null, so only the final delete can run.
     */
    public static void deleteDirectory(File f, boolean deleteThisDir) {
        File[] files = f.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    deleteDirectory(file, true);
                } else {
                    file.delete();
                    // The check avoids building the log string when the "Common" tag is not
                    // loggable.
                    if (Logger.isLoggable("Common")) {
                        Logger.debug("Common", "delete " + file.getAbsolutePath());
                    }
                }
            }
        }
        if(deleteThisDir)
        f.delete();
    }

    /**
     * Encodes with the platform default charset. Only FileNotFoundException is declared, because
     * PrintWriter does not throw IOException on write.
     */
    public static void writeString(File file, String data) throws FileNotFoundException {
        PrintWriter writer = null;
        try {
            writer = new PrintWriter(new FileOutputStream(file));
            writer.print(data);
        } finally {
            FileIo.closeQuietly(writer);
        }
    }

    /**
     * Read the contents of a file into a String. The file is always closed.
     *
     * @param file
     *            the file to read, must not be null
     * @return the file contents, or null if the file is larger than the maximum heap size
     * @throws IOException
     *             in case of an I/O error
     */
    public static String readFileToString(File file) throws IOException {
        StringBuilder builder = new StringBuilder();
        BufferedReader reader = null;
        try {
            // This check runs inside the try, so finally runs with reader still null; closeQuietly
            // accepts null.
            if (isTooLargeForMemory(file)) {
                return null;
            }
            reader = new BufferedReader(new FileReader(file));
            // The first line is appended without a separator and every later line is prefixed with
            // '\n'. As a result, "\r\n" and "\r" become '\n' and a trailing terminator is dropped:
            // "a\r\nb\n" becomes "a\nb". An empty file yields "".
            String line = reader.readLine();
            if (line != null) {
                builder.append(line);
                line = reader.readLine();
            }

            while (line != null) {
                builder.append('\n').append(line);
                line = reader.readLine();
            }
        } finally {
            FileIo.closeQuietly(reader);
        }
        return builder.toString();
    }

    /**
     * Compares the on-disk byte length with the JVM maximum heap, ignoring memory already in use
     * and any growth from decoding to chars. A missing file has length 0, so the result is false.
     */
    public static boolean isTooLargeForMemory(File file) {
        long fileSize = file.length();
        long availableSize = Runtime.getRuntime().maxMemory();
        return fileSize > availableSize;
    }
}
