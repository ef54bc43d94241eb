/*
 * Runs when a project opens: it logs the project, adds an internal dump action to a menu group
 * when the IDE is in internal mode, then obtains two project services and initializes database
 * colors, in that order.
 */
package com.obriro.database

import com.obriro.database.execution.ProjectEventListener
import com.obriro.database.execution.ui.DatabaseColors
import com.obriro.database.introspection.IntrospectionManager
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import com.intellij.openapi.startup.ProjectActivity

/**
 * Startup hook that initializes project-scoped Database services.
 */
class ProjectStartup : ProjectActivity {

    override suspend fun execute(project: Project) {
        Logger.getInstance(ProjectStartup::class.java).info("Database/ProjectStartup.execute: project=$project")
        registerActions()
        // Both returned instances are discarded, so these calls only obtain the services at
        // startup.
        IntrospectionManager.getInstance(project)
        ProjectEventListener.getInstance(project)

        // Initialize database-specific colors
        DatabaseColors.init()
    }

    /**
     * Registers additional actions at project startup.
     */
    private fun registerActions() {
        registerDumpDataSourcesAction()
    }

    /**
     * Conditionally register the "DumpDataSources" action under the
     * Internal.Dump group. Only done in internal mode.
     */
    private fun registerDumpDataSourcesAction() {
        val actionManager = ActionManager.getInstance()
        val dumpDataSourcesAction = actionManager.getAction("DumpDataSources")
        // Boolean.getBoolean is true only when the JVM system property equals "true", ignoring
        // case; otherwise nothing is added.
        if (java.lang.Boolean.getBoolean("idea.is.internal")) {
            val dumpActionGroup = actionManager.getAction("Internal.Dump") as DefaultActionGroup
            // Startup runs once per opened project, so this check keeps the action from being
            // added to the shared group twice.
            if (!dumpActionGroup.containsAction(dumpDataSourcesAction)) {
                dumpActionGroup.addAction(dumpDataSourcesAction)
            }
        }
    }
}
