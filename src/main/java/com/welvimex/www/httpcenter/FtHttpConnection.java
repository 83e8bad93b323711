/*
 * Sends HTTP requests through HttpURLConnection and reports results to an IFtHttpCallBack as a
 * status code plus an FtResponse, using -101 or -102 when an exception is caught. An instance from
 * getConnection(url, ext, method) wraps one urlConn. The chained setters for headers, timeouts,
 * method and request filters run first. Then one of doGet, doPost or request(params) connects,
 * sends, reads the reply and disconnects urlConn in finally. httpURLConnectionGet instead opens a
 * fresh connection per call and follows 301/302 by calling itself with the Location header, and
 * doGet hands its redirects to it. downLoadFromUrl keeps a static map shared by all instances, so
 * concurrent downloads of one URL are fetched once and the bytes are cached for each waiting
 * caller.
 */
package com.welvimex.www.httpcenter;

import android.text.TextUtils;

import com.welvimex.www.utils.LogUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each instance holds at most one urlConn, and every sending path disconnects it in finally, so an
 * instance serves a single doGet, doPost or request call.
 */
public class FtHttpConnection {

    public static boolean debugMiss = false;

    private static String TAG = "【Http】";
    /**
     * 访问请求过滤器
     */
    private ArrayList<IFtRequestFilter> requestFilters = new ArrayList<>();
    /**
     * 自定义可扩展字符串参数，此处将被回传给返回值对象
     */
    private String ext;
    /**
     * 网路连接实例
     */
    private HttpURLConnection urlConn;

    /**
     * Leaves urlConn and ext null; getConnection() returns such an instance, which only suits
     * httpURLConnectionGet and downLoadFromUrl, since both open their own connections.
     */
    private FtHttpConnection() {

    }

