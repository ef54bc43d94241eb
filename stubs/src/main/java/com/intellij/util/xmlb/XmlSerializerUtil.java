// Stand-in for the IntelliJ Platform's XmlSerializerUtil.
package com.intellij.util.xmlb;

public final class XmlSerializerUtil {
    /** Copies every serializable property (see XmlSerializer) from one bean to another. */
    public static <T> void copyBean(T from, T to) {
        for (XmlSerializer.Prop p : XmlSerializer.props(from.getClass())) p.set(to, p.get(from));
    }
}
