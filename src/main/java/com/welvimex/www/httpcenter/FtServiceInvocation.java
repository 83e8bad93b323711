/*
 * Turns calls on annotated interface methods into asynchronous HTTP requests. A dynamic proxy
 * routes each call to invoke, which reads the method's GET or POST annotation and its parameter
 * annotations to build the request path and a JSON body. It then merges common parameters, drops
 * the keys listed in RemoveParams, adds header or body signatures and queues a GET or POST task on
 * the shared thread pool. The request type and path are stored on the FtRetrofit instance, which
 * every proxy built from it shares, and the JSON body is returned to the caller while the task
 * runs.
 */
package com.welvimex.www.httpcenter;

import com.welvimex.www.httpcenter.annotation.HttpCallback;
import com.welvimex.www.httpcenter.annotation.HttpGet;
import com.welvimex.www.httpcenter.annotation.HttpHandleTag;
import com.welvimex.www.httpcenter.annotation.HttpJsonName;
import com.welvimex.www.httpcenter.annotation.HttpKeyName;
import com.welvimex.www.httpcenter.annotation.HttpPost;
import com.welvimex.www.httpcenter.annotation.HttpTransData;
import com.welvimex.www.httpcenter.annotation.RemoveParams;
import com.welvimex.www.httpcenter.annotation.UriPlaceholder;

import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Proxy handler that holds no per-call state of its own; each call writes its request type and
 * path into the FtRetrofit.
 */
public class FtServiceInvocation implements InvocationHandler{

    /**
     * Supplies the request settings, common parameters, signers and response handler, and receives
     * this call's type and path.
     */
    private FtRetrofit mFtRetrofit;

    public FtServiceInvocation(FtRetrofit retrofit){
        this.mFtRetrofit = retrofit;
    }

    /**
     * The proxy implements every interface in cls, and each call on it goes to invoke with one
     * handler bound to retrofit.
     */
    public static Object newInstance(Class<?> []cls,FtRetrofit retrofit){
        return Proxy.newProxyInstance(FtServiceInvocation.class.getClassLoader()
                ,cls
                ,new FtServiceInvocation(retrofit));
    }

    /**
     * 执行这个方法时，param参数是传过来的对象中的属性值
     * @param proxy:
     * @param method:    调用的方法
     * @param args:   调用方法的实参
     * @return
     * @throws Throwable
     */
    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        // toString, hashCode and equals are the handler's own and send nothing.
        if (method.getDeclaringClass() == Object.class) return method.invoke(this, args);

        // Holds one annotation array per parameter, in the same order as args, so annotations[i]
        // describes args[i].
        Annotation[][] annotations = method.getParameterAnnotations();
        //拿到请求的对象

        HttpPost httpPost = method.getAnnotation(HttpPost.class);
        // If a method carries both annotations, POST wins because it is checked second; with
        // neither, the path stays empty and the request type keeps whatever an earlier call set.
        HttpGet httpGet = method.getAnnotation(HttpGet.class);

        String requestUrl = "";

        if(null != httpGet){
            requestUrl = httpGet.value();
            this.mFtRetrofit.setFtHttpType(FtHttpType.GET);
        }
        if(null != httpPost){
            requestUrl = httpPost.value();
            this.mFtRetrofit.setFtHttpType(FtHttpType.POST);
        }

        // The request body; it starts empty, so a method with no annotated parameters still sends
        // the common parameters.
        JSONObject jsonObject = new JSONObject();

        //回调标记
        int callbackTag = -1;
        // 数据透传
        String transData = null;
        // 设置回调接口
        IFtHttpCallBack ftHttpCallBack = null;

