// Stand-in for com.intellij.openapi.fileTypes.FileTypeRegistry: known file types; a file's type by its extension (overriders first).
package com.intellij.openapi.fileTypes;

import com.intellij.lang.Language;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class FileTypeRegistry {
  private static final FileTypeRegistry INSTANCE = new FileTypeManager();
  private final List<FileType> fileTypes = new CopyOnWriteArrayList<>(List.of(PlainTextFileType.INSTANCE,
      com.intellij.json.JsonFileType.INSTANCE, com.intellij.ide.highlighter.XmlFileType.INSTANCE, com.intellij.ide.highlighter.HtmlFileType.INSTANCE));

  private volatile boolean loaded;

  public static FileTypeRegistry getInstance() {
    return INSTANCE;
  }

  /** The file types plugin.xml registers: {@code <fileType implementationClass=".." fieldName="INSTANCE"/>}, once. */
  private List<FileType> types() {
    if (!loaded) {
      synchronized (this) {
        if (!loaded) {
          loaded = true;
          for (org.jdom.Element e : com.intellij.idea.ApplicationImpl.getInstance().xml().extensions("com.intellij.fileType")) {
            try {
              Class<?> c = com.intellij.idea.PluginXml.load(e.getAttributeValue("implementationClass"));
              registerFileType((FileType) c.getField(e.getAttributeValue("fieldName", "INSTANCE")).get(null));
            } catch (ReflectiveOperationException ex) {
              throw new IllegalStateException(ex);
            }
          }
        }
      }
    }
    return fileTypes;
  }

  public void registerFileType(FileType fileType) {
    fileTypes.add(fileType);
  }

  public FileType[] getRegisteredFileTypes() {
    return types().toArray(new FileType[0]);
  }

  public LanguageFileType findFileTypeByLanguage(Language language) {
    for (FileType type : types()) {
      if (type instanceof LanguageFileType lft && lft.getLanguage() == language) return lft;
    }
    return null;
  }

  public FileType getFileTypeByFile(VirtualFile file) {
    if (file instanceof com.intellij.testFramework.LightVirtualFile l && l.getFileType() != null) return l.getFileType();
    for (Object o : com.intellij.idea.ApplicationImpl.getInstance().getExtensions("com.intellij.fileTypeOverrider")) {
      FileType type = ((com.intellij.openapi.fileTypes.impl.FileTypeOverrider) o).getOverriddenFileType(file);
      if (type != null) return type;
    }
    for (FileType type : types()) {
      if (type.getDefaultExtension().equalsIgnoreCase(String.valueOf(file.getExtension()))) return type;
    }
    return PlainTextFileType.INSTANCE;
  }

  public boolean isFileOfType(VirtualFile file, FileType type) {
    return getFileTypeByFile(file) == type;
  }
}
