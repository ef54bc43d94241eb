package com.obriro.database.model.meta;

/**
 * A part of the description of a model: the meta model, a meta object (an element kind) or a meta property.
 */
public interface BasicMetaItem {
}