        //利用两层循环遍历method方法中的参数，无参方法的 args 为 null
        for(int i  = 0 ; args != null && i < args.length ; i++){

            // One argument can carry several annotations, and each matching branch applies to it
            // in turn.
            for(Annotation annotation : annotations[i]){

                /**
                 * 只有一个参数时，将该字符串解析为整个请求的JSON
                 */
                if(annotation instanceof HttpJsonName && args.length == 1){

                    // Only when the method has exactly one parameter; that argument must be JSON
                    // object text, and it replaces the body built so far.
                    jsonObject = new JSONObject((String)args[i]);
                }

                /**
                 * 如果是普通方式获取请求参数的话，这里会进入
                 */
                if(annotation instanceof HttpKeyName){

                    HttpKeyName keyName = (HttpKeyName)annotation;

                    // Maps and Lists are wrapped so they nest as a JSON object or array; args[i]
                    // itself is overwritten.
                    if (args[i] instanceof Map) {
                        args[i] = new JSONObject((Map) args[i]);
                    } else if (args[i] instanceof List) {
                        args[i] = new JSONArray((List) args[i]);
                    }

                    jsonObject.put(keyName.value(), args[i]);
                }

                //处理url占位数据
                if(annotation instanceof UriPlaceholder){
                    String key= ((UriPlaceholder)annotation).value();
                    // A null argument becomes the text "null".
                    String value = "" + args[i];
                    // Example: with path "user/${id}", key "id" and argument 42, the path becomes
                    // "user/42"; a key absent from the path changes nothing.
                    requestUrl = requestUrl.replace("${" + key + "}",value);
                }

                if(annotation instanceof HttpHandleTag){
                    // The argument must print as an integer; null or non-numeric text makes
                    // parseInt throw NumberFormatException, which ends the call before any request
                    // is queued.
                    callbackTag = Integer.parseInt(""+args[i]);
                }

                if(annotation instanceof HttpCallback && args[i] != null) {
                    ftHttpCallBack = (IFtHttpCallBack) args[i];
                }

                if(annotation instanceof HttpTransData && args[i] != null) {
                    transData = args[i].toString();
                }
            }
        }

        // The placeholders are already replaced here, so the stored path is final.
        this.mFtRetrofit.setUriInterface(requestUrl);

        //获取公共参数
        if(this.mFtRetrofit.getCommParams() != null && !this.mFtRetrofit.getCommParams().isEmpty()){
            for(Map.Entry<String,IFtHttpCommParams> entry : this.mFtRetrofit.getCommParams().entrySet()){
                // Parameters under the "default" key merge flat into the top level; any other key
                // nests its parameters, e.g. key "device" gives {"device": {...}}.
                if("default".equals(entry.getKey())){
                    Map<String,Object> params = entry.getValue().getParams();
                    if(!params.isEmpty()){
                        for(Map.Entry<String,Object> paramsEntry : params.entrySet()) {
                            if (paramsEntry.getValue() instanceof Map) {
                                jsonObject.put(paramsEntry.getKey(), new JSONObject((HashMap)paramsEntry.getValue()));
                            }else {
                                jsonObject.put(paramsEntry.getKey(), paramsEntry.getValue());
                            }
                        }
                    }
                }else{
                    if(!entry.getValue().getParams().isEmpty()){
                        jsonObject.put(entry.getKey(), new JSONObject(entry.getValue().getParams()));
                    }
                }
            }
        }

        //剔除参数
        RemoveParams removeParams = method.getAnnotation(RemoveParams.class);
        // Removal runs after the common parameters are merged, so it can strip those keys too.
        if(removeParams != null) {
            String[] values = removeParams.value();
            //可变参数
            try {
                for (String value : values) {
                    jsonObject.remove(value);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        //header增加签名
        if(mFtRetrofit.getHeaderSignWay() != null) {
            // The extended signer also receives the request path; both signers see the body after
            // removal and before any body signature is added.
            if(mFtRetrofit.getHeaderSignWay() instanceof ISignWayExt) {
                mFtRetrofit.addHttpHeader(mFtRetrofit.getHeaderSignWay().getSignName(), ((ISignWayExt) mFtRetrofit.getHeaderSignWay()).getSign(requestUrl,jsonObject));
            }else {
                mFtRetrofit.addHttpHeader(mFtRetrofit.getHeaderSignWay().getSignName(), mFtRetrofit.getHeaderSignWay().getSign(jsonObject));
            }
        }

        //表单Body增加签名
        if(mFtRetrofit.getBodySignWay() != null) {
            if(mFtRetrofit.getBodySignWay() instanceof ISignWayExt) {
                // The signature is computed over the body and then stored in it under the signer's
                // name, so it never covers itself.
                jsonObject.put(mFtRetrofit.getBodySignWay().getSignName(), ((ISignWayExt) mFtRetrofit.getBodySignWay()).getSign(jsonObject));
            }else {
                jsonObject.put(mFtRetrofit.getBodySignWay().getSignName(), mFtRetrofit.getBodySignWay().getSign(jsonObject));
            }

        }

        // Reads back the type set above; anything other than GET is sent as POST.
        if(FtHttpType.GET == mFtRetrofit.getFtHttpType()) {
            FtThreadPoolUtils.execute(new FtHttpGetThread(this.mFtRetrofit, jsonObject, mFtRetrofit.getmResponseHandler(), transData, callbackTag, ftHttpCallBack));
        }else {
            FtThreadPoolUtils.execute(new FtHttpPostThread(this.mFtRetrofit, jsonObject, mFtRetrofit.getmResponseHandler(), transData, callbackTag, ftHttpCallBack));
        }

        // Returned at once, while the request is still pending on the pool.
        return jsonObject;
    }
}
