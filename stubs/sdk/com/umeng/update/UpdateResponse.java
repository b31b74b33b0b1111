// Stand-in for the Umeng update SDK (com.umeng.update.UpdateResponse): an update check answer.
package com.umeng.update;

public class UpdateResponse {
    public boolean hasUpdate;
    public String version;
    public String updateLog;
}
