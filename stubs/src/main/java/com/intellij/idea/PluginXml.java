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

    public PluginXml(InputStream in) throws Exception {
        root = JDOMUtil.load(in);
        id = root.getChildTextTrim("id");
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
