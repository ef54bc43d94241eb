/*
 * Groups several commands into one undoable unit, with an optional finishing command run after
 * them. execute runs each child in order and drops from the list any child that throws, so
 * unexecute later reverses only the children that succeeded. It throws when it has no children or
 * when every child failed. The finish command runs only if at least one child succeeded, and
 * unexecute never calls it.
 */
package com.obriro.database.execution.ui.datagrid.comands;

import com.obriro.database.execution.ui.datagrid.comands.model.AbstractCommand;
import com.obriro.database.execution.ui.datagrid.model.CommandExecutorHolder;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CompoundCommand<T extends DataGridCommand> extends AbstractCommand {
    protected final List<@NotNull T> commands;
    @Nullable
    protected DataGridCommand finishCommand;

    public CompoundCommand(@NotNull CommandExecutorHolder model) {
        super(model);
        this.commands = new ArrayList<>();
    }

    public void addCommand(@NotNull T command) {
        this.commands.add(command);
    }

    public List<T> getCommands() {
        return commands;
    }

    public void setFinishCommand(@NotNull DataGridCommand finishCommand) {
        this.finishCommand = finishCommand;
    }

    @Override
    public void execute() throws CommandExecutionException {
        if (commands.isEmpty()) {
            throw new CommandExecutionException("No commands to execute");
        }

        Iterator<@NotNull T> iterator = commands.iterator();
        while (iterator.hasNext()) {
            T command = iterator.next();
            try {
                command.execute();
            } catch (CommandExecutionException e) {
                // Iterator.remove lets the list shrink during the loop without a
                // ConcurrentModificationException.
                iterator.remove();
            }
        }

        if (commands.isEmpty()) {
            throw new CommandExecutionException("No successful execute commands");
        }

        if (finishCommand != null) {
            finishCommand.execute();
        }
    }

    @Override
    public void unexecute() throws CommandExecutionException {
        // Later children are undone before earlier ones, the reverse of execution order.
        for (int i = commands.size() - 1; i >= 0; i--) {
            commands.get(i).unexecute();
        }
    }

    public boolean isEmpty() {
        return commands.isEmpty();
    }

    public boolean isNotEmpty() {
        return !isEmpty();
    }
}
