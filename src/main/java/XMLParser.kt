import android.util.Log
import java.io.StringReader
import javax.xml.parsers.DocumentBuilderFactory
import org.w3c.dom.Document
import org.w3c.dom.Element
import org.w3c.dom.Node
import org.w3c.dom.NodeList
import org.xml.sax.InputSource

class XMLParser {

    /**
     * Returns null when xml is null or parsing fails; the failure is only logged, so callers must
     * check for null rather than catch.
     */
    fun getDomElement(xml: String?): Document? {
        var doc: Document? = null
        try {
            val dbf = DocumentBuilderFactory.newInstance()
            // Refuse external entities; parsers without these features keep their defaults
            runCatching { dbf.setFeature("http://xml.org/sax/features/external-general-entities", false) }
            runCatching { dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false) }
            val db = dbf.newDocumentBuilder()
            val isource = InputSource()
            // A null xml leaves the stream unset, which makes parse throw and the method return
            // null.
            isource.characterStream = xml?.let { StringReader(it) }
            doc = db.parse(isource)
            doc.documentElement.normalize() // Normalize the XML structure
        } catch (e: Exception) {
            Log.e("XMLParser", "Error parsing XML: ${e.message}")
        }
        return doc
    }

    /**
     * Only the first direct text child counts, so text after a nested element or inside CDATA is
     * ignored; "" when none.
     */
    fun getElementValue(elem: Node?): String {
        if (elem != null && elem.hasChildNodes()) { // Ensure the element has child nodes
            var child: Node? = elem.firstChild
            while (child != null) {
                if (child.nodeType == Node.TEXT_NODE) { // Check if the child is a text node
                    return child.nodeValue.trim() // Return the value of the child node, trimmed
                }
                child = child.nextSibling // Move to the next sibling node
            }
        }
        return "" // Return an empty string if no value found
    }

    /**
     * Matches descendants at any depth, not just direct children, and uses the first in document
     * order.
     */
    fun getValue(item: Element, tagName: String): String {
        val nodeList: NodeList? = item.getElementsByTagName(tagName) // Get elements by tag name
        if (nodeList != null && nodeList.length > 0) {
            return getElementValue(nodeList.item(0)) // Return the value of the first element found
        }
        return "" // Return an empty string if no value found
    }
}
