/*
 * Stand-in for the AppsFlyer SDK's conversion listener (the SDK is an ad-attribution service that
 * the registry does not serve): the callbacks that the appsflyer plug-in implements. The stand-in
 * has no attribution server, so it never calls them.
 */
package com.appsflyer;

import java.util.Map;

public interface AppsFlyerConversionListener {
    void onInstallConversionDataLoaded(Map<String, String> conversionData);

    void onInstallConversionFailure(String error);

    void onAppOpenAttribution(Map<String, String> attributionData);

    void onAttributionFailure(String error);
}
