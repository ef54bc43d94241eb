package com.obriro.database.execution.actions;

import com.obriro.database.settings.DatabasePluginSettingsConfigurable;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.options.ShowSettingsUtil;

import org.jetbrains.annotations.NotNull;

/**
 * Opens the plugin settings, where the result tab policies are configured (also registered as "DatabaseSettings").
 */
public class ConfigureResultTabAction extends BackgroundAction {
  public ConfigureResultTabAction() {
    super("Configure Result Tabs\u2026", "Configure where results are shown", null);
  }

  @Override
  public void actionPerformed(@NotNull AnActionEvent e) {
    ShowSettingsUtil.getInstance().showSettingsDialog(e.getProject(), DatabasePluginSettingsConfigurable.class);
  }
}
