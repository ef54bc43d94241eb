/*
 * Deprecated class kept only to supply the UNKNOWN constant returned by getSqlType.
 */
package com.intellij.sql.psi;

@Deprecated(forRemoval = true)
public class SqlType {

  @Deprecated(forRemoval = true)
  public static final SqlType UNKNOWN = new SqlType();

}
