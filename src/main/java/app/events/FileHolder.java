/*
 * Wraps a single File in a public, reassignable field.
 */
package app.events;

import java.io.File;

public class FileHolder {
    public File f;

    public FileHolder(File f) {
        this.f = f;
    }
}
