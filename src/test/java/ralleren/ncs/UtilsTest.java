/*
 * Checks Utils' fallback parsers, its tag extraction, XML-to-map conversion in both directions,
 * and the hotspot WifiConfiguration it builds from the VehicleID preference. Robolectric supplies
 * the Android classes that setWiFiConfig uses.
 */
package ralleren.ncs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.net.wifi.WifiConfiguration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UtilsTest {

    @Test
    public void parsersFallBackToTheDefaultAndRoundingGoesDown() {
        // "x7" does not parse, so the default 7 comes back. "yes" gives false even though the
        // default is true.
        assertEquals(7, Utils.tryParseInt("x7", 7));
        assertEquals(-3, Utils.tryParseInt("-3", 0));
        assertEquals(1.5, Utils.tryParseDouble(null, 1.5), 0);
        assertEquals(2.25F, Utils.tryParseFloat("2.25", 0), 0);
        assertFalse(Utils.tryParseBoolean("yes", true));
        // 2.999 is cut to 2.99, not rounded to 3.00.
        assertEquals(2.99F, Utils.roundDownDecimalFormatter(2.999F), 0);
        assertEquals("5", Utils.getDataBetweenTags("<r><a>5</a></r>", "<a>", "</a>"));
        // With no closing tag, the result is an empty string.
        assertEquals("", Utils.getDataBetweenTags("<a>5", "<a>", "</a>"));
    }

    @Test
    public void xmlMapReadsTheDirectChildrenAndWritesThemBack() {
        // Only top-level elements become keys, so the map has 2 keys. b takes its nested text "2",
        // and the second a overwrites the first, leaving "3".
        HashMap<?, ?> map = Utils.xmlToMap("<a>1</a><b><c>2</c></b><a>3</a>");
        assertEquals(2, map.size());
        assertEquals("3", map.get("a"));
        assertEquals("2", map.get("b"));
        Map<String, String> back = new LinkedHashMap<>();
        back.put("Trip", "7");
        back.put("State", "IRTPU");
        // LinkedHashMap keeps insertion order, which fixes the order of the expected tags.
        assertEquals("<Trip>7</Trip><State>IRTPU</State>", Utils.mapToXml(back));
    }

    @Test
    public void xmlMapKeepsAmpersandsAndBracketsAndGivesNoValuesForTextThatDoesNotParse() {
        Map<String, String> map = new LinkedHashMap<>();
        map.put("Name", "Smith & Sons <Cabs>");
        // The ampersand and brackets survive the round trip through mapToXml and back unchanged.
        // Raw text containing an unescaped & does not parse and yields an empty map.
        assertEquals("Smith & Sons <Cabs>", Utils.xmlToMap(Utils.mapToXml(map)).get("Name"));
        assertTrue(Utils.xmlToMap("<Name>Smith & Sons</Name>").isEmpty());
    }

    @Test
    public void hotspotKeyIsNotMadeFromTheNetworkNameAndStaysTheSame() {
        // The VehicleID written here becomes the SSID. The key must differ from "vehicle" plus
        // that ID, have at least 8 characters, and be the same on a second call.
        AVL_Service.pref.edit().putString("VehicleID", "8123").apply();
        WifiConfiguration config = Utils.setWiFiConfig();
        assertEquals("8123", config.SSID);
        assertNotEquals("vehicle8123", config.preSharedKey);
        assertTrue(config.preSharedKey.length() >= 8);
        assertEquals(config.preSharedKey, Utils.setWiFiConfig().preSharedKey);
    }
}
