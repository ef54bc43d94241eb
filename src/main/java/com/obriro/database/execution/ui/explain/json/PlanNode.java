/*
 * Holds one node of a JSON query plan as Jackson builds it. Named properties fill the fields, a
 * nested "Plans" array becomes child PlanNodes, and other properties land in the inherited
 * collector. RawJsonDeserializer fills json afterwards with this node's own JSON, without its
 * children.
 */
package com.obriro.database.execution.ui.explain.json;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PlanNode extends OtherFieldsCollector {

    @JsonProperty("Node Type")
    private String nodeType;

    @JsonProperty("Relation Name")
    private String relationName;

    /**
     * Numbers are boxed so that a property absent from the plan stays null instead of reading as
     * 0.
     */
    @JsonProperty("Plan Rows")
    private Integer planRows;

    @JsonProperty("Plan Width")
    private Integer planWidth;

    @JsonProperty("Startup Cost")
    private Double startupCost;

    @JsonProperty("Total Cost")
    private Double totalCost;

    @JsonProperty("Actual Rows")
    private Integer actualRows;

    @JsonProperty("Actual Startup Time")
    private Double actualStartupTime;

    @JsonProperty("Actual Total Time")
    private Double actualTotalTime;

    /**
     * Jackson ignores this field, and it is set only through setJson, so it stays null for a node
     * built directly from a constructor.
     */
    @JsonIgnore
    private String json;

    @JsonProperty("Plans")
    private List<PlanNode> plans = new ArrayList<>();

    public PlanNode() {

    }

    public PlanNode(String nodeType) {
        this.nodeType = nodeType;
    }

    public String getNodeType() {
        return nodeType;
    }

    public Double getStartupCost() {
        return startupCost;
    }

    public Double getTotalCost() {
        return totalCost;
    }

    public Integer getPlanRows() {
        return planRows;
    }

    public Integer getPlanWidth() {
        return planWidth;
    }

    public Integer getActualRows() {
        return actualRows;
    }

    public Double getActualStartupTime() {
        return actualStartupTime;
    }

    public Double getActualTotalTime() {
        return actualTotalTime;
    }

    public String getRelationName() {
        return relationName;
    }

    public List<PlanNode> getPlans() {
        return plans;
    }

    public String getJson() {
        return json;
    }

    public void setJson(String json) {
        this.json = json;
    }
}
