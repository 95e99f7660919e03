// Stand-in for the Jieli DV SDK (not served by any registry): one request of DeviceClient, a topic
// with an operation ("GET" or "PUT") and its parameters.
package com.jieli.lib.dv.control.json.bean;

import java.util.LinkedHashMap;
import java.util.Map;

public class RequestCmd {
    private String topic;
    private String operation = "GET";
    private Map<String, String> params = new LinkedHashMap<>();

    public void setTopic(String topic) {
        this.topic = topic;
    }

    public String getTopic() {
        return topic;
    }

    public void setOperation(String operation) {
        this.operation = operation;
    }

    public String getOperation() {
        return operation;
    }

    public void setParams(Map<String, String> params) {
        this.params = params;
    }

    public Map<String, String> getParams() {
        return params;
    }
}
