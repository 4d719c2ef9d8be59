package io.velradex.onpremise.agents.ftv;

import io.velradex.onpremise.agents.ftv.env.AgentSettings;
import io.velradex.onpremise.agents.ftv.env.Settings;
import org.junit.Test;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * The rules the FTV agent's path rests on.
 */
public class FtvRulesTest {

    @Test
    public void settingsLayersAnswerFrontToBackAndAReplacedLayerMovesToTheFront() {
        AgentSettings settings = new AgentSettings()
                .addFirst(new Settings("args", map("sl.labId", "fromArgs")))
                .addLast(new Settings("sys", map("sl.labId", "fromSys", "sl.appName", "shop")));
        assertEquals("fromArgs", settings.getProperty("sl.labId"));
        assertEquals("shop", settings.getProperty("sl.appName"));
        assertNull(settings.getProperty("sl.buildName"));

        // the lab's answer goes in front of every other layer; a layer of the same name is replaced
        settings.addFirst(new Settings("sys", map("sl.labId", "fromLab")));
        assertEquals(2, settings.size());
        assertEquals("fromLab", settings.getProperty("sl.labId"));
        assertNull(settings.getProperty("sl.appName"));
    }

    private static Map<String, String> map(String... keysAndValues) {
        Map<String, String> map = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }
}
