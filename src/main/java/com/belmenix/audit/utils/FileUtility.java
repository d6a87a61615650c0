package com.belmenix.audit.utils;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileUtility {

    /**
     * Read the given stream to its end and close it.
     *
     * @param inputStream
     * @return The bytes read from the stream.
     */
    public static byte[] getBytesFromStream(InputStream inputStream) throws IOException {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

        final int BUFFER_SIZE = 1024;
        byte[] buffer = new byte[BUFFER_SIZE];
        int length;

        try {
            // A read may return fewer than 1024 bytes, so only the first length bytes are copied;
            // -1 marks the end.
            while ((length = inputStream.read(buffer, 0, BUFFER_SIZE)) != -1) {
                byteArrayOutputStream.write(buffer, 0, length);
            }
        } finally {
            // Closed even when a read throws; the caller never gets the stream back open.
            inputStream.close();
        }

        return byteArrayOutputStream.toByteArray();
    }

    /**
     * Write the given bytes to the file at the given path, replacing what it held.
     *
     * @param bytes
     * @param path
     */
    public static void saveBytesToFile(byte[] bytes, String path) throws IOException {
        // Creates the file or truncates an existing one; a missing parent directory throws.
        FileOutputStream fos = new FileOutputStream(path);
        try {
            fos.write(bytes);
        } finally {
            // Closed even when the write throws.
            fos.close();
        }
    }
}
