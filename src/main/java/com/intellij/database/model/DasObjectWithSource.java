package com.intellij.database.model;

/** An object defined by source text (view, routine, trigger...). */
public interface DasObjectWithSource extends DasObject {
}
