package com.obriro.database;

import com.intellij.openapi.util.IconLoader;
import com.intellij.util.IconUtil;

import javax.swing.Icon;

public interface Icons {
	Icon DBMS = IconLoader.getIcon( "/icons/toolwindow/dbms.svg", Icons.class );
	Icon DBMS_16 = IconUtil.scale( DBMS, null, 0.8f );
	Icon PROPERTIES = IconLoader.getIcon( "/icons/toolwindow/dbProperties.svg", Icons.class );
	Icon URL = IconLoader.getIcon( "/icons/toolwindow/dbUrl.svg", Icons.class );
	Icon IMPORT = IconLoader.getIcon( "/icons/toolwindow/dbImport.svg", Icons.class );
	Icon EXPORT = IconLoader.getIcon( "/icons/toolwindow/dbExport.svg", Icons.class );
	Icon SQL_CONSOLE = IconLoader.getIcon( "/icons/toolwindow/sqlConsole.svg", Icons.class );

	Icon SQL_CONSOLE_FILE = IconLoader.getIcon( "/icons/sqlConsoleFile.svg", Icons.class );

	Icon SESSION_CONNECT = IconLoader.getIcon( "/icons/misc/connectOn.svg", Icons.class );
	Icon SESSION_DISCONNECT = IconLoader.getIcon( "/icons/misc/connectOff.svg", Icons.class );

	interface Elements {
		Icon CHECKS = IconLoader.getIcon( "/icons/elements/dbChecks.svg", Icons.class );
		Icon CHECK = IconLoader.getIcon( "/icons/elements/dbCheck.svg", Icons.class );

