/*
 * Defines the per-DBMS plug-in contract for driver-specific session work: building a default
 * config for a data source, applying config parameters, committing, rolling back, cleaning up,
 * aborting and keeping a connection alive. Implementations are found through a DbmsExtension point
 * keyed by Dbms.
 */
package com.obriro.database.execution2;

import com.intellij.database.Dbms;
import com.intellij.database.DbmsExtension;
import com.intellij.database.model.RawDataSource;

import java.util.Optional;
import java.util.concurrent.Executor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface DatabaseSessionSupport {
	
	DbmsExtension<DatabaseSessionSupport> EP = new DbmsExtension<>("com.obriro.database.sessionSupport");

	@Nullable
	static DatabaseSessionSupport findByDbms(final @NotNull Dbms dbms) {
		return EP.forDbms(dbms);
	}

	@NotNull
	static DatabaseSessionSupport getByDbms(final @NotNull Dbms dbms) {
		// For a Dbms with no registered implementation, this throws UnsupportedOperationException
		// naming that DBMS, whereas findByDbms returns null.
		return Optional.ofNullable(findByDbms(dbms))
			.orElseThrow(() -> new UnsupportedOperationException("DBMS \"%s\" not supported".formatted(dbms)));
	}
	
	@NotNull Dbms getDbms();

	@NotNull Class<?> getConnectionClass();

	@NotNull DatabaseSessionConfig createDefaultSessionConfig(@NotNull RawDataSource dataSource);

	void setConfigParameter(
			@NotNull Object connection,
			@NotNull DatabaseSessionConfig.KeyId key,
			@NotNull Object value)
			throws Exception;

	void commit(@NotNull Object connection) throws Exception;

	void rollback(@NotNull Object connection) throws Exception;

	void cleanup(@NotNull Object connection) throws Exception;

	void abort(@NotNull Object connection, final Executor executor) throws Exception;

	void keepAlive(@NotNull Object connection, @Nullable String param) throws Exception;
}
