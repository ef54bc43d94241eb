// Stand-in for the IntelliJ Platform's configurationStore XmlSerializer (serialize a bean to an element).
package com.intellij.configurationStore;

import org.jdom.Element;

public final class XmlSerializer {
    public static Element serialize(Object bean) {
        return com.intellij.util.xmlb.XmlSerializer.serialize(bean);
    }

    public static <T> T deserialize(Element element, Class<T> c) {
        return com.intellij.util.xmlb.XmlSerializer.deserialize(element, c);
    }
}
