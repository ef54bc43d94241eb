/*
 * Declares a loader that yields one trigger, along with the mutable holder that describes it.
 * Unlike the key types, Trigger has only the default constructor and a setter per field. A loader
 * therefore creates it empty and fills it step by step. Any field left unset stays null, and
 * toString prints such a field as the text null.
 */
package com.obriro.database.dialects.generic.introspection.loaders;

import java.sql.SQLException;
import java.util.List;

public interface TriggerLoader extends IntrospectionLoader {
  TriggerLoader.Trigger getTrigger() throws SQLException;

  /**
   * No value is validated: setters store and getters return each field as is. eventManipulation
   * keeps the same List reference the setter received, so later changes to that list show up here.
   */
  public static class Trigger {
    private String catalog;
    private String schema;
    private String tableOrView;
    private String name;
    private String source;
    private String condition;
    /**
     * A list rather than one string, so a single trigger can carry several events.
     */
    private List<String> eventManipulation;
    private String actionTiming;
    private String actionOrientation;

    public void setCatalog(String catalog) {
      this.catalog = catalog;
    }

    public void setSchema(String schema) {
      this.schema = schema;
    }

    public void setTableOrView(String tableOrView) {
      this.tableOrView = tableOrView;
    }

    public void setName(String name) {
      this.name = name;
    }

    public void setSource(String source) {
      this.source = source;
    }

    public void setCondition(String condition) {
      this.condition = condition;
    }

    public void setEventManipulation(List<String> eventManipulation) {
      this.eventManipulation = eventManipulation;
    }

    public void setActionTiming(String actionTiming) {
      this.actionTiming = actionTiming;
    }

    public void setActionOrientation(String actionOrientation) {
      this.actionOrientation = actionOrientation;
    }

    public String getCatalog() {
      return catalog;
    }

    public String getSchema() {
      return schema;
    }

    public String getTableOrView() {
      return tableOrView;
    }

    public String getName() {
      return name;
    }

    public String getSource() {
      return source;
    }

    public String getCondition() {
      return condition;
    }

    public List<String> getEventManipulation() {
      return eventManipulation;
    }

    public String getActionTiming() {
      return actionTiming;
    }

    public String getActionOrientation() {
      return actionOrientation;
    }

    @Override
    public String toString() {
      // String fields are printed inside quotes, while eventManipulation uses the list's own
      // toString, e.g. [A, B] for a two-element list.
      return "Trigger{" +
              "catalog='" + catalog + '\'' +
              ", schema='" + schema + '\'' +
              ", tableOrView='" + tableOrView + '\'' +
              ", name='" + name + '\'' +
              ", source='" + source + '\'' +
              ", condition='" + condition + '\'' +
              ", eventManipulation=" + eventManipulation +
              ", actionTiming='" + actionTiming + '\'' +
              ", actionOrientation='" + actionOrientation + '\'' +
              '}';
    }
  }
}
