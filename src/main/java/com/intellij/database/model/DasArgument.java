package com.intellij.database.model;

/** An argument (or the result) of a routine. */
public interface DasArgument extends DasTypedObject {
}
