/*
 * Turns the body of a raw Retrofit response into an object of the requested class, using one
 * shared Gson instance.
 */
package app.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;

import retrofit.client.Response;

/** Reads the JSON body of a raw Retrofit response into its container class. */
public final class ContainerParser {

    /**
     * Only fields marked with Gson's Expose annotation are filled; all other fields keep their
     * default values.
     */
    private static final Gson GSON = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();

    private ContainerParser() {
    }

    public static <T> T parse(Response response, Class<T> containerClass) {
        // The body is read as UTF-8, and try-with-resources closes the reader. I/O failures are
        // rethrown unchecked.
        try (Reader reader = new InputStreamReader(response.getBody().in(), StandardCharsets.UTF_8)) {
            return GSON.fromJson(reader, containerClass);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
