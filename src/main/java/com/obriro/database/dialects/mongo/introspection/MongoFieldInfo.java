package com.obriro.database.dialects.mongo.introspection;

import com.obriro.database.dialects.mongo.types.MongoFieldValueType;

import java.util.Arrays;
import java.util.TreeSet;

import net.jcip.annotations.NotThreadSafe;

import org.jetbrains.annotations.NotNull;

/**
 * A model, holding the processed info of a field (key) in MongoDB database
 * A field is usually a document's attribute.
 */
@NotThreadSafe
final class MongoFieldInfo {
    private final String name;
    private final String internalName;

    /**
     * The set is sorted, so repeated values of one type count once and first() is the lowest type
     * by MongoFieldValueType's ordering.
     */
    private final TreeSet<MongoFieldValueType> candidateTypes = new TreeSet<>();

    /**
     *
     * @param name flattened name
     * @param internalName internal name as defined by MongoDB
     */
    MongoFieldInfo(String name, String internalName) {
        this.name = name;
        this.internalName = internalName;
    }


    /**
     *
     * @param name flattened name
     */
    MongoFieldInfo(String name) {
        // Because internalName equals name, getNames returns the whole name as one part. For
        // example, "a.b" gives [a.b].
        this.name = name;
        this.internalName = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return "MongoFieldInfo{" +
                "name='" + name + '\'' +
                ", internalName='" + internalName + '\'' +
                ", candidateTypes=" + candidateTypes +
                '}';
    }

    /**
     * This function splits the name by dots, but dots inside the internal name are not treated as separators.
     *
     * @return an array containing the name parts.
     */
    public @NotNull String[] getNames() {
        return splitByDots(name, internalName);
    }

    private static String[] splitByDots(@NotNull String name, String internalName) {
        // split drops trailing empty parts, so "a." gives [a].
        if (internalName == null || internalName.isEmpty() || !name.contains(internalName)) {
            return name.split("\\.");
        }

        // Dots in internalName are masked with NUL so split keeps it whole. For example, name
        // "x.y.z" with internalName "y.z" gives [x, y.z]. Every occurrence is masked, and a NUL
        // already in the name comes back as a dot.
        var escapedOwnName = internalName.replace(".", "\0"); // use null character to temporarily replace the dots.

        var escapedInput = name.replace(internalName, escapedOwnName);
        var parts = escapedInput.split("\\.");
        var elements = Arrays.stream(parts).map(p-> p.replace("\0", "."))
                                            .toArray(String[]::new);
        return elements;
    }

    void analyzeValue(Object value) {
        var valueType = MongoFieldValueType.getTypeByValue(value);
        candidateTypes.add(valueType);
    }

    /**
     *
     * @return A label for the BSON type
     */
    String determineBsonType() {
        // Two or more distinct types give Mixed, and a field never analyzed gives an empty label.
        if (candidateTypes.size() > 1) {
            return "Mixed";
        }
        return candidateTypes.isEmpty() ? "" : candidateTypes.first().getLabel();
    }


}
