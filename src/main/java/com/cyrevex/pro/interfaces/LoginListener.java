/*
 * Start and end callbacks for a login, where onEnd passes the status and message plus server,
 * device, app, update and account details as separate parameters.
 */
package com.cyrevex.pro.interfaces;

public interface LoginListener {
    void onStart();

    void onEnd(String success, String msg, String serverKey, String serverDomain, int serverLevel,
               String deviceId, String deviceKey, String mac, String packageName, String appLogo,
               String appName, boolean episodeFolder, String seasonName, int apkLatestVersion, String apkUrl,
               String streamDomain, String appStatus, String username, String status,
               int connections, String expDate, String createdAt);
}
