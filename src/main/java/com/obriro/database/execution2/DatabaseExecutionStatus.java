package com.obriro.database.execution2;

/**
 * The life cycle of an execution: INITIAL → RUNNING → COMPLETED, or → CANCELLING → CANCELLED; DISPOSED at any time.
 */
public enum DatabaseExecutionStatus {
    INITIAL,
    RUNNING,
    CANCELLING,
    CANCELLED,
    COMPLETED,
    DISPOSED
}
