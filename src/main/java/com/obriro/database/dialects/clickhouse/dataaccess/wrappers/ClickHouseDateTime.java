package com.obriro.database.dialects.clickhouse.dataaccess.wrappers;

import java.time.LocalDateTime;

import org.jetbrains.annotations.NotNull;

/**
 * Wrapper record for handling ClickHouse DateTime values.
 *
 */
public record ClickHouseDateTime(@NotNull LocalDateTime dateTime) {
}
