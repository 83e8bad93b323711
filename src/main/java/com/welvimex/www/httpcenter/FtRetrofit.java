/*
 * Central configuration for the HTTP layer: a caller builds one with getConnection, adds headers,
 * common parameters and a sign way, then calls creatService for a proxy whose calls are prepared
 * through FtServiceInvocation. The per-call type and path live in shared fields, so a call must be
 * prepared before newConnection reads them on the same instance. newConnection takes a fresh
 * FtHttpConnection from the current headers, URL and timeouts, so a queued request no longer
 * depends on later configuration.
 */
package com.welvimex.www.httpcenter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Base URL, headers, common parameters and sign way shared by the services it creates. The type,
 * path and sign header of the call being prepared are set here by FtServiceInvocation; the send
 * threads copy them at construction (newConnection), so later calls do not change a queued one.
 */
public class FtRetrofit {

    private String baseUrl;
    /**
     * Timeouts start at 0 and are copied into each new connection as they stand at that moment.
     */
    private int connectTimeoutMills;
    private int readTimeoutMills;
    /**
     * Header providers are asked at every newConnection, so they may return changing values; fixed
     * pairs in namedHeaders are applied after them and win on a clash.
     */
    private final List<IFtHttpHeader> httpHeaders = new ArrayList<>();
    private final Map<String, String> namedHeaders = new HashMap<>();
    private ISignWayExt headerSignWay;
    /**
     * LinkedHashMap keeps the groups in the order they were added.
     */
    private final Map<String, IFtHttpCommParams> commParams = new LinkedHashMap<>();
    private Object mResponseHandler;
    private FtHttpType ftHttpType;
    /**
     * Starts empty, so before any path is set the URL is just the base URL plus the query.
     */
    private String uriInterface = "";

    private FtRetrofit(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public static FtRetrofit getConnection(String baseUrl) {
        return new FtRetrofit(baseUrl);
    }

    /**
     * Takes effect for connections made afterwards; queued ones keep the URL they already copied.
     */
    public synchronized void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    /**
     * Returns this so configuration calls can be chained after getConnection.
     */
    public FtRetrofit setConnectTimeoutMills(int connectTimeoutMills) {
        this.connectTimeoutMills = connectTimeoutMills;
        return this;
    }

    public FtRetrofit setReadTimeoutMills(int readTimeoutMills) {
        this.readTimeoutMills = readTimeoutMills;
        return this;
    }

    public synchronized FtRetrofit addHttpHeader(IFtHttpHeader header) {
        httpHeaders.add(header);
        return this;
    }

    /**
     * A second call with the same name replaces the earlier value.
     */
    public synchronized FtRetrofit addHttpHeader(String name, String value) {
        namedHeaders.put(name, value);
        return this;
    }

    public FtRetrofit setHeaderSign(ISignWayExt signWay) {
        this.headerSignWay = signWay;
        return this;
    }

    public ISignWayExt getHeaderSignWay() {
        return headerSignWay;
    }

    /**
     * No body signature is ever set up, so the body carries none.
     */
    public ISignWayExt getBodySignWay() {
        return null;
    }

    /**
     * The group is nested in the body under groupKey; the group "default" is merged at the top.
     */
    public FtRetrofit addCommonparams(String groupKey, IFtHttpCommParams params) {
        // Adding a group again under an existing key replaces it while keeping its original
        // position in the order.
        commParams.put(groupKey, params);
        return this;
    }

    public FtRetrofit addCommonparams(IFtHttpCommParams params) {
        return addCommonparams("default", params);
    }

    public Map<String, IFtHttpCommParams> getCommParams() {
        // Returns the live map rather than a copy, so changes made through it affect later
        // requests.
        return commParams;
    }

    /**
     * The response handler, set under this name and read as getmResponseHandler. FTPHttpAgency sets
     * none, so the send threads answer the callback on their own thread.
     */
    public FtRetrofit setmAspectResponse(Object responseHandler) {
        this.mResponseHandler = responseHandler;
        return this;
    }

    public Object getmResponseHandler() {
        return mResponseHandler;
    }

    public synchronized void setFtHttpType(FtHttpType ftHttpType) {
        this.ftHttpType = ftHttpType;
    }

    public synchronized FtHttpType getFtHttpType() {
        return ftHttpType;
    }

    public synchronized void setUriInterface(String uriInterface) {
        this.uriInterface = uriInterface;
    }

    @SuppressWarnings("unchecked")
    public <T> T creatService(Class<T> service) {
        return (T) FtServiceInvocation.newInstance(new Class<?>[]{service}, this);
    }

    /**
     * A connection for the call being prepared: base URL + path + query, every header (the sign
     * included) and the timeouts, all copied now.
     */
    synchronized FtHttpConnection newConnection(FtHttpConnection.RequestMethod method, String query, String ext) {
        // A new map for each connection, so later header changes never reach it.
        Map<String, String> headers = new HashMap<>();
        for (IFtHttpHeader header : httpHeaders) {
            // Providers apply in the order added; e.g. two providers both giving X-A leave the
            // second one's value.
            headers.putAll(header.getHeader());
        }
        headers.putAll(namedHeaders);
        // Plain concatenation: base "B/", path "pay" and query "?a=1" give "B/pay?a=1", so the
        // slashes must already be right.
        return FtHttpConnection.getConnection(baseUrl + uriInterface + query, ext, method)
                .setHttpHeader(headers)
                .setConnectTimeoutMills(connectTimeoutMills)
                .setReadTimeoutMills(readTimeoutMills);
    }
}
