package com.obriro.database.model.basic;

/**
 * Marker of the detached data holders of model elements (the values of an element without its place in a model).
 */
public interface BasicDataObject {
}
