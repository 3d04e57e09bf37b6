/*
 * Holds the UI definitions of one module and turns them into GUIRegistry objects on demand. The
 * load methods merge definitions into configurations, keyed by registry ID with null meaning
 * "default". The first registry query calls initialize, after which any further load throws
 * IllegalStateException. Defaults for an ID are built lazily from its loaded Configuration on top
 * of a clone of the parent's defaults. getRegistry clones those defaults and applies any pending
 * custom configuration, which is then dropped, and imported or copied registries get the first
 * free ID among "custom-0", "custom-1" and so on. Changes of the active registry are announced as
 * property change events.
 */
package beldetia.marvin.uif.builder;

import beldetia.marvin.uif.action.ActionRegistry;
import beldetia.marvin.uif.action.manager.ActionManager;
import beldetia.marvin.uif.builder.impl.action.ActionSet;
import beldetia.marvin.uif.builder.impl.action.Module;
import beldetia.marvin.uif.builder.impl.action.ShortcutsInfo;
import beldetia.marvin.uif.builder.impl.config.Configuration;
import beldetia.marvin.uif.builder.impl.config.CustomizationInfo;
import beldetia.marvin.uif.builder.impl.config.RegistryComparator;
import beldetia.marvin.uif.builder.parser.ObjectParser;
import beldetia.marvin.uif.builder.parser.ObjectReader;
import beldetia.marvin.uif.model.GUIRegistry;
import beldetia.marvin.uif.module.ConfigurationException;
import beldetia.marvin.uif.module.Configurer;
import beldetia.marvin.uif.module.ModuleConfiguration;
import beldetia.marvin.uif.module.support.DefaultGUIRegistry;
import beldetia.marvin.uif.shortcut.ShortcutManager;
import beldetia.marvin.uif.util.Utils;
import beldetia.marvin.uif.util.bean.Model;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.OutputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;

import javax.xml.transform.TransformerException;

import org.xml.sax.SAXException;

/**
 * Default implementation of the ModuleConfiguration interface.
 */
