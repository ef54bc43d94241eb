package com.obriro.database.console;

import com.obriro.database.execution2.DatabaseSession;
import com.obriro.database.execution2.DatabaseSessionManager;
import com.intellij.ide.scratch.ScratchFileService;
import com.intellij.openapi.components.Service;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@Service( Service.Level.PROJECT )
public final class DatabaseConsoleServiceImpl implements DatabaseConsoleService {
	private final @NotNull Project project;

	public DatabaseConsoleServiceImpl( @NotNull Project project ) {
		this.project = project;
	}

	@Override
	public @NotNull List<@NotNull String> getExistingConsoles() {
		return DatabaseConsoleRootType.getInstance().listConsoleFiles()
			.stream()
			.map( VirtualFile::getName )
			.sorted( String::compareToIgnoreCase )
			.toList();
	}

	@Override
	public @Nullable VirtualFile openConsole( @NotNull String fileName, boolean forceNew, @Nullable DatabaseSession session ) {
		ScratchFileService.Option option = forceNew ? ScratchFileService.Option.create_new_always : ScratchFileService.Option.existing_only;
		VirtualFile file = DatabaseConsoleRootType.getInstance().openConsoleFile( project, fileName, option );

		if ( file != null ) {
			if ( session != null )
				DatabaseSessionManager.getInstance( project ).setFileAssociation( session, file );

			FileEditorManager fileEditorManager = FileEditorManager.getInstance( project );
			fileEditorManager.openFile( file, true );
		}

		return file;
	}
}
