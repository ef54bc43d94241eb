package com.intellij.database.model;

/** A database or schema: an object that holds named objects. */
public interface DasNamespace extends DasObject {
}