    /**
     * 私有 Http 构造方法
     *
     * @param urlStr  请求Url
     * @param method 请求类型  POST/GET...
     */
    private FtHttpConnection(String urlStr, RequestMethod method) {
        this();
        try {
            LogUtil.i(TAG + urlStr);
            // A malformed URL throws here, and a non-HTTP scheme throws at the cast below; the
            // exception is only printed and urlConn stays null.
            URL url = new URL(urlStr);
            // openConnection does not connect yet, so request properties, timeouts and the method
            // can still be set until connect or getResponseCode runs.
            URLConnection conn = url.openConnection();
            urlConn = (HttpURLConnection) conn;

            // Only POST enables output, which request(byte[]) needs before it calls
            // getOutputStream to write the body; caching is also turned off for POST.
            if (RequestMethod.POST == method) {
                urlConn.setDoOutput(true);
                urlConn.setDoInput(true);
                urlConn.setUseCaches(false);
            }
            // A null method, as passed by getConnection(String), throws here inside the try, so
            // the connection keeps its default GET method and the redirect flag below is never
            // set.
            urlConn.setRequestMethod(method.getValue());
            // With this set, the 301/302 branches in doGet are reached only when the connection
            // itself does not follow the redirect.
            urlConn.setInstanceFollowRedirects(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 私有 Http 构造方法
     *
     * @param urlStr        请求Url
     * @param ext
     * @param method 请求类型  POST/GET...
     */
    private FtHttpConnection(String urlStr, String ext, RequestMethod method) {
        this(urlStr, method);
        // ext is handed back in every FtResponse this instance builds.
        this.ext = ext;
    }

    /**
     * Get 请求地址
     *
     * @param url    请求地址
     * @param ext    自定义参数
     */
    public void httpURLConnectionGet(final String url, final IFtHttpCallBack callBack, String ext) {

        // The field is set too, but within this method the parameter, not the field, goes into
        // each FtResponse and into the redirected call.
        this.ext = ext;
        FtResponse ftResponse;

        // Both start as null so the catch block can report whatever had been built before the
        // failure.
        Map<String, List<String>> requestMap = null;
        FtRequest request = null;
        HttpURLConnection conn = null;
        try {
            // Uses a connection of its own, not urlConn, and applies none of requestFilters.
            URLConnection connection = new URL(url).openConnection();
            conn = (HttpURLConnection) connection;
            // Read before any property is set here, so the FtRequest records the connection's
            // initial request headers.
            requestMap = collectionsMap2HashMap(conn.getRequestProperties());
            // Ten seconds each; these are fixed for this path and ignore the instance's timeout
            // setters.
            conn.setConnectTimeout(10 * 1000);
            conn.setReadTimeout(10 * 1000);
            conn.setRequestMethod("GET");
            // The URL goes in the slot where request(byte[]) passes the sent body, so
            // request.getBody() below refers to that argument.
            request = new FtRequest(requestMap, url);
            conn.connect();
            String body;
            Map<String, List<String>> responseMap;
            int code = conn.getResponseCode();
            // Only 200 reads the stream; any other code, 204 included, gets the JSON body
            // {"msg":"get failed"}.
            if (code == HttpURLConnection.HTTP_OK) {
                body = streamToString(conn.getInputStream());
            } else if (code == HttpURLConnection.HTTP_MOVED_TEMP || code == HttpURLConnection.HTTP_MOVED_PERM) {
                // Each hop opens a new connection through the recursive call; this connection is
                // disconnected in finally after that call returns, and the callback receives only
                // the final hop's result.
                httpURLConnectionGet(conn.getHeaderField("location"), callBack, ext);
                return;
            } else {
                body = new JSONObject().put("msg", "get failed").toString();
            }
            responseMap = collectionsMap2HashMap(conn.getHeaderFields());
            ftResponse = new FtResponse(code, responseMap, body, request.getBody(), ext);

            if (callBack != null) {
                // The success path passes null as the last callback argument, while both error
                // paths pass ext.
                callBack.onResponse(code, request, ftResponse, null);
            }

        } catch (Exception e) {
            e.printStackTrace();
            if (callBack != null) {
                try {
                    // The exception message becomes the JSON msg; requestMap here is the request
                    // headers, since no response headers were kept.
                    ftResponse = new FtResponse(-101, requestMap, new JSONObject().put("msg", e.getMessage()).toString(), request == null ? "" : request.getBody(), ext);
                    callBack.onResponse(-101, request, ftResponse, ext);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    // Reached only if building the -101 body fails, so -102 carries an empty body.
                    ftResponse = new FtResponse(-102, requestMap, "", request == null ? "" : request.getBody(), ext);
                    callBack.onResponse(-102, request, ftResponse, ext);
                }
            }
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }


    /**
     * Runs on urlConn, so the URL, method, headers and timeouts come from the factory and setters
     * called earlier.
     */
    public void doGet(IFtHttpCallBack callBack) {

        FtResponse ftResponse;
        FtRequest request = null;
        Map<String, List<String>> responseMap = null;

        // This runs outside the try, so an instance whose urlConn is null throws
        // NullPointerException to the caller instead of reaching callBack.
        LogUtil.i(TAG + "<Get> " + urlConn.getURL());
        try {

            Map<String, List<String>> requestMap = collectionsMap2HashMap(urlConn.getRequestProperties());
            request = new FtRequest(requestMap, urlConn.getURL().toString());

            // Filters run in list order, each receiving the previous one's result; unlike
            // request(byte[]), this loop never checks isInterruptHttp.
            for (IFtRequestFilter requestFilter : requestFilters) {
                request = requestFilter.dealWithRequest(request);
            }
            urlConn.connect();
            String body;

            int code = urlConn.getResponseCode();
            LogUtil.v(TAG + "<Get> url = " + urlConn.getURL() + " | ResponseCode = " + code);
            if (code == HttpURLConnection.HTTP_OK) {
                body = streamToString(urlConn.getInputStream());
            } else if (code == HttpURLConnection.HTTP_MOVED_TEMP || code == HttpURLConnection.HTTP_MOVED_PERM) {
                // The Location URL is fetched by httpURLConnectionGet on a new connection with
                // this instance's ext, and that call reports to callBack.
                httpURLConnectionGet(urlConn.getHeaderField("location"), callBack, ext);
                return;
            } else {
                body = new JSONObject().put("msg", "get failed").toString();
            }
            responseMap = collectionsMap2HashMap(urlConn.getHeaderFields());
            ftResponse = new FtResponse(code, responseMap, body, request.getBody(), ext);

            if (callBack != null) {
                callBack.onResponse(code, request, ftResponse, null);
            }

        } catch (Exception e) {
            e.printStackTrace();
            if (callBack != null) {
                try {
                    // responseMap is still null here unless the failure came after the response
                    // headers were copied.
                    ftResponse = new FtResponse(-101, responseMap, new JSONObject().put("msg", e.getMessage()).toString(), request == null ? "" : request.getBody(), ext);
                    callBack.onResponse(-101, request, ftResponse, ext);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    ftResponse = new FtResponse(-102, responseMap, "", request != null ? request.getBody() : "", ext);
                    callBack.onResponse(-102, request, ftResponse, ext);
                }
            }
        } finally {
            // Disconnect runs even after a redirect is handed off above, since the redirected GET
            // uses its own connection.
            if (urlConn != null) {
                // Each sending path ends with this disconnect, so a second send on the same
                // instance cannot reuse the connection.
                urlConn.disconnect();
            }
        }
    }

    public void httpURLConnectionGet(String url, String ext) {
        // With a null callback the response is built but delivered nowhere.
        httpURLConnectionGet(url, null, ext);
    }

    public void httpURLConnectionGet(String url, IFtHttpCallBack ftHttpCallBack) {
        // Passes a null ext, which also overwrites the instance's ext field.
        httpURLConnectionGet(url, ftHttpCallBack, null);
    }

    public void request(HashMap<String, String> params, IFtHttpCallBack callBack) {
        try {
            // pos counts the pairs written so far, so "&" goes before every pair but the first.
            int pos = 0;
            StringBuilder dataBody = new StringBuilder();
            // Pairs follow HashMap iteration order and only values are URL-encoded; for {"a":"x
            // y","b":"1"} the body is "a=x+y&b=1" or "b=1&a=x+y". A null value makes URLEncoder
            // throw, which is caught below without calling callBack.
            for (String key : params.keySet()) {
                if (pos > 0) {
                    dataBody.append("&");
                }
                dataBody.append(String.format("%s=%s", key, URLEncoder.encode(params.get(key), "utf-8")));
                pos++;
            }
            // The whole form body is encoded once as UTF-8 and sent as raw bytes by
            // request(byte[]).
            byte[] data = dataBody.toString().getBytes("utf-8");
            // Set before request(byte[]) copies the request properties, so the FtRequest and the
            // filters see this header.
            urlConn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            request(data, callBack);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void doPost(final JSONObject object, final IFtHttpCallBack callBack) {

        // A null object logs as an empty string here.
        LogUtil.i(TAG + "<Post> " + (object == null ? "" : object.toString()));

        try {
            // A null object throws here; the exception is only printed and callBack is never called.
            byte[] data = object.toString().getBytes("utf-8");
            // Must be set before the send, because request(byte[]) snapshots the properties and
            // then connects.
            urlConn.setRequestProperty("Content-Type", "application/json");
            request(data, callBack);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shared by doPost and request(params); data is both recorded in the FtRequest and written as
     * the request body.
     */
    private void request(byte[] data, IFtHttpCallBack callBack) {

        FtResponse ftResponse = null;
        FtRequest request = null;
        Map<String, List<String>> responseMap = null;

        try {
            Map<String, List<String>> requestMap = collectionsMap2HashMap(urlConn.getRequestProperties());
            // The body is decoded with the platform's default charset for the FtRequest only; the
            // bytes written are still data.
            request = new FtRequest(requestMap, new String(data));
            for (IFtRequestFilter requestFilter : requestFilters) {
                request = requestFilter.dealWithRequest(request);
                // A filter can stop the send; the method then returns before connecting, callBack
                // is never called, and finally still disconnects.
                if (request.isInterruptHttp()) {
                    return;
                }
            }
            // 建立连接
            urlConn.connect();
            // 写入参数
            DataOutputStream dos = new DataOutputStream(urlConn.getOutputStream());
            // Written and closed before getResponseCode, which waits for the reply to the full
            // body.
            dos.write(data);
            dos.flush();
            dos.close();
            // 获取返回数据
            String body;

            int code = urlConn.getResponseCode();
            LogUtil.i(TAG + urlConn.getURL() + " | ResponseCode = " + code);
            // Only 200 reads the stream; any other code gets {"msg":"post failed"}.
            if (code == HttpURLConnection.HTTP_OK) {
                body = streamToString(urlConn.getInputStream());
            } else {
                body = new JSONObject().put("msg", "post failed").toString();
            }

            // An empty or null body, such as a null from streamToString after a read error,
            // becomes "{}".
            body = TextUtils.isEmpty(body) ? "{}" : body;
            responseMap = collectionsMap2HashMap(urlConn.getHeaderFields());
            ftResponse = new FtResponse(code, responseMap, body, request.getBody(), ext);
            if (callBack != null) {
                // Unlike the GET paths, success passes ext as the last callback argument.
                callBack.onResponse(code, request, ftResponse, ext);
            }

        } catch (Exception e) {
            e.printStackTrace();
            if (callBack != null) {
                try {
                    ftResponse = new FtResponse(-101, responseMap, new JSONObject().put("msg", e.getMessage()).toString(), request == null ? "" : request.getBody(), ext);
                    callBack.onResponse(-101, request, ftResponse, ext);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    ftResponse = new FtResponse(-102, responseMap, "", request != null ? request.getBody() : "", ext);
                    callBack.onResponse(-102, request, ftResponse, ext);
                }
            }
        } finally {
            urlConn.disconnect();
        }
    }

    public static FtHttpConnection getConnection() {
        // Returns an instance without urlConn; the setters and doGet/doPost need one of the other
        // factories.
        return new FtHttpConnection();
    }

    public static FtHttpConnection getConnection(String url) {
        // With a null method the constructor keeps the connection's default GET method.
        return new FtHttpConnection(url, null);
    }

    public static FtHttpConnection getConnection(String url, String ext, RequestMethod method) {
        // The usual entry point: the URL and method are fixed here, and ext is echoed in every
        // response.
        return new FtHttpConnection(url, ext, method);
    }

    /**
     * Each entry replaces any earlier value for the same key; the connection accepts new
     * properties only before it connects, so this must be called before sending.
     */
    public FtHttpConnection setHttpHeader(Map<String, String> headerMap) {
        for (Map.Entry<String, String> entry : headerMap.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            this.urlConn.setRequestProperty(key, value);
        }
        return this;
    }

    /**
     * 设置连接超时时间（毫秒）
     *
     * @param connectTimeOut
     * @return
     */
    public FtHttpConnection setConnectTimeoutMills(int connectTimeOut) {
        // Value in milliseconds; 0 means no timeout for HttpURLConnection.
        this.urlConn.setConnectTimeout(connectTimeOut);
        return this;
    }

    /**
     * 设置读取超时时间（毫秒）
     *
     * @param readTimeOut
     * @return
     */
    public FtHttpConnection setReadTimeoutMills(int readTimeOut) {
        // Value in milliseconds; 0 waits indefinitely for data.
        this.urlConn.setReadTimeout(readTimeOut);
        return this;
    }

    /**
     * 设置 Http 请求类型
     * POST/GET
     *
     * @param type
     * @return
     */
    public FtHttpConnection setHttpType(FtHttpType type) {
        try {
            if (type == null) {
                // A null type falls back to POST, but unlike the constructor's POST branch this
                // does not enable output on the connection.
                type = FtHttpType.POST;
            }
            // An unsupported method, or a call after connecting, throws; the exception is only
            // printed and the instance is returned unchanged.
            this.urlConn.setRequestMethod(type.getValue());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return this;
    }

    /**
     * Reads in 1024-byte chunks until read returns -1, closes the stream, and decodes the bytes
     * with the platform's default charset; any exception yields null.
     */
    public static String streamToString(InputStream inputStream) {
        try {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            byte[] bytes = new byte[1024];
            int length;
            while ((length = inputStream.read(bytes)) != -1) {
                byteArrayOutputStream.write(bytes, 0, length);
            }
            byteArrayOutputStream.close();
            inputStream.close();
            byte[] byteArray = byteArrayOutputStream.toByteArray();
            return new String(byteArray);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * 复制为 HashMap，null 键以字符串 "null" 存放
     *
     * @param map
     * @return
     */
    private static Map<String, List<String>> collectionsMap2HashMap(Map<String, List<String>> map) {
        Map<String, List<String>> stringHashMap = new HashMap<>();
        for (Map.Entry<String, List<String>> entry : map.entrySet()) {
            String key = entry.getKey();
            List<String> value = entry.getValue();
            if (key == null) {
                stringHashMap.put("null", value);
            } else {
                stringHashMap.put(key, value);
            }
        }
        return stringHashMap;
    }

    /**
     * 等待下载的 URL 及其对应的下载任务
     */
    private static Map<String, ArrayList<DownloadModel>> waitDownloadUrls = Collections.synchronizedMap(new HashMap<String, ArrayList<DownloadModel>>());

    public void downLoadFromUrl(DownloadModel downloadModel) {

        // A null model or an empty URL returns without calling any callback.
        if (downloadModel == null || TextUtils.isEmpty(downloadModel.downloadUrl)) {
            return;
        }

        // Downloads are coalesced per URL: the first call for a URL does the fetch, and any later
        // call made while the URL is still listed only joins the waiting list and returns, to be
        // answered by the first call. Joining and each remove below hold the map's lock.
        synchronized (waitDownloadUrls) {
            // waitDownloadUrls is static and shared by every instance; a key being present means a
            // fetch for that URL is in progress.
            ArrayList<DownloadModel> downloadModels = waitDownloadUrls.get(downloadModel.downloadUrl);

            if (downloadModels == null) {
                // Only the first caller for a URL gets a new list here, and it then registers the
                // list and goes on to fetch.
                downloadModels = new ArrayList<>();
            }

            downloadModels.add(downloadModel);

            // A listed URL means a fetch is already running; the list read above is the same
            // instance, so putting it back only keeps the entry.
            if (waitDownloadUrls.containsKey(downloadModel.downloadUrl)) {
                waitDownloadUrls.put(downloadModel.downloadUrl, downloadModels);
                return;
            }

            waitDownloadUrls.put(downloadModel.downloadUrl, downloadModels);
        }

        // Holds the caught exception so the waiters can be answered after the try, once the map
        // entry is handled.
        Exception ex = null;

        Map<String, List<String>> requestMap = null;
        FtRequest request = null;
        try {
            LogUtil.i(TAG + "<down>" + downloadModel.downloadUrl);

            // The prefix check lets both http and https through; any other URL answers every
            // waiter with -102 and an "Illegal URL" message.
            if (!downloadModel.downloadUrl.startsWith("http")) {
                ArrayList<DownloadModel> waitingModels = waitDownloadUrls.remove(downloadModel.downloadUrl);
                if (waitingModels == null || waitingModels.isEmpty()) {
                    return;
                }
                for (DownloadModel current : waitingModels) {
                    try {
                        if (current.ftHttpCallBack != null) {
                            // No request has been built yet, so the request and the response
                            // headers and body fields passed here are null.
                            current.ftHttpCallBack.onResponse(-102, null,
                                    new FtResponse(-102, null,
                                            new JSONObject().put("msg", "Illegal URL:" + current.downloadUrl).toString(), null, ext), null);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                return;
            }

            URL url = new URL(downloadModel.downloadUrl);
            URLConnection conn = url.openConnection();

            HttpURLConnection httpURLConnection = (HttpURLConnection) conn;
            requestMap = collectionsMap2HashMap(httpURLConnection.getRequestProperties());
            // Connect timeout of three seconds; no read timeout is set on this connection.
            httpURLConnection.setConnectTimeout(3000);
            // 设置 User-Agent
            httpURLConnection.setRequestProperty("User-Agent", "Mozilla/4.0 (compatible; MSIE 5.0; Windows NT; DigExt)");
            request = new FtRequest(requestMap, downloadModel.downloadUrl);

            // getResponseCode connects implicitly, since this path never calls connect.
            int responseCode = httpURLConnection.getResponseCode();
            Map<String, List<String>> responseMap = collectionsMap2HashMap(httpURLConnection.getHeaderFields());

            if (responseCode == HttpURLConnection.HTTP_OK) {
                LogUtil.print("download: 服务器返回数据成功");
                // 获取下载内容的输入流
                InputStream inputStream = httpURLConnection.getInputStream();
                // 读取一次，每个等待者各自缓存一份完整内容
                byte[] data = readInputStream(inputStream);
                // 将下载内容缓存到对应的路径里
                ArrayList<DownloadModel> waitingModels = waitDownloadUrls.remove(downloadModel.downloadUrl);
                // The entry is removed only after the full body has been read, so callers that
                // joined during the read are served too; a caller arriving after the remove starts
                // a new fetch.
                if (waitingModels != null && !waitingModels.isEmpty()) {
                    for (DownloadModel current : waitingModels) {
                        try {
                            // Each waiter writes its own file from a fresh stream over the same
                            // bytes, using its own directory and file name.
                            String cachePath = CacheFileUtil.cacheFile(current.cacheDirPath, current.cacheFileName, new ByteArrayInputStream(data));
                            if (current.ftHttpCallBack != null) {
                                JSONObject body = new JSONObject().put("msg", "download success path:" + cachePath);
                                // The callback body nests the message, as in
                                // {"body":{"msg":"download success path:<cachePath>"}}.
                                current.ftHttpCallBack.onResponse(responseCode, request, new FtResponse(responseCode, responseMap, new JSONObject().put("body", body).toString(), request.getBody(), ext), "");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                LogUtil.print("download: 存储数据成功");
                inputStream.close();
            } else {
                // A non-200 reply answers each waiter with that status code and a "download
                // failed" message.
                ArrayList<DownloadModel> waitingModels = waitDownloadUrls.remove(downloadModel.downloadUrl);

                if (waitingModels == null || waitingModels.isEmpty()) {
                    return;
                }
                for (DownloadModel current : waitingModels) {
                    try {
                        if (current.ftHttpCallBack != null) {
                            JSONObject body = new JSONObject().put("msg", "download failed:" + current.downloadUrl);
                            current.ftHttpCallBack.onResponse(responseCode, request, new FtResponse(responseCode, responseMap, new JSONObject().put("body", body).toString(), request.getBody(), ext), "");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            ex = e;
        }

        // An exception in the fetch answers the remaining waiters with -101; waiters already
        // removed above are not called again, because remove then returns null.
        if (ex != null) {
            // The -101 response carries the request headers and the exception message.
            ex.printStackTrace();
            ArrayList<DownloadModel> waitingModels = waitDownloadUrls.remove(downloadModel.downloadUrl);

            if (waitingModels == null || waitingModels.isEmpty()) {
                return;
            }
            for (DownloadModel current : waitingModels) {
                try {
                    if (current.ftHttpCallBack != null) {
                        current.ftHttpCallBack.onResponse(-101, request, new FtResponse(-101, requestMap, new JSONObject().put("msg", ex.getMessage()).toString(), request == null ? "" : request.getBody(), ext), null);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

    }


    /**
     * 流转 byte 数组
     *
     * @param inputStream
     * @return
     * @throws IOException
     */
    public static byte[] readInputStream(InputStream inputStream) throws IOException {
        byte[] buffer = new byte[1024];
        int len = 0;
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        while ((len = inputStream.read(buffer)) != -1) {
            bos.write(buffer, 0, len);
        }
        bos.close();
        return bos.toByteArray();
    }

    public FtHttpConnection setTryCount(int tryCount) {
        return this;
    }

    /**
     * Appends to the filters already held, so repeated calls accumulate and keep list order.
     */
    public FtHttpConnection setRequestFilters(ArrayList<IFtRequestFilter> iRequestFilters) {
        this.requestFilters.addAll(iRequestFilters);
        return this;
    }

    public FtHttpConnection setLogParams(boolean logShow, String tag) {
        return this;
    }

    /**
     * 请求类型
     */
    public enum RequestMethod {
        /**
         * value is the verb passed to setRequestMethod.
         */
        POST("POST"), GET("GET");

        private RequestMethod(String value) {
            this.value = value;
        }

        String value;

        public String getValue() {
            return value;
        }
    }

    /**
     * One download request: the URL used as the coalescing key, the directory and file name the
     * bytes are cached under, and the callback to answer.
     */
    static class DownloadModel {
        String downloadUrl;
        String cacheDirPath;
        String cacheFileName;
        IFtHttpCallBack ftHttpCallBack;

        public DownloadModel(String downloadUrl, String cacheDirPath, String cacheFileName, IFtHttpCallBack ftHttpCallBack) {
            this.downloadUrl = downloadUrl;
            this.cacheDirPath = cacheDirPath;
            this.cacheFileName = cacheFileName;
            this.ftHttpCallBack = ftHttpCallBack;
        }


        public String getDownloadUrl() {
            return downloadUrl;
        }

        public void setDownloadUrl(String downloadUrl) {
            this.downloadUrl = downloadUrl;
        }

        public String getCacheDirPath() {
            return cacheDirPath;
        }

        public void setCacheDirPath(String cacheDirPath) {
            this.cacheDirPath = cacheDirPath;
        }

        public String getCacheFileName() {
            return cacheFileName;
        }

        public void setCacheFileName(String cacheFileName) {
            this.cacheFileName = cacheFileName;
        }

        public IFtHttpCallBack getFtHttpCallBack() {
            return ftHttpCallBack;
        }

        public void setFtHttpCallBack(IFtHttpCallBack ftHttpCallBack) {
            this.ftHttpCallBack = ftHttpCallBack;
        }
    }
}
