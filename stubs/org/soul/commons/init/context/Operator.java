// Stand-in for the org.soul framework's Operator (not served by any registry): the called members only.
package org.soul.commons.init.context;

public class Operator {

    private String operator;
    private Integer operatorId;

    public String getOperator() {
        return operator;
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }

    public Integer getOperatorId() {
        return operatorId;
    }

    public void setOperatorId(Integer operatorId) {
        this.operatorId = operatorId;
    }
}
