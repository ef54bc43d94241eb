package com.obriro.database.model.basic;

/**
 * A check constraint of a table.
 */
public interface BasicCheck extends BasicLikeCheck, BasicConstraint {
}
