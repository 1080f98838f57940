/*
 * Turns a response body into a result that is delivered synchronously to a listener. The
 * four-argument constructor does all the work: for QUESTIONS it parses a JSON array of question
 * rows, and for ERROR it passes the raw body through as the error. The listener is called before
 * the constructor returns. The two-argument constructor sets no listener and parses nothing.
 */
package com.sollerix.kimmilyoner.data;

import android.content.Context;
import android.text.Html;

import com.sollerix.kimmilyoner.model.Question;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class GeneralJSONParser {

    private String responseString;

    private Context ctx;
    /**
     * Never assigned elsewhere, so every callback reports status 0.
     */
    private double statusCode=0;
    private String error=null;

    private GeneralJSONParserListener jsonParserListener;

    public GeneralJSONParser(String responseString, Context ctx){
        this.responseString=responseString;
        this.ctx=ctx;
    }

    public GeneralJSONParser(String responseString,RequestTypes requestType,Context ctx,GeneralJSONParserListener listener){
        this.responseString=responseString;
        this.ctx=ctx;
        this.jsonParserListener=listener;

        switch (requestType){
            case QUESTIONS:
                parseQuestions();

                break;

            case ERROR:
                parseError();

                break;

            default:
                break;
        }
    }

    /**
     * Each row must be an array holding at least five strings: the question and choices A to D.
     * HTML is reduced to plain text. A short or malformed row throws, which sets error and still
     * delivers the questions collected before it.
     */
    private void parseQuestions(){
        ArrayList<Question> data=new ArrayList<Question>();

        try {
            JSONArray sorular=new JSONArray(responseString);

            for(int i=0;i<sorular.length();i++) {

                Question soru=new Question();

                JSONArray jsonArray=sorular.getJSONArray(i);

                // An empty row skips this loop, so a Question with all fields null is still added.
                for (int j = 0; j < jsonArray.length(); j++) {

                   soru.question=Html.fromHtml(jsonArray.getString(0)).toString();
                    soru.choiceA=Html.fromHtml(jsonArray.getString(1)).toString();
                    soru.choiceB=Html.fromHtml(jsonArray.getString(2)).toString();
                    soru.choiceC=Html.fromHtml(jsonArray.getString(3)).toString();
                    soru.choiceD=Html.fromHtml(jsonArray.getString(4)).toString();
                    // The answer is stored as the text of the first choice.
                    soru.answer=soru.choiceA;
                }

                data.add(soru);

            }

        } catch (JSONException e) {
            error="JSON Error";
            e.printStackTrace();
        }

        jsonParserListener.dataReady(data, error, statusCode);
    }




    private void parseError(){

        // Delivers a null list with the body itself as the error text.
        jsonParserListener.dataReady(null, responseString, statusCode);
    }
}
