/*
 * Checks that ReportInfo serializes to JSON with only the fields it holds, and that the
 * ResultInfo, SessionInfo and SpeedConfig parsers read, skip and default fields as expected.
 * json() is the shared step that turns a report into its JSON text.
 */
package com.dalvolin.common.report;

import static org.junit.Assert.*;

import android.util.JsonWriter;

import com.dalvolin.common.remote.AppType;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.StringWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class ReportTest {

    private static String json(ReportInfo report) throws IOException {
        StringWriter out = new StringWriter();
        JsonWriter writer = new JsonWriter(out);
        report.serialize(writer);
        // Closing flushes the JsonWriter's output into the StringWriter, so it has to come before
        // toString.
        writer.close();
        return out.toString();
    }

    @Test
    public void reportInfoWritesWhatIsPresent() throws Exception {
        ReportInfo report = new ReportInfo(AppType.GAME, "ch", "3.18", "u1", 60, new TerminalInfo(),
                new FlowInfo("127.0.0.2", 5000, "127.0.0.3", 443, "tcp"));
        report.setOperator("op");
        report.sendStart("in");
        report.sendStop("out");
        report.sendError("oops");
        // AppType.GAME is written as 1. The start, stop and error strings land in terminalInfo as
        // enterGame, exitGame and extError, and the single FlowInfo becomes a one-element
        // mediaInfo array.
        assertEquals("{\"appType\":1,\"channel\":\"ch\",\"versionNum\":\"3.18\",\"userId\":\"u1\",\"operator\":\"op\","
                + "\"timeLength\":60,\"terminalInfo\":{\"enterGame\":\"in\",\"exitGame\":\"out\",\"extError\":\"oops\"},"
                + "\"mediaInfo\":[{\"srcIp\":\"127.0.0.2\",\"srcPort\":5000,\"dstIp\":\"127.0.0.3\",\"dstPort\":443,"
                + "\"protocol\":\"tcp\"}]}", json(report));
        ReportInfo bare = new ReportInfo(AppType.GAME, "ch", null, null, 0, null, null);
        bare.sendStart("in");
        // With no terminal or flow info, versionNum, operator, terminalInfo and mediaInfo are left
        // out and sendStart adds nothing. The null userId is still written as an empty string, and
        // a timeLength of 0 is still written.
        assertEquals("{\"appType\":1,\"channel\":\"ch\",\"userId\":\"\",\"timeLength\":0}", json(bare));
    }

    @Test
    public void parsers() {
        ResultInfo result = ResultInfo.parse(new ByteArrayInputStream(
                "{\"x\":[1],\"resultCode\":7,\"errorInfo\":null}".getBytes()));
        // The unknown "x" array here and the "y" object below are skipped, and a JSON null gives a
        // null field.
        assertEquals(7, result.resultCode);
        assertNull(result.errorInfo);
        SessionInfo session = SessionInfo.parseBytes(("{\"resultCode\":1,\"errorInfo\":\"e\",\"sessionId\":\"s\","
                + "\"speedingId\":\"p\",\"operator\":\"o\",\"operatorCode\":\"46001\",\"y\":{},\"vendor\":null}").getBytes());
        assertArrayEquals(new Object[] {1, "e", "s", "p", "o", "46001", null}, new Object[] {session.resultCode,
                session.errorInfo, session.sessionId, session.speedingId, session.operator, session.operatorCode,
                session.vendor});
        SpeedConfig config = SpeedConfig.parse("10,600,7,1");
        assertEquals(SpeedConfig.Mode.IVTIME, config.mode);
        // Trace: "10,600,7,1" comes back as "10,600,0,1,0,0", so the 7 is not kept and the two
        // missing trailing fields read as 0. In "x,5,,9" the non-numeric and empty fields also
        // give 0, and so does the 9.
        assertEquals("10,600,0,1,0,0", config.toConfigString());
        assertEquals("0,5,0,0,0,0", SpeedConfig.parse("x,5,,9").toConfigString());
        // An empty string yields the shared DEFAULT_CONFIG instance itself, not an equal copy.
        assertSame(SpeedConfig.DEFAULT_CONFIG, SpeedConfig.parse(""));
    }
}
