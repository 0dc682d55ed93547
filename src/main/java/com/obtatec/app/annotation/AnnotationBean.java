/*
 * Holds one dependency record for the checker: CheckService has fastjson parse the JSON text into
 * a list of these beans, reads the fields that match the record's type, and uses toString() as the
 * start of each result line. The type field carries an annotation's simple name, such as
 * "ProviderAnnotation", and the other fields mirror that annotation's attributes. The fields are
 * package-private and start as null, so any key absent from the JSON stays null and later reads
 * must allow for that.
 */
package com.obtatec.app.annotation;

public class AnnotationBean {

    /**
     * Names which check applies. CheckService compares it by exact string, so any other value
     * makes the record produce no output.
     */
    String type = null;

    String action = null;
    String component = null;
    String targetPackage = null;
    String nodePath = null;
    String desiredValue = null;
    String requestUri = null;
    /**
     * Name of the system property to read, paired with desiredValue for "SystemPropAnnotation"
     * records.
     */
    String propName = null;
    String desiredPath = null;
    String className = null;
    String methodName = null;
    String description = null;

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getComponent() {
        return component;
    }

    public void setComponent(String component) {
        this.component = component;
    }

    public String getTargetPackage() {
        return targetPackage;
    }

    public void setTargetPackage(String targetPackage) {
        this.targetPackage = targetPackage;
    }

    public String getNodePath() {
        return nodePath;
    }

    public void setNodePath(String nodePath) {
        this.nodePath = nodePath;
    }

    public String getDesiredValue() {
        return desiredValue;
    }

    public void setDesiredValue(String desiredValue) {
        this.desiredValue = desiredValue;
    }

    public String getRequestUri() {
        return requestUri;
    }

    public void setRequestUri(String requestUri) {
        this.requestUri = requestUri;
    }

    public String getPropName() {
        return propName;
    }

    public void setPropName(String propName) {
        this.propName = propName;
    }

    public String getDesiredPath() {
        return desiredPath;
    }

    public void setDesiredPath(String desiredPath) {
        this.desiredPath = desiredPath;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getMethodName() {
        return methodName;
    }

    public void setMethodName(String methodName) {
        this.methodName = methodName;
    }

    /**
     * Builds a one-line summary that CheckService extends with the pass or fail verdict. For
     * example, type "SystemFileAnnotation" with desiredPath "/x" gives
     * {type='SystemFileAnnotation', desiredPath='/x'}.
     */
    @Override
    public String toString() {
        // Every field after type is written with a leading ", ". If type is empty but action is
        // "a", the output starts with "{, action='a'".
        final StringBuffer sb = new StringBuffer("{");

        // A field is skipped when null or "", so records that set only a few fields stay short. A
        // value made only of spaces is still printed.
        if (!isEmpty(type)) {
            sb.append("type='").append(type).append('\'');
        }
        if (!isEmpty(action)) {
            sb.append(", action='").append(action).append('\'');
        }
        if (!isEmpty(component)) {
            sb.append(", component='").append(component).append('\'');
        }
        if (!isEmpty(targetPackage)) {
            sb.append(", targetPackage='").append(targetPackage).append('\'');
        }
        if (!isEmpty(nodePath)) {
            sb.append(", nodePath='").append(nodePath).append('\'');
        }
        if (!isEmpty(desiredValue)) {
            sb.append(", desiredValue='").append(desiredValue).append('\'');
        }
        if (!isEmpty(requestUri)) {
            sb.append(", requestUri='").append(requestUri).append('\'');
        }
        if (!isEmpty(propName)) {
            sb.append(", propName='").append(propName).append('\'');
        }
        if (!isEmpty(desiredPath)) {
            sb.append(", desiredPath='").append(desiredPath).append('\'');
        }
        if (!isEmpty(className)) {
            sb.append(", className='").append(className).append('\'');
        }
        if (!isEmpty(methodName)) {
            sb.append(", methodName='").append(methodName).append('\'');
        }
        if (!isEmpty(description)) {
            sb.append(", description='").append(description).append('\'');
        }
        sb.append('}');
        return sb.toString();
    }

    /**
     * Treats null and the empty string the same, because fields absent from the JSON stay null
     * while some JSON values may be "".
     */
    private boolean isEmpty(String s) {
        return s == null || "".equals(s);
    }
}
