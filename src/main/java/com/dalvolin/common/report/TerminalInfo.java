/*
 * Collects a terminal's game-entry, game-exit and error events as plain strings and writes the
 * ones set so far as one Json object. Each send call only stores its value, replacing any earlier
 * one, and nothing is written until serialize runs.
 */
package com.dalvolin.common.report;

import android.util.JsonWriter;

import com.dalvolin.common.JsonSerializable;
import com.dalvolin.common.utils.JsonHelper;

/**
 * 终端管理结构：终端上发生的进入游戏、退出游戏和错误事件，随报告一起上报
 */
public class TerminalInfo implements JsonSerializable
{
    private String enterGame;
    private String exitGame;
    private String extError;

    public void sendStart(String enterGame)
    {
        this.enterGame = enterGame;
    }

    public void sendStop(String exitGame)
    {
        this.exitGame = exitGame;
    }

    public void sendError(String extError)
    {
        this.extError = extError;
    }

    /**
     * Events not sent yet are left out.
     */
    @Override
    public void serialize(JsonWriter writer) {
        try {
            writer.beginObject();
            JsonHelper.write(writer, "enterGame", this.enterGame);
            JsonHelper.write(writer, "exitGame", this.exitGame);
            JsonHelper.write(writer, "extError", this.extError);
            writer.endObject();
        } catch (Throwable e) {
            // JsonHelper throws IOException; sneakyThrow passes it on unwrapped, since serialize
            // declares no checked exception.
            throw sneakyThrow(e);
        }
    }

    /**
     * 不经包装地重新抛出异常（包括受检异常）
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
