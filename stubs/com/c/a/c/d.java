package com.c.a.c;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the xUtils 2 RequestParams (obfuscated com.c.a.c.d): the form fields and files of a
 * multipart request, in the order they were added.
 */
public class d {

    public static class Part {
        public final String name;
        public final String value;
        public final File file;
        public final String mimeType;

        Part(String name, String value, File file, String mimeType) {
            this.name = name;
            this.value = value;
            this.file = file;
            this.mimeType = mimeType;
        }
    }

    public final List<Part> parts = new ArrayList<Part>();

    /** Adds a form field. */
    public void a(String name, String value) {
        parts.add(new Part(name, value, null, null));
    }

    /** Adds a file part with its content type. */
    public void a(String name, File file, String mimeType) {
        parts.add(new Part(name, null, file, mimeType));
    }
}
