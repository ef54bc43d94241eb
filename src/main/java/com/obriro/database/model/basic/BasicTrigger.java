/*
 * Describes a trigger with its event set, timing turn and optional condition, each mirrored by a
 * metadata property for generic access. A trigger is also a named, toggleable, column-dependent
 * element with source text.
 */
package com.obriro.database.model.basic;

import com.fasterxml.jackson.core.type.TypeReference;
import com.obriro.database.model.meta.BasicMetaProperty;
import com.intellij.database.model.DasTrigger;
import com.intellij.database.model.TrigEvent;
import com.intellij.database.model.TrigTurn;

import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface BasicTrigger extends DasTrigger, BasicNamedElement, BasicToggleableElement, BasicColumnDependant, BasicObjectWithSource {
    /**
     * The raw Set.class loses the element type, so a Jackson TypeReference carrying the full
     * Set<TrigEvent> type is passed alongside it.
     */
    BasicMetaProperty<BasicTrigger,Set<TrigEvent>> PROPERTY_EVENTS = new BasicMetaProperty<>(
      "events",Set.class,new TypeReference<Set<TrigEvent>>(){},BasicTrigger::getEvents,BasicTrigger::setEvents);
    BasicMetaProperty<BasicTrigger,TrigTurn> PROPERTY_TURN = new BasicMetaProperty<>(
      "turn",TrigTurn.class,BasicTrigger::getTurn,BasicTrigger::setTurn);
    BasicMetaProperty<BasicTrigger,String> PROPERTY_CONDITION = new BasicMetaProperty<>(
      "condition",String.class,BasicTrigger::getCondition,BasicTrigger::setCondition);

    /**
     * Declared non-null, so an implementation with no events returns an empty set rather than
     * null.
     */
    @Override
    @NotNull
    Set<TrigEvent> getEvents();
    void setEvents(@NotNull Set<TrigEvent> events);

    @Override
    @Nullable
    TrigTurn getTurn();
    void setTurn(@Nullable TrigTurn turn);

    @Override
    @Nullable
    String getCondition();
    void setCondition(@Nullable String condition);
}
