/*
 * Run states of a statement, stored per statement under ExecutionKeys.EXECUTION_STATUS.
 */
package com.obriro.database.execution.runmarker;

public enum ExecutionStatus {
    READY,
    EXECUTING,
    QUEUED,
    COMPLETED,
    COMPLETED_IN_QUEUE,
    FAILED,
    FAILED_IN_QUEUE,
    CANCELLED
}
