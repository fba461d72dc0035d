// Stand-in for the Moxie data-collection SDK (not served): the task result given to MoxieCallBack.
package com.moxie.client.manager;

public class MoxieCallBackData {
    private int code;
    private String taskType;
    private boolean loginDone;

    public int getCode() { return code; }

    public void setCode(int code) { this.code = code; }

    public String getTaskType() { return taskType; }

    public void setTaskType(String taskType) { this.taskType = taskType; }

    public boolean isLoginDone() { return loginDone; }

    public void setLoginDone(boolean loginDone) { this.loginDone = loginDone; }
}
