/*
 * Parses one XML stream into a DOM and dispatches on the root element's tag to build the matching
 * definition object. A module becomes a Module holding every registry and the action set; actions,
 * registry and customization become an ActionSet, a Configuration or a CustomizationInfo.
 * Shortcuts become a ShortcutsInfo filled from a temporary ShortcutManager. Every attribute read
 * goes through attribute, which trims the value and turns an empty one into null; display names
 * also go through name, which localizes them.
 */
package beldetia.marvin.uif.builder.parser;

import beldetia.marvin.uif.builder.impl.action.ActionSet;
import beldetia.marvin.uif.builder.impl.action.Module;
import beldetia.marvin.uif.builder.impl.action.ShortcutsInfo;
import beldetia.marvin.uif.builder.impl.config.Configuration;
import beldetia.marvin.uif.builder.impl.config.CustomizationInfo;
import beldetia.marvin.uif.shortcut.ShortcutManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.ResourceBundle;

import javax.swing.KeyStroke;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Reads the XML definition files: a module, an action set, a registry,
 * a customization or a shortcut configuration, after its root element.
 */
public final class ObjectParser {

    private ObjectParser() {
    }

    /**
     * Parses the stream.
     *
     * @param is the XML stream.
     * @param resources localizes the name attributes, or null.
     * @return a Module, ActionSet, Configuration, CustomizationInfo or
     *  ShortcutsInfo.
     * @throws SAXException on malformed XML or an unknown root element.
     */
    public static Object parse(InputStream is, ResourceBundle resources)
        throws SAXException, IOException {

        Element root;
        try {
            root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(is).getDocumentElement();
        } catch (ParserConfigurationException e) {
            // Wrapping the parser configuration failure means callers only handle SAXException and
            // IOException.
            throw new SAXException(e);
        }

        String tag = root.getTagName();
        if (tag.equals("module")) {
            // getElementsByTagName searches all descendants, not only direct children, so registry
            // elements at any depth are taken, in document order.
            NodeList list = root.getElementsByTagName("registry");
            Configuration[] confs = new Configuration[list.getLength()];
            for (int i = 0; i < confs.length; i++) {
                confs[i] = parseRegistry((Element)list.item(i), resources);
            }
            // parseActions likewise collects every action element under the module, including any
            // nested inside a registry.
            return new Module(parseActions(root, resources), confs);
        } else if (tag.equals("actions")) {
            return parseActions(root, resources);
        } else if (tag.equals("registry")) {
            return parseRegistry(root, resources);
        } else if (tag.equals("customization")) {
            CustomizationInfo info = new CustomizationInfo(attribute(root, "active"));
            NodeList list = root.getElementsByTagName("registry");
            for (int i = 0; i < list.getLength(); i++) {
                info.addConfiguration(parseRegistry((Element)list.item(i), resources));
            }
            return info;
        } else if (tag.equals("shortcuts")) {
            ShortcutManager manager = new ShortcutManager();
            NodeList list = root.getElementsByTagName("shortcut");
            for (int i = 0; i < list.getLength(); i++) {
                Element e = (Element)list.item(i);
                // A missing key attribute or key text that KeyStroke cannot parse makes
                // getKeyStroke return null, and that null is stored for the action.
                manager.setShortcut(attribute(e, "action"),
                                    KeyStroke.getKeyStroke(attribute(e, "key")));
            }
            return new ShortcutsInfo(manager);
        }
        throw new SAXException("Unknown root element: " + tag);
    }

    private static ActionSet parseActions(Element parent, ResourceBundle resources) {
        ActionSet actionSet = new ActionSet();
        NodeList list = parent.getElementsByTagName("action");
        for (int i = 0; i < list.getLength(); i++) {
            Element e = (Element)list.item(i);
            // A repeated action id replaces the earlier definition but keeps its first position,
            // because ActionSet.add puts into a LinkedHashMap.
            actionSet.add(attribute(e, "id"), name(e, resources),
                          attribute(e, "shortcut"));
        }
        return actionSet;
    }

    private static Configuration parseRegistry(Element e, ResourceBundle resources) {
        Configuration conf = new Configuration();
        conf.setID(attribute(e, "id"));
        conf.setParent(attribute(e, "parent"));
        conf.setDisplayName(name(e, resources));
        conf.setIncludePath(attribute(e, "include"));
        NodeList list = e.getElementsByTagName("entry");
        for (int i = 0; i < list.getLength(); i++) {
            Element entry = (Element)list.item(i);
            String items = attribute(entry, "items");
            conf.setEntry(attribute(entry, "id"),
                          items == null ? new String[0] : items.split("\\s+"));
        }
        return conf;
    }

    /**
     * Returns the name attribute, or its text in the bundle where the
     * bundle holds it as a key.
     */
    private static String name(Element e, ResourceBundle resources) {
        String name = attribute(e, "name");
        // For example, name="exit.name" stays "exit.name" unless a bundle is given and defines
        // that key.
        if (name != null && resources != null && resources.containsKey(name)) {
            return resources.getString(name);
        }
        return name;
    }

    /**
     * Returns the attribute's trimmed value, or null when it is missing or empty.
     */
    private static String attribute(Element e, String name) {
        // Element.getAttribute gives an empty string, not null, for a missing attribute, so
        // missing and whitespace-only values both end as null.
        String value = e.getAttribute(name).trim();
        return value.length() == 0 ? null : value;
    }

}
