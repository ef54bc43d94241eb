// Stand-in for the IntelliJ Platform's ExtensionPointName: the extensions plugin.xml registers for a point.
package com.intellij.openapi.extensions;

import com.intellij.idea.ApplicationImpl;
import com.intellij.idea.ComponentManagerImpl;
import com.intellij.idea.PluginXml;
import com.intellij.openapi.project.Project;
import org.jdom.Element;

import java.lang.reflect.Array;
import java.util.List;
import java.util.function.Predicate;

public class ExtensionPointName<T> {
    private final String name;

    public ExtensionPointName(String name) {
        this.name = name;
    }

    public static <T> ExtensionPointName<T> create(String name) {
        return new ExtensionPointName<>(name);
    }

    public String getName() {
        return name;
    }

    @SuppressWarnings("unchecked")
    static <T> List<T> list(String name, Object area) {
        return (List<T>) ((ComponentManagerImpl) area).getExtensions(name);
    }

    public List<T> getExtensionList() {
        return list(name, ApplicationImpl.getInstance());
    }

    public List<T> getExtensionsIfPointIsRegistered() {
        return getExtensionList();
    }

    public T[] getExtensions() {
        return toArray(getExtensionList());
    }

    /** The extensions of a project-area point, created for the project. */
    public T[] getExtensions(Project project) {
        return toArray(list(name, project));
    }

    public T findFirstSafe(Predicate<? super T> p) {
        return getExtensionList().stream().filter(p).findFirst().orElse(null);
    }

    public <V extends T> V findExtension(Class<V> c) {
        return getExtensionList().stream().filter(c::isInstance).map(c::cast).findFirst().orElse(null);
    }

    @SuppressWarnings("unchecked")
    private T[] toArray(List<T> list) {
        Element ep = ApplicationImpl.getInstance().xml().points.get(name);
        String type = ep == null ? null : ep.getAttributeValue("interface", ep.getAttributeValue("beanClass"));
        Class<?> c = type == null ? Object.class : PluginXml.load(type);
        return list.toArray((T[]) Array.newInstance(c, list.size()));
    }

    @Override
    public String toString() {
        return name;
    }
}
