// Stand-in for com.intellij.psi.templateLanguages.TemplateLanguage: marks a language whose files hold outer text of
// another (template data) language.
package com.intellij.psi.templateLanguages;

public interface TemplateLanguage {
}
