/*
 * Serializable holder for one question's text, its four choices and the answer text, filled field
 * by field by GeneralJSONParser.
 */
package com.sollerix.kimmilyoner.model;

import java.io.Serializable;

public class Question implements Serializable{
public String question;
public String choiceA;
public String choiceB;
public String choiceC;
public String choiceD;
public String answer;
}
