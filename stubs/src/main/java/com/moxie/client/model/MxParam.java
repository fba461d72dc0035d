// Stand-in for the Moxie data-collection SDK (not served): the parameters of one collection task.
package com.moxie.client.model;

public class MxParam {
    private String taskType;
    private String userId;
    private String apiKey;
    private String idcard;
    private String name;
    private String phone;
    private String title;

    public String getTaskType() { return taskType; }

    public void setTaskType(String taskType) { this.taskType = taskType; }

    public String getUserId() { return userId; }

    public void setUserId(String userId) { this.userId = userId; }

    public String getApiKey() { return apiKey; }

    public void setApiKey(String apiKey) { this.apiKey = apiKey; }

    public String getIdcard() { return idcard; }

    public void setIdcard(String idcard) { this.idcard = idcard; }

    public String getName() { return name; }

    public void setName(String name) { this.name = name; }

    public String getPhone() { return phone; }

    public void setPhone(String phone) { this.phone = phone; }

    public String getTitle() { return title; }

    public void setTitle(String title) { this.title = title; }
}
