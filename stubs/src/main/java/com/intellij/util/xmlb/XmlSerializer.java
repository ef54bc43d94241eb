// Stand-in for the IntelliJ Platform's XmlSerializer: beans to JDOM elements and back, by reflection.
// Properties: public fields, fields with an xmlb annotation, public getter/setter pairs; @Transient ones are skipped
// (a pair named like a @Transient field too, unless its getter has an xmlb annotation).
// A bean is an element named by its class's @Tag (else the simple class name). A property is written as
//   @Attribute          -> attribute of the bean element;
//   @Tag("t")           -> <t>text</t>, or <t> holding the items / entries / bean element;
//   @Property(surroundWithTag = false) -> items or bean element right in the bean element;
//   @XMap, @XCollection(style = v2) -> <propertyName> holding entries / items;
//   otherwise (@OptionTag) -> <option name="p" value="text"/>, or <option name="p"> holding <list>, <map> or the bean.
// Items: <option value="..."/> (or @XCollection elementName), nested <list>/<map>, or bean elements;
// map entries: <entry key="k" value="v"/> or <entry key="k"> holding the value element.
package com.intellij.util.xmlb;

import com.intellij.util.xmlb.annotations.*;
import org.jdom.Element;

import java.lang.annotation.Annotation;
import java.lang.reflect.*;
import java.math.BigDecimal;
import java.util.*;

public final class XmlSerializer {
    public static Element serialize(Object bean) {
        Element e = new Element(tagOf(bean.getClass()));
        for (Prop p : props(bean.getClass())) {
            Object v = p.get(bean);
            if (v != null) write(e, p, v);
        }
        return e;
    }

    public static <T> T deserialize(Element e, Class<T> c) {
        T bean = newInstance(c);
        deserializeInto(bean, e);
        return bean;
    }

    public static void deserializeInto(Object bean, Element e) {
        for (Prop p : props(bean.getClass())) {
            try {
                read(e, p, bean);
            } catch (RuntimeException ex) {
                throw new IllegalStateException("Cannot read " + p.name + " of " + bean.getClass().getName(), ex);
            }
        }
    }

    // ---- properties

    static final class Prop {
        final String name;
        final Field field;
        final Method getter, setter;

        Prop(String name, Field field, Method getter, Method setter) {
            this.name = name;
            this.field = field;
            this.getter = getter;
            this.setter = setter;
            if (field != null) field.setAccessible(true);
        }

        <A extends Annotation> A ann(Class<A> a) {
            A r = field != null ? field.getAnnotation(a) : null;
            if (r == null && getter != null) r = getter.getAnnotation(a);
            return r;
        }

        Type type() {
            return field != null ? field.getGenericType() : getter.getGenericReturnType();
        }