		Icon COLUMNS = IconLoader.getIcon( "/icons/elements/dbColumns.svg", Icons.class );
		Icon COLUMN = IconLoader.getIcon( "/icons/elements/dbColumn.svg", Icons.class );
		Icon DATABASES = IconLoader.getIcon( "/icons/elements/dbDataBases.svg", Icons.class );
		Icon DATABASE = IconLoader.getIcon( "/icons/elements/dbDataBase.svg", Icons.class );
		Icon DATA_SOURCES = IconLoader.getIcon( "/icons/elements/dbDataSources.svg", Icons.class );
		Icon DATA_SOURCE = IconLoader.getIcon( "/icons/elements/dbDataSource.svg", Icons.class );
		Icon FOREIGN_KEYS = IconLoader.getIcon( "/icons/elements/dbFKeys.svg", Icons.class );
		Icon FOREIGN_KEY = IconLoader.getIcon( "/icons/elements/dbFKey.svg", Icons.class );
		Icon FUNCTIONS = IconLoader.getIcon( "/icons/elements/dbFunctions.svg", Icons.class );
		Icon FUNCTION = IconLoader.getIcon( "/icons/elements/dbFunction.svg", Icons.class );
		Icon GROUPS = IconLoader.getIcon( "/icons/elements/dbGroups.svg", Icons.class );
		Icon GROUP = IconLoader.getIcon( "/icons/elements/dbGroup.svg", Icons.class );
		Icon SCHEDULED_EVENTS = IconLoader.getIcon( "/icons/elements/dbScheduledEvents.svg", Icons.class );
		Icon SCHEDULED_EVENT = IconLoader.getIcon( "/icons/elements/dbScheduledEvent.svg", Icons.class );
		Icon INDICES = IconLoader.getIcon( "/icons/elements/dbIndexes.svg", Icons.class );
		Icon INDEX = IconLoader.getIcon( "/icons/elements/dbIndex.svg", Icons.class );
		Icon INDEX_UNIQUE = IconLoader.getIcon( "/icons/elements/dbIndexUnique.svg", Icons.class );
		Icon KEYS = IconLoader.getIcon( "/icons/elements/dbPKeys.svg", Icons.class );
		Icon KEY_PRIMARY = IconLoader.getIcon( "/icons/elements/dbPKey.svg", Icons.class );
		Icon KEY_UNIQUE = IconLoader.getIcon( "/icons/elements/dbUKey.svg", Icons.class );
		Icon OPERATORS = IconLoader.getIcon( "/icons/elements/dbOperators.svg", Icons.class );
		Icon OPERATOR = IconLoader.getIcon( "/icons/elements/dbOperator.svg", Icons.class );
		Icon PRIVILEGES = IconLoader.getIcon( "/icons/elements/dbPrivileges.svg", Icons.class );
		Icon PRIVILEGE = IconLoader.getIcon( "/icons/elements/dbPrivilege.svg", Icons.class );
		Icon PROCEDURES = IconLoader.getIcon( "/icons/elements/dbProcedures.svg", Icons.class );
		Icon PROCEDURE = IconLoader.getIcon( "/icons/elements/dbProcedure.svg", Icons.class );
		Icon ROLES = IconLoader.getIcon( "/icons/elements/dbRoles.svg", Icons.class );
		Icon ROLE = IconLoader.getIcon( "/icons/elements/dbRole.svg", Icons.class );
		Icon SCHEMAS = IconLoader.getIcon( "/icons/elements/dbSchemas.svg", Icons.class );
		Icon SCHEMA = IconLoader.getIcon( "/icons/elements/dbSchema.svg", Icons.class );
		Icon SEQUENCES = IconLoader.getIcon( "/icons/elements/dbSequences.svg", Icons.class );
		Icon SEQUENCE = IconLoader.getIcon( "/icons/elements/dbSequence.svg", Icons.class );
		Icon TABLES = IconLoader.getIcon( "/icons/elements/dbTables.svg", Icons.class );
		Icon TABLE = IconLoader.getIcon( "/icons/elements/dbTable.svg", Icons.class );
		Icon TABLE_PARTITIONS = IconLoader.getIcon( "/icons/elements/dbTablePartitions.svg", Icons.class );
		Icon TABLE_PARTITION = IconLoader.getIcon( "/icons/elements/dbTablePartition.svg", Icons.class );
		Icon TABLESPACES = IconLoader.getIcon( "/icons/elements/dbTablespaces.svg", Icons.class );
		Icon TABLESPACE = IconLoader.getIcon( "/icons/elements/dbTablespace.svg", Icons.class );
		Icon TRIGGERS = IconLoader.getIcon( "/icons/elements/dbTriggers.svg", Icons.class );
		Icon TRIGGER = IconLoader.getIcon( "/icons/elements/dbTrigger.svg", Icons.class );
		Icon VIEWS = IconLoader.getIcon( "/icons/elements/dbViews.svg", Icons.class );
		Icon VIEW = IconLoader.getIcon( "/icons/elements/dbView.svg", Icons.class );
		Icon MATERIALIZED_VIEWS = IconLoader.getIcon( "/icons/elements/dbViewsMat.svg", Icons.class );
		Icon MATERIALIZED_VIEW = IconLoader.getIcon( "/icons/elements/dbViewMat.svg", Icons.class );
		Icon USERS = IconLoader.getIcon( "/icons/elements/dbUsers.svg", Icons.class );
		Icon USER = IconLoader.getIcon( "/icons/elements/dbUser.svg", Icons.class );

		Icon DATABASE_SESSION = IconLoader.getIcon( "/icons/elements/db_sessions.svg", Icons.class );
		Icon DATABASE_SESSION_CHECK = IconLoader.getIcon( "/icons/elements/db_sessions_check.svg", Icons.class );
		Icon DATABASE_SESSION_SETTINGS = IconLoader.getIcon( "/icons/elements/db_session_settings.svg", Icons.class );
	}

	interface ExecutionStatus {
		Icon QUEUED = IconLoader.getIcon( "/icons/elements/db_queued.svg", Icons.class );
		Icon COMPLETED = IconLoader.getIcon( "/icons/elements/db_completed.svg", Icons.class );
		Icon COMPLETED_IN_QUEUE = IconLoader.getIcon( "/icons/elements/db_completedInQueue.svg", Icons.class );
		Icon FAILED = IconLoader.getIcon( "/icons/elements/db_failed.svg", Icons.class );
		Icon FAILED_IN_QUEUE = IconLoader.getIcon( "/icons/elements/db_failedInQueue.svg", Icons.class );
		Icon CANCELLED = IconLoader.getIcon( "/icons/elements/db_cancelled.svg", Icons.class );
	}

	interface Mongo {
		Icon ADD_DOCUMENT = IconLoader.getIcon( "/icons/mongo/addDocument.svg", Icons.class );
		Icon REMOVE_DOCUMENT = IconLoader.getIcon( "/icons/mongo/removeDocument.svg", Icons.class );
	}
}
