package com.obriro.database.execution.ui.session;

import java.sql.Connection;

import org.jetbrains.annotations.Nullable;

/**
 * Maps the JDBC isolation constants from java.sql.Connection to named levels. NOT_SET stands for a
 * level that has not been chosen.
 */
public enum TransactionIsolationLevel {

    /**
     * -1 matches none of the JDBC constants, so it cannot clash with a real level. getLabel and
     * fromIntValue both rely on this value.
     */
    NOT_SET(-1),

    /**
     * A constant indicating that transactions are not supported.
     */
    NONE(Connection.TRANSACTION_NONE),

    /**
     * A constant indicating that
     * dirty reads, non-repeatable reads and phantom reads can occur. This
     * level allows a row changed by one transaction to be read by another
     * transaction before any changes in that row have been committed
     * (a "dirty read").  If any of the changes are rolled back, the
     * second transaction will have retrieved an invalid row.
     */
    READ_UNCOMMITTED(Connection.TRANSACTION_READ_UNCOMMITTED),

    /**
     * A constant indicating that
     * dirty reads are prevented; non-repeatable reads and phantom reads
     * can occur.  This level only prohibits a transaction from
     * reading a row with uncommitted changes in it.
     */
    READ_COMMITTED(Connection.TRANSACTION_READ_COMMITTED),


    /**
     * A constant indicating that
     * dirty reads and non-repeatable reads are prevented; phantom
     * reads can occur.  This level prohibits a transaction from
     * reading a row with uncommitted changes in it, and it also
     * prohibits the situation where one transaction reads a row,
     * a second transaction alters the row, and the first transaction
     * rereads the row, getting different values the second time
     * (a "non-repeatable read").
     */
    REPEATABLE_READ(Connection.TRANSACTION_REPEATABLE_READ),

    /**
     * A constant indicating that
     * dirty reads, non-repeatable reads and phantom reads are prevented.
     * This level includes the prohibitions in
     * <code>TRANSACTION_REPEATABLE_READ</code> and further prohibits the
     * situation where one transaction reads all rows that satisfy
     * a <code>WHERE</code> condition, a second transaction inserts a row that
     * satisfies that <code>WHERE</code> condition, and the first transaction
     * rereads for the same condition, retrieving the additional
     * "phantom" row in the second read.
     */
    SERIALIZABLE(Connection.TRANSACTION_SERIALIZABLE);


    private final int intValue;

    TransactionIsolationLevel(int intValue){
        this.intValue = intValue;
    }

    public int getIntValue() {
        return intValue;
    }

    public String getLabel(){
        // NOT_SET shows as "level not set". Every other constant shows its enum name, for example
        // READ_COMMITTED.
        return this.intValue == -1 ? "level not set" : name();
    }

    /**
     * Both null and -1 give NOT_SET, so a round trip through getIntValue returns the same
     * constant. Any number outside these six values throws IllegalArgumentException.
     */
    public static TransactionIsolationLevel fromIntValue(@Nullable Integer intValue){
        // Without the case null label, a null argument would throw NullPointerException in the
        // switch.
        return switch (intValue) {
            case null -> NOT_SET;
            case Connection.TRANSACTION_NONE -> NONE;
            case Connection.TRANSACTION_READ_UNCOMMITTED -> READ_UNCOMMITTED;
            case Connection.TRANSACTION_READ_COMMITTED -> READ_COMMITTED;
            case Connection.TRANSACTION_REPEATABLE_READ -> REPEATABLE_READ;
            case Connection.TRANSACTION_SERIALIZABLE -> SERIALIZABLE;
            case -1 -> NOT_SET;
            default -> throw new IllegalArgumentException("Invalid value: " + intValue);
        };

    }

    /**
     * UI lists show the label, so NOT_SET appears as "level not set".
     */
    @Override
    public String toString() {
        return getLabel();
    }
}
