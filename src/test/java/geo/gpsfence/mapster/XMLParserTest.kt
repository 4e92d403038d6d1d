/*
 * Checks that XMLParser parses a KML string into a DOM document and reads an element's text with
 * surrounding spaces trimmed, so " Field " comes back as "Field". It also checks that an absent
 * tag reads as "" and that text which is not XML gives null.
 */
package geo.gpsfence.mapster

import XMLParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class XMLParserTest {
    @Test
    fun readsValuesAndRefusesNonXml() {
        val parser = XMLParser()
        val doc = parser.getDomElement("<kml><Placemark><name> Field </name><LineString><coordinates>1,2,0</coordinates></LineString></Placemark></kml>")!!
        assertEquals("Field", parser.getValue(doc.documentElement, "name"))
        assertEquals("1,2,0", parser.getValue(doc.documentElement, "coordinates"))
        assertEquals("", parser.getValue(doc.documentElement, "Polygon"))
        assertNull(parser.getDomElement("this is not xml"))
    }
}
