/*
 * Turns the statements of files accepted by GigaSql.isGigaSqlFile into Executable objects for a
 * data source. For a statement with parameters, the provider opens ExecutableParamsDialog on the
 * names built by convertToParamsMap. It maps the entered values back onto each parameter
 * occurrence, and replaceParamsToNative splices them into the statement text to form the SQL. A
 * statement without parameters runs as its own text. For a whole file each statement is converted
 * in turn, and a null result for any of them yields no executables at all.
 */
package com.obriro.database.execution;

import com.obriro.database.api.psi.ExecutableSqlStatement;
import com.obriro.database.api.psi.ExecutableSqlStatementParameter;
import com.obriro.database.elements.stack.SqlFileStackElement;
import com.obriro.database.elements.stack.SqlStatementStackElement;
import com.obriro.database.execution.ui.ExecutableParamsDialog;
import com.obriro.database.extensions.ExecutableFileProvider;
import com.obriro.database.util.ExecutableUtil;
import com.obriro.database.util.GigaSql;
import com.obriro.database.util.PsiFileUtil;
import com.obriro.elements.service.stack.StackElement;
import com.intellij.database.model.RawDataSource;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.SmartPointerManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ExecutableSqlProvider extends ExecutableFileProvider {

  private final Project project;

  protected ExecutableSqlProvider(Project project) {
    super(project);
    this.project = project;
  }

  @Override
  public boolean accept(@NotNull VirtualFile file) {
    return GigaSql.isGigaSqlFile(file);
  }

  @Override
  public @Nullable Executable toExecutable(@NotNull PsiElement psiElement, @NotNull RawDataSource dataSource) {
    // Only ExecutableSqlStatement elements are handled, and any other element yields null.
    if (psiElement instanceof ExecutableSqlStatement element) {
      List<@NotNull ExecutableSqlStatementParameter> params = ExecutableUtil.fetchStatementParams(element);
      if (!params.isEmpty()) {
        // Each ? gets its own dialog entry, while a named parameter that repeats is asked for only
        // once.
        LinkedHashMap<String, Class<?>> paramsMap = convertToParamsMap(params);
        ExecutableParamsDialog dialog = new ExecutableParamsDialog(project, dataSource, psiElement, paramsMap, true);
        dialog.show();
        // Cancelling the dialog falls through to the return null below.
        if (dialog.isOK()) {
          // Values are read by position, so their order must follow the key order of paramsMap.
          List<String> params1 = (List<String>) dialog.getParams();

          // Создаем упорядоченную карту параметров
          Map<ExecutableSqlStatementParameter, String> paramsValue = new LinkedHashMap<>();
          Map<String, String> addedValues = new HashMap<>();

          // Сопоставляем значения из диалога с параметрами в правильном порядке
          int paramIndex = 0;
          // For the parameters :id, ?, :id, ? the map keys are :id, ? #1 and ? #2. This walk reads
          // entry 0, then entry 1, reuses the :id value, then reads entry 2, so each occurrence
          // gets its value in text order and paramIndex never passes the number of dialog entries.
          for (ExecutableSqlStatementParameter param : params) {
            String paramKey = param.getText();

            if (paramKey.equals("?")) {
              // Для ? используем значение по текущему индексу
              paramsValue.put(param, params1.get(paramIndex));
              paramIndex++;
            } else {
              // Для именованных параметров проверяем, не добавляли ли мы уже значение для этого параметра
              if (addedValues.containsKey(paramKey)) {
                // Если уже добавляли, используем то же значение
                String existingValue = addedValues.get(paramKey);
                paramsValue.put(param, existingValue);
              } else {
                // Если еще не добавляли, берем новое значение из диалога
                String newValue = params1.get(paramIndex);
                addedValues.put(paramKey, newValue);
                paramsValue.put(param, newValue);
                paramIndex++;
              }
            }
          }

          // Each occurrence is its own key, so every occurrence, including repeats of a name, is
          // replaced in the text.
          String query = toNativeSql(element, paramsValue);
          if (query == null) {
            return null;
          }

          // Создаем списки в том же порядке, что и paramsValue
          List<Object> values = paramsValue.values()
              .stream()
              .map(p -> (Object) p)
              .toList();

          // Both lists come from the same LinkedHashMap, so names and values line up index by
          // index, with one entry per occurrence and repeated names listed again.
          List<String> names = paramsValue.keySet()
              .stream()
              .map(PsiElement::getText)
              .toList();

          Executable executable = new Executable(query, toPlainText(psiElement), names, values);
          executable.setPointer(SmartPointerManager.createPointer(psiElement));
          // Only this path sets nativeParams, after the values have been spliced into the SQL.
          executable.setNativeParams(true);
          return executable;
        }
        return null;
      }
      // Without parameters the statement text is used unchanged and nativeParams stays false.
      String query = psiElement.getText();
      Executable result = new Executable(query, toPlainText(psiElement));
      result.setPointer(SmartPointerManager.createPointer(psiElement));
      return result;
    }
    return null;
  }

  @Override
  public @Nullable Executable toExecutable(@NotNull VirtualFile file, @NotNull String query, @NotNull RawDataSource dataSource) {
    // The file and data source are not consulted, and the query serves as both SQL and plain text.
    return new Executable(query, query);
  }

  @Override
  public List<Executable> toExecutable(@NotNull PsiFile file, @NotNull RawDataSource dataSource) {
    List<ExecutableSqlStatement> queryPsiElements = PsiFileUtil.collectSqlStatements(file);
    List<Executable> queries = new ArrayList<>();
    for (ExecutableSqlStatement psiElement : queryPsiElements) {
      Executable executable = toExecutable(psiElement, dataSource);
      // A null, such as from a cancelled dialog, discards the statements already converted and
      // returns an empty list.
      if (executable == null) {
        return List.of();
      }
      queries.add(executable);
    }
    return queries;
  }

  /*
   * Подстановка значений вместо плейсхолдеров
   */
  public @Nullable String toNativeSql(@NotNull PsiElement psiElement, Map<ExecutableSqlStatementParameter, String> paramsValue) {
    if (psiElement instanceof ExecutableSqlStatement element) {
      // An empty map returns the text unchanged, and an element that is not a statement gives
      // null.
      if (paramsValue.isEmpty()) {
        return psiElement.getText();
      }
      return replaceParamsToNative(element, paramsValue);
    }
    return null;
  }

  @NotNull
  private String replaceParamsToNative(@NotNull ExecutableSqlStatement statement, Map<ExecutableSqlStatementParameter, String> paramsValue) {
    String originalText = statement.getText();
    StringBuilder resultText = new StringBuilder();
    int lastIndex = 0;

    // Entries must arrive in text order, because lastIndex only moves forward and each copied
    // slice runs from the previous placeholder's end to the next one's start. Values are inserted
    // verbatim, with no quoting.
    for (Map.Entry<ExecutableSqlStatementParameter, String> entry : paramsValue.entrySet()) {
      ExecutableSqlStatementParameter param = entry.getKey();
      String newValue = entry.getValue();

      TextRange range = param.getTextRange();
      // Offsets are made relative to the statement. For a statement at offset 100 with text select
      // :a, where :a spans 107 to 109, start is 7. The text select and its trailing space are
      // copied, the value is appended, and lastIndex becomes 9.
      int start = range.getStartOffset() - statement.getTextRange().getStartOffset();  // Ищем индекс плейсхолдера в оригинальном тексте

      // Добавляем текст до плейсхолдера
      resultText.append(originalText, lastIndex, start);

      // Добавляем новое значение вместо плейсхолдера
      resultText.append(newValue);

      // Обновляем индекс для следующей итерации
      lastIndex = range.getEndOffset() - statement.getTextRange().getStartOffset();
    }

    // Добавляем оставшийся текст после последнего плейсхолдера
    resultText.append(originalText, lastIndex, originalText.length());

    return resultText.toString();
  }

  public @NotNull String toPlainText(PsiElement element) {
    if (element instanceof ExecutableSqlStatement) {
      return element.getText();
    } else {
      // Any element that is not an ExecutableSqlStatement throws IllegalArgumentException.
      throw new IllegalArgumentException("Unsupported element type: " + element.getClass().getName());
    }
  }

  private LinkedHashMap<String, Class<?>> convertToParamsMap(List<ExecutableSqlStatementParameter> param) {
    Set<String> added = new HashSet<>();
    LinkedHashMap<String, Class<?>> result = new LinkedHashMap<>();
    int replaceCount = 0;
    for (ExecutableSqlStatementParameter p : param) {
      String text = p.getText();
      if (text.equals("?")) {
        // Unnamed placeholders are numbered from 1, so each gets a distinct key such as ? #1, and
        // every parameter is typed as String.
        result.put("? #" + ++replaceCount, String.class);
      } else if (!added.contains(text)) {
        added.add(text);
        result.put(text, String.class);
      }
    }
    return result;
  }

  @Deprecated
  @Override
  public List<Class<? extends StackElement<?>>> getStackClasses() {
    // Lists the file and statement stack element classes that go with these files.
    return List.of(SqlFileStackElement.class, SqlStatementStackElement.class);
  }

  @Deprecated
  @Override
  public @NotNull String getExplorerTabName() {
    return SqlFileStackElement.ROLE;
  }
}
