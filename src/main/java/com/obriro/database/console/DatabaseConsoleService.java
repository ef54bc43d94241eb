package com.obriro.database.console;

import com.obriro.database.execution2.DatabaseSession;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface DatabaseConsoleService {
	String DEFAULT_CONSOLE_FILE_NAME = "SQL Console";

	static @NotNull DatabaseConsoleService getInstance( @NotNull Project project ) {
		@NotNull @SuppressWarnings( "DataFlowIssue" ) DatabaseConsoleService consoleService = project.getService( DatabaseConsoleServiceImpl.class );
		return consoleService;
	}

	@NotNull List<@NotNull String> getExistingConsoles();

	@Nullable VirtualFile openConsole( @NotNull String fileName, boolean forceNew, @Nullable DatabaseSession session );
}
