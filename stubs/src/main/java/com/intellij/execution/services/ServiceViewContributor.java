// Stand-in for the IntelliJ Platform's ServiceViewContributor (plugin.xml <serviceViewContributor implementation=..>):
// a root of the Services view. Services that are AbstractTreeNodes show their children below them.
package com.intellij.execution.services;

import com.intellij.openapi.project.Project;

import java.util.List;

public interface ServiceViewContributor<T> {
  ServiceViewDescriptor getViewDescriptor(Project project);

  List<T> getServices(Project project);

  /** The descriptor of a service or of a node below one. */
  ServiceViewDescriptor getServiceDescriptor(Project project, T service);
}