public class DefaultModuleConfiguration extends Model
    implements ModuleConfiguration {

    /**
     * Prefix of the IDs that nextCustomId generates.
     */
    private static final String CUSTOM_PREFIX = "custom-";

    /**
     * Written ahead of a serialized registry by exportConfiguration; importSerialized reads a
     * stream of exactly this version through readExternal and a stream of any other version
     * through readObject.
     */
    private static final short VERSION = 1;

    /**
     * Folder of the definitions, set by ConfigurationRegistry; relative include paths are resolved
     * against it, and while it is null they cannot be resolved.
     */
    private String path;

    /**
     * <registry-id, resolved registry>
     */
    private LinkedHashMap registries;

    /**
     * <registry-id, defaults>
     */
    private Map defaults;

    /**
     * <registry-id, resolved registry definitions>
     */
    private Map configurations;

    /**
     * <registry-id, custom definitions>
     */
    private Map customConfigurations;

    /**
     * ID of the active registry, possibly null; initialize sets it to "default" when nothing was
     * chosen and a "default" registry exists.
     */
    private String activeId;

    /**
     * Actions and shortcuts merged from every loaded Module; createActions and
     * createShortcutManager install them into new managers.
     */
    private ActionSet actionSet;

    /**
     * Creates a new instance of the specified settings.
     * @param settings the definitions.
     */
    public DefaultModuleConfiguration(final Module settings) {
        // initFields must run before load, which adds to the action set and the configuration map.
        initFields();
        load(settings);
    }

    /**
     * Creates a new instance from the definitions at the given URL.
     *
     * @param menuUrl the definitions URL.
     * @throws ConfigurationException if the definitions cannot be loaded.
     */
    public DefaultModuleConfiguration(final URL menuUrl) 
            throws ConfigurationException {

        initFields();
        load(menuUrl);
    }


    /**
     * Creates a new instance from the definitions read from the stream.
     */
    public DefaultModuleConfiguration(final InputStream menuStream)
            throws ConfigurationException {

        initFields();
        load(menuStream);
    }

    /**
     * Creates a default settings.
     */
    public DefaultModuleConfiguration() {
        initFields();
    }

    /**
     * registries and defaults stay null here; isInitialized tests registries, so loading stays
     * allowed until the first registry query.
     */
    private void initFields() {
        configurations = new LinkedHashMap(3);
        actionSet = new ActionSet();
        customConfigurations = new HashMap(3);
    }

    /**
     * Runs its body on the first call only; every public query calls it, so that query also ends
     * the loading phase.
     */
    private synchronized void initialize() {
        if (isInitialized()) {
            return;
        }

        registries = new LinkedHashMap(3);
        defaults = new LinkedHashMap(3);

        // registries is already set, so the initialize call inside hasRegistry returns at once.
        if (activeId == null && hasRegistry("default")) {
            activeId = "default";
        }
    }

    private GUIRegistry buildCustomRegistry(String registryId) {
        return buildRegistry(registryId, getCustomConfiguration(registryId));
    }

    private GUIRegistry buildDefaultRegistry(String registryId) {
        return buildRegistry(registryId, getLoadedConfiguration(registryId));
    }

    /**
     * With a parent, the result is a clone of the parent's defaults given conf's ID and the parent
     * ID, so conf's entries are applied over the inherited ones; without a parent, conf configures
     * an empty DefaultGUIRegistry.
     */
    private GUIRegistry buildRegistry(String registryId, Configuration conf) {
        GUIRegistry registry;
        if (conf.getParent() != null) {
            registry = (GUIRegistry)getRegistryDefaults(
                        conf.getParent()).clone();
            registry.setParentID(conf.getParent());
            registry.setID(conf.getID());
        } else {
            registry = new DefaultGUIRegistry(registryId);
        }
        conf.configure(registry);
        return registry;
    }

    public void load(final InputStream menuStream) 
            throws ConfigurationException {

        load(menuStream, null);
    }

    public void load(final InputStream menuStream,
                     final ResourceBundle resources) 
            throws ConfigurationException {

        assertNotInitialized();
        try {
            // Any parse failure, including a root object that is not a Module, is wrapped in
            // ConfigurationException.
            load((Module)ObjectParser.parse(
                new BufferedInputStream(menuStream), resources));
        } catch (Exception e) {
            throw new ConfigurationException(e);
        }
    }

    public void load(final File file) throws ConfigurationException {
        assertNotInitialized();
        load(file, null);
    }

    public void load(final File file, final ResourceBundle resources) 
            throws ConfigurationException {

        assertNotInitialized();
        try {
            load(new FileInputStream(file), resources);
        } catch (FileNotFoundException ex) {
            throw new ConfigurationException(ex);
        }
    }

    public void load(final URL menuUrl) throws ConfigurationException {
        load(menuUrl, null);
    }

    public void load(final URL menuUrl, final ResourceBundle resources) 
            throws ConfigurationException {

        assertNotInitialized();
        try {
            load(menuUrl.openStream(), resources);
        } catch (IOException e) {
            throw new ConfigurationException(e);
        }
    }

    /**
     * Merges a module: its actions join the action set, and for each registry ID, with null mapped
     * to "default", the entries are added to an already loaded configuration or stored as a new
     * one.
     */
    public void load(final Module settings) {
        if (settings.getActionSet() != null) {
            actionSet.add(settings.getActionSet());
        }

        String[] registryIds = settings.getConfigurationIDs();
        for (int i = 0; i < registryIds.length; i++) {

            String regId = orDefault(registryIds[i]);
            // This lookup also loads a pending include before the new entries are added.
            Configuration registryConfig = getLoadedConfiguration(regId);
            if (registryConfig != null) {
                // The module is still queried with the original ID, which may be null, since that
                // is how it keys its configurations.
                registryConfig.add(settings.getConfiguration(registryIds[i]));
            } else {
                configurations.put(regId, 
                                   settings.getConfiguration(registryIds[i]));
            }
        }
    }

    private Configuration getCustomConfiguration(String registryId) {
        return (Configuration)customConfigurations.get(registryId);
    }

    private Configuration getLoadedConfiguration(String registryId) {
        return getLoadedConfiguration(registryId, true);
    }

    /**
     * Returns the loaded configuration for an ID; when resolveReferences is true and it has an
     * include path but no entries, the included resource is added to it first. With path "app/ui",
     * include "menus/extra.xml" loads "/app/ui/menus/extra.xml", and include "/lib/base.xml" loads
     * "/lib/base.xml".
     */
    private Configuration getLoadedConfiguration(
            String registryId, boolean resolveReferences) {

        Configuration conf = (Configuration)configurations.get(registryId);

        if (conf == null) {
            return conf;
        }

        if (conf.getIncludePath() != null
                && !conf.hasEntries() && resolveReferences) {

            String uri = conf.getIncludePath();

            if (uri.startsWith("/")) {
                uri = uri.substring(1);
            } else {
                if (path != null) {
                    uri = path + "/" + uri;
                } else {
                    System.err.println("Cannot resolve relative resource id " + uri);
                    // Without a base path a relative include stays unloaded, and the configuration
                    // is returned as it is.
                    return conf;
                }
            }

            try {
                // The leading slash makes ConfigurationRegistry treat the path as absolute, so the
                // class passed only supplies the class loader.
                uri = "/" + uri;
                conf.add(ConfigurationRegistry.getInstance()
                            .getConfiguration(this.getClass(), uri));
            } catch (ConfigurationException e) {
                System.err.println("Failed to load configuration from " + uri);
                // The method declares no checked exceptions, so a failed include is rethrown as
                // RuntimeException.
                throw new RuntimeException(e);
            }
        }

        return conf;
    }

    /**
     * Reads saved customizations: a configuration for a registry that is already resolved is
     * applied to it at once, and any other is kept until that registry is first resolved. The
     * saved active ID is then restored. Every failure becomes an IOException, and the stream is
     * closed in all cases.
     */
    public void loadConfiguration(final InputStream customConfigurationStream)
        throws IOException {

        try {
            initialize();
            CustomizationInfo cs =
                (CustomizationInfo)ObjectParser.parse(customConfigurationStream, null);

            Configuration[] registryConfigurations = cs.getConfigurations();
            for (int i = 0; i < registryConfigurations.length; i++) {
                Configuration c = registryConfigurations[i];
                if (isResolved(c.getID())) {
                    c.configure(getRegistry(c.getID()));
                } else {
                    customConfigurations.put(c.getID(), c);
                }
            }

            setActive(cs.getActive());
        } catch (Exception e) {
            IOException ioe = new IOException("Configuration loading failed!");
            ioe.initCause(e);
            throw ioe;
        } finally {
            Utils.close(customConfigurationStream);
        }
    }

    /**
     * Writes one CustomizationInfo holding the active ID, "default" when none is set, plus one
     * entry per registry that getExportableConfiguration can describe; other registries are
     * skipped. The stream is closed afterwards.
     */
    public void saveConfiguration(final OutputStream customConfigurationStream)
        throws IOException {

        CustomizationInfo cs = new CustomizationInfo();
        cs.setActive(orDefault(getActive()));

        String[] registryIds = getRegistryIDs();
        for (int i = 0; i < registryIds.length; i++) {
            Configuration registryConfig =
                getExportableConfiguration(registryIds[i]);

            if (registryConfig != null) {
                cs.addConfiguration(registryConfig);
            }
        }
        try {
            ObjectReader.write(cs, customConfigurationStream);
        } catch (Exception e) {
            IOException ioe = new IOException("Configuration writing failed!");
            ioe.initCause(e);
            throw ioe;
        } finally {
            Utils.close(customConfigurationStream);
        }
    }

    /**
     * A pending custom configuration is returned unchanged; a resolved registry is compared by
     * RegistryComparator with the nearest defaults up its parent chain; any other ID gives null.
     */
    private Configuration getExportableConfiguration(String registryId) {
        if (customConfigurations.containsKey(registryId)) {
            return (Configuration)customConfigurations.get(registryId);
        }
        if (registries.containsKey(registryId)) {
            return new RegistryComparator(
                getBaseRegistryDefaults(registryId), getRegistry(registryId)).compare();
        }
        return null;
    }

    public void exportConfiguration(final OutputStream registryStream,
                                    final String registryId,
                                    final boolean serialized) throws IOException {

        initialize();
        // Unknown IDs are rejected before anything is written to the stream.
        if (!hasRegistry(registryId)) {
            throw new IllegalArgumentException("Invalid registry id: " + registryId + ".");
        }

        if (serialized) {
            writeSerialized(registryStream, registryId);
        } else {
            writeXml(registryStream, registryId);
        }
    }

    private void writeSerialized(
            OutputStream registryStream, String registryId) throws IOException {

        ObjectOutputStream out = null;
        try {
            // The version header comes first so importSerialized can choose how to read the body.
            out = new ObjectOutputStream(
                new Utils.VersionedOutputStream(registryStream, VERSION));
            getRegistry(registryId).writeExternal(out);
        } finally {
            Utils.close(out);
        }
    }

    private void writeXml(
            OutputStream registryStream, String registryId) throws IOException {

        try {
            CustomizationInfo cs = new CustomizationInfo(registryId);
            // Resolving first applies and removes any pending custom configuration and stores the
            // registry in registries, so getExportableConfiguration takes the comparison branch.
            getRegistry(registryId);
            Configuration registryConfig = getExportableConfiguration(registryId);
            // The display name comes from getRegistryName, so the exported file carries the name
            // the user sees.
            registryConfig.setDisplayName(getRegistryName(registryId));
            cs.addConfiguration(registryConfig);
            ObjectReader.write(cs, registryStream);
        } catch (TransformerException e) {
            IOException ioe = new IOException("Configuration export failed!");
            ioe.initCause(e);
            throw ioe;
        } finally {
            // The caller's stream is closed here even when writing fails.
            Utils.close(registryStream);
        }
    }

    public String importConfiguration(
                       final InputStream registryStream, final boolean serialized)
            throws IOException {

        initialize();
        if (serialized) {
            return importSerialized(registryStream);
        } 
        return importXml(registryStream);
    }

    private String importSerialized(InputStream registryStream) throws IOException {
        Utils.VersionedInputStream in = new Utils.VersionedInputStream(registryStream);

        GUIRegistry registry = null;
        short version = in.getVersion();
        // Only a stream of exactly VERSION gets a fresh DefaultGUIRegistry to fill through
        // readExternal; any other version leaves registry null, and the object is read whole
        // below.
        if (version <= VERSION) {
            if (version == VERSION) {
                registry = new DefaultGUIRegistry();
            }
        }

        ObjectInputStream oin = null;

        try {
            oin = new ObjectInputStream(in) {
                /** Resolves only the classes that a serialized registry holds. */
                protected Class resolveClass(ObjectStreamClass desc)
                    throws IOException, ClassNotFoundException {

                    Class clazz = super.resolveClass(desc);
                    // Only GUIRegistry types, String, String[], HashMap and LinkedHashMap may be
                    // resolved; any other class in the stream ends the read with
                    // InvalidClassException.
                    if (!GUIRegistry.class.isAssignableFrom(clazz)
                        && clazz != String.class && clazz != String[].class
                        && clazz != HashMap.class && clazz != LinkedHashMap.class) {
                        throw new InvalidClassException(desc.getName(), "not part of a registry");
                    }
                    return clazz;
                }
            };
            if (registry != null) {
                registry.readExternal(oin);
            } else {
                registry = (GUIRegistry)oin.readObject();
            }
        } catch (ClassNotFoundException e) {
            IOException ioe = new IOException("Configuration import failed!\n"
                                              + e.getMessage());
            ioe.initCause(e);
            throw ioe;
        } finally {
            Utils.close(oin);
            Utils.close(in);
        }

        final String customId = nextCustomId();

        // A parent ID this configuration does not know, or none at all, is replaced by "default".
        if (!hasRegistry(registry.getParentID())) {
            registry.setParentID("default");
        }

        registry.setID(customId);

        // A name already in use gets a numbered suffix, so two registries never show the same
        // name.
        if (registryDisplayNames().contains(registry.getDisplayName())) {
            registry.setDisplayName(uniqueDisplayName(registry.getDisplayName()));
        }

        // Added as a resolved registry without defaults of its own.
        addRegistry(registry, false);
        return customId;
    }

    private String importXml(InputStream registryStream) throws IOException {
        try {
            CustomizationInfo cs = (CustomizationInfo)ObjectParser.parse(registryStream, null);
            // Only the first configuration in the file is imported.
            Configuration registryConfig = cs.getConfigurations()[0];

            final String customId = nextCustomId();

            // A configuration without a parent must name an existing registry, which becomes its
            // parent; otherwise nothing is added and null is returned.
            if (registryConfig.getParent() == null) {
                if (!hasRegistry( registryConfig.getID())) {
                    return null;
                }
                registryConfig.setParent(registryConfig.getID());
            }
            registryConfig.setID(customId);

            if (registryDisplayNames().contains(registryConfig.getDisplayName())) {
                registryConfig.setDisplayName(uniqueDisplayName(registryConfig.getDisplayName()));
            }

            // Kept as pending: the first getRegistry for customId finds no defaults and builds it
            // through buildCustomRegistry on a clone of the parent's defaults.
            customConfigurations.put(customId, registryConfig);
            return customId;
        } catch (SAXException e) {
            IOException ioe = new IOException("Configuration import failed!\n" 
                                              + e.getMessage());
            ioe.initCause(e);
            throw ioe;
        } finally {
            Utils.close(registryStream);
        }
    }

    /**
     * Walks up the parent chain until a registry with defaults is found.
     */
    private GUIRegistry getBaseRegistryDefaults(String registryId) {
        // Example: "custom-0" copied from "default" has no defaults, so the lookup moves on to its
        // parent "default", which has them.
        if (getRegistryDefaults(registryId) != null) {
            return getRegistryDefaults(registryId);
        }
        return getBaseRegistryDefaults(getRegistry(registryId).getParentID());
    }

    public ActionRegistry createActions(final ActionRegistry registry,
                                        final Configurer[] configurers) {

        // The module's actions are installed into a new ActionManager that wraps the given
        // registry, and that manager is returned.
        ActionManager am = new ActionManager(registry);
        actionSet.installActions(am, configurers);
        return am;
    }

    public ShortcutManager createShortcutManager() {
        ShortcutManager sm = new ShortcutManager();
        actionSet.installShortcuts(sm);
        return sm;
    }

    private void assertNotInitialized() {
        if (isInitialized()) {
            throw new IllegalStateException(
                "Cannot load GUI definitions after initialization is done!");
        }
    }

    /**
     * registries is created only by initialize, so its presence marks the end of the loading
     * phase.
     */
    private boolean isInitialized() {
        return registries != null;
    }

    public void loadShortcutConfiguration(final ShortcutManager shortcutManager,
                                          final InputStream shortcutStream)
            throws IOException {
        try {
            initialize();
            ShortcutsInfo info = (ShortcutsInfo)ObjectParser.parse(
                new BufferedInputStream(shortcutStream), null);
            // Clearing first means shortcuts that are not in the file are removed rather than
            // kept.
            shortcutManager.clear();
            info.installShortcuts(shortcutManager);
        } catch(SAXException se) {
            IOException ie = new IOException();
            ie.initCause(se);
            throw ie;
        } finally {
            try {
                shortcutStream.close();
            } catch (IOException ie) {
                //ignore
            }
        }
    }

    public void saveShortcutConfiguration(final ShortcutManager shortcutManager,
                                          final OutputStream shortcutStream)
            throws IOException {

        ShortcutsInfo info = new ShortcutsInfo(shortcutManager);
        try {
            ObjectReader.write(info, shortcutStream);
        } catch(TransformerException te) {
            IOException ie = new IOException();
            ie.initCause(te);
            throw ie;
        } finally {
            try {
                shortcutStream.close();
            } catch (IOException ie) {
                //ignore
            }
        }
    }

    public void addRegistryDefaults(final GUIRegistry registryDefaults) {
        initialize();
        // A registry without an ID is stored as the defaults of "default".
        final String registryId = orDefault(registryDefaults.getID());
        defaults.put(registryId, registryDefaults);
    }

    private String orDefault(final String id) {
        return id != null ? id : "default";
    }

    /**
     * A null ID means "default"; unknown IDs give null, and a known but unresolved ID is resolved
     * here.
     */
    public GUIRegistry getRegistry(final String id) {
        initialize();
        String registryId = orDefault(id);
        if (!hasRegistry(registryId)) {
            return null;
        }
        GUIRegistry registry = (GUIRegistry)registries.get(registryId);
        if (registry == null) {
            registry = resolveRegistry(registryId, true);
        }
        return registry;
    }

    /**
     * Starts from the ID's defaults, or builds a custom registry when there are none, clones the
     * result and, if applyCustom is true, applies and drops any pending custom configuration; the
     * result replaces the entry in registries.
     */
    private GUIRegistry resolveRegistry(final String registryId, boolean applyCustom) {
        GUIRegistry registry = getRegistryDefaults(registryId);
        if (registry == null) {
            // The custom configuration is consumed by this build and removed, so the customConf
            // lookup below finds nothing and it is not applied twice.
            registry = buildCustomRegistry(registryId);
            customConfigurations.remove(registryId);
        }

        // The clone keeps the cached defaults unchanged when customizations are applied.
        registry = (GUIRegistry)registry.clone();

        Configuration customConf = getCustomConfiguration(registryId);
        if (customConf != null && applyCustom) {
            customConf.configure(registry);
            customConfigurations.remove(registryId);
        }

        registries.put(registryId, registry);
        return registry;
    }

    public GUIRegistry copyRegistry(String registryId) {
        return cloneRegistry(registryId, nextCustomId());
    }

    /**
     * Tries "custom-0", "custom-1" and so on, returning the first ID that hasRegistry does not
     * know.
     */
    private String nextCustomId() {
        int i = 0;
        String newId = null;
        while (true) {
            newId = CUSTOM_PREFIX + i;
            if (!hasRegistry(newId)) {
                break;
            }
            i++;
        }
        return newId;
    }

    /**
     * For "Work" it tries "Work (2)", then "Work (3)" and so on, until a name is not in use.
     */
    private String uniqueDisplayName(String displayName) {
        Set names = registryDisplayNames();
        int i = 2;
        String newName = null;
        while (true) {
            newName = displayName + " (" + i + ")";
            if (!names.contains(newName)) {
                break;
            }
            i++;
        }
        return newName;
    }

    private Set registryDisplayNames() {
        String[] registryIds = getRegistryIDs();
        Set names = new HashSet(registryIds.length);
        for (String id : registryIds) {
            names.add(getRegistryName(id));
        }
        return names;
    }

    /**
     * The copy records the source as its parent and is stored as a resolved registry under the new
     * ID.
     */
    private GUIRegistry cloneRegistry(final String registryId, final String newId) {
        GUIRegistry registry = (GUIRegistry)getRegistry(registryId).clone();
        registry.setID(newId);
        registry.setParentID(registryId);
        registries.put(newId, registry);
        return registry;
    }

    public GUIRegistry getRegistryDefaults(final String registryId) {
        initialize();
        GUIRegistry def = (GUIRegistry)defaults.get(registryId);
        // Defaults are built from the loaded configuration only when first asked for, and then
        // kept.
        if (def == null && configurations.containsKey(registryId)) {
            def = buildDefaultRegistry(registryId);
            defaults.put(registryId, def);
        }
        return def;
    }

    public String[] getRegistryIDs() {
        initialize();
        // IDs come in this order: loaded configurations, defaults, resolved registries, pending
        // custom ones, each ID once.
        Set keys = new LinkedHashSet(configurations.keySet());
        keys.addAll(defaults.keySet());
        keys.addAll(registries.keySet());
        keys.addAll(customConfigurations.keySet());

        return (String[])keys.toArray(new String[keys.size()]);
    }

    public void removeRegistry(final String id) {
        initialize();

        defaults.remove(id);
        configurations.remove(id);
        customConfigurations.remove(id);
        registries.remove(id);
        // A null ID is compared as "default", so removing it clears an active "default".
        if (orDefault(id).equals(getActive())) {
            setActive(null);
        }
    }

    public String getActive() {
        initialize();
        return activeId;
    }

    public GUIRegistry getActiveRegistry() {
        initialize();
        if (getActive() == null) {
            return null;
        }
        return getRegistry(orDefault(getActive()));
    }

    public void setActive(final String id) {
        // The identity check also covers both being null.
        if (id == getActive() || id != null && id.equals(getActive())) {
            return;
        }
        String old = getActive();
        activeId = id;
        firePropertyChange("active", old, getActive());
        // This event carries no values; listeners read getActiveRegistry themselves.
        firePropertyChange("activeRegistry", null, null);
    }

    public void resetRegistry(String registryId) {
        initialize();
        registryId = orDefault(registryId);
        // Only a registry that has defaults and has already been resolved can be reset.
        if (getRegistryDefaults(registryId) == null
                ||!registries.containsKey(registryId)) {
            return;
        }

        // applyCustom is false, so the rebuilt registry is a plain clone of the defaults and
        // replaces the customized one.
        resolveRegistry(registryId, false);
        if (registryId.equals(getActive())) {
            firePropertyChange("activeRegistry", null, null);
        }
    }

    @Override
    public Object clone() {
        DefaultModuleConfiguration clone =
            (DefaultModuleConfiguration)super.clone();

        // A new ActionSet keeps later loads into the clone from changing this instance's actions.
        clone.actionSet = new ActionSet();
        clone.actionSet.add(actionSet);

        if (clone.registries != null) {
            // The new maps hold the same registry and configuration objects as this instance, so
            // only the key sets are separate.
            clone.registries = new LinkedHashMap(registries);
        }
        if (defaults != null) {
            clone.defaults = new LinkedHashMap(defaults);
        }
        if (customConfigurations != null) {
            clone.customConfigurations = new HashMap(customConfigurations);
        }
        clone.configurations = new LinkedHashMap(configurations);
        return clone;
    }

    public boolean hasRegistry(final String id) {
        initialize();

        return defaults.containsKey(id) ||
            registries.containsKey(id)  ||
            configurations.containsKey(id) ||
            customConfigurations.containsKey(id);
    }

    private boolean isResolved(final String id) {
        return registries.containsKey(id);
    }

    public String getRegistryName(final String id) {
        initialize();
        if (!hasRegistry(id)) {
            return null;
        }
        // Checked in this order: resolved registry, defaults, pending custom configuration with a
        // name, then the loaded configuration.
        if (registries.containsKey(id)) {
            return getRegistry(id).getDisplayName();
        }
        if (defaults.containsKey(id)) {
            return getRegistryDefaults(id).getDisplayName();
        }
        if (customConfigurations.containsKey(id)
            && getCustomConfiguration(id).getDisplayName() != null) {
            return getCustomConfiguration(id).getDisplayName();
        }
        // false keeps a name lookup from loading an include.
        if (getLoadedConfiguration(id, false) != null) {
            return getLoadedConfiguration(id, false).getDisplayName();
        }
        return null;
    }

    public void addRegistry(final GUIRegistry registry,
                            final boolean definesDefaults)
            throws IllegalArgumentException {

        initialize();

        final String id = registry.getID();
        // A duplicate ID is rejected, whichever map already holds it.
        if (hasRegistry(id)) {
            throw new IllegalArgumentException("Registry with id " + id
                                               + " is already exists");
        }

        if (definesDefaults) {
            addRegistryDefaults(registry);
        } else {
            final String registryID = orDefault(registry.getID());
            registries.put(registryID, registry);
        }
    }

    public void setPath(String p) {
        path = p;
    }

}
