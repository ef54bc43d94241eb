// Stand-in for the IntelliJ Platform's JDOMUtil: reads and writes JDOM elements.
package com.intellij.openapi.util;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;

public final class JDOMUtil {
    public static Element load(InputStream in) throws JDOMException, IOException {
        try (in) {
            return new SAXBuilder().build(in).detachRootElement();
        }
    }

    public static Element load(CharSequence text) throws JDOMException, IOException {
        return new SAXBuilder().build(new StringReader(text.toString())).detachRootElement();
    }

    public static String write(Element e) {
        return new XMLOutputter(Format.getPrettyFormat()).outputString(e);
    }

    public static void write(Element e, java.nio.file.Path file) throws IOException {
        java.nio.file.Files.createDirectories(file.getParent());
        try (var out = java.nio.file.Files.newOutputStream(file)) {
            new XMLOutputter(Format.getPrettyFormat()).output(new Document((Element) e.clone()), out);
        }
    }
}
