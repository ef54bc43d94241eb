package com.obriro.database.execution.ui.mongo.utils;

import com.obriro.database.dataaccess.DataAccessProvider;
import com.obriro.database.dataaccess.DataConversionException;
import com.obriro.database.dataaccess.DataConverter;
import com.obriro.database.dataaccess.DataFormatRegistry;
import com.obriro.database.dialects.hive.dataaccess.HiveDataAccessProvider;
import com.obriro.database.dialects.mongo.types.MongoFieldValueType;
import com.obriro.database.execution.ui.mongo.model.intefaces.MongoTreeNode;
import com.obriro.database.execution.ui.mongo.model.nodes.AbstractMongoTreeNode;
import com.obriro.database.execution.ui.mongo.model.nodes.MongoArrayTreeNode;
import com.obriro.database.execution.ui.mongo.model.nodes.MongoDocumentIdTreeNode;
import com.obriro.database.execution.ui.mongo.model.nodes.MongoDocumentTreeNode;
import com.obriro.database.execution.ui.mongo.model.nodes.MongoFieldTreeNode;
import com.obriro.database.execution.ui.mongo.model.nodes.MongoObjectTreeNode;
import com.obriro.database.execution.ui.mongo.model.nodes.MongoRootTreeNode;
import com.intellij.database.Dbms;
import com.intellij.database.model.RawDataSource;
import com.intellij.openapi.diagnostic.Logger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bson.Document;
import org.bson.json.JsonMode;
import org.bson.json.JsonWriterSettings;
import org.bson.types.ObjectId;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class MongoUtils {

    private static final Logger LOG = Logger.getInstance(HiveDataAccessProvider.class);

    private MongoUtils() {
    }

    public static MongoRootTreeNode createTreeFromDocuments(@Nullable String colName,
                                                            @NotNull List<@NotNull Document> documents,
                                                            @NotNull RawDataSource dataSource) {
        // "COLLECTION" is the root name when no collection name is given. Documents keep their
        // list order.
        MongoRootTreeNode rootNode = new MongoRootTreeNode(colName == null ? "COLLECTION" : colName);
        documents.forEach(d -> rootNode.add(createDocumentNode(d, dataSource)));
        return rootNode;
    }

    /**
     * Строить дерево документа коллекций
     */
    public static MongoDocumentTreeNode createDocumentNode(@NotNull Document d, @NotNull RawDataSource dataSource) {
        // added is false, so an _id field becomes a MongoDocumentIdTreeNode.
        return createDocumentNode(d, false, dataSource);
    }

    /**
     * Функция создания полноценного объекта MongoTreeNode и сборки из него иерархической структуры. Представим данный нам
     * json в виде (объект_1(является документом, ключ)(массив_1(элементы с одним типом)(объект_2) (объект_3) … (объект_N)))
     * Следует четко определять, что узлом является: объект, массив или поле.
     */
    public static MongoDocumentTreeNode createDocumentNode(@NotNull Document d,
                                                           boolean added,
                                                           @NotNull RawDataSource dataSource) {
        MongoDocumentTreeNode documentTreeNode = new MongoDocumentTreeNode(d, added);
        Set<Map.Entry<String, Object>> entries = d.entrySet();
        //Проходим по всем ключам в данном объекте
        for (Map.Entry<String, Object> entry : entries) {
            String key = entry.getKey();
            Object value = entry.getValue();
            //Проверяем, что не поле, а другой unbounded объект
            if (value instanceof Document document) {
                //Если это новый объект, то рекурено прнимаем его как первичный объект и переводим в дерево при dfs
                documentTreeNode.add(createObjectNode(key, document, dataSource));
            } else if (value instanceof List<?> list) {
                //Если это массив, то передаем его на рассмотрение
                documentTreeNode.add(createListNode(key, (List<Object>) list, dataSource));
            } else {
                //Если это поле, то обрабатываем поле как не подразумевающий подузел ключ-значение
                if (key.equals("_id")) {
                    // In a document being added, _id stays an ordinary field node. Otherwise it
                    // becomes a MongoDocumentIdTreeNode.
                    if (added) {
                        documentTreeNode.add(new MongoFieldTreeNode(key, value, createConverter(value, dataSource)));
                    } else {
                        //Если мы наблюдаем поле _id, то нам следует проверить, что этот документ не до конца "дополнен", что он не находится в состоянии добавления
                        documentTreeNode.add(new MongoDocumentIdTreeNode(value, createConverter(value, dataSource)));
                    }
                } else {
                    // Null values get no converter, since createConverter needs the value's class.
                    documentTreeNode.add(new MongoFieldTreeNode(key, value, value == null ? null : createConverter(value, dataSource)));
                }
            }
        }
        //Раскрываем вершину документа
        documentTreeNode.setExpanded(true);
        return documentTreeNode;
    }

    //Обратите внимание, что мы объявили методы отдельно, несмотря на явное сходство.

    /**
     * Функция создания полноценного объекта MongoObjectTreeNode, расположенного вне документа (то есть не 1-го уровня)
     */
    public static MongoObjectTreeNode createObjectNode(@NotNull String keyName, @NotNull Document d, @NotNull RawDataSource dataSource) {
        MongoObjectTreeNode objectNode = new MongoObjectTreeNode(keyName, d);
        Set<Map.Entry<String, Object>> entries = d.entrySet();
        //Проходим по всем ключам в данном объекте
        for (Map.Entry<String, Object> entry : entries) {
            String key = entry.getKey();
            Object value = entry.getValue();
            //Проверяем, что не поле, а другой unbounded объект
            if (value instanceof Document document) {
                //Если это новый объект, то рекурено прнимаем его как первичный объект и переводим в дерево при dfs
                objectNode.add(createObjectNode(key, document, dataSource));
            } else if (value instanceof List<?> list) {
                //Если это массив, то передаем его на рассмотрение
                objectNode.add(createListNode(key, (List<Object>) list, dataSource));
            } else {
                //Если это поле, то обрабатываем поле как не подразумевающий подузел ключ-значение
                objectNode.add(new MongoFieldTreeNode(key, value, value == null ? null : createConverter(value, dataSource)));
            }
        }
        return objectNode;
    }

    /**
     * Функция создание конвертер под конкретный тайп и его далнейшие преобразовывания из строки и в строку. Служит
     * вспомогательной функций для MongoFieldTreeNode
     */
    @Nullable
    private static DataConverter<?> createConverter(@NotNull Object value, @NotNull RawDataSource dataSource) {
        DataAccessProvider dataAccessProvider = DataAccessProvider.findByDbms(Dbms.MONGO);
        if (dataAccessProvider == null) {
            // A missing Mongo data access provider is treated as a setup error and thrown, while a
            // failed converter for one class is only logged and yields null.
            throw new IllegalStateException("DataAccess not found");
        }
        try {
            return dataAccessProvider.createConverter(value.getClass(), dataSource, DataFormatRegistry.forDataSource(dataSource));
        } catch (DataConversionException e) {
            LOG.warn("Can not create converter fro class " + value.getClass() + ".", e);
            return null;
        }
    }

    /**
     * Функция создания полноценного объекта MongoArrayTreeNode и сборки из него иерархической структуры
     */
    private static MongoArrayTreeNode createListNode(@NotNull String key, @NotNull List<Object> list, @NotNull RawDataSource dataSource) {
        MongoArrayTreeNode listNode = new MongoArrayTreeNode(key, list);
        //Проходимся по всем объектам внутри данного списка.
        for (int i = 0; i < list.size(); i++) {
            Object element = list.get(i);
            if (element instanceof Document document) {
                // Elements are named by index, e.g. "[0]", "[1]".
                listNode.add(createObjectNode("[%d]".formatted(i), document, dataSource));
            } else if (element instanceof List<?> innerList) {
                listNode.add(createListNode("[%d]".formatted(i), (List<Object>) innerList, dataSource));
            } else {
                listNode.add(new MongoFieldTreeNode("[%d]".formatted(i), element, element == null ? null : createConverter(element, dataSource)));
            }
            //Имена элементов массива (индексы) не редактируются
            MongoTreeNode childAt = listNode.getChildAt(i);
            childAt.getName().setEditable(false);
        }
        return listNode;
    }

    /**
     * Функция клонирования документов
     */
    public static Document cloneDocument(@NotNull Document original) {
        // A round trip through extended JSON gives a copy independent of the original that keeps
        // BSON type information such as ObjectId and 64-bit integers.
        return Document.parse(original.toJson(JsonWriterSettings.builder().outputMode(JsonMode.EXTENDED).build()));
    }

    /**
     * Функция клонирования list с учетом нескольких уровней вложенности
     */
    public static List<Object> cloneArray(List<Object> original) {
        List<Object> cloned = new ArrayList<>();
        for (Object object : original) {
            if (object instanceof Document document) {
                cloned.add(cloneDocument(document));
            } else if (object instanceof List<?> list) {
                cloned.add(cloneArray((List<Object>) list));
            } else {
                // Values other than documents and lists are shared with the original, not copied.
                cloned.add(object);
            }
        }
        return cloned;
    }

    /**
     * Функция, фильтрующая тип добавляемого узла.
     * Следует распределить типы добавлемых следующим образом: если тип - "object", то проверяем, не созданная ли
     * данное поле внутри массива и не является ли объекты в нем объектом. Если является, то добавляем с учет
     * prototypes. В другом случае "array", "object" не имеет deduction prototypes. Остальные типы - простые поля.
     */
    public static AbstractMongoTreeNode createNewNode(@Nullable AbstractMongoTreeNode parentNode,
                                                      @NotNull String fieldName,
                                                      @NotNull MongoFieldValueType type,
                                                      @NotNull RawDataSource dataSource) {
        if (type == MongoFieldValueType.ARRAY) {
            // Arrays, and objects without a document prototype, start empty and are marked added.
            return createNewArrayNode(fieldName);
        } else if (type == MongoFieldValueType.OBJECT) {
            if (parentNode instanceof MongoArrayTreeNode arrayNode) {
                List<Object> list = arrayNode.getValue().getCurrentValue();
                if (!list.isEmpty()) {
                    // Only the first array element serves as the prototype. A new object element
                    // gets its field layout and nesting, with default values.
                    Object first = list.getFirst();
                    if (first instanceof Document prototype) {
                        Document copy = createEmptyDocumentByOther(prototype);
                        // createObjectNode builds child nodes for the copy, and only the object
                        // node itself is marked added here.
                        AbstractMongoTreeNode objectNode = createObjectNode(fieldName, copy, dataSource);
                        objectNode.setAdded(true);
                        return objectNode;
                    } else {
                        //Если первый элемент массива не документ, то мы создаем новый объект
                        return createNewObjectField(fieldName);
                    }
                } else {
                    //Если массив пуст, то создаем тривиальный объект
                    return createNewObjectField(fieldName);
                }
            }
            return createNewObjectField(fieldName);
        } else {
            return createNewFieldNode(fieldName, type, dataSource);
        }
    }

    /**
     * Функция, добавляющая к нашей иерархической структуре пустой объект
     */
    private static MongoObjectTreeNode createNewObjectField(@NotNull String fieldName) {
        MongoObjectTreeNode objectNode = new MongoObjectTreeNode(fieldName, new Document());
        objectNode.setAdded(true);
        return objectNode;
    }

    /**
     * Функция, добавляющая к нашей иерархической структуре пустой массив
     */
    private static MongoArrayTreeNode createNewArrayNode(@NotNull String fieldName) {
        MongoArrayTreeNode arrayNode = new MongoArrayTreeNode(fieldName, new ArrayList<>());
        arrayNode.setAdded(true);
        return arrayNode;
    }

    /**
     * Функция создания просто поля в ключом. Внимание, используйте ее только для создание разных полей ключ-значение,
     * а именно  MongoFieldTreeNode
     */
    public static MongoFieldTreeNode createNewFieldNode(@NotNull String fieldName, @NotNull MongoFieldValueType type, @NotNull RawDataSource dataSource) {
        Object value = MongoFieldValueType.getDefaultValueByType(type);
        // A type whose default is null gets no converter.
        MongoFieldTreeNode newNode = new MongoFieldTreeNode(fieldName, value, value == null ? null : createConverter(value, dataSource));
        newNode.setAdded(true);
        return newNode;
    }

    /**
     * Фукнция, создающая по имеющемуся документу второй, который будет иметь всю ту же последовательность полей и
     * вложенность, однако все значения полей будут стандартными, в зависимости от их тайп
     */
    public static Document createEmptyDocumentByOther(@NotNull Document sourceDocument) {
        // The source is cloned first so the prototype itself is never changed.
        Document copy = cloneDocument(sourceDocument);
        clearDocument(copy);
        return copy;
    }

    /**
     * Рекурсивная функция, приводящая все значения документа в дефолтное значения в зависимости от типа.
     * Проходимся через все поля. Обработка зависит от типа
     */
    private static void clearDocument(@NotNull Document source) {
        Set<Map.Entry<String, Object>> entries = source.entrySet();
        // Values are replaced through entry.setValue, which changes no keys, so writing while
        // iterating is allowed. Nested documents are cleared in place.
        for (Map.Entry<String, Object> entry : entries) {
            String key = entry.getKey();
            Object value = entry.getValue();
            if (value instanceof Document document) {
                clearDocument(document);
            } else if (value instanceof List<?> list) {
                clearDocumentList(entry, list);
            } else {
                if (key.equals("_id")) {
                    clearDocumentId(entry);
                } else {
                    clearDocumentField(entry, value);
                }
            }
        }
    }

    /**
     * Поле _id является primary key, поэтому для ObjectId генерируется новое значение
     */
    private static void clearDocumentId(@NotNull Map.Entry<String, Object> entry) {
        if (entry.getValue() instanceof ObjectId) {
            // A fresh ObjectId keeps the copy from sharing the prototype's primary key.
            entry.setValue(new ObjectId());
        } else {
            entry.setValue(MongoFieldValueType.getDefaultValue(entry.getValue()));
        }
    }

    /**
     * Непустой массив заменяется списком из одного дефолтного значения по типу его первого элемента
     */
    private static void clearDocumentList(@NotNull Map.Entry<String, Object> entry, @NotNull List<?> list) {
        // An empty list stays empty. Example: [5, 7, 9] becomes a one-element list holding the
        // default for the type of 5.
        if (!list.isEmpty()) {
            List<Object> newList = new ArrayList<>();
            Object firstElement = list.getFirst();
            newList.add(MongoFieldValueType.getDefaultValue(firstElement));
            entry.setValue(newList);
        }
    }

    /**
     * Установление дефолтного значение для поля по его значению
     */
    private static void clearDocumentField(@NotNull Map.Entry<String, Object> entry, @Nullable Object value) {
        // A null value has no type to take a default from, so it stays null.
        if (value != null) {
            entry.setValue(MongoFieldValueType.getDefaultValue(value));
        }
    }

    /**
     * Функция, дающая возможность вставлять какое-то новое поле не просто новому объекты каким угодно инлексу по
     * листу. Просто push будет кидать поле в конец листа.
     */
    public static void insertIntroDocument(@NotNull Document document, int index, @NotNull String fieldName, Object newValue, boolean replace) {
        Set<Map.Entry<String, Object>> entries = document.entrySet();
        Map<String, Object> tail = new LinkedHashMap<>();
        Iterator<Map.Entry<String, Object>> iterator = entries.iterator();
        int start = 0;
        while (iterator.hasNext()) {
            Map.Entry<String, Object> next = iterator.next();
            // Every entry from position index onward moves into tail and is removed through the
            // iterator, which avoids a ConcurrentModificationException. Example: {a, b, c} with
            // index 1 and field x gives tail {b, c}, then {a, x}, then {a, x, b, c}. An index of 0
            // or less moves all entries, and an index past the end appends the field.
            if (start >= index) {
                tail.put(next.getKey(), next.getValue());
                iterator.remove();
            }
            start++;
        }
        document.put(fieldName, newValue);
        // With replace, the old entry of the same name is dropped from tail so that it is not put
        // back over newValue.
        if (replace) {
            tail.remove(fieldName);
        }
        document.putAll(tail);
    }

    /**
     * Особая функция, дающая получение _id каждого документа. с целью дальнейшего поиска конкретного документа
     */
    public static Object fetchIdFromDocument(@NotNull Document document) {
        Object id = document.get("_id");
        // Both a missing _id and one stored as null end here.
        if (id == null) {
            throw new IllegalArgumentException("No _id field found in the given object");
        }
        return id;
    }

    /**
     * Функция, переименовывающая нужное поле с сохранением порядка полей: поле и все следующие за ним
     * удаляются и вставляются заново, уже с переименнованным полем
     */
    public static void renameField(Document document, @NotNull String fieldName, @NotNull String newName) {
        Set<Map.Entry<String, Object>> entries = document.entrySet();
        Map<String, Object> tail = new LinkedHashMap<>();
        Iterator<Map.Entry<String, Object>> iterator = entries.iterator();
        boolean find = false;
        Object oldValue = null;
        while (iterator.hasNext()) {
            Map.Entry<String, Object> next = iterator.next();
            // Once the field is found, it and every following entry go to tail. Example: renaming
            // b to x in {a, b, c} leaves {a}, then {a, x}, then {a, x, c} after b is dropped from
            // tail.
            if (next.getKey().equals(fieldName)) {
                find = true;
                oldValue = next.getValue();
            }
            if (find) {
                tail.put(next.getKey(), next.getValue());
                iterator.remove();
            }
        }
        // If fieldName is absent, the document is left unchanged.
        if (find) {
            document.put(newName, oldValue);
            tail.remove(fieldName);
            document.putAll(tail);
        }
    }

    /**
     * Функция удаления из документа всех полей, помеченных для удаления
     */
    public static void removeMarkedFields(@NotNull MongoDocumentTreeNode documentNode) {
        // A deleted field is removed from the backing document by its node name, and its subtree
        // is not visited. The tree nodes themselves stay.
        for (AbstractMongoTreeNode childNode : documentNode) {
            if (childNode.isDeleted()) {
                documentNode.getDocument().remove(childNode.getName().toString());
            } else {
                if (childNode instanceof MongoObjectTreeNode objectNode) {
                    removeMarkedFieldsInObject(objectNode);
                }
                if (childNode instanceof MongoArrayTreeNode arrayNode) {
                    removeMarkedFieldsInList(arrayNode);
                }
            }
        }
    }

    /**
     * Функция удаления всех помеченных для удаления элементов, что находятся внутри массива
     *
     * @param arrayNode -- узел-массив, откуда следует рекурсивно удалить все узлы, помеченные для удаления
     */
    private static void removeMarkedFieldsInList(@NotNull MongoArrayTreeNode arrayNode) {
        List<Integer> forRemoveIndexes = new ArrayList<>();
        for (int i = 0; i < arrayNode.getChildCount(); i++) {
            // Child i is taken to stand for list element i. This holds because createListNode adds
            // exactly one child per element, in order.
            AbstractMongoTreeNode childNode = arrayNode.getChildAt(i);

            if (childNode.isDeleted()) {
                forRemoveIndexes.add(i);
            } else {
                if (childNode instanceof MongoObjectTreeNode childObject) {
                    removeMarkedFieldsInObject(childObject);
                }
                if (childNode instanceof MongoArrayTreeNode childArray) {
                    removeMarkedFieldsInList(childArray);
                }
            }
        }
        //Удаляем с конца, чтобы индексы оставшихся элементов не сдвигались
        forRemoveIndexes.reversed().forEach(i -> ((List<?>) arrayNode.getValue().getCurrentValue()).remove((int) i));
    }

    /**
     * Функция удаления всех помеченных для удаления узла, что находится внутри объекта
     *
     * @param objectNode -- узел-объект, откуда следует рекурсивно удалить все узлы, помеченные для удаления
     */
    private static void removeMarkedFieldsInObject(@NotNull MongoObjectTreeNode objectNode) {
        for (AbstractMongoTreeNode childNode : objectNode) {
            if (childNode.isDeleted()) {
                objectNode.getDocument().remove(childNode.getName().toString());
            } else {
                if (childNode instanceof MongoObjectTreeNode childObject) {
                    removeMarkedFieldsInObject(childObject);
                }
                if (childNode instanceof MongoArrayTreeNode childArray) {
                    removeMarkedFieldsInList(childArray);
                }
            }
        }
    }

    /**
     * Функция поиска родителя, который является документом. Если мы просто используем getParent(), то нам вернется
     * объект, массив и тд. Здесь мы просто поднимаемся все выше и выше, пока не встретим document
     */
    @NotNull
    public static MongoDocumentTreeNode findParentDocument(@NotNull AbstractMongoTreeNode node) {
        // The node itself counts when it is a document. Otherwise ancestors are searched, and
        // having no document ancestor throws.
        if (node instanceof MongoDocumentTreeNode documentTreeNode) {
            return documentTreeNode;
        }
        AbstractMongoTreeNode parent = node.getParent();
        while (parent != null) {
            if (parent instanceof MongoDocumentTreeNode documentTreeNode) {
                return documentTreeNode;
            }
            parent = parent.getParent();
        }
        throw new IllegalStateException("Cannot found parent document");
    }

    /**
     * Поиск ближайшего родителя, который является либо MongoDocumentTreeNode, либо MongoObjectTreeNode.
     */
    @NotNull
    public static AbstractMongoTreeNode findParentObject(@NotNull AbstractMongoTreeNode node) {
        // Unlike findParentDocument, the node itself is never returned, and array ancestors are
        // passed over.
        AbstractMongoTreeNode parent = node.getParent();
        while (parent != null) {
            if (parent instanceof MongoDocumentTreeNode documentTreeNode) {
                return documentTreeNode;
            }
            if (parent instanceof MongoObjectTreeNode objectTreeNode) {
                return objectTreeNode;
            }
            parent = parent.getParent();
        }
        throw new IllegalStateException("Cannot found parent object");
    }
}
