/*
 * Loads UI definition resources from the classpath and caches them by resolved path. Every lookup
 * first resolves the name against a reference class's package. loadCached then tries a serialized
 * copy at the same path plus ".ser" before parsing the XML with ObjectParser. Any lookup that ends
 * without an exception is cached until init runs again, including one that found nothing.
 * getRegistry and getConfiguration hand out clones, and getModuleConfiguration wraps a cloned
 * Module, so callers cannot change those cached entries. The public lookups are synchronized on
 * the single instance, and init replaces every cache and rereads the two system-property flags.
 */
package beldetia.marvin.uif.builder;

import beldetia.marvin.uif.builder.impl.action.ActionSet;
import beldetia.marvin.uif.builder.impl.action.Module;
import beldetia.marvin.uif.builder.impl.config.Configuration;
import beldetia.marvin.uif.builder.parser.ObjectParser;
import beldetia.marvin.uif.model.GUIRegistry;
import beldetia.marvin.uif.module.ConfigurationException;
import beldetia.marvin.uif.module.ModuleConfiguration;
import beldetia.marvin.uif.module.support.DefaultGUIRegistry;
import beldetia.marvin.uif.util.Utils;

import java.io.BufferedInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.xml.sax.SAXException;

/**
 * Registry for Configuration definitions.
 */
final class ConfigurationRegistry {

    private static final Logger LOGGER = 
        Logger.getLogger(ConfigurationRegistry.class.getName());

    private static final ConfigurationRegistry INSTANCE = 
        new ConfigurationRegistry();

    /**
     * Keyed by resolved path; holds the parsed Module, or null when neither a .ser nor an XML
     * resource was found, so a missing resource is not searched for again.
     */
    private Map moduleCache;

    /**
     * Keyed by resolved path like moduleCache; getActionSet returns the cached ActionSet itself,
     * not a copy.
     */
    private Map actionSetCache;

    /**
     * Keyed by resolved path; getConfiguration clones each value on the way out.
     */
    private Map configurationCache;
    /**
     * Resolved path to a configured GUIRegistry; a missing configuration throws instead of being
     * cached, so this map holds no null values.
     */
    private Map registryCache;

    /**
     * When true, readSerialized returns null at once and every resource is parsed from XML.
     */
    private boolean serializationDisabled;

    /**
     * When true, a failed deserialization is logged and then rethrown as RuntimeException instead
     * of falling back to XML.
     */
    private boolean debugEnabled;

    /**
     * Returns the singleton instance.
     * 
     * @return the singleton instance.
     * @skip
     */
    public static ConfigurationRegistry getInstance() {
        return INSTANCE;
    }

    /**
     * Delegates to init so the first setup and any later reset build the same state.
     */
    ConfigurationRegistry() {
        init();
    }

    /**
     * Builds the registry on first use: a serialized registry at path + ".ser" is used if present,
     * otherwise the XML Configuration configures a new DefaultGUIRegistry named by its ID; a
     * missing resource throws ConfigurationException wrapping FileNotFoundException with the
     * resolved path.
     */
    public synchronized GUIRegistry getRegistry(Class packageRef, String url) 
        throws ConfigurationException {

        String path = resolvePath(packageRef, url);

        ClassLoader loader = packageRef != null ?
            packageRef.getClassLoader() : null;
        GUIRegistry registry = (GUIRegistry)registryCache.get(path);
        if (registry == null) {
            registry = (GUIRegistry)readSerialized(loader, path + ".ser");
            if (registry == null) {
                Configuration conf = getConfiguration(packageRef, url);
                if (conf == null) {
                    throw new ConfigurationException(new FileNotFoundException(path));
                }
                registry = new DefaultGUIRegistry(conf.getID());
                conf.configure(registry);
            }
            registryCache.put(path, registry);
        }
        // The clone keeps the cached registry unchanged when a caller edits the one it receives.
        return (GUIRegistry)registry.clone();
    }

    /**
     * Retrieves the definitions of a module.
     * 
     * @param packageRef the reference package.
     * @param url the definitions URL.
     * @param shortcutUrl the ShortcutConfiguration location.
     * @return the settings.
     * @throws ConfigurationException if an error occurs
     *  during the settings retrieval.
     */
    public synchronized ModuleConfiguration getConfiguration(
        Class packageRef, String url, String shortcutUrl) throws ConfigurationException {

        DefaultModuleConfiguration conf = 
            (DefaultModuleConfiguration)getModuleConfiguration(packageRef, url);
        // conf is a fresh instance over a cloned Module, so merging the shortcut definitions here
        // leaves the cached module untouched.
        if (conf != null && shortcutUrl != null) {
            ActionSet actionSet = getActionSet(packageRef, shortcutUrl);
            if (actionSet != null) {
                conf.load(new Module(actionSet, null));
            }
        }
        return conf;
    }

    public synchronized ModuleConfiguration getModuleConfiguration(
        Class packageRef, String url) throws ConfigurationException {

        String path = resolvePath(packageRef, url);

        loadCached(packageRef != null ?
                packageRef.getClassLoader() : null, path, 
            Module.class, moduleCache);

        Module module = (Module) moduleCache.get(path);
        if (module == null) {
            return null;
        }

        DefaultModuleConfiguration conf = new DefaultModuleConfiguration();
        // The folder of the definitions becomes the base for relative include paths, e.g.
        // "app/ui/menus.xml" gives "app/ui".
        conf.setPath(parentPath(path));
        conf.load(module.clone());
        return conf;
    }

