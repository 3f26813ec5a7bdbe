package com.dalvolin.common;

import android.util.JsonWriter;

/**
 * 可写成 Json 的对象
 */
public interface JsonSerializable {

    /**
     * Writes this object as one Json value at the writer's current position.
     */
    void serialize(JsonWriter writer);
}
