package com.obriro.database.model.basic;

import com.obriro.database.model.meta.BasicMetaProperty;

import org.jetbrains.annotations.Nullable;

/**
 * A scheduled event of a schema.
 */
public interface BasicEvent extends BasicObjectWithSource, BasicSchemaChildObject {
    BasicMetaProperty<BasicEvent, String> PROPERTY_EVENT_BODY = new BasicMetaProperty<>("eventBody", String.class, BasicEvent::getEventBody, BasicEvent::setEventBody);
    BasicMetaProperty<BasicEvent, String> PROPERTY_EVENT_TYPE = new BasicMetaProperty<>("eventType", String.class, BasicEvent::getEventType, BasicEvent::setEventType);
    BasicMetaProperty<BasicEvent, String> PROPERTY_EVENT_STATUS = new BasicMetaProperty<>("status", String.class, BasicEvent::getStatus, BasicEvent::setStatus);

    @Nullable
    String getEventBody();

    void setEventBody(@Nullable String eventBody);

    @Nullable
    String getEventType();

    void setEventType(@Nullable String eventType);

    @Nullable
    String getStatus();

    void setStatus(@Nullable String status);
}
