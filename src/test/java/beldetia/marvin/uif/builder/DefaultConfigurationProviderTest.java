/*
 * JUnit tests that drive DefaultConfigurationProvider and ObjectParser against resources next to
 * this class. They cover a module with a shortcut file and an included registry, a registry file
 * read by absolute path, and a serialized module written beside its XML that takes precedence.
 * They also cover a document with an unknown root element.
 */
package beldetia.marvin.uif.builder;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import beldetia.marvin.uif.action.ActionRegistry;
import beldetia.marvin.uif.builder.impl.action.ActionSet;
import beldetia.marvin.uif.builder.impl.action.Module;
import beldetia.marvin.uif.builder.impl.config.Configuration;
import beldetia.marvin.uif.builder.parser.ObjectParser;
import beldetia.marvin.uif.model.GUIRegistry;
import beldetia.marvin.uif.module.Configurer;
import beldetia.marvin.uif.module.ModuleConfiguration;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;

import javax.swing.Action;
import javax.swing.KeyStroke;

import org.junit.Test;
import org.xml.sax.SAXException;

public class DefaultConfigurationProviderTest {

    private final DefaultConfigurationProvider provider = new DefaultConfigurationProvider();

    @Test
    public void loadsModuleWithShortcutsAndInclude() throws Exception {
        ModuleConfiguration conf = provider.getConfiguration(getClass(), "module.xml", "shortcuts.xml");
        assertArrayEquals(new String[] {"default", "small", "big"}, conf.getRegistryIDs());

        GUIRegistry big = conf.getRegistry("big");
        assertEquals("Big", big.getDisplayName());
        assertArrayEquals(new String[] {"open", "exit"}, big.getEntry("toolbar"));

        ActionRegistry actions = conf.createActions(null, new Configurer[0]);
        Action exit = actions.getAction("exit");
        // The name stays the raw text "exit.name", so no bundle supplies that key in this setup.
        assertEquals("exit.name", exit.getValue(Action.NAME));
        // KeyStroke equality compares key code and modifiers, so this checks that the shortcut
        // text was parsed as ctrl Q.
        assertEquals(KeyStroke.getKeyStroke("ctrl Q"), exit.getValue(Action.ACCELERATOR_KEY));
        assertEquals("Help", actions.getAction("help").getValue(Action.NAME));

        // A location that does not resolve yields null rather than an exception.
        assertNull(provider.getConfiguration(getClass(), "missing.xml", null));
    }

    @Test
    public void loadsRegistryFile() throws Exception {
        GUIRegistry registry = provider.getRegistry(getClass(), "/beldetia/marvin/uif/builder/big.xml");
        assertEquals("Big", registry.getDisplayName());
        assertArrayEquals(new String[] {"open", "exit"}, registry.getEntry("toolbar"));
    }

    @Test
    public void prefersSerializedDefinitions() throws Exception {
        Configuration registry = new Configuration();
        registry.setID("default");
        registry.setEntry("menubar", new String[] {"edit"});
        // The files go into the directory that holds module.xml, so the provider finds them
        // through the same class-relative lookup.
        File dir = new File(getClass().getResource("module.xml").toURI()).getParentFile();
        FileOutputStream xml = new FileOutputStream(new File(dir, "serialized.xml"));
        xml.write("<module><registry><entry id='menubar' items='file'/></registry></module>".getBytes("UTF-8"));
        xml.close();
        // The serialized Module has the XML's name plus .ser, and its menubar entry, edit, differs
        // from the XML's, file, so the assertion shows which source was read.
        ObjectOutputStream out = new ObjectOutputStream(
            new FileOutputStream(new File(dir, "serialized.xml.ser")));
        out.writeObject(new Module(new ActionSet(), new Configuration[] {registry}));
        out.close();

        ModuleConfiguration conf = provider.getConfiguration(getClass(), "serialized.xml", null);
        assertArrayEquals(new String[] {"edit"}, conf.getRegistry("default").getEntry("menubar"));
    }

    @Test
    public void refusesUnknownRootElement() throws Exception {
        try {
            // Any root other than module, actions, registry, customization or shortcuts must raise
            // SAXException.
            ObjectParser.parse(new ByteArrayInputStream("<menus/>".getBytes("UTF-8")), null);
            fail();
        } catch (SAXException expected) {
        }
    }

}
