/*
 * Sends one HTTP request as soon as it is constructed, chosen by the method string, and reports
 * the outcome to a WebServiceClientListener. Successful bodies are routed by requestType into
 * GeneralJSONParser. For POST, PUT and DELETE, a failure with a nonzero status parses the error
 * body as ERROR. A GET failure, or a failure with status 0, reports "hata" with status -1.
 * cancelRequest works only after the constructor has created client.
 */
package com.sollerix.kimmilyoner.data;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.List;

public class WebServiceClient {
    private Context ctx;
    private RequestTypes requestType;
    private WebServiceClientListener dataListener;
    private String urlString;
    /**
     * Timeout in milliseconds; the constructor always overwrites this default.
     */
    private int sessionTimeOut=30000;
    private AsyncHttpClient client;
    private RequestParams params;

    public WebServiceClient(Context ctx,RequestTypes requestType,String urlString,int sessionTimeOut,String httpMethod,RequestParams params,
                            WebServiceClientListener listener){
        this.ctx=ctx;
        this.requestType=requestType;
        this.urlString=urlString;
        this.dataListener=listener;
        this.sessionTimeOut=sessionTimeOut;
        this.params=params;
        // Must be set before the dispatch below, because every connect method installs it.
        // PersistentCookieStore keeps cookies in shared preferences, so they outlive this client.
        this.cookieStore=new PersistentCookieStore(ctx);


        // Matching ignores case, and any other value, including "get", falls through to GET. A
        // null httpMethod throws here.
        if(httpMethod.equalsIgnoreCase("post")){
            connectToWebPOST();
        }
        else if(httpMethod.equalsIgnoreCase("put")){
            connectToWebPUT();
        }
        else if(httpMethod.equalsIgnoreCase("delete")){
            connectToWebDELETE();
        }
        else{
            connectToWebGET();
        }

    }

    PersistentCookieStore cookieStore;

    private void connectToWebGET(){
        String contentType="application/json; charset=utf-8";
        client=new AsyncHttpClient();
        client.setTimeout(sessionTimeOut);
        // Only GET sets an explicit JSON Content-Type header; the other methods send params with
        // no header set here.
        client.addHeader("Content-Type", contentType);
        client.setCookieStore(cookieStore);
        client.get(ctx,urlString, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode,Header[] headers,byte[] res){

                if(dataListener!=null){
                    // A null body becomes the empty string, which parseResult reports as an error.
                    parseResult(res==null?"":new String(res),requestType);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable error) {
                if(dataListener!=null){
                    // GET failures report the same values as throwConnectionError, whatever the
                    // status code.
                    dataListener.dataReady(null,"hata",-1);
                }

            }
        });
    }

    private void connectToWebPOST(){
        client=new AsyncHttpClient();
        client.setTimeout(sessionTimeOut);

        client.setCookieStore(cookieStore);

        client.post(ctx,urlString, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode,Header[] headers,byte[] res){

                if(dataListener!=null){
                    parseResult(res==null?"":new String(res),requestType);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable error) {

                if(dataListener!=null){
                    // Status 0 means no HTTP response was received, so there is no body to parse.
                    if(statusCode==0)
                        throwConnectionError();
                    else
                        parseResult(response==null?"":new String(response),RequestTypes.ERROR);
                }
            }
        });
    }

    private void connectToWebPUT(){
        client=new AsyncHttpClient();
        client.setTimeout(sessionTimeOut);
        client.setCookieStore(cookieStore);
        client.put(ctx,urlString, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode,Header[] headers,byte[] res){

                if(dataListener!=null){
                    parseResult(res==null?"":new String(res),requestType);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable error) {
                if(dataListener!=null){
                    // Same split as the POST failure handler.
                    if(statusCode==0)
                        throwConnectionError();
                    else
                        parseResult(response==null?"":new String(response),RequestTypes.ERROR);
                }
            }
        });
    }

    private void connectToWebDELETE(){
        client=new AsyncHttpClient();
        client.setTimeout(sessionTimeOut);
        client.setCookieStore(cookieStore);
        // Each method registers its request under ctx, which is what cancelRequests matches on.
        client.delete(ctx,urlString,null,params,new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode,Header[] headers,byte[] res){

                if(dataListener!=null){
                    parseResult(res==null?"":new String(res),requestType);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable error) {
                if(dataListener!=null){
                    // Same split as the POST failure handler.
                    if(statusCode==0)
                        throwConnectionError();
                    else
                        parseResult(response==null?"":new String(response),RequestTypes.ERROR);
                }
            }
        });
    }

    /**
     * Reports a connection failure as a null list, the text "hata" and status -1.
     */
    private void throwConnectionError(){
        if(dataListener!=null){
            dataListener.dataReady(null,"hata",-1);
        }
    }


    /**
     * _requestType can differ from the field, because failure handlers pass ERROR so the body
     * becomes the error text. Every caller checks dataListener first, so the empty-body branch
     * does not.
     */
    private void parseResult(String responseString,RequestTypes _requestType){


        // An empty or missing body reports "error" with status -1 and skips parsing.
        if(responseString.equals("")){
             dataListener.dataReady(null, "error", -1);
        }
        else{
             // The parser calls back from inside its constructor, so the result reaches
             // dataListener before parseResult returns. The parser instance is not kept.
             new GeneralJSONParser(responseString,_requestType,ctx,new GeneralJSONParserListener() {
                 @Override
                 public void dataReady(List<?> data, String error, double status) {
                     if(dataListener!=null){
                         dataListener.dataReady(data, error, status);
                     }
                 }
             });
        }
    }

    public void cancelRequest(){
        // Cancels requests registered under ctx; true lets requests already in flight be
        // interrupted.
        client.cancelRequests(ctx,true);
    }
}
