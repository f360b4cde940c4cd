// Stand-in for lesscode SerializeLess (obfuscated as core.u_2): Java serialization to a file.
package com.jayfeng.lesscode.core;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public final class u_2 {

    private u_2() {
    }

    /** $de(path): the object stored at path, or null if missing or unreadable. */
    @SuppressWarnings("unchecked")
    public static <T> T a(String path) {
        File file = new File(path);
        if (!file.isFile()) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            return (T) in.readObject();
        } catch (IOException | ClassNotFoundException | ClassCastException e) {
            q.b("deserialize " + path + " failed: " + e);
            return null;
        }
    }

    /** $se(path, obj): writes obj to path; a null obj deletes the file. */
    public static <T> void a(String path, T obj) {
        File file = new File(path);
        if (obj == null) {
            file.delete();
            return;
        }
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
            out.writeObject(obj);
        } catch (IOException e) {
            q.b("serialize " + path + " failed: " + e);
        }
    }
}
