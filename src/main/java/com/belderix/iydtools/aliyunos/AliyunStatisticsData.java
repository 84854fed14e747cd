package com.belderix.iydtools.aliyunos;

/** One statistics record for the system's (YunOS) statistics service, sent as JSON. */
public class AliyunStatisticsData {

    /**
     * There are no getters, so the fields are read only where the record becomes JSON. Renaming
     * one may change what is sent.
     */
    private String args;
    private String pageName;
    private String eventId;
    private String eventType;
    private String target;
    private String data;

    public void setArgs(String args) {
        this.args = args;
    }

    public void setPageName(String pageName) {
        this.pageName = pageName;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public void setEventType(String eventType) {
        this.eventType = eventType;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public void setData(String data) {
        this.data = data;
    }
}
