/*
 * Converts between Serializable objects and single-line Base64 text. serialize writes Java
 * serialization bytes and encodes them without line breaks, and deserialize decodes them with the
 * same flag and reads one object back.
 */
package dk.norvovia.util;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Turns a Serializable into a Base64 string that SharedPreferences and Intent extras can hold,
 * and back. Anything that is not such a string throws IOException, so callers keep their default.
 */
public class ObjectSerializer {

    public static String serialize(Serializable obj) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bytes);
        out.writeObject(obj);
        // Closing flushes the object stream's buffer, so the bytes may be read only after this.
        out.close();
        return Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
    }

    public static Object deserialize(String str) throws IOException {
        try {
            return new ObjectInputStream(new ByteArrayInputStream(Base64.decode(str, Base64.NO_WRAP))).readObject();
        } catch (IllegalArgumentException | ClassNotFoundException e) {
            throw new IOException(e);
        }
    }
}
