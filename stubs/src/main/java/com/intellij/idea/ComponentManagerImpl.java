// Stand-in for the IntelliJ Platform's component managers: services, extensions, listeners and saved state
// of the application or of a project, all as META-INF/plugin.xml binds them.
package com.intellij.idea;

import com.intellij.openapi.components.ComponentManager;
import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.Service;
import com.intellij.openapi.components.State;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.util.Condition;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.util.JDOMUtil;
import com.intellij.openapi.util.UserDataHolderBase;
import com.intellij.util.messages.MessageBus;
import com.intellij.util.messages.Topic;
import com.intellij.util.xmlb.XmlSerializer;
import com.intellij.util.xmlb.annotations.Attribute;
import org.jdom.Element;

import java.lang.reflect.*;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.*;

public abstract class ComponentManagerImpl extends UserDataHolderBase implements ComponentManager {
    private static final Logger LOG = Logger.getInstance(ComponentManagerImpl.class);
    protected final PluginXml xml;
    private final Service.Level level;
    private final MessageBus bus;
    private final Map<Class<?>, Object> services = new LinkedHashMap<>();
    private final Map<String, List<Object>> extensions = new HashMap<>();
    private final Map<String, Object> listeners = new HashMap<>();
    private volatile boolean disposed;

    protected ComponentManagerImpl(PluginXml xml, Service.Level level, ComponentManagerImpl parent) {
        this.xml = xml;
        this.level = level;
        this.bus = new MessageBus(parent == null ? null : parent.bus, this::declaredListeners);
    }

    public PluginXml xml() {
        return xml;
    }

    private String levelName() {
        return level == Service.Level.APP ? "application" : "project";
    }

    /** The file a state is kept in. */
    protected abstract Path stateFile(String fileSpec);

    @Override
    public MessageBus getMessageBus() {
        return bus;
    }

    @Override
    public boolean isDisposed() {
        return disposed;
    }

    @Override
    public Condition<?> getDisposed() {
        return o -> disposed;
    }

    @SuppressWarnings("unchecked")
    @Override
    public synchronized <T> T getService(Class<T> c) {
        Object s = services.get(c);
        if (s != null || disposed) return (T) s;
        Class<?> impl = null;
        for (Element e : xml.extensions("com.intellij." + levelName() + "Service")) {
            String api = e.getAttributeValue("serviceInterface"), cls = e.getAttributeValue("serviceImplementation");
            if (c.getName().equals(api != null ? api : cls)) impl = PluginXml.load(cls);
        }
        Service a = c.getAnnotation(Service.class);
        if (impl == null && a != null && (a.value().length == 0 || Arrays.asList(a.value()).contains(level))) impl = c;
        if (impl == null) return null;
        s = create(impl);
        services.put(c, s);
        if (s instanceof PersistentStateComponent<?> psc) {
            loadState(psc);
            psc.initializeComponent();
        }
        if (s instanceof Disposable d) Disposer.register(this, d);
        return (T) s;
    }

