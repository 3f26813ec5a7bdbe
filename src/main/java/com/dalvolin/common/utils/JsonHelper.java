package com.dalvolin.common.utils;

import android.util.JsonReader;
import android.util.JsonToken;
import android.util.JsonWriter;

import com.dalvolin.common.JsonSerializable;

import java.io.IOException;

/**
 * Json 读写的辅助方法
 */
public final class JsonHelper {

    private JsonHelper() {
    }

    /**
     * Reads the next string value; a Json null reads as null.
     */
    public static String readString(JsonReader reader) throws IOException {
        if (reader.peek() == JsonToken.NULL) {
            reader.nextNull();
            return null;
        }
        return reader.nextString();
    }

    /**
     * Writes "name": value. A null value writes nothing; a null name writes the bare value (in an
     * array).
     */
    public static void write(JsonWriter writer, String name, String value) throws IOException {
        if (value != null) {
            if (name != null) {
                writer.name(name);
            }
            writer.value(value);
        }
    }

    /**
     * Writes "name": value as serialized by value. A null value writes nothing; a null name writes
     * the bare value (in an array).
     */
    public static void write(JsonWriter writer, String name, JsonSerializable value) throws IOException {
        if (value != null) {
            if (name != null) {
                writer.name(name);
            }
            value.serialize(writer);
        }
    }
}
