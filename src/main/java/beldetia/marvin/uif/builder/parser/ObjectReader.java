/*
 * Builds a DOM document for a CustomizationInfo or ShortcutsInfo and serializes it to the stream
 * through an indenting identity transform. The output uses the customization and shortcuts layouts
 * that ObjectParser reads back. Null registry attributes are left out, which matches the parser
 * reading missing attributes as null. Entry items are joined with single spaces, the inverse of
 * the parser's whitespace split. Any other object is refused before anything is written.
 */
package beldetia.marvin.uif.builder.parser;

import beldetia.marvin.uif.builder.impl.action.ShortcutsInfo;
import beldetia.marvin.uif.builder.impl.config.Configuration;
import beldetia.marvin.uif.builder.impl.config.CustomizationInfo;
import beldetia.marvin.uif.shortcut.ShortcutManager;

import java.io.OutputStream;
import java.util.Iterator;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Writes customization and shortcut configuration files in the form
 * that ObjectParser reads.
 */
public final class ObjectReader {

    private ObjectReader() {
    }

    /**
     * Writes a CustomizationInfo or ShortcutsInfo as XML.
     */
    public static void write(Object object, OutputStream os)
        throws TransformerException {

        Document doc;
        try {
            doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .newDocument();
        } catch (ParserConfigurationException e) {
            // Wrapping leaves TransformerException as the method's only checked exception.
            throw new TransformerException(e);
        }

        if (object instanceof CustomizationInfo) {
            CustomizationInfo info = (CustomizationInfo)object;
            Element root = append(doc, doc, "customization");
            // A null active id leaves the attribute out, so parsing the output again yields null.
            setAttribute(root, "active", info.getActive());
            Configuration[] confs = info.getConfigurations();
            for (int i = 0; i < confs.length; i++) {
                Element registry = append(doc, root, "registry");
                setAttribute(registry, "id", confs[i].getID());
                setAttribute(registry, "parent", confs[i].getParent());
                setAttribute(registry, "name", confs[i].getDisplayName());
                for (Iterator it = confs[i].getEntries().entrySet().iterator();
                     it.hasNext();) {
                    Map.Entry entry = (Map.Entry)it.next();
                    Element e = append(doc, registry, "entry");
                    e.setAttribute("id", (String)entry.getKey());
                    // An empty items array is written as an empty string, which the parser reads
                    // back as an empty array.
                    e.setAttribute("items", String.join(" ", (String[])entry.getValue()));
                }
            }
        } else if (object instanceof ShortcutsInfo) {
            // The ShortcutsInfo table is private, so it is read by copying it into a fresh
            // manager.
            ShortcutManager manager = new ShortcutManager();
            ((ShortcutsInfo)object).installShortcuts(manager);
            Element root = append(doc, doc, "shortcuts");
            String[] actionIds = manager.getActionIDs();
            for (int i = 0; i < actionIds.length; i++) {
                Element e = append(doc, root, "shortcut");
                e.setAttribute("action", actionIds[i]);
                // KeyStroke.toString produces text that KeyStroke.getKeyStroke accepts, so the
                // parser can rebuild the same stroke.
                e.setAttribute("key", manager.getShortcut(actionIds[i]).toString());
            }
        } else {
            // The check runs before the transformer, so the stream receives nothing for an
            // unsupported object.
            throw new IllegalArgumentException("Cannot write " + object);
        }

        Transformer transformer = TransformerFactory.newInstance().newTransformer();
        transformer.setOutputProperty(OutputKeys.INDENT, "yes");
        transformer.transform(new DOMSource(doc), new StreamResult(os));
    }

    private static Element append(Document doc, Node parent, String tag) {
        // appendChild returns the appended node, so the new element can be used directly as a
        // parent for nesting.
        return (Element)parent.appendChild(doc.createElement(tag));
    }

    private static void setAttribute(Element e, String name, String value) {
        if (value != null) {
            e.setAttribute(name, value);
        }
    }

}
