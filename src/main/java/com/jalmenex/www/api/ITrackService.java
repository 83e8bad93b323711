/*
 * Contract for a tracking service: initInner sets the source name and version, startSDKWithAppId
 * starts reporting for an app, and the trackEvent overloads report events with an optional mode
 * and properties.
 */
package com.jalmenex.www.api;

import java.util.Map;

public interface ITrackService {

    void initInner(String sourceName, String sourceVersionName);

    void startSDKWithAppId(String appId);

    void loginUserId(String userId);

    void registerSuperProperties(Map<String, Object> dataMap);

    void trackEvent(String eventName);

    void trackEvent(String eventName, String logMode);

    void trackEvent(String eventName, Map<String, Object> dataMap);

    void trackEvent(String eventName, String logMode, Map<String, Object> dataMap);

    String getAnonymousId();

    void getUserIdIni(IUserIdIni iUserIdIni);
}
