package com.obriro.database.console;

import com.obriro.database.Icons;
import com.obriro.database.util.GigaSql;
import com.intellij.ide.scratch.RootType;
import com.intellij.ide.scratch.ScratchFileService;
import com.intellij.lang.Language;
import com.intellij.openapi.command.UndoConfirmationPolicy;
import com.intellij.openapi.command.WriteCommandAction;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.fileTypes.impl.FileTypeOverrider;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VfsUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.ui.UIBundle;

import java.io.IOException;
import java.util.List;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class DatabaseConsoleRootType extends RootType {
	public static @NotNull DatabaseConsoleRootType getInstance() {
		@NotNull @SuppressWarnings( "DataFlowIssue" ) DatabaseConsoleRootType instance = RootType.findByClass( DatabaseConsoleRootType.class );
		return instance;
	}

	DatabaseConsoleRootType() {
		super( "sqlConsoles", "SQL Consoles" );
	}

	@Override
	public @Nullable Language substituteLanguage( @NotNull Project project, @NotNull VirtualFile file ) {
		return super.substituteLanguage( project, file );
	}

	@Override
	public @Nullable String substituteName( @NotNull Project project, @NotNull VirtualFile file ) {
		return super.substituteName( project, file );
	}

	@Override
	public boolean isIgnored( @NotNull Project project, @NotNull VirtualFile file ) {
		return super.isIgnored( project, file );
	}

	@Override
	public @NotNull Icon patchIcon( @NotNull Icon baseIcon, @NotNull VirtualFile file, int flags, @Nullable Project project ) {
		return super.patchIcon( baseIcon, file, flags, project );
	}

	@Override
	public @Nullable Icon substituteIcon( @NotNull Project project, @NotNull VirtualFile file ) {
		return file.isDirectory() ? null : Icons.SQL_CONSOLE_FILE;
	}

	public @Nullable VirtualFile openConsoleFile( @Nullable Project project, @NotNull String fileName, @NotNull ScratchFileService.Option option ) {
		try {
			return WriteCommandAction.writeCommandAction( project )
				.withName( "Open SQL Console" )
				.withGlobalUndo()
				.shouldRecordActionForActiveDocument( false )
				.withUndoConfirmationPolicy( UndoConfirmationPolicy.REQUEST_CONFIRMATION )
				.compute( () -> {
					ScratchFileService scratchFileService = ScratchFileService.getInstance();
					return scratchFileService.findFile( this, fileName, option );
				} );
		} catch ( IOException e ) {
			Messages.showMessageDialog( UIBundle.message( "create.new.file.could.not.create.file.error.message", fileName ), UIBundle.message( "error.dialog.title" ), Messages.getErrorIcon() );
		}

		return null;
	}

	public @Nullable VirtualFile getRootFile() {
		String rootPath = ScratchFileService.getInstance().getRootPath( this );
		return LocalFileSystem.getInstance().findFileByPath( rootPath );
	}

	public @NotNull List<@NotNull VirtualFile> listConsoleFiles() {
		VirtualFile root = this.getRootFile();
		return root != null && root.isValid()
			? VfsUtil.getChildren( root, f -> f.isValid() && !f.isDirectory() )
			: List.of();
	}

	public static class ConsoleFileTypeOverrider implements FileTypeOverrider {
		@Override
		public @Nullable FileType getOverriddenFileType( @NotNull VirtualFile file ) {
			return DatabaseConsoleRootType.getInstance().containsFile( file )
				? GigaSql.getGigaSqlFileType()
				: null;
		}
	}
}
