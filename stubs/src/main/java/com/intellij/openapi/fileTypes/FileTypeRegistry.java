// Stand-in for com.intellij.openapi.fileTypes.FileTypeRegistry: known file types; a file's type by its extension (overriders first).
package com.intellij.openapi.fileTypes;

import com.intellij.lang.Language;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class FileTypeRegistry {
  private static final FileTypeRegistry INSTANCE = new FileTypeManager();
  private final List<FileType> fileTypes = new CopyOnWriteArrayList<>(List.of(PlainTextFileType.INSTANCE));

  public static FileTypeRegistry getInstance() {
    return INSTANCE;
  }

  public void registerFileType(FileType fileType) {
    fileTypes.add(fileType);
  }

  public FileType[] getRegisteredFileTypes() {
    return fileTypes.toArray(new FileType[0]);
  }

  public LanguageFileType findFileTypeByLanguage(Language language) {
    for (FileType type : fileTypes) {
      if (type instanceof LanguageFileType lft && lft.getLanguage() == language) return lft;
    }
    return null;
  }

  public FileType getFileTypeByFile(VirtualFile file) {
    for (FileType type : fileTypes) {
      if (type.getDefaultExtension().equalsIgnoreCase(String.valueOf(file.getExtension()))) return type;
    }
    return PlainTextFileType.INSTANCE;
  }

  public boolean isFileOfType(VirtualFile file, FileType type) {
    return getFileTypeByFile(file) == type;
  }
}