        Object get(Object bean) {
            try {
                return field != null ? field.get(bean) : getter.invoke(bean);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }

        @SuppressWarnings("unchecked")
        void set(Object bean, Object v) {
            try {
                Object old = get(bean);
                if (field != null && Modifier.isFinal(field.getModifiers()) && old != null) {
                    if (old instanceof Collection c) {
                        c.clear();
                        c.addAll((Collection<Object>) v);
                    } else if (old instanceof Map m) {
                        m.clear();
                        m.putAll((Map<Object, Object>) v);
                    }
                } else if (field != null) {
                    field.set(bean, v);
                } else {
                    setter.invoke(bean, v);
                }
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }

        Converter<Object> converter() {
            Attribute a = ann(Attribute.class);
            OptionTag o = ann(OptionTag.class);
            Class<?> c = a != null ? a.converter() : o != null ? o.converter() : Converter.class;
            return c == Converter.class ? null : newInstance(c);
        }
    }

    private static final List<Class<? extends Annotation>> MARKS =
            List.of(Tag.class, Attribute.class, OptionTag.class, Property.class, XCollection.class, XMap.class, MapAnnotation.class);

    static List<Prop> props(Class<?> c) {
        Map<String, Prop> result = new LinkedHashMap<>();
        Set<String> skipped = new HashSet<>();
        List<Class<?>> chain = new ArrayList<>();
        for (Class<?> k = c; k != null && k != Object.class; k = k.getSuperclass()) chain.add(0, k);
        for (Class<?> k : chain) {
            for (Field f : k.getDeclaredFields()) {
                int m = f.getModifiers();
                if (Modifier.isStatic(m)) continue;
                if (Modifier.isTransient(m) || f.isAnnotationPresent(Transient.class)) {
                    skipped.add(f.getName());
                } else if (Modifier.isPublic(m) || MARKS.stream().anyMatch(f::isAnnotationPresent)) {
                    result.put(f.getName(), new Prop(f.getName(), f, null, null));
                }
            }
        }
        for (Method g : c.getMethods()) {
            String n = g.getName();
            int pre = n.startsWith("get") ? 3 : n.startsWith("is") && g.getReturnType() == boolean.class ? 2 : 0;
            if (pre == 0 || n.length() == pre || g.getParameterCount() > 0 || Modifier.isStatic(g.getModifiers()) || g.isBridge()
                    || g.getDeclaringClass() == Object.class) continue;
            String name = Character.toLowerCase(n.charAt(pre)) + n.substring(pre + 1);
            boolean marked = MARKS.stream().anyMatch(g::isAnnotationPresent);
            if (result.containsKey(name) || skipped.contains(name) && !marked || g.isAnnotationPresent(Transient.class)) continue;
            try {
                Method s = c.getMethod("set" + n.substring(pre), g.getReturnType());
                if (!s.isAnnotationPresent(Transient.class)) result.put(name, new Prop(name, null, g, s));
            } catch (NoSuchMethodException ignored) {
            }
        }
        return new ArrayList<>(result.values());
    }

    // ---- writing

    private static void write(Element e, Prop p, Object v) {
        Converter<Object> conv = p.converter();
        Attribute at = p.ann(Attribute.class);
        if (at != null) {
            e.setAttribute(name(at.value(), p.name), conv != null ? conv.toString(v) : toText(v));
            return;
        }
        Element holder = holder(e, p, true);
        if (conv != null || isSimple(v.getClass())) {
            String text = conv != null ? conv.toString(v) : toText(v);
            if (holder.getName().equals("option")) holder.setAttribute("value", text);
            else holder.setText(text);
        } else if (v instanceof Collection<?> || v.getClass().isArray()) {
            Element box = bare(p) ? holder : child(holder, "list");
            for (Object item : asList(v)) writeItem(box, item, p.ann(XCollection.class));
        } else if (v instanceof Map<?, ?> map) {
            MapAnnotation ma = p.ann(MapAnnotation.class);
            XMap xm = p.ann(XMap.class);
            boolean wrap = ma != null ? ma.surroundWithTag() : xm == null && p.ann(Tag.class) == null;
            writeMap(wrap ? child(holder, "map") : holder, map, ma != null ? ma.entryTagName() : xm != null ? xm.entryTagName() : "entry",
                    ma != null ? ma.keyAttributeName() : xm != null ? xm.keyAttributeName() : "key",
                    ma != null ? ma.valueAttributeName() : xm != null ? xm.valueAttributeName() : "value");
        } else {
            writeItem(holder, v, null);
        }
    }

    /** True when collection items go right into the holder, without a <list>. */
    private static boolean bare(Prop p) {
        return p.ann(XCollection.class) != null || p.ann(Tag.class) != null || p.ann(Property.class) != null;
    }

    /** The element that holds a property's value (created when writing, found when reading; null if absent). */
    private static Element holder(Element e, Prop p, boolean create) {
        Property pr = p.ann(Property.class);
        Tag tag = p.ann(Tag.class);
        XCollection xc = p.ann(XCollection.class);
        if (pr != null && !pr.surroundWithTag()) return e;
        String tagName = tag != null ? name(tag.value(), p.name)
                : p.ann(XMap.class) != null || xc != null && xc.style() == XCollection.Style.v2 ? p.name : null;
        if (tagName != null) return create ? child(e, tagName) : e.getChild(tagName);
        OptionTag ot = p.ann(OptionTag.class);
        String option = ot != null ? name(ot.value(), p.name) : p.name;
        if (create) return child(e, "option").setAttribute("name", option);
        for (Element o : children(e)) if (o.getName().equals("option") && option.equals(o.getAttributeValue("name"))) return o;
        return null;
    }

    private static void writeItem(Element box, Object item, XCollection xc) {
        if (item == null) return;
        if (isSimple(item.getClass())) {
            String n = xc != null && !xc.elementName().isEmpty() ? xc.elementName() : "option";
            child(box, n).setAttribute(xc != null ? xc.valueAttributeName() : "value", toText(item));
        } else if (item instanceof Element el) {
            box.addContent((Element) el.clone());
        } else if (item instanceof Collection<?> || item.getClass().isArray()) {
            Element list = child(box, "list");
            for (Object o : asList(item)) writeItem(list, o, null);
        } else if (item instanceof Map<?, ?> m) {
            writeMap(child(box, "map"), m, "entry", "key", "value");
        } else {
            box.addContent(serialize(item));
        }
    }

    private static void writeMap(Element box, Map<?, ?> map, String entry, String key, String value) {
        for (Map.Entry<?, ?> en : map.entrySet()) {
            if (en.getKey() == null) continue;
            Element el = child(box, entry).setAttribute(key, toText(en.getKey()));
            Object v = en.getValue();
            if (v != null && isSimple(v.getClass())) el.setAttribute(value, toText(v));
            else writeItem(el, v, null);
        }
    }

    // ---- reading

    private static void read(Element e, Prop p, Object bean) {
        Converter<Object> conv = p.converter();
        Class<?> raw = raw(p.type());
        Attribute at = p.ann(Attribute.class);
        if (at != null) {
            String s = e.getAttributeValue(name(at.value(), p.name));
            if (s != null) p.set(bean, conv != null ? conv.fromString(s) : fromText(s, raw));
            return;
        }
        Element holder = holder(e, p, false);
        if (holder == null) return;
        XCollection xc = p.ann(XCollection.class);
        if (conv != null || isSimple(raw)) {
            String s = holder.getName().equals("option") ? holder.getAttributeValue("value") : holder.getText();
            if (s != null) p.set(bean, conv != null ? conv.fromString(s) : fromText(s, raw));
        } else if (Collection.class.isAssignableFrom(raw) || raw.isArray()) {
            Element box = bare(p) ? holder : holder.getChild("list");
            if (box == null) return;
            Type item = raw.isArray() ? raw.getComponentType() : arg(p.type(), 0);
            boolean inline = box == e;
            List<Object> items = new ArrayList<>();
            for (Element c : children(box)) {
                if (inline && !isItem(c, item, xc)) continue;
                items.add(readItem(c, item, xc));
            }
            p.set(bean, toCollection(items, raw));
        } else if (Map.class.isAssignableFrom(raw)) {
            MapAnnotation ma = p.ann(MapAnnotation.class);
            XMap xm = p.ann(XMap.class);
            boolean wrap = ma != null ? ma.surroundWithTag() : xm == null && p.ann(Tag.class) == null;
            Element box = wrap ? holder.getChild("map") : holder;
            if (box == null) return;
            String entry = ma != null ? ma.entryTagName() : xm != null ? xm.entryTagName() : "entry";
            p.set(bean, readMap(box, p.type(), entry, ma != null ? ma.keyAttributeName() : xm != null ? xm.keyAttributeName() : "key",
                    ma != null ? ma.valueAttributeName() : xm != null ? xm.valueAttributeName() : "value"));
        } else {
            for (Element c : children(holder)) {
                if (holder != e || c.getName().equals(tagOf(raw))) {
                    p.set(bean, readItem(c, p.type(), xc));
                    break;
                }
            }
        }
    }

    private static boolean isItem(Element c, Type type, XCollection xc) {
        if (xc != null && (c.getName().equals(xc.elementName()) || Arrays.stream(xc.elementTypes()).anyMatch(t -> tagOf(t).equals(c.getName()))))
            return true;
        return isSimple(raw(type)) ? c.getName().equals("option") : c.getName().equals(tagOf(raw(type)));
    }

    private static Object readItem(Element el, Type type, XCollection xc) {
        Class<?> raw = raw(type);
        if (isSimple(raw) || raw == Object.class && el.getChildren().isEmpty()) {
            String s = el.getAttributeValue(xc != null ? xc.valueAttributeName() : "value");
            return s == null ? null : fromText(s, raw);
        }
        if (raw == Element.class) return el.clone();
        if (Collection.class.isAssignableFrom(raw) || raw.isArray()) {
            List<Object> items = new ArrayList<>();
            for (Element c : children(el)) items.add(readItem(c, raw.isArray() ? raw.getComponentType() : arg(type, 0), null));
            return toCollection(items, raw);
        }
        if (Map.class.isAssignableFrom(raw)) return readMap(el, type, "entry", "key", "value");
        if (xc != null) {
            for (Class<?> t : xc.elementTypes()) if (tagOf(t).equals(el.getName())) raw = t;
        }
        return deserialize(el, raw);
    }

    private static Map<Object, Object> readMap(Element box, Type type, String entry, String key, String value) {
        Map<Object, Object> map = new LinkedHashMap<>();
        Type kt = arg(type, 0), vt = arg(type, 1);
        for (Element en : children(box)) {
            if (!en.getName().equals(entry) || en.getAttributeValue(key) == null) continue;
            String v = en.getAttributeValue(value);
            Element ve = children(en).isEmpty() ? null : children(en).get(0);
            map.put(fromText(en.getAttributeValue(key), raw(kt)),
                    v != null ? fromText(v, raw(vt)) : ve != null ? readItem(ve, vt, null) : null);
        }
        return map;
    }

    // ---- values

    private static boolean isSimple(Class<?> c) {
        return c.isPrimitive() || c == String.class || Enum.class.isAssignableFrom(c) || Number.class.isAssignableFrom(c)
                || c == Boolean.class || c == Character.class;
    }

    private static String toText(Object v) {
        return v instanceof Enum<?> e ? e.name() : String.valueOf(v);
    }

    /** The value of a text for a simple type (an unknown enum constant gives null). */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static Object fromText(String s, Class<?> c) {
        if (c == String.class || c == Object.class || c == CharSequence.class) return s;
        if (c == boolean.class || c == Boolean.class) return Boolean.parseBoolean(s);
        if (c == int.class || c == Integer.class) return Integer.parseInt(s.trim());
        if (c == long.class || c == Long.class) return Long.parseLong(s.trim());
        if (c == double.class || c == Double.class) return Double.parseDouble(s.trim());
        if (c == float.class || c == Float.class) return Float.parseFloat(s.trim());
        if (c == short.class || c == Short.class) return Short.parseShort(s.trim());
        if (c == byte.class || c == Byte.class) return Byte.parseByte(s.trim());
        if (c == char.class || c == Character.class) return s.isEmpty() ? '\0' : s.charAt(0);
        if (c == BigDecimal.class) return new BigDecimal(s.trim());
        if (Enum.class.isAssignableFrom(c)) {
            if (!c.isEnum()) c = c.getSuperclass();
            for (Object k : c.getEnumConstants()) if (((Enum) k).name().equals(s)) return k;
            return null;
        }
        throw new IllegalArgumentException("Not a simple type: " + c);
    }

    private static List<?> asList(Object v) {
        if (v instanceof Collection<?> c) return new ArrayList<>(c);
        List<Object> l = new ArrayList<>();
        for (int i = 0; i < Array.getLength(v); i++) l.add(Array.get(v, i));
        return l;
    }

    private static Object toCollection(List<Object> items, Class<?> raw) {
        if (raw.isArray()) {
            Object a = Array.newInstance(raw.getComponentType(), items.size());
            for (int i = 0; i < items.size(); i++) Array.set(a, i, items.get(i));
            return a;
        }
        if (Set.class.isAssignableFrom(raw)) return new LinkedHashSet<>(items);
        return items;
    }

    private static Class<?> raw(Type t) {
        if (t instanceof Class<?> c) return c;
        if (t instanceof ParameterizedType p) return raw(p.getRawType());
        if (t instanceof GenericArrayType g) return Array.newInstance(raw(g.getGenericComponentType()), 0).getClass();
        if (t instanceof TypeVariable<?> v) return raw(v.getBounds()[0]);
        if (t instanceof WildcardType w) return raw(w.getUpperBounds()[0]);
        return Object.class;
    }

    private static Type arg(Type t, int i) {
        return t instanceof ParameterizedType p ? p.getActualTypeArguments()[i] : Object.class;
    }

    static String tagOf(Class<?> c) {
        Tag t = c.getAnnotation(Tag.class);
        return t != null && !t.value().isEmpty() ? t.value() : c.getSimpleName();
    }

    private static String name(String value, String dflt) {
        return value.isEmpty() ? dflt : value;
    }

    private static Element child(Element parent, String name) {
        Element c = new Element(name);
        parent.addContent(c);
        return c;
    }

    @SuppressWarnings("unchecked")
    private static List<Element> children(Element e) {
        return e.getChildren();
    }

    @SuppressWarnings("unchecked")
    static <T> T newInstance(Class<?> c) {
        try {
            Constructor<?> k = c.getDeclaredConstructor();
            k.setAccessible(true);
            return (T) k.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create " + c.getName(), e);
        }
    }
}