    /** Creates a class of plugin.xml through a constructor taking this project/application, else a no-arg one. */
    public Object create(Class<?> c) {
        try {
            for (Constructor<?> k : c.getDeclaredConstructors()) {
                if (k.getParameterCount() == 1 && k.getParameterTypes()[0].isInstance(this)) {
                    k.setAccessible(true);
                    return k.newInstance(this);
                }
            }
            Constructor<?> k = c.getDeclaredConstructor();
            k.setAccessible(true);
            return k.newInstance();
        } catch (InvocationTargetException e) {
            throw new IllegalStateException("Cannot create " + c.getName(), e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create " + c.getName(), e);
        }
    }

    /** The extensions of a point, created once: beans of a beanClass point, else the class each one names. */
    public synchronized List<Object> getExtensions(String point) {
        List<Object> list = extensions.get(point);
        if (list != null) return list;
        list = new ArrayList<>();
        Element ep = xml.points.get(point);
        String bean = ep == null ? null : ep.getAttributeValue("beanClass");
        for (Element e : xml.extensions(point)) {
            String cls = e.getAttributeValue("implementation", e.getAttributeValue("implementationClass"));
            try {
                if (bean != null) list.add(createBean(PluginXml.load(bean), e));
                else if (cls != null) list.add(create(PluginXml.load(cls)));
            } catch (RuntimeException | LinkageError ex) {
                LOG.error("Extension of " + point + " not loaded: " + cls, ex);
            }
        }
        extensions.put(point, list = Collections.unmodifiableList(list));
        return list;
    }

    /** Sets each XML attribute on the public field annotated @Attribute with its name, or named like it. */
    private Object createBean(Class<?> c, Element e) {
        Object b = create(c);
        for (Field f : c.getFields()) {
            Attribute a = f.getAnnotation(Attribute.class);
            String value = e.getAttributeValue(a != null && !a.value().isEmpty() ? a.value() : f.getName());
            if (value == null || Modifier.isStatic(f.getModifiers())) continue;
            try {
                f.set(b, XmlSerializer.fromText(value, f.getType()));
            } catch (IllegalAccessException ex) {
                throw new IllegalStateException(ex);
            }
        }
        return b;
    }

    private synchronized List<Object> declaredListeners(Topic<?> topic) {
        List<Object> result = new ArrayList<>();
        for (Element group : PluginXml.children(xml.root, levelName() + "Listeners")) {
            for (Element l : PluginXml.children(group, "listener")) {
                if (!topic.getListenerClass().getName().equals(l.getAttributeValue("topic"))) continue;
                String cls = l.getAttributeValue("class");
                Object o = listeners.get(cls);
                if (o == null) listeners.put(cls, o = create(PluginXml.load(cls)));
                result.add(o);
            }
        }
        return result;
    }

    private static Type stateType(Object c) {
        for (Method m : c.getClass().getMethods()) {
            if (m.getName().equals("loadState") && m.getParameterCount() == 1 && !m.isBridge()) return m.getParameterTypes()[0];
        }
        return Object.class;
    }

    private static String fileOf(State st) {
        return st.storages().length > 0 ? st.storages()[0].value() : "other.xml";
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void loadState(PersistentStateComponent psc) {
        State st = psc.getClass().getAnnotation(State.class);
        if (st == null) return;
        Path file = stateFile(fileOf(st));
        if (!Files.exists(file)) return;
        try {
            for (Element c : PluginXml.children(JDOMUtil.load(Files.newInputStream(file)), "component")) {
                if (!st.name().equals(c.getAttributeValue("name"))) continue;
                Class<?> type = (Class<?>) stateType(psc);
                psc.loadState(type == Element.class ? c : XmlSerializer.deserialize(c, type));
            }
        } catch (Exception e) {
            LOG.warn("Cannot load state " + st.name() + " from " + file, e);
        }
    }

    /** Writes the state of every created persistent service to its file. */
    public synchronized void saveStates() {
        if (disposed) return;
        Map<Path, List<Element>> byFile = new LinkedHashMap<>();
        for (Object s : services.values()) {
            State st = s.getClass().getAnnotation(State.class);
            if (st == null || !(s instanceof PersistentStateComponent<?> psc)) continue;
            Element e;
            try {
                Object state = psc.getState();
                if (state == null) continue;
                e = state instanceof Element el ? (Element) el.clone() : XmlSerializer.serialize(state);
            } catch (RuntimeException ex) {
                LOG.warn("Cannot save state " + st.name(), ex);
                continue;
            }
            e.setName("component");
            e.setAttribute("name", st.name());
            byFile.computeIfAbsent(stateFile(fileOf(st)), f -> new ArrayList<>()).add(e);
        }
        byFile.forEach((file, components) -> {
            try {
                Element root = Files.exists(file) ? JDOMUtil.load(Files.newInputStream(file)) : new Element(levelName());
                for (Element c : components) {
                    for (Element old : new ArrayList<>(PluginXml.children(root, "component"))) {
                        if (c.getAttributeValue("name").equals(old.getAttributeValue("name"))) root.removeContent(old);
                    }
                    root.addContent(c);
                }
                JDOMUtil.write(root, file);
            } catch (Exception ex) {
                LOG.warn("Cannot save state to " + file, ex);
            }
        });
    }

    /** Saves the state, then disposes the services and this manager. */
    public void close() {
        if (disposed) return;
        saveStates();
        Disposer.dispose(this);
    }

    @Override
    public void dispose() {
        disposed = true;
        bus.dispose();
        synchronized (this) {
            services.clear();
        }
    }
}
