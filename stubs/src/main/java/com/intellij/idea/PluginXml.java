// Stand-in for the IntelliJ Platform's plugin descriptor loading: reads META-INF/plugin.xml from the class path.
package com.intellij.idea;

import com.intellij.openapi.util.JDOMUtil;
import org.jdom.Element;

import java.io.InputStream;
import java.util.*;

public final class PluginXml {
    public final String id;
    public final Element root;
    /** Declared extension points by qualified name. */
    public final Map<String, Element> points = new HashMap<>();
    /** Extension elements by qualified extension point name (e.g. com.intellij.projectService), in file order. */
    private final Map<String, List<Element>> extensions = new HashMap<>();

    /** Ids of the plugins present beside this one: those whose stand-ins live in stubs/ (DB Navigator). */
    static final Set<String> PRESENT_PLUGINS = Set.of("DBN");

    public PluginXml(InputStream in) throws Exception {
        root = JDOMUtil.load(in);
        id = root.getChildTextTrim("id");
        read(root);
        // <depends optional="true" config-file="x.xml">ID</depends>: META-INF/x.xml joins when plugin ID is present
        for (Element depends : children(root, "depends")) {
            String file = depends.getAttributeValue("config-file");
            if (file != null && PRESENT_PLUGINS.contains(depends.getTextTrim())) {
                try (InputStream config = PluginXml.class.getResourceAsStream("/META-INF/" + file)) {
                    read(JDOMUtil.load(config));
                }
            }
        }
    }

    private void read(Element root) {
        for (Element eps : children(root, "extensionPoints")) {
            for (Element ep : children(eps, "extensionPoint")) {
                String q = ep.getAttributeValue("qualifiedName");
                points.put(q != null ? q : id + "." + ep.getAttributeValue("name"), ep);
            }
        }
        for (Element ext : children(root, "extensions")) {
            String ns = ext.getAttributeValue("defaultExtensionNs", ext.getAttributeValue("xmlns", ""));
            for (Element e : children(ext, null)) {
                extensions.computeIfAbsent(ns + "." + e.getName(), k -> new ArrayList<>()).add(e);
            }
        }
    }

    public static PluginXml load() {
        try (InputStream in = PluginXml.class.getResourceAsStream("/META-INF/plugin.xml")) {
            if (in == null) throw new IllegalStateException("META-INF/plugin.xml is not on the class path");
            return new PluginXml(in);
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException("Cannot read META-INF/plugin.xml", e);
        }
    }

    public List<Element> extensions(String qualifiedPoint) {
        return extensions.getOrDefault(qualifiedPoint, List.of());
    }

    @SuppressWarnings("unchecked")
    public static List<Element> children(Element e, String name) {
        return name == null ? e.getChildren() : e.getChildren(name);
    }

    public static Class<?> load(String className) {
        try {
            return Class.forName(className, true, PluginXml.class.getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("Class of plugin.xml not found: " + className, e);
        }
    }
}
