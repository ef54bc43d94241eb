/*
 * Top-level plan entry: the "Plan" object becomes the root PlanNode, and other top-level
 * properties go to the inherited collector.
 */
package com.obriro.database.execution.ui.explain.json;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PlanSummary extends OtherFieldsCollector{

    @JsonProperty("Plan")
    private PlanNode plan;

    public PlanNode getPlan() {
        return plan;
    }
}