    /**
     * Both flags are read only here, so a changed system property takes effect the next time init
     * runs, which also drops every cached result.
     */
    public synchronized void init() {
        moduleCache = new HashMap();
        configurationCache = new HashMap();
        actionSetCache = new HashMap(3);
        registryCache = new HashMap(3);
        serializationDisabled = Boolean.getBoolean(
            "beldetia.marvin.uif.builder.ConfigurationRegistry.disableSerialization");
        debugEnabled = Boolean.getBoolean(
            "beldetia.marvin.uif.builder.ConfigurationRegistry.debug");
    }

    /**
     * No reference class is used, so a relative url is looked up as given through the system class
     * loader.
     */
    synchronized Module getModule(String url)
        throws ConfigurationException {

        String path = resolvePath(null, url);

        loadCached(null, path, Module.class, moduleCache);

        return (Module) moduleCache.get(path);
    }

    synchronized ActionSet getActionSet(Class packageRef, String url)
        throws ConfigurationException {

        String path = resolvePath(packageRef, url);

        loadCached(packageRef != null ? packageRef.getClassLoader() : null, 
                path, ActionSet.class, actionSetCache);

        return (ActionSet) actionSetCache.get(path);
    }

    synchronized Configuration getConfiguration(Class packageRef, String url)
        throws ConfigurationException {

        String path = resolvePath(packageRef, url);

        loadCached(packageRef != null ? packageRef.getClassLoader() : null, 
                path, Configuration.class, configurationCache);

        Configuration conf = 
            (Configuration) configurationCache.get(path);

        return conf != null ? conf.clone() : null;
    }

    /**
     * Loads the resource into the cache unless already present, preferring
     * the serialized form over the XML definition.
     */
    private void loadCached(ClassLoader loader, String path, 
            Class clazz, Map cache) throws ConfigurationException {

        if (cache.containsKey(path)) {
            return;
        }

        // A .ser resource holding an object of another type makes cast throw ClassCastException,
        // and nothing is cached for the path.
        Object object = clazz.cast(readSerialized(loader, path + ".ser"));
        if (object == null) {
            object = parseResource(loader, path, clazz);
        }

        // null is stored as well, so later calls stop at the containsKey check instead of
        // searching again.
        cache.put(path, object);
    }

    private Object parseResource(ClassLoader loader, String path, 
            Class clazz)throws ConfigurationException {

        InputStream is = openResource(loader, path);
        if (is == null) {
            return null;
        }
        try {
            // Parsed without a resource bundle; a root object of another type fails the cast and
            // is reported as ConfigurationException.
            return clazz.cast(ObjectParser.parse(
                        new BufferedInputStream(is), null));
        } catch (ClassCastException ce) {
            throw new ConfigurationException(ce);
        } catch (SAXException se) {
            throw new ConfigurationException(se);
        } catch (IOException ie) {
            throw new ConfigurationException(ie);
        }
    }

    private static String parentPath(String path) {
        int slash = path.lastIndexOf('/');
        return slash == -1 ? path : path.substring(0, slash);
    }

    /**
     * Resolves a relative resource name against the package of the given
     * class; absolute names lose their leading slash.
     */
    private static String resolvePath(Class packageRef, String url) {
        // With packageRef com.acme.ui.Main, "menus.xml" becomes "com/acme/ui/menus.xml" and
        // "/x/menus.xml" becomes "x/menus.xml"; without packageRef, a relative url, like a null
        // one, is returned unchanged.
        if (url == null || (packageRef == null && !url.startsWith("/"))) {
            return url;
        }

        String path;
        if (url.startsWith("/")) {
            path = url.substring(1);
        } else {
            Class clazz = packageRef;
            // The name of an array class does not give its package this way, so the element type
            // is used, e.g. Main[][] gives Main.
            while (clazz.isArray()) {
                clazz = clazz.getComponentType();
            }
            String className = clazz.getName();
            int dot = className.lastIndexOf('.');
            // A class in the default package has no dot, so the url is used as is.
            if (dot != -1) {
                path = className.substring(0, dot).replace('.', '/') + "/" + url;
            } else {
                path = url;
            }
        }
        return path;
    }

    private static InputStream openResource(ClassLoader loader, String path) {
        // A null loader, used when no reference class is given, means the system class loader.
        return loader != null ? loader.getResourceAsStream(path) :
            ClassLoader.getSystemResourceAsStream(path);
    }

    /**
     * Returns the deserialized object, or null when serialization is disabled, the resource is
     * absent or reading fails, so callers fall back to XML.
     */
    private Object readSerialized(ClassLoader loader, String path) {
        if (serializationDisabled) {
            return null;
        }
        InputStream is = openResource(loader, path);
        if (is == null) {
            return null;
        }
        ObjectInputStream ois = null;
        try {
            ois = new ObjectInputStream(is);
            return ois.readObject();
        } catch (IOException ie) {
            logException(ie);
        } catch (ClassNotFoundException ce) {
            logException(ce);
        } finally {
            // Both the object stream and the raw resource stream are closed, whether or not the
            // read succeeded.
            if (ois != null) {
                try {
                    ois.close();
                } catch (IOException ie) {
                    // ignore
                }
            }
            Utils.close(is);
        }
        return null;
    }

    private void logException(Exception e) {
        LOGGER.log(Level.WARNING, e.getMessage(), e);
        if (debugEnabled) {
            throw new RuntimeException(e);
        }
    }

}
